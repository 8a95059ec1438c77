/*
 * Stand-in for org.regenstrief.ucum.Dimension: not the vendor's code; written from the callers in
 * com.id.shared.ucum. The exponents of the UCUM base dimensions, computed by org.fhir:ucum.
 */
package org.regenstrief.ucum;

import java.util.Arrays;

public class Dimension {

	/** org.fhir:ucum base dimension letters in index order: length, mass, time, angle, temperature, charge, luminosity */
	static final String DIMS = "LMTACQF";

	private final int[] exponents = new int[DIMS.length()];

	void add(char dim, int exponent) {
		exponents[DIMS.indexOf(dim)] += exponent;
	}

	public static int getMax() {
		return DIMS.length();
	}

	public int elementAt(int index) {
		return exponents[index];
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Dimension && Arrays.equals(exponents, ((Dimension) o).exponents);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(exponents);
	}

	@Override
	public String toString() {
		return Arrays.toString(exponents);
	}
}
