/*
 * Splits a code string on semicolons and commas into a trimmed list with empty entries dropped.
 */
package com.id.shared.jira;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CodeUtil {

	public static List<String> splitCodes(String codeString) {
		return splitCodes(codeString, true);
	}

	/**
	 * Returns null for null input. E.g. " A 1; ,B" splits into " A 1", " ", "B", trims to "A 1",
	 * "", "B" and drops the empty one, giving ["A 1","B"], or ["A1","B"] when keepSpaces is false.
	 */
	public static List<String> splitCodes(String codeString, boolean keepSpaces) {
		if (codeString == null) {
			return null;
		}
		String[] codes = codeString.split("[;,]");
		List<String> codesList = Arrays.asList(codes);
		// Copied into an ArrayList because the Arrays.asList view does not support the iterator
		// removal below.
		List<String> result = new ArrayList<String>();
		result.addAll(codesList);
		for (int i = 0; i < result.size(); i++) {
			result.set(i, result.get(i).trim());
			if (!keepSpaces) {
				result.set(i, result.get(i).replaceAll("\\s", ""));
			}
		}
		for (Iterator<String> iterator = result.iterator(); iterator.hasNext();) {
			String next = iterator.next();
			if (next.equals("")) {
				iterator.remove();
			}
		}
		return result;
	}
}
