package com.velviza.interfaces;

import android.database.Cursor;

import com.velviza.followups.data.DropDown;

import java.util.List;

/**
 * What an object's list views are built from: its enabled statuses, priorities and types, its
 * collaboration options, the key of its record id, its list fields and sort columns, and its
 * no-data icon and search hints.
 */
public interface HomeViewsObject {

	List<DropDown> getStatusesEnabled();

	List<DropDown> getPrioritiesEnabled();

	List<DropDown> getTypeEnabled();

	List<String> getCollaborationOptions();

	String getObjectRefIdKey();

	int getNoDataIcon();

	String getSearchTextHint();

	String getSearchTextResultHint();

	List<String> getListFields();

	Cursor getSortColumns();
}
