/*
 * Shows a web page's full-screen view over the whole activity by adding it to the window's decor
 * view at full width and height, and takes it away when the page leaves full screen.
 * onShowCustomView keeps the view and callback that onHideCustomView needs, so a hide must follow
 * a show.
 */
package com.rallevio.gunplablogen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Shows the player's full-screen view over the activity and hides it again. isShowCustomView
 * tells whether such a view is showing.
 */
public class ChromeClient extends WebChromeClient {

	Activity activity;
	View customView;
	CustomViewCallback customViewCallback;
	public boolean isShowCustomView = false;

	public ChromeClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		customView = view;
		customViewCallback = callback;
		((FrameLayout)activity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		isShowCustomView = true;
	}

	@Override
	public void onHideCustomView() {
		((FrameLayout)activity.getWindow().getDecorView()).removeView(customView);
		customView = null;
		isShowCustomView = false;
		// Runs only after the view is off screen; without an earlier show the callback is still
		// null here.
		customViewCallback.onCustomViewHidden();
	}
}
