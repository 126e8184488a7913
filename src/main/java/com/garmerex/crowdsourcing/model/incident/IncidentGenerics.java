package com.garmerex.crowdsourcing.model.incident;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;
import lombok.ToString;

/*
{"thanksTitle": {"en":"Thanks for your help!", "gr":"Ευχαριστούμε για την βοήθεια σας!"}, "thanksBody":{"en":"Thanks for your help!", "gr":"Ευχαριστούμε για την βοήθεια σας!"}},

 */
@Data
@ToString
public class IncidentGenerics implements Serializable {
    /**
     * Each map goes from language code to text, for example "en" and "gr" as in the sample above.
     */
    @Tag(1)
    protected Map<String, String> thanksTitle;
    @Tag(2)
    protected Map<String, String> thanksBody;
}
