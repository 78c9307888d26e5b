/*
 * Robolectric tests for the tournament group screens (calendar, matchday, standings, teams, stats)
 * and a team's page, each opened with the extras its tab would pass. Most tests read the server's
 * existing tournament data; others seed extra rows through seed, which records each table's row
 * count on first use so that @After can trim it back. The cache tests clear the local AppDatabase,
 * load a screen once online with guarda_torneo true, then cut both network types with offline and
 * reopen it to check the cached rows. Rows are compared as the strings that the base-class helpers
 * row and texts build.
 */
package com.bellarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

import app.storage.AppDatabase;

/** The group screens (calendar, matchday, standings, teams, stats) and a team's page, each opened as its tab does. */
public class GroupScreensTest extends AppTestBase {

    /**
     * Row count of each table before this test's first seed into it; only tables seeded in the
     * test appear here.
     */
    private final Map<String, Integer> seeded = new HashMap<>();

    @Before
    public void signInAsAna() throws Exception {
        signIn("ana@example.com");
    }

    /** Takes off the server rows a test added. */
    @After
    public void unseed() {
        // Each seeded table is trimmed from the end back to its recorded length, so later tests
        // see only the server's base data.
        for (Map.Entry<String, Integer> t : seeded.entrySet()) {
            JSONArray rows = server.table(t.getKey());
            while (rows.length() > t.getValue()) rows.remove(rows.length() - 1);
        }
    }

    private JSONObject seed(String table, JSONObject row) throws Exception {
        // putIfAbsent keeps the count from before the first seed, so a second seed into the same
        // table does not move the point unseed trims back to.
        seeded.putIfAbsent(table, server.table(table).length());
        return server.insert(table, row);
    }

