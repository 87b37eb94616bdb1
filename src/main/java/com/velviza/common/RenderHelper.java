/*
 * Lists as abstract getters the per-object data the rendering screens read: web layout, config and
 * app name strings, search and empty-list texts and icon, dropdown lists, collaboration options,
 * privileges, default home page, teams, list layouts and quick links. A subclass supplies each
 * value for its own object.
 */
package com.velviza.common;

import android.content.Context;
import android.os.Bundle;

import com.velviza.contentproviders.ListHelper;
import com.velviza.followups.data.DropDown;

import org.json.JSONArray;

import java.util.List;
import java.util.Map;

/**
 * What an object's helper tells the screens that render it.
 */
public abstract class RenderHelper {

	/**
	 * Kept for subclasses; neither final nor set anywhere except the constructor.
	 */
	protected Context context;

	public RenderHelper(Context context) {
		this.context = context;
	}

	public abstract String getObjectWebLayout();

	public abstract String getAppName();

	public abstract String getSearchHint();

	public abstract String getEmptyMessage();

	public abstract int getEmptyDataIcon();

	public abstract List<DropDown> getAddressTypes();

	public abstract List<DropDown> getTagsList();

	public abstract List<DropDown> getEmailTemplateList();

	public abstract String getConfigData();

	public abstract List<String> getCollaborationOptions();

	public abstract Map<String, String> getCollaborationOptionsMap();

	public abstract String getObjectRefIdKey();

	public abstract String getAssociationType();

	public abstract Bundle getPrivilegeInfo();

	public abstract String getDefaultHomePage();

	public abstract String getDefaultHomePageMenuId();

	public abstract List<DropDown> getTeams();

	public abstract List<ListHelper> getListLayout();

	public abstract JSONArray getQuickLinks();

	public abstract JSONArray getCollaborationArray();
}
