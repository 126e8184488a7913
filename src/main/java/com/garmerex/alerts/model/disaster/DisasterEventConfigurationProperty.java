/*
 * Carries the default value of a setting; Gson fills it from the JSON key "default".
 */
package com.garmerex.alerts.model.disaster;

import com.garmerex.alerts.model.base.Model;
import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class DisasterEventConfigurationProperty extends Model {

    /**
     * Typed Object, so Gson keeps whatever the JSON holds, for example true as a Boolean and a
     * number as a Double.
     */
    @SerializedName("default") protected Object defaultValue;

}
