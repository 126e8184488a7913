/*
 * Abstract POST request that sends a GeoJSON Feature to the device's location endpoint and expects
 * a Feature back. When it finishes, it produces a FinishedEvent holding this request, so listeners
 * can tell which request completed.
 */
package com.garmerex.crowdsourcing.api;

import com.android.volley.Request;
import com.garmerex.geojson.Feature;
import com.garmerex.geojson.GeoJson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import lombok.Data;
import lombok.Getter;

public abstract class ReportLocationRequest extends CrowdsourcingBaseRequest<Feature> {

    /**
     * Carries the finished request, so a subscriber can reach the location it sent.
     */
    @Getter
    @Data
    public static class FinishedEvent extends BaseGsonRequest.FinishedEvent<Feature> {
        private ReportLocationRequest request;

        public FinishedEvent(ReportLocationRequest request) {
            this.request = request;
        }
    }

    private Feature requestBody;

    public ReportLocationRequest(String baseUrl, Feature location) {
        // The path is appended directly, so baseUrl must end in a slash.
        super(Request.Method.POST, baseUrl + "devices/me/location");
        requestBody = location;
        // Replaces the inherited gson with GeoJson's, so the Feature body and reply go through
        // GeoJSON handling.
        gson = GeoJson.getGson();
    }

    @Override
    public Feature getRequestBody() {
        return requestBody;
    }

    @Override
    protected Type getRequestBodyType() {
        // The body and the response share the Feature type.
        return TypeToken.get(Feature.class).getType();
    }

    @Override
    protected Type getResponseBodyType() {
        return TypeToken.get(Feature.class).getType();
    }

    @Override
    protected FinishedEvent createEvent() {
        return new FinishedEvent(this);
    }
}
