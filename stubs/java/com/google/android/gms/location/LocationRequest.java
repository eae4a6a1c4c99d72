// Stand-in for Google Play services location (play-services-location) LocationRequest: the minimum
// update interval, priority and minimum distance, built with its Builder from the update interval
// (the wait-for-accuracy flag is taken and dropped).
package com.google.android.gms.location;

public final class LocationRequest {
    private final long minUpdateIntervalMillis;
    private final int priority;
    private final float minUpdateDistanceMeters;

    LocationRequest(long minUpdateIntervalMillis, int priority, float minUpdateDistanceMeters) {
        this.minUpdateIntervalMillis = minUpdateIntervalMillis;
        this.priority = priority;
        this.minUpdateDistanceMeters = minUpdateDistanceMeters;
    }

    public long getMinUpdateIntervalMillis() { return minUpdateIntervalMillis; }

    public int getPriority() { return priority; }

    public float getMinUpdateDistanceMeters() { return minUpdateDistanceMeters; }

    public static final class Builder {
        /** The library's marker for "same as the interval". */
        public static final long IMPLICIT_MIN_UPDATE_INTERVAL = -1L;

        private long intervalMillis;
        private long minUpdateIntervalMillis = IMPLICIT_MIN_UPDATE_INTERVAL;
        private int priority = Priority.PRIORITY_BALANCED_POWER_ACCURACY;
        /**
         * Unlike the library's Builder, this one has no setter for this field, so every request
         * built here has a minimum distance of 0.
         */
        private float minUpdateDistanceMeters = 0.0f;

        public Builder(long intervalMillis) {
            if (intervalMillis < 0) throw new IllegalArgumentException("intervalMillis must be greater than or equal to 0");
            this.intervalMillis = intervalMillis;
        }

        public Builder setMinUpdateIntervalMillis(long minUpdateIntervalMillis) {
            if (minUpdateIntervalMillis < 0 && minUpdateIntervalMillis != IMPLICIT_MIN_UPDATE_INTERVAL) {
                throw new IllegalArgumentException("minUpdateIntervalMillis must be greater than or equal to 0, or IMPLICIT_MIN_UPDATE_INTERVAL");
            }
            this.minUpdateIntervalMillis = minUpdateIntervalMillis;
            return this;
        }

        public Builder setPriority(int priority) {
            if (priority != Priority.PRIORITY_HIGH_ACCURACY && priority != Priority.PRIORITY_BALANCED_POWER_ACCURACY
                    && priority != Priority.PRIORITY_LOW_POWER && priority != Priority.PRIORITY_PASSIVE) {
                throw new IllegalArgumentException("priority " + priority + " must be a Priority.PRIORITY_* constant");
            }
            this.priority = priority;
            return this;
        }

        public Builder setWaitForAccurateLocation(boolean waitForAccurateLocation) {
            return this;
        }

        public LocationRequest build() {
            long minInterval = minUpdateIntervalMillis == IMPLICIT_MIN_UPDATE_INTERVAL
                    ? intervalMillis : Math.min(minUpdateIntervalMillis, intervalMillis);
            // The interval itself is not kept. Unlike the library's LocationRequest, this one has
            // no getIntervalMillis and holds only the minimum interval, the priority and the
            // distance.
            return new LocationRequest(minInterval, priority, minUpdateDistanceMeters);
        }
    }
}
