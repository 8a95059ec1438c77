/*
 * An indivisible alignment piece reported by project, carrying a fuzziness flag and a map from
 * target offsets back to source offsets.
 */
package com.id.shared.text;

public interface AtomicStringAlignment extends StringAlignment {
	boolean isFuzzy();

	int inverseMap(int idx);
}
