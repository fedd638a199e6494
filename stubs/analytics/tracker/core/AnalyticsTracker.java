/*
 * Stand-in for the outside analytics SDK that BatteryN.initLibrary sets up; no package registry
 * serves it. It holds the settings it is given and sends nothing anywhere.
 */
package analytics.tracker.core;

import android.content.Context;

public class AnalyticsTracker {

    private static Configuration configuration;
    private static boolean initialized;

    public static Configuration newConfiguration(Context context) {
        return new Configuration();
    }

    /** Marks the tracker as started; the built settings stay as they are. */
    public static void initialize(Context context) {
        initialized = true;
    }

    public static class Configuration {
        int defaultTracker;
        int trackerMode;
        int dispatchPeriod;
        boolean warningAndInfoLog;
        boolean errorLog;

        public Configuration setDefaultTracker(int defaultTracker) {
            this.defaultTracker = defaultTracker;
            return this;
        }

        public Configuration setTrackerMode(int trackerMode) {
            this.trackerMode = trackerMode;
            return this;
        }

        public Configuration setmDispatchPeriod(int dispatchPeriod) {
            this.dispatchPeriod = dispatchPeriod;
            return this;
        }

        public Configuration setWarningAndInfoLog(boolean warningAndInfoLog) {
            this.warningAndInfoLog = warningAndInfoLog;
            return this;
        }

        public Configuration setErrorLog(boolean errorLog) {
            this.errorLog = errorLog;
            return this;
        }

        /** Makes these the settings in force. */
        public Configuration build() {
            configuration = this;
            return this;
        }
    }
}
