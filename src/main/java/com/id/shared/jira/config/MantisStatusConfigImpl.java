/*
 * Maps each MantisStatus to its number, rising in steps from 20 for NEU to 90 for GESCHLOSSEN.
 */
package com.id.shared.jira.config;

public class MantisStatusConfigImpl implements MantisStatusConfig {

	@Override
	public int getStatus(MantisStatus mantisState) {

		switch (mantisState) {
		case NEU:
			return 20;
		case ANERKANNT:
			return 30;
		case BESTAETIGT:
			return 40;
		case ZUGEWIESEN:
			return 50;
		case ERLEDIGT:
			return 80;
		case GESCHLOSSEN:
			return 90;

		// No current constant reaches this 0.
		default:
			return 0;
		}
	}
}
