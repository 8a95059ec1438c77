/*
 * Decides access to an EPA element for one operation, passed as one of the single-letter codes
 * below.
 */
package com.id.shared.app.epa;

import java.util.Set;

import org.w3c.dom.Element;

public interface EpaAccessChecker {
    char OPERATION_CREATE = 'C';
    char OPERATION_READ = 'R';
    char OPERATION_UPDATE = 'U';
    char OPERATION_DELETE = 'D';
    char OPERATION_EXECUTE = 'X';

    boolean checkAccess(EPA epaSammler, Element node, char operation);

    Set<String> getFilteredElements();

    void clear();
}
