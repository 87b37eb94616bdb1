package com.velviza.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.velviza.apputil.AppCommonUtil;
import com.velviza.apputil.OnHttpResponse;
import com.velviza.configdata.VelvizaGlobalConfigData;
import com.velviza.followups.R;
import com.velviza.followups.VelvizaHomePage;
import com.velviza.httpmanager.ConnectionList;
import com.velviza.httpmanager.VelvizaNameValuePair;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A create screen of an object: Create saves the form on the server; a created answer shows the
 * toast and goes back.
 */
public abstract class ObjectCreate extends Fragment implements OnHttpResponse {

	/**
	 * The save URL and the name of the parameter that carries the record.
	 */
	protected abstract String getSaveUrl();

	protected abstract String getDataParamName();

	/**
	 * The record to save, or null when the form is not complete (the subclass tells the user).
	 */
	protected abstract JSONObject getObjectData() throws JSONException;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.activities_create, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			getActivity().onBackPressed();
			return true;
		}
		if (item.getItemId() != R.id.action_create) {
			return super.onOptionsItemSelected(item);
		}
		AppCommonUtil commonUtil = new AppCommonUtil(getActivity());
		if (!commonUtil.isConnectingToInternet()) {
			commonUtil.showConfirmation(null);
			return true;
		}
		try {
			JSONObject objectData = getObjectData();
			if (objectData != null) {
				ConnectionList params = new ConnectionList();
				params.add(new VelvizaNameValuePair("sessionKey", VelvizaGlobalConfigData.getSessionKey()));
				params.add(new VelvizaNameValuePair(getDataParamName(), objectData.toString()));
				commonUtil.executeHttpCall(getActivity(), getSaveUrl(), params, this, "post", "ObjectCreate", false, true);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	@Override
	public void onHttpResponse(String responseString, String fromObject) throws JSONException {
		if (isVisible() && "yes".equals(new JSONObject(responseString).optString("isCreated"))) {
			((VelvizaHomePage) getActivity()).showToast(getString(R.string.object_created));
			getFragmentManager().popBackStack();
		}
	}
}
