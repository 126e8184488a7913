package com.garmerex.gdpc.lib.manager;

import com.garmerex.gdpc.controller.handler.base.Responsable;
import com.garmerex.gdpc.controller.handler.base.ResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps running requests' handlers by key, so that a re-created screen can attach itself to the
 * request its earlier instance started. Used on the main thread only.
 */
public class ResponseManager
{
    private static ResponseManager instance;

    private final Map<String, ResponseHandler> responses = new HashMap<>();

    public static ResponseManager getInstance()
    {
        if (instance == null) {
            instance = new ResponseManager();
        }

        return instance;
    }

    public void addResponse(String key, ResponseHandler handler, Responsable target)
    {
        handler.setResponseKey(key);
        handler.attach(target);
        // A handler already kept under the key is replaced, and it is not detached here.
        responses.put(key, handler);
    }

    /**
     * Does nothing when no handler is kept under the key.
     *
     * @return whether a handler was kept under the key
     */
    public boolean attach(String key, Responsable target)
    {
        ResponseHandler handler = responses.get(key);
        if (handler != null) {
            handler.attach(target);
        }
        // Shows whether the screen got its earlier request back. With false, the caller has no
        // running request to wait for.
        return handler != null;
    }

    /**
     * Stops delivery to the attached screen; the handler stays kept.
     */
    public void detach(String key)
    {
        ResponseHandler handler = responses.get(key);
        if (handler != null) {
            handler.detach();
        }
    }

    public void removeResponse(String key)
    {
        // Detached first, so that the handler delivers to no screen once it is no longer kept.
        detach(key);
        responses.remove(key);
    }
}
