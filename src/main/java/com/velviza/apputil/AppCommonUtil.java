package com.velviza.apputil;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velviza.followups.R;
import com.velviza.followups.data.DefaultConstants;
import com.velviza.followups.data.DropDown;
import com.velviza.followups.data.UserData;
import com.velviza.httpmanager.ConnectionList;
import com.velviza.httpmanager.HTTPHandler;
import com.velviza.httpmanager.HttpRequest;
import com.velviza.httpmanager.HttpRequestType;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Helpers the screens share: object names, dates in the user's format and zone, assignee and
 * associate rows, and requests to the server.
 */
public class AppCommonUtil {

	private final Context context;
	private final MessageLogger logger = MessageLogger.getLoggerInstance();
	/**
	 * Object id (as a string) to app name, from AppConstants' OBJECT_* and APP_NAME_* pairs.
	 */
	public Map<String, String> objectIdToAppNameMap = new HashMap<String, String>();

	public AppCommonUtil(Context context) {
		this.context = context;
		objectIdToAppNameMap.put(AppConstants.OBJECT_CUSTOMERS.toString(), AppConstants.APP_NAME_CUSTOMERS);
		objectIdToAppNameMap.put(AppConstants.OBJECT_CONTACTS.toString(), AppConstants.APP_NAME_CONTACTS);
		objectIdToAppNameMap.put(AppConstants.OBJECT_LEADS.toString(), AppConstants.APP_NAME_LEADS);
		objectIdToAppNameMap.put(AppConstants.OBJECT_OPPORTUNITIES.toString(), AppConstants.APP_NAME_OPPORTUNITIES);
		objectIdToAppNameMap.put(AppConstants.OBJECT_INVOICE.toString(), AppConstants.APP_NAME_INVOICES);
		objectIdToAppNameMap.put(AppConstants.OBJECT_ESTIMATES.toString(), AppConstants.APP_NAME_ESTIMATES);
		objectIdToAppNameMap.put(AppConstants.OBJECT_CASES.toString(), AppConstants.APP_NAME_CASES);
		objectIdToAppNameMap.put(AppConstants.OBJECT_EXPENSE_REPORT.toString(), AppConstants.APP_NAME_EXPENSE_REPORT);
		objectIdToAppNameMap.put(AppConstants.OBJECT_TIMESHEETS.toString(), AppConstants.APP_NAME_TIME_SHEET);
		objectIdToAppNameMap.put(AppConstants.OBJECT_WORKODERS.toString(), AppConstants.APP_NAME_WORK_ORDER);
	}

	/**
	 * The app name of an object id, or "" when the object has none.
	 */
	public String getObjectToApp(String objectId) {
		String appName = objectIdToAppNameMap.get(objectId);
		return appName == null ? "" : appName;
	}

	private static UserData getUserData() {
		return DefaultConstants.getDefaultConstantsInstance().getUserData();
	}

