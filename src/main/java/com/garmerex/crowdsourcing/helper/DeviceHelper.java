/*
 * Derives device identifiers: the Android ID when present, otherwise a random UUID string, and
 * from that a name-based UUID scoped by a caller-chosen suffix.
 */
package com.garmerex.crowdsourcing.helper;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public abstract class DeviceHelper {

    public static @NonNull String getDeviceID(@NonNull Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // ANDROID_ID can be null or empty, and the random fallback differs on every call, so the
        // ID is stable only when the setting exists.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        }

        return deviceId;
    }

    public static @NonNull UUID getDeviceUUID(@NonNull Context context, @NonNull String appendage) {
        UUID uuid;
        try {
            // The same ID plus appendage yields the same UUID each time. UTF-8 is a required
            // charset, so the catch below is a formality.
            uuid = UUID.nameUUIDFromBytes(getDeviceID(context).concat(appendage).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            uuid = UUID.randomUUID();
        }

        return uuid;
    }
}
