// Replacement of the async HTTP library's 1.x API, written from this project's callers.
package net.callumtaylor.asynchttp.response;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * Makes its content by parsing the body as JSON; an empty body gives null, a body that isn't JSON throws.
 */
public class JsonResponseHandler extends ResponseHandler<JsonElement> {
    private JsonElement content;

    @Override
    public void generateContent() {
        String text = new String(body.toByteArray(), StandardCharsets.UTF_8);
        content = text.trim().isEmpty() ? null : JsonParser.parseString(text);
    }

    @Override
    public JsonElement getContent() {
        return content;
    }
}
