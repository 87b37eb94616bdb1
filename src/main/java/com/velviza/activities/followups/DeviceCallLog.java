/*
 * Reads the device call log into a list of call rows, newest first, and when a row is tapped looks
 * up that caller's number in the server's contact search. onViewCreated fills DropDown rows from a
 * call log cursor and shows them through the inner adapter, keeping the cursor open so the click
 * handler can read the number again at the tapped position. getContactListByNumber builds several
 * variants of the number, executeHttpCall starts an AsyncTask that posts them, and onPostExecute
 * either repeats the search, offers to create the contact, or opens a new follow-up for the first
 * match. A yes to the create offer comes back through onAlertResponse, which reads the
 * callerNumber field set by the most recent tap.
 */
package com.velviza.activities.followups;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velviza.apputil.AlertDialogUtil;
import com.velviza.apputil.AppCommonUtil;
import com.velviza.apputil.AppConstants;
import com.velviza.apputil.MessageLogger;
import com.velviza.apputil.OnAlertResponse;
import com.velviza.common.ConfigHelper;
import com.velviza.common.ObjectCreate;
import com.velviza.configdata.VelvizaGlobalConfigData;
import com.velviza.contacts.ContactCreate;
import com.velviza.followups.VelvizaHomePage;
import com.velviza.followups.R;
import com.velviza.followups.data.DropDown;
import com.velviza.httpmanager.VelvizaNameValuePair;
import com.velviza.httpmanager.ConnectionList;
import com.velviza.httpmanager.HTTPHandler;
import com.velviza.httpmanager.HttpRequest;
import com.velviza.httpmanager.HttpRequestType;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnAlertResponse so the "create this contact" dialog raised in onPostExecute can call
 * back into this fragment with the button pressed.
 */
public class DeviceCallLog extends Fragment implements OnAlertResponse {

    /**
     * Set from getActivity() in onViewCreated, so it is null before the view exists;
     * executeHttpCall and every dialog read it.
     */
    private Context context;

    ListView callLogListView;

    MessageLogger logger;

    /**
     * Set on each tap from the cursor row and read later by onAlertResponse as the "Phone Number"
     * handed to the contact form.
     */
    String callerNumber = null;

    String callerName = null;

    /**
     * Shows one row per call with four text fields. Each DropDown is reused as a call record: id
     * holds the number, name the cached contact name, type the mode word, typeCode the formatted
     * date and customMessage the duration in seconds.
     */
    public class callLogAdapter extends BaseAdapter {

        ArrayList<DropDown> callLogList = new ArrayList<DropDown>();

        Context context = null;

        TextView tvField1;

        TextView tvField2;

        TextView tvField3;

        TextView tvField4;

        int resource;

        LayoutInflater inflater;

        callLogAdapter(Context context, int resource, ArrayList<DropDown> callLogList) {
            this.context = context;
            this.callLogList = callLogList;
            this.resource = resource;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return callLogList.size();
        }

        @Override
        public Object getItem(int position) {
            return callLogList.get(position);
        }

        /**
         * Every row reports id 0; the click listener works by position, so the id is never needed.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            convertView = inflater.inflate(R.layout.list_item_row, null);
            DropDown dropDown = (DropDown) getItem(position);
            tvField1 = (TextView) convertView.findViewById(R.id.item_top_left);
            tvField2 = (TextView) convertView.findViewById(R.id.item_top_right);
            tvField3 = (TextView) convertView.findViewById(R.id.item_bottom_left);
            tvField4 = (TextView) convertView.findViewById(R.id.item_bottom_right);

            if (dropDown != null) {

                String callerName = dropDown.getName();
                String callerNumber = dropDown.getId();
                String callMode = dropDown.getType();
                String callDate = dropDown.getTypeCode();
                // The duration column is in seconds, so a stored "45" is shown as "45 sec".
                String callDuration = dropDown.getCustomMessage() + " sec";

                // A call from a number with no cached contact name, null or empty, shows the
                // number itself in the top-left field instead.
                if (callerName == null || "".equals(callerName)) {
                    tvField1.setText(callerNumber);
                } else {
                    tvField1.setText(callerName);
                }
                tvField2.setText(callMode);
                tvField3.setText(callDate);
                tvField4.setText(callDuration);

            }
            return convertView;
        }
    }

    /**
     * Filled in the same order as the cursor, one entry per cursor row, so list position N and
     * cursor position N describe the same call; the click listener depends on this match.
     */
    ArrayList<DropDown> callLogList;

