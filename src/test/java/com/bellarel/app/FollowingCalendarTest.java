/*
 * Tests the minute-by-minute tab of a tournament match and the Calendar tab of Principal against
 * the stub server. Each test instance records the juegos row count and the default time zone when
 * it is built. After the test it removes games added past that count and restores the zone,
 * because two tests change the default zone. game() seeds a scheduled game. todaysCalendar() moves
 * Principal to its Calendar page and returns the list on today's page. rows() turns the rows laid
 * out on screen into lines of text.
 */
package com.bellarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

/**
 * The followed-matches calendar (a tab of Principal), and the minute-by-minute tab of
 * JugarPartidoTorneoDetalle, both data-bound, with the API server replacement running.
 */
public class FollowingCalendarTest extends AppTestBase {

    /**
     * Field initialisers run for each test instance, after startServer has set server, so this is
     * the count of juegos before the test adds any.
     */
    private final int games = server.table("juegos").length();
    /**
     * Saved so that dropSeededGames can undo the TimeZone.setDefault calls in the tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void dropSeededGames() {
        while (server.table("juegos").length() > games) server.table("juegos").remove(games);
        TimeZone.setDefault(zone);
    }

    /** The texts shown in each row of a list, "|" after each text, a line a row. */
    private static String rows(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        // Walks only the children laid out on screen, not every item of the adapter.
        for (int i = 0; i < list.getChildCount(); i++) sb.append(texts(list.getChildAt(i))).append("\n");
        return sb.toString();
    }

