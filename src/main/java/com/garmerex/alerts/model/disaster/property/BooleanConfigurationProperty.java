/*
 * A configuration property of boolean kind that adds no state of its own: equality and hashing
 * defer to the superclass, and canEqual limits matches to instances of this class.
 */
package com.garmerex.alerts.model.disaster.property;

import com.garmerex.alerts.model.disaster.DisasterEventConfigurationProperty;

public class BooleanConfigurationProperty extends DisasterEventConfigurationProperty {
    @Override protected boolean canEqual (final Object other) {
        return other instanceof BooleanConfigurationProperty;
    }

    @Override
    public boolean equals (final Object o) {
        if (o == this) return true;
        if (!(o instanceof BooleanConfigurationProperty)) return false;
        final BooleanConfigurationProperty other = (BooleanConfigurationProperty) o;
        // Asking the other side's canEqual keeps equals symmetric if a subclass narrows it.
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        return true;
    }

    @Override
    public int hashCode () {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + super.hashCode();
        return result;
    }

    @Override
    public String toString () {
        return "BooleanConfigurationProperty()";
    }
}
