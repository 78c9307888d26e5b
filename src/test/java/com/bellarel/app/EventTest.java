/*
 * Tests for the tournament event screen, run against the stub API server while signed in as ana.
 * Before each test the row counts of the tables that tests write to are recorded, and after it
 * those tables are trimmed back to the recorded counts. open() builds the screen for event 10.
 * tab() waits for one pager tab to finish loading. The tests cover the detail tab (like, share,
 * map), the participants tab with paging and server search, the wall tab, and deep links that
 * reach the screen through Splash and Principal.
 */
package com.bellarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** A tournament event (EventoTorneoDetalle) with its detail, participants and wall tabs, and how it is reached. */
public class EventTest extends AppTestBase {

    /**
     * Tables that change during these tests, either by direct seeding (participantes) or through
     * the screen itself (the like stored in etiquetas).
     */
    private static final String[] TABLES = {"etiquetas", "participantes"};
    /**
     * Size of each table in TABLES taken before the test; unseed uses it as the count to trim back
     * to.
     */
    private final Map<String, Integer> sizes = new HashMap<>();

    @Before
    public void signInAsAna() {
        // Sizes are read before signing in, so the snapshot is taken before any screen of the test
        // exists.
        for (String t : TABLES) sizes.put(t, server.table(t).length());
        signIn("ana@example.com");
    }

    /** Takes off the server rows that a test added. */
    @After
    public void unseed() {
        for (String t : TABLES) {
            // Removes rows from the end, so it only undoes rows that were appended after the
            // snapshot.
            JSONArray rows = server.table(t);
            while (rows.length() > sizes.get(t)) rows.remove(rows.length() - 1);
        }
    }

    /** The event screen as the feed opens it, and the view of one of its tabs once that tab has loaded. */
    private static EventoTorneoDetalle open() {
        // Event 10 is the event that every assertion in this class refers to, passed under the
        // evento_id extra.
        Intent intent = new Intent(AppBellarel.getInstance(), EventoTorneoDetalle.class).putExtra("evento_id", 10);
        return Robolectric.buildActivity(EventoTorneoDetalle.class, intent).setup().get();
    }

    /**
     * Takes a tab's fragment view from the pager adapter by position and waits until its cargando
     * view is GONE, which marks that the tab's data has arrived.
     */
    private static View tab(EventoTorneoDetalle a, int position) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        View v = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
        // waitFor gives false after 10 s, so a tab that never loads fails here instead of passing
        // with empty views.
        assertTrue(waitFor(() -> v.findViewById(R.id.cargando).getVisibility() == View.GONE));
        return v;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheEventAndASignedInUserLikesAndSharesIt() throws Exception {
        EventoTorneoDetalle a = open();
        ViewPager pager = a.findViewById(R.id.viewpager);
        // Three tabs: position 0 is the detail, 1 the participants and 2 the wall, as tab() is
        // used below.
        assertEquals(3, pager.getAdapter().getCount());
        View d = tab(a, 0);
        assertEquals("Carrera Popular Ribera", text(d, R.id.titulo_evento));
        assertEquals("Jardín del Turia, Valencia", text(d, R.id.lugar));
        assertEquals("10000 metres", text(d, R.id.texto_distancia));
        assertEquals(View.VISIBLE, d.findViewById(R.id.bt_ver_cartel).getVisibility());
        assertEquals("Colaboradores|", row(d.findViewById(R.id.listado_anuncios), 0));
        assertEquals("1", text(d, R.id.num_megusta_evento));

        // The count goes from 1 to 2 on screen right away, and the test then waits for the server
        // to hold an etiquetas row for model 10 with user id 1 and modelo_tipo 2.
        d.findViewById(R.id.boton_megusta_evento).performClick();
        assertEquals("2", text(d, R.id.num_megusta_evento));
        assertTrue(waitFor(() -> server.where("etiquetas", "modelo_id", 10).stream()
                .anyMatch(e -> e.optInt("id_usuario") == 1 && e.optInt("modelo_tipo") == 2)));

        d.findViewById(R.id.boton_compartir).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertTrue(share.findViewById(R.id.listado) != null);

        // The place opens BuscarLocalizacion with the latitude as a string and editable false, so
        // the map cannot be changed from here.
        d.findViewById(R.id.contenedor_donde).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(BuscarLocalizacion.class.getName(), map.getComponent().getClassName());
        assertEquals("39.4750", map.getStringExtra("latitud"));
        assertFalse(map.getBooleanExtra("editable", true));
    }

