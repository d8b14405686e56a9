/*
 * Shows banner ads in an activity: settingAd starts the Daum AdAM view and, on failure, hides it
 * and loads the Google AdMob view instead, while settingAdmob goes straight to AdMob. Views are
 * found by id, so the activity's layout must be set first.
 */
package com.rallevio.gunplablogen.helper;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.rallevio.gunplablogen.R;

import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.impl.AdError;

public class ADHelper {
	public static void settingAd(Activity act) {
		final Activity activity = act;
		final AdView adamAdView = (AdView) activity
				.findViewById(R.id.adview_adam);
		adamAdView.setAnimationType(AdView.AnimationType.FLIP_HORIZONTAL);
		adamAdView.setVisibility(View.VISIBLE);
		// Uses a request interval of 20 until the first ad loads; the loaded listener then raises
		// it to 60.
		adamAdView.setRequestInterval(20);
		adamAdView
				.setOnAdFailedListener(new AdView.OnAdFailedListener() {

					@Override
					public void OnAdFailed(AdError error, String message) {
						// Destroying and hiding AdAM frees its slot, so only the AdMob view shows
						// after a failure.
						if (adamAdView != null) {
							adamAdView.destroy();
							adamAdView.setVisibility(View.GONE);
						}


						AdRequest req = new AdRequest.Builder().build();
						com.google.android.gms.ads.AdView admobAdView = (com.google.android.gms.ads.AdView) activity
								.findViewById(R.id.adview_admob);
						admobAdView.setVisibility(View.VISIBLE);
						admobAdView.loadAd(req);

					}
				});

		adamAdView
				.setOnAdLoadedListener(new AdView.OnAdLoadedListener() {

					@Override
					public void OnAdLoaded() {
						if (adamAdView != null)
							adamAdView.setRequestInterval(60);
					}
				});
	}

	public static void settingAdmob( Activity act) {

		AdRequest req = new AdRequest.Builder().build();
		com.google.android.gms.ads.AdView admobAdView = (com.google.android.gms.ads.AdView) act
				.findViewById(R.id.adview_admob);
		admobAdView.setVisibility(View.VISIBLE);
		admobAdView.loadAd(req);
	}
}
