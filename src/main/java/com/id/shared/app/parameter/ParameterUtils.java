/*
 * Shared string constants and lazily built two-item option lists, usable as combo box content.
 */
package com.id.shared.app.parameter;

import java.util.ArrayList;
import java.util.List;

public final class ParameterUtils {

	public static final String STRING_TRUE = "true"; //$NON-NLS-1$
	public static final String STRING_FALSE = "false"; //$NON-NLS-1$
	public static final String STRING_YES = "yes"; //$NON-NLS-1$
	public static final String STRING_NO = "no"; //$NON-NLS-1$
	
	private ParameterUtils() {
		
	}
	
	private static List<String> trueFalseList;
	private static List<String> yesNoList;
	
	public static List<String> getTrueFalseList() {
		// Built on the first call; later calls return the same mutable list instance, so a
		// caller's changes are seen by every later caller.
		if (trueFalseList == null) {
			trueFalseList = new ArrayList<>();
			trueFalseList.add(STRING_TRUE);
			trueFalseList.add(STRING_FALSE);
		}
		return trueFalseList;
	}
	
	public static List<String> getYesNoList() {
		if (yesNoList == null) {
			yesNoList = new ArrayList<>();
			yesNoList.add(STRING_YES);
			yesNoList.add(STRING_NO);
		}
		return yesNoList;
	}
}