    @Test
    public void participantsComeFiftyAtATimeAndAreSearchedOnTheServer() throws Exception {
        // Adds 56 participants to event 10 with player ids 101 to 156 and positions "5" to "60",
        // so the list needs more than one page.
        for (int i = 1; i <= 56; i++) {
            server.table("participantes").put(new JSONObject().put("id_evento", 10).put("id_jugador", 100 + i).put("nombre", "Runner " + i)
                    .put("imagen", "").put("posicion", "" + (4 + i)).put("partidos", "1").put("tiempo", "01:00:00"));
        }
        EventoTorneoDetalle a = open();
        View p = tab(a, 1);
        ListView list = p.findViewById(R.id.listado_participantes);
        // After the first page the adapter reports 51 rows, and once the next page arrives it
        // reports 61.
        assertEquals(51, list.getAdapter().getCount());
        assertEquals("1|David Martín|1|00:38:12|", row(list, 0));

        // scrolling to the end asks for the next page
        list.setSelection(50);
        // Moving the clock by 100 ms lets the scroll handling posted on the main looper run, and
        // that handling asks for the next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 61));

        EditText search = p.findViewById(R.id.buscador);
        // Upper-case "NURIA" submitted with Enter still finds Nuria Ferrer, so the match does not
        // depend on case.
        search.setText("NURIA");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("3|Nuria Ferrer|1|00:43:05|", row(list, 0));

        search.setText("david");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(waitFor(() -> row(list, 0).contains("David Martín")));
        // Clicking the first result opens PerfilJugador with that row's player id, 10, under the
        // extra id.
        shadowOf(list).performItemClick(0);
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(PerfilJugador.class.getName(), profile.getComponent().getClassName());
        assertEquals(10, profile.getIntExtra("id", 0));
        // Building the profile from that intent checks that it loads the same player's name.
        PerfilJugador card = Robolectric.buildActivity(PerfilJugador.class, profile).setup().get();
        assertTrue(waitFor(() -> text(card.getWindow().getDecorView(), R.id.perfil_nombre).equals("David Martín")));
    }

    @Test
    public void wallTabShowsTheEventComments() throws Exception {
        View w = tab(open(), 2);
        ListView comments = w.findViewById(R.id.listado_comentarios);
        // The adapter stays null until the wall's comments arrive, so it is checked before it is
        // counted.
        assertTrue(waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1));
        assertTrue(row(comments, 0).contains("Gran organización."));
    }

    @Test
    public void aMatchLinkOfAnEventOpensTheEventScreen() throws Exception {
        // A match link to number 10: Splash hands over to Principal without a partido_id extra,
        // and Principal then starts the event screen for 10.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sportsclub.example/en/match/10"))
                .setClass(AppBellarel.getInstance(), Splash.class);
        Splash splash = Robolectric.buildActivity(Splash.class, link).setup().get();
        assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(Principal.class.getName(), main.getComponent().getClassName());
        assertFalse(main.hasExtra("partido_id"));
        // Only create() runs, so the event screen must already be started during Principal's
        // creation.
        Principal principal = Robolectric.buildActivity(Principal.class, main).create().get();
        Intent event = shadowOf(principal).getNextStartedActivity();
        assertEquals(EventoTorneoDetalle.class.getName(), event.getComponent().getClassName());
        assertEquals(10, event.getIntExtra("evento_id", 0));
    }

    @Test
    public void aLinkToNoMatchOrWithoutANumberOpensTheMainScreen() throws Exception {
        // A match number with no row (999) and a path with no number both end on Principal, and
        // Splash finishes.
        for (String path : new String[]{"match/999", "news/latest"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sportsclub.example/en/" + path))
                    .setClass(AppBellarel.getInstance(), Splash.class);
            Splash splash = Robolectric.buildActivity(Splash.class, link).setup().get();
            assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
            assertEquals(Principal.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        }
    }
}
