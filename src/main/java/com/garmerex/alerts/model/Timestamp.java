/*
 * Stores effective, expiry, scrape, creation and update times as strings. Each time can be set
 * verbatim or from epoch milliseconds. Milliseconds are formatted as ISO-8601 in the JVM's default
 * time zone with a colon-separated offset.
 */
package com.garmerex.alerts.model;

import com.garmerex.alerts.model.base.Model;

import java.text.SimpleDateFormat;
import java.util.Date;

@lombok.Data
public class Timestamp extends Model {
    @lombok.Getter protected String effective = null;
    @lombok.Getter protected String expires = null;
    @lombok.Getter protected String scraped = null;
    @lombok.Getter protected String created = null;
    @lombok.Getter protected String updated = null;

    /**
     * The String setters store their value unchecked, so any format or null passes through as
     * given.
     */
    public void setCreated(String created) {
        this.created = created;
    }

    public void setEffective(String effective) {
        this.effective = effective;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public void setScraped(String scraped) {
        this.scraped = scraped;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    /**
     * Takes epoch milliseconds. For example, 0 with a UTC default zone formats as
     * 1970-01-01T00:00:00+0000 and is stored as 1970-01-01T00:00:00+00:00.
     */
    public void setCreated(long timestamp) {
        // A fresh formatter is made on each call because SimpleDateFormat is not thread-safe, so
        // no instance is shared across calls or threads.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String isoTimestamp = iso.format(new Date(timestamp));
        // The Z pattern yields an offset like -0500; insert the colon to get -05:00
        isoTimestamp = isoTimestamp.substring(0, isoTimestamp.length() - 2) + ":" + isoTimestamp.substring(isoTimestamp.length() - 2);
        created = isoTimestamp;
    }

    /**
     * Uses the same conversion as setCreated(long) and keeps the result in effective.
     */
    public void setEffective(long timestamp) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String isoTimestamp = iso.format(new Date(timestamp));
        // The splice assumes the formatted string ends in the four offset digits, so any pattern
        // change must keep the offset last.
        isoTimestamp = isoTimestamp.substring(0, isoTimestamp.length() - 2) + ":" + isoTimestamp.substring(isoTimestamp.length() - 2);
        effective = isoTimestamp;
    }

    /**
     * Uses the same conversion and writes to expires.
     */
    public void setExpires(long timestamp) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String isoTimestamp = iso.format(new Date(timestamp));
        isoTimestamp = isoTimestamp.substring(0, isoTimestamp.length() - 2) + ":" + isoTimestamp.substring(isoTimestamp.length() - 2);
        expires = isoTimestamp;
    }

    /**
     * Uses the same conversion and writes to scraped.
     */
    public void setScraped(long timestamp) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String isoTimestamp = iso.format(new Date(timestamp));
        isoTimestamp = isoTimestamp.substring(0, isoTimestamp.length() - 2) + ":" + isoTimestamp.substring(isoTimestamp.length() - 2);
        scraped = isoTimestamp;
    }

    /**
     * Uses the same conversion and writes to updated.
     */
    public void setUpdated(long timestamp) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String isoTimestamp = iso.format(new Date(timestamp));
        isoTimestamp = isoTimestamp.substring(0, isoTimestamp.length() - 2) + ":" + isoTimestamp.substring(isoTimestamp.length() - 2);
        updated = isoTimestamp;
    }
}
