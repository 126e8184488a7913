/*
 * Describes a slider-type configuration property by a float step interval and an integer range.
 * Equality and hashing combine the superclass state with interval and range, and accept a null
 * range as a valid value. The range type is the nested class declared here, which extends Model,
 * not the package-level ConfigurationRangeProperty of the same simple name.
 */
package com.garmerex.alerts.model.disaster.property;

import com.garmerex.alerts.model.base.Model;
import com.garmerex.alerts.model.disaster.DisasterEventConfigurationProperty;

public class SliderConfigurationProperty extends DisasterEventConfigurationProperty {
    protected float interval;
    /**
     * Inside this class the simple name resolves to the nested class, so instances of the
     * package-level range class can't be assigned here.
     */
    protected ConfigurationRangeProperty range;

    public static class ConfigurationRangeProperty extends Model {
        private int start;
        private int end;

        /**
         * Overrides Model's canEqual so equals below only matches other instances of this nested
         * class.
         */
        @Override protected boolean canEqual (final Object other) {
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
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getStart();
            // Same formula as the package-level range: start 2, end 5 hashes to 3604.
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
            return "SliderConfigurationProperty.ConfigurationRangeProperty(start=" + this.getStart() + ", end=" + this.getEnd() + ")";
        }

        public int getStart () {
            return this.start;
        }

        public int getEnd () {
            return this.end;
        }
    }

    @Override protected boolean canEqual (final Object other) {
        return other instanceof SliderConfigurationProperty;
    }

    @Override
    public boolean equals (final Object o) {
        if (o == this) return true;
        if (!(o instanceof SliderConfigurationProperty)) return false;
        final SliderConfigurationProperty other = (SliderConfigurationProperty) o;
        if (!other.canEqual(this)) return false;
        if (!super.equals(o)) return false;
        // Float.compare rather than == means NaN equals NaN and 0.0 differs from -0.0, which
        // matches floatToIntBits in hashCode.
        if (Float.compare(this.getInterval(), other.getInterval()) != 0) return false;
        final Object thisRange = this.getRange();
        final Object otherRange = other.getRange();
        // Two null ranges are equal; a null and a non-null range are not.
        if (thisRange == null ? otherRange != null : !thisRange.equals(otherRange)) return false;
        return true;
    }

    @Override
    public int hashCode () {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + super.hashCode();
        result = result * PRIME + Float.floatToIntBits(this.getInterval());
        final Object range = this.getRange();
        // A null range contributes 0 to the hash.
        result = result * PRIME + (range == null ? 0 : range.hashCode());
        return result;
    }

    public void setInterval (final float interval) {
        this.interval = interval;
    }

    public void setRange (final ConfigurationRangeProperty range) {
        this.range = range;
    }

    @Override
    public String toString () {
        // Only interval and range are printed; superclass state is left out.
        return "SliderConfigurationProperty(interval=" + this.getInterval() + ", range=" + this.getRange() + ")";
    }

    public float getInterval () {
        return this.interval;
    }

    public ConfigurationRangeProperty getRange () {
        return this.range;
    }
}
