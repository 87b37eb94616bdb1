/*
 * Fills in ObjectCreate's save URL, parameter name and record for contacts. The screen is preset
 * from the arguments: the phone field from "Phone Number" and the description from "message".
 * getObjectData refuses a blank name and otherwise builds the JSON record that ObjectCreate posts.
 */
package com.velviza.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velviza.apputil.AlertDialogUtil;
import com.velviza.common.ObjectCreate;
import com.velviza.followups.R;
import com.velviza.followups.VelvizaHomePage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The contact create screen: the phone number (and the SMS text, if given) come from the
 * arguments; the user types the name.
 */
public class ContactCreate extends ObjectCreate {

	private EditText etName;
	private EditText etPhone;
	private EditText etDescription;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contact_create, container, false);
		etName = (EditText) view.findViewById(R.id.et_contact_name);
		etPhone = (EditText) view.findViewById(R.id.et_contact_phone);
		etDescription = (EditText) view.findViewById(R.id.et_contact_description);
		// The key contains a space; a missing argument gives null, which setText shows as an empty
		// field.
		etPhone.setText(getArguments().getString("Phone Number"));
		etDescription.setText(getArguments().getString("message"));
		// onHiddenChanged fires only on later show/hide changes, so this call sets the action bar
		// title the first time the screen appears.
		onHiddenChanged(false);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			((VelvizaHomePage) getActivity()).updateActionBarDetails(getString(R.string.new_contact), "");
		}
	}

	@Override
	protected String getSaveUrl() {
		return "dao/v6/contacts?a=save";
	}

	@Override
	protected String getDataParamName() {
		return "contactData";
	}

	@Override
	protected JSONObject getObjectData() throws JSONException {
		String name = etName.getText().toString().trim();
		// The name is trimmed first, so spaces alone count as blank; returning null makes
		// ObjectCreate send nothing.
		if ("".equals(name)) {
			new AlertDialogUtil().alertDialogBuilder(getActivity(), getString(R.string.enter_contact_name), 1, null,
					null, 0, null);
			return null;
		}
		JSONObject contact = new JSONObject();
		contact.put("fullName", name);
		// The number always goes as a one-element array, even when the field is empty: "" becomes
		// [""].
		contact.put("phoneNumbers", new JSONArray().put(etPhone.getText().toString().trim()));
		contact.put("description", etDescription.getText().toString().trim());
		return contact;
	}
}
