// Replacement of the maker's GeoJSON library, written from this project's callers.
package com.garmerex.geojson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Gson support for GeoJSON. A position is written as [lng, lat]. A value of a field declared as
 * {@link GeoJsonObject} (or a subclass) is read as the class that its "type" names and written
 * with its class's "type" first. Other types keep Gson's default handling.
 */
public final class GeoJson {

    private static final Map<String, Class<? extends GeoJsonObject>> TYPES = new HashMap<>();

    static {
        TYPES.put("Point", Point.class);
        TYPES.put("Circle", Circle.class);
        TYPES.put("Polygon", Polygon.class);
        TYPES.put("MultiPolygon", MultiPolygon.class);
    }

    private static final TypeAdapter<LngLatAlt> POSITION = new TypeAdapter<LngLatAlt>() {
        @Override
        public void write(JsonWriter out, LngLatAlt position) throws IOException {
            out.beginArray().value(position.getLongitude()).value(position.getLatitude()).endArray();
        }

        @Override
        public LngLatAlt read(JsonReader in) throws IOException {
            in.beginArray();
            LngLatAlt position = new LngLatAlt(in.nextDouble(), in.nextDouble());
            // An altitude, if given, is not kept.
            while (in.hasNext()) {
                in.skipValue();
            }
            in.endArray();
            return position;
        }
    }.nullSafe();

    private static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
            if (type.getRawType() == LngLatAlt.class) {
                return (TypeAdapter<T>) POSITION;
            }
            if (!GeoJsonObject.class.isAssignableFrom(type.getRawType())) {
                return null;
            }
            final TypeAdapterFactory factory = this;
            final TypeAdapter<JsonElement> trees = gson.getAdapter(JsonElement.class);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    JsonObject json = new JsonObject();
                    json.addProperty("type", value.getClass().getSimpleName());
                    for (Map.Entry<String, JsonElement> field : fields(value.getClass()).toJsonTree(value).getAsJsonObject().entrySet()) {
                        json.add(field.getKey(), field.getValue());
                    }
                    trees.write(out, json);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    JsonElement json = trees.read(in);
                    JsonElement name = json.getAsJsonObject().get("type");
                    Class<? extends GeoJsonObject> cls = name == null ? null : TYPES.get(name.getAsString());
                    if (cls == null || !type.getRawType().isAssignableFrom(cls)) {
                        throw new JsonParseException("Not a GeoJSON " + type.getRawType().getSimpleName() + ": " + name);
                    }
                    return (T) fields(cls).fromJsonTree(json);
                }

                private TypeAdapter<Object> fields(Class<?> cls) {
                    return (TypeAdapter<Object>) gson.getDelegateAdapter(factory, TypeToken.get(cls));
                }
            }.nullSafe();
        }
    };

    private static final Gson GSON = registerAdapters(new GsonBuilder()).create();

    private GeoJson() {
    }

    public static GsonBuilder registerAdapters(GsonBuilder builder) {
        return builder.registerTypeAdapterFactory(FACTORY);
    }

    public static Gson getGson() {
        return GSON;
    }
}
