/*
 * Exercises the tournament screen Torneos and its tabs, the information, poster, venue and
 * document screens they open, and the organizer screen, all while signed in as Ana. Each screen is
 * built from the extras its starter puts in the intent. The test then waits with waitFor for
 * asynchronous loads and compares what appears, as texts joined by |, with rows in the server
 * replacement's tables. Some tests append and remove rows in those tables, or switch the network
 * off so the screen has to read the copy saved in AppDatabase.
 */
package com.bellarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.storage.AppDatabase;
import model.ActividadItem;

/** A tournament's screen, its tabs and info screens, and an organizer's screen, opened as their starters do. */
public class TournamentTest extends AppTestBase {

    /**
     * Every test runs signed in as Ana, so the follow and message tests act as user 1.
     */
    @Before
    public void signInAsAna() {
        signIn("ana@example.com");
    }

    /**
     * Sets the intent's component to the given class on the application context, so callers supply
     * only extras; the activity goes through create, start and resume.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** A tournament as the search results and an organizer's list open it. */
    private static Torneos tournament(int id, String name) {
        // idtorneo is passed as a string. Waiting for at least one tab is what marks the screen as
        // ready for the caller.
        Torneos a = open(Torneos.class, new Intent().putExtra("idtorneo", "" + id).putExtra("torneo_nombre", name)
                .putExtra("guarda_torneo", false));
        assertTrue(waitFor(() -> ((TabLayout) a.findViewById(R.id.tabs)).getTabCount() > 0));
        return a;
    }

