/*
 * Shows an ended call and, on Save, posts it to the server as a call log. When isFrom is
 * "dialler", the contact comes from the extras. Otherwise it is the first record of the
 * "contactDetail" JSON, taken as a contact. onCreate sets the six fields that saveCallLog sends,
 * and only a created answer closes the page.
 */
package com.velviza.callstate;

import android.app.Activity;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velviza.apputil.AppCommonUtil;
import com.velviza.apputil.AppConstants;
import com.velviza.apputil.MessageLogger;
import com.velviza.apputil.OnHttpResponse;
import com.velviza.configdata.VelvizaGlobalConfigData;
import com.velviza.followups.AppAnalyticsUtil;
import com.velviza.followups.R;
import com.velviza.httpmanager.ConnectionList;
import com.velviza.httpmanager.VelvizaNameValuePair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offers to record a call that has ended: the contact (the first match of "contactDetail", or the
 * object the call was placed from), its type, duration and time. Save records it on the server as
 * a call log of that contact; Cancel closes the page.
 */
public class CallRecordPage extends Activity implements OnHttpResponse {

	/**
	 * Set once in onCreate and sent unchanged by saveCallLog.
	 */
	private String objectId;
	private String objectRefId;
	private String objectRefName;
	private String callType;
	private String duration;
	private String callTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_record_page);
		Bundle extras = getIntent().getExtras();
		AppCommonUtil commonUtil = new AppCommonUtil(this);
		duration = extras.getString("durationPeriod");
		callTime = extras.getString("incomingTime");
		// For example, a string equal to CallLog.Calls.MISSED_TYPE gives "Missed". Any unmatched
		// or null value gives "Incoming".
		callType = getCallType(extras.getString("callType"));
		// In this branch callTime is shown and sent exactly as received.
		if ("dialler".equals(extras.getString("isFrom"))) {
			objectId = extras.getString("objectId");
			objectRefId = extras.getString("objectRefId");
			objectRefName = extras.getString("objectRefName");
		} else {
			objectId = AppConstants.OBJECT_CONTACTS.toString();
			// incomingTime is read as epoch milliseconds and shown in the user's zone, for example
			// "03:05 PM". A non-number becomes "".
			callTime = commonUtil.getDate(callTime, "hh:mm a");
			try {
				// Only record 0 is used. On a JSON error, the id and name keep their null defaults
				// and the page still opens.
				JSONObject contact = new JSONObject(extras.getString("contactDetail")).getJSONArray("data")
						.getJSONObject(0);
				objectRefId = contact.optString("contactId");
				objectRefName = contact.optString("fullName");
			} catch (JSONException e) {
				MessageLogger.getLoggerInstance().log("CallRecordPage", "onCreate", e.getMessage());
			}
		}
		((TextView) findViewById(R.id.tv_contact)).setText(objectRefName);
		((TextView) findViewById(R.id.tv_call_type)).setText(callType);
		((TextView) findViewById(R.id.tv_duration)).setText(duration + " sec");
		((TextView) findViewById(R.id.tv_call_time)).setText(callTime);
		findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCallLog();
			}
		});
	}

	/**
	 * Compares text because the extra arrives as a string, not an int.
	 */
	private static String getCallType(String type) {
		if (String.valueOf(CallLog.Calls.OUTGOING_TYPE).equals(type)) {
			return "Outgoing";
		} else if (String.valueOf(CallLog.Calls.MISSED_TYPE).equals(type)) {
			return "Missed";
		}
		return "Incoming";
	}

	private void saveCallLog() {
		JSONObject callLog = new JSONObject();
		try {
			callLog.put("objectId", objectId);
			callLog.put("objectRefId", objectRefId);
			callLog.put("objectRefName", objectRefName);
			callLog.put("callType", callType);
			callLog.put("duration", duration);
			callLog.put("callTime", callTime);
		} catch (JSONException e) {
			MessageLogger.getLoggerInstance().log("CallRecordPage", "saveCallLog", e.getMessage());
		}
		ConnectionList params = new ConnectionList();
		params.add(new VelvizaNameValuePair("sessionKey", VelvizaGlobalConfigData.getSessionKey()));
		// The whole log goes as one JSON string, next to the session key.
		params.add(new VelvizaNameValuePair("callLogData", callLog.toString()));
		// This overload does not resend on "Settings Updated", and the progress overlay shows
		// while the request runs.
		new AppCommonUtil(this).executeHttpCall(this, "dao/activities?a=createCallLogActivity", params, this, "post",
				"createCallLog", false);
	}

	@Override
	public void onHttpResponse(String responseString, String fromObject) throws JSONException {
		// Any answer other than "yes" leaves the page open, so the user can press Save again or
		// Cancel.
		if ("yes".equals(new JSONObject(responseString).optString("isCreated"))) {
			Toast.makeText(this, getString(R.string.calllog) + " " + getString(R.string.created) + " "
					+ getString(R.string.successfully) + ".", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics resume and pause calls are paired with this activity's lifecycle.
		AppAnalyticsUtil.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppAnalyticsUtil.activityPaused();
	}
}
