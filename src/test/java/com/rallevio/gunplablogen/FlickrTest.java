/*
 * Tests the photo grid against the stub. Pages of fifteen load as the grid scrolls to its end, a
 * page asked for before a new search is dropped, and an empty page stops paging. A search narrows
 * the grid, and a click opens the photo screen with its large image.
 */
package com.rallevio.gunplablogen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.rallevio.gunplablogen.bean.FlickrVo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FlickrTest extends AppTest {

	static int width(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable)view.getDrawable()).getBitmap().getWidth() : 0;
	}

	@Test
	public void gridSearchNextPageAndLargePhoto() throws Exception {
		// Twenty build photos and one Zaku photo make 21 in all, shown fifteen to a page.
		for (int i = 0; i < 20; i++) {
			stub.addPhoto("1", "10", "p" + i, "s" + i, "GUNPLA build " + i);
		}
		stub.addPhoto("2", "20", "z", "sz", "GUNPLA Zaku");
		FlickrListAct act = open(FlickrListAct.class, new Intent(RuntimeEnvironment.getApplication(), FlickrListAct.class));
		waitFor(() -> act.gvFlickr.getCount() == 15 && act.llLoading.getVisibility() == View.GONE);
		// A page that comes after a new search has started stays out of the new list.
		whileHeld(() -> {
			// Having the last three of fifteen in view asks for page two, but the search started
			// next replaces that request.
			act.onScroll(act.gvFlickr, 12, 3, 15);
			act.svSearch.setQuery("gunpla", true);
		});
		waitFor(() -> act.llLoading.getVisibility() == View.GONE);
		assertEquals(15, act.gvFlickr.getCount());
		assertEquals("p14", ((FlickrVo)act.gvFlickr.getItemAtPosition(14)).id);
		// The thumbnails come from the stub at 75 pixels wide.
		waitFor(() -> width((ImageView)act.gvFlickr.getChildAt(0).findViewById(R.id.iv_image)) == 75);
		act.gvFlickr.setSelection(14);
		waitFor(() -> act.gvFlickr.getCount() == 21);
		assertEquals("p15", ((FlickrVo)act.gvFlickr.getItemAtPosition(15)).id);
		act.gvFlickr.setSelection(20);
		// After the 21st photo the next page is empty and page becomes -1, which ends paging.
		waitFor(() -> act.page == -1 && act.llLoading.getVisibility() == View.GONE);
		act.onScroll(act.gvFlickr, 18, 3, 21);
		assertEquals(View.GONE, act.llLoading.getVisibility());

		act.svSearch.setQuery("zaku", true);
		waitFor(() -> act.gvFlickr.getCount() == 1 && act.llLoading.getVisibility() == View.GONE);
		FlickrVo vo = (FlickrVo)act.gvFlickr.getItemAtPosition(0);
		// Farm 2, server 20, id z and secret sz fill the image address template.
		assertEquals(stub.url() + "/farm2/20/z_sz_s.jpg", vo.imageUrl);

		act.gvFlickr.performItemClick(act.gvFlickr.getChildAt(0), 0, 0);
		Intent started = shadowOf(act).getNextStartedActivity();
		FlickrAct photo = open(FlickrAct.class, started);
		waitFor(() -> photo.pbLoading.getVisibility() == View.GONE);
		assertEquals(640, width(photo.ivFlickr));
	}
}
