/*
 * Drives the main screen activity under Robolectric against the in-process server tables. It
 * checks the feed, competitions, pending-matches and menu tabs, and the extras that route a launch
 * to a detail screen. Each test starts signed in with the local feed and pending-match stores
 * emptied, and registers undo steps for any server table it changes; those steps run newest first
 * after the test. Helpers open the activity on a chosen tab, build list rows as fresh views and
 * search their pipe-separated text, find an attached fragment by class, and accept the latest
 * dialog. A stub calendar provider records the events the pending tab writes.
 */
package com.bellarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.storage.AppDatabase;
import app.tournament.PendingMatchesFragment;
import app.tournament.TimelineFragment;
import model.ActividadItem;

/** The main screen (Principal), its four tabs and the deep links that Splash hands on to it. */
public class MainScreenTest extends AppTestBase {

    /** What a test changed in the server data, undone after it. */
    private interface Undo {
        /**
         * Declared to throw Exception so undo lambdas can call the checked-exception JSON methods
         * directly.
         */
        void run() throws Exception;
    }

    /**
     * JUnit builds a new test instance for each test, so this list starts empty every time and
     * holds only that test's steps.
     */
    private final List<Undo> undo = new ArrayList<>();

    /**
     * Runs before each test: the local activity and pending-match stores are emptied, so lists can
     * only be filled from the server and nothing stored by an earlier test can satisfy an
     * assertion.
     */
    @Before
    public void signInAsAnaWithNothingStored() {
        signIn("ana@example.com");
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.saveActivities(null);
        db.clearPendingMatches();
    }

    /**
     * Steps run from last to first, so when one test records several steps for the same table, the
     * earliest one, such as a snapshot, is applied last and decides the final contents.
     */
    @After
    public void restoreServerData() throws Exception {
        for (int i = undo.size() - 1; i >= 0; i--) undo.get(i).run();
    }

    /** Adds a row to a server table for this test only. */
    private void seed(String table, JSONObject row) {
        server.insert(table, row);
        // The undo step removes this very object by identity, not a row with equal content, so it
        // only finds the row if the table holds the same instance that was passed in.
        undo.add(() -> remove(table, row));
    }

    /** Puts the table back as it was at the end of the test. */
    private void keep(String table) {
        // The snapshot is taken as JSON text, so in-place edits to row objects later in the test
        // (a vote changing estado, say) do not reach it; the undo parses it back into fresh
        // objects.
        String rows = server.table(table).toString();
        undo.add(() -> {
            // The table is emptied and refilled in place, keeping the array object that
            // server.table returns instead of replacing it.
            JSONArray t = server.table(table);
            while (t.length() > 0) t.remove(0);
            JSONArray old = new JSONArray(rows);
            for (int i = 0; i < old.length(); i++) t.put(old.getJSONObject(i));
        });
    }

    /**
     * Removes every element that is the same object as row; after a removal the index steps back
     * so the element shifted into that slot is checked too. Example: with [x, row, row], index 1
     * is removed, the index returns to 1 and removes the second copy, leaving [x].
     */
    private static void remove(String table, JSONObject row) throws Exception {
        JSONArray t = server.table(table);
        for (int i = 0; i < t.length(); i++) if (t.get(i) == row) t.remove(i--);
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so tests
     * see it as the user would after launch; with null extras the intent carries none.
     */
    private static Principal open(Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Principal.class);
        if (extras != null) intent.putExtras(extras);
        return Robolectric.buildActivity(Principal.class, intent).setup().get();
    }

