/*
 * Abstract PUT request that replaces the current device's record at devices/me with the given
 * Device. No reply body is expected, and completion is reported through a FinishedEvent holding
 * this request.
 */
package com.garmerex.crowdsourcing.api;

import com.android.volley.Request;
import com.garmerex.crowdsourcing.model.Device;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import lombok.Data;
import lombok.Getter;

public abstract class UpdateDeviceRequest extends CrowdsourcingBaseRequest<Void> {

    @Getter
    @Data
    public static class FinishedEvent extends BaseGsonRequest.FinishedEvent<Void> {
        private UpdateDeviceRequest request;

        public FinishedEvent(UpdateDeviceRequest request) {
            this.request = request;
        }
    }

    private Device requestBody;

    public UpdateDeviceRequest(String baseUrl, Device requestBody) {
        // baseUrl must end in a slash, since the path is appended directly.
        super(Request.Method.PUT, baseUrl + "devices/me");
        // Unlike the report requests, gson is left as inherited, so Device is written with the
        // base class's default setup.
        this.requestBody = requestBody;
    }

    @Override
    public Device getRequestBody() {
        return requestBody;
    }

    @Override
    protected Type getRequestBodyType() {
        return TypeToken.get(Device.class).getType();
    }

    @Override
    protected Type getResponseBodyType() {
        return null;
    }

    @Override
    protected FinishedEvent createEvent() {
        return new FinishedEvent(this);
    }
}
