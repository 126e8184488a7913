/*
 * A mutable integer range whose equality, hashing and toString are based on its start and end
 * values, both of which the setters can change without any check.
 */
package com.garmerex.alerts.model.disaster.property;

public class ConfigurationRangeProperty {
    private int start;
    private int end;

    /**
     * Called on the other object in equals, so a subclass can refuse equality with plain
     * instances.
     */
    protected boolean canEqual (final Object other) {
        return other instanceof ConfigurationRangeProperty;
    }

    @Override
    public boolean equals (final Object o) {
        if (o == this) return true;
        if (!(o instanceof ConfigurationRangeProperty)) return false;
        final ConfigurationRangeProperty other = (ConfigurationRangeProperty) o;
        if (!other.canEqual(this)) return false;
        if (this.getStart() != other.getStart()) return false;
        if (this.getEnd() != other.getEnd()) return false;
        return true;
    }

    @Override
    public int hashCode () {
        // Example: start 2, end 5 gives (1*59+2)*59+5 = 3604. The hash changes whenever a setter
        // runs, so don't mutate an instance while it is a key in a hash collection.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getStart();
        result = result * PRIME + this.getEnd();
        return result;
    }

    public void setEnd (final int end) {
        this.end = end;
    }

    public void setStart (final int start) {
        this.start = start;
    }

    @Override
    public String toString () {
        return "ConfigurationRangeProperty(start=" + this.getStart() + ", end=" + this.getEnd() + ")";
    }

    public int getStart () {
        return this.start;
    }

    public int getEnd () {
        return this.end;
    }
}
