package bootstrap;

import android.content.Context;

/**
 * Prepares the application's base context before onCreate. The app's code fits one dex file
 * on every supported Android version, so there is nothing to install.
 */
public final class ContextInitializer {

    private ContextInitializer() {
    }

    public static void install(Context context) {
    }
}
