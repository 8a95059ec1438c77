/*
 * A fixed set of eight named EPA parts, from DIAGNOSES to COMMENTS.
 */
package com.id.shared.app.epa;

public enum EpaParts {
    DIAGNOSES, PROCEDURES, TREATMENTS, PRESCRIPTIONS, STAYS, LINKS, ADMINISTRATIONS, COMMENTS
}
