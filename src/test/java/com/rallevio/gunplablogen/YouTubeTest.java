/*
 * Tests the video screen and the older feed reader against the stub: the list, its thumbnails and
 * its durations. A search result replaces the list only once it is handed to the main thread, and
 * a search with no hits keeps the list.
 */
package com.rallevio.gunplablogen;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.rallevio.gunplablogen.bean.YouTubeVo;
import com.rallevio.gunplablogen.helper.YouTubeApiHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class YouTubeTest extends AppTest {

	@Test
	public void listAndSearchWithThumbnailsAndDurations() throws Exception {
		stub.addVideo("v1", "GUNPLA MG Zaku", "first", "Amuro", 125);
		stub.addVideo("v2", "GUNPLA RG Gouf", "second", "Char", 61);
		YouTubeAct act = open(YouTubeAct.class, new Intent(RuntimeEnvironment.getApplication(), YouTubeAct.class));
		waitFor(() -> act.lvYouTube.getCount() == 2);
		// v2 comes first, ahead of v1, which was added earlier.
		assertEquals("v2", ((YouTubeVo)act.lvYouTube.getItemAtPosition(0)).id);
		waitFor(() -> {
			ImageView image = act.lvYouTube.getChildAt(0).findViewById(R.id.iv_youtube);
			// The thumbnail loads from the stub at 120 pixels wide.
			return image.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable)image.getDrawable()).getBitmap().getWidth() == 120;
		});
		View row = act.lvYouTube.getChildAt(0);
		assertEquals("GUNPLA RG Gouf", BlogTest.text(row, R.id.tv_title));
		assertEquals("00:00", BlogTest.text(row, R.id.tv_duration));

		// The shown list changes on the main thread only, when the result is handed over.
		whileHeld(() -> act.svSearch.setQuery("zaku", true));
		// The worker's result is not applied yet, because the main looper has not been idled.
		assertEquals(2, act.lvYouTube.getAdapter().getCount());
		waitFor(() -> act.lvYouTube.getCount() == 1);
		assertEquals("v1", ((YouTubeVo)act.lvYouTube.getItemAtPosition(0)).id);
		// The search box is cleared after a search.
		assertEquals("", act.svSearch.getQuery().toString());

		// A search with no hits hides the loading view and keeps the list.
		act.svSearch.setQuery("acguy", true);
		assertEquals(View.VISIBLE, act.llLoading.getVisibility());
		waitFor(() -> act.llLoading.getVisibility() == View.GONE);
		assertEquals(1, act.lvYouTube.getCount());
		assertEquals("v1", ((YouTubeVo)act.lvYouTube.getItemAtPosition(0)).id);
	}

	@Test
	public void olderFeedGivesNamesThumbnailsAndDurations() {
		stub.addVideo("v1", "GUNPLA MG Zaku", "first", "Amuro", 125);
		stub.addVideo("v2", "GUNPLA MG Zaku II", "second", "Char", 3725);
		stub.addVideo("v3", "GUNPLA HG Gouf", "third", "Ramba", 61);
		// Two of the three titles match zaku, and v2 comes first.
		ArrayList<YouTubeVo> list = YouTubeApiHelper.getYouTubeList("zaku");
		assertEquals(2, list.size());
		YouTubeVo vo = list.get(0);
		assertEquals("v2", vo.id);
		assertEquals("GUNPLA MG Zaku II", vo.title);
		assertEquals("second", vo.content);
		assertEquals("Char", vo.name);
		assertEquals(stub.url() + "/vi/v2/default.jpg", vo.thumbnailUrl);
		// The link is the watch address built from the id.
		assertEquals("http://www.youtube.com/watch?v=v2", vo.link);
		// The duration is in seconds: 3725 is 1 h 2 min 5 s.
		assertEquals(3725, vo.duration);
	}
}
