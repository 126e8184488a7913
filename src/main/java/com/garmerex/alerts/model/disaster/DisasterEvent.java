/*
 * One event within a Disaster, with localized names, its own DisasterConfiguration and a source
 * string. getName resolves a locale to a display name the same way Disaster does.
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
public class DisasterEvent extends Model {

    /**
     * Starts at -1 until a value is assigned.
     */
    protected int id = -1;
    protected Map<String, String> name;
    protected DisasterConfiguration config;
    protected String src;

    /**
     * Returns the localised name, falling back to English when the locale has no entry.
     */
    public String getName(String locale) {
        // Rewrites legacy codes first, so "in" becomes "id" and "ji" becomes "yi" before the map
        // lookup.
        String language = locale.replace("iw", "he")
                .replace("in", "id")
                .replace("ji", "yi");

        Object result = name.get(language);
        if (result == null) {
            result = name.get("en");
        }

        // Falls back to "en", and if that is also missing it returns the string "null".
        return String.valueOf(result);
    }

}