    /**
     * Selects a pager page, then idles the main looper so posted work, such as attaching that
     * page's fragment, has run before the caller looks for its views.
     */
    private static Principal openTab(int tab) {
        Principal a = open(null);
        a.getViewPager().setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Passing no view to recycle makes the adapter build a fresh row, so the result reflects the
     * adapter's data now rather than a view the list laid out earlier.
     */
    private static View rowView(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The position of the first row showing this text, or -1. */
    private static int find(ListView list, String text) {
        // Matching is by substring of the joined row text, so callers end the text with the
        // separator ("Old 4|") to keep it from matching inside a longer text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (texts(rowView(list, i)).contains(text)) return i;
        return -1;
    }

    private static <T extends Fragment> T fragment(Principal a, Class<T> type) {
        // Fails the test with the fragment class name when no attached fragment is of that type.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    private static void confirm() {
        // Presses the si button of the most recently shown dialog, which the tests use to accept
        // the confirmation after a long press.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.si).performClick();
    }

    /**
     * Ten seeded results, Old 0 to Old 9, get timestamps one second apart from 1780000000; the
     * first page must leave out Old 4, and the next page must bring Old 0 to Old 4 with none lost
     * between pages.
     */
    @Test
    public void feedFillsFromTheServerIsStoredAndPagesWithoutSkipping() throws Exception {
        for (int i = 0; i < 10; i++)
            seed("actividades", new JSONObject().put("tipo", 3).put("subtipo", 2).put("fecha", 1780000000 + i)
                    .put("id_juego", 100 + i).put("id_torneo", 1).put("nombre_torneo", "Liga Ribera 2026")
                    .put("nombre_equipo_1", "Old " + i).put("nombre_equipo_2", "Rival").put("resultado_1", "1").put("resultado_2", "0"));
        Principal a = open(null);
        ListView list = a.findViewById(R.id.listado_actividades);
        // Waits until the first page has rendered, taking a row from the server's existing data as
        // the sign of it.
        assertTrue(waitFor(() -> list.getAdapter() != null && find(list, "Leones FC| + |Tigres CF|") >= 0));
        // The help card, two upcoming matches, the ad and ten results or news: "Old 4" only comes with the next page.
        assertEquals(15, list.getAdapter().getCount());
        // Row 1 is the card for upcoming matches of Liga Ribera 2026, whose button counts both of
        // them.
        assertTrue(texts(rowView(list, 1)).contains("Liga Ribera 2026|"));
        assertTrue(texts(rowView(list, 1)).contains("VIEW ALL (2)|"));
        assertEquals("Deportes Ribera|Todo para tu equipo: 20% en equipaciones esta temporada.|", texts(rowView(list, 3)));
        assertTrue(find(list, " days ago|") >= 0);
        assertEquals(-1, find(list, "Old 4|"));
        // The local store is written from the first page and holds 14 activities while the list
        // shows 15 rows.
        assertEquals(14, AppDatabase.getInstance(a).getActivities().size());

        // setSelection only takes effect on layout, so the list is then measured and laid out at
        // 480×800 to bring its end into view and let the feed ask for the next page.
        list.setSelection(list.getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // 15 rows plus a second page of five gives 20.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 20));
        // All of Old 0 to Old 4 must be present, so the second page began right after the first
        // page's last item.
        for (int i = 0; i < 5; i++) assertTrue(find(list, "Old " + i + "|") >= 0);

        // A news item (type 8) dated later than every seeded row appears only after a refresh,
        // called on the fragment directly instead of through a swipe gesture.
        seed("actividades", new JSONObject().put("tipo", 8).put("fecha", 1799000000).put("id_noticia", 3)
                .put("id_torneo", 1).put("titulo", "Nueva jornada"));
        fragment(a, TimelineFragment.class).onRefresh();
        assertTrue(waitFor(() -> find(list, "Nueva jornada|") >= 0));
    }

    @Test
    public void aFriendshipInTheFeedOpensTheFriend() throws Exception {
        Principal a = open(null);
        ListView list = a.findViewById(R.id.listado_actividades);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 5));
        // Scans the adapter items for the first friendship (type 5); tapping it must open the
        // friend's profile with id 2.
        int row = 0;
        while (((ActividadItem) list.getAdapter().getItem(row)).getType() != 5) row++;
        list.performItemClick(rowView(list, row), row, row);
        assertEquals(2, started(a, PerfilAmigo.class).getIntExtra("id", 0));
    }

    @Test
    public void feedCardsVoteOpenThePendingTabAndCloseTheHelp() throws Exception {
        // Voting writes to the call-up table, so it is snapshotted and put back after the test.
        keep("convocatorias");
        Principal a = open(null);
        ListView list = a.findViewById(R.id.listado_actividades);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3));
        View card = rowView(list, 1);
        // Row 1 is an upcoming match whose call-up has one reply of each kind.
        assertEquals("1 will attend·1 maybe·1 won't go|", texts(card.findViewById(R.id.bt_participantes)));
        // Pressing maybe updates the card at once, before the server answers: the attending reply
        // becomes a second maybe, and the zero count is left out of the text.
        card.findViewById(R.id.bt_no_lo_se).performClick();
        assertEquals("2 maybe·1 won't go|", texts(rowView(list, 1).findViewById(R.id.bt_participantes)));
        // The server row for user 1 then changes to state 2.
        assertTrue(waitFor(() -> server.where("convocatorias", "id_usuario", 1).get(0).optInt("estado") == 2));

        // The view-all button switches the pager to page 2, the pending-matches tab.
        rowView(list, 1).findViewById(R.id.bt_ver_todos).performClick();
        assertEquals(2, a.getViewPager().getCurrentItem());

