/*
 * Base for the JSON handlers: it holds a key and the Responsable, expected to be a Fragment, that
 * receives results. Subclasses parse the content in onSuccess and deliver it in onFinish only
 * while a receiver is attached.
 */
package com.garmerex.gdpc.controller.handler.base;

import android.app.Fragment;

import net.callumtaylor.asynchttp.response.JsonResponseHandler;

public abstract class ResponseHandler extends JsonResponseHandler {
    private Responsable fragment;
    private String responseKey;

    public String getResponseKey() {
        return responseKey;
    }

    public void setResponseKey(String responseKey) {
        this.responseKey = responseKey;
    }

    public Responsable getFragment() {
        return fragment;
    }

    /**
     * Content-parsing errors are printed and passed on, so the request counts as failed.
     */
    public void generateContent() {
       try {
           super.generateContent();
       } catch (Exception e) {
           e.printStackTrace();
           throw e;
       }
    }

    /**
     * The default does nothing, so a handler that only reads the content later need not override
     * it.
     */
    public void onSuccess() {

    }

    public void attach(Responsable fragment) {
        // The check applies only when assertions are enabled.
        assert fragment instanceof Fragment;
        this.fragment = fragment;
    }

    public void detach() {
        // With the reference cleared, the subclasses' onFinish skips delivery, since each tests
        // getFragment for null.
        fragment = null;
    }

}