    /**
     * Extras come as key/value pairs, so an odd-length array throws when i + 1 runs past the end.
     */
    private static <T extends Activity> T open(Class<T> screen, Object... extras) {
        Bundle b = new Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            // Strings and Integers get matching Bundle types, and any other value is cast to
            // Boolean, so an unsupported type throws ClassCastException; tests therefore pass idg
            // as a String and idj as an int, matching how each screen reads them.
            Object v = extras[i + 1];
            if (v instanceof String) b.putString((String) extras[i], (String) v);
            else if (v instanceof Integer) b.putInt((String) extras[i], (Integer) v);
            else b.putBoolean((String) extras[i], (Boolean) v);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(b);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Marks both mobile and Wi-Fi as disconnected on the shadow connectivity service, so screens
     * that check the network take their offline path.
     */
    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void calendarListsTheGroupRoundsAndOpensOne() throws Exception {
        TorneoCalendarioGrupo a = open(TorneoCalendarioGrupo.class, "idg", "1", "tipo_grupo", 1, "titulo", "Grupo A", "tipo_competicion", 1,
                "guarda_torneo", false, "id_torneo", "1", "torneo_nombre", "Liga Ribera 2026");
        ListView list = a.findViewById(R.id.listado_elementos_grupo);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        // Grupo A has three rounds on the server; clicking item 1 must open the second round, idj
        // 2.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Jornada 1|2026-10-03 to 2026-10-04|", row(list, 0));
        shadowOf(list).performItemClick(1);
        assertEquals(2, started(a, TorneoJornadaDetalle.class).getIntExtra("idj", 0));
    }

    @Test
    public void matchdayListsItsGamesAndOpensOne() throws Exception {
        TorneoJornadaDetalle a = open(TorneoJornadaDetalle.class, "idj", 1, "idg", "1", "tipo_grupo", 1, "tipo_competicion", 1,
                "jornada_nombre", "Jornada 1", "torneo_nombre", "Liga Ribera 2026", "url", "u", "guarda_torneo", false, "idt", "1");
        ListView list = a.findViewById(R.id.listado_jornada);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        // A game row reads home team, score, away team and place.
        assertEquals("Leones FC|2 - 1|Tigres CF|Polideportivo Ribera, campo 1|", row(list, 0));
        shadowOf(list).performItemClick(1);
        assertEquals(2, started(a, JugarPartidoTorneoDetalle.class).getIntExtra("partido_id", 0));
    }

    @Test
    public void matchdayWithOneGameOpensItAtOnce() throws Exception {
        TorneoJornadaDetalle a = open(TorneoJornadaDetalle.class, "idj", 6, "idg", "3", "tipo_grupo", 1, "tipo_competicion", 3,
                "jornada_nombre", "Carrera", "torneo_nombre", "Carrera Popular Ribera", "url", "u", "guarda_torneo", false, "idt", "3");
        // A round with a single game skips its list: the screen finishes and opens that game
        // (event 10) directly.
        assertTrue(waitFor(a::isFinishing));
        assertEquals(10, started(a, EventoTorneoDetalle.class).getIntExtra("evento_id", 0));
    }

    @Test
    public void standingsAreComputedFromThePlayedGames() throws Exception {
        TorneoClasificacionGrupo a = open(TorneoClasificacionGrupo.class, "idg", "1", "titulo", "Grupo A", "tipo_grupo", 1, "id_torneo", "1",
                "tipo_competicion", 1, "ascienden", 1, "descienden", 1, "guarda_torneo", false);
        TableLayout table = a.findViewById(R.id.tabla);
        // Five children are the header row plus the four teams of Grupo A.
        assertTrue(waitFor(() -> table.getChildCount() == 5));
        assertTrue(texts(table.getChildAt(0)).startsWith("Pos|Name|Pts|PJ|"));
        // The Leones FC row reads position, name, points, played, then won 1, drawn 1, lost 0,
        // goals 3 for and 2 against; 4 points is 3 for the win plus 1 for the draw.
        assertTrue(texts(table.getChildAt(1)).startsWith("1|Leones FC|4|2|1|1|0|3|2|"));
        assertTrue(texts(table.getChildAt(4)).startsWith("4|Lobos|"));
    }

    @Test
    public void knockoutStandingsShowThePhaseEachTeamReached() throws Exception {
        TorneoClasificacionGrupo a = open(TorneoClasificacionGrupo.class, "idg", "2", "titulo", "Fase final", "tipo_grupo", 2, "id_torneo", "2",
                "tipo_competicion", 2, "ascienden", 0, "descienden", 0, "guarda_torneo", false);
        TableLayout table = a.findViewById(R.id.tabla);
        // A knockout group shows only a phase column: header plus four teams, each with the last
        // phase reached.
        assertTrue(waitFor(() -> table.getChildCount() == 5));
        assertEquals("|Phase|", texts(table.getChildAt(0)));
        assertEquals("Norte Basket|Final|", texts(table.getChildAt(1)));
        assertEquals("Este Basket|Final|", texts(table.getChildAt(2)));
        assertEquals("Sur Basket|Semifinales|", texts(table.getChildAt(3)));
    }

    @Test
    public void savedStandingsKeepTheirValuesOfflineAfterTheTeamsScreen() throws Exception {
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAll();
        // A fresh group with two teams and one finished game (estado 2), won 2-0 by Puerto, gives
        // a standings table small enough to check in full.
        int group = seed("grupos", new JSONObject().put("nombre", "Grupo B").put("id_torneo", 2).put("tipo_grupo", 1).put("tipo_competicion", 2)).getInt("id");
        int river = seed("equipos", new JSONObject().put("nombre", "Río").put("id_grupo", group).put("id_torneo", 2)).getInt("id");
        int port = seed("equipos", new JSONObject().put("nombre", "Puerto").put("id_grupo", group).put("id_torneo", 2)).getInt("id");
        seed("juegos", new JSONObject().put("id_torneo", 2).put("id_grupo", group).put("id_equipo1", port).put("id_equipo2", river)
                .put("resultado1", 2).put("resultado2", 0).put("estado", 2).put("tipo_competicion", 2));
        Object[] extras = {"idg", "" + group, "titulo", "Grupo B", "tipo_grupo", 1, "id_torneo", "2", "tipo_competicion", 2,
                "ascienden", 0, "descienden", 0, "guarda_torneo", true};
        open(TorneoClasificacionGrupo.class, extras);
        // With guarda_torneo true the first online load saves the two standings rows locally.
        assertTrue(waitFor(() -> AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getClassification(2, group).size() == 2));
        // Opening the teams screen in between checks that saving the teams does not overwrite the
        // standings values already cached.
        open(TorneoEquiposGrupo.class, "idg", "" + group, "titulo", "Grupo B", "id_torneo", "2", "guarda_torneo", true, "tipo_competicion", 2);
        assertTrue(waitFor(() -> AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getTeams(2, group).size() == 2));

        offline();
        TorneoClasificacionGrupo b = open(TorneoClasificacionGrupo.class, extras);
        TableLayout table = b.findViewById(R.id.tabla);
        // Three children offline are the header plus the two cached teams.
        assertTrue(waitFor(() -> table.getChildCount() == 3));
        // Puerto's cached row still reads 3 points from 1 played, 1 win, 2 for and 0 against.
        assertEquals("1|Puerto|3|1|1|0|0|2|0|", texts(table.getChildAt(1)));
        table.getChildAt(1).performClick();
        // Tapping a standings row opens that team's page with its id as ide.
        assertEquals(port, started(b, TorneoEquiposDetalle.class).getIntExtra("ide", 0));
    }

    @Test
    public void eventStandingsSearchAndLoadMoreQueryTheOpenedGroup() throws Exception {
        int group = seed("grupos", new JSONObject().put("nombre", "Veteranos").put("id_torneo", 3).put("tipo_grupo", 1).put("tipo_competicion", 3)).getInt("id");
        int event = seed("juegos", new JSONObject().put("id_torneo", 3).put("id_grupo", group).put("tipo_competicion", 3).put("estado", 2)).getInt("id");
        // Fifty-five runners are seeded, more than one page, so loading more and searching can be
        // checked.
        for (int i = 1; i <= 55; i++)
            seed("participantes", new JSONObject().put("id_evento", event).put("id_jugador", 100 + i).put("nombre", String.format("Runner %02d", i))
                    .put("posicion", "" + i).put("partidos", "1").put("tiempo", "00:40:" + (10 + i)));
        TorneoClasificacionGrupo a = open(TorneoClasificacionGrupo.class, "idg", "" + group, "titulo", "Veteranos", "tipo_grupo", 1, "id_torneo", "3",
                "tipo_competicion", 3, "ascienden", 0, "descienden", 0, "guarda_torneo", false);
        TableLayout table = a.findViewById(R.id.tabla);
        View more = a.findViewById(R.id.bt_cargar_mas);
        // The first page shows 50 runners plus the header, and the load-more button appears
        // because more remain.
        assertTrue(waitFor(() -> table.getChildCount() == 51 && more.getVisibility() == View.VISIBLE));
        more.performClick();
        // After loading more, all 55 runners are shown plus the header.
        assertTrue(waitFor(() -> table.getChildCount() == 56));
        assertTrue(texts(table.getChildAt(55)).startsWith("55|Runner 55|"));

        EditText search = a.findViewById(R.id.buscador);
        // The lower-case query still matches "Runner 07", and the table then holds the header plus
        // that single runner.
        search.setText("runner 07");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(waitFor(() -> table.getChildCount() == 2));
        assertTrue(texts(table.getChildAt(1)).startsWith("7|Runner 07|"));
    }

    @Test
    public void standingsSearchShowsTheTableAgainAfterASearchWithNoRows() throws Exception {
        TorneoClasificacionGrupo a = open(TorneoClasificacionGrupo.class, "idg", "1", "titulo", "Grupo A", "tipo_grupo", 1, "id_torneo", "1",
                "tipo_competicion", 1, "ascienden", 1, "descienden", 1, "guarda_torneo", false);
        TableLayout table = a.findViewById(R.id.tabla);
        assertTrue(waitFor(() -> table.getChildCount() == 5));
        EditText search = a.findViewById(R.id.buscador);
        search.setText("nobody");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // A search with no matches shows the no-data view instead of the table.
        assertTrue(waitFor(() -> a.findViewById(R.id.sin_datos).isShown()));
        search.setText("leones");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(waitFor(() -> table.getChildCount() == 2));
        // After a search that found nothing, a later search with rows must bring the table back
        // into view.
        assertTrue(table.isShown());
    }

    @Test
    public void groupTeamsListAndOpenATeam() throws Exception {
        TorneoEquiposGrupo a = open(TorneoEquiposGrupo.class, "idg", "2", "titulo", "Fase final", "id_torneo", "2", "guarda_torneo", false, "tipo_competicion", 2);
        ListView list = a.findViewById(R.id.listado_elementos_grupo);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Norte Basket|", row(list, 0));
        shadowOf(list).performItemClick(1);
        Intent next = started(a, TorneoEquiposDetalle.class);
        // The second team in the Fase final list has id 6, and the tournament id is passed as the
        // String "2".
        assertEquals(6, next.getIntExtra("ide", 0));
        assertEquals("2", next.getStringExtra("idt"));
    }

    @Test
    public void savedGroupTeamsStayShownWhenTheServerListsNone() throws Exception {
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAll();
        int group = seed("grupos", new JSONObject().put("nombre", "Grupo B").put("id_torneo", 2).put("tipo_grupo", 1).put("tipo_competicion", 2)).getInt("id");
        JSONObject river = seed("equipos", new JSONObject().put("nombre", "Río").put("id_grupo", group).put("id_torneo", 2));
        Object[] extras = {"idg", "" + group, "titulo", "Grupo B", "id_torneo", "2", "guarda_torneo", true, "tipo_competicion", 2};
        open(TorneoEquiposGrupo.class, extras);
        assertTrue(waitFor(() -> AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getTeams(2, group).size() == 1));
        // Moving the team out of the group on the server makes the next load return no teams for
        // it.
        river.put("id_grupo", 0);

        TorneoEquiposGrupo a = open(TorneoEquiposGrupo.class, extras);
        ListView list = a.findViewById(R.id.listado_elementos_grupo);
        // The cached list is set, then the server's reply hides the loader.
        assertTrue(waitFor(() -> list.getAdapter() != null && a.findViewById(R.id.cargando).getVisibility() == View.GONE));
        assertTrue(list.isShown());
        assertEquals("Río|", row(list, 0));
    }

    @Test
    public void teamPageShowsItsSquadStatsAndGames() throws Exception {
        TorneoEquiposDetalle a = open(TorneoEquiposDetalle.class, "ide", 1, "idt", "1");
        View page = a.findViewById(R.id.viewpager);
        assertTabsReadable(a.findViewById(R.id.tabs));
        // Everything is awaited together because the title, the squad, the stats and the first
        // games load separately.
        assertTrue(waitFor(() -> texts(a.findViewById(R.id.titulo)).equals("Leones FC|")
                && texts(page).contains("9. Ana García|") && texts(page).contains("G|3|") && texts(page).contains("Leones FC|Lobos|")));
        ((ViewPager) page).setCurrentItem(3);
        assertTrue(waitFor(() -> texts(page).contains("Leones FC|Halcones|") && texts(page).contains("1 - 1|")));
    }

    @Test
    public void statsRankPlayersByTheChosenIncidentType() throws Exception {
        TorneoEstadisticasGrupo a = open(TorneoEstadisticasGrupo.class, "idg", "1", "titulo", "Grupo A", "id_torneo", "1", "guarda_torneo", false, "tipo_competicion", 1);
        ListView list = a.findViewById(R.id.listado_estadisticas_torneo);
        // The default incident type ranks six players, led by Bruno with 3.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6));
        assertEquals("1|Bruno Díaz|Tigres CF|3|", row(list, 0));
        assertEquals("2|Ana García|Leones FC|2|", row(list, 1));

        Spinner types = a.findViewById(R.id.listado_tipos_estadisticas);
        // A touch is sent before setSelection, as a user's pick would be; with the second type
        // only three players are ranked.
        types.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        types.setSelection(1);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3 && row(list, 1).equals("2|Gloria Vidal|Halcones|1|")));
        assertEquals("1|Carla Ruiz|Leones FC|1|", row(list, 0));
    }

    @Test
    public void statsLoadTheNextPageOnScroll() throws Exception {
        for (int i = 1; i <= 35; i++) {
            // Each extra player gets one incident of type 1 in game 1, which pushes the ranking
            // past the first page.
            JSONObject p = seed("jugadores", new JSONObject().put("nombre", String.format("Extra %02d", i)).put("id_torneo", 1).put("equipo_nombre", "Extra"));
            p.put("id_jugador", p.getInt("id"));
            // Each extra player's id is also written as id_jugador, which the incidencias row
            // below refers to.
            seed("incidencias", new JSONObject().put("id_juego", 1).put("id_jugador", p.getInt("id")).put("tipo_incidencia_id", 1).put("valor", "1"));
        }
        TorneoEstadisticasGrupo a = open(TorneoEstadisticasGrupo.class, "idg", "1", "titulo", "Grupo A", "id_torneo", "1", "guarda_torneo", false, "tipo_competicion", 1);
        ListView list = a.findViewById(R.id.listado_estadisticas_torneo);
        // Before scrolling the list has 31 rows; moving to position 29 loads the next page,
        // bringing it to 41.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 31));
        list.setSelection(29);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 41));
        assertEquals("40|Hugo Peris|Halcones|1|", row(list, 39));
    }

    @Test
    public void savedTournamentCalendarIsCachedAndShownOffline() throws Exception {
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAll();
        Object[] extras = {"idg", "1", "tipo_grupo", 1, "titulo", "Grupo A", "tipo_competicion", 1, "guarda_torneo", true, "id_torneo", "1", "torneo_nombre", "Liga Ribera 2026"};
        TorneoCalendarioGrupo a = open(TorneoCalendarioGrupo.class, extras);
        ListView list = a.findViewById(R.id.listado_elementos_grupo);
        // The first online load must save all three rounds of tournament 1, group 1 to the local
        // database.
        assertTrue(waitFor(() -> list.getAdapter() != null && AppDatabase.getInstance(a).getMatchdays(1, 1).size() == 3));
        // Once data has loaded, the no-data container is hidden and the content container is
        // shown.
        assertEquals(View.GONE, a.findViewById(R.id.contenedor_sin_datos).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.contenedor).getVisibility());

        offline();
        TorneoCalendarioGrupo b = open(TorneoCalendarioGrupo.class, extras);
        ListView cached = b.findViewById(R.id.listado_elementos_grupo);
        assertTrue(waitFor(() -> cached.getAdapter() != null));
        // Offline, the third round comes from the cache with its saved dates.
        assertEquals("Jornada 3|2030-05-04 to 2030-05-05|", row(cached, 2));
    }

    @Test
    public void savedTournamentStatsAreShownOfflineWithTheirValues() throws Exception {
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAll();
        Object[] extras = {"idg", "1", "titulo", "Grupo A", "id_torneo", "1", "guarda_torneo", true, "tipo_competicion", 1};
        TorneoEstadisticasGrupo a = open(TorneoEstadisticasGrupo.class, extras);
        // The online load caches the five ranked players of tournament 1, group 1.
        assertTrue(waitFor(() -> AppDatabase.getInstance(a).getPlayers(1, 1).size() == 5));

        offline();
        TorneoEstadisticasGrupo b = open(TorneoEstadisticasGrupo.class, extras);
        ListView list = b.findViewById(R.id.listado_estadisticas_torneo);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        // Offline, the cached ranking keeps each player's value, so Bruno stays first with 3.
        assertEquals("1|Bruno Díaz|Tigres CF|3|", row(list, 0));
    }
}
