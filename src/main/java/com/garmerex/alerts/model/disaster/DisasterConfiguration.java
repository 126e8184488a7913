/*
 * Groups the notify, sound and severity settings of an event, each described by a
 * DisasterEventConfiguration, plus a default flag.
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
public class DisasterConfiguration extends Model {

    protected DisasterEventConfiguration notify;
    protected DisasterEventConfiguration sound;
    protected DisasterEventConfiguration severity;
    /**
     * Gson maps the JSON key "default", which is reserved in Java, and the initializer keeps true
     * when that key is absent.
     */
    @SerializedName("default") protected Boolean defaultValue = true;

}
