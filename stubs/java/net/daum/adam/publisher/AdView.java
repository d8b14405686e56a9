/*
 * Stand-in for the AdAM SDK's banner view, which is not served here. A plain view that layouts
 * can hold; it has no ad to give, so it reports that to its failed listener on the main thread.
 */
package net.daum.adam.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import net.daum.adam.publisher.impl.AdError;

public class AdView extends View {

	public enum AnimationType {
		FLIP_HORIZONTAL
	}

	public interface OnAdFailedListener {
		void OnAdFailed(AdError error, String message);
	}

	public interface OnAdLoadedListener {
		void OnAdLoaded();
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAnimationType(AnimationType type) {
	}

	public void setRequestInterval(int seconds) {
	}

	/**
	 * Reports the failure as soon as the listener is set, with no request made; the AdAM SDK
	 * reports a failure after an ad request fails.
	 */
	public void setOnAdFailedListener(final OnAdFailedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.OnAdFailed(AdError.NO_AD, "no ad");
			}
		});
	}

	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
	}

	public void destroy() {
	}
}
