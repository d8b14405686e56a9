/*
 * Checks which ad banner MainAct shows for a language and how ConnectionChecker reads the network
 * state. With Korean settings the AdAM banner shows first and gives way to AdMob once its failure,
 * posted to the main looper, has run. Other languages show AdMob at once. The connection check
 * counts Wi-Fi or mobile that is connected or connecting as alive, and shows a toast otherwise.
 */
package com.rallevio.gunplablogen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.rallevio.gunplablogen.helper.ConnectionChecker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class AdsAndConnectionTest extends AppTest {

	/**
	 * Takes the expected visibility, View.VISIBLE or View.GONE, of the AdAM banner and then of the
	 * AdMob banner.
	 */
	static void assertAds(MainAct act, int adam, int admob) {
		assertEquals(adam, act.findViewById(R.id.adview_adam).getVisibility());
		assertEquals(admob, act.findViewById(R.id.adview_admob).getVisibility());
	}

	@Test
	@Config(qualifiers = "ko")
	public void koreanAdsFallBackToAdmob() {
		MainAct act = Robolectric.buildActivity(MainAct.class).create().get();
		assertAds(act, View.VISIBLE, View.GONE);
		// Idling runs the failure that the AdAM banner posted when its listener was set, and that
		// failure makes the activity swap banners.
		shadowOf(Looper.getMainLooper()).idle();
		assertAds(act, View.GONE, View.VISIBLE);
	}

	@Test
	public void otherLanguagesShowAdmob() {
		MainAct act = Robolectric.buildActivity(MainAct.class).create().get();
		assertAds(act, View.GONE, View.VISIBLE);
	}

	static NetworkInfo network(int type, NetworkInfo.State state) {
		// An available network of the given type and state, with no detailed state and subtype 0.
		return ShadowNetworkInfo.newInstance(null, type, 0, true, state);
	}

	@Test
	public void connectionCheckFollowsWifiAndMobile() {
		MainAct act = home();
		ShadowConnectivityManager manager = shadowOf(act.getSystemService(ConnectivityManager.class));
		manager.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
		manager.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
		// With both networks down the check gives false and shows the message toast.
		assertFalse(ConnectionChecker.isAliveConnection(act));
		assertEquals("Can not connect internet.", ShadowToast.getTextOfLatestToast());

		// A mobile network that is only connecting already counts as alive.
		manager.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING));
		assertTrue(ConnectionChecker.isAliveConnection(act));
		manager.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
		manager.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
		assertTrue(ConnectionChecker.isAliveConnection(act));
		// A device without a mobile radio has no mobile network info.
		manager.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertTrue(ConnectionChecker.isAliveConnection(act));
	}
}
