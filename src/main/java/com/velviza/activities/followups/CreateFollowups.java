/*
 * Screen for creating a follow-up or rescheduling an existing one. onCreateView reads the fragment
 * arguments and, depending on actionType, either pre-fills the assignee and association rows
 * ("New"/"Add") or fills date, description, assignees and the associated record from the indexData
 * JSON ("Edit"). The menu's create/update item runs createFollowUpJson, which validates the form
 * and builds the payload from the row tags. The request is then sent through
 * commonUtil.executeHttpCall with this fragment as the callback. onHttpResponse routes the reply
 * by its tag: after a create it sets the reminder alarm, and after a create or an update it flags
 * the calling fragment for refresh and pops the back stack. The views, ids, actionType and isFrom
 * fields that onCreateView assigns are read by every later method, so they depend on onCreateView
 * having run first.
 */
package com.velviza.activities.followups;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velviza.apputil.AlertDialogUtil;
import com.velviza.apputil.AppCommonUtil;
import com.velviza.apputil.AppConstants;
import com.velviza.apputil.AttendeesAndAssociation;
import com.velviza.apputil.DatePicker;
import com.velviza.apputil.MessageLogger;
import com.velviza.apputil.OnAlertResponse;
import com.velviza.apputil.OnHttpResponse;
import com.velviza.apputil.OnUpdateAssociate;
import com.velviza.apputil.ProgressOverlay;
import com.velviza.apputil.TimePicker;
import com.velviza.configdata.VelvizaGlobalConfigData;
import com.velviza.followups.AppAnalyticsUtil;
import com.velviza.followups.VelvizaHomePage;
import com.velviza.followups.R;
import com.velviza.followups.data.DefaultConstants;
import com.velviza.followups.data.DropDown;
import com.velviza.httpmanager.VelvizaNameValuePair;
import com.velviza.httpmanager.ConnectionList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback for its own HTTP calls, for alert dialogs, and for the association
 * picker, which receives this fragment as its listener when it is opened.
 */
public class CreateFollowups extends Fragment implements OnHttpResponse, OnUpdateAssociate, OnAlertResponse {

	/**
	 * Set in onCreateView from the host activity and used with activityResources to turn drawable
	 * names into ids through getIdentifier; stays empty when no activity is attached.
	 */
	private String packageName = "";
	private Resources activityResources = null;
	private VelvizaHomePage velvizaHomePage;
	private EditText etFollowUpDescription;
	private TextView  tvAssociateText, tvReminderDate, tvReminderTime, tvFollowUpDate;
	private ImageView ivRemove;
	private LinearLayout llAttendeesContainer, llAssociateContainer, llRemindMeContainer;
	private ImageView ivAppIcon;
	/**
	 * Both come from the arguments and default to 0. They identify the record the follow-up starts
	 * from and are sent in the create payload (except when isFrom is "home") and in the update
	 * parameters.
	 */
	private long objectId, objectRefId;
	/**
	 * actionType selects the mode ("New", "Add" or "Edit"); isFrom names the entry point, such as
	 * "home", "From_CallLog", "From_SMS" or "app", and changes validation, payload and back-stack
	 * handling.
	 */
	private String actionType,associationType, objectRefName, isFrom;
	private Context context;
	private View view;
	private DefaultConstants defaultConstants;
	private AppCommonUtil commonUtil;
    /**
     * Set only in Edit mode from the "followUpActivityId" argument, 0 when absent, and sent as
     * followUpActivityId by updateFollowUpActivity.
     */
    private long activityId;
    /**
     * Used as the analytics action name and as the action-bar title or subtitle in Edit mode.
     */
    private static final String RESCHEDULE_FOLLOW_UP = "Reschedule Follow Up";
    private String description;
    /**
     * Built once in onCreateView and passed to the attendee and association pickers as
     * "analytics_screenName".
     */
    private String analyticsName;
    private final MessageLogger logger = MessageLogger.getLoggerInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 view = inflater.inflate(R.layout.activities_create_followups, container, false);
		 defaultConstants = DefaultConstants.getDefaultConstantsInstance();
		  etFollowUpDescription = (EditText) view.findViewById(R.id.description);
		  tvFollowUpDate = (TextView) view.findViewById(R.id.follow_up_date);
		  tvAssociateText = (TextView) view.findViewById(R.id.associate_text);
		  tvReminderDate = (TextView) view.findViewById(R.id.reminder_date);
		  tvReminderTime = (TextView) view.findViewById(R.id.reminder_time);
		  ImageView ivAttendees = (ImageView) view.findViewById(R.id.attendees);
		  TextView tvAppLabel = (TextView) view.findViewById(R.id.app_label);
		  llAttendeesContainer = (LinearLayout) view.findViewById(R.id.ll_attendess_Container);
		  llAssociateContainer = (LinearLayout) view.findViewById(R.id.ll_associatedwith_container);
		  llRemindMeContainer = (LinearLayout) view.findViewById(R.id.llay_remindmecontainer);
		  View reminder = view.findViewById(R.id.view_remindme_row);
		  View attendees = view.findViewById(R.id.view_attendees_row);
		  View appRow = view.findViewById(R.id.view_app_row);
		  ivAppIcon = (ImageView) view.findViewById(R.id.app_icon);
		  ivRemove = (ImageView) view.findViewById(R.id.iv_remove);

		// Every argument has a default, so missing keys are tolerated, but getArguments itself
		// must return a bundle.
		objectId = getArguments().getLong("objectId", 0);
		objectRefId = getArguments().getLong("objectRefId", 0);
		objectRefName = getArguments().getString("objectRefName", null);
		isFrom = getArguments().getString("isFrom", "");
		actionType = getArguments().getString("actionType", "");
        associationType = getArguments().getString("associationType", null);
        description = getArguments().getString("followupDescription", null);
        boolean isFromAppQuickAction = getArguments().getBoolean("isFromQucikAction", false);
        context = getActivity();
        commonUtil = new AppCommonUtil(context);
		 velvizaHomePage = (VelvizaHomePage) getActivity();
		 // Called directly to set the action-bar title now; it must come after isFrom, actionType
		 // and objectRefName are read above, because the title is derived from them.
		 onHiddenChanged(false);