    @Test
    public void minuteTabListsTheMomentsUnderTheResultTheyLedTo() {
        signIn("ana@example.com");
        Intent intent = JugarPartidoTorneoDetalle.createIntent(RuntimeEnvironment.getApplication(), 7, 2);
        JugarPartidoTorneoDetalle a = Robolectric.buildActivity(JugarPartidoTorneoDetalle.class, intent).setup().get();
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        RecyclerView list = a.findViewById(R.id.listado_minuto);
        // Waits for "14m5s", the last moment in the expected text, so that all the rows compared
        // below are drawn.
        assertTrue(waitFor(() -> rows(list).contains("14m5s")));
        assertEquals("Norte Basket  78 - 70  Sur Basket", ((TextView) a.findViewById(R.id.marcador_minuto)).getText().toString());
        // A quarter header with its score, then one row per minute that lists every moment at that
        // minute; 8m45s holds two moments.
        String shown = "Primer cuarto: 20-18|\n3m20s|Triple. David Martín (Norte Basket)|\n"
                + "8m45s|Canasta. Kevin Ortiz (Sur Basket)|Falta. David Martín (Norte Basket)|\n"
                + "Segundo cuarto: 38-35|\n14m5s|Triple. David Martín (Norte Basket)|\n";
        // Only the start of the text is compared, so rows laid out past these do not matter;
        // Math.min keeps substring in range when fewer rows are drawn, and the equality then
        // fails.
        assertEquals(shown, rows(list).substring(0, Math.min(shown.length(), rows(list).length())));
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.cargando).getVisibility());
    }

    /**
     * Inserts an upcoming (estado 0) game at 12:00 with sport 1. The tournament, competition type
     * and group all take the same number, and the test reads the id from the object that is
     * returned.
     */
    private static JSONObject game(String day, int tournament, String name, int team1, String name1, int team2, String name2) throws Exception {
        return server.insert("juegos", new JSONObject().put("estado", 0).put("tipo_competicion", tournament).put("id_torneo", tournament)
                .put("nombre_torneo", name).put("id_grupo", tournament).put("fecha", day).put("hora", "12:00").put("id_deporte", 1)
                .put("id_equipo1", team1).put("nombre_equipo1", name1).put("id_equipo2", team2).put("nombre_equipo2", name2));
    }

    /** Today's page of the Calendar tab. */
    private static RecyclerView todaysCalendar(Principal a) {
        // Page 4 of Principal's pager is the Calendar tab; idling lets its fragment be created
        // before the days pager is looked up.
        a.getViewPager().setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager days = a.findViewById(R.id.dias);
        View page = ((Fragment) days.getAdapter().instantiateItem(days, days.getCurrentItem())).getView();
        return page.findViewById(R.id.listado_partidos);
    }

    @Test
    public void calendarStillShowsTheFollowedMatchesOnceAFriendlyIsMadeAndDated() throws Exception {
        signIn("ana@example.com");
        // In UTC, LocalDate.now() gives the same day to the test and to the app.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        game(LocalDate.now().toString(), 1, "Liga Ribera 2026", 1, "Leones FC", 3, "Halcones").put("hora", "12:00:00");
        Jugar jugar = Robolectric.buildActivity(Jugar.class).setup().get();
        // Basketball in Jugar creates a friendly and starts its screen; the wait covers the round
        // trip to the server.
        jugar.findViewById(R.id.boton_baloncesto).performClick();
        assertTrue(waitFor(() -> shadowOf(jugar).peekNextStartedActivity() != null));
        RecyclerView undated = todaysCalendar(Robolectric.buildActivity(Principal.class).setup().get());
        assertTrue(waitFor(() -> rows(undated).contains("Leones FC")));

        // the friendly's date and time, picked on its screen, are saved when the screen is left
        Intent intent = shadowOf(jugar).getNextStartedActivity();
        ActivityController<JugarPartidoDetalle> c = Robolectric.buildActivity(JugarPartidoDetalle.class, intent).setup();
        assertTrue(waitFor(() -> c.get().findViewById(R.id.scrollview).getVisibility() == View.VISIBLE));
        c.get().findViewById(R.id.bt_fecha).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(dialog).getView()).updateDate(2026, 11, 12);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        c.get().findViewById(R.id.bt_hora).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TimePicker) shadowOf(dialog).getView()).setHour(18);
        ((TimePicker) shadowOf(dialog).getView()).setMinute(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing is leaving the screen, which saves the picked time, so the server row should
        // then read 18:05:00.
        c.pause();
        JSONObject friendly = server.find("juegos", intent.getIntExtra("partido_id", 0));
        assertTrue(waitFor(() -> "18:05:00".equals(friendly.optString("hora"))));
        RecyclerView dated = todaysCalendar(Robolectric.buildActivity(Principal.class).setup().get());
        assertTrue(waitFor(() -> rows(dated).contains("Leones FC")));
    }

    @Test
    public void calendarShowsTodaysMatchesOfWhatTheUserFollowsAndOpensThem() throws Exception {
        signIn("ana@example.com");
        // A phone in New York, and a match at 21:00 of its today, which the server keeps in UTC (the next day there).
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // If today in New York is day D, then 21:00 there is 01:00 UTC on D+1 under daylight time
        // (UTC−4), or 02:00 under UTC−5, so the game is stored on the next day.
        ZonedDateTime utc = LocalDate.now().atTime(21, 0).atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC);
        String day = utc.toLocalDate().toString(), time = utc.toLocalTime().toString();
        int followed = game(day, 1, "Liga Ribera 2026", 1, "Leones FC", 3, "Halcones").put("hora", time).getInt("id");
        game(day, 2, "Copa Norte de Baloncesto", 5, "Norte Basket", 6, "Sur Basket").put("hora", time);
        Principal a = Robolectric.buildActivity(Principal.class).setup().get();
        RecyclerView list = todaysCalendar(a);
        assertTrue(waitFor(() -> list.getChildCount() == 2));
        // Only the Liga Ribera match shows, at 21:00 local time, under its tournament header; the
        // Copa Norte game of the same day is not listed.
        assertEquals("Liga Ribera 2026|\nLeones FC|21:00|Halcones|\n", rows(list));

        // Row 1 is the match, which opens JugarPartidoTorneoDetalle with its id and competition
        // type 1.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent match = shadowOf(a).getNextStartedActivity();
        assertEquals(JugarPartidoTorneoDetalle.class.getName(), match.getComponent().getClassName());
        assertEquals(followed, match.getIntExtra("partido_id", 0));
        assertEquals(1, match.getIntExtra("tipo_competicion", 0));

        // Row 0, the header, opens Torneos with the tournament id as the string "1".
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent tournament = shadowOf(a).getNextStartedActivity();
        assertEquals(Torneos.class.getName(), tournament.getComponent().getClassName());
        assertEquals("1", tournament.getStringExtra("idtorneo"));
    }
}
