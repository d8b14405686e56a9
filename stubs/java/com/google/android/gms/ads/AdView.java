/*
 * Stand-in for the AdMob SDK's banner view, which is not served here. A plain view that layouts
 * can hold; no ad server is reached, so loading shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Empty here; AdMob's loadAd fetches an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
