package com.garmerex.gdpc.main.hzd.report.location;

/**
 * Enum to specify the state of location availability
 */
public enum LocationState {
    /**
     * Location is still being resolved.
     */
    LOADING,
    UNAVAILABLE,
    FOUND
}