		Activity activity = getActivity();

		if (activity != null) {
			activityResources = (activity.getResources() != null) ? activity.getResources():null;
			packageName = activity.getPackageName();
		}
		// fromObject and action combine below into the analytics name "fromObject: <follow-ups
		// string>: action"; for example isFrom "home" with actionType "Edit" gives "<homepage
		// string>: <follow-ups string>: Reschedule Follow Up".
		String fromObject ="";
		String action = "Create Follow Up";
		// Get the Action Type
		if ("Edit".equals(actionType)) {
			action = RESCHEDULE_FOLLOW_UP;
		}
		// From a call log or SMS, the record passed in is preselected as the association with the
		// "contacts" drawable, and for SMS the passed description pre-fills the text field.
		// Otherwise fromObject takes the app name mapped from objectId when that name is
		// non-empty.
		if ("home".equals(isFrom)) {
			fromObject = getResources().getString(R.string.homepage);
		} else if ("From_CallLog".equals(isFrom) || "From_SMS".equals(isFrom)) {
			DropDown dropDown = new DropDown();
			dropDown.setId(String.valueOf(objectRefId));
			dropDown.setDependentId(String.valueOf(objectId));
			dropDown.setName(objectRefName);
			int appIcon = activityResources.getIdentifier("contacts", "drawable", context.getPackageName());
			this.updateAssociate(dropDown, appIcon);
            if("From_SMS".equals(isFrom) && description != null){
                etFollowUpDescription.setText(description);
            }
		}else if(!"".equals(commonUtil.getObjectToApp(String.valueOf(objectId)))){
            fromObject = commonUtil.getObjectToApp(String.valueOf(objectId));
        }

		//Associate DropDown list for Quick Action.
		List<String> associateIds = new ArrayList<>();
		// Add mode overrides fromObject. When objectId maps to no app, the name falls back on
		// associationType, so "Tasks" gives the task string and an unknown type is used as it
		// stands. The ": Menu" suffix is then appended, and the reminder and attendee rows are
		// hidden.
		if ("Add".equals(actionType)) {
			fromObject = commonUtil.getObjectToApp(String.valueOf(objectId));
			// In case of Cross Association
			if ("".equals(fromObject)) {
				// Set object to app string.
				if ("Emails".equalsIgnoreCase(associationType)) {
					fromObject = getResources().getString(R.string.email_label_string);
				}else if ("Follow Ups".equalsIgnoreCase(associationType) ) {
					fromObject = getResources().getString(R.string.followUp);
				} else if ("Tasks".equalsIgnoreCase(associationType)) {
					fromObject = getResources().getString(R.string.task);
				} else if ("Call logs".equalsIgnoreCase(associationType)) {
					fromObject = getResources().getString(R.string.calllog);
				} else if ("Notes".equalsIgnoreCase(associationType)) {
					fromObject = getResources().getString(R.string.note);
				} else if ("Documents".equalsIgnoreCase(associationType)) {
					fromObject = getResources().getString(R.string.document);
				}else {
					fromObject = associationType;
				}
			}
			fromObject =  fromObject + ": Menu";

			// Hide the Reminders Row of the layout for Quick Action.
			reminder.setVisibility(View.GONE);
			// Hide the Attendees Row of the Layout for Quick Action
			attendees.setVisibility(View.GONE);
		}

		// Quick-action launches in the other modes also get the ": Menu" suffix, so analytics can
		// tell menu launches apart there too.
		if(isFromAppQuickAction && !"Add".equals(actionType)){
			fromObject =  fromObject + ": Menu";
		}

		analyticsName = fromObject + ": " + getResources().getString(R.string.followups_string) + ": " + action;
		AppAnalyticsUtil.setAnalytics(analyticsName);


