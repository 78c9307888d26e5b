package analytics;

import android.util.SparseArray;

import util.AppLog;

/**
 * The app's analytics: a local recorder (no network). Each hit is written to the log with the
 * custom dimensions (slot -> value) set so far, such as the tournament being viewed.
 */
public final class Analytics {

    private static final SparseArray<String> dimensions = new SparseArray<>();
    private static long sessionStart;

    private Analytics() {
    }

    public static synchronized void init() {
        if (sessionStart == 0) {
            sessionStart = System.currentTimeMillis();
        }
    }

    public static synchronized void trackScreen(String name) {
        record("screen", name);
    }

    public static synchronized void trackScreen(int slot, Object value) {
        if (value == null) {
            dimensions.remove(slot);
        } else {
            dimensions.put(slot, String.valueOf(value));
        }
    }

    public static synchronized void trackEvent(String category, String action, String label) {
        record("event", category + "/" + action + "/" + label);
    }

    public static synchronized void trackEvent(String category, String action, String label, long value) {
        record("event", category + "/" + action + "/" + label + "=" + value);
    }

    public static synchronized void trackShare(String network, String action, String target) {
        record("social", network + "/" + action + "/" + target);
    }

    private static void record(String type, String hit) {
        init();
        AppLog.log("Analytics", "session " + sessionStart, type, hit, dimensions.toString());
    }
}
