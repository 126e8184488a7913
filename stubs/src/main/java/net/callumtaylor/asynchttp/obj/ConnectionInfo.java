// Replacement of the async HTTP library's 1.x API, written from this project's callers.
package net.callumtaylor.asynchttp.obj;

import java.util.Map;
import java.util.TreeMap;

/**
 * The status and headers of a request's answer. Header names are matched ignoring case, as in HTTP.
 */
public class ConnectionInfo {
    public int responseCode;
    public final Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    @Override
    public String toString() {
        return responseCode + " " + responseHeaders;
    }
}