		// In New and Add modes the date is prefilled. A "startTimeInMilliseconds" argument sets it
		// directly; otherwise the current default date is used, but only when the user has a date
		// format, which is also shown lowercased as the hint.
		if ("New".equals(actionType) || "Add".equals(actionType)) {
			// Get Bundle
			Bundle bundle = getArguments();
			if ( bundle != null && bundle.containsKey("startTimeInMilliseconds")) {
				long startDateInMills = bundle.getLong("startTimeInMilliseconds");

				// Set Default start and end date
				commonUtil.setStartAndEndTime(startDateInMills, 0, tvFollowUpDate, null, null, null);
			} else {
				// Set Default start and end date
				if(defaultConstants.getUserData().getDateFormat() != null) {
					// Set Hint of Format of date.
					tvFollowUpDate.setHint(defaultConstants.getUserData().getDateFormat().toLowerCase(Locale.getDefault()));
					// Set Default start and end date
					commonUtil.setDefaultDateTime(tvFollowUpDate, null, null, null, false);
				}
			}

			// The app row is hidden when isFrom is null or "app", and in Add mode.
			if (isFrom == null
					|| "app".equalsIgnoreCase(isFrom)
					|| "Add".equals(actionType)) {
				appRow.setVisibility(View.GONE);
			}
			tvAppLabel.setText(getResources().getString(R.string.associated_with_string));
			// Layout for Assigned To Text
			DropDown attendeesObj = new DropDown();

			// The signed-in employee is added as the first assignee. Because of this, the
			// at-least-one-assignee check in createFollowUpJson passes unless that row is removed.
			attendeesObj.setId(defaultConstants.getUserData().getEmployeeId());
			attendeesObj.setDependentId("8");
			attendeesObj.setName(defaultConstants.getUserData().getEmployeeName());
			attendeesObj.setType("Employees");
			commonUtil.updateAttendeesAndAssociations(context, attendeesObj, llAttendeesContainer, R.drawable.employee, true, null, "", null,false, false);
				// The record passed in becomes the association row. Its icon name comes from
				// associationType when it is set, else from objectIdToAppNameMap for objectId,
				// else "employee". The name is lowercased and passed through replaceOneCharacter
				// with " " and "_". getIdentifier returns 0 when no drawable matches.
				DropDown associate = new DropDown();
				associate.setDependentId(String.valueOf(objectId));
				associate.setName(objectRefName);
                int applicationIcon = 0;
                String application = "";
                if(associationType != null && !"".equalsIgnoreCase(associationType)){
                    application = commonUtil.replaceOneCharacter(associationType.toLowerCase(Locale.getDefault()), " ", "_");
                }else {
                    if (!commonUtil.objectIdToAppNameMap.isEmpty()
                            && commonUtil.objectIdToAppNameMap.containsKey(String.valueOf(objectId))) {
                        application = commonUtil.objectIdToAppNameMap.get(String.valueOf(objectId));
                        application = commonUtil.replaceOneCharacter(application.toLowerCase(Locale.getDefault()), " ", "_");
                    } else {
                        application = "employee";
                    }
                }
                if (activityResources != null) {
                    applicationIcon = activityResources.getIdentifier(application,
                            "drawable", getActivity().getPackageName());
                }
                //Replace Customer with Customers.
                if("Customer".equals(associationType)) {
                    associate.setType("Customers");
                }else {
                    associate.setType(associationType);
                }
				associate.setId(String.valueOf(objectRefId));
				// associateIds holds the preselected ids sent to the picker as "TagsChecked"; it
				// was created as an ArrayList, which the cast there relies on.
				associateIds.add(String.valueOf(objectRefId));
				commonUtil.updateAttendeesAndAssociations(context, associate, llAssociateContainer, applicationIcon, true, null, "", null,false, false);

			// Opens the association picker in the right container on top of this fragment and puts
			// it on the back stack, so back returns here; a pick comes back through this fragment
			// as listener.
			tvAssociateText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppCommonUtil.hideSoftKeyboard(context, v);
					AttendeesAndAssociation associate = new AttendeesAndAssociation();
					associate.initAttendeesAndAssociation("Association", CreateFollowups.this);
					Bundle bundle = new Bundle();
					bundle.putString("Tags", "Association");
					bundle.putString("headerTitle", objectRefName);
					bundle.putStringArrayList("TagsChecked", (ArrayList<String>) associateIds);
					bundle.putBoolean("isFromFollowUp", true);
					bundle.putString("analytics_screenName", analyticsName);
					associate.setArguments(bundle);
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					commonUtil.hideFragment(getFragmentManager(), transaction);
					transaction.add(R.id.fl_right_container, associate, "AttendeesAndAssociation");
					transaction.addToBackStack("AttendeesAndAssociation");
					transaction.commit();
				}
			});

			// The remove icon toggles. With no association text it opens the picker; otherwise it
			// clears the text, tag and icon and switches to the next-item arrow. Clearing the tag
			// matters because createObjectsArray reads it, and the "Please select app." check
			// stops an empty association from reaching that read.
			ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String cancelValue = tvAssociateText.getText().toString();
                    if ("".equals(cancelValue.trim())) {
                        tvAssociateText.performClick();
                    } else {
                        tvAssociateText.setText("");
                        ivRemove.setImageResource(R.drawable.ic_action_next_item);
                        ivAppIcon.setImageResource(0);
                        ivAppIcon.setVisibility(View.GONE);
                        tvAssociateText.setTag(null);
                    }

                }
            });

		} else if ("Edit".equals(actionType)) {
			tvAssociateText.setOnClickListener(null);
			// Hide the Layout Attendees Row through Layout
			attendees.setVisibility(View.GONE);
			reminder.setVisibility(View.GONE);
			ivRemove.setVisibility(View.GONE);
			tvAppLabel.setTextColor(Color.BLACK);
			// Extract jsonObject from the String
            activityId = getArguments().containsKey("followUpActivityId") ? getArguments().getLong("followUpActivityId"):0;
            String indexData = getArguments().containsKey("indexData") ? getArguments().getString("indexData"):null;
			if(indexData != null
					&& !"".equals(indexData)) {
				// If indexData fails to parse, activityObject stays null and the form is left
				// empty.
				JSONObject activityObject = null;
				try {
					activityObject = new JSONObject(indexData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (activityObject != null) {
					// Get the end Date(start Date) from the jsonObject
					String date = activityObject.optString("endDate");
					// Get the description from the Json
					String descriptionValue = activityObject.optString("description");
					// Check for date and assign the date Text to start date and end date textView.
					if (date != null) {
						// optString yields "" rather than null for a missing key, so the null
						// check always passes. Only the part before the first space is shown, so a
						// value holding both date and time keeps just the date.
						String[] dateField = date.split(" ");
						tvFollowUpDate.setText(dateField[0]);
					}
					etFollowUpDescription.setText(descriptionValue);

					// parse the assigneeDetails for getting Assignees Object.
					JSONArray assigneeDetails = activityObject.optJSONArray("assigneeDetails");
					// Each assignee is rebuilt as a checked DropDown row, with its icon looked up
					// from the app name mapped to its objectId and this fragment passed as the
					// "Assignee" listener.
					if (assigneeDetails != null) {
						for (int i = 0; i < assigneeDetails.length(); i++) {
							JSONObject employeeJson = assigneeDetails.optJSONObject(i);
							DropDown employeesData = new DropDown();
							// Assign Values to the Employee Object.
							employeesData.setName(employeeJson.optString("objectRefName"));
							employeesData.setId(employeeJson.optString("objectRefId"));
							String dependentId = employeeJson.optString("objectId");
							employeesData.setDependentId(dependentId);
							employeesData.setType(employeeJson.optString("objectName"));
							employeesData.setChecked(true);

							String appName = commonUtil.objectIdToAppNameMap.get(dependentId) != null ? commonUtil.objectIdToAppNameMap
									.get(dependentId) : "";
							String application = commonUtil.replaceOneCharacter(appName.toLowerCase(Locale.getDefault()),
									" ", "_");
							int applicationIcon = 0;
							if (activityResources != null) {
								applicationIcon = activityResources.getIdentifier(application, "drawable", packageName);
							}
							commonUtil.updateAttendeesAndAssociations(context,
									employeesData, llAttendeesContainer,
									applicationIcon, true, this, "Assignee", null ,false, false);
						}
					}
					//Associated Objects Section.
					JSONArray associatedObjects = activityObject.optJSONArray("associatedObjects");
					// Picks the icon name per associated object. For objectId "6", "Task",
					// "Appointment" and "Call Log" become "task", "calendar" and "call_logs". For
					// "177", "email" or "Email" becomes "emails". Any other non-empty id uses its
					// mapped app name, lowercased. Each entry overwrites the single association
					// text and icon, so the last entry is the one shown.
					if (associatedObjects != null) {
						for (int i = 0; i < associatedObjects.length(); i++) {
							JSONObject associateObject = associatedObjects.optJSONObject(i);
							String associateObjectRefName = associateObject.optString("objectRefName");
							String associateObjectId = associateObject.optString("objectId");
							String associationObjectType = associateObject.optString("objectName");
							if("6".equals(associateObjectId)) {
								if("Task".equals(associationObjectType)) {
									associationObjectType = "task";
								} else if("Appointment".equals(associationObjectType)) {
									associationObjectType = "calendar";
								}else if("Call Log".equals(associationObjectType)) {
									associationObjectType = "call_logs";
								}
							}else if("177".equals(associateObjectId) && ("email".equals(associationObjectType) || "Email".equals(associationObjectType))) {
								associationObjectType = "emails";
							}else if (!"".equals(associateObjectId)) {
								if (commonUtil.objectIdToAppNameMap.get(associateObjectId) != null) {
									associationObjectType = commonUtil.objectIdToAppNameMap
											.get(associateObjectId);
								} else {
									associationObjectType = "";
								}

								associationObjectType = commonUtil.replaceOneCharacter(associationObjectType.toLowerCase(Locale.getDefault()),
										" ", "_");
							}
							int applicationIcon = 0;
							if (activityResources != null) {
								applicationIcon = activityResources.getIdentifier(associationObjectType, "drawable", packageName);
							}

							ivAppIcon.setVisibility(View.VISIBLE);
							ivAppIcon.setImageResource(applicationIcon);
							tvAssociateText.setText(associateObjectRefName);
						}
					}
				}
			}
		}
		// Set On Click Listener for the Follow Up Date
		tvFollowUpDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppCommonUtil.hideSoftKeyboard(context, v);
				tvFollowUpDate.setEnabled(false);
				// Get Time Zone Code from DefaultConstants
				SimpleDateFormat dateFormat = new SimpleDateFormat(defaultConstants.getUserData().getDateFormat());
				String userTimeZoneCode =  defaultConstants.getUserData().getTimeZoneCode();
				TimeZone userTimeZone = TimeZone.getTimeZone(userTimeZoneCode);
				Calendar userPreferenceTime = Calendar.getInstance(userTimeZone);
				String currentDate = dateFormat.format(userPreferenceTime.getTime());
				DialogFragment dateFragment = new DatePicker(tvFollowUpDate,
						true, currentDate);
				dateFragment.show(getFragmentManager(), "Date Picker Fragment");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						tvFollowUpDate.setEnabled(true);
					}
				}, 100);
			}
		});
		// Unlike the date default above, this hint reads the date format without a null check.
		tvReminderDate.setHint(defaultConstants.getUserData().getDateFormat().toLowerCase(Locale.getDefault()));

		// Set On Click Listener for the Reminder Date
		tvReminderDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppCommonUtil.hideSoftKeyboard(context, v);
				tvReminderDate.setEnabled(false);
				// Get Time Zone Code from DefaultConstants
				SimpleDateFormat dateFormat = new SimpleDateFormat(defaultConstants.getUserData().getDateFormat());
				String userTimeZoneCode =  defaultConstants.getUserData().getTimeZoneCode();
				TimeZone userTimeZone = TimeZone.getTimeZone(userTimeZoneCode);
				Calendar userPreferenceTime = Calendar.getInstance(userTimeZone);
				String currentDate = dateFormat.format(userPreferenceTime.getTime());
				DialogFragment dateFragment = new DatePicker(tvReminderDate,
						true, currentDate);
				dateFragment.show(getFragmentManager(), "Date Picker Fragment");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						tvReminderDate.setEnabled(true);
					}
				}, 100);
			}
		});

		// Every change to the reminder date resets the reminder time to the current time as "hh:mm
		// a", the same pattern that createFollowUpJson and setReminderAlarm parse after the date.
		tvReminderDate.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after){

			}
			public void onTextChanged(CharSequence s, int start, int before, int count){

			}
			public void afterTextChanged(Editable s){
				String time = commonUtil.getCurrentDate("hh:mm a");
				tvReminderTime.setText(time);
			}
		});

		// Set On Click Listener for the Reminder Time
		tvReminderTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvReminderTime.setEnabled(false);
				//Hide Keyboard
				AppCommonUtil.hideSoftKeyboard(context, v);
				// Create new TimePickerFragment instance
				DialogFragment newFragment = new TimePicker(tvReminderTime);
				newFragment.show(getFragmentManager(), "timePicker");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						tvReminderTime.setEnabled(true);
					}
				}, 100);
			}
		});

		// Set On Click Listener for Attendees
		ivAttendees.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The attendee picker opens only when a connection is available, and it is given
				// llAttendeesContainer so picks are added there. When offline, the icon is made
				// unclickable and a confirmation is shown instead.
				if (commonUtil.isConnectingToInternet()) {
					AppCommonUtil.hideSoftKeyboard(context, v);
					// Initialize the Dialog fragment
					AttendeesAndAssociation attendees = new AttendeesAndAssociation();
					attendees.initAttendeesAndAssociation(llAttendeesContainer, "Assigned");
					Bundle bundle = new Bundle();
					bundle.putString("Tags", "Assigned");
					bundle.putString("headerTitle", objectRefName);
					bundle.putString("analytics_screenName", analyticsName);
					attendees.setArguments(bundle);

					// Right Container Fragment
					FragmentTransaction transaction= getFragmentManager().beginTransaction();
					commonUtil.hideFragment(getFragmentManager(), transaction);
					transaction.add(R.id.fl_right_container, attendees, "AttendeesAndAssociation");
					transaction.addToBackStack("AttendeesAndAssociation");
					transaction.commit();
				}else {
					v.setClickable(false);
					commonUtil.showConfirmation(v);
				}
			}
		});
		 return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Enables the menu so onCreateOptionsMenu supplies the create/update item that starts the
		// save.
		super.onActivityCreated(savedInstanceState);
		// Add Right Actions to the ActionBar
		setHasOptionsMenu(true);
	}

	/**
	 * Create the FollowUp to Send to the Server
	 */
	private JSONObject createFollowUpJson() throws JSONException {

		// Get the Date,Reminder Date and Time from the Text Views
		String date = tvFollowUpDate.getText().toString().trim();
		// The reminder time is not trimmed; only the watcher and the time picker write it, in
		// "hh:mm a" form.
		String reminderDate = tvReminderDate.getText().toString().trim();
		String reminderTime = tvReminderTime.getText().toString();
		JSONObject followUpJson = null;
		AlertDialogUtil alertDialog = new AlertDialogUtil();
		// Checks run in order, and the first failure shows an alert and returns null, which the
		// caller treats as nothing to send. The association is required only for new follow-ups
		// from home, a call log or an SMS. Next comes the date. Last, at least one assignee is
		// needed: the loops over this container stop before its last child, so a count of 1 means
		// no assignee rows.
		if (("home".equals(isFrom)	|| "From_CallLog".equals(isFrom) || "From_SMS".equals(isFrom))
				&& tvAssociateText.getVisibility() == View.VISIBLE
				&& "".equals(tvAssociateText.getText().toString().trim())
				&& !"Edit".equals(actionType) && !"Add".equals(actionType)) {
			//Show Alert Dialog with the given Params
			 alertDialog.alertDialogBuilder(context, "Please select app.", 1, null, null, 0, null);
			 followUpJson = null;
		}else if("".equals(date)) {
			//Show Alert Dialog with the given Params
			 alertDialog.alertDialogBuilder(context, "Please select follow up date.", 1, null, null, 0, null);
			 followUpJson = null;
		}else if (llAttendeesContainer.getChildCount() == 1) {
			//Show Alert Dialog with the given Params
			alertDialog.alertDialogBuilder(context, "Please add at least one assigned to.", 1, null, null, 0, null);
			followUpJson = null;
		}else {
			// The payload carries activityType, startDate, the reminder flag and list,
			// description, object ids, assigneeDetails and associatedObjects.
			followUpJson = new JSONObject();
			followUpJson.put("activityType", "Follow Up");
			followUpJson.put("startDate", date);
			JSONArray reminders =new JSONArray();
			// Check if reminder is enabled or not.
			if (!"".equals(reminderDate)) {
				// When the check fails, the alert says the follow-up date must not be earlier than
				// the reminder date, and null is returned.
				boolean reminderValidation = commonUtil.isEndDateValidation(defaultConstants.getUserData().getDateFormat(), reminderDate, date, "followUp");
				if (!reminderValidation) {
					//Show Alert Dialog with the given Params
					alertDialog.alertDialogBuilder(context, "Follow Up date should not be less than Reminder date.", 1, null, null, 0, null);
					return followUpJson = null;
				}
				// Reminder is enabled.
				followUpJson.put("isRemindMeEnabled", "Y");
				// Reparses "<reminder date> hh:mm a" with the user's date format and writes it as
				// "yyyy-MM-dd HH:mm:ss"; for example the time part "02:30 PM" becomes "14:30:00".
				// On a parse failure reminderValue stays "" and is still sent.
				String reminderFormat = reminderDate + " " + reminderTime;
				String reminderValue = "";
				SimpleDateFormat dateFormat = new SimpleDateFormat(defaultConstants.getUserData().getDateFormat() + " hh:mm a");
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date reminderDateString = dateFormat.parse(reminderFormat);
					reminderValue = simpleDateFormat.format(reminderDateString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				JSONObject reminderObject = new JSONObject();
				reminderObject.put("reminderType", "Pop-up");
				reminderObject.put("reminderTime", reminderValue);
				reminders.put(reminderObject);
				//Follow-up Set reminders.
				followUpJson.put("reminders", reminders);
			} else {
				// Reminder is not enabled.
				followUpJson.put("isRemindMeEnabled", "N");
			}
			//Follow UP description.
			followUpJson.put("description",
					etFollowUpDescription.getText().toString().trim());
			// In case of new followUp is created from particular object
			if ("home".equals(isFrom)) {
				followUpJson.put("objectId", "6");
			}else {
				followUpJson.put("objectId", objectId);
				followUpJson.put("objectRefId", objectRefId);
			}
			followUpJson.put("assigneeDetails", createEmployeesArray());
			followUpJson.put("associatedObjects", createObjectsArray());
		}
		return followUpJson;

	}

	/**
	 * Get the Employees Json Array from the Container Layout
	 */
	private Object createEmployeesArray() throws JSONException {

		JSONArray employees = new JSONArray();
		// Stops before the last child, which is not an assignee row. Each row's DropDown is read
		// from the tag of its second child (index 1), the TextView.
		for (int i = 0; i < llAttendeesContainer.getChildCount() - 1; i++) {

			LinearLayout contactsLayout = (LinearLayout) llAttendeesContainer
					.getChildAt(i);
			TextView attendees = (TextView) contactsLayout.getChildAt(1);
			DropDown attendeesObject = (DropDown) attendees.getTag();
			JSONObject commonJsonObject = getAssigneeObject(attendeesObject);
			employees.put(commonJsonObject);
		}
		return employees;
	}

	/**
	 * Maps a DropDown to the server fields: dependentId to objectId, id to objectRefId, name to
	 * objectRefName and type to objectName.
	 */
	private JSONObject getAssigneeObject(DropDown attendeesObject)
			throws JSONException {
		JSONObject commonJsonObject = new JSONObject();
		commonJsonObject.put("objectId", attendeesObject.getDependentId());
		commonJsonObject.put("objectRefName",
				attendeesObject.getName());
		commonJsonObject.put("objectRefId", attendeesObject.getId());
		commonJsonObject.put("objectName",
				attendeesObject.getType());
		return commonJsonObject;
	}

	/**
	 * Get the Associate Objects Json Array from the Container Layout
	 */
	private Object createObjectsArray() throws JSONException {

		JSONArray objectIds = new JSONArray();
		// A new follow-up from home, a call log or an SMS has one association, taken from the
		// association text's tag. Every other case reads the association container's rows,
		// stopping before the last child.
		if(("home".equals(isFrom)
				|| "From_CallLog".equals(isFrom) || "From_SMS".equals(isFrom)) && !"Edit".equals(actionType) && !"Add".equals(actionType)) {
			DropDown associatesObject = (DropDown) tvAssociateText.getTag();
			JSONObject commonJsonObject = getAssociateObject(associatesObject);
			objectIds.put(commonJsonObject);
		}else {
			for (int i = 0; i < llAssociateContainer.getChildCount() - 1; i++) {
				LinearLayout contactsLayout = (LinearLayout) llAssociateContainer
						.getChildAt(i);
				TextView associates = (TextView) contactsLayout.getChildAt(1);
				DropDown associatesObject = (DropDown) associates.getTag();
				JSONObject commonJsonObject = getAssociateObject(associatesObject);
				objectIds.put(commonJsonObject);
			}
		}
		return objectIds;
	}

	private JSONObject getAssociateObject(DropDown associatesObject)
			throws JSONException {
		JSONObject associateObject = new JSONObject();
		// For the email objectId with associationType "Emails", the objectId sent is "177" and the
		// associationType field itself is rewritten to "email", so later reads of that field see
		// the new value.
		if(objectId ==  AppConstants.OBJECT_EMAIL && "Emails".equals(associationType)){
			associationType = "email";
			associateObject.put("objectId", "177");
		}else{
			associateObject.put("objectId", associatesObject.getDependentId());
		}

		associateObject.put("objectRefId", associatesObject.getId());
		associateObject.put("objectRefName",
				associatesObject.getName());
		// For objectId 6 or the email objectId, objectName comes from associationType, with
		// "Calendar" sent as "Appointment" and "Call Logs" as "Call Log". Otherwise it is the app
		// name mapped from the dependentId; org.json drops a key whose value is null, so an
		// unmapped id sends no objectName, and an empty map adds none at all.
		if(objectId == 6L
				|| objectId == AppConstants.OBJECT_EMAIL) {
			if("Calendar".equals(associationType)){
				associationType = "Appointment";
			}else if("Call Logs".equals(associationType)) {
				associationType = "Call Log";
			}
			associateObject.put("objectName", associationType);
		}else if(commonUtil.objectIdToAppNameMap != null
				&& commonUtil.objectIdToAppNameMap.size() != 0) {
			associateObject.put("objectName", commonUtil.objectIdToAppNameMap.get(associatesObject
					.getDependentId()));
		}
		return associateObject;
	}

	/**
	 * Inflate the Reminder Layout.
	 */
	private void inflateLayout() {
		// Adds one reminder row with an amount field and a unit spinner.
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflate Layout
		final LinearLayout llRemindMe = (LinearLayout) layoutInflater.inflate(
				R.layout.activities_create_remindme, llRemindMeContainer,
				false);
		llRemindMeContainer.addView(llRemindMe);
		// Get the View from the inflated Layout
		Spinner spTimePeriod = (Spinner) llRemindMe
				.findViewById(R.id.sp_timePeriod);
		final EditText etTime = (EditText) llRemindMe.findViewById(R.id.et_time);
		// A new row starts at 10, with the spinner on its first entry, Minutes.
		etTime.setText("10");
		AppCommonUtil.setFocusToField(etTime);

		final ImageView ivDeleteRemindMe = (ImageView) llRemindMe
				.findViewById(R.id.iv_addorDelete);
		// Fill Time Period Spinner
		List<String> timePeriodList = new ArrayList<>();
		timePeriodList.add("Minutes");
		timePeriodList.add("Hours");
		timePeriodList.add("Days");
		timePeriodList.add("Weeks");
				AppCommonUtil.FillCustomDropDown timePeriodAdapter = new AppCommonUtil.FillCustomDropDown(
				context, android.R.layout.simple_spinner_item, timePeriodList);
		spTimePeriod.setAdapter(timePeriodAdapter);
		ivDeleteRemindMe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < llRemindMe.getChildCount(); i++) {
					// Remove View
					llRemindMeContainer.removeView(llRemindMe);
					etTime.setText("");
					AppCommonUtil.hideSoftKeyboard(context, view);
				}
			}
		});
	}

	/**
	 * Send the create follow up data to the server.
	 * 
	 * @param followUpJson
	 */
	private void createFollowUp(String followUpJson) {
		// Posts the JSON as "followUpData" with the session key, "b" set to "1", and "actType" set
		// to "home" or else "app". The "createFollowups" tag routes the reply in onHttpResponse.
		String url = "dao/activities?a=createFollowUpActivity";
		ConnectionList params = new ConnectionList();
		params.add(new VelvizaNameValuePair("sessionKey",
				VelvizaGlobalConfigData.getSessionKey()));
		params.add(new VelvizaNameValuePair("followUpData",
				followUpJson));
		params.add(new VelvizaNameValuePair("b", "1"));
		if ("home".equals(isFrom)) {
			params.add(new VelvizaNameValuePair("actType", isFrom));
		}else {
			params.add(new VelvizaNameValuePair("actType", "app"));
		}
		commonUtil.executeHttpCall(context, url, params, this, "post",
				"createFollowups", false);
	}

	/**
	 * Sets the alarm that ReminderReceiver turns into the notification of the new follow-up, at the
	 * reminder's date and time as entered. No reminder date, no alarm.
	 */
	private void setReminderAlarm(int followUpId) throws ParseException {
		String reminderDate = tvReminderDate.getText().toString().trim();
		if ("".equals(reminderDate)) {
			return;
		}
		// Parsed with the same pattern as the reminder in createFollowUpJson, in the device's
		// default time zone. A ParseException propagates to onHttpResponse, which declares it.
		Date reminderTime = new SimpleDateFormat(defaultConstants.getUserData().getDateFormat() + " hh:mm a")
				.parse(reminderDate + " " + tvReminderTime.getText());
		// The record picked, else the one handed in.
		DropDown record = (DropDown) tvAssociateText.getTag();
		// Using followUpId as the request code gives each follow-up its own PendingIntent, and
		// FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same id. A missing
		// "followUpActivityId" reaches here as 0.
		Intent reminder = new Intent(context, ReminderReceiver.class);
		reminder.putExtra("EventContent", etFollowUpDescription.getText().toString().trim());
		reminder.putExtra("notificationId", followUpId);
		reminder.putExtra("objectId", record != null ? Long.parseLong(record.getDependentId()) : objectId);
		reminder.putExtra("objectRefId", record != null ? Long.parseLong(record.getId()) : objectRefId);
		reminder.putExtra("objectRefName", record != null ? record.getName() : objectRefName);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTime.getTime(),
				PendingIntent.getBroadcast(context, followUpId, reminder, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/**
	 * Send Http Request to the Server for updating the Follow Up Activity.
	 */
	private void updateFollowUpActivity() {
		// Sends only the follow-up date and description with the ids; assignees, associations and
		// reminders are not part of this request.
		String url = "dao/activities?a=updateFollowUpActivity";
		ConnectionList params = new ConnectionList();
		params.add(new VelvizaNameValuePair("sessionKey",
				VelvizaGlobalConfigData.getSessionKey()));
		params.add(new VelvizaNameValuePair("objectId", String.valueOf(objectId)));
		params.add(new VelvizaNameValuePair("objectRefId", String.valueOf(objectRefId)));
		params.add(new VelvizaNameValuePair("followUpActivityId",
				String.valueOf(activityId)));
		params.add(new VelvizaNameValuePair("followUpDate",
				tvFollowUpDate.getText().toString()));
		params.add(new VelvizaNameValuePair("followUpDescription",
				etFollowUpDescription.getText().toString().trim()));
		params.add(new VelvizaNameValuePair("b",
				"1"));
		commonUtil.executeHttpCall(context, url, params, this, "post",
				"updateFollowUpActivity", false);

	}

	/**
	 * Stores the chosen DropDown as the association text's tag, which createObjectsArray and
	 * setReminderAlarm read. The icon changes only for a non-zero resource, so an unresolved
	 * drawable leaves the previous icon in place.
	 */
	public void updateAssociate(DropDown dropDownObj, int imageResource) {

		ivRemove.setVisibility(View.VISIBLE);
		AppCommonUtil.setFocusToField(tvAssociateText);
		if (imageResource != 0) {
			ivAppIcon.setImageResource(imageResource);
			ivAppIcon.setVisibility(View.VISIBLE);
		}
		tvAssociateText.setTag(dropDownObj);
		tvAssociateText.setText(dropDownObj.getName().trim());
		ivRemove.setImageResource(R.drawable.ic_action_remove);

	}

	/*
	 * 
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu,
	 * android.view.MenuInflater)
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears the menu before inflating, so items added by other fragments do not remain. The
		// single action is titled "Update" in Edit mode and uses the create string otherwise.
		menu.clear();
		inflater.inflate(R.menu.activities_create, menu);
		MenuItem actionCreate = menu.findItem(R.id.action_create);
		actionCreate.setVisible(true);
		if ("Edit".equals(actionType)) {
			actionCreate.setTitle("Update");
		} else {
			actionCreate.setTitle(getResources().getString(R.string.create_string));
		}
	}

	/*
	 * 
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem
	 * )
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Change from Fragment
				getActivity().onBackPressed();
				break;
			case R.id.action_create:
				// Disable the item for some time.
				final Handler handler = new Handler();
				// The action is disabled for 200 ms, so a double tap cannot send two requests.
				item.setEnabled(false);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						item.setEnabled(true);
					}
				}, 200);

				// Edit mode also goes through createFollowUpJson so the same validation applies,
				// but only updateFollowUpActivity's own parameters are sent. A null result means
				// an alert was already shown.
				if (commonUtil.isConnectingToInternet()) {
					try {
						// Create the FollowUp Json
						JSONObject followUpJson = createFollowUpJson();
						if (followUpJson != null) {

							if ("New".equals(actionType) || "Add".equals(actionType)) {
								// Create the FollowUp
								createFollowUp(followUpJson.toString());
							} else if ("Edit".equals(actionType)) {
								updateFollowUpActivity();
							}
						}
					} catch (JSONException e) {
						logger.log("CreateFollowups", "create :: onClick", e.getMessage());
					}
				} else {
					commonUtil.showConfirmation(view);
				}
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onHttpResponse(String responseString, String fromObject)
			throws JSONException, ParseException {

		// Replies that arrive while the fragment is not visible, or with a null body, are ignored.
		if (isVisible() && responseString != null) {
			if ("createFollowups".equals(fromObject)) {
				JSONObject createFollowUp = new JSONObject(responseString);
				String isCreated = "";
				if (createFollowUp.has("isCreated")) {
					isCreated = createFollowUp.getString("isCreated");
				}
				// Only an "isCreated" of "yes" is handled. The fragment named by the
				// "fragmentName" argument gets refresh flags in its arguments; then the reminder
				// alarm is set, the progress overlay is removed and this screen is popped.
				if ("yes".equals(isCreated)) {
					// Show Toast to user
					velvizaHomePage.showToast(context.getResources().getString(R.string.followUp)
							+ " " + getString(R.string.created)
							+ " " + getString(R.string.successfully)
							+ ".");

					// Get Followups fragment and Refresh them
					String fragmentName = null;
					if (getArguments().containsKey("fragmentName")) {
						fragmentName = getArguments().getString("fragmentName");
					}
					Fragment appViewFragment = null ;
					if(fragmentName != null && !"".equals(fragmentName)){
						appViewFragment = getFragmentManager().findFragmentByTag(fragmentName);
					}

					if (appViewFragment != null
							&& appViewFragment.getArguments() != null) {
						appViewFragment.getArguments().putBoolean("isRefresh", true);
						appViewFragment.getArguments().putBoolean("refresh_page", true);
						appViewFragment.getArguments().putBoolean("isCreate", true);
					}
					setReminderAlarm(createFollowUp.optInt("followUpActivityId"));
					ProgressOverlay.removeProgress();
					// Pop 1 Fragments
					getFragmentManager().popBackStack();
					// Call-log and SMS launches pop a second back-stack entry as well.
					if ("From_CallLog".equals(isFrom) || "From_SMS".equals(isFrom)) {
						getFragmentManager().popBackStack();
					}
				}

			} else if ("updateFollowUpActivity".equals(fromObject)) {
				JSONObject updateFollowUp = new JSONObject(responseString);
				JSONObject object = null;
				// Check if it has IdxFollowUp
				if (updateFollowUp.has("IdxFollowUp")) {
					object = updateFollowUp.getJSONObject("IdxFollowUp");
				}
				// Show Toast to user
				velvizaHomePage.showToast(context.getResources().getString(R.string.followUp)
						+ " " + getString(R.string.rescheduled)
						+ " " + getString(R.string.successfully)
						+ ".");

				if (object != null) {
					// Get Followups fragment and Refresh them
					String fragmentName = getArguments().getString("fragmentName", null);
					Fragment appViewFragment = null;
					if(fragmentName != null && !"".equals(fragmentName)){
						appViewFragment = getFragmentManager().findFragmentByTag(fragmentName);
					}
					if (appViewFragment != null
							&& appViewFragment.getArguments() != null) {
						appViewFragment.getArguments().putBoolean("isRefresh", true);
						appViewFragment.getArguments().putBoolean("refresh_page", true);
					}
				}
				ProgressOverlay.removeProgress();
				// Pop 1 Fragments
				getFragmentManager().popBackStackImmediate();
			}
		}
	}

	@Override
	public void deleteAssociate(DropDown associate) {

	}

	@Override
	public void deleteAssignee(DropDown assignee) {

	}

	@Override
	public void updateAssociate(DropDown associateData, String appName) {

	}

	@Override
	public void onAlertResponse(int button, String fromObj, View view) {
		// Only the "refresh" alert is handled, and this screen pops only when the fragment named
		// by "fragmentName" exists and has arguments to flag.
		if ("refresh".equals(fromObj)) {
			// Get Followups fragment and Refresh them
			String string = null;
			if (getArguments().containsKey("fragmentName")) {
				string = getArguments().getString("fragmentName");
			}
			Fragment appViewFragment = null;
			if(string != null && !"".equals(string)){
				appViewFragment = getFragmentManager().findFragmentByTag(string);
			}
			if (appViewFragment != null
					&& appViewFragment.getArguments() != null) {
				appViewFragment.getArguments().putBoolean("isRefresh", true);
				appViewFragment.getArguments().putBoolean("refresh_page", true);
				// Pop 1 Fragments
				getFragmentManager().popBackStackImmediate();
			}
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// From home, outside Add mode, the title is "New Follow Up", or "Reschedule Follow Up" in
		// Edit mode, with no subtitle. Otherwise the record name is the title and that text
		// becomes the subtitle.
		if (!hidden) {
			String title = null;
			String subTitle = null;

			if("home".equals(isFrom) && !"Add".equals(actionType)) {
				title = "New Follow Up";
				if("Edit".equals(actionType)) {
					title = RESCHEDULE_FOLLOW_UP;
				}
			}else {
				title = objectRefName;
				subTitle = "New Follow Up";
				if("Edit".equals(actionType)) {
					subTitle = RESCHEDULE_FOLLOW_UP;
				}
			}
			//Update the Action Bar Details
			VelvizaHomePage velvizaHomePage = (VelvizaHomePage) getActivity();
			if(velvizaHomePage != null ){
				velvizaHomePage.updateActionBarDetails(title, subTitle);
			}
		}
	}

	/**
	 * Hide Keyboard on Pause Fragment
	 */
	@Override
	public void onPause(){
		// Hides the soft keyboard when the fragment pauses, so it does not stay open over the next
		// screen.
		super.onPause();
		AppCommonUtil.hideSoftKeyboard(context,view);
	}
}
