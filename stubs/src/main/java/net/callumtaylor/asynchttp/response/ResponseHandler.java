// Replacement of the async HTTP library's 1.x API, written from this project's callers.
package net.callumtaylor.asynchttp.response;

import net.callumtaylor.asynchttp.obj.ConnectionInfo;

import java.io.ByteArrayOutputStream;

/**
 * Receives one request's answer. Order: onSend (main thread), onPublishedDownloadProgress for each chunk
 * of the body, generateContent, onSuccess for a 2xx answer, then onFinish (main thread).
 */
public abstract class ResponseHandler<E> {
    private final ConnectionInfo connectionInfo = new ConnectionInfo();

    /**
     * The body received so far, for the handlers that make their content from it
     */
    protected final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public void onSend() {
    }

    public void onPublishedDownloadProgress(byte[] chunk, int chunkLength, long totalProcessed, long totalLength) {
        body.write(chunk, 0, chunkLength);
    }

    public void generateContent() {
    }

    public abstract E getContent();

    public void onSuccess() {
    }

    /**
     * @param failed true when no 2xx answer was had
     */
    public void onFinish(boolean failed) {
    }
}
