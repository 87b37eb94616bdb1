package com.velviza.apputil;

import android.view.View;

/**
 * Receives the button an alert was closed with: -1 positive, -2 negative, -3 neutral.
 */
public interface OnAlertResponse {
	void onAlertResponse(int button, String fromObj, View view);
}
