// Replacement of the async HTTP library's 1.x API, written from this project's callers.
package net.callumtaylor.asynchttp.obj.entity;

import com.google.gson.JsonElement;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * A JSON request body.
 */
public class JsonEntity extends StringEntity {
    public JsonEntity(JsonElement json) {
        super(json.toString(), ContentType.APPLICATION_JSON);
    }
}
