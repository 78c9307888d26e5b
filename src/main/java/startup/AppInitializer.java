package startup;

import android.content.Context;

import analytics.Analytics;

/** Starts the app-wide services when the Application is created. */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void initialize(Context context) {
        Analytics.init();
    }
}
