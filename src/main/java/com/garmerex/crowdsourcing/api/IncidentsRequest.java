/*
 * GET request for incident configuration. Its URL is built by IncidentsRequestUrl, and the JSON
 * reply is parsed into IncidentData with the Gson from GeoJson.getGson. Subclasses still provide
 * the authorization token. On completion, a FinishedEvent holding this request is filled by the
 * base class.
 */
package com.garmerex.crowdsourcing.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.Request;
import com.garmerex.crowdsourcing.model.incident.IncidentData;
import com.garmerex.geojson.GeoJson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import lombok.Data;

public abstract class IncidentsRequest extends CrowdsourcingBaseRequest<IncidentData> {

    public static @Data class FinishedEvent extends BaseGsonRequest.FinishedEvent<IncidentData> {

        private IncidentsRequest request;

        public FinishedEvent(IncidentsRequest request) {
            this.request = request;
        }

        @Override
        public IncidentsRequest getRequest() {
            return request;
        }

    }

    public static @Data class IncidentsRequestUrl {

        protected String baseUrl;
        protected String appId;
        protected String sha1;

        public IncidentsRequestUrl(@NonNull String baseUrl, @NonNull String appId, @Nullable String sha1) {
            this.baseUrl = baseUrl;
            this.appId = appId;
            this.sha1 = sha1;
        }

        public String getUrl() {
            // baseUrl must end with a slash. For example, "base/" with appId "app" and sha1 "abc"
            // gives "base/config/app/abc"; a null or empty sha1 gives "base/config/app".
            String url = baseUrl + "config" + "/" + appId;
            if (!TextUtils.isEmpty(sha1)) {
                url += "/" + sha1;
            }
            return url;
        }

    }

    public IncidentsRequest(@NonNull IncidentsRequestUrl url) {
        super(Request.Method.GET, url.getUrl());
        // This replaces the default Gson set by the super constructor. It is used only for
        // parsing, because this request has no body.
        this.gson = GeoJson.getGson();
    }

    @Override
    protected Type getResponseBodyType() {
        return TypeToken.get(IncidentData.class).getType();
    }

    @Override
    protected FinishedEvent createEvent() {
        return new FinishedEvent(this);
    }

}
