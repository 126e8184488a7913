/*
 * Turns a successful JSON response into one Alert in onSuccess, then on finish hands it to the
 * attached fragment, if there is one, with moreAvailable always false.
 */
package com.garmerex.gdpc.controller.handler;

import com.garmerex.alerts.controller.builder.AlertBuilder;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.gdpc.controller.handler.base.ResponseHandler;

public class AlertDetailsResponseHandler extends ResponseHandler {
    private Alert alert;
    @Override
    public void onSuccess() {
        alert = AlertBuilder.buildAlert(getContent());
    }
    @Override
    public void onFinish(boolean devMode) {
        super.onFinish(devMode);
        if (getFragment() != null) {
            getFragment().handleResponse(alert, false);
        }
    }
}
