/*
 * Serializable base class for the alert and disaster models.
 */
package com.garmerex.alerts.model.base;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public abstract class Model implements Serializable {
    /**
     * The base version is 0, and subclasses may override it.
     */
    protected int getVersion() {
        return 0;
    }
}
