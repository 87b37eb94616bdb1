/*
 * Lists the device's SMS inbox and, when a message is tapped, looks up its sender among the
 * server's contacts. onViewCreated reads every inbox row into DropDown items for SmsListAdapter
 * and keeps the cursor open, so the click listener can read the tapped row's address and body by
 * position. The tap stores them in callerNumber and callerMessage. getContactListByNumber then
 * builds a search over several forms of the number, and executeHttpCall runs HttpConnectionUtil
 * off the main thread. Its onPostExecute opens CreateFollowups for the first match, asks through
 * an alert whose answer returns to onAlertResponse, or repeats the search after a settings update.
 */
package com.velviza.activities.followups;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnAlertResponse so that the create-contact prompt raised from HttpConnectionUtil
 * reports its button back here, tagged "contactSearch".
 */
public class InboxSmsList extends Fragment implements OnAlertResponse {
    
    private Context context;
    ListView inboxSmsListView;
    ArrayList<DropDown> smsList;
    AppCommonUtil commonUtil;
    ContentResolver contentResolver;
    TextView tvNoDataFound;
    /**
     * The number and text of the most recently tapped message, kept so that onAlertResponse can
     * prefill a new contact with them.
     */
    String callerMessage;
    String callerNumber;
    MessageLogger logger;
    /**
     * Milliseconds the list stays disabled after a tap, so quick repeated taps start only one
     * search.
     */
    final int delay = 1000;

