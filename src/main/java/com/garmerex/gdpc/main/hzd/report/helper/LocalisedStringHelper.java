package com.garmerex.gdpc.main.hzd.report.helper;

import android.support.annotation.Nullable;

import com.garmerex.alerts.ModuleSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helper class for getting localised strings from maps (like those provided in the
 * incident data).
 */
public class LocalisedStringHelper {

    /**
     * Uses the language of ModuleSettings.LOCALE.
     */
    public static String getString(@Nullable Map<String, String> stringMap) {
        final String language = ModuleSettings.LOCALE.getLanguage();
        return getString(language, stringMap);
    }

    @Nullable
    public static String getString(String language, @Nullable Map<String, String> stringMap) {
        if (language == null || stringMap == null || stringMap.isEmpty()) {
            return "";
        }
        // Map the legacy language codes reported by Java to their current ones
        language = language.replace("iw", "he")
                 .replace("in", "id")
                 .replace("ji", "yi");
        Object languageString = stringMap.get(language);
        if (languageString == null) {
            languageString = stringMap.get("en");
            if (languageString == null) {
                return "";
            }
        }

        return String.valueOf(languageString);
    }

    /**
     * The single entry is keyed by the current locale language, so getString finds it only while
     * that locale is unchanged, or when the language is "en".
     */
    public static Map<String, String> createDefaultStringMapping(String text) {
        Map<String, String> map = new HashMap<>();
        map.put(ModuleSettings.LOCALE.getLanguage(), text);
        return map;
    }

}
