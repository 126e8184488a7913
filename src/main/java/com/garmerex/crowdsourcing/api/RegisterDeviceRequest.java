/*
 * POSTs a Device as JSON to baseUrl + "devices" without an Authorization header and parses the
 * reply into ResponseBody. The request uses the default Gson from the base constructor. Completion
 * fills a FinishedEvent that refers back to this request.
 */
package com.garmerex.crowdsourcing.api;

import com.android.volley.Request;
import com.garmerex.crowdsourcing.model.Device;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import lombok.Data;

public class RegisterDeviceRequest extends CrowdsourcingBaseRequest<RegisterDeviceRequest.ResponseBody> {

    /**
     * Gson fills these fields by name from the reply's deviceId, token and created keys. A missing
     * key leaves its field null.
     */
    public static @Data class ResponseBody {

        private String deviceId;
        private String token;
        private String created;

    }

    public static @Data class FinishedEvent extends BaseGsonRequest.FinishedEvent<ResponseBody> {

        private RegisterDeviceRequest request;

        public FinishedEvent(RegisterDeviceRequest request) {
            this.request = request;
        }

        @Override
        public RegisterDeviceRequest getRequest() {
            return request;
        }

    }

    private Device requestBody;

    public RegisterDeviceRequest(String baseUrl, Device deviceData) {
        super(Request.Method.POST, baseUrl + "devices");
        this.requestBody = deviceData;
    }

    @Override
    public String getAuthorizationToken() {
        // A null token keeps the Authorization header out. This method is called from the base
        // constructor, so it cannot read requestBody.
        return null;
    }

    @Override
    public Device getRequestBody() {
        return requestBody;
    }

    @Override
    protected Type getRequestBodyType() {
        // This matches the type returned by getRequestBody, so hasBody is true whenever deviceData
        // is non-null.
        return TypeToken.get(Device.class).getType();
    }

    @Override
    protected Type getResponseBodyType() {
        return TypeToken.get(ResponseBody.class).getType();
    }

    @Override
    protected FinishedEvent createEvent() {
        return new FinishedEvent(this);
    }

}
