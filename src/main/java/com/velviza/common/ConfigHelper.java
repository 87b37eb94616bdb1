/*
 * Answers whether the user may manage an object by looking up the object id, as a decimal string,
 * in the user data's manage-objects list.
 */
package com.velviza.common;

import com.velviza.followups.data.DefaultConstants;

/**
 * The signed-in user's rights on objects.
 */
public class ConfigHelper {

	public static boolean hasManagePrivilege(Long objectId) {
		return DefaultConstants.getDefaultConstantsInstance().getUserData().getManageObjects()
				.contains(String.valueOf(objectId));
	}
}
