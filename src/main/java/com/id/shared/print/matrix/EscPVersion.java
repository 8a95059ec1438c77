/*
 * Lists two ESC/P versions, V1 and V2, with no data or behaviour.
 */
package com.id.shared.print.matrix;

public enum EscPVersion {
    V1, V2;
}
