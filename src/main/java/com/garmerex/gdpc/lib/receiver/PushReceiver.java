/*
 * Handles incoming push messages and push-token registration for the app. Alert messages set a
 * reload flag in shared preferences and post a notification that opens the alert details screen.
 * Crowd messages post a notification with yes and no actions that open the submission screen. When
 * a new token arrives, it is posted to the content server, stored on the matching device of the
 * cached user, saved locally, and, if the user has a server id, sent to the alerts API.
 */
package com.garmerex.gdpc.lib.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.garmerex.alerts.manager.AlertsAPIManager;
import com.garmerex.alerts.model.Device;
import com.garmerex.gdpc.controller.handler.base.ResponseHandler;
import com.garmerex.gdpc.lib.helper.AnalyticsHelper;
import com.garmerex.gdpc.lib.manager.UserManager;
import com.garmerex.gdpc.lib.util.DeviceUtils;
import com.garmerex.gdpc.main.hzd.AlertDetailsActivity;
import com.garmerex.gdpc.main.hzd.crowdsourcing.CrowdsourcingResponseActivity;
import com.garmerex.gdpc.main.hzd.crowdsourcing.CrowdsourcingSubmissionActivity;
import com.garmerex.gdpc.phl.hzd.R;
import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.message.lib.receiver.MessageReceiver;
import com.garmerex.storm.util.lib.debug.Debug;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Random;

import net.callumtaylor.asynchttp.AsyncHttpClient;
import net.callumtaylor.asynchttp.obj.entity.JsonEntity;
import net.callumtaylor.asynchttp.response.JsonResponseHandler;

public class PushReceiver extends MessageReceiver {

    /**
     * Crowd notifications are posted with this tag plus an id, so cancelling one needs both
     * values.
     */
    public static final String CROWD_NOTIFICATION_TAG = "3sc_crowd";

    public static final String TYPE_ALERT = "alert";
    public static final String TYPE_CROWD = "crowd";

