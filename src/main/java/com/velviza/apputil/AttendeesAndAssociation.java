/*
 * Lists the server's employees or contacts as checkable rows and acts on one tap. tags chooses the
 * mode and must be set through one of the init methods before the view is created. onCreateView
 * requests the list, and onHttpResponse fills records and the rows in the same order. A tap then
 * either adds an employee row to the given container or passes a contact to the creating fragment,
 * then pops the back stack.
 */
package com.velviza.apputil;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.velviza.activities.followups.CreateFollowups;
import com.velviza.configdata.VelvizaGlobalConfigData;
import com.velviza.followups.AppAnalyticsUtil;
import com.velviza.followups.R;
import com.velviza.followups.VelvizaHomePage;
import com.velviza.followups.data.DropDown;
import com.velviza.httpmanager.ConnectionList;
import com.velviza.httpmanager.VelvizaNameValuePair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker of the server's employees ("Assigned": the pick is added to the assignee container) or of
 * the records to associate ("Association": the pick goes back to the creating fragment). The ids
 * in "TagsChecked" show as already chosen. It closes itself after a pick.
 */
public class AttendeesAndAssociation extends Fragment implements OnHttpResponse {

	/**
	 * Any tags value other than this gives the contact (association) mode.
	 */
	private static final String ASSIGNED = "Assigned";
	private String tags;
	/**
	 * Set only by the container overload of initAttendeesAndAssociation, so it is only filled in
	 * Assigned mode.
	 */
	private LinearLayout attendeesContainer;
	/**
	 * Set only by the callback overload, so it is only filled in association mode.
	 */
	private CreateFollowups associateCallBack;
	/**
	 * The row at position n is records.get(n), because names and records are added in one loop.
	 */
	private final List<DropDown> records = new ArrayList<DropDown>();
	private ListView listView;

	public void initAttendeesAndAssociation(LinearLayout attendeesContainer, String tags) {
		this.attendeesContainer = attendeesContainer;
		this.tags = tags;
	}

	public void initAttendeesAndAssociation(String tags, CreateFollowups associateCallBack) {
		this.tags = tags;
		this.associateCallBack = associateCallBack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_list, container, false);
		listView = (ListView) view.findViewById(R.id.common_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// getArguments() is read without a null check, so the fragment must be created with
		// arguments that include analytics_screenName.
		AppAnalyticsUtil.setAnalytics(getArguments().getString("analytics_screenName") + ": " + tags);
		// Called once by hand to set the action bar title on first show; the framework calls
		// onHiddenChanged only on later hide or show.
		onHiddenChanged(false);

		ConnectionList params = new ConnectionList();
		params.add(new VelvizaNameValuePair("sessionKey", VelvizaGlobalConfigData.getSessionKey()));
		String url = ASSIGNED.equals(tags) ? "dao/v6/employees?a=getAll" : "dao/v6/contacts?a=getAll";
		// The tags value doubles as the request tag. The call is not background, so the progress
		// overlay shows, and a "Settings Updated" answer is resent.
		new AppCommonUtil(getActivity()).executeHttpCall(getActivity(), url, params, this, "post", tags, false, true);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The host activity must be a VelvizaHomePage, or the cast fails.
		if (!hidden && getActivity() != null) {
			int title = ASSIGNED.equals(tags) ? R.string.assigned_to_string : R.string.associated_with_string;
			((VelvizaHomePage) getActivity()).updateActionBarDetails(getString(title),
					getArguments().getString("headerTitle"));
		}
	}

	@Override
	public void onHttpResponse(String responseString, String fromObject) throws JSONException {
		// The answer can arrive after the fragment has left its activity, and the code below needs
		// getActivity().
		if (!isAdded()) {
			return;
		}
		// optJSONArray gives null when "data" is missing, and the loop test then adds no rows.
		JSONArray data = new JSONObject(responseString).optJSONArray("data");
		List<String> checked = getArguments().getStringArrayList("TagsChecked");
		List<String> names = new ArrayList<String>();
		for (int index = 0; data != null && index < data.length(); index++) {
			JSONObject record = data.getJSONObject(index);
			DropDown dropDown = new DropDown();
			// Employees keep employeeId with the employee object id. Contacts keep contactId with
			// the contacts object id, which pick later turns into an icon name.
			if (ASSIGNED.equals(tags)) {
				dropDown.setId(record.optString("employeeId"));
				dropDown.setDependentId(AppConstants.OBJECT_EMPLOYEE.toString());
				dropDown.setType("Employees");
			} else {
				dropDown.setId(record.optString("contactId"));
				dropDown.setDependentId(AppConstants.OBJECT_CONTACTS.toString());
				dropDown.setType(AppConstants.APP_NAME_CONTACTS);
			}
			dropDown.setName(record.optString("fullName"));
			records.add(dropDown);
			names.add(dropDown.getName());
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_checked, names));
		// Checks come after setAdapter. For example, with TagsChecked ["12"], a record with id
		// "12" at position 3 shows row 3 ticked.
		for (int index = 0; index < records.size(); index++) {
			listView.setItemChecked(index, checked != null && checked.contains(records.get(index).getId()));
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pick(records.get(position));
			}
		});
	}

	private void pick(DropDown dropDown) {
		Context context = getActivity();
		AppCommonUtil commonUtil = new AppCommonUtil(context);
		if (ASSIGNED.equals(tags)) {
			// skipDuplicate is true, so an employee already in the container is not added twice. A
			// null callback means removing the row tells no one.
			commonUtil.updateAttendeesAndAssociations(context, dropDown, attendeesContainer, R.drawable.employee, true,
					null, "", null, true, false);
		} else {
			// The drawable is found by the lowercased app name of the contacts object id.
			// getIdentifier gives 0 when no drawable has that name.
			int icon = getResources().getIdentifier(commonUtil.getObjectToApp(dropDown.getDependentId()).toLowerCase(),
					AppConstants.DRAWABLE, context.getPackageName());
			associateCallBack.updateAssociate(dropDown, icon);
		}
		// One tap ends the picker.
		getFragmentManager().popBackStack();
	}
}
