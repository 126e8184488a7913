/*
 * Classifies a Volley NetworkResponse as success, timeout or failure, and uses that to notify an
 * async listener or write a log line. A null response counts as a timeout, a 2xx status as
 * success, and anything else as failure.
 */
package com.garmerex.crowdsourcing.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.garmerex.crowdsourcing.Crowdsourcing;
import com.garmerex.crowdsourcing.CubeLog;

public class NetworkResponseUtils {

    public static void informListener(@Nullable NetworkResponse networkResponse,
                                      @Nullable Crowdsourcing.AsyncRequestListener listener) {

        // With no listener nothing happens, and the failure callback gets no error object.
        if (listener != null) {
            if (isSuccess(networkResponse)) {
                listener.onSuccess();
            } else if (isTimeout(networkResponse)) {
                listener.onTimeout();
            } else {
                listener.onFailure(null);
            }
        }
    }

    public static boolean isSuccess(@Nullable NetworkResponse networkResponse) {
        // The timeout check runs first, so a null response is never dereferenced; for example, 204
        // succeeds while 300 or 404 fail.
        return !isTimeout(networkResponse) &&
                networkResponse.statusCode >= 200 &&
                networkResponse.statusCode < 300;
    }

    public static boolean isTimeout(@Nullable NetworkResponse networkResponse) {
        return networkResponse == null;
    }

    public static void log(@NonNull String requestName,
                           @Nullable NetworkResponse networkResponse) {

        // Same three-way order as informListener, so statusCode is read in the first and last
        // branches only when the response is non-null.
        if (isSuccess(networkResponse)) {
            CubeLog.i(requestName + " got " + networkResponse.statusCode + " back from server");
        } else if (isTimeout(networkResponse)) {
            CubeLog.w(requestName + " timed out");
        } else {
            CubeLog.w(requestName + " got " + networkResponse.statusCode + " back from server");
        }
    }
}
