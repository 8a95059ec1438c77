package com.id.shared.app.progress;

/**
 * Constants shared by all progressors.
 */
public interface ProgressConstants {
}
