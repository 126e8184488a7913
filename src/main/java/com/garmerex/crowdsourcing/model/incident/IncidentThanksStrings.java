package com.garmerex.crowdsourcing.model.incident;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;
import lombok.ToString;

/**
 * Same shape as IncidentGenerics but with the keys title and body, so the JSON names differ.
 */
@Data
@ToString
public class IncidentThanksStrings implements Serializable {
    /*
    {"title": {"en":"Thanks for your help!", "gr":"Ευχαριστούμε για την βοήθεια σας!"}, "body":{"en":"Thanks for your help!", "gr":"Ευχαριστούμε για την βοήθεια σας!"}}
     */
    @Tag(1)
    protected Map<String, String> title;
    @Tag(2)
    protected Map<String, String> body;
}
