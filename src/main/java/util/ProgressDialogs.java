/*
 * Builds, shows and returns an indeterminate spinner dialog with the core_loading text; the caller
 * keeps the returned Dialog and dismisses it when the request ends.
 */
package util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.bellarel.app.R;

/** The "loading" dialog shown while a request runs. */
public final class ProgressDialogs {

    private ProgressDialogs() {
    }

    public static Dialog show(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.core_loading));
        dialog.setIndeterminate(true);
        dialog.show();
        return dialog;
    }
}
