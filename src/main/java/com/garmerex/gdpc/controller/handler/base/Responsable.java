/*
 * Callback through which a response handler delivers parsed results and whether more exist.
 */
package com.garmerex.gdpc.controller.handler.base;

public interface Responsable<T> {
    public void handleResponse(T results, boolean moreAvailable);
}
