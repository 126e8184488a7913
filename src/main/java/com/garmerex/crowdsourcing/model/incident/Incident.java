/*
 * Describes one reportable incident, with its name and question keyed by language code; Lombok
 * generates accessors, equality and toString.
 */
package com.garmerex.crowdsourcing.model.incident;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class Incident implements Serializable {
    /**
     * Kryo matches fields by these tag numbers, so each must stay unique.
     */
    @Tag(1)
    protected String id;

    @Tag(2)
    protected IncidentType type;

    @Tag(3)
    protected Map<String, String> name; // "{"en":"Flood", "gr":"Flood"}"
    @Tag(4)
    protected Map<String, String> question; // {"en":"Are there any flood(in meters)?", "gr":"Are there any flood(in meters)?"}

    @Tag(5)
    protected IncidentThanksStrings thanks;
    @Tag(6)
    protected String image;

    @Tag(7)
    protected String freeText;

}
