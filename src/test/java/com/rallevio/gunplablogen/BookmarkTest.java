/*
 * Tests bookmarks. Each detail screen's button saves its post, video or photo to the database once
 * and reports an existing bookmark on the next press. Back first steps through the web history or
 * closes full screen, and only then finishes. The bookmark screen switches lists with its radio
 * group, opens a saved item on click, and deletes it on a long press after a dialog.
 * DatabaseHelper's exist and delete calls follow the stored rows. Every test calls home first so
 * that the database is copied and prepared before any insert.
 */
package com.rallevio.gunplablogen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.rallevio.gunplablogen.helper.DatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class BookmarkTest extends AppTest {

	static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	/** The first press saves, the second finds the bookmark already there. */
	static void assertBookmarkButton(View button) {
		button.performClick();
		assertEquals(button.getContext().getString(R.string.msg_saved_bookmark), ShadowToast.getTextOfLatestToast());
		button.performClick();
		assertEquals(button.getContext().getString(R.string.msg_exist_bookmark), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blogPostOpensBookmarksAndGoesBack() {
		home();
		// The title extra's key is TITEL, and its value becomes the saved title.
		BlogWebAct act = open(BlogWebAct.class, intent(BlogWebAct.class).putExtra("TITEL", "t").putExtra("LINK", "http://b/1"));
		assertEquals("http://b/1", shadowOf(act.wvBlog).getLastLoadedUrl());
		assertBookmarkButton(act.ivAddBookmark);
		assertEquals("t", DatabaseHelper.selectBlog().get(0).title);

		ShadowWebView web = shadowOf(act.wvBlog);
		// Two history entries let back move to the earlier page instead of closing the screen.
		web.pushEntryToHistory("http://b/1");
		web.pushEntryToHistory("http://b/2");
		act.onBackPressed();
		assertEquals("http://b/1", act.wvBlog.getUrl());
		// The history goes once the post has loaded, not before the move back is done.
		assertFalse(web.wasClearHistoryCalled());
		// Finishing the page load clears the history, so the next back has nowhere to go and
		// closes the screen.
		web.getWebViewClient().onPageFinished(act.wvBlog, "http://b/1");
		assertTrue(web.wasClearHistoryCalled());
		assertFalse(act.isFinishing());
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	@Test
	public void videoBookmarksAndBackClosesFullScreenFirst() {
		home();
		// DURATION is an int of seconds, and the bookmark stores 125 as it is.
		YouTubeWebAct act = open(YouTubeWebAct.class, intent(YouTubeWebAct.class).putExtra("ID", "v1")
				.putExtra("LINK", "http://www.youtube.com/watch?v=v1").putExtra("DURATION", 125));
		assertEquals("http://www.youtube.com/watch?v=v1", shadowOf(act.wvYouTube).getLastLoadedUrl());
		assertBookmarkButton(act.ivAddBookmark);
		assertEquals(125, DatabaseHelper.selectYouTube().get(0).duration);

		// A plain view is shown full screen through the web view's chrome client, and the lambda
		// records that the hide callback ran.
		View player = new View(act);
		boolean[] hidden = { false };
		shadowOf(act.wvYouTube).getWebChromeClient().onShowCustomView(player, () -> hidden[0] = true);
		assertTrue(player.isAttachedToWindow());
		// The first back removes the full-screen view and calls its callback instead of leaving;
		// only the second back finishes.
		act.onBackPressed();
		assertFalse(player.isAttachedToWindow());
		assertTrue(hidden[0]);
		assertFalse(act.isFinishing());
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	@Test
	public void photoBookmarks() {
		home();
		FlickrAct act = open(FlickrAct.class, intent(FlickrAct.class).putExtra("ID", "p1").putExtra("IMAGEURL", "http://f/p1_s.jpg"));
		assertBookmarkButton(act.ivAddBookmark);
		assertEquals("http://f/p1_s.jpg", DatabaseHelper.selectFlickr().get(0).imageUrl);
	}

	@Test
	public void bookmarksListSwitchOpenAndDelete() throws Exception {
		home();
		// The stub needs video v1 for the saved thumbnail address, which points at the stub, to
		// load a 120-pixel-wide image.
		stub.addVideo("v1", "GUNPLA", "", "", 125);
		DatabaseHelper.insertBlog("post", "d", "http://b/1", "c", "a", "2014-03-05");
		DatabaseHelper.insertYouTube("v1", "video", "c", "http://y/v1", "n", stub.url() + "/vi/v1/default.jpg", 125);
		DatabaseHelper.insertFlickr("1", "10", "p1", "s", "http://f/p1_s.jpg");
		BookmarkAct act = open(BookmarkAct.class, intent(BookmarkAct.class));
		// The blog list shows first, with the one saved post.
		assertEquals(1, act.lvBlog.getCount());

		act.rgType.check(R.id.rb_youtube);
		assertEquals(View.GONE, act.lvBlog.getVisibility());
		assertEquals(View.VISIBLE, act.lvYouTube.getVisibility());
		waitFor(() -> act.lvYouTube.getChildCount() == 1
				&& FlickrTest.width((ImageView)act.lvYouTube.getChildAt(0).findViewById(R.id.iv_youtube)) == 120);
		// 125 seconds reads as 2 minutes 5 seconds.
		assertEquals("02:05", BlogTest.text(act.lvYouTube.getChildAt(0), R.id.tv_duration));
		act.rgType.check(R.id.rb_flickr);
		assertEquals(View.VISIBLE, act.gvFlickr.getVisibility());
		assertEquals(View.GONE, act.lvYouTube.getVisibility());
		// Clicks position 0 without a row view.
		act.gvFlickr.performItemClick(null, 0, 0);
		assertEquals("p1", shadowOf(act).getNextStartedActivity().getStringExtra("ID"));

		act.rgType.check(R.id.rb_blog);
		act.lvBlog.performItemClick(null, 0, 0);
		Intent started = shadowOf(act).getNextStartedActivity();
		assertEquals(BlogWebAct.class.getName(), started.getComponent().getClassName());
		assertEquals("http://b/1", started.getStringExtra("LINK"));

		AdapterView.OnItemLongClickListener longPress = act.lvBlog.getOnItemLongClickListener();
		// The long press is consumed, so no item click follows it.
		assertTrue(longPress.onItemLongClick(act.lvBlog, null, 0, 0));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.msg_delete_bookmark), shadowOf(ask).getMessage());
		// Cancel keeps the post, and idling lets any posted list update run before the count is
		// checked.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, act.lvBlog.getCount());
		longPress.onItemLongClick(act.lvBlog, null, 0, 0);
		// Confirming removes the post from the list and from the database.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, act.lvBlog.getCount());
		assertEquals(0, DatabaseHelper.selectBlog().size());
	}

	@Test
	public void existAndDeleteFollowWhatIsStored() {
		home();
		// A blog row is matched by its link, the third argument; a video row by its id, the first
		// argument; and a photo row by its third argument.
		DatabaseHelper.insertBlog("t", "d", "http://b/1", "c", "a", "p");
		DatabaseHelper.insertYouTube("v1", "t", "c", "l", "n", "u", 1);
		DatabaseHelper.insertFlickr("1", "10", "p1", "s", "u");
		assertTrue(DatabaseHelper.existBlog("http://b/1") && DatabaseHelper.existYouTube("v1") && DatabaseHelper.existFlickr("p1"));
		assertFalse(DatabaseHelper.existBlog("http://b/2") || DatabaseHelper.existYouTube("v2") || DatabaseHelper.existFlickr("p2"));
		// A null link finds nothing.
		assertFalse(DatabaseHelper.existBlog(null));

		DatabaseHelper.deleteBlog("http://b/1");
		DatabaseHelper.deleteYouTube("v1");
		DatabaseHelper.deleteFlickr("p1");
		assertFalse(DatabaseHelper.existBlog("http://b/1") || DatabaseHelper.existYouTube("v1") || DatabaseHelper.existFlickr("p1"));
	}
}
