package com.id.shared.gnuplot;

import java.util.Comparator;

/**
 * Compares strings as integers. For a non-integer, leading digits and suffix are split: "12ab"
 * becomes 12 and "ab", and equal numbers then compare by suffix. A string without leading digits,
 * such as "unknown", compares with the other string as text.
 */
public class IntegerCompator implements Comparator<String> {
	public int compare(String o1, String o2) {
		Integer i1 = null;
		Integer i2 = null;
		try {
			i1 = Integer.valueOf(o1);
			i2 = Integer.valueOf(o2);
		} catch (Exception e) {
			String o1Norm = o1.replaceAll("^([0-9]*)(.*)$", "$1 $2");
			String o2Norm = o2.replaceAll("^([0-9]*)(.*)$", "$1 $2");
			String[] o1Split = o1Norm.split(" ");
			String[] o2Split = o2Norm.split(" ");
			if (o1Split.length<=0 || o2Split.length<=0) {
				return 0;
			}
			if (o1Split[0].length() == 0 || o2Split[0].length() == 0) {
				return o1.compareTo(o2);
			}
			i1 = Integer.valueOf(o1Split[0]);
			i2 = Integer.valueOf(o2Split[0]);
			if (i1.equals(i2)) {
				return (o1Split.length>1 ? o1Split[1] : "").compareTo(o2Split.length>1 ? o2Split[1] : "");
			}
		}
		
		return i1-i2;
	}
}
