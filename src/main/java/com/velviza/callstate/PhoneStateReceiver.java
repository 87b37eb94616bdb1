package com.velviza.callstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.velviza.followups.data.DefaultConstants;

/**
 * Starts CallStateService when a call begins: a ringing phone, or a call placed from the device.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String number;
		String callType;
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			callType = "Outgoing";
		} else if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
				&& intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)) {
			// Android 9 and later send each ringing broadcast twice: only the one with the number counts.
			number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			callType = "Incoming";
		} else {
			return;
		}
		DefaultConstants.getDefaultConstantsInstance().loadUserPreference(context);
		Intent service = new Intent(context, CallStateService.class);
		service.putExtra("number", number);
		service.putExtra("callType", callType);
		context.startService(service);
	}
}
