/*
 * One configurable setting of an event, such as notify or sound, with a localized name, a type
 * string and properties.
 */
package com.garmerex.alerts.model.disaster;

import com.garmerex.alerts.model.base.Model;

import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode(callSuper = true)
public class DisasterEventConfiguration extends Model {

    protected Map<String, String> name;
    protected String type;
    protected DisasterEventConfigurationProperty properties;

}