    /**
     * Intercept notification at point of receipt to do work if required
     *
     * @param type  Notification type
     * @param extra Notification extras
     */
    @Override
    public boolean handleNotification(String type, Bundle extra)
    {
        // The superclass gets the first chance at every message. The branches below only run when
        // it reports the message as unhandled.
        boolean handled = super.handleNotification(type, extra);

        if (!handled) {
            if (TYPE_ALERT.equals(type)) {
                // The flag goes into the private "pref_alerts" preferences, and it is written
                // before the notification is built.
                getContext()
                        .getSharedPreferences("pref_alerts", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("pref_reload_data", true)
                        .apply();

                String alertDetails = extra.getString("message");
                String alertSound = "";
                if (extra.containsKey("sound")) {
                    alertSound = extra.getString("sound");
                }

                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.bigText(alertDetails);

                Intent detailsIntent = new Intent(getContext(), AlertDetailsActivity.class);
                detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The alert id comes from the "id" extra. noCache is always set for pushes.
                detailsIntent.putExtra("alertId", extra.getString("id"));
                detailsIntent.putExtra("noCache", true);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext());
                // A random request code gives each alert its own PendingIntent, so
                // FLAG_CANCEL_CURRENT does not replace the intent behind an earlier alert's
                // notification.
                builder.setContentIntent(PendingIntent.getActivity(getContext(), new Random().nextInt(), detailsIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                builder.setTicker(alertDetails);
                builder.setContentText(alertDetails);
                builder.setStyle(style);
                builder.setContentTitle(getContext().getString(R.string.app_name));
                builder.setSmallIcon(R.drawable.ic_notification);
                builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

                if (!TextUtils.isEmpty(alertSound)) {
                    builder.setSound(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.alert));
                }

                builder.setAutoCancel(true);

                // Send the notification
                NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // A random id means each alert posts a new notification instead of replacing the
                // previous one.
                manager.notify(new Random().nextInt(), builder.build());

                return true;
            } else if(TYPE_CROWD.equals(type)) {
                Log.d("AlertsApp", "Received crowdsourcing push: "+extra);
                String eventId = extra.getString("eventId");
                String message = extra.getString("message");
                String eventCode = extra.getString("eventCode");

                // Only eventId and message are required; eventCode may be null and is passed on as
                // is.
                if(TextUtils.isEmpty(eventId) || TextUtils.isEmpty(message)) {
                    Log.d("AlertsApp", "Ill-formed crowdsourcing push");
                    return false;
                }

                // An analytics failure is logged and swallowed so the notification is still
                // posted.
                try {
                    AnalyticsHelper.sendEvent("Crowdsourcing", "Notification received", message);
                } catch(Exception ex) {
                    Log.e("AlertsApp", ex.getMessage(), ex);
                }

                // Identical messages hash to the same id, so a repeat replaces the earlier crowd
                // notification under the same tag. The id is also carried in every intent below.
                final int notificationId = message.hashCode();

                Intent detailsIntent = new Intent(getContext(), CrowdsourcingResponseActivity.class);
                detailsIntent.putExtra("event_id_extra", eventId);
                detailsIntent.putExtra("event_code_extra", eventCode);
                detailsIntent.putExtra("message_extra", message);
                detailsIntent.putExtra("notification_id_extra", notificationId);
                detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext());
                builder.setContentIntent(PendingIntent.getActivity(getContext(), new Random().nextInt(), detailsIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                builder.setTicker(message);
                builder.setContentText(message);
                builder.setContentTitle(getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()));
                builder.setSmallIcon(R.drawable.ic_notification);
                builder.setAutoCancel(true);
                builder.setDefaults(Notification.DEFAULT_ALL);

                Intent yesIntent = new Intent(getContext(), CrowdsourcingSubmissionActivity.class);
                yesIntent.putExtra("event_id_extra", eventId);
                yesIntent.putExtra("event_code_extra", eventCode);
                yesIntent.putExtra("response_extra", true);
                yesIntent.putExtra("notification_id_extra", notificationId);
                yesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                Intent noIntent = new Intent(getContext(), CrowdsourcingSubmissionActivity.class);
                noIntent.putExtra("event_id_extra", eventId);
                noIntent.putExtra("event_code_extra", eventCode);
                noIntent.putExtra("response_extra", false);
                noIntent.putExtra("notification_id_extra", notificationId);
                noIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                builder.addAction(R.drawable.ic_done_black_18dp, getContext().getResources().getString(R.string.yes),
                        PendingIntent.getActivity(getContext(), new Random().nextInt(), yesIntent, PendingIntent.FLAG_CANCEL_CURRENT));
                builder.addAction(R.drawable.ic_clear_black_18dp, getContext().getResources().getString(R.string.no),
                        PendingIntent.getActivity(getContext(), new Random().nextInt(), noIntent, PendingIntent.FLAG_CANCEL_CURRENT));

                // Send the notification
                NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // After posting, this branch falls through to the final return false.
                manager.notify(CROWD_NOTIFICATION_TAG, notificationId, builder.build());
            }
        }
        // Reached when the superclass handled the message, when the type matches neither constant,
        // and after a crowd notification is posted.
        return false;
    }

    /**
     * Send token to server
     */
    public void sendToken(String token, @Nullable Location location)
    {
        AsyncHttpClient client = new AsyncHttpClient(ContentSettings.getInstance().getContentBaseUrl() + ContentSettings.getInstance().getContentVersion() + "/");

        try {
            // Uses the third dash-separated segment of the app id.
            String[] appIdBits = ContentSettings.getInstance().getAppId().split("-");

            JsonObject jsonUser = new JsonObject();
            jsonUser.addProperty("appId", appIdBits[2]);
            jsonUser.addProperty("token", token);
            jsonUser.addProperty("idiom", "android");

            if (location != null) {
                JsonArray arrayCoords = new JsonArray();
                // GeoJSON point order is longitude first, then latitude, so the two adds must stay
                // in this order.
                arrayCoords.add(new JsonPrimitive(location.getLongitude()));
                arrayCoords.add(new JsonPrimitive(location.getLatitude()));

                JsonObject objCoords = new JsonObject();
                objCoords.addProperty("type", "Point");
                objCoords.add("coordinates", arrayCoords);

                jsonUser.add("location", objCoords);
            }

            JsonEntity entity = new JsonEntity(jsonUser);
            // Only success is logged here. Failures go to the handler's default behaviour.
            client.post("push/token/", entity, new JsonResponseHandler()
            {
                @Override
                public void onSuccess()
                {
                    Debug.out(getConnectionInfo());
                }
            });
        } catch (Exception e) {
            Debug.out(e);
        }
    }

    @Override
    public void registerCallback(String token)
    {
        super.registerCallback(token);

        // The token is sent without a location.
        sendToken(token, null);

        // Only the first device whose identifier equals this device's Android id gets the token.
        // If none matches, no device is updated, but the user is still saved below.
        for (Device d : UserManager.getInstance().getUser().getDevices()) {
            if (d.getIdentifier().equals(DeviceUtils.getAndroidId(getContext()))) {
                d.setToken(token);
                break;
            }
        }

        // Save user instance
        UserManager.getInstance().save(getContext());

        // Devices are only synced to the alerts API for users that already have a server id.
        if (!TextUtils.isEmpty(UserManager.getInstance().getUser().getId())) {
            // Post to server
            AlertsAPIManager.getInstance().updateDevices(UserManager.getInstance().getUser(), new ResponseHandler()
            {
                @Override
                public void onFinish(boolean failed)
                {
                    // The superclass call comes first, then the connection info and response
                    // content are logged.
                    super.onFinish(failed);
                    Debug.out(getConnectionInfo());
                    Debug.out(getContent());
                }
            });
        }
    }
}
