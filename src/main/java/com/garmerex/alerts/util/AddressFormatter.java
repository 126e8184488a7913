/*
 * Builds a single string from an Android Address through chained option setters followed by build;
 * unless includeAllLines or includeMaxLines has been called, the result is empty.
 */
package com.garmerex.alerts.util;

import android.location.Address;

public class AddressFormatter {
    private Address address;
    private boolean includeAllLines = false;
    /**
     * -1 means no line limit was requested; maxCount uses the same sentinel for no length cap.
     */
    private int includeLines = -1;
    private boolean includeTown = false;
    private boolean prettyPrint = false;
    private int maxCount = -1;

    public AddressFormatter(Address address) {
        this.address = address;
    }

    public AddressFormatter includeAllLines() {
        includeAllLines = true;
        return this;
    }

    public AddressFormatter includeMaxLines(int maxLineCount) {
        this.includeLines = maxLineCount;
        return this;
    }

    public AddressFormatter prettyPrint() {
        prettyPrint = true;
        return this;
    }

    public AddressFormatter maxCount(int len) {
        this.maxCount = len;
        return this;
    }

    public String build() {
        StringBuilder formattedAddressBuilder = new StringBuilder(100);

        if (includeAllLines || includeLines > -1) {
            // getMaxAddressLineIndex() is the last valid index, so the line count is one more
            int count = includeAllLines ? address.getMaxAddressLineIndex() + 1 : Math.min(includeLines, address.getMaxAddressLineIndex() + 1);
            // includeLines is clamped to the address's line count, so asking for more lines
            // than exist takes them all.
            for (int i = 0; i < count; i++) {
                if (formattedAddressBuilder.length() > 0)
                    formattedAddressBuilder.append(prettyPrint ? "\n" : ", ");
                formattedAddressBuilder.append(address.getAddressLine(i));
            }
        }

        if (maxCount > -1)
            return formattedAddressBuilder.substring(0, Math.min(maxCount, formattedAddressBuilder.length())).trim();
        return formattedAddressBuilder.toString().trim();
    }
}
