/*
 * Abstract POST request that sends a Reaction to a given event's response endpoint and parses no
 * reply body, its result type being Void. Completion is reported through a FinishedEvent holding
 * this request.
 */
package com.garmerex.crowdsourcing.api;

import com.android.volley.Request;
import com.garmerex.crowdsourcing.model.Reaction;
import com.garmerex.geojson.GeoJson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import lombok.Data;
import lombok.Getter;

public abstract class ReportReactionRequest extends CrowdsourcingBaseRequest<Void> {

    @Getter
    @Data
    public static class FinishedEvent extends BaseGsonRequest.FinishedEvent<Void> {
        private ReportReactionRequest request;

        public FinishedEvent(ReportReactionRequest request) {
            this.request = request;
        }
    }

    private Reaction requestBody;

    public ReportReactionRequest(String baseUrl, String eventId, Reaction reaction) {
        // eventId is inserted as is, with no encoding, and baseUrl must end in a slash for the
        // path to join correctly.
        super(Request.Method.POST, baseUrl + "events/" + eventId + "/response");
        requestBody = reaction;
        // Uses GeoJson's Gson rather than the inherited one to write the Reaction.
        gson = GeoJson.getGson();
    }

    @Override
    public Reaction getRequestBody() {
        return requestBody;
    }

    @Override
    protected Type getRequestBodyType() {
        return TypeToken.get(Reaction.class).getType();
    }

    @Override
    protected Type getResponseBodyType() {
        // The null response type pairs with the Void result, since no reply body is expected.
        return null;
    }

    @Override
    protected FinishedEvent createEvent() {
        return new FinishedEvent(this);
    }
}
