/*
 * Holds a user's answer as a type-name and value pair plus a GeoJSON Feature location, tagged for
 * Kryo serialization.
 */
package com.garmerex.crowdsourcing.model;

import com.garmerex.geojson.Feature;
import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@EqualsAndHashCode
@ToString
public class Reaction {

    private static class Data {
        @Tag(1)
        private String type;

        @Tag(2)
        private Object value;
    }

    @Tag(1)
    @Getter
    @Setter
    private Data data = new Data();

    @Tag(2)
    @Getter
    @Setter
    private Feature location;

    public Reaction(boolean response) {
        // The boolean is boxed into Object, and its type is recorded by name as Boolean.
        data.type = "Boolean";
        data.value = response;
    }

}