    ContentResolver contentResolver;

    TextView tvNoDataFound;

    AppCommonUtil commonUtil;

    /**
     * Milliseconds the list stays disabled after a tap, which blocks a second tap from starting a
     * duplicate search.
     */
    final int delay = 1000;

    /** The call log read for the list, closed when the view is destroyed. */
    Cursor callLogCursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onHiddenChanged is only called by the framework when a hidden fragment is shown or
        // hidden, so it is called once here to set the action bar title on first display.
        View view = inflater.inflate(R.layout.common_list, container, false);
        onHiddenChanged(false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        callLogList = new ArrayList<DropDown>();
        commonUtil = new AppCommonUtil(context);
        callLogListView = (ListView) view.findViewById(R.id.common_list);
        tvNoDataFound = (TextView) view.findViewById(R.id.no_data);
        contentResolver = context.getContentResolver();
        logger = MessageLogger.getLoggerInstance();

        // Sorting by the DATE column descending puts the most recent call at position 0.
        String strOrder = android.provider.CallLog.Calls.DATE + " DESC";
        Uri callUri = Uri.parse("content://call_log/calls");
        // The cursor is kept after the loop because the click listener reads it again by position,
        // until onDestroyView closes it.
        final Cursor cursor = contentResolver.query(callUri, null, null, null,
                strOrder);
        callLogCursor = cursor;
        if (cursor != null) {

            // One DropDown is built per cursor row; moveToNext returns false on an empty cursor,
            // which leaves the list empty.
            while (cursor.moveToNext()) {
                String callNumber = cursor.getString(cursor
                        .getColumnIndex(android.provider.CallLog.Calls.NUMBER));
                String callName = cursor
                        .getString(cursor
                                .getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));
                String callDate = cursor.getString(cursor
                        .getColumnIndex(android.provider.CallLog.Calls.DATE));
                // Stays 0 when the setting is missing. Only the value 12 selects the 12-hour
                // pattern with an am/pm marker; 24, 0 or any other value gives the 24-hour
                // pattern.
                int timeFormat = 0;
                try {
                    timeFormat = Settings.System.getInt(contentResolver, Settings.System.TIME_12_24);
                } catch (Settings.SettingNotFoundException e) {
                    Log.d("DeviceCallLog", "onViewCreated: "+e.getMessage());
                }

                SimpleDateFormat formatter;
                if (timeFormat == 12) {
                    formatter = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
                }else {
                    formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                }
                // The DATE column holds epoch milliseconds as text, so it is parsed to a long
                // before being wrapped in a Date for formatting.
                String dateString = formatter.format(new Date(Long.parseLong(callDate)));

                String callType = cursor.getString(cursor
                        .getColumnIndex(android.provider.CallLog.Calls.TYPE));
                cursor.getString(cursor
                        .getColumnIndex(android.provider.CallLog.Calls.NEW));
                String callDuration = cursor.getString(cursor
                        .getColumnIndex(android.provider.CallLog.Calls.DURATION));

                // Starts as "Incoming", and only the outgoing, incoming and missed type codes
                // change it, so any other call type is also labelled "Incoming".
                String callMode = "Incoming";
                switch (Integer.parseInt(callType)) {
                    case android.provider.CallLog.Calls.OUTGOING_TYPE:
                        callMode = "Outgoing";
                        break;
                    case android.provider.CallLog.Calls.INCOMING_TYPE:
                        callMode = "Incoming";
                        break;
                    case android.provider.CallLog.Calls.MISSED_TYPE:
                        callMode = "Missed";
                        break;
                }

                DropDown dropDown = new DropDown();
                dropDown.setId(callNumber);
                dropDown.setName(callName);
                dropDown.setType(callMode);
                dropDown.setCustomMessage(callDuration);
                dropDown.setTypeCode(dateString);
                callLogList.add(dropDown);
            }
        }
        // The adapter gets the same list object, so its count and rows match what the loop just
        // built.
        callLogListView.setAdapter(new callLogAdapter(context, R.layout.list_item_row, callLogList));

