/*
 * POSTs a GeoJSON Feature, serialized with GeoJson's Gson, to an endpoint chosen by EventType. No
 * response body is read, so a successful delivery carries null data. Subclasses provide the
 * authorization token.
 */
package com.garmerex.crowdsourcing.api;

import com.android.volley.Request;
import com.garmerex.geojson.Feature;
import com.garmerex.geojson.GeoJson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import lombok.Data;

public abstract class ReportEventRequest extends CrowdsourcingBaseRequest<Void> {

    public static @Data class FinishedEvent extends BaseGsonRequest.FinishedEvent<Void> {

        private ReportEventRequest request;

        public FinishedEvent(ReportEventRequest request) {
            this.request = request;
        }

        @Override
        public ReportEventRequest getRequest() {
            return request;
        }

    }

    public enum EventType {

        /**
         * The endpoint is appended to baseUrl. For example, "base/" with PREDEFINED_EVENT posts to
         * "base/events/user".
         */
        PREDEFINED_EVENT("events/user"),
        FREE_TEXT_EVENT("events/text");

        private String endpoint;

        private EventType(String endpoint) {
            this.endpoint = endpoint;
        }

        public String getEndpoint() {
            return endpoint;
        }

    }

    private Feature requestBody;

    public ReportEventRequest(String baseUrl, EventType type, Feature data) {
        super(Request.Method.POST, baseUrl + type.getEndpoint());
        this.requestBody = data;
        // The Gson is replaced after the super constructor runs. Because Volley calls getBody only
        // later, the Feature is serialized with this Gson.
        this.gson = GeoJson.getGson();
    }

    @Override
    public Feature getRequestBody() {
        return requestBody;
    }

    @Override
    protected Type getRequestBodyType() {
        return TypeToken.get(Feature.class).getType();
    }

    @Override
    protected Type getResponseBodyType() {
        // Returning null makes parseNetworkResponse report success without reading or parsing the
        // reply.
        return null;
    }

    @Override
    protected FinishedEvent createEvent() {
        return new FinishedEvent(this);
    }

}
