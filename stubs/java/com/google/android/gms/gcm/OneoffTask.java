/*
 * Stand-in for Google Play services' one-off task (play-services-gcm is not served here): runs
 * once, at the start of its execution window (seconds).
 */
package com.google.android.gms.gcm;

public class OneoffTask extends Task {
    private final long windowStart;

    private OneoffTask(Builder builder) {
        super(builder);
        windowStart = builder.windowStart;
    }

    @Override
    long getDelayMillis() {
        return windowStart * 1000;
    }

    @Override
    long getPeriodMillis() {
        return 0;
    }

    public static class Builder extends Task.Builder<Builder> {
        private long windowStart;

        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            windowStart = windowStartSeconds;
            return this;
        }

        @Override
        public OneoffTask build() {
            return new OneoffTask(this);
        }
    }
}
