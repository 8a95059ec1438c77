/*
 * Pairs a field id with a value array for BugtrackerAccess.updateIssue, plus a
 * hasCustomFieldOptions flag.
 */
package com.id.shared.jira;

public class IssueField {
	public String fieldID;
	public Object[] fieldValues;
	boolean hasCustomFieldOptions;

	public IssueField(String fieldID, Object fieldValues) {
		this(fieldID, fieldValues, false);
	}

	/**
	 * Always wraps the single value in a one-element array, which is why setValue can write index
	 * 0; a null value becomes [null], not a null array.
	 */
	public IssueField(String fieldID, Object fieldValue, boolean hasCustomFieldOptions) {
		this.hasCustomFieldOptions = hasCustomFieldOptions;
		this.fieldID = fieldID;
		this.fieldValues = new Object[] { fieldValue };
	}

	public String[] getFields() {
		if (fieldValues == null) {
			return null;
		}
		String[] values = new String[fieldValues.length];
		for (int i = 0; i < fieldValues.length; i++) {
			// String.valueOf turns a null element into the text "null".
			values[i] = String.valueOf(fieldValues[i]);
		}
		return values;
	}

	public String getFieldID() {
		return fieldID;
	}

	public boolean hasCustomFieldOptions() {
		return hasCustomFieldOptions;
	}

	public void setHasCustomFieldOptions(boolean hasCustomFieldOptions) {
		this.hasCustomFieldOptions = hasCustomFieldOptions;
	}

	public void setValue(String value) {
		fieldValues[0] = value;
	}
}