        // Row 0 is the help card (type 0); closing it leaves 9 rows and turns the setting off in
        // the application object.
        assertTrue(((ActividadItem) list.getAdapter().getItem(0)).getType() == 0);
        rowView(list, 0).findViewById(R.id.cerrar_ayuda).performClick();
        assertEquals(9, list.getAdapter().getCount());
        assertFalse(AppBellarel.getInstance().isAyudaInicialEnabled());
    }

    @Test
    public void competitionsListLinkedAndFollowedOnesUnfollowAndOpen() throws Exception {
        // Unfollowing changes the tag table, which is snapshotted and restored.
        keep("etiquetas");
        Principal a = openTab(1);
        ListView list = a.findViewById(R.id.list);
        // Five rows: the linked-competitions header, one linked competition, the following header
        // and two followed ones below it.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5));
        assertEquals("My competitions: In progress|", texts(rowView(list, 0)));
        assertTrue(texts(rowView(list, 1)).startsWith("Liga Ribera 2026|Liga Municipal Ribera|"));
        assertEquals("Following|", texts(rowView(list, 2)));
        int followed = find(list, "Carrera Popular Ribera|");
        assertTrue(followed > 2);

        // A long press on a linked competition is refused with a toast.
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, 1), 1, 1);
        assertEquals(a.getString(R.string.no_eliminartorneo), ShadowToast.getTextOfLatestToast());

        // A long press on a followed one asks for confirmation; once confirmed, its row goes and
        // the count drops from 5 to 4.
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, followed), followed, followed);
        confirm();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 4));
        assertEquals(-1, find(list, "Carrera Popular Ribera|"));

        // Tapping the linked one opens the tournament screen with its id passed as the string "1",
        // not as an int.
        list.performItemClick(rowView(list, 1), 1, 1);
        Intent torneo = started(a, Torneos.class);
        assertEquals("1", torneo.getStringExtra("idtorneo"));
        assertEquals("Liga Ribera 2026", torneo.getStringExtra("torneo_nombre"));
    }

    @Test
    public void pendingMatchesOpenDeleteAndSyncWithTheDeviceCalendar() throws Exception {
        // Both tables are snapshotted because this test deletes a match.
        keep("juegos");
        keep("alineaciones");
        // Registers the stub provider under the calendar authority, so the app's calendar queries
        // and inserts reach it and it lists calendars 3 and 7.
        Calendars calendars = Robolectric.setupContentProvider(Calendars.class, "com.android.calendar");
        Principal a = openTab(2);
        ListView list = a.findViewById(R.id.listado_partidos_pendientes);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // Row 0 is a team match and row 1 the padel match between two players.
        assertTrue(texts(rowView(list, 0)).contains("Leones FC|vs|Lobos|"));
        assertTrue(texts(rowView(list, 1)).contains("Ana García|vs|Bruno Díaz|"));

        list.performItemClick(rowView(list, 0), 0, 0);
        Intent match = started(a, JugarPartidoTorneoDetalle.class);
        assertEquals(5, match.getIntExtra("partido_id", 0));
        assertEquals(1, match.getIntExtra("tipo_competicion", 0));
        // Hands a cancelled result back to the main screen, as if the user left the match screen
        // without changes, before the list is used again.
        shadowOf(a).receiveResult(match, Activity.RESULT_CANCELED, null);

        // Ana is the captain of the padel match: a long press deletes it.
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, 1), 1, 1);
        confirm();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));
        // The server no longer has match 11.
        assertEquals(null, server.find("juegos", 11));

        // installPlayServices runs before the sync menu item, which must then request the
        // calendar-write permission.
        installPlayServices();
        PendingMatchesFragment pending = fragment(a, PendingMatchesFragment.class);
        pending.onMenuItemClick(new RoboMenuItem(1));
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_CALENDAR, asked.requestedPermissions[0]);
        // Granting the permission on the application and then delivering the result to the
        // activity reproduces what the system does after the user accepts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView names = picker.findViewById(R.id.listado);
        // The picker lists three entries, and checking position 2 must choose calendar 7.
        assertEquals(3, names.getAdapter().getCount());
        names.setItemChecked(2, true);
        picker.findViewById(R.id.si).performClick();
        // The one match still listed yields one event in calendar 7, and the sync setting is now
        // on.
        assertTrue(waitFor(() -> calendars.events.size() == 1));
        assertEquals(7L, (long) calendars.events.get(0).getAsLong("calendar_id"));
        assertTrue(AppBellarel.getInstance().isSincronizarCalendar());
        // Keeps row 0's text as loaded from the server, to compare after reopening.
        String served = row(list, 0);

        // the picker opens again on the calendar chosen, and confirms it
        pending.onMenuItemClick(new RoboMenuItem(1));
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(2, ((ListView) again.findViewById(R.id.listado)).getCheckedItemPosition());
        again.findViewById(R.id.si).performClick();
        // The stub only records inserts, so the second sync adds another event and the count
        // reaches 2.
        assertTrue(waitFor(() -> calendars.events.size() == 2));
        assertEquals(7L, (long) calendars.events.get(1).getAsLong("calendar_id"));

        // with sync on, the main screen opened again shows the stored rows as the server sent them
        ListView stored = openTab(2).findViewById(R.id.listado_partidos_pendientes);
        assertEquals(served, row(stored, 0));
    }

    @Test
    public void pendingTeamMatchTakesTheAttendanceReply() throws Exception {
        // The reply adds or changes a call-up row, so the table is snapshotted.
        keep("convocatorias");
        // Signs in as a different user from the one the before-step chose, for this test only.
        signIn("david@example.com");
        Principal a = openTab(2);
        ListView list = a.findViewById(R.id.listado_partidos_pendientes);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // David's only pending match is a basketball team match, offered as "See call-up".
        assertTrue(texts(rowView(list, 0)).contains("Norte Basket|vs|Este Basket|See call-up|"));
        rowView(list, 0).findViewById(R.id.bt_asistire).performClick();
        // The row shows the reply at once; the server then holds exactly one reply for user 4,
        // with state 1, so the reply is not duplicated.
        assertTrue(texts(rowView(list, 0)).contains("|1 will attend|"));
        assertTrue(waitFor(() -> server.where("convocatorias", "id_usuario", 4).size() == 1
                && server.where("convocatorias", "id_usuario", 4).get(0).optInt("estado") == 1));
    }

    @Test
    public void menuShowsTheUserAndOpensItsEntries() throws Exception {
        // Page 3 is the menu; the user name there fills in asynchronously, so the test waits for
        // it.
        Principal a = openTab(3);
        TextView name = a.findViewById(R.id.nombre_usuario);
        assertTrue(waitFor(() -> "Ana García".contentEquals(name.getText())));
        a.findViewById(R.id.bt_perfil).performClick();
        started(a, PerfilActivity.class);
        a.findViewById(R.id.bt_ayuda).performClick();
        started(a, AyudaActivity.class);
        a.findViewById(R.id.bt_sugerencias).performClick();
        started(a, Sugerencias.class);
        a.findViewById(R.id.bt_configuracion).performClick();
        started(a, ConfiguracionActivity.class);
    }

    @Test
    public void deepLinksFromSplashOpenTheirScreens() throws Exception {
        // Each row gives the extra Splash sets and its value, an optional second extra (null when
        // absent) and its value, the screen that must start, and the extra that screen must
        // receive with its expected value. Some keys are renamed on the way, such as video_id to
        // noticia_id and jornada_id to idj, and tipo_competicion 1 or 0 picks the tournament or
        // the plain match screen for the same partido_id key.
        Object[][] links = {
                {"noticia_id", 2, "tipo_muro", 13, MensajeDetalle.class, "noticia_id", 2},
                {"video_id", 3, null, 0, VideoDetalleActivity.class, "noticia_id", 3},
                {"partido_id", 5, "tipo_competicion", 1, JugarPartidoTorneoDetalle.class, "partido_id", 5},
                {"partido_id", 11, "tipo_competicion", 0, JugarPartidoDetalle.class, "partido_id", 11},
                {"evento_id", 10, null, 0, EventoTorneoDetalle.class, "evento_id", 10},
                {"equipo_id", 1, null, 0, TorneoEquiposDetalle.class, "ide", 1},
                {"jugador_id", 1, null, 0, PerfilJugador.class, "id", 1},
                {"jornada_id", 2, null, 0, TorneoJornadaDetalle.class, "idj", 2},
        };
        // A fresh main screen is opened for each link, so one link's routing cannot hide
        // another's.
        for (Object[] link : links) {
            Bundle extras = new Bundle();
            extras.putInt((String) link[0], (Integer) link[1]);
            if (link[2] != null) extras.putInt((String) link[2], (Integer) link[3]);
            Intent next = started(open(extras), (Class<?>) link[4]);
            assertEquals(link[6], next.getIntExtra((String) link[5], 0));
        }
    }


    /** The device's calendars (ids 3 and 7) and the events added to them. */
    public static class Calendars extends ContentProvider {
        /**
         * The values of every insert, in order; tests read it to check how many events were
         * written and their calendar_id.
         */
        final List<ContentValues> events = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returns true so the provider counts as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "calendar_displayName"});
            c.addRow(new Object[]{"3", "Personal"});
            c.addRow(new Object[]{"7", "Club"});
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Records the values and returns the URI with the new count appended, so the first
            // insert yields .../1 and the second .../2.
            events.add(values);
            return Uri.withAppendedPath(uri, "" + events.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is stored to delete or change, so these report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
