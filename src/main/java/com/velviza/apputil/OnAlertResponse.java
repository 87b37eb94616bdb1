package com.velviza.apputil;

import android.view.View;

/**
 * Receives the button an alert was closed with: DialogInterface.BUTTON_POSITIVE,
 * BUTTON_NEGATIVE or BUTTON_NEUTRAL.
 */
public interface OnAlertResponse {
	void onAlertResponse(int button, String fromObj, View view);
}
