/*
 * Disaster category holding localized names, its events, and source and image strings. getName
 * turns a locale code into a display name by looking it up in the name map.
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
public class Disaster extends Model {

    /**
     * Starts at -1 until a value is assigned.
     */
    protected int id = -1;
    protected Map<String, String> name;
    protected DisasterEvent[] events;
    protected String src;
    protected String image;

    /**
     * Returns the localised name, falling back to English when the locale has no entry.
     */
    public String getName(String locale) {
        // Maps legacy language codes to current ones before lookup, so "iw" becomes "he" and then
        // matches a "he" key.
        String language = locale.replace("iw", "he")
                .replace("in", "id")
                .replace("ji", "yi");

        Object result = name.get(language);
        if (result == null) {
            result = name.get("en");
        }

        // If neither the locale nor "en" has an entry, this yields the string "null".
        return String.valueOf(result);
    }
}
