package com.garmerex.alerts.controller.builder;

import com.garmerex.alerts.constant.AlertConstants;
import com.garmerex.alerts.model.alert.DefaultAlert;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.alerts.model.alert.noaa.Air;
import com.garmerex.alerts.model.alert.noaa.Coastal;
import com.garmerex.alerts.model.alert.noaa.Flood;
import com.garmerex.alerts.model.alert.noaa.Heatwave;
import com.garmerex.alerts.model.alert.noaa.Hurricane;
import com.garmerex.alerts.model.alert.noaa.Nuclear;
import com.garmerex.alerts.model.alert.noaa.Storm;
import com.garmerex.alerts.model.alert.noaa.Tsunami;
import com.garmerex.alerts.model.alert.noaa.Wildfire;
import com.garmerex.alerts.model.alert.noaa.Wind;
import com.garmerex.alerts.model.alert.noaa.Winter;
import com.garmerex.alerts.model.alert.nzta.Traffic;
import com.garmerex.alerts.model.alert.usgs.Earthquake;
import com.garmerex.geojson.GeoJson;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds alerts from a JSON element or String using a configured Gson and AlertHelper
 * Deserializer that allows alerts to be configured using an Enum list or by implementing an
 * {@link AlertMatcher}
 */
public class AlertBuilder {

    private static Gson gson;

    /**
     * Gets a GSON builder that deserializes an Alert object automatically or returns the preexisting
     * builder
     *
     * @return Gson instance
     */
    public static Gson getGsonBuilder() {
        // Created lazily on first use and then reused. The deserializer and GeoJson adapters are
        // registered once, so later changes to CUSTOM_ALERTS still take effect because they are
        // read during each parse.
        if (gson == null) {
            GsonBuilder builder = new GsonBuilder();
            builder.registerTypeAdapter(Alert.class, new AlertHelper());
            GeoJson.registerAdapters(builder);
            gson = builder.create();
        }
        return gson;
    }

    /**
     * Creates an alert from a raw JSONObject string with conditions from the AlertHelper
     *
     * @param element The JSON string containing the data.
     *
     * @return The correct instance of the alert inflated from the selected class
     */
    public static Alert buildAlert(String element) {
        // May return null when the deserializer rejects or fails on the alert.
        return getGsonBuilder().fromJson(element, Alert.class);
    }

    /**
     * Creates an alert from a parsed JSON element with conditions from the AlertHelper
     *
     * @param element The JSON element containing the data.
     *
     * @return The correct instance of the alert inflated from the selected class
     */
    public static Alert buildAlert(JsonElement element) {
        return getGsonBuilder().fromJson(element, Alert.class);
    }

    /**
     * Builds an alert using a specified template class for casting/filtering.
     *
     * @param element Input JSON data
     * @param outClass The output class type to use to create the alert
     * @param <T> The class type to filter with
     *
     * @return Alert matching the given class type
     */
    private static <T> T buildAlert(JsonElement element, Class<T> outClass) {
        return getGsonBuilder().fromJson(element, outClass);
    }

    /**
     * Builds a list of alerts using a JsonElement array
     *
     * @return List of parsed alerts
     */
    public static List<Alert> buildListAlerts(JsonElement element) {
        // Each element goes through AlertHelper, so the list keeps input order and can hold nulls
        // for alerts that failed to build.
        return getGsonBuilder().fromJson(element, new TypeToken<List<Alert>>() {}.getType());
    }

    public static AlertMatcher CUSTOM_ALERTS;
    public static AlertMatcher STANDARD_ALERTS = new StandardAlertMatcher();

