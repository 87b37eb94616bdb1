package com.velviza.apputil;

import com.velviza.followups.data.DropDown;

/**
 * Told when an assignee or associate row is removed, or an associate is chosen.
 */
public interface OnUpdateAssociate {
	void deleteAssociate(DropDown associate);

	void deleteAssignee(DropDown assignee);

	void updateAssociate(DropDown associateData, String appName);
}
