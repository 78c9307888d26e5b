package util;

import android.view.View;

/** Shows or hides a view by a boolean resource (R.bool.config_*). */
public final class LayoutUtils {

    private LayoutUtils() {
    }

    public static void setVisibleByConfig(View view, int boolRes) {
        if (view != null) {
            view.setVisibility(view.getResources().getBoolean(boolRes) ? View.VISIBLE : View.GONE);
        }
    }
}
