/*
 * Holds one mutable choice for a list or menu: an id, a dependent id, a display name, a type and
 * type code, a subject, a custom message and a checked flag. Every field starts as null or false
 * and is filled only through its setter, so a reader has to allow for null in any field that was
 * never set.
 */
package com.velviza.followups.data;

/**
 * One selectable value: a record, a status, an employee or a device row, depending on the caller.
 */
public class DropDown {

	private String id;
	private String dependentId;
	private String name;
	private String type;
	private String typeCode;
	private String subject;
	private String customMessage;
	/**
	 * Selection state; it stays false until setChecked is called.
	 */
	private boolean checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDependentId() {
		return dependentId;
	}

	public void setDependentId(String dependentId) {
		this.dependentId = dependentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getCustomMessage() {
		return customMessage;
	}

	public void setCustomMessage(String customMessage) {
		this.customMessage = customMessage;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
