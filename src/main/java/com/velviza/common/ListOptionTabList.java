/*
 * Shows a tabbed screen for one list option. From the fragment's "title" and "objectId" arguments
 * it picks a list of DropDown entries. Each entry becomes one tab, named after the entry, whose
 * page is an ObjectList fragment, and the pages go into a ViewPager under a SlidingTabLayout.
 * onViewCreated drives the whole flow and must set homeViewsObject, invoiceConstants, appName and
 * objectId before building the tabs, because getListBasedOnUserOption, getFragmentList and
 * getObjectListBundle all read those fields. statusList is filled once and supplies both tab names
 * and pages in the same order.
 */
package com.velviza.common;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velviza.apputil.AppCommonUtil;
import com.velviza.apputil.AppConstants;
import com.velviza.apputil.AppUtil;
import com.velviza.customviews.SlidingTabLayout;
import com.velviza.followups.VelvizaHomePage;
import com.velviza.followups.R;
import com.velviza.followups.data.DropDown;
import com.velviza.interfaces.HomeViewsObject;
import com.velviza.invoice.InvoiceConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListOptionTabList extends Fragment {

	private HomeViewsObject homeViewsObject;
	private AppCommonUtil commonUtil;
	private Context context;
	private VelvizaHomePage velvizaHomePage;
	private String actionBarTitle;
	private List<DropDown> statusList;
	private long objectId;
	private String appName;
	private InvoiceConstants invoiceConstants;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// context is captured here because onViewCreated, which runs later, builds its helpers and
		// reads resources from it.
		context = getActivity();
		return inflater.inflate(R.layout.app_tab_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		commonUtil = new AppCommonUtil(context);
		velvizaHomePage = (VelvizaHomePage) getActivity();

		// A missing "title" gives an empty string, which matches no option in
		// getListBasedOnUserOption, so statusList stays empty and no tabs appear.
		actionBarTitle = getArguments().containsKey("title") ? getArguments().getString(
				"title") : "";
		onHiddenChanged(false);

		// Falls back to -1 when the argument is absent; the same id is copied into every tab's
		// ObjectList arguments.
		objectId = getArguments().containsKey("objectId") ? getArguments().getLong("objectId")
				: -1;

		// Here get the homeViewsObject from AppUtil and load the List viewpage values
		AppUtil appUtil = new AppUtil(context);
		homeViewsObject = appUtil.getHomeViewsInstance(objectId);
		invoiceConstants = InvoiceConstants.getInvoiceConstantsInstance();

		// The map is keyed by the id's decimal string, and the name found here is lowercased into
		// each tab's empty-list message and association type.
		appName = commonUtil.objectIdToAppNameMap.get(String.valueOf(objectId));

		// Must run after homeViewsObject and invoiceConstants are set, since its branches read
		// from them.
		getListBasedOnUserOption(actionBarTitle);

		// Binding Views for List Tab View Initialization
		ViewPager vpListViewPager = (ViewPager) view.findViewById(R.id.vp_activities);
		View tabListContainer = view.findViewById(R.id.ll_tab_list_container);
		SlidingTabLayout stlEmail = (SlidingTabLayout) view.findViewById(R.id.stl_activities);
		// Keeps up to three pages on each side of the current one alive, so moving between nearby
		// tabs does not rebuild their ObjectList pages.
		vpListViewPager.setOffscreenPageLimit(3);

		tabListContainer.setVisibility(View.VISIBLE);

		List<String> tabNames = new ArrayList<>();
		// Tab names follow statusList order, so tab i is titled by the same entry whose page
		// getFragmentList builds at position i.
		for (int index = 0; index < statusList.size(); index++) {
			tabNames.add(statusList.get(index).getName());
		}
		ListPagerAdapter listPagerAdapter = new ListPagerAdapter(getChildFragmentManager(), getFragmentList(statusList),
				tabNames);
		vpListViewPager.setAdapter(listPagerAdapter);
		stlEmail.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
		Resources res = context.getResources();
		stlEmail.setSelectedIndicatorColors(res.getColor(android.R.color.white));
		stlEmail.setDistributeEvenly(true);
		stlEmail.setViewPager(vpListViewPager);

	}

	/**
	 * Puts this screen's title in the action bar: from onViewCreated once velvizaHomePage and the
	 * title are set, and again when the fragment is shown again.
	 */
	public void onHiddenChanged (boolean hidden){
		super.onHiddenChanged(hidden);
		if (!hidden && velvizaHomePage != null) {
			velvizaHomePage.updateActionBarDetails(actionBarTitle, "");
		}
	}

	/**
	 * To get drop down values based on the user selected option value.
	 */
	private void getListBasedOnUserOption(String menuName) {
		// Rebuilds statusList from scratch for the given option. For example, work orders with
		// enabled statuses Open and Closed under "By Status" give All(-1), Open, Closed.
		statusList = new ArrayList<DropDown>();
		List<DropDown> dropDownList;
		if ("By Status".equals(menuName)) {
			if (objectId == AppConstants.OBJECT_CASES) {
				// Cases get an "All" status in front of their enabled statuses.
				dropDownList = setList(menuName);

			} else {
				dropDownList = homeViewsObject.getStatusesEnabled();
			}

			// Work orders and time sheets use id "-1" for their All tab, unlike the "-2" that
			// setList uses, and this id reaches the tab's values and listIdentifier.
			if (objectId == AppConstants.OBJECT_WORKODERS || objectId == AppConstants.OBJECT_TIMESHEETS) {
				// For Work Order and Time Sheet Object by status view will be by default in all status-id.
				DropDown dropDown = new DropDown();
				dropDown.setName("All");
				dropDown.setId("-1");
				statusList.add(dropDown);
			}
			statusList.addAll(dropDownList);
		} else if ("Recurring Billing".equals(menuName)) {
			dropDownList = invoiceConstants.getRecurringBillingListEnabled();
			statusList.addAll(dropDownList);
		} else if ("Recurring Invoices".equals(menuName)) {
			dropDownList = invoiceConstants.getRecurringInvoicesListEnabled();
			statusList.addAll(dropDownList);
		}else if ("By Type".equals(menuName)) {
			dropDownList = setList(menuName);
			statusList.addAll(dropDownList);
		}else if ("By Priority".equals(menuName)) {
			dropDownList = setList(menuName);
			statusList.addAll(dropDownList);
		}
	}

	/**
	 * 	To get the fragment List to the corresponding tab position.
	 */
	private List<Fragment> getFragmentList(List<DropDown> statusList) {
		// One ObjectList is built per entry, in statusList order, so page positions line up with
		// tab names.
		List<Fragment> tabs = new ArrayList<>();
		for (int index = 0; index < statusList.size(); index++) {
			ObjectList fragment = new ObjectList();
			List<String> keys = new ArrayList<String>();
			// keys and values are parallel lists handed to ObjectList. For every object except
			// cases, the first key is "tab". For example, work orders under "By Status" give keys
			// [tab, statusId] and values [by-status, <id>].
			if (objectId != AppConstants.OBJECT_CASES) {
				keys.add("tab");
			}
			List<String> values = new ArrayList<String>();

			// For example, "By Status : -1" for the All tab of work orders.
			String listIdentifier = actionBarTitle + " : " + statusList.get(index).getId();

			/**
			 * The listIdentifier identifies the list of each tab, built from the title and the tab's id.
			 */
			if ("By Status".equals(actionBarTitle)) {

				// Invoices, like both recurring lists, pass the entry's type code instead of its
				// id.
				if (objectId == AppConstants.OBJECT_INVOICE) {
					keys.add("tabId");
					values.add("by-status");
					values.add(statusList.get(index).getTypeCode());

				} else if (objectId == AppConstants.OBJECT_ESTIMATES) {
					keys.add("statusId");
					values.add("by-status");
					values.add(statusList.get(index).getId());

				} else if (objectId == AppConstants.OBJECT_WORKODERS) {
					keys.add("statusId");
					values.add("by-status");
					values.add(statusList.get(index).getId());

				} else if (objectId == AppConstants.OBJECT_TIMESHEETS) {
					keys.add("statusId");
					// Time sheets use the upper-case mode string "BY_STATUS" where the other
					// objects use "by-status".
					values.add("BY_STATUS");
					values.add(statusList.get(index).getId());

				} else if (objectId == AppConstants.OBJECT_CASES) {
					// Cases have no "tab" key, so they get keys [caseStatusId] and values [<id>]
					// only.
					keys.add("caseStatusId");
					values.add(statusList.get(index).getId());

				}

			} else if ("Recurring Invoices".equals(actionBarTitle)) {
				keys.add("tabId");
				values.add("recurring-invoices");
				values.add(statusList.get(index).getTypeCode());

			} else if ("Recurring Billing".equals(actionBarTitle)) {
				keys.add("tabId");
				values.add("recurring-billing");
				values.add(statusList.get(index).getTypeCode());
			} else  if("By Priority".equals(actionBarTitle)) {
				keys.add("casePriorityId");
				values.add(statusList.get(index).getId());
			} else if("By Type".equals(actionBarTitle)){
				keys.add("typeId");
				// Objects other than cases have the "tab" key first.
				if (objectId != AppConstants.OBJECT_CASES) {
					values.add("by-type");
				}
				values.add(statusList.get(index).getId());
			}
			// The subtitle is always passed empty from here.
			fragment.setArguments(getObjectListBundle(keys, values, actionBarTitle, "", listIdentifier));
			tabs.add(fragment);
		}
		return tabs;
	}

	/**
	 * @param listIdentifier - This identifier names the list of the tab.
	 */
	private Bundle getObjectListBundle(List<String> keys, List<String> values, String actionBarTitle,
			String actionBarSubTitle,String listIdentifier) {
		// When collaboration options are null, both privilege flags stay false.
		List<String> collaborationSettings = homeViewsObject.getCollaborationOptions();
		boolean hasEmailPrivilege = false;
		boolean hasCallLogPrivilege = false;

		if (collaborationSettings != null) {
			hasEmailPrivilege = collaborationSettings.contains("Emails");
			hasCallLogPrivilege = collaborationSettings.contains("Call Logs");

		}
		Bundle privilegeData = new Bundle();
		privilegeData.putBoolean("hasEmailPrivilege", hasEmailPrivilege);
		privilegeData.putBoolean("hasCallPrivilege", hasCallLogPrivilege);

		Bundle bundle = new Bundle();
		bundle.putLong("objectId", objectId);
		// These casts hold because getFragmentList creates both lists as ArrayList.
		bundle.putStringArrayList("keys", (ArrayList<String>) keys);
		bundle.putStringArrayList("values", (ArrayList<String>) values);

		bundle.putString("actionBarTitle", actionBarTitle);
		bundle.putString("actionBarSubTitle", actionBarSubTitle);
		bundle.putString("listIdentifierId", listIdentifier);

		// For example, appName "Cases" gives "No cases found." and associationType "cases";
		// lowercasing uses the device's default locale.
		bundle.putString("noDataMessage", "No " + appName.toLowerCase(Locale.getDefault()) + " found.");
		bundle.putString("associationType", appName.toLowerCase(Locale.getDefault()));
		bundle.putString("objectRefIdKey", homeViewsObject.getObjectRefIdKey());

		bundle.putInt("noDataIcon", homeViewsObject.getNoDataIcon());
		bundle.putString("search_query_hint",
				homeViewsObject.getSearchTextHint());
		bundle.putString("search_result_hint",
				homeViewsObject.getSearchTextResultHint());

		bundle.putStringArrayList("collaborationSetting", (ArrayList<String>) collaborationSettings);
		bundle.putBundle("privilagedata", privilegeData);
		bundle.putBoolean("isFromTabList", true);

		return bundle;
	}

	/**
	 * To set the drop downs value based on user selected option.
	 */
	private List<DropDown> setList(String menuName) {
		// Puts an "All" entry with id "-2" ahead of the enabled entries. Estimates under "By
		// Status" and contacts under "By Type" skip it, and "By Priority" always gets it. An
		// unmatched menu name returns an empty list.
		List<DropDown> dropDownList = new ArrayList<DropDown>();
		List<DropDown> dropDown;
		DropDown dd;
		if ("By Status".equals(menuName)) {
			dropDown = homeViewsObject.getStatusesEnabled();
			if(objectId != AppConstants.OBJECT_ESTIMATES) {
				dd = new DropDown();
				dd.setName("All");
				dd.setId("-2");
				dropDownList.add(dd);
			}
			dropDownList.addAll(dropDown);
		}else if("By Priority".equals(menuName)){
			dropDown = homeViewsObject.getPrioritiesEnabled();
			dd = new DropDown();
			dd.setName("All");
			dd.setId("-2");
			dropDownList.add(dd);
			dropDownList.addAll(dropDown);
		} else if("By Type".equals(menuName)) {
			dropDown = homeViewsObject.getTypeEnabled();
			if(AppConstants.OBJECT_CONTACTS != objectId) {
				dd = new DropDown();
				dd.setName("All");
				dd.setId("-2");
				dropDownList.add(dd);
			}
			dropDownList.addAll(dropDown);
		}
		return dropDownList;
	}

	/**
	 * Inner class for List Tab Pager
	 * 
	 */
	public static class ListPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Pages are built up front and held here; getPageTitle indexes tabNames by page position,
		 * so tabNames must be at least as long as fragments.
		 */
		private final List<Fragment> fragments;
		private final List<String> tabNames;

		public ListPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> tabNames) {
			super(fm);
			this.fragments = fragments;
			this.tabNames = tabNames;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instance instead of creating one, so each position maps to the
			// fragment built for it in getFragmentList.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
			// so all pages are recreated then.
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return tabNames.get(position);
		}
	}

}
