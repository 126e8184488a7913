/*
 * Base Volley request that turns an optional request body into JSON with Gson and parses the
 * response into T. Subclasses supply the body and its Type, the response Type, and a FinishedEvent
 * factory. Volley calls parseNetworkResponse first on its network thread, which keeps the raw
 * response. Then deliverResponse or deliverError creates a FinishedEvent and fills it with that
 * response and the data or the error. For GET requests, getUrl appends getParams as a query
 * string.
 */
package com.garmerex.crowdsourcing.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garmerex.crowdsourcing.CubeLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;

import lombok.Data;

public abstract class BaseGsonRequest<T> extends Request<T> {

    protected Gson gson;

    private NetworkResponse networkResponse;

    public BaseGsonRequest(int method, String url, Gson gson) {
        // The Volley error listener is null; errors reach the deliverError override instead.
        super(method, url, null);
        this.gson = gson;
    }

    public BaseGsonRequest(int method, String url) {
        this(method, url, new Gson());
    }

    @Override
    public void deliverError(VolleyError error) {
        if (error.networkResponse != null) {
            // The error body bytes are decoded with the platform default charset, only for
            // logging.
            CubeLog.e(new String(error.networkResponse.data), error);
        } else {
            CubeLog.e("Network error", error);
        }
        FinishedEvent<T> finishedEvent = createEvent();
        try {
            finishedEvent.setNetworkResponse(error.networkResponse);
            finishedEvent.setError(error);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!isCanceled()) {
            }
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        CubeLog.d("Getting body for request: " + hasBody());
        if (hasBody()) {
            try {
                // Serializing with the declared Type lets Gson pick the adapter for that type,
                // including generic ones, rather than the runtime class.
                String value = gson.toJson(getRequestBody(), getRequestBodyType());
                CubeLog.d("Body: " + value);
                return value.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Reached when there is no JSON body or UTF-8 encoding fails. Volley's default body is
        // then used, which is built from getParams.
        return super.getBody();
    }

    @Override
    public String getBodyContentType() {
        String contentType;
        // The content type follows hasBody so the header always matches what getBody produced.
        if (hasBody()) {
            contentType = "application/json";
        } else {
            contentType = super.getBodyContentType();
        }
        return contentType;
    }

    @Override
    public Object getTag() {
        // Using the cache key as the tag lets callers cancel matching requests with
        // RequestQueue.cancelAll.
        return getCacheKey();
    }

    public boolean hasBody() {
        // Both the body and its Type must be non-null; if either is missing, no JSON body or JSON
        // content type is sent.
        return getRequestBody() != null && getRequestBodyType() != null;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Kept so that deliverResponse, which runs later on the delivery thread, can attach the
        // status and headers to the event.
        this.networkResponse = response;
        Response<T> result;
        try {
            // With no response Type, the body is not read and success is delivered with null data.
            if (getResponseBodyType() == null) {
                result = Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // The charset comes from the Content-Type header; Volley falls back to ISO-8859-1
                // when none is given.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                T responseValue = gson.fromJson(json, getResponseBodyType());
                result = Response.success(responseValue, HttpHeaderParser.parseCacheHeaders(response));
            }

        } catch (UnsupportedEncodingException e) {
            // Parse failures become a ParseError, which Volley routes to deliverError.
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        FinishedEvent<T> finishedEvent = createEvent();
        try {
            finishedEvent.setNetworkResponse(networkResponse);
            finishedEvent.setData(response);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!isCanceled()) {
            }
        }
    }

    protected Object getRequestBody() {
        return null;
    }

    /**
     * Needs to be the same type of the return type of {@link #getRequestBody()}
     */
    protected Type getRequestBodyType() {
        return null;
    }

    @Override
    public String getUrl() {
        String baseUrl = super.getUrl();
        // Only GET requests get query parameters. For example, parameters {a=1, b=2} turn "base"
        // into "base?a=1&b=2", in the map's iteration order, with keys and values appended as
        // given.
        if (getMethod() == com.android.volley.Request.Method.GET) {
            Map<String, String> parameters = null;
            try {
                parameters = getParams();
            } catch (AuthFailureError e) {
                e.printStackTrace();
            }
            if (parameters != null) {
                StringBuilder builder = new StringBuilder(baseUrl);
                Iterator<Map.Entry<String, String>> iter = parameters.entrySet().iterator();
                if (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    builder.append("?" + entry.getKey() + "=" + entry.getValue());
                }
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    builder.append("&" + entry.getKey() + "=" + entry.getValue());
                }
                baseUrl = builder.toString();
            }
        }
        return baseUrl;
    }


    protected abstract Type getResponseBodyType();

    protected abstract FinishedEvent<T> createEvent();

    public static abstract @Data class FinishedEvent<T> {

        private VolleyError error;
        private NetworkResponse networkResponse;
        private T data;

        public abstract BaseGsonRequest<T> getRequest();

    }

}
