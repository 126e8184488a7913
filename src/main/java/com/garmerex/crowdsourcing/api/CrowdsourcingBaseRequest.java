/*
 * Every request through this class asks for JSON and, when the subclass returns a token, sends an
 * Authorization header of the form "Local <token>". The headers are built once in the constructor
 * and returned unchanged by getHeaders.
 */
package com.garmerex.crowdsourcing.api;

import com.android.volley.AuthFailureError;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public abstract class CrowdsourcingBaseRequest<T> extends BaseGsonRequest<T> {

    private Map<String, String> mHeaders = new HashMap<>(2);

    public CrowdsourcingBaseRequest(int method, String url, Gson gson) {
        super(method, url, gson);
        mHeaders.put("Accept", "application/json");
        // This subclass hook runs inside the superclass constructor, before subclass fields are
        // assigned, so an override must not rely on its own instance fields.
        String token = getAuthorizationToken();
        if (token != null) {
            mHeaders.put("Authorization", "Local " + getAuthorizationToken());
        }
    }

    public CrowdsourcingBaseRequest(int method, String url) {
        this(method, url, new Gson());
    }

    public abstract String getAuthorizationToken();

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

}
