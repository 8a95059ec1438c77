package com.id.shared.xml.partialdom;

/**
 * see {@link PartialDomParser#addAbortCallback(AbortCallback)}
 *
 */
public interface AbortCallback {

    /**
     * called when the {@link PartialDomParser#abort()} method was called
     * by one of the {@link ElementCallback} or {@link StartElementCallback}s
     */
    void onAbort();
}