	private static SimpleDateFormat getUserFormat(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone(getUserData().getTimeZoneCode()));
		return format;
	}

	/**
	 * Writes the start and end date and time, in the user's format and zone, into the views that
	 * are given.
	 */
	public void setStartAndEndTime(long startTime, long endTime, TextView startDate, TextView startTimeText,
			TextView endDate, TextView endTimeText) {
		SimpleDateFormat dateFormat = getUserFormat(getUserData().getDateFormat());
		SimpleDateFormat timeFormat = getUserFormat("hh:mm a");
		if (startDate != null) {
			startDate.setText(dateFormat.format(new Date(startTime)));
		}
		if (startTimeText != null) {
			startTimeText.setText(timeFormat.format(new Date(startTime)));
		}
		if (endDate != null) {
			endDate.setText(dateFormat.format(new Date(endTime)));
		}
		if (endTimeText != null) {
			endTimeText.setText(timeFormat.format(new Date(endTime)));
		}
	}

	/**
	 * Sets the views to now; the end is an hour later when endAfterAnHour is true.
	 */
	public void setDefaultDateTime(TextView startDate, TextView startTime, TextView endDate, TextView endTime,
			boolean endAfterAnHour) {
		long now = System.currentTimeMillis();
		setStartAndEndTime(now, endAfterAnHour ? now + 60 * 60 * 1000L : now, startDate, startTime, endDate, endTime);
	}

	/**
	 * Now, in the user's zone, in the given format.
	 */
	public String getCurrentDate(String format) {
		return getUserFormat(format).format(new Date());
	}

	/**
	 * Epoch milliseconds (as text) in the given format and the user's zone; "" when not a number.
	 */
	public String getDate(String milliseconds, String format) {
		try {
			return getUserFormat(format).format(new Date(Long.parseLong(milliseconds)));
		} catch (NumberFormatException e) {
			logger.log("AppCommonUtil", "getDate", e.getMessage());
			return "";
		}
	}

	/**
	 * False when startDate falls after endDate, or either is not a date in dateFormat.
	 */
	public boolean isEndDateValidation(String dateFormat, String startDate, String endDate, String fromObject) {
		SimpleDateFormat format = new SimpleDateFormat(dateFormat);
		try {
			return !format.parse(startDate).after(format.parse(endDate));
		} catch (ParseException e) {
			logger.log("AppCommonUtil", "isEndDateValidation " + fromObject, e.getMessage());
			return false;
		}
	}

	/**
	 * Replaces every occurrence of the literal text.
	 */
	public String replaceOneCharacter(String value, String target, String replacement) {
		return value == null ? null : value.replace(target, replacement);
	}

	/**
	 * Replaces every match of the regular expression.
	 */
	public static String replaceAllCharacters(String value, String regex, String replacement) {
		return value == null ? null : value.replaceAll(regex, replacement);
	}

	public static void hideSoftKeyboard(Context context, View view) {
		if (context != null && view != null) {
			InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void setFocusToField(View view) {
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	/**
	 * Hides, in the transaction, every fragment that is shown now.
	 */
	public void hideFragment(FragmentManager fragmentManager, FragmentTransaction transaction) {
		List<Fragment> fragments = fragmentManager.getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment != null && fragment.isAdded() && !fragment.isHidden()) {
					transaction.hide(fragment);
				}
			}
		}
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * The no-connection alert. A view passed in is made clickable again when it closes.
	 */
	public void showConfirmation(final View view) {
		new AlertDialogUtil().alertDialogBuilder(context, context.getString(R.string.no_connection), 1,
				new OnAlertResponse() {
					@Override
					public void onAlertResponse(int button, String fromObj, View alertView) {
						if (alertView != null) {
							alertView.setClickable(true);
						}
					}
				}, "noConnection", 0, view);
	}

	/**
	 * "Y" when the signed-in user may open the object, else "N".
	 */
	public String checkAccessForObject(Long objectId) {
		return getUserData().getAccessObjects().contains(String.valueOf(objectId)) ? AppConstants.YES
				: AppConstants.NO;
	}

	/**
	 * Adds a row before the container's last child: the icon, a TextView tagged with the DropDown,
	 * and a remove control that drops the row and tells the call back (deleteAssignee for
	 * "Assignee" rows, deleteAssociate for the others).
	 */
	public void updateAttendeesAndAssociations(Context context, final DropDown dropDown, final LinearLayout container,
			int iconResource, boolean isRemovable, final OnUpdateAssociate callBack, final String rowType,
			List<String> addedIds, boolean skipDuplicate, boolean hideIcon) {
		if (skipDuplicate) {
			for (int index = 0; index < container.getChildCount() - 1; index++) {
				DropDown row = (DropDown) ((LinearLayout) container.getChildAt(index)).getChildAt(1).getTag();
				if (row.getId() != null && row.getId().equals(dropDown.getId())) {
					return;
				}
			}
		}
		final LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		ImageView icon = new ImageView(context);
		if (iconResource != 0) {
			icon.setImageResource(iconResource);
		}
		icon.setVisibility(hideIcon ? View.GONE : View.VISIBLE);
		row.addView(icon);
		TextView name = new TextView(context);
		name.setText(dropDown.getName());
		name.setTag(dropDown);
		row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		ImageView remove = new ImageView(context);
		remove.setImageResource(R.drawable.ic_action_remove);
		remove.setContentDescription(context.getString(R.string.remove));
		remove.setVisibility(isRemovable ? View.VISIBLE : View.GONE);
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				container.removeView(row);
				if (callBack != null) {
					if ("Assignee".equals(rowType)) {
						callBack.deleteAssignee(dropDown);
					} else {
						callBack.deleteAssociate(dropDown);
					}
				}
			}
		});
		row.addView(remove);
		container.addView(row, Math.max(container.getChildCount() - 1, 0));
		if (addedIds != null) {
			addedIds.add(dropDown.getId());
		}
	}

	/**
	 * A spinner adapter of plain strings.
	 */
	public static class FillCustomDropDown extends ArrayAdapter<String> {
		public FillCustomDropDown(Context context, int resource, List<String> values) {
			super(context, resource, values);
			setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
	}

	public static String readRawResource(Context context, int resource) {
		try {
			return readStream(context.getResources().openRawResource(resource));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read raw resource " + resource, e);
		}
	}

	/**
	 * Reads the stream to its end as UTF-8 text, and closes it.
	 */
	public static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int length;
		while ((length = in.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		in.close();
		return out.toString("UTF-8");
	}

	public void executeHttpCall(Context context, String url, ConnectionList params, OnHttpResponse onHttpResponse,
			String method, String fromObject, boolean isBackground) {
		executeHttpCall(context, url, params, onHttpResponse, method, fromObject, isBackground, false);
	}

	/**
	 * Sends the request off the main thread and hands a 200 answer to onHttpResponse on the main
	 * thread. The progress overlay shows unless the call runs in the background; with
	 * checkSettingUpdate a "109 Settings Updated" answer is sent again through AppUtil. A failed
	 * request ends in an alert.
	 */
	public void executeHttpCall(final Context context, String url, ConnectionList params,
			final OnHttpResponse onHttpResponse, String method, final String fromObject, final boolean isBackground,
			final boolean checkSettingUpdate) {
		final HttpRequest request = new HttpRequest();
		request.setUrl(url);
		request.setParam(params);
		request.setHttpRequestType("GET".equalsIgnoreCase(method) ? HttpRequestType.GET : HttpRequestType.POST);
		if (!isBackground && context instanceof Activity) {
			ProgressOverlay.showProgress((Activity) context);
		}
		new AsyncTask<Void, Void, Bundle>() {
			@Override
			protected Bundle doInBackground(Void... voids) {
				Bundle result = HTTPHandler.execute(request);
				return checkSettingUpdate ? AppUtil.checkForSettingUpdate(result, request) : result;
			}

			@Override
			protected void onPostExecute(Bundle result) {
				if (result != null && result.getInt("response_code") == AppConstants.RESULT_SUCCESS) {
					if (onHttpResponse != null) {
						try {
							onHttpResponse.onHttpResponse(result.getString("data"), fromObject);
						} catch (JSONException | ParseException e) {
							logger.log("AppCommonUtil", "executeHttpCall " + fromObject, e.getMessage());
						}
					}
				} else {
					new AlertDialogUtil().alertDialogBuilder(context, context.getString(R.string.request_failed), 1,
							null, fromObject, 0, null);
				}
				if (!isBackground) {
					ProgressOverlay.removeProgress();
				}
			}
		}.execute();
	}
}
