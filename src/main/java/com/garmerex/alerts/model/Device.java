/*
 * Models a registered device as a JSON-serializable record that always carries a "class" tag of
 * "Device" and an "android" idiom.
 */
package com.garmerex.alerts.model;

import com.garmerex.alerts.model.base.Model;
import com.google.gson.annotations.SerializedName;

import lombok.Data;
import lombok.Getter;

@Data
public class Device extends Model {
    @SerializedName("class") @Getter private String cls = "Device";
    @Getter protected String name;
    @Getter protected String identifier;
    @Getter protected String token;
    @Getter protected String system;
    /**
     * This field is final and initialized here, so Lombok generates no setter for it.
     */
    @Getter protected final String idiom = "android";
}
