/*
 * Runs the launcher screen and routes every screen shown through the fragment back stack. A tap on
 * an entry builds a fragment with its arguments, and switchFragment adds it in one transaction. A
 * back-stack listener then decides from the entry count whether the entry list, the up arrow and
 * the app title are shown. onCreate loads the stored session and opens the database before any
 * fragment can run. A reminder intent, delivered at creation or later through onNewIntent, clears
 * the stack and retitles the bar. Resume and pause keep AppAnalyticsUtil's visibility flag
 * current.
 */
package com.velviza.followups;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.velviza.activities.followups.CreateFollowups;
import com.velviza.activities.followups.DeviceCallLog;
import com.velviza.activities.followups.InboxSmsList;
import com.velviza.apputil.AppCommonUtil;
import com.velviza.apputil.AppConstants;
import com.velviza.common.ListOptionTabList;
import com.velviza.dbhelper.DBHelper;
import com.velviza.followups.data.DefaultConstants;

/**
 * The launcher: lists the app's entries and shows each screen in fl_right_container on the back
 * stack. Opened from a reminder, it shows the referenced object.
 */
public class VelvizaHomePage extends FragmentActivity {

	private ListView homeEntries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loading runs before the layout and any fragment exist, so screens reading
		// DefaultConstants see the stored user from the first frame.
		DefaultConstants.getDefaultConstantsInstance().loadUserPreference(this);
		// ListSortDBHelper uses the database ListProvider opens, but a provider may be created
		// only when first used: open it at start.
		DBHelper.getInstance(this);
		setContentView(R.layout.velviza_home_page);
		homeEntries = (ListView) findViewById(R.id.home_entries);
		homeEntries.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.home_entries)));
		homeEntries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openEntry(position);
			}
		});
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				// A count of 0 means every pushed screen is gone: the list comes back, the up
				// arrow goes and the title resets. A count of 1 or more hides the list under the
				// shown fragment.
				boolean isHome = getSupportFragmentManager().getBackStackEntryCount() == 0;
				homeEntries.setVisibility(isHome ? View.VISIBLE : View.GONE);
				getActionBar().setDisplayHomeAsUpEnabled(!isHome);
				if (isHome) {
					updateActionBarDetails(getString(R.string.app_name), null);
				}
			}
		});
		// The listener fires only on stack changes, so the first title has to be set here.
		updateActionBarDetails(getString(R.string.app_name), null);
		showReminderObject(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current for anything that reads it after a reminder reaches
		// the already running page.
		setIntent(intent);
		showReminderObject(intent);
	}

	/**
	 * Opened from a reminder, the home entries show again, with the referenced object's name as
	 * the title and its app as the subtitle.
	 */
	private void showReminderObject(Intent intent) {
		if ("ReminderReceiver".equals(intent.getStringExtra("isFrom"))) {
			// A null name with INCLUSIVE pops every entry synchronously. If screens were open, the
			// listener runs inside this call, so the reminder title set just below is what stays.
			getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			// A missing objectId reads as 0, so the lookup then receives "0".
			String appName = new AppCommonUtil(this).getObjectToApp(String.valueOf(intent.getLongExtra("objectId", 0)));
			updateActionBarDetails(intent.getStringExtra("objectRefName"), appName);
		}
	}

	private void openEntry(int position) {
		Bundle bundle = new Bundle();
		Fragment fragment;
		String tag;
		// Positions follow R.array.home_entries: 0 a new follow-up, 1 the call log, 2 the SMS
		// inbox, and any other position the status tab list for OBJECT_TIMESHEETS. Each tag
		// doubles as the back-stack name and the lookup tag the tests use.
		if (position == 0) {
			fragment = new CreateFollowups();
			bundle.putString("isFrom", "home");
			bundle.putString("actionType", "New");
			tag = "Followups_New";
		} else if (position == 1) {
			fragment = new DeviceCallLog();
			tag = "DeviceCallLog";
		} else if (position == 2) {
			fragment = new InboxSmsList();
			tag = "InboxSmsList";
		} else {
			fragment = new ListOptionTabList();
			bundle.putLong("objectId", AppConstants.OBJECT_TIMESHEETS);
			bundle.putString("title", "By Status");
			tag = "ListOptionTabList";
		}
		fragment.setArguments(bundle);
		switchFragment(fragment, tag);
	}

	/**
	 * Shows the fragment in fl_right_container over the current one, on the back stack.
	 */
	public void switchFragment(Fragment fragment, String tag) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// hideFragment works inside this transaction, so whatever it changes is reversed together
		// with the add when this entry is popped.
		new AppCommonUtil(this).hideFragment(getSupportFragmentManager(), transaction);
		transaction.add(R.id.fl_right_container, fragment, tag);
		// This entry raises the count that the back-stack listener reads, which hides the home
		// list.
		transaction.addToBackStack(tag);
		transaction.commit();
	}

	public void updateActionBarDetails(String title, String subTitle) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
			// An empty subtitle becomes null so the bar drops the second line instead of leaving
			// it blank; null itself passes through unchanged.
			actionBar.setSubtitle("".equals(subTitle) ? null : subTitle);
		}
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause bracket the time this page is in front, which
		// AppAnalyticsUtil.isActivityVisible reports.
		AppAnalyticsUtil.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppAnalyticsUtil.activityPaused();
	}
}
