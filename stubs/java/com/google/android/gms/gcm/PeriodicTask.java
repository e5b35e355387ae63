/*
 * Stand-in for Google Play services' periodic task (play-services-gcm is not served here): runs
 * once each period (seconds).
 */
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {
    private final long period;

    private PeriodicTask(Builder builder) {
        super(builder);
        period = builder.period;
    }

    @Override
    long getDelayMillis() {
        return period * 1000;
    }

    @Override
    long getPeriodMillis() {
        return period * 1000;
    }

    public static class Builder extends Task.Builder<Builder> {
        private long period;
        private long flex;

        public Builder() {
            updateCurrent = true;
        }

        public Builder setPeriod(long periodSeconds) {
            period = periodSeconds;
            return this;
        }

        public Builder setFlex(long flexSeconds) {
            flex = flexSeconds;
            return this;
        }

        @Override
        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
