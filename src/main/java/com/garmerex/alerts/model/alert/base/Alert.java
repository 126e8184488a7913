/*
 * Abstract base model for one alert, with Lombok generating accessors for all fields.
 * finishInflate sets the active and expired flags by comparing the timestamp strings with the
 * clock. It must run only after timestamps is set, since it dereferences it directly. Subclasses
 * supply icons and display lines; the base versions return -1 or null.
 */
package com.garmerex.alerts.model.alert.base;

import com.garmerex.alerts.manager.DateManager;
import com.garmerex.alerts.model.MonitoredLocation;
import com.garmerex.alerts.model.Timestamp;
import com.garmerex.alerts.model.alert.AlertOption;
import com.garmerex.alerts.model.base.Model;
import com.garmerex.geojson.GeoJsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import lombok.Data;

@Data
public abstract class Alert extends Model {
    protected String id;
    protected Timestamp timestamps;
    protected int event;
    protected int category;
    protected String feed;
    protected String description;
    protected int severity = -1;
    protected int certainty = -1;
    protected AlertOption options;
    protected MonitoredLocation location;
    protected GeoJsonObject region;
    protected GeoJsonObject marker;
    protected Map<String, Object> data;
    protected boolean active = false;
    protected boolean expired = false;

    /**
     * Derives the expired and active flags from the timestamps compared to the current time.
     */
    public void finishInflate() {
        try {
            // The Z pattern expects a numeric offset such as -0800 after the seconds.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");

            // Each flag changes only when its timestamp exists; a missing one leaves that flag as
            // it was.
            if (getTimestamps().getExpires() != null) {
                Date expiresDate = format.parse(getTimestamps().getExpires());
                // Example: an expiry one minute before now sets expired true; the flags are not
                // updated again until this method runs again.
                expired = expiresDate.getTime() < System.currentTimeMillis();
            }

            if (getTimestamps().getEffective() != null) {
                Date activeDate = format.parse(getTimestamps().getEffective());
                active = activeDate.getTime() < System.currentTimeMillis();
            }
        } catch (ParseException e) {
            // A malformed expires string exits before effective is read, so active also keeps its
            // prior value.
            e.printStackTrace();
        }
    }

    /**
     * Concrete subclasses override both icon getters with drawable resource ids; this level
     * returns -1.
     */
    public int getActiveIcon() {
        return -1;
    }

    public int getExpiredIcon() {
        return -1;
    }

    public String getDisplayLine1() {
        return null;
    }

    public String getDisplayLine2() {
        return null;
    }

    /**
     * Yields "Issued <relative time> by <feed>" from the effective timestamp, or null when that
     * timestamp is absent or unparsable.
     */
    public String getDisplayLine3() {
        try {
            if (timestamps.getEffective() != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
                Date postDate = format.parse(timestamps.getEffective());
                long date = postDate.getTime();

                return String.format("Issued %s by %s", DateManager.getInstance().timeAgo(date).longFormattedDate, feed);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }
}
