// Replacement of the async HTTP library's 1.x API, written from this project's callers, over HttpURLConnection.
package net.callumtaylor.asynchttp;

import net.callumtaylor.asynchttp.response.ResponseHandler;

/**
 * Makes a request on the calling thread and returns what the handler made of the answer.
 */
public class SyncHttpClient<E> {
    private final String url;

    public SyncHttpClient(String url) {
        this.url = url;
    }

    public E get(ResponseHandler<E> response) {
        AsyncHttpClient.request("GET", url, null, null, null, response);
        return response.getContent();
    }
}
