package com.id.shared.app.rules.arden;

import java.io.InputStream;

/**
 * An object representing a real Arden rule lying 'somewhere'.
 */
public interface ArdenRule {

    /**
     * Get the full Title of this Arden rule.
     *
     * @return The full title of this rule.
     */
    public String getTitle();

    /**
     * Gets the general stream from where we read the raw Arden rule in.
     *
     * @return The stream where our rule is lying in
     */
    public InputStream getStream();
}
