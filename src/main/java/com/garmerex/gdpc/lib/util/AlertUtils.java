package com.garmerex.gdpc.lib.util;

import android.text.TextUtils;

import com.garmerex.alerts.manager.DateManager;
import com.garmerex.alerts.model.alert.base.Alert;
import com.garmerex.gdpc.lib.helper.LocalisationHelper;
import com.garmerex.gdpc.lib.manager.FeedsManager;
import com.garmerex.gdpc.model.Feed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper class for {@link Alert}s.
 *
 */

public final class AlertUtils {

    private AlertUtils() {

        // Prevent instantiation - this is a utils class
    }

    /**
     * Returns an alert issued date string for display in the UI.
     * Returns null on error.
     * <p>
     * Format will be
     * <p>
     * "Issued x ago by y", for example: "Issued 4 years ago by Red Cross".
     *
     * @param alert for which to get an alert issued date from
     * @return Alert issued date string
     */
    public static String getIssuedDate(Alert alert) {

        // Only ParseException is caught. The alert's timestamps and feed must be non-null, or this
        // throws.
        try {
            if (alert.getTimestamps().getEffective() != null) {

                // Expects an RFC 822 offset, for example "2015-03-01T10:00:00+0000".
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
                Date postDate = format.parse(alert.getTimestamps().getEffective());
                long date = postDate.getTime();
                String feed = alert.getFeed();

                // The localised value is compared with its own key, so "gdpc" is replaced only
                // when a translation exists for the key.
                if (feed.equalsIgnoreCase("gdpc") &&
                        !LocalisationHelper.localise("_FEED_NATIONAL_SOCIETY").equalsIgnoreCase("_FEED_NATIONAL_SOCIETY")) {
                    feed = LocalisationHelper.localise("_FEED_NATIONAL_SOCIETY");
                }

                // A provider entry wins over the feed name. Underscores become spaces, for example
                // "Red_Cross" becomes "Red Cross".
                if (alert.getData() != null && alert.getData().containsKey("provider")) {

                    // if provider data exists, display the provider, else display the feed
                    feed = String.valueOf(alert.getData().get("provider")).replaceAll("_", " ");
                } else {

                    // If no feed matches or its name is empty, the raw feed code is shown.
                    Feed feedObj = FeedsManager.getInstance().getFeedForCode(feed);
                    if (feedObj != null && !TextUtils.isEmpty(feedObj.getName())) {
                        feed = feedObj.getName();
                    }
                }

                return String.format("Issued %s by %s",
                        DateManager.getInstance().timeAgo(date).longFormattedDate, feed);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached when there is no effective timestamp or it fails to parse.
        return null;
    }

}
