/*
 * Fills the stub with one blog post for each grade, two videos and three photos, then clicks each
 * home entry in turn. An entry whose intent names a component reopens that screen through open
 * with the same intent and prints its list items. One without a component, such as the store link,
 * prints only the intent's data.
 */
package com.rallevio.gunplablogen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.rallevio.gunplablogen.bean.BlogVo;
import com.rallevio.gunplablogen.bean.FlickrVo;
import com.rallevio.gunplablogen.bean.YouTubeVo;

import org.junit.Test;

/**
 * The start: MainAct launched in Robolectric, with the stub holding a few items of each kind.
 * Opens every entry of the home screen and prints what each screen shows. The README's start
 * command runs it; the plain test run leaves it out.
 */
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		String[] grades = { "PG", "MG", "HGUC", "HG", "RG", "SD" };
		for (int i = 0; i < grades.length; i++) {
			// The last field is yyyyMMddHHmm text, so post 0 gets 201401051200 and post 5 gets
			// 201406051200.
			stub.addPost("GUNPLA " + grades[i] + " build log", "Straight build of a GUNPLA " + grades[i] + " kit",
					"Builder " + i, "http://blog.example/" + i, "http://blog.example/" + i + "/1", "20140" + (i + 1) + "051200");
		}
		stub.addVideo("v1", "GUNPLA MG Zaku II review", "A look at the kit", "Reviewer", 754);
		stub.addVideo("v2", "GUNPLA RG Gundam speed build", "Built in one sitting", "Builder", 3725);
		for (int i = 1; i <= 3; i++) {
			// The arguments are farm, server, id, secret and title, as the image address checked
			// in FlickrTest shows.
			stub.addPhoto(String.valueOf(i), "10" + i, "p" + i, "s" + i, "GUNPLA photo " + i);
		}
		MainAct main = home();
		TextView[] entries = { main.tvYouTube, main.tvImage, main.tvPg, main.tvMg, main.tvHguc, main.tvHg,
				main.tvRg, main.tvSd, main.tvBookmark, main.tvMoreApps };
		for (TextView entry : entries) {
			entry.performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			System.out.println("== " + entry.getText() + " -> " + (intent.getComponent() != null
					? intent.getComponent().getShortClassName() + " " + intent.getExtras() : intent.getData()));
			if (intent.getComponent() != null) {
				show(open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
			}
		}
	}

	void show(Activity act) throws Exception {
		// Picks the grid for photos, the video list for YouTubeAct, and the blog list for the blog
		// and bookmark screens.
		AbsListView list = act.findViewById(act instanceof FlickrListAct ? R.id.gv_flickr
				: act instanceof YouTubeAct ? R.id.lv_youtube : R.id.lv_blog);
		// The bookmark list reads the database, where nothing is saved in this run, so waiting for
		// items there would time out.
		if (!(act instanceof BookmarkAct)) {
			waitFor(() -> list.getCount() > 0 && act.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
		}
		for (int i = 0; i < list.getCount(); i++) {
			// Anything that is neither a post nor a video is taken as a photo.
			Object item = list.getItemAtPosition(i);
			System.out.println("   " + (item instanceof BlogVo ? ((BlogVo)item).title + " | " + ((BlogVo)item).author + " | " + ((BlogVo)item).pubDate
					: item instanceof YouTubeVo ? ((YouTubeVo)item).title + " | " + ((YouTubeVo)item).link
					: ((FlickrVo)item).imageUrl));
		}
	}
}
