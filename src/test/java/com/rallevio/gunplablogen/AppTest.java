/*
 * Sets up each test so that the app keeps its database in a fresh temporary folder and sends every
 * request to a new WebServiceStub. The stub's address is written into the helpers' static URL
 * fields, and after the test the stub stops and any database that was made is closed. The fields
 * are static, so they must be reset before each test, or a test would reach an earlier stub. open
 * and whileHeld synchronize on the stub so that its answers wait, and waitFor idles the main
 * looper so that results handed over to it land.
 */
package com.rallevio.gunplablogen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.rallevio.gunplablogen.helper.DatabaseHelper;
import com.rallevio.gunplablogen.helper.FlickrOpenApi;
import com.rallevio.gunplablogen.helper.GoogleOpenApiHelper;
import com.rallevio.gunplablogen.helper.YouTubeApiHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubs.WebServiceStub;

/** Runs the app in Robolectric with its database in a folder of its own and its services on the stub. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected WebServiceStub stub;

	@Before
	public void pointAppAtStub() throws Exception {
		// Ends in a slash because the file name is appended to it directly.
		DatabaseHelper.dbFilePath = folder.getRoot() + "/database/";
		stub = new WebServiceStub();
		useServices(stub.url());
	}

	static void useServices(String url) {
		GoogleOpenApiHelper.SEARCH_URL = url + "/ajax/services/search/blogs";
		YouTubeApiHelper.SEARCH_URL = url + "/youtube/v3/search";
		YouTubeApiHelper.FEED_URL = url + "/feeds/api/videos";
		FlickrOpenApi.API_URL = url + "/services/rest/";
		// $$FARM$$ stays in the address for the photo's farm; farm 2 gives /farm2/, as FlickrTest
		// checks.
		FlickrOpenApi.IMAGE_URL = url + "/farm$$FARM$$/";
	}

	@After
	public void closeDatabase() {
		stub.stop();
		// Only a test that made the database has a file to close.
		if (new File(DatabaseHelper.dbFilePath + DatabaseHelper.dbFileName).exists()) {
			DatabaseHelper.getDatabase().close();
		}
	}

	/** The home screen, which copies and prepares the database. */
	static MainAct home() {
		return Robolectric.buildActivity(MainAct.class).setup().get();
	}

	/**
	 * Starts a screen while the stub holds its answers back, so that they come, as on a device,
	 * after the screen and its action bar are up.
	 */
	<T extends Activity> T open(Class<T> type, Intent intent) {
		synchronized (stub) {
			return Robolectric.buildActivity(type, intent).setup().get();
		}
	}

	/**
	 * Takes the step while the stub holds its answers back, then waits, without idling the main
	 * looper, for the app's threads that the step started to end.
	 */
	void whileHeld(Runnable step) throws InterruptedException {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		synchronized (stub) {
			step.run();
		}
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Java names unnamed threads Thread-N, so this picks unnamed threads, such as the
			// app's workers, and skips named ones started in the meantime.
			if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
				// Each join waits at most 10 s. The main looper is not idled, so the results these
				// threads post to it stay pending.
				thread.join(10000);
			}
		}
	}

	/** Idles the main looper until the app's threads and handlers have made the condition true. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			// Fails the test once 10 s have passed.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
			// Runs what the app's threads have posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