    /**
     * Selects the page, takes that page's fragment from the adapter and idles the looper so the
     * fragment's views exist before the caller searches them.
     */
    private static View tab(Torneos a, int position) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        pager.setCurrentItem(position);
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return f.getView();
    }

    /** Shares the tournament once its details are in (before, a toast asks to wait): the chooser's intent. */
    private static Intent share(Torneos a) {
        // The menu item is clicked again on every poll until a chooser starts, because clicks
        // before the details are in only show the wait toast.
        assertTrue(waitFor(() -> {
            shadowOf(a).clickMenuItem(R.id.action_compartir);
            return shadowOf(a).peekNextStartedActivity() != null;
        }));
        // The chooser wraps the real share intent in EXTRA_INTENT, and that inner intent is
        // returned.
        return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * A follow is an etiquetas row of this user with modelo_id equal to the tournament,
     * modelo_tipo 3 and etiqueta_tipo 2. optInt yields 0 for a missing field, so rows lacking one
     * of these never match.
     */
    private static boolean tagged(int user, int tournament) {
        return server.where("etiquetas", "id_usuario", user).stream()
                .anyMatch(e -> e.optInt("modelo_id") == tournament && e.optInt("modelo_tipo") == 3 && e.optInt("etiqueta_tipo") == 2);
    }

    @Test
    public void tabsFollowTheCompetitionType() throws Exception {
        // Tab counts depend on the tournament: 5 for tournament 1, 4 for tournament 3 and 6 for
        // tournament 2, whose fifth tab (index 4) is Teams.
        assertEquals(5, ((TabLayout) tournament(1, "Liga Ribera 2026").findViewById(R.id.tabs)).getTabCount());
        assertEquals(4, ((TabLayout) tournament(3, "Carrera Popular Ribera").findViewById(R.id.tabs)).getTabCount());
        TabLayout tabs = tournament(2, "Copa Norte de Baloncesto").findViewById(R.id.tabs);
        assertEquals(6, tabs.getTabCount());
        assertEquals("Teams", tabs.getTabAt(4).getText().toString());
    }

    @Test
    public void signedOutItGoesToSplash() throws Exception {
        // With the session cleared, opening a tournament must start Splash and finish the
        // tournament screen.
        AppBellarel.getInstance().clearSession();
        Torneos a = open(Torneos.class, new Intent().putExtra("idtorneo", "1").putExtra("torneo_nombre", "Liga Ribera 2026"));
        started(a, Splash.class);
        assertTrue(a.isFinishing());
        settle();
    }

    @Test
    public void followAndUnfollow() throws Exception {
        JSONArray tags = server.table("etiquetas");
        // Any follow Ana already has on tournament 2 is removed first. The loop runs from the end
        // so that removing an index does not shift rows it has still to visit.
        for (int i = tags.length() - 1; i >= 0; i--)
            if (tags.getJSONObject(i).optInt("id_usuario") == 1 && tags.getJSONObject(i).optInt("modelo_id") == 2
                    && tags.getJSONObject(i).optInt("modelo_tipo") == 3) tags.remove(i);
        Torneos a = tournament(2, "Copa Norte de Baloncesto");
        // share is used here only to wait until the details are in before the follow item is
        // pressed.
        share(a);
        shadowOf(a).clickMenuItem(R.id.action_favorito);
        assertTrue(waitFor(() -> tagged(1, 2)));

        // A newly opened screen already sees the follow, so pressing the item again asks for
        // confirmation; pressing si confirms, and the row must disappear.
        Torneos again = tournament(2, "Copa Norte de Baloncesto");
        share(again);
        shadowOf(again).clickMenuItem(R.id.action_favorito);
        ShadowDialog.getLatestDialog().findViewById(R.id.si).performClick();
        assertTrue(waitFor(() -> !tagged(1, 2)));
    }

    @Test
    public void shareSendsTheTournamentsLink() throws Exception {
        Intent text = share(tournament(2, "Copa Norte de Baloncesto"));
        // The shared text is the fixed phrase, the tournament name and the server's /torneos/2
        // address.
        assertEquals("Follow Copa Norte de Baloncesto: " + server.baseUrl() + "/torneos/2", text.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void messageToTheOrganizerIsSent() throws Exception {
        Torneos a = tournament(1, "Liga Ribera 2026");
        // share waits for the details. The message item then opens a dialog, which is polled until
        // it has its enviar button.
        share(a);
        shadowOf(a).clickMenuItem(R.id.action_mensaje);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.enviar) != null));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.mensaje_popup)).setText("Do you still take teams?");
        d.findViewById(R.id.enviar).performClick();
        assertTrue(waitFor(() -> server.where("mensajes_organizador", "mensaje", "Do you still take teams?").size() == 1));
        // The message is stored with id_organizador 1, the organizer of tournament 1.
        assertEquals(1, server.where("mensajes_organizador", "mensaje", "Do you still take teams?").get(0).getInt("id_organizador"));
    }

    @Test
    public void newsTabListsTheFeedAndOpensAnItem() throws Exception {
        Torneos a = tournament(1, "Liga Ribera 2026");
        // Tab 0 is the news feed, where 5 items are expected. Item 3 opens MensajeDetalle with
        // noticia_id 1 and tipo_muro 1.
        ListView list = tab(a, 0).findViewById(R.id.listado_torneos_actividad);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 5));
        // The item listener is called directly with position and id 3 instead of through a
        // simulated tap.
        list.getOnItemClickListener().onItemClick(list, list, 3, 3);
        Intent news = started(a, MensajeDetalle.class);
        assertEquals(1, news.getIntExtra("noticia_id", 0));
        assertEquals(1, news.getIntExtra("tipo_muro", 0));
    }

    @Test
    public void newsTabLoadsTheNextPageOnScroll() throws Exception {
        // before records the table length, so the finally block can trim back to it and leave the
        // actividades table as it was for later tests.
        JSONArray feed = server.table("actividades");
        int before = feed.length();
        try {
            // Eight items are appended for tournament 1, with fecha counting down by i so that Old
            // 0 is the newest and Old 7 the oldest.
            for (int i = 0; i < 8; i++)
                server.insert("actividades", new JSONObject().put("id_torneo", 1).put("tipo", 8).put("fecha", 1780000000 - i).put("titulo", "Old " + i));
            ListView list = tab(tournament(1, "Liga Ribera 2026"), 0).findViewById(R.id.listado_torneos_actividad);
            // The first page holds 11 items. Moving the selection to row 9, near the end, must
            // fetch the rest and make 13, with Old 7 at index 11.
            assertTrue(waitFor(() -> list.getAdapter().getCount() == 11));
            list.setSelection(9);
            assertTrue(waitFor(() -> list.getAdapter().getCount() == 13));
            assertEquals("Old 7", ((ActividadItem) list.getAdapter().getItem(11)).getTitle());
        } finally {
            while (feed.length() > before) feed.remove(feed.length() - 1);
        }
    }

    @Test
    public void calendarTabListsTheRounds() throws Exception {
        Torneos a = tournament(1, "Liga Ribera 2026");
        // Tab 2 is the calendar, with 3 rounds; tapping position 1 opens TorneoJornadaDetalle with
        // idj 2.
        ListView list = tab(a, 2).findViewById(R.id.listado_torneos_calendario);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
        list.getOnItemClickListener().onItemClick(list, list, 1, 1);
        assertEquals(2, started(a, TorneoJornadaDetalle.class).getIntExtra("idj", 0));
    }

    @Test
    public void standingsTabShowsTheTableFromThePlayedGames() throws Exception {
        Torneos a = tournament(1, "Liga Ribera 2026");
        TableLayout table = tab(a, 1).findViewById(R.id.tabla);
        // Five table rows are a header plus four teams. Each row's texts end with |, so the first
        // team row reads position 1, Leones FC, then its figures. Tapping that row opens
        // PerfilJugador with id 1.
        assertTrue(waitFor(() -> table.getChildCount() == 5));
        assertEquals("1|Leones FC|4|2|1|1|0|3|2|", texts(table.getChildAt(1)));
        assertEquals("4|Lobos|1|2|0|1|1|0|3|", texts(table.getChildAt(4)));
        table.getChildAt(1).performClick();
        assertEquals(1, started(a, PerfilJugador.class).getIntExtra("id", 0));
    }

    @Test
    public void cupStandingsTabShowsThePhaseEachTeamReached() throws Exception {
        // For the cup, tournament 2, each standings row shows a team and the last phase it
        // reached: Final for Norte Basket and Semifinales for Sur Basket.
        TableLayout table = tab(tournament(2, "Copa Norte de Baloncesto"), 1).findViewById(R.id.tabla);
        assertTrue(waitFor(() -> table.getChildCount() == 5));
        assertEquals("Norte Basket|Final|", texts(table.getChildAt(1)));
        assertEquals("Sur Basket|Semifinales|", texts(table.getChildAt(3)));
    }

    @Test
    public void savedTournamentShowsItsStandingsOffline() throws Exception {
        // clearAll empties the local database, so only rows saved during this visit count.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAll();
        Intent saved = new Intent().putExtra("idtorneo", "1").putExtra("torneo_nombre", "Liga Ribera 2026").putExtra("guarda_torneo", true);
        Torneos a = open(Torneos.class, saved);
        assertTrue(waitFor(() -> ((TabLayout) a.findViewById(R.id.tabs)).getTabCount() > 0));
        // Opening the standings tab with guarda_torneo true must store four classification rows
        // for tournament 1.
        tab(a, 1);
        assertTrue(waitFor(() -> AppDatabase.getInstance(a).getClassification(1, 1).size() == 4));

        // Mobile and Wi-Fi are both reported disconnected, so the second screen must show the
        // saved rows, with the same first row as online.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        Torneos b = open(Torneos.class, saved);
        assertTrue(waitFor(() -> ((TabLayout) b.findViewById(R.id.tabs)).getTabCount() > 0));
        TableLayout table = tab(b, 1).findViewById(R.id.tabla);
        assertTrue(waitFor(() -> table.getChildCount() == 5));
        assertEquals("1|Leones FC|4|2|1|1|0|3|2|", texts(table.getChildAt(1)));
    }

    @Test
    public void statsTabRanksPlayersPerIncidentType() throws Exception {
        Torneos a = tournament(1, "Liga Ribera 2026");
        // Tab 3 holds the statistics. The first incident type lists 6 players, led by Bruno Díaz
        // of Tigres CF with 3.
        View page = tab(a, 3);
        ListView list = page.findViewById(R.id.listado_estadisticas_torneo);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6));
        assertEquals("1|Bruno Díaz|Tigres CF|3|", row(list, 0));
        Spinner types = page.findViewById(R.id.listado_tipos_estadisticas);
        // A touch-down reaches the spinner before the selection changes, as it would with a user's
        // tap. Type 2 then lists 2 players, led by Javier Roca with 1.
        types.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        types.setSelection(2);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("1|Javier Roca|Lobos|1|", row(list, 0));
    }

    @Test
    public void teamsTabListsTheTeamsAndOpensOne() throws Exception {
        Torneos a = tournament(2, "Copa Norte de Baloncesto");
        // Tab 4 of tournament 2 lists its 4 teams; tapping position 1 opens TorneoEquiposDetalle
        // with ide 6.
        ListView list = tab(a, 4).findViewById(R.id.listado_torneos_equipos);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4));
        list.getOnItemClickListener().onItemClick(list, list, 1, 1);
        assertEquals(6, started(a, TorneoEquiposDetalle.class).getIntExtra("ide", 0));
    }

    @Test
    public void tabsKeepTheirTournamentAfterAnotherIsOpened() throws Exception {
        // Opening tournament 3 after tournament 1 must leave the first screen's standings
        // untouched, so its first row still starts with Leones FC.
        Torneos first = tournament(1, "Liga Ribera 2026");
        TableLayout table = tab(first, 1).findViewById(R.id.tabla);
        assertTrue(waitFor(() -> table.getChildCount() == 5));
        tournament(3, "Carrera Popular Ribera");
        assertTrue(texts(table.getChildAt(1)).startsWith("1|Leones FC|"));
    }

    @Test
    public void infoTabOpensInformationPosterVenueAndDocuments() throws Exception {
        Torneos a = tournament(1, "Liga Ribera 2026");
        // Tab 4 of tournament 1 is its info page. bt_informacion and bt_documentos start their
        // screens at once, while the poster and venue buttons start theirs only after a load,
        // which is why those two are waited for.
        View page = tab(a, 4);
        page.findViewById(R.id.bt_informacion).performClick();
        Intent info = started(a, InformacionDetalle.class);
        page.findViewById(R.id.bt_cartel).performClick();
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent poster = started(a, ImagenDetalle.class);
        // The poster URL is the server base plus /img/cartel-t1.png. The venue opens
        // BuscarLocalizacion with the stored latitude and editable false.
        assertEquals(server.baseUrl() + "/img/cartel-t1.png", poster.getStringExtra("url_imagen"));
        page.findViewById(R.id.bt_sede).performClick();
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        Intent venue = started(a, BuscarLocalizacion.class);
        assertEquals("39.4699", venue.getStringExtra("latitud"));
        assertFalse(venue.getBooleanExtra("editable", true));
        page.findViewById(R.id.bt_documentos).performClick();
        Intent files = started(a, FicherosDetalle.class);

        // Each caught intent is then opened to check the screen it leads to: the information text,
        // a visible poster image, and the single document with its size.
        InformacionDetalle text = open(InformacionDetalle.class, info);
        assertTrue(waitFor(() -> texts(text.findViewById(R.id.scrollview)).equals("Liga Ribera 2026|Liga de fútbol 7 a dos vueltas. Partidos los sábados.|")));
        ImagenDetalle image = open(ImagenDetalle.class, poster);
        assertTrue(waitFor(() -> image.findViewById(R.id.imagen_detalle).getVisibility() == View.VISIBLE));
        FicherosDetalle documents = open(FicherosDetalle.class, files);
        ListView list = documents.findViewById(R.id.listado_usuarios);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        assertEquals("Reglamento.pdf (120 KB)|", row(list, 0));
    }

    @Test
    public void documentIsDownloaded() throws Exception {
        // The public Downloads folder is created first because the download is expected to land in
        // a subfolder of it.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        FicherosDetalle a = open(FicherosDetalle.class, new Intent().putExtra("id_torneo", "1"));
        ListView list = a.findViewById(R.id.listado_usuarios);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        // The row view is built through the adapter itself rather than taken from the laid-out
        // list; tapping contenido and then si confirms the download.
        list.getAdapter().getView(0, null, list).findViewById(R.id.contenido).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.si).performClick();
        File file = new File(dir, "LEVERADE/reglamento.pdf");
        assertTrue(waitFor(() -> "File downloaded".equals(ShadowToast.getTextOfLatestToast())));
        // The saved file must contain exactly the bytes the server replacement serves for this
        // document.
        assertEquals("Reglamento.pdf\n120 KB\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    /** Adds a document to the server's list as its last row; the test takes the row off once it is listed, so fetching it fails. */
    private static JSONArray goneDocument(String owner, int id) throws Exception {
        // The row is appended, so it is the table's last, and the caller can drop it with
        // remove(length - 1).
        server.insert("ficheros", new JSONObject().put(owner, id).put("nombre", "Gone.pdf").put("tamano", "1 KB").put("url", "{base}/files/gone.pdf"));
        return server.table("ficheros");
    }

    /** Taps the document row and confirms: the failed download closes the progress dialog and says so. */
    private static void downloadFails(View row) {
        // The dialog shown after confirming is taken as the progress dialog, and it must be closed
        // once the failure toast appears.
        row.findViewById(R.id.contenido).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.si).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> "The file could not be downloaded".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(progress.isShowing());
    }

    @Test
    public void documentThatCannotBeDownloadedSaysSo() throws Exception {
        // In tournament 2's list the added document is at position 1; for organizer 2 it is at
        // position 0.
        JSONArray files = goneDocument("id_torneo", 2);
        FicherosDetalle a = open(FicherosDetalle.class, new Intent().putExtra("id_torneo", "2"));
        ListView list = a.findViewById(R.id.listado_usuarios);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        // The row is removed only after the list shows it, so it stays on screen while downloading
        // it fails.
        files.remove(files.length() - 1);
        downloadFails(list.getAdapter().getView(1, null, list));
    }

    @Test
    public void organizerDocumentThatCannotBeDownloadedSaysSo() throws Exception {
        JSONArray files = goneDocument("id_organizador", 2);
        OrganizadorActivity a = open(OrganizadorActivity.class, new Intent().putExtra("organizador_id", 2));
        ListView list = a.findViewById(R.id.list_ficheros);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        files.remove(files.length() - 1);
        downloadFails(list.getAdapter().getView(0, null, list));
    }

    @Test
    public void venueMapShowsThePlace() throws Exception {
        installPlayServices();
        // ACCESS_COARSE_LOCATION is granted here; the next test opens the same screen without it
        // and expects the same coordinates in the map.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        BuscarLocalizacion a = open(BuscarLocalizacion.class, new Intent().putExtra("latitud", "39.4699").putExtra("longitud", "-0.3763")
                .putExtra("editable", false).putExtra("direccion", "Polideportivo Ribera, Valencia"));
        // With editable false, the aceptar panel shows the address and a hint. Pressing it starts
        // a geo: URI that uses the coordinates both as the position and as the query.
        assertTrue(waitFor(() -> a.findViewById(R.id.aceptar).getVisibility() == View.VISIBLE));
        assertEquals("Polideportivo Ribera, Valencia|Tap to open it in your maps app|", texts(a.findViewById(R.id.aceptar)));
        assertTrue(texts(a.findViewById(R.id.map)).contains("39.4699, -0.3763"));
        a.findViewById(R.id.aceptar).performClick();
        assertEquals("geo:39.4699,-0.3763?q=39.4699,-0.3763", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void venueMapShowsThePlaceWithoutLocationPermission() throws Exception {
        installPlayServices();
        BuscarLocalizacion a = open(BuscarLocalizacion.class, new Intent().putExtra("latitud", "39.4699").putExtra("longitud", "-0.3763")
                .putExtra("editable", false).putExtra("direccion", "Polideportivo Ribera, Valencia"));
        assertTrue(waitFor(() -> a.findViewById(R.id.aceptar).getVisibility() == View.VISIBLE));
        assertTrue(texts(a.findViewById(R.id.map)).contains("39.4699, -0.3763"));
    }

    @Test
    public void organizerShowsItsCompetitionsAndInformation() throws Exception {
        // Organizer 1's title, its two competitions and its information load asynchronously. The
        // second competition opens Torneos with idtorneo "3" passed as a string.
        OrganizadorActivity a = open(OrganizadorActivity.class, new Intent().putExtra("organizador_id", 1));
        assertTrue(waitFor(() -> texts(a.findViewById(R.id.titulo)).equals("Liga Municipal Ribera|")));
        RecyclerView competitions = a.findViewById(R.id.listado_competiciones);
        assertTrue(waitFor(() -> competitions.getAdapter() != null && competitions.getChildCount() == 2));
        assertEquals("Liga Ribera 2026|Football 7|", texts(competitions.getChildAt(0)));
        assertTabsReadable(a.findViewById(R.id.tabs));
        competitions.getChildAt(1).performClick();
        assertEquals("3", started(a, Torneos.class).getStringExtra("idtorneo"));

        // getRootView widens the text search to the whole window, where the description, venue and
        // document Estatutos.pdf must appear.
        View info = a.findViewById(R.id.bloque_descripcion).getRootView();
        assertTrue(waitFor(() -> texts(info).contains("Ligas y copas de fútbol amateur en la Ribera.|")));
        assertTrue(texts(info).contains("Polideportivo Ribera, Valencia|") && texts(info).contains("Estatutos.pdf|30 KB|"));
        // Tapping the profile image opens ImagenDetalle with the organizer's image URL, the server
        // base plus /img/org1.png.
        a.findViewById(R.id.perfil_imagen).performClick();
        assertEquals(server.baseUrl() + "/img/org1.png", started(a, ImagenDetalle.class).getStringExtra("url_imagen"));
    }

    @Test
    public void organizerGetsTheMessage() throws Exception {
        OrganizadorActivity a = open(OrganizadorActivity.class, new Intent().putExtra("organizador_id", 2));
        // Here the message item is pressed at once, with no share wait as on Torneos. The dialog
        // is polled until enviar exists, and the message must then be stored for organizer 2.
        shadowOf(a).clickMenuItem(R.id.action_mensaje);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.enviar) != null));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.mensaje_popup)).setText("Is there a junior league?");
        d.findViewById(R.id.enviar).performClick();
        assertTrue(waitFor(() -> server.where("mensajes_organizador", "id_organizador", 2).stream()
                .anyMatch(m -> m.optString("mensaje").equals("Is there a junior league?"))));
    }
}
