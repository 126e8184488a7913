/*
 * Answer kinds for an incident; Gson reads and writes each as its annotated JSON name.
 */
package com.garmerex.crowdsourcing.model.incident;

import com.google.gson.annotations.SerializedName;

public enum IncidentType {
    @SerializedName("boolean")
    CHECK,
    @SerializedName("freeText")
    FREE_TEXT,
    @SerializedName("severity")
    SEVERITY,
}
