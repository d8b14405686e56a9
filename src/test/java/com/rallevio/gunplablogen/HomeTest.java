/*
 * Tests that the home screen prepares the database with its three tables and sets the search word,
 * and that a failed copy leaves no file behind. It also checks that each entry starts its screen
 * with the right TYPE, and that More Apps opens a store search.
 */
package com.rallevio.gunplablogen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.rallevio.gunplablogen.helper.DatabaseHelper;
import com.rallevio.gunplablogen.helper.GoogleOpenApiHelper;
import com.rallevio.gunplablogen.helper.YouTubeApiHelper;

import org.junit.Test;

import java.io.File;

public class HomeTest extends AppTest {

	@Test
	public void homePreparesDatabaseAndOpensEveryScreen() {
		// Both are blanked first, so the checks below show that opening home sets them again.
		GoogleOpenApiHelper.GUNPLA = YouTubeApiHelper.GUNPLA = "";
		MainAct main = home();
		// group_concat over the sorted names gives BLOG,FLICKR,YOUTUBE only when all three tables
		// exist.
		Cursor tables = DatabaseHelper.getDatabase().rawQuery(
				"SELECT group_concat(name) FROM (SELECT name FROM sqlite_master WHERE name IN ('BLOG', 'YOUTUBE', 'FLICKR') ORDER BY name)", null);
		tables.moveToFirst();
		assertEquals("BLOG,FLICKR,YOUTUBE", tables.getString(0));
		tables.close();
		assertEquals("GUNPLA", GoogleOpenApiHelper.GUNPLA);
		assertEquals("GUNPLA", YouTubeApiHelper.GUNPLA);
		// A copy that fails leaves no file behind, so that the next start copies again.
		String name = DatabaseHelper.dbFileName;
		try {
			// A name that the copy can't find makes it fail. The finally block restores the name
			// so that the real database is found and closed after the test.
			DatabaseHelper.dbFileName = "missing.sqlite";
			DatabaseHelper.createDatabase(main);
			assertFalse(new File(DatabaseHelper.dbFilePath + "missing.sqlite").exists());
		} finally {
			DatabaseHelper.dbFileName = name;
		}

		View[] entries = { main.tvYouTube, main.tvImage, main.tvPg, main.tvMg, main.tvHguc, main.tvHg,
				main.tvRg, main.tvSd, main.tvBookmark };
		Class<?>[] screens = { YouTubeAct.class, FlickrListAct.class, BlogAct.class, BlogAct.class,
				BlogAct.class, BlogAct.class, BlogAct.class, BlogAct.class, BookmarkAct.class };
		// Only the blog entries carry TYPE; the others get null.
		String[] types = { null, null, "PG", "MG", "HGUC", "HG", "RG", "SD", null };
		for (int i = 0; i < entries.length; i++) {
			entries[i].performClick();
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(types[i], started.getStringExtra("TYPE"));
		}
	}

	@Test
	public void moreAppsSendsStoreSearch() {
		MainAct main = home();
		main.tvMoreApps.performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market", started.getData().getScheme());
		assertEquals("search", started.getData().getHost());
	}
}
