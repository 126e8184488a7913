/*
 * Holds one feed choice for a location setting by pairing a feed code with a language.
 */
package com.garmerex.alerts.model;

import com.garmerex.alerts.model.base.Model;

@lombok.Data
@lombok.NoArgsConstructor
public class LocationSettingFeed extends Model {

    /**
     * Sets both fields; the no-argument constructor leaves them null.
     */
    public LocationSettingFeed(String code, String language) {
        this.code = code;
        this.language = language;
    }

    @lombok.Getter
    protected String code;
    @lombok.Getter
    protected String language;
}