    /** The SMS inbox read for the list, closed when the view is destroyed. */
    Cursor smsCursor;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_list, container, false);
        // Sets the action bar title when the view is first created, since the framework calls
        // onHiddenChanged only on later show or hide changes.
        onHiddenChanged(false);
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        smsList = new ArrayList<DropDown>();
        commonUtil = new AppCommonUtil(context);
        inboxSmsListView = (ListView) view.findViewById(R.id.common_list);
        tvNoDataFound = (TextView) view.findViewById(R.id.no_data);
        contentResolver = context.getContentResolver();
        logger = MessageLogger.getLoggerInstance();
        // The cursor is kept open and used again by the click listener below, which reads the
        // tapped row from it by list position, until onDestroyView closes it.
        final Cursor smsInboxCursor = contentResolver.query(Uri.parse("content://sms/inbox"),
                null, null, null, null);
        smsCursor = smsInboxCursor;
        // A null cursor shows the no-data text, and the empty adapter and the click listener are
        // still installed below.
        if(smsInboxCursor != null){
            int indexBody = smsInboxCursor.getColumnIndex("body");
            int indexAddress = smsInboxCursor.getColumnIndex("address");
            int indexPerson = smsInboxCursor.getColumnIndex("person");
            // A missing body column or an empty inbox shows the no-data text and returns before
            // any adapter or click listener is set.
            if (indexBody < 0 || !smsInboxCursor.moveToFirst()){
                tvNoDataFound.setVisibility(View.VISIBLE);
                tvNoDataFound.setText(getResources().getString(R.string.no_sms_found));
                return;
            }
            // Adds one item per row in cursor order, so list position n matches cursor position n,
            // which the click listener depends on.
            do {
                // The sender address becomes the item's id, and the adapter shows it whenever the
                // row has no person value.
                String body = smsInboxCursor.getString(indexAddress);
                String name = smsInboxCursor.getString(indexPerson);
                String message = smsInboxCursor.getString(indexBody);
                String dateTime = smsInboxCursor.getString(smsInboxCursor.getColumnIndex("date"));
                String timeFormat="";
                try {
                    // The 12/24-hour setting is read for each row. When it is missing, timeFormat
                    // stays empty and the 24-hour pattern is used.
                    timeFormat = Settings.System.getInt(contentResolver, Settings.System.TIME_12_24)+"";
                } catch (Settings.SettingNotFoundException e) {
                    Log.d("InboxSmsList:",
                            "onViewCreated: " + e.getMessage());
                }
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                String currentDate = dateFormat.format(calendar.getTime());
                SimpleDateFormat timeFormats = null;
                if("12".equals(timeFormat)){
                    timeFormats = new SimpleDateFormat("hh:mm a");
                } else{
                    timeFormats = new SimpleDateFormat("HH:mm");
                }
                // The date column holds milliseconds since the epoch in string form, so it is
                // parsed to a long before formatting.
                String date = dateFormat.format(new Date(Long
                            .parseLong(dateTime)));
                String time = timeFormats.format(new Date(Long
                            .parseLong(dateTime)));
                DropDown dropdown = new DropDown();
                dropdown.setId(body);
                dropdown.setName(name);
                dropdown.setSubject(message);
                // A message from today shows only its time, such as "03:05 PM" under the 12-hour
                // setting or "15:05" otherwise, while an older one shows its dd-MM-yyyy date.
                if (date.equals(currentDate)) {
                    dropdown.setTypeCode(time);
                } else {
                    dropdown.setTypeCode(date);
                }
                smsList.add(dropdown);
            } while (smsInboxCursor.moveToNext());

        } else{
            tvNoDataFound.setVisibility(View.VISIBLE);
            tvNoDataFound.setText(getResources().getString(R.string.no_sms_found));
        }
        // The adapter holds the same smsList instance filled above, so item n describes cursor row
        // n.
        inboxSmsListView.setAdapter(new SmsListAdapter(context, R.layout.list_item_row, smsList));
        inboxSmsListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        if(smsInboxCursor != null){
                            // Disabling the list blocks further taps until the delayed task below
                            // re-enables it one second later, or at once when the device is
                            // offline.
                            inboxSmsListView.setEnabled(false);
                            // Moves the shared cursor to the tapped row, which works because the
                            // adapter's items were built from this cursor in the same order.
                            smsInboxCursor.moveToPosition(position);
                            int indexAddress = smsInboxCursor
                                    .getColumnIndex("address");
                            int indexBody = smsInboxCursor
                                    .getColumnIndex("body");
                            String number = smsInboxCursor.getString(indexAddress);
                            String message = smsInboxCursor.getString(indexBody);
                            callerMessage = message;
                            callerNumber = number;
                            // The search starts only when commonUtil reports a connection;
                            // otherwise the list is re-enabled and commonUtil's confirmation is
                            // shown.
                            if (commonUtil.isConnectingToInternet()) {
                                getContactListByNumber("", number, "", "", "", message);
                                
                            } else {
                                inboxSmsListView.setEnabled(true);
                                commonUtil.showConfirmation(null);
                            }
                            // added to avoid multiple click with in certain period of time
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    inboxSmsListView.setEnabled(true);
                                }
                            }, delay);
                        }
                        
                    }
                });
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the cursor that was kept open for the click listener, since no taps can arrive
        // once the view is gone.
        if (smsCursor != null) {
            smsCursor.close();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // The home (up) button acts as back, and both branches still return the default
                // handling's result.
                getActivity().onBackPressed();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so that onOptionsItemSelected receives the home button.
        setHasOptionsMenu(true);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only when the fragment becomes visible does the host's action bar get the title "SMS"
        // and an empty subtitle. The cast assumes the host is VelvizaHomePage.
        if(!hidden){
            String actionBarTitle = "SMS";
            String actionBarSubTitle = "";
            VelvizaHomePage velvizaHomePage = (VelvizaHomePage) getActivity();
            if (velvizaHomePage != null) {
                velvizaHomePage.updateActionBarDetails(actionBarTitle,
                        actionBarSubTitle);
            }
        }
    }
    
    @Override
    public void onAlertResponse(int button, String fromObj, View view) {
        // Handles only the prompt raised when a search finds no contact. Only its positive button
        // acts, and other buttons or tags do nothing.
        if ("contactSearch".equals(fromObj)) {
            switch (button) {
                case Dialog.BUTTON_POSITIVE:
                    // Without the manage privilege for contacts, an error alert is shown instead
                    // of the create screen.
                    if (ConfigHelper.hasManagePrivilege(AppConstants.OBJECT_CONTACTS)) {
                        // The create screen is prefilled with the tapped message's number and text
                        // from callerNumber and callerMessage. It is shown only when the context
                        // is the home page activity.
                        ObjectCreate objectCreate = new ContactCreate();
                        Bundle bundle = new Bundle();
                        bundle.putLong("objectId", AppConstants.OBJECT_CONTACTS);
                        bundle.putString("fragmentName", "ObjectHome_2");
                        bundle.putString("tagName", "FromSMSList");
                        bundle.putString("Phone Number", callerNumber);
                        bundle.putString("message", callerMessage);
                        bundle.putString("actionType", "AddContact");
                        objectCreate.setArguments(bundle);
                        if (context instanceof VelvizaHomePage) {
                            VelvizaHomePage velvizaHomePage = (VelvizaHomePage) context;
                            velvizaHomePage.switchFragment(objectCreate,
                                    AppConstants.OBJECT_CONTACTS
                                            + "Object_Create");
                        }
                    } else {
                        AlertDialogUtil alert = new AlertDialogUtil();
                        alert.alertDialogBuilder(context, "Error", context.getResources()
                                .getString(R.string.privilege_warning), 1, null, null, 0, null);
                    }
                    break;
            }
        }
    }
    
    /**
     * Builds a contact search for one phone number and sends it as an advanced-search POST.
     * callDuration, callTime and type are only passed through to the task so that a retry can send
     * them again. Only actionType changes the request, by marking a retry.
     */
    private void getContactListByNumber(String actionType, String mobileNumber,
            String callDuration, String callTime, String type, String message) {
        // A retry after a settings update starts again from the number as given.
        String numberAsGiven = mobileNumber;
        JSONObject searchData = new JSONObject();
        try {
            // The search lists several spellings of the same number, so a contact stored in any of
            // them matches. For "+14155550123" it holds "+14155550123", then "4155550123" and
            // "04155550123", then the result of replaceOneCharacter with "+" and "".
            JSONArray phoneNumberArray = new JSONArray();
            JSONObject phoneNumberWithCountryCode = new JSONObject();
            phoneNumberWithCountryCode.put("phoneNumber", mobileNumber);
            phoneNumberWithCountryCode.put("phoneType", "Select One");
            phoneNumberWithCountryCode.put("phoneTypeCode", "-1");
            phoneNumberArray.put(phoneNumberWithCountryCode);
            String phoneNumberWithoutCountryCode = removeCountryCode(mobileNumber);
            // removeCountryCode returns an empty string only for a null or empty number, and then
            // the national and zero-led forms are skipped.
            if (!"".equals(phoneNumberWithoutCountryCode)) {
                JSONObject phoneNumberWithOutCoutryCode = new JSONObject();
                phoneNumberWithOutCoutryCode.put("phoneNumber",
                        phoneNumberWithoutCountryCode);
                phoneNumberWithOutCoutryCode.put("phoneType", "Select One");
                phoneNumberWithOutCoutryCode.put("phoneTypeCode", "-1");
                phoneNumberArray.put(phoneNumberWithOutCoutryCode);
                // For phone number which start with zero and exists in contact dashboard.
                String phoneNumberStartZero = "0"
                        + phoneNumberWithoutCountryCode;
                JSONObject phoneNumberwithZero = new JSONObject();
                phoneNumberwithZero.put("phoneNumber", phoneNumberStartZero);
                phoneNumberwithZero.put("phoneType", "Select One");
                phoneNumberwithZero.put("phoneTypeCode", "-1");
                phoneNumberArray.put(phoneNumberwithZero);
            }
            // mobileNumber is reassigned here. The request is sent only if this form is not empty.
            mobileNumber = commonUtil.replaceOneCharacter(mobileNumber, "+", "");
            JSONObject phoneNumber = new JSONObject();
            phoneNumber.put("phoneNumber", mobileNumber);
            phoneNumber.put("phoneType", "Select One");
            phoneNumber.put("phoneTypeCode", "-1");
            phoneNumberArray.put(phoneNumber);
            searchData.put("phoneNumbers", phoneNumberArray);
        } catch (JSONException e) {
            Log.e("getContactListByNumber", e.getMessage());
        }
        // Without a session key nothing is sent, and the tap has no visible effect beyond the
        // brief disabling of the list.
        if (VelvizaGlobalConfigData.getSessionKey() != null && !"".equals(VelvizaGlobalConfigData.getSessionKey())) {
            String requestUrl = "https://api2.workdesk.example/app/dao/v6/contacts?a=getAllByAdvancedSearch"
                    + "&ac=contacts&v=1";
            // Tell the server this call is a retry after a settings update.
            if ("SettingUpdated".equals(actionType)) {
                requestUrl += "&actionType=settingsUpdated";
            }
            ConnectionList paramList = new ConnectionList();
            paramList.add(new VelvizaNameValuePair("sessionKey", VelvizaGlobalConfigData.getSessionKey()));
            paramList.add(new VelvizaNameValuePair("objectId", AppConstants.OBJECT_CONTACTS.toString()));
            paramList.add(new VelvizaNameValuePair("searchData", searchData.toString()));
            if (mobileNumber != null && !"".equals(mobileNumber)) {
                // The number as given, not the stripped form, is handed on, so a retry builds the
                // same set of entries again.
                executeHttpCall(requestUrl, paramList,"AdvancedSearch", numberAsGiven, callDuration,
                        callTime, type, message);
            }
        }
    }
    
    /**
     * Runs the http call if a network connection is available.
     * 
     * @param requestUrl
     *            http url string
     * @param paramList
     *            parameters to be send through http call
     * @param fromObject
     *            from which object got called and used in postExecute
     * @param mobileNumber
     *            mobile number of caller
     * @param callDuration
     *            callduration by user
     * @param callTime
     *            call time by user
     * @param type
     *            call type
     * @param message
     *            sms message text
     */
    public void executeHttpCall(String requestUrl, ConnectionList paramList,
            String fromObject, String mobileNumber, String callDuration,
            String callTime, String type, String message) {
        // With no active network, or one that is not connected, the call is dropped without
        // notice, so nothing reaches onPostExecute.
        ConnectivityManager networkConnectionManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInformation = networkConnectionManager.getActiveNetworkInfo();
        if (networkInformation != null) {
            if (networkInformation.isConnected()) {
                HttpConnectionUtil httpUtil = new HttpConnectionUtil(requestUrl, paramList,
                        fromObject, mobileNumber, callDuration, callTime, type, message);
                httpUtil.execute();
            }
        }
    }
    
    /**
     * Returns the national part of an international number by parsing with no default region, so a
     * number without a leading "+" fails to parse. For example, "+14155550123" gives "4155550123".
     * A number that fails to parse comes back unchanged, and null gives an empty string.
     */
    public String removeCountryCode(String incomingNumber) {
        String phNumber = "";
        if (incomingNumber != null) {
            try {
                Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(incomingNumber, "");
                phNumber = String.valueOf(phoneNumber.getNationalNumber());
            } catch (NumberParseException e) {
                phNumber = incomingNumber;
                logger.log("CallStateService", "onCallEnd",
                        e.getMessage());
            }
        }
        return phNumber;
    }
    
    /**
     * HttpConnectionUtil that handles the call to the server.
     * 
     */
    private class HttpConnectionUtil extends AsyncTask<Void, Void, String> {
        /**
         * Besides the request itself, the task carries the caller details unchanged, so
         * onPostExecute can repeat the search with them.
         */
        private final String url;
        private ConnectionList urlParams;
        private String fromObject;
        private String mobileNumber;
        private String callduration;
        private String time;
        private String type;
        private String message;
        /**
         * Stays null unless the server answers with code 200.
         */
        private String responseData;
        
        public HttpConnectionUtil(String url, ConnectionList params,
                String fromObject, String mobileNumber, String callduration, String time, String type, String message) {
            this.url = url;
            this.urlParams = params;
            this.fromObject = fromObject;
            this.mobileNumber = mobileNumber;
            this.callduration = callduration;
            this.time = time;
            this.type = type;
            this.message = message;
        }
        
        @Override
        protected String doInBackground(Void... params) {
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setUrl(url);
            httpRequest.setParam(urlParams);
            httpRequest.setHttpRequestType(HttpRequestType.POST);
            // HTTPHandler.execute runs on the background thread. A null bundle or any response
            // code other than 200 returns null, which onPostExecute ignores.
            Bundle bundle = HTTPHandler.execute(httpRequest);
            if (bundle != null) {
                int responseCode = bundle.getInt("response_code");
                switch (responseCode) {
                    case 200:
                        responseData = bundle.getString("data");
                        break;
                }
            }
            return responseData;
        }
        
        @Override
        protected void onPostExecute(String response) {
            // Runs on the main thread, so the alerts and fragment switches below can touch the UI.
            // Only "AdvancedSearch" replies are handled.
            if (response != null && !"".equals(response)) {
                if ("AdvancedSearch".equals(fromObject)) {
                    JSONObject responseObject = null;
                    try {
                        responseObject = new JSONObject(response);
                        String responseMessage = "";
                        String responseCode = "";
                        if (responseObject.has("responseMessage")) {
                            responseMessage = responseObject.getString("responseMessage");
                        }
                        if (responseObject.has("responseCode")) {
                            responseCode = responseObject.getString("responseCode");
                        }
                        // A 109 code together with exactly the message "Settings Updated" is the
                        // only reply that triggers a retry. The number passed on is the one
                        // originally tapped.
                        if ("109".equals(responseCode) && "Settings Updated".equals(responseMessage)) {
                            // Drop the cached contact config data and search again.
                            VelvizaGlobalConfigData.clearContactConfigDataInstance();
                            getContactListByNumber("SettingUpdated", mobileNumber,
                                    callduration, time, type, message);
                        } else {
                            // optString gives an empty string when the count is absent, which is
                            // then handled by the data-array branch.
                            String countOfRecords = responseObject.optString("countOfRecords");
                            JSONArray data = responseObject.optJSONArray("data");
                            // Only an explicit "0" count prompts for contact creation. A missing
                            // count falls through to reading the data array, if it holds a record;
                            // any other reply is ignored, as a failed one is.
                            if ("0".equals(countOfRecords)) {
                                AlertDialogUtil alert = new AlertDialogUtil();
                                // The alert has two buttons, with this fragment as its listener
                                // and the tag "contactSearch", so the user's answer reaches
                                // onAlertResponse.
                                alert.alertDialogBuilder(context, "Contact is not available in Workdesk. Do you want to create this contact in Workdesk?",
                                        2, InboxSmsList.this, "contactSearch", 1, null);
                            } else if (data != null && data.length() > 0) {
                                // Only the first record is used, and opening the follow-up form
                                // requires a "Y" access value for contacts.
                                if ("Y".equals(commonUtil.checkAccessForObject(AppConstants.OBJECT_CONTACTS))) {
                                    JSONObject contactData = data.optJSONObject(0);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("actionType", "New");
                                    bundle.putString("isFrom", "From_SMS");
                                    bundle.putLong("objectId", AppConstants.OBJECT_CONTACTS);
                                    // optLong gives 0 and optString gives an empty string when the
                                    // record lacks contactId or fullName.
                                    bundle.putLong("objectRefId", contactData.optLong("contactId"));
                                    bundle.putString("objectRefName", contactData.optString("fullName"));
                                    bundle.putString("followupDescription", message);
                                    bundle.putString("fragmentName", "Follow Ups");
                                    CreateFollowups createFollowups = new CreateFollowups();
                                    createFollowups.setArguments(bundle);
                                    // getActivity is null once the fragment is detached, and in
                                    // that case the form is not shown.
                                    VelvizaHomePage velvizaHomePage = (VelvizaHomePage) getActivity();
                                    if(velvizaHomePage != null){
                                        velvizaHomePage.switchFragment(createFollowups, "Followups_New");
                                    }
                                } else{
                                    AlertDialogUtil alert = new AlertDialogUtil();
                                    alert.alertDialogBuilder(context, "Error", context.getResources()
                                            .getString(R.string.no_app_access_warning), 1, null, null, 0, null);
                                }
                            }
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
     * Shows the DropDown items built in onViewCreated, with a newly inflated row for each
     * position.
     */
    public class SmsListAdapter extends BaseAdapter {
        ArrayList<DropDown> callLogList = new ArrayList<DropDown>();
        int resource;
        LayoutInflater inflater;
        TextView tvField1, tvField2, tvField3, tvField4;
        Context context;
        
        SmsListAdapter(Context context, int resource,
                ArrayList<DropDown> callLogList) {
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
        
        @Override
        public long getItemId(int position) {
            // Every item id is 0, and the click listener uses the position instead.
            return 0;
        }
        
        @Override
        public View getView(int position, View convertedView, ViewGroup parent) {
            // Each call inflates a new row from list_item_row rather than reusing convertedView.
            View customRow = inflater.inflate(R.layout.list_item_row, null);
            DropDown dropdown = (DropDown) getItem(position);
            tvField1 = (TextView) customRow.findViewById(R.id.item_top_left);
            tvField2 = (TextView) customRow.findViewById(R.id.item_top_right);
            tvField3 = (TextView) customRow.findViewById(R.id.item_bottom_left);
            tvField4 = (TextView) customRow.findViewById(R.id.item_bottom_right);
            if (dropdown != null) {
                String name = dropdown.getName();
                String number = dropdown.getId();
                String message = dropdown.getSubject();
                String date = dropdown.getTypeCode();
                // Shows the person value when it is present and otherwise the sender address. The
                // top-right field shows the time or date chosen in onViewCreated.
                if(name != null && !"".equals(name)){
                    tvField1.setText(name);
                } else{
                    tvField1.setText(number);
                }
                tvField2.setText(date);
                tvField3.setText(message);
            }
            return customRow;
        }
    }
}
