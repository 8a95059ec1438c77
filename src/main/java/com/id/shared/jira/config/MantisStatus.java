/*
 * Lists Mantis issue statuses, converted to numbers by MantisStatusConfigImpl.
 */
package com.id.shared.jira.config;

/**
 * Moegliche Mantis Status
 *
 */
public enum MantisStatus {

	NEU, ANERKANNT, BESTAETIGT, ZUGEWIESEN, ERLEDIGT, GESCHLOSSEN
}