    /**
     * Helper class that matches alerts using a configured AlertMatcher and filters the data.
     */
    private static class AlertHelper implements JsonDeserializer<Alert> {
        @Override
        public Alert deserialize(JsonElement json, Type alertClass, JsonDeserializationContext context)
                                                                                  throws JsonParseException {
            // Both "event" and "category" must be present and numeric. A missing field gives a
            // null element and a NullPointerException, and a non-numeric value makes getAsInt
            // throw. Either way the whole parse fails rather than yielding null.
            int eType = json.getAsJsonObject().get("event").getAsInt();
            int catId = json.getAsJsonObject().get("category").getAsInt();
            String event = AlertConstants.getEvents().get(eType);
            String category = AlertConstants.getCategories().get(catId);
            JsonElement feedElement = json.getAsJsonObject().get("feed");
            // "feed" is optional. An absent or JSON-null value becomes null here and then ""
            // below, so source patterns still have a string to match.
            String source = feedElement == null || feedElement.isJsonNull() ? null : feedElement.getAsString();

            // Handle incorrectly parsed/null values
            if (event == null) {
                // An unknown id is passed on as its digits, for example 999 becomes "999". Only a
                // pattern that accepts any text, such as DEFAULT's, will then match it.
                event = String.valueOf(eType);
            }
            if (category == null) {
                category = String.valueOf(catId);
            }
            if (source == null) {
                source = "";
            }

            // Dynamically instantiate the object type and return it
            Class<? extends Alert> item =  null;
            // A custom matcher is asked first, and returning null defers to the standard list.
            // This lets an application override or extend individual feeds without replacing the
            // built-in mapping.
            if (CUSTOM_ALERTS != null) {
                item = CUSTOM_ALERTS.getAlertClass(event, category, source);
            }
            if (item == null) {
                item = STANDARD_ALERTS.getAlertClass(event, category, source);
            }
            if (item != null) {
                try {
                    // Deserializes into the concrete class, not Alert.class. The adapter is
                    // registered for Alert.class only, so this goes through Gson's reflective path
                    // instead of re-entering this deserializer. finishInflate runs only after
                    // every field has been filled.
                    Alert alert = buildAlert(json, item);
                    alert.finishInflate();
                    return alert;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This is also reached when no matcher yields a class. That happens only if
            // STANDARD_ALERTS has been replaced, because the built-in DEFAULT entry matches
            // everything.
            return null;
        }
    }

    /**
     * Interface used to filter STANDARD and CUSTOM alerts
     */
    public interface AlertMatcher {
        Class<? extends Alert> getAlertClass(String alertEvent, String alertCategory, String source);
    }

    /**
     * Filters alerts based on the event, category or source type.
     */
    private static class StandardAlertMatcher implements AlertMatcher {

        /**
         * Gets the alert for a matched event/category/source combination
         */
        @Override
        public Class<? extends Alert> getAlertClass(String alertEvent, String alertCategory, String source) {
            // The first entry whose three patterns all match wins, so declaration order decides
            // precedence. Patterns are compiled again on every call.
            for (StandardAlerts value : StandardAlerts.values()) {
                Pattern eventPattern = Pattern.compile(value.getAlertEvent(), Pattern.CASE_INSENSITIVE);
                Matcher eventMatcher = eventPattern.matcher(alertEvent);
                Pattern categoryPattern = Pattern.compile(value.getAlertCategory(), Pattern.CASE_INSENSITIVE);
                Matcher categoryMatcher = categoryPattern.matcher(alertCategory);
                Pattern sourcePattern = Pattern.compile(value.getSource(), Pattern.CASE_INSENSITIVE);
                Matcher sourceMatcher = sourcePattern.matcher(source);
                // matches() requires the whole string to match, case-insensitively. For example,
                // "wildfire" matches "WildFire" but not "wildfire2".
                if (eventMatcher.matches() && categoryMatcher.matches() && sourceMatcher.matches()) {
                    return (value.getClassInstance());
                }
            }
            return null;
        }

        /**
         * An enum list with preconfigured classes for feeds. The matching is done in the order of the
         * Enums, so classes closer to the bottom will be less likely.
         */
        enum StandardAlerts {
            NW_WILDFIRE("(.*)", "wildfire", "noaa", Wildfire.class),
            UW_WILDFIRE("(.*)", "wildfire", "usgs", com.garmerex.alerts.model.alert.usgs.Wildfire.class),
            CW_WILDFIRE("(.*)", "wildfire", "calfire", com.garmerex.alerts.model.alert.calfire.Wildfire.class),
            FL_FLOOD("(.*)", "flood", "noaa", Flood.class),
            EQ_QUAKE("(.*)", "earthquake", "usgs", Earthquake.class),
            HC_HURRICANE("(.*)", "hurricane", "usgs", Hurricane.class),
            TS_TSUNAMI("(.*)", "tsunami", "usgs", Tsunami.class),
            WI_WIND("(.*)", "wind", "usgs", Wind.class),
            ST_STORM("(.*)", "storm", "usgs", Storm.class),
            NU_NUCLEAR("(.*)", "nuclear", "usgs", Nuclear.class),
            HW_HEATWAVE("(.*)", "heatwave", "usgs", Heatwave.class),
            CO_COASTAL("(.*)", "coastal", "usgs", Coastal.class),
            WA_WEATHER("(.*)", "winter", "noaa", Winter.class),
            AI_AIR("(.*)", "air", "noaa", Air.class),
            /**
             * Unlike the others, this entry matches on event text rather than category. It needs
             * an event name that is exactly "traffic", in any case, from the nzta feed.
             */
            NZ_TRAFFIC("traffic", "(.*)", "nzta", Traffic.class),
            /**
             * Must stay last. It matches any event, category and source, so any entry placed after
             * it could never be chosen.
             */
            DEFAULT(".*", ".*", ".*", DefaultAlert.class);

            private String alertEvent;
            private String alertCategory;
            private String source;
            private Class<? extends Alert> classInstance;

            public Class<? extends Alert> getClassInstance() {
                return classInstance;
            }
            public String getAlertEvent() {
                return alertEvent;
            }
            public String getAlertCategory() {
                return alertCategory;
            }
            public String getSource() {
                return source;
            }
            StandardAlerts(String alertEvent, String alertCategory, String source, Class<? extends Alert> instance) {
                this.classInstance = instance;
                this.alertEvent = alertEvent;
                this.alertCategory = alertCategory;
                this.source = source;
            }
        }

    }
}
