package com.id.shared.jira.config;

/**
 * Mapping Mantis {@link MantisStatus} -> int mit {@link MantisStatus}
 *
 */
public interface MantisStatusConfig {

	/**
	 * Returns the Mantis status integer for a state, e.g. ERLEDIGT gives 80.
	 */
	public int getStatus(MantisStatus mantisState);
}
