/*
 * Device record built from an Android context. DeviceHelper derives the id from the context and
 * appId, and locale and timezone are read from the system when the record is constructed. The Kryo
 * tags number each field for TaggedFieldSerializer. Reusing or renumbering a tag would break
 * reading of data serialized earlier.
 */
package com.garmerex.crowdsourcing.model;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.garmerex.crowdsourcing.helper.DeviceHelper;
import com.esotericsoftware.kryo.serializers.TaggedFieldSerializer.Tag;

import java.util.TimeZone;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode
@ToString
@NoArgsConstructor
@Setter
public class Device {

    @Tag(1)
    @Getter
    private String id;

    @Tag(2)
    @Getter
    private String appId;

    @Tag(3)
    @Getter
    private String idiom;

    @Tag(4)
    @Getter
    private String pushToken;

    @Tag(5)
    @Getter
    private String sdkVersion;

    @Tag(6)
    @Getter
    private String locale;

    @Tag(7)
    @Getter
    private String timezone;

    @Tag(8)
    @Getter
    private String authToken;

    @SuppressWarnings({"unused"})
    public Device(@NonNull Context context, @NonNull String appId, @NonNull String pushToken) {
        id = DeviceHelper.getDeviceUUID(context, appId).toString();
        this.appId = appId;
        this.idiom = "android";
        this.pushToken = pushToken;
        this.sdkVersion = "1.0.6";
        // Takes the locale from the system configuration, not from the app's own resources.
        this.locale = Resources.getSystem().getConfiguration().locale.toString();
        this.timezone = TimeZone.getDefault().getID();
    }
}
