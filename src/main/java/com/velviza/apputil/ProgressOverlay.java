/*
 * Keeps at most one clickable, half-dark layer with a centred spinner over an activity, so taps
 * don't reach the screen underneath.
 */
package com.velviza.apputil;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A progress indicator over the current screen while a request runs.
 */
public class ProgressOverlay {

	private static FrameLayout overlay;

	public static void showProgress(Activity activity) {
		// The static field tracks only the latest overlay, so the earlier one is removed first.
		removeProgress();
		overlay = new FrameLayout(activity);
		overlay.setClickable(true);
		overlay.setBackgroundColor(0x66000000);
		overlay.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		activity.addContentView(overlay, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public static void removeProgress() {
		if (overlay != null && overlay.getParent() != null) {
			((ViewGroup) overlay.getParent()).removeView(overlay);
		}
		// Cleared even when already detached, so a second removeProgress does nothing.
		overlay = null;
	}
}
