/*
 * Holds the signed-in user's profile as plain fields, which DefaultConstants fills from stored
 * preferences. The date format and time zone start at defaults that remain when nothing is stored.
 * The three lists start empty, so reads need no null check unless a setter is handed null.
 */
package com.velviza.followups.data;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The signed-in user's data as sign-in left it: employee, date format, time zone, privilege codes
 * and the object ids the user may open and manage.
 */
public class UserData {

	private String employeeId;
	private String employeeName;
	private String dateFormat = "MM/dd/yyyy";
	/**
	 * The zone is read when the object is constructed, so it is the device zone at that moment,
	 * not when the getter is called.
	 */
	private String timeZoneCode = TimeZone.getDefault().getID();
	/**
	 * Codes are kept as the strings stored, in stored order, with any duplicates.
	 */
	private List<String> privileges = new ArrayList<String>();
	private List<String> accessObjects = new ArrayList<String>();
	private List<String> manageObjects = new ArrayList<String>();

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getTimeZoneCode() {
		return timeZoneCode;
	}

	public void setTimeZoneCode(String timeZoneCode) {
		this.timeZoneCode = timeZoneCode;
	}

	public List<String> getPrivileges() {
		return privileges;
	}

	public void setPrivileges(List<String> privileges) {
		this.privileges = privileges;
	}

	public List<String> getAccessObjects() {
		return accessObjects;
	}

	public void setAccessObjects(List<String> accessObjects) {
		this.accessObjects = accessObjects;
	}

	public List<String> getManageObjects() {
		return manageObjects;
	}

	public void setManageObjects(List<String> manageObjects) {
		this.manageObjects = manageObjects;
	}
}
