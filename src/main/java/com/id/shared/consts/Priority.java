/*
 * Process priority levels as consecutive ints, from LOWEST 0 up to CRITICAL 5, so a larger value
 * means a higher priority.
 */
package com.id.shared.consts;

/**
 * Konstanten fuer die Prioritäten von Prozessen
 */

public class Priority {
    public static final transient int LOWEST     = 0;
    public static final transient int LOWER      = 1;
    public static final transient int NORMAL     = 2;
    public static final transient int HIGHER     = 3;
    public static final transient int HIGHEST    = 4;
    public static final transient int CRITICAL    = 5;
}
