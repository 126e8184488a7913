package com.garmerex.gdpc.lib.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * Use for returning a device's app specific unique id if it needs
 * to be displayed to the user, as well as to all servers
 */
public class DeviceUtils {

    /**
     * Get the device ID, unique to each app & device. This ID is used as an identifier to the backend
     *
     * @param context Context
     * @return A unique device identifier
     */
    @Deprecated
    public static String getDeviceId(Context context) {

        // ANDROID_ID can be null. The time-based fallback then gives a different ID on every call.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            id = "NOID" + System.currentTimeMillis();
        }

        String result;

        try {

            // A 16-byte MD5 digest becomes 24 Base64 characters. Flag 0 appends a newline, which
            // trim() removes. '/' is swapped for '.' so the ID contains no slash.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(id.getBytes());
            result = Base64.encodeToString(digest, 0).replace('/', '.');

        } catch (Exception e) {

            // The fallback encodes the raw, unhashed id, so its length depends on the input.
            result = Base64.encodeToString(id.getBytes(), 0).replace('/', '.');
            e.printStackTrace();
        }

        return result.trim();
    }

    /**
     * Get the device ID, unique to each app & device. This ID is used as an identifier to the backend
     *
     * @param context Context
     * @return A unique device identifier
     */
    public static String getAndroidId(Context context) {

        // The Build fields are joined with no separator.
        String dev_id = Build.BOARD +   // Name of the underlying board, like "goldfish""
                Build.BRAND +           // The consumer-visible brand with which the product/hardware will be associated, if any
                Build.DEVICE +          // The name of the industrial design
                Build.MANUFACTURER +    // The manufacturer of the product/hardware
                Build.MODEL +           // The end-user-visible name for the end product
                Build.PRODUCT;

        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Unlike getDeviceId, this also treats an empty ANDROID_ID as missing.
        if (TextUtils.isEmpty(id)) {
            id = "NOID" + System.currentTimeMillis();
        }

        id += dev_id;

        // Append the stored device id value, if any
        id += context.getSharedPreferences("device_id", Context.MODE_PRIVATE).getString("device_id", "");

        String result;

        try {

            // If hashing throws, the Base64 of the combined string is used instead.
            result = SHA.SHA1(id);

        } catch (Exception e) {

            result = Base64.encodeToString(id.getBytes(), 0).replace('/', '.');
            e.printStackTrace();
        }

        // trim() strips the trailing newline that Base64 flag 0 adds in the fallback.
        return result.trim();
    }

}
