/*
 * Tests BlogAct against posts held by the stub. A grade list shows only its own posts, with markup
 * and entities removed, and a failed request shows the no-internet toast. Searching and scrolling
 * page through the results eight at a time. The paging test also checks that a page asked for
 * before a new search is dropped, and that a new search restarts paging after an empty page ended
 * it.
 */
package com.rallevio.gunplablogen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevio.gunplablogen.bean.BlogVo;
import com.rallevio.gunplablogen.helper.GoogleOpenApiHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BlogTest extends AppTest {

	/**
	 * The TYPE extra names the grade, which also becomes the screen title.
	 */
	BlogAct blog(String type) {
		return open(BlogAct.class, new Intent(RuntimeEnvironment.getApplication(), BlogAct.class).putExtra("TYPE", type));
	}

	static String text(View row, int id) {
		return ((TextView)row.findViewById(id)).getText().toString();
	}

	@Test
	public void gradeListShowsItsPosts() throws Exception {
		// The bold tags and the &#39; entity come out as plain GUNPLA MG Zaku's build, and
		// 201403051200 shows as 2014-03-05.
		stub.addPost("<b>GUNPLA</b> MG Zaku&#39;s build", "A GUNPLA MG review", "Amuro", "http://blog.example/a",
				"http://blog.example/a/1", "201403051200");
		stub.addPost("GUNPLA HG Gouf", "A GUNPLA HG review", "Char", "http://blog.example/b",
				"http://blog.example/b/1", "201403061200");
		BlogAct act = blog("MG");
		// Only the first post matches MG, so the list has one row.
		waitFor(() -> act.lvBlog.getChildCount() == 1 && act.llLoading.getVisibility() == View.GONE);
		View row = act.lvBlog.getChildAt(0);
		assertEquals("GUNPLA MG Zaku's build", text(row, R.id.tv_title));
		assertEquals("A GUNPLA MG review", text(row, R.id.tv_description));
		assertEquals("Amuro", text(row, R.id.tv_author));
		assertEquals("2014-03-05", text(row, R.id.tv_date));
		assertEquals("MG", act.tvTitle.getText().toString());
	}

	@Test
	public void failedRequestSaysSo() throws Exception {
		// Stopping the stub before the screen opens makes its request fail.
		stub.stop();
		BlogAct act = blog("PG");
		waitFor(() -> act.llLoading.getVisibility() == View.GONE);
		assertEquals(act.getString(R.string.msg_cannot_internet), ShadowToast.getTextOfLatestToast());
		assertNull(GoogleOpenApiHelper.getBlogList("PG", 0, ""));
	}

	@Test
	public void searchThenNextPageOnScroll() throws Exception {
		stub.addPost("GUNPLA RG Gundam", "content", "a", "http://b", "http://b/g", "201403051200");
		for (int i = 0; i < 12; i++) {
			stub.addPost("GUNPLA RG Zaku part " + i, "content " + i, "a", "http://b", "http://b/" + i, "201403051200");
		}
		BlogAct act = blog("RG");
		// Of the thirteen RG posts, the first page shows eight.
		waitFor(() -> act.lvBlog.getCount() == 8);
		// A page that comes after a new search has started stays out of the new list.
		whileHeld(() -> {
			// With first visible 0 and eight of eight items visible, the end of the list is in
			// view, and that asks for the next page.
			act.onScroll(act.lvBlog, 0, 8, 8);
			act.svSearch.setQuery("zaku", true);
		});
		waitFor(() -> act.lvBlog.getCount() == 8 && ((BlogVo)act.lvBlog.getItemAtPosition(0)).title.equals("GUNPLA RG Zaku part 0"));
		assertEquals("zaku", act.searchWord);
		// Bringing the eighth of the twelve Zaku parts into view fetches the remaining four.
		act.lvBlog.setSelection(7);
		waitFor(() -> act.lvBlog.getCount() == 12 && act.llLoading.getVisibility() == View.GONE);
		for (int i = 0; i < 12; i++) {
			assertEquals("http://b/" + i, ((BlogVo)act.lvBlog.getItemAtPosition(i)).link);
		}
		act.lvBlog.setSelection(11);
		// Bringing the twelfth item into view asks for a page that comes back empty; the wait ends
		// once listViewLoading is set and loading is hidden.
		waitFor(() -> act.listViewLoading && act.llLoading.getVisibility() == View.GONE);
		// A further scroll to the end neither shows loading nor adds items.
		act.onScroll(act.lvBlog, 8, 4, 12);
		assertEquals(View.GONE, act.llLoading.getVisibility());
		assertEquals(12, act.lvBlog.getCount());
		// After an empty page ended paging, a new search pages again.
		act.svSearch.setQuery("part", true);
		waitFor(() -> act.lvBlog.getCount() == 8 && act.llLoading.getVisibility() == View.GONE);
		act.lvBlog.setSelection(7);
		waitFor(() -> act.lvBlog.getCount() == 12 && act.llLoading.getVisibility() == View.GONE);
		assertEquals("part", act.searchWord);
	}
}