        // The "no call log" message is only ever made visible here, when the loop added no rows.
        if (callLogList != null && callLogList.size() <= 0) {
            tvNoDataFound.setVisibility(View.VISIBLE);
            tvNoDataFound.setText(getResources().getString(R.string.no_calllog_found));
        }

        callLogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The cursor is captured as a final local; if the query returned null, taps do
                // nothing.
                if (cursor != null) {

                    // Disabled first so repeated taps cannot start overlapping searches; the
                    // offline branch re-enables at once, and the delayed runnable below re-enables
                    // in every case.
                    callLogListView.setEnabled(false);
                    // Valid only because the list was filled in cursor order, so the tapped
                    // position points at the same call in the cursor.
                    cursor.moveToPosition(position);
                    callerNumber = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
                    callerName = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME));
                    String callNumber = cursor.getString(cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER));

                    // Only the number is searched; duration, time and type go on as empty strings
                    // and are just carried through to a possible repeat search.
                    if (commonUtil.isConnectingToInternet()) {
                        getContactListByNumber("", callNumber, "", "", "");
                    } else {
                        callLogListView.setEnabled(true);
                        commonUtil.showConfirmation(null);
                    }
                    // A Handler created on the main thread posts to the main looper, so the list
                    // is re-enabled on the UI thread after the delay whether or not a request was
                    // started.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callLogListView.setEnabled(true);
                        }
                    }, delay);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing here ends the cursor the click listener reads; a new view goes through
        // onViewCreated again, which runs a fresh query.
        if (callLogCursor != null) {
            callLogCursor.close();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The home (up) arrow triggers a back press and still lets the superclass handle the item; any
     * other item goes straight to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                result = super.onOptionsItemSelected(item);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for this fragment to receive onOptionsItemSelected, including the home arrow
        // handled above.
        setHasOptionsMenu(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only showing the fragment sets the title "Call Log" with an empty subtitle; hiding it
        // leaves the action bar as it is.
        if (!hidden) {
            String actionBarTitle = "Call Log";
            String actionBarSubTitle = "";
            // getActivity() is null when the fragment is detached, and the title is then skipped.
            // The cast assumes the host is VelvizaHomePage.
            VelvizaHomePage velvizaHomePage = (VelvizaHomePage) getActivity();
            if (velvizaHomePage != null) {
                velvizaHomePage.updateActionBarDetails(
                        actionBarTitle, actionBarSubTitle);
            }
        }
    }

    /**
     * this method will be called to get contact list by searching with the
     * contact number.
     *
     * @param actionType   - "SettingUpdated" when the search is repeated after a
     *                     settings update, otherwise empty.
     * @param mobileNumber - phone number
     * @param callDuration - duration of the call.
     * @param callTime     - time of the call.
     * @param type         - type of the call.
     */
    private void getContactListByNumber(String actionType, String mobileNumber, String callDuration, String callTime, String type) {
        // A repeat search after a settings update starts again from the number as given.
        String numberAsGiven = mobileNumber;
        // Holds a "phoneNumbers" array of number variants. For "+14155550123" it ends with
        // "+14155550123", "4155550123", "04155550123" and "14155550123", all with the same
        // phoneType and phoneTypeCode values.
        JSONObject searchData = new JSONObject();

        String requestUrl;

        try {

            JSONArray phoneNumberArray = new JSONArray();
            JSONObject phoneNumberWithCountryCode = new JSONObject();
            phoneNumberWithCountryCode.put("phoneNumber", mobileNumber);
            phoneNumberWithCountryCode.put("phoneType", "Select One");
            phoneNumberWithCountryCode.put("phoneTypeCode", "-1");
            phoneNumberArray.put(phoneNumberWithCountryCode);

            String phoneNumberWithoutCountryCode = removeCountryCode(mobileNumber);
            // removeCountryCode returns "" for a null input and an empty input comes back as "",
            // so those cases skip the national and zero-prefixed variants.
            if (!"".equals(phoneNumberWithoutCountryCode)) {

                JSONObject phoneNumberWithOutCoutryCode = new JSONObject();
                phoneNumberWithOutCoutryCode.put("phoneNumber", phoneNumberWithoutCountryCode);
                phoneNumberWithOutCoutryCode.put("phoneType", "Select One");
                phoneNumberWithOutCoutryCode.put("phoneTypeCode", "-1");
                phoneNumberArray.put(phoneNumberWithOutCoutryCode);

                String phoneNumberStartZero = "0" + phoneNumberWithoutCountryCode;
                JSONObject phoneNumberwithZero = new JSONObject();
                phoneNumberwithZero.put("phoneNumber", phoneNumberStartZero);
                phoneNumberwithZero.put("phoneType", "Select One");
                phoneNumberwithZero.put("phoneTypeCode", "-1");
                phoneNumberArray.put(phoneNumberwithZero);
            }

            // Replaces "+" with an empty string. This changed number is also the one checked before
            // the request below.
            mobileNumber = commonUtil.replaceOneCharacter(mobileNumber, "+", "");

            JSONObject phoneNumber1 = new JSONObject();
            phoneNumber1.put("phoneNumber", mobileNumber);
            phoneNumber1.put("phoneType", "Select One");
            phoneNumber1.put("phoneTypeCode", "-1");
            phoneNumberArray.put(phoneNumber1);

            searchData.put("phoneNumbers", phoneNumberArray);

        } catch (JSONException e) {
            // A JSON error is only logged; the request below still goes out with whatever
            // searchData holds by then.
            Log.e("getContactListByNumber", e.getMessage());
        }

        // Without a non-empty session key no request is made and the tap ends silently.
        if (VelvizaGlobalConfigData.getSessionKey() != null && !"".equals(VelvizaGlobalConfigData.getSessionKey())) {

            requestUrl = "https://api2.velviza.com/app/dao/v6/contacts?a=getAllByAdvancedSearch&ac=contacts&v=1";
            // Marks a repeated search started after the server replied with code 109, as handled
            // in onPostExecute.
            if ("SettingUpdated".equals(actionType)) {
                requestUrl = requestUrl + "&actionType=settingsUpdated";
            }
            ConnectionList paramList = new ConnectionList();
            paramList
                    .add(new VelvizaNameValuePair("sessionKey",
                            VelvizaGlobalConfigData
                                    .getSessionKey()));
            paramList.add(new VelvizaNameValuePair("objectId",
                    AppConstants.OBJECT_CONTACTS.toString()));
            paramList.add(new VelvizaNameValuePair("searchData", searchData
                    .toString()));

            // The check uses the number with "+" removed, so a number that was only "+" sends
            // nothing, while the number passed on is the one given before any change.
            if (mobileNumber != null && !"".equals(mobileNumber)) {
                executeHttpCall(requestUrl, paramList, "AdvancedSearch", numberAsGiven, callDuration, callTime, type);
            }
        }
    }

    /**
     * this method will execute the http call.
     *
     * @param requestUrl   - Advanced search Url to request.
     * @param paramList    - request parameters.
     * @param fromObject   - Advanced search type.
     * @param mobileNumber - String value of number.
     * @param callDuration - String value of duration.
     * @param callTime     - String value of time.
     * @param type         - String value of type.
     */
    public void executeHttpCall(String requestUrl, ConnectionList paramList, String fromObject, String mobileNumber, String callDuration, String callTime, String type) {
        // Connectivity is checked again here; with no connected network nothing is started and no
        // message is shown.
        ConnectivityManager networkConnectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInformation = networkConnectionManager.getActiveNetworkInfo();
        if (networkInformation != null && networkInformation.isConnected()) {
            HttpConnectionUtil httpUtil = new HttpConnectionUtil(requestUrl, paramList, fromObject, mobileNumber, callDuration, callTime, type);
            // AsyncTask.execute runs doInBackground off the main thread and then onPostExecute on
            // the main thread.
            httpUtil.execute();
        }

    }

    @Override
    public void onAlertResponse(int button, String fromObj, View view) {
        // Only the dialog tagged "contactSearch" and only its positive button are acted on; other
        // buttons and tags are ignored.
        if ("contactSearch".equals(fromObj)) {
            if (button == DialogInterface.BUTTON_POSITIVE) {
                // With manage rights on contacts, a contact form is opened with callerNumber from
                // the most recent tap and the "AddContact" action.
                if (ConfigHelper.hasManagePrivilege(AppConstants.OBJECT_CONTACTS)) {
                    ObjectCreate objectCreate = new ContactCreate();
                    Bundle bundle = new Bundle();
                    bundle.putLong("objectId", AppConstants.OBJECT_CONTACTS.longValue());
                    bundle.putString("fragmentName",
                            "ObjectHome_2");
                    bundle.putString("tagName", "FromDeviceCallLog");
                    bundle.putString("Phone Number", callerNumber);
                    bundle.putString("actionType", "AddContact");
                    objectCreate.setArguments(bundle);

                    // The contact form opens only when the context is VelvizaHomePage.
                    if (context instanceof VelvizaHomePage) {
                        VelvizaHomePage velvizaHomePage = (VelvizaHomePage) context;
                        velvizaHomePage.switchFragment(objectCreate, AppConstants.OBJECT_CONTACTS + "Object_Create");
                    }
                } else {
                    // Without manage rights an error dialog with the privilege warning is shown
                    // instead of the form.
                    AlertDialogUtil alert = new AlertDialogUtil();
                    alert.alertDialogBuilder(context, "Error", context
                                    .getResources().getString(R.string.privilege_warning),
                            1, null, null, 0,
                            null);
                }
            }
        }
    }

    /**
     * remove the country code if it is available.
     *
     * @param incomingNumber - phone number to parse.
     * @return the national number, the unchanged input if it cannot be parsed,
     * or an empty string for a null input.
     */
    public String removeCountryCode(String incomingNumber) {

        // Stays "" only when the input is null.
        String phNumber = "";
        if (incomingNumber != null) {
            try {
                //get the instance of PhoneNumberUtil
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                // With an empty default region, only numbers with a leading "+" and country code
                // parse; others throw and come back unchanged. The national number is a long, so
                // "+14155550123" gives "4155550123", and any leading zero of a national number is
                // not kept.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(incomingNumber, "");
                phNumber = String.valueOf(phoneNumber.getNationalNumber());

            } catch (NumberParseException e) {
                phNumber = incomingNumber;
                logger.log("CallStateService", "onCallEnd", e.getMessage());
            }
        }
        return phNumber;
    }

    /**
     * this class will execute the HTTP request for contact search.
     */
    private class HttpConnectionUtil extends AsyncTask<Void, Void, String> {

        private final String url;

        private ConnectionList urlParams;

        private String fromObject;

        private String mobileNumber;

        private String callduration;

        private String time;

        private String type;

        /**
         * Stays null unless the reply has HTTP status 200, and null makes onPostExecute do
         * nothing.
         */
        private String responseData;

        /**
         * Keeps the original number and call details so onPostExecute can rebuild the same search
         * when the server asks for a repeat.
         */
        public HttpConnectionUtil(String url, ConnectionList params, String fromObject, String mobileNumber, String callduration, String time, String type) {
            this.url = url;
            this.urlParams = params;
            this.fromObject = fromObject;
            this.mobileNumber = mobileNumber;
            this.callduration = callduration;
            this.time = time;
            this.type = type;
        }

        @Override
        protected String doInBackground(Void... params) {
            Bundle bundle;
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setUrl(url);
            httpRequest.setParam(urlParams);
            httpRequest.setHttpRequestType(HttpRequestType.POST);
            bundle = HTTPHandler.execute(httpRequest);
            // A null bundle or any status other than 200, including the 0 default for a missing
            // code, leaves the result null.
            if (bundle != null && bundle.getInt("response_code", 0) == HttpURLConnection.HTTP_OK) {
                responseData = bundle.getString("data", null);
            }
            return responseData;
        }

        @Override
        protected void onPostExecute(String response) {

            // An empty or null reply is ignored; the list is still re-enabled by the delayed
            // runnable.
            if (response != null && !"".equals(response)) {
                // Only replies from the "AdvancedSearch" request are handled; this is the only
                // fromObject this class is given here.
                if ("AdvancedSearch".equals(fromObject)) {
                    try {
                        JSONObject responseObject = new JSONObject(response);

                        // Missing keys leave both values as "", which never matches the 109 check.
                        String responseMessage = "";
                        if (responseObject.has("responseMessage")) {
                            responseMessage = responseObject
                                    .getString("responseMessage");
                        }
                        String responseCode = "";
                        if (responseObject.has("responseCode")) {
                            responseCode = responseObject
                                    .getString("responseCode");
                        }

                        // When code "109" comes with "Settings Updated", the cached contact config
                        // is cleared and the same search is repeated with the SettingUpdated flag.
                        if ("109".equals(responseCode)
                                && "Settings Updated"
                                .equals(responseMessage)) {
                            VelvizaGlobalConfigData.clearContactConfigDataInstance();

                            getContactListByNumber("SettingUpdated", mobileNumber, callduration, time, type);
                        } else {
                            // optString returns "" when the key is missing. Only the exact string
                            // "0" counts as no match; a missing count takes the match branch when
                            // data holds a record. Any other reply is ignored, as a failed one is.
                            String countOfRecords = responseObject
                                    .optString("countOfRecords");
                            JSONArray data = responseObject
                                    .optJSONArray("data");

                            // A "0" count shows a two-button dialog with this fragment as listener
                            // and the tag "contactSearch", which onAlertResponse matches.
                            if ("0".equals(countOfRecords)) {

                                AlertDialogUtil alert = new AlertDialogUtil();
                                alert.alertDialogBuilder(context,
                                        "Contact is not available in Velviza. Do you want to create this contact in Velviza?",
                                        2, DeviceCallLog.this,
                                        "contactSearch",
                                        1,
                                        null);

                            } else if (data != null && data.length() > 0) {

                                // Only when the access check returns "Y" is a follow-up opened;
                                // any other result shows the no-access warning.
                                if ("Y".equals(commonUtil.checkAccessForObject(AppConstants.OBJECT_CONTACTS))) {
                                    // Only the first match is used; opt lookups give 0 for a
                                    // missing contactId and "" for a missing fullName.
                                    JSONObject contactData = data.optJSONObject(0);
                                    Bundle bundle = new Bundle();

                                    bundle.putString("actionType", "New");
                                    bundle.putString("isFrom", "From_CallLog");
                                    bundle.putLong("objectId", AppConstants.OBJECT_CONTACTS);
                                    bundle.putLong("objectRefId", contactData.optLong("contactId"));
                                    bundle.putString("objectRefName", contactData.optString("fullName"));
                                    bundle.putString("fragmentName", "Follow Ups");

                                    CreateFollowups createFollowups = new CreateFollowups();
                                    createFollowups.setArguments(bundle);

                                    // getActivity() is null if the fragment was detached while the
                                    // request ran, and then no follow-up screen is opened.
                                    VelvizaHomePage velvizaHomePage = (VelvizaHomePage) getActivity();
                                    if (velvizaHomePage != null) {
                                        String tagName = "Followups_New";
                                        velvizaHomePage.switchFragment(
                                                createFollowups, tagName);
                                    }
                                } else {
                                    AlertDialogUtil alert = new AlertDialogUtil();
                                    alert.alertDialogBuilder(context,
                                            "Error", context.getResources()
                                                    .getString(
                                                            R.string.no_app_access_warning),
                                            1,
                                            null, null, 0, null);

                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is only logged; nothing is shown to the
                        // user.
                        logger.log("CallStateService :: HttpConnectionUtil",
                                "onPostExecute", e.getMessage());
                    }
                }
            }
        }
    }
}
