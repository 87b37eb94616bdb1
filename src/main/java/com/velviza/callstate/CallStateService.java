package com.velviza.callstate;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.velviza.apputil.AppCommonUtil;
import com.velviza.apputil.AppConstants;
import com.velviza.apputil.AppUtil;
import com.velviza.apputil.MessageLogger;
import com.velviza.configdata.VelvizaGlobalConfigData;
import com.velviza.configdata.ContactConfigData;
import com.velviza.followups.data.DefaultConstants;
import com.velviza.httpmanager.VelvizaNameValuePair;
import com.velviza.httpmanager.ConnectionList;
import com.velviza.httpmanager.HTTPHandler;
import com.velviza.httpmanager.HttpRequest;
import com.velviza.httpmanager.HttpRequestType;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallStateService extends Service {

	Context context = null;
	AppCommonUtil commonUtil = null;
	boolean isPhoneState = false;
	long end_time;
	boolean isRinging = false;
	String callDuration = "";
	String time = "";
	String callType;
	CallDetailsUtil callUtil;
	String mobileNumber;
	boolean isFromVelviza = false;
	String contactDetail;
	DefaultConstants defaultConstants;
	TelephonyManager telephonyManager;
	MessageLogger logger;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so the service works only through start intents.
		return null;
	}

	@Override
	public void onCreate() {
		defaultConstants = DefaultConstants.getDefaultConstantsInstance();
		callUtil = new CallDetailsUtil();
		logger = MessageLogger.getLoggerInstance();
		context = this;
		commonUtil = new AppCommonUtil(context);
		SharedPreferences cache = CallStateService.this
				.getSharedPreferences("USER_PREFERENCE", MODE_PRIVATE);
		// Missing preferences give empty strings. With an empty session key,
		// getContactListByNumber sends no request.
		VelvizaGlobalConfigData.sessionKey = cache.getString(
				"VelvizaSession", "");
		defaultConstants
				.setFirmId(cache.getString("firmId", ""));
		defaultConstants.setUserId(cache.getString("userId", ""));
		// The app-call marker is read once and then cleared, so it applies only to the first
		// service creation after the app set it.
		if ("isFromVelviza"
				.equals(defaultConstants.getCallType())) {
			isFromVelviza = true;
		}
		defaultConstants.setCallType("");
		stopSelf();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		stopSelf(startId);
		Bundle bundle = intent.getExtras();
		mobileNumber = bundle.getString("number");
		callType = bundle.getString("callType");
		// Cleared per start so that only an off-hook seen during this call triggers the IDLE
		// handling.
		isPhoneState = false;
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(callStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

	}

	PhoneStateListener callStateListener = new PhoneStateListener() {
		long start_time = 0;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				isPhoneState = false;
				isRinging = true;
			} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
				// Off-hook covers both an answered incoming call and a placed outgoing one.
				isPhoneState = true;
				start_time = System.currentTimeMillis();
			} else if (state == TelephonyManager.CALL_STATE_IDLE) {
				end_time = System.currentTimeMillis();
				// Registering for call state delivers the current state at once, usually IDLE. The
				// listener is removed only on an IDLE that follows ringing or off-hook, so that
				// first callback does not end tracking.
				if (isRinging) {
					telephonyManager.listen(callStateListener,
							PhoneStateListener.LISTEN_NONE);
				}
				if (isPhoneState) {
					telephonyManager.listen(callStateListener,
							PhoneStateListener.LISTEN_NONE);
					logger.log("CallStateService",
							"mobileNumber in onCallStateChanged",
							mobileNumber);
					onCallEnd();
				}
			}

		}
	};

	/**
	 * To handle the call when call is ended.
	 */
	private void onCallEnd() {
		// Identify the outgoing and incoming call with time called.
		Handler handler = new Handler();
		// The query runs one second after posting, on the thread whose looper this Handler was
		// created with.
		handler.postDelayed(new Runnable() {
			public void run() {
				String number = mobileNumber;
				logger.log("CallStateService", "number Incoming", mobileNumber);
				if ("Outgoing".equals(callType)) {
					// For outgoing calls the number comes from the system's last outgoing call,
					// not the "number" extra, and that result is the one used in the query below.
					mobileNumber = CallLog.Calls.getLastOutgoingCall(context);
				}
				String[] strNumberOne = { mobileNumber };
				String strOrder = android.provider.CallLog.Calls.DATE + " DESC";
				// Without the call log permission the whole lookup is skipped silently.
				if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED)) {
					// Matches the number exactly and sorts newest first, so the first row is the
					// most recent call with this number.
					Cursor c = getContentResolver().query(
						android.provider.CallLog.Calls.CONTENT_URI, null,
						"number=? ", strNumberOne, strOrder);

					if (c != null) {
						// the following code will get the last call from the
						// call logs for a particular number.

						boolean isLast = c.moveToFirst();
						if (isLast) {
							// Get the duration time in second.
							String callduration = c.getString(c
									.getColumnIndex(CallLog.Calls.DURATION));
							String type = c.getString(c
									.getColumnIndex(CallLog.Calls.TYPE));
							// A zero duration means the call was never connected, so neither the
							// record page nor the server lookup is started.
							if ("0".equals(callduration)) {
								c.close();
								return;
							}

							// Get the start time in long integer.
							number = c.getString(c
									.getColumnIndex(CallLog.Calls.DATE));
							// Check whether the call was placed from the app.
							String numberReplaced = defaultConstants
									.getPhoneNumber();
							if (numberReplaced != null) {
								// Keeps only digits and '+', so "+1 (415) 555-0100" becomes
								// "+14155550100" before the contains test below.
								numberReplaced = AppCommonUtil
										.replaceAllCharacters(numberReplaced,
												"[^0-9+]", "");
								logger.log("CallStateService", "numberReplaced",
										numberReplaced);
							} else {
								numberReplaced = "";
							}
							// The call counts as placed from the app only when onCreate saw the
							// flag and the dialled number contains the stored number. The empty
							// check matters because contains("") is always true and would match
							// every call.
							if (isFromVelviza && !"".equals(numberReplaced)
									&& (mobileNumber.contains(numberReplaced))) {
								logger.log("CallStateService",
										"number while calling CommonActivities",
										numberReplaced);

								// The call's DATE is formatted as 12-hour time. The record page is
								// started only if this gives a non-empty string.
								String callDate = commonUtil
										.getDate(
												c.getString(c
														.getColumnIndex(CallLog.Calls.DATE)),
												"hh:mm a");
								try {

									if (callDate != null && !"".equals(callDate)) {

										Intent logIntent = new Intent(context,
												CallRecordPage.class);
										logIntent
												.putExtra(
														"objectId",
														defaultConstants
																.getFromObjectId());
										logIntent
												.putExtra(
														"objectRefId",
														defaultConstants
																.getFromObjectRefId());
										logIntent
												.putExtra(
														"objectRefName",
														defaultConstants
																.getFromObjectRefName());
										logIntent.putExtra("isFrom",
												"dialler");
										logIntent.putExtra("durationPeriod",
												callduration);
										logIntent.putExtra("incomingTime",
												callDate);
										logIntent
												.putExtra("callType", type);
										logIntent
												.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										getApplication().startActivity(
												logIntent);

									}
								} catch (Exception e) {
									logger.log("CallStateService",
											"Calling CommonActivities",
											e.getMessage());
								}

								logger.log("CallStateService", "objectId",
										defaultConstants.getFromObjectId());
								logger.log("CallStateService",
										"objectRefId",
										defaultConstants.getFromObjectRefId());
								logger.log("CallStateService",
										"objectRefName",
										defaultConstants.getFromObjectRefName());
								logger.log("CallStateService", "callDuration",
										callduration);
								logger.log("CallStateService", "CallDate",
										callDate);

							} else {
								// number now holds the call's DATE value, which is passed on as
								// the call time.
								if (!"".equals(number) && number != null
										&& type != null) {
									// This function will fetch the log
									// details for the number from
									// the server for the call details.
									getContactListByNumber("", mobileNumber,
											callduration, number, type);
									logger.log("CallStateService",
											"mobileNumber in else if",
											mobileNumber);
								}

							}

						}
						c.close();
					}
				}
			}
		}, 1000);

	}

	/**
	 * The function is to obtain the contact details and Communication Activity
	 * setting based on the number from the server.
	 * 
	 * @param actionType
	 *            The argument contains the value if the request is from setting
	 *            page.
	 * @param contactNumber
	 *            The argument to hold the number which is used to get the
	 *            contact details.
	 * @param callDuration
	 *            The argument holds the duration of the call.
	 * @param callTime
	 *            The argument holds the time when the call is initiated.
	 * @param type
	 *            The argument tells whether the call is from incoming or
	 *            outgoing.
	 */
	private void getContactListByNumber(String actionType,
			String contactNumber, String callDuration, String callTime,
			String type) {
		logger.log("CallStateService", "getContactListByNumber--",
				contactNumber);
		// A repeat search after a settings update starts again from the number as given.
		String numberAsGiven = contactNumber;
		this.callDuration = callDuration;
		time = callTime;
		JSONObject searchData = new JSONObject();
		try {
			// Sends several spellings of the same number so that a contact stored in any of them
			// matches. For "+14155550100" the entries are "+14155550100", "4155550100",
			// "04155550100", and then the number with '+' removed.
			JSONArray phoneNumberArray = new JSONArray();
			// First Json is for Country Code
			JSONObject phoneNumberWithCoutryCode = new JSONObject();
			phoneNumberWithCoutryCode.put("phoneNumber", contactNumber);
			phoneNumberWithCoutryCode.put("phoneType", "Select One");
			phoneNumberWithCoutryCode.put("phoneTypeCode", "-1");
			phoneNumberArray.put(phoneNumberWithCoutryCode);

			String phoneNumberWithoutCountryCode = removeCountryCode(contactNumber);
			// Second Json is for After removing Country Code
			if (!"".equals(phoneNumberWithoutCountryCode)) {

				JSONObject phoneNumberWithOutCoutryCode = new JSONObject();
				phoneNumberWithOutCoutryCode.put("phoneNumber", phoneNumberWithoutCountryCode);
				phoneNumberWithOutCoutryCode.put("phoneType", "Select One");
				phoneNumberWithOutCoutryCode.put("phoneTypeCode", "-1");
				phoneNumberArray.put(phoneNumberWithOutCoutryCode);

				// Same number with a leading zero in place of the country code
				String phoneNumberStartZero= "0"+phoneNumberWithoutCountryCode;
				JSONObject phoneNumberwithZero = new JSONObject();
				phoneNumberwithZero.put("phoneNumber", phoneNumberStartZero);
				phoneNumberwithZero.put("phoneType", "Select One");
				phoneNumberwithZero.put("phoneTypeCode", "-1");
				phoneNumberArray.put(phoneNumberwithZero);
			}

			// To remove '+' char in the beginning

			contactNumber = commonUtil.replaceOneCharacter(contactNumber,
					"+", "");
			// Third Json is for After removing '+'
			JSONObject phoneNumber = new JSONObject();
			phoneNumber.put("phoneNumber", contactNumber);
			phoneNumber.put("phoneType", "Select One");
			phoneNumber.put("phoneTypeCode", "-1");
			phoneNumberArray.put(phoneNumber);



			searchData.put("phoneNumbers", phoneNumberArray);
		} catch (JSONException e) {
			logger.log("CallStateService", "onCallEnd", e.getMessage());
		}

		String url = "";
		// Without a session key no search is sent.
		if (VelvizaGlobalConfigData.getSessionKey() != null
				&& !"".equals(VelvizaGlobalConfigData.getSessionKey())) {
			// This URL is to retrieve the contact details which satisfies the
			// search criteria.
			url = "https://api2.crm.example/app/dao/v6/contacts?a=getAllByAdvancedSearch&ac=contacts&v=1";
			// Added only when the search is repeated after the server reported changed settings.
			if ("SettingUpdated".equals(actionType)) {
				url += "&actionType=settingsUpdated";
			}
			ConnectionList urlParams = new ConnectionList();
			urlParams.add(new VelvizaNameValuePair("sessionKey",
					VelvizaGlobalConfigData.getSessionKey()));
			urlParams.add(new VelvizaNameValuePair("objectId",
					AppConstants.OBJECT_CONTACTS.toString()));
			urlParams
					.add(new VelvizaNameValuePair("searchData", searchData.toString()));
			// The search is skipped when the '+'-stripped number is empty.
			if(contactNumber != null && !"".equals(contactNumber)) {
				logger.log("CallStateService", "mobileNumber in calling executeHttpCall", contactNumber);
				executeHttpCall(url, urlParams,
						"AdvancedSearch", numberAsGiven, callDuration,
						callTime, type);
			}
		}
	}

	/**
	 * Function is to remove country code from mobile number if any.
	 *
	 * @param incomingNumber
	 *            The argument tells the incoming number.
	 * @return phNumber will be the number after removing the country code or
	 *         empty number.
	 */
	public String removeCountryCode(String incomingNumber) {
		String phNumber = "";
		if (incomingNumber != null) {
			try {
				// With an empty default region the parser accepts only numbers in '+' form.
				// Anything else throws, and the input is returned unchanged, so the national and
				// leading-zero entries then repeat the raw number.
				Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(
						incomingNumber, "");
				phNumber = String.valueOf(phoneNumber.getNationalNumber());
			} catch (NumberParseException e) {
				phNumber = incomingNumber;
				logger.log("CallStateService", "onCallEnd", e.getMessage());
			}
		}
		// Returns "" only for null input, which makes the caller skip the national and
		// leading-zero entries.
		return phNumber;
	}
	/**
	 * 
	 * The function will check whether the network connection is available. If
	 * available then will call the HttpConnectionUtil, to execute the HTTP
	 * request.
	 * 
	 * @param url
	 *            The argument to hold the URL to send HTTPRequest.
	 * @param urlParams
	 *            The argument holds the Parameter which needs to send to server
	 *            with the URL.
	 * @param callType
	 *            The argument holds the type call for the service
	 * @param contactNumber
	 *            The argument holds the contact number of the phone.
	 * @param callDuration
	 *            The argument holds the call duration of the call.
	 * @param callTime
	 *            The argument holds the time when the call initiated.
	 * @param type
	 *            The argument to hold whether the call is incoming or
	 *            outgoing..
	 */
	public void executeHttpCall(String url, ConnectionList urlParams,
			String callType, String contactNumber, String callDuration,
			String callTime, String type) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		// Check for network connectivity
		if (networkInfo != null && networkInfo.isConnected()) {
			HttpConnectionUtil httpConnectionUtil = new HttpConnectionUtil(url,
					urlParams, callType, contactNumber, callDuration, callTime,
					type);
			// The cast selects the varargs overload with no parameters.
			httpConnectionUtil.execute((Void[]) null);
		}
	}

	/**
	 * AsynTask call to communicate with server.
	 */

	private class HttpConnectionUtil extends AsyncTask<Void, Void, String> {

		private final String url;
		private String responseData;
		private ConnectionList urlParams;
		private String fromObject;
		private String mobileNumber;
		private String callduration;
		private String time;
		private String type;

		public HttpConnectionUtil(String url, ConnectionList urlParams,
				String fromObject, String mobileNumber, String callduration,
				String time, String type) {
			this.url = url;
			this.urlParams = urlParams;
			this.fromObject = fromObject;
			this.mobileNumber = mobileNumber;
			this.callduration = callduration;
			this.time = time;
			this.type = type;
		}

		@Override
		protected String doInBackground(Void... params) {
			HttpRequest httpRequest = new HttpRequest();
			httpRequest.setContext(context);
			httpRequest.setUrl(url);
			httpRequest.setParam(urlParams);
			httpRequest.setHttpRequestType(HttpRequestType.POST);
			Bundle response = HTTPHandler.execute(httpRequest);
			// Any response other than HTTP 200 leaves the result null, and onPostExecute then does
			// nothing.
			if (null != response
					&& response.getInt("response_code", 0) == AppConstants.RESULT_SUCCESS) {
				responseData = response.getString("data", null);
			}
			return responseData;
		}

		@Override
		protected void onPostExecute(String response) {

			// fromObject selects how the body is handled. "ContactConfig" caches the config, and
			// "AdvancedSearch" holds the contact search result.
			if (response != null && !"".equals(response)) {
				// Get the config data only if the call is from getconfig
				if ("ContactConfig".equals(fromObject)) {
					if (VelvizaGlobalConfigData.contactConfigData == null) {
						VelvizaGlobalConfigData
								.getContactConfigDataInstance();
					}
					ContactConfigData contactConfigData = VelvizaGlobalConfigData.contactConfigData;
					contactConfigData.setContactConfigData(response);
					contactConfigData.setContactConfigDataValues(context,
							response);
					try {
						isCalllogEnabled(callduration, type, time);
					} catch (JSONException e) {
						logger.log("CallStateService :: HttpConnectionUtil",
								"onPostExecute", e.getMessage());
					}
				} else if ("AdvancedSearch".equals(fromObject)) {
					try {
						JSONObject reponseObject = new JSONObject(response);
						String responseMessage = "";
						if (reponseObject.has("responseMessage")) {
							responseMessage = reponseObject
									.getString("responseMessage");
						}
						String responseCode = "";
						if (reponseObject.has("responseCode")) {
							responseCode = reponseObject
									.getString("responseCode");
						}

						// Code 109 with "Settings Updated" means the server's settings changed.
						// The cached contact config is dropped and the search is repeated with the
						// settingsUpdated action.
						if ("109".equals(responseCode)
								&& "Settings Updated".equals(responseMessage)) {
							VelvizaGlobalConfigData
									.clearContactConfigDataInstance();
							getContactListByNumber("SettingUpdated",
									mobileNumber, callduration, time, type);
						} else {
							// Must be stored before isCalllogEnabled runs, because that method
							// reads this field rather than a parameter.
							contactDetail = response;
							isCalllogEnabled(callduration, type, time);
						}
					} catch (JSONException e) {
						logger.log("CallStateService :: HttpConnectionUtil",
								"onPostExecute", e.getMessage());
					}
				}
			}
		}

	}

	/**
	 * The function is to check whether the call log is enabled or disabled.
	 * 
	 * @param callduration
	 *            The argument to hold the call duration time.
	 * @param type
	 *            The argument holds whether the call is incoming or outgoing.
	 * @param time
	 *            The argument holds the time when the call initiated.
	 * @throws JSONException
	 */

	private void isCalllogEnabled(String callduration, String type, String time)
			throws JSONException {
		if (VelvizaGlobalConfigData.contactConfigData == null) {
			VelvizaGlobalConfigData.getContactConfigDataInstance();
		}
		String contactConfigData = VelvizaGlobalConfigData.contactConfigData.contactConfigData;
		boolean isCalllogEnabled = false;
		if (null != contactConfigData && !"".equals(contactConfigData)) {
			JSONObject responderObject = new JSONObject(contactConfigData);
			JSONArray activitySettingsArray = null;
			if (responderObject.has("collaborationSettings")) {
				activitySettingsArray = responderObject
						.getJSONArray("collaborationSettings");
			}
			if (activitySettingsArray != null) {
				for (int index = 0; index < activitySettingsArray.length(); index++) {
					JSONObject activitySettings = activitySettingsArray
							.getJSONObject(index);
					String code = null;
					if (activitySettings.has("code")) {
						code = activitySettings.getString("code");
					}
					// The first entry whose code is either form decides the result. Logging is on
					// only when isEnabled is "Y" and the privilege check passes. With no matching
					// entry it stays off.
					if ("CALLLOGS".equals(code) || "Call Logs".equals(code)) {
						String privilegeCode = activitySettings
								.optString("privilegeCode");
						String isEnabled = "";
						if (activitySettings.has("isEnabled")) {
							isEnabled = activitySettings.getString("isEnabled");
						}
						boolean isPrivilege = AppUtil
								.checkPrivilege(privilegeCode);
						if ("Y".equals(isEnabled) && isPrivilege) {
							isCalllogEnabled = true;
						} else {
							isCalllogEnabled = false;
						}
						break;
					}
				}
			}
		} else {
			// With no cached config, this only starts a fetch and the page is not opened now. The
			// fetch response comes back through the "ContactConfig" branch, which calls this
			// method again.
			getContactConfig(callduration, type, time);
		}
		if (isCalllogEnabled) {
			JSONObject contactObject = new JSONObject(contactDetail);
			int count = 0;
			if (contactObject.has("countOfRecords")) {
				count = contactObject.getInt("countOfRecords");
			}
			// Check whether any contact exist for the user.
			if (count == 0) {
				return;
			}
			Intent intent = new Intent(context, CallRecordPage.class);
			intent.putExtra("contactDetail", contactDetail);
			intent.putExtra("callType", type);
			intent.putExtra("durationPeriod", callduration);
			intent.putExtra("incomingTime", time);
			intent.putExtra("isFrom", "incoming");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Combined with NEW_TASK, each call may open the record page in its own task instead
			// of reusing an existing one.
			intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			startActivity(intent);
		}
	}

	/**
	 * The function is to get the config Data for Contact Object.
	 * 
	 * @param callduration
	 *            The argument to hold the call duration time.
	 * @param type
	 *            The argument holds whether the call is incoming or outgoing.
	 * @param time
	 *            The argument holds the time when the call initiated.
	 */
	private void getContactConfig(String callduration, String type, String time) {
		String url = "https://api2.crm.example/app/dao/v6/contacts?a=getConfigData&ac=contacts";
		ConnectionList urlParams = new ConnectionList();
		urlParams.add(new VelvizaNameValuePair("sessionKey",
				VelvizaGlobalConfigData.getSessionKey()));
		HttpConnectionUtil httpConnection = new HttpConnectionUtil(url,
				urlParams, "ContactConfig", null, callduration, time, type);
		httpConnection.execute();
	}
}
