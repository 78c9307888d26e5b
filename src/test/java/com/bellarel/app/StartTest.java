/*
 * Follows a first launch. Splash must send a new user to the Bienvenida intro, whose four pages
 * are paged with the chevron until the enter button shows. That button must open PreLogin and
 * close the intro. Each screen is built from the intent the previous one started.
 */
package com.bellarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bellarel.app.login.PreLogin;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start. */
public class StartTest extends AppTestBase {

    @Test
    public void newUserReachesTheIntroAndFromItTheSignIn() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(AppBellarel.getInstance(), Splash.class);
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Bienvenida.class.getName(), next.getComponent().getClassName());

        Bienvenida intro = Robolectric.buildActivity(Bienvenida.class, next).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewPagerId);
        assertEquals(4, pager.getAdapter().getCount());
        // Three chevron clicks move the pager from page 0 to page 3, the last of four; idling
        // after each click lets the page change settle before the next one.
        for (int page = 1; page < 4; page++) {
            intro.findViewById(R.id.chevron).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(3, pager.getCurrentItem());
        // The enter button must be visible on the last page before it is pressed.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.entrar).getVisibility());
        intro.findViewById(R.id.entrar).performClick();

        next = shadowOf(intro).getNextStartedActivity();
        assertEquals(PreLogin.class.getName(), next.getComponent().getClassName());
        PreLogin signIn = Robolectric.buildActivity(PreLogin.class, next).setup().get();
        assertTrue(signIn.findViewById(R.id.bt_login).isShown());
        assertTrue(intro.isFinishing());
    }
}
