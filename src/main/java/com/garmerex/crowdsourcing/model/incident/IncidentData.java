package com.garmerex.crowdsourcing.model.incident;

import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.ToString;

/**
 * Tag numbers identify fields in Kryo data, so renaming a field is fine but renumbering a tag
 * breaks reading stored copies.
 */
@Data
@ToString
public class IncidentData implements Serializable {
    @Tag(1)
    protected String appId;

    @Tag(2)
    protected String sha1;

    @Tag(3)
    protected String createdOn;
    @Tag(4)
    protected String updatedOn;

    @Tag(5)
    protected IncidentGenerics generics; // {"thanksTitle": {"en":"Thanks for your help!", "gr":"Ευχαριστούμε για την βοήθεια σας!"}, "thanksBody":{"en":"Thanks for your help!", "gr":"Ευχαριστούμε για την βοήθεια σας!"}}

    /**
     * The JSON key is "events", not "incidents"; it starts as an empty list so a fresh object
     * never holds null here.
     */
    @Tag(6)
    @SerializedName("events")
    protected List<Incident> incidents = new ArrayList<>();

}
