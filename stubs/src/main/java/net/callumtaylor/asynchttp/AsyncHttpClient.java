// Replacement of the async HTTP library's 1.x API, written from this project's callers, over HttpURLConnection.
package net.callumtaylor.asynchttp;

import android.os.Handler;
import android.os.Looper;

import net.callumtaylor.asynchttp.response.ResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Sends each request on a background thread. The handler's onSend runs on the main thread before the
 * request and onFinish on the main thread after it; the body, generateContent and onSuccess (2xx only)
 * run on the request's thread in between.
 */
public class AsyncHttpClient {
    private final String baseUrl;

    /**
     * @param baseUrl The root that each request's path is appended to
     */
    public AsyncHttpClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void get(String path, ResponseHandler<?> response) {
        get(path, null, null, response);
    }

    public void get(String path, List<NameValuePair> params, List<Header> headers, ResponseHandler<?> response) {
        execute("GET", baseUrl + path, params, headers, null, response);
    }

    public void post(String path, HttpEntity entity, ResponseHandler<?> response) {
        post(path, entity, null, response);
    }

    public void post(String path, HttpEntity entity, List<Header> headers, ResponseHandler<?> response) {
        execute("POST", baseUrl + path, null, headers, entity, response);
    }

    public void put(String path, HttpEntity entity, List<Header> headers, ResponseHandler<?> response) {
        execute("PUT", baseUrl + path, null, headers, entity, response);
    }

    private static void execute(final String method, final String url, final List<NameValuePair> params, final List<Header> headers, final HttpEntity entity, final ResponseHandler<?> response) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                response.onSend();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final boolean failed = request(method, url, params, headers, entity, response);
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                response.onFinish(failed);
                            }
                        });
                    }
                }, "AsyncHttpClient").start();
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Makes the request (the params as its query) on the calling thread and feeds the answer to the handler.
     *
     * @return true when the request failed: no answer, an unreadable one, or a status other than 2xx
     */
    static boolean request(String method, String url, List<NameValuePair> params, List<Header> headers, HttpEntity entity, ResponseHandler<?> response) {
        HttpURLConnection connection = null;
        try {
            StringBuilder query = new StringBuilder(url);
            if (params != null) {
                for (NameValuePair param : params) {
                    query.append(query.length() == url.length() ? '?' : '&')
                            .append(URLEncoder.encode(param.getName(), "UTF-8"))
                            .append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }

            connection = (HttpURLConnection) new URL(query.toString()).openConnection();
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Header header : headers) {
                    connection.addRequestProperty(header.getName(), header.getValue());
                }
            }

            if (entity != null) {
                connection.setDoOutput(true);
                if (entity.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                try (OutputStream out = connection.getOutputStream()) {
                    entity.writeTo(out);
                }
            }

            response.getConnectionInfo().responseCode = connection.getResponseCode();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    response.getConnectionInfo().responseHeaders.put(header.getKey(), header.getValue().get(0));
                }
            }

            boolean success = response.getConnectionInfo().responseCode / 100 == 2;
            InputStream in = success ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                try {
                    long total = connection.getContentLengthLong();
                    long processed = 0;
                    byte[] buffer = new byte[8192];
                    for (int count; (count = in.read(buffer)) != -1; ) {
                        processed += count;
                        response.onPublishedDownloadProgress(buffer, count, processed, total);
                    }
                } finally {
                    in.close();
                }
            }

            response.generateContent();
            if (success) {
                response.onSuccess();
            }
            return !success;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
