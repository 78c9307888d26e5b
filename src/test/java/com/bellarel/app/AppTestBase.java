package com.bellarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import app.api.ServiceParser;
import stubserver.ApiServer;

/** Base of the app's tests: the API server replacement runs, and the app is pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static ApiServer server;

    /** Runs before Robolectric creates the Application of each test, which reads the property. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start();
        System.setProperty("bellarel.base_url", server.baseUrl());
    }

    /** Puts the public folders (Pictures, Downloads...) under the external storage root, as on a phone, where FileProvider looks for them. */
    @Before
    public void phoneStorage() {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
    }

    /** An installed app that takes ACTION_SEND of this type. */
    protected static void shareTarget(String type) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "chat";
        info.activityInfo.name = "chat.Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "chat";
        info.activityInfo.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), info);
    }

    /** Picks the camera in the open photo dialog: the camera gets a content URI to write the photo to, not a file:// path. */
    protected static void assertCameraGetsAContentUri(Activity a) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
    }

    /** Lets the work that the test's screens still had under way land within the test, not in the next one. */
    @After
    public void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Runs the main looper, with short sleeps for the app's background threads, until done holds or 10 s pass. */
    protected static boolean waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Signs in as the seeded user with this e-mail, the way PreLogin's e-mail login stores a session. */
    protected static void signIn(String email) {
        String password;
        try {
            password = server.where("usuarios", "email", email).get(0).getString("password");
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/login").openConnection();
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(new JSONObject().put("client_id", 2).put("email", email).put("password", password)
                        .toString().getBytes(StandardCharsets.UTF_8));
            }
            String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
            if (!ServiceParser.parseSession(reply).isSuccess()) throw new AssertionError("sign-in refused: " + reply);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        AppBellarel.getInstance().saveUserCredentials("", email, password);
        AppBellarel.getInstance().setInvitado(false);
        AppBellarel.getInstance().setAlguien(true);
    }

    /** Play services as a phone has them: the store and the services, signed with Google's key. */
    protected static void installPlayServices() throws Exception {
        Field certs = Class.forName("com.google.android.gms.common.zzl").getDeclaredField("zza");
        certs.setAccessible(true);
        Object cert = ((Object[]) certs.get(null))[0];
        Method bytes = Class.forName("com.google.android.gms.common.zzi").getDeclaredMethod("zzc");
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(cert));
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = name;
            p.versionCode = Integer.MAX_VALUE / 2;
            p.signatures = new Signature[]{google};
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = name;
            p.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        }
    }

    /** The texts a view shows, in order, each followed by "|". */
    protected static String texts(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** The texts of one row of a list. */
    protected static String row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** The screen that the activity started next, which must be this one. */
    protected static Intent started(Activity a, Class<?> screen) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A tab bar whose selected and other tabs differ and both read on the bar. */
    protected static void assertTabsReadable(TabLayout tabs) {
        int bar = ((MaterialShapeDrawable) tabs.getBackground()).getFillColor().getDefaultColor();
        int selected = tabs.getTabTextColors().getColorForState(new int[]{android.R.attr.state_selected}, 0);
        int other = tabs.getTabTextColors().getDefaultColor();
        assertTrue(selected != other && ColorUtils.calculateContrast(selected, bar) >= 3 && ColorUtils.calculateContrast(other, bar) >= 3);
    }
}
