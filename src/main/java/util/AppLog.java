package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The app's log. One part is a message under the app's tag; with two or more parts the first
 * is the tag and the rest is the message. {@link #debug} tells a debug build (read from the
 * manifest's debuggable flag in init); analytics is skipped in debug builds.
 */
public final class AppLog {

    private static final String TAG = "Bellarel";

    public static boolean debug = false;

    private AppLog() {
    }

    public static void init(Context context) {
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void log(String... parts) {
        Log.d(tag(parts), message(parts));
    }

    public static void warn(String... parts) {
        Log.w(tag(parts), message(parts));
    }

    public static void error(String... parts) {
        Log.e(tag(parts), message(parts));
    }

    private static String tag(String[] parts) {
        return parts.length > 1 && parts[0] != null ? parts[0] : TAG;
    }

    private static String message(String[] parts) {
        if (parts.length == 1) {
            return String.valueOf(parts[0]);
        }
        StringBuilder text = new StringBuilder();
        for (int i = 1; i < parts.length; i++) {
            if (i > 1) {
                text.append(' ');
            }
            text.append(parts[i]);
        }
        return text.toString();
    }
}
