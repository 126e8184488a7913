/*
 * Reads the new user's id from the JSON object of a successful response; getId returns null before
 * onSuccess or when no content arrived.
 */
package com.garmerex.gdpc.controller.handler;

import com.garmerex.gdpc.controller.handler.base.ResponseHandler;

public class CreateUserResponseHandler extends ResponseHandler {
    private String id;
    public String getId() {
        return id;
    }
    @Override
    public void onSuccess() {
        if (getContent() != null) {
            id =  getContent().getAsJsonObject().get("id").getAsString();
        }
    }
}
