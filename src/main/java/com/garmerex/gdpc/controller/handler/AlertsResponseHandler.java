/*
 * Builds a list of alerts from a successful response and reads the Content-Range header to decide
 * whether the server holds further alerts. Both results are handed to the attached fragment once
 * the request finishes.
 */
package com.garmerex.gdpc.controller.handler;

import android.text.TextUtils;

import com.garmerex.alerts.controller.builder.AlertBuilder;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.gdpc.controller.handler.base.ResponseHandler;

import java.util.List;

public class AlertsResponseHandler extends ResponseHandler {
    private List<Alert> alerts;
    private boolean moreAvailable = false;
    @Override
    public void onSuccess() {
        alerts = AlertBuilder.buildListAlerts(getContent());
        String range = getConnectionInfo().responseHeaders.get("Content-Range");
        if (!TextUtils.isEmpty(range)) {
            String[] content = range.split("/");
            String[] requested = content[0].split("-");
            int max = Integer.parseInt(content[1]);
            int upTo = Integer.parseInt(requested[1]);
            // The header is read as start-end/total with end counted from zero: 0-24/100 gives
            // upTo 24 and 24 < 99, so more exist, while 75-99/100 gives 99 and leaves the flag
            // false.
            if (upTo < max - 1) {
                moreAvailable = true;
            }
        }
    }

    @Override
    public void onFinish(boolean devMode) {
        super.onFinish(devMode);
        if (getFragment() != null) {
            getFragment().handleResponse(alerts, moreAvailable);
        }
    }
}
