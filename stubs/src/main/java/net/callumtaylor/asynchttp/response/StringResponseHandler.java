// Replacement of the async HTTP library's 1.x API, written from this project's callers.
package net.callumtaylor.asynchttp.response;

import java.nio.charset.StandardCharsets;

/**
 * Makes its content from the body as UTF-8 text.
 */
public class StringResponseHandler extends ResponseHandler<String> {
    private String content;

    @Override
    public void generateContent() {
        content = new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    @Override
    public String getContent() {
        return content;
    }
}
