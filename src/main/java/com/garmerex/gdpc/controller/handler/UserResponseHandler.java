/*
 * Deserializes a successful JSON response into a User with the Gson setup from AlertBuilder;
 * getUser stays null before onSuccess or when no content arrived.
 */
package com.garmerex.gdpc.controller.handler;

import com.garmerex.alerts.controller.builder.AlertBuilder;
import com.garmerex.alerts.model.User;
import com.garmerex.gdpc.controller.handler.base.ResponseHandler;

public class UserResponseHandler extends ResponseHandler {
    private User user;
    public User getUser() {
        return user;
    }
    @Override
    public void onSuccess() {
        if (getContent() != null) {
            user = AlertBuilder.getGsonBuilder().fromJson(getContent(), User.class);
        }
    }
}
