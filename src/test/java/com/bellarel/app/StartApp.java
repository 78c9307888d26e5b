/*
 * Walks the app from launch and makes no assertions. Splash is built from a launcher or deep-link
 * intent, and each activity that a screen starts is built in turn. For every screen the visible
 * texts are printed, and when the window has a size a PNG of it is written. The chain stops when a
 * screen starts nothing, or after ten screens.
 */
package com.bellarel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (mvn test -Pstart [-Dstart.url=...]): does the launcher's part. Starts the
 * API server replacement, launches Splash (with the deep link, if one is given), follows each activity
 * that gets started, prints each screen's name and texts, and saves its screenshot under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // start.url defaults to the empty string, which selects a plain launcher intent; any other
        // value is parsed as the URI of an ACTION_VIEW intent.
        String url = System.getProperty("start.url", "");
        Intent intent = url.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The component is set explicitly, so the intent targets Splash whatever its action is.
        intent.setClass(AppBellarel.getInstance(), Splash.class);
        Activity activity = Robolectric.buildActivity(Splash.class, intent).setup().get();
        // The ten-screen cap ends runs in which screens keep starting one another.
        for (int screen = 1; activity != null && screen <= 10; screen++) {
            // let the screen's background work land (at most 2 s) before it is shown
            for (int i = 0; i < 20 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                // Idling the main looper runs posted work; the loop stops early as soon as the
                // screen has started its successor.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            show(screen, activity);
            // The next activity is built from the class named in the started intent's component,
            // so its extras and data carry over; a null intent ends the loop.
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null ? null : (Activity) Robolectric
                    .buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
    }

    /**
     * Prints "== Name:" followed by each visible text in brackets, then draws the decor view into
     * a bitmap. A view that was never laid out has zero width or height and gets no screenshot.
     * Files are named by screen number and class, for example 1-Splash.png for the first screen.
     */
    private static void show(int screen, Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + name + ":" + texts);
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screens/" + screen + "-" + name + ".png");
            // mkdirs creates the folder on first use and does nothing when it already exists.
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        }
    }

    /**
     * Depth-first walk. A view that is not VISIBLE is skipped together with its whole subtree, and
     * empty texts add nothing; a TextView showing "Log in" adds " [Log in]".
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
