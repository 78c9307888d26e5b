/*
 * Runs the tournament match screen and its tab pages, the call-up screen, the comment screen and
 * the likes list under Robolectric against the in-process server tables. Each screen is launched
 * with integer extras given as name and value strings. A tab page is reached by selecting its tab
 * and finding the attached fragment of the expected class, and lists are read as one line of
 * pipe-separated text per row. Tests that change server data register undo steps, run newest first
 * after the test; keepRows trims appended rows off a table. Screens started by a click are checked
 * by taking the next started intent recorded for the application.
 */
package com.bellarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.tournament.MatchFragment;
import app.tournament.MatchStatsFragment;
import app.tournament.TournamentMatchPlayersFragment;
import app.tournament.WallFragment;

/**
 * A tournament match's screen and tabs, its call-up, the comments and the likes, each opened with the extras
 * its starter puts, with the API server replacement running.
 */
public class MatchScreensTest extends AppTestBase {

    /** A step that puts the server's data back. */
    private interface Undo {
        /**
         * Declared to throw Exception so undo lambdas can call the checked-exception JSON methods
         * directly.
         */
        void run() throws Exception;
    }

    /**
     * A new list for each test instance, holding only that test's undo steps.
     */
    private final List<Undo> undo = new ArrayList<>();

    /**
     * Steps run from last to first after each test, so the earliest recorded state is put back
     * last.
     */
    @After
    public void restoreServerData() throws Exception {
        for (int i = undo.size() - 1; i >= 0; i--) undo.get(i).run();
    }

    /** After the test, the server table loses the rows added to it. */
    private void keepRows(String table) {
        // Only appended rows are undone: the table is cut back by removing at the old length until
        // it matches, so a table that grew from 4 to 6 rows loses index 4 twice. Edits to existing
        // rows need their own undo step, as the call-up test adds.
        int before = server.table(table).length();
        undo.add(() -> { while (server.table(table).length() > before) server.table(table).remove(before); });
    }

    /** Signs in and starts the main screen, which loads the own profile. */
    private static void signInWithProfile(String email) throws Exception {
        signIn(email);
        // Setting up the main screen starts the profile load; the wait compares the profile id
        // with the id the server table holds for this email, so later screens see the right
        // current user.
        Robolectric.buildActivity(Principal.class).setup();
        int id = server.where("usuarios", "email", email).get(0).getInt("id");
        assertTrue(waitFor(() -> AppBellarel.getInstance().getUserProfile().getId() == id));
    }

    /** The match screen as the matchday list opens it, and its tab titles. */
    private static JugarPartidoTorneoDetalle match(int id, int competitionType) {
        // The id and type go in as strings and are parsed back to ints by open.
        return open(JugarPartidoTorneoDetalle.class, "partido_id", "" + id, "tipo_competicion", "" + competitionType);
    }

    /**
     * Joins every tab title with a trailing "|", such as "Match|Statistics|Wall|" for a three-tab
     * screen.
     */
    private static String titles(Activity a) {
        TabLayout tabs = a.findViewById(R.id.tabs);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) sb.append(tabs.getTabAt(i).getText()).append("|");
        return sb.toString();
    }

    /** The view of one tab of the match screen, after selecting it. */
    private static View tab(JugarPartidoTorneoDetalle a, int position, Class<? extends Fragment> page) {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(position).select();
        // Fails early if selecting the tab did not move the pager to that page.
        assertEquals(position, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        // A pager can keep neighbouring pages attached too, so the fragment class, not the
        // position, picks the page whose view is returned.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (page.isInstance(f)) return f.getView();
        throw new AssertionError(page.getSimpleName() + " is not shown");
    }

    private static <T extends Activity> T open(Class<T> screen, String... intExtras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Takes name and value strings in pairs and parses each value as an int, so the extras
        // arrive as ints; the count of strings must be even.
        for (int i = 0; i < intExtras.length; i += 2) intent.putExtra(intExtras[i], Integer.parseInt(intExtras[i + 1]));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        Adapter a = list.getAdapter();
        // One line per row, built from a fresh view with no recycling, each ending in a newline.
        for (int i = 0; i < a.getCount(); i++) sb.append(texts(a.getView(i, null, list))).append("\n");
        return sb.toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean loaded(View root) {
        // A screen counts as loaded only when its loading indicator is GONE; INVISIBLE does not
        // count.
        return root.findViewById(R.id.cargando).getVisibility() == View.GONE;
    }

    private static Intent started(String className) {
        // getNextStartedActivity removes the intent it returns from the recorded queue, so each
        // call checks the next screen started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(className, next.getComponent().getClassName());
        return next;
    }

    private static Intent started(Class<?> screen) {
        // Compares by the class's full name.
        return started(screen.getName());
    }

    @Test
    public void matchTabShowsAPlayedMatchAndTogglesTheLike() throws Exception {
        // Match 7 of competition type 2 is a played basketball match with five tabs, its score,
        // referee and quarter scores; the prediction block and the like-count button stay hidden
        // before the first like.
        signInWithProfile("ana@example.com");
        // A like adds a row to the tag table, which is trimmed after the test.
        keepRows("etiquetas");
        JugarPartidoTorneoDetalle a = match(7, 2);
        assertEquals("Match|Minute by minute|Players|Statistics|Wall|", titles(a));
        View root = tab(a, 0, MatchFragment.class);
        assertTrue(waitFor(() -> loaded(root) && root.findViewById(R.id.bloque_resultado1).getVisibility() == View.VISIBLE));
        assertEquals("Norte Basket - Sur Basket", a.getSupportActionBar().getTitle());
        assertEquals("Norte Basket", text(root, R.id.nombre_capitan1));
        assertEquals("Sur Basket", text(root, R.id.nombre_capitan2));
        assertEquals("78", text(root, R.id.resultado1));
        assertEquals("70", text(root, R.id.resultado2));
        assertEquals("Pedro Llorens", text(root, R.id.arbitro_nombre));
        assertEquals("20-18 18-17 22-15 18-20 ", text(root, R.id.parciales));
        assertEquals(View.GONE, root.findViewById(R.id.bloque_pronostico).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.bt_num_megusta_partido).getVisibility());

        // The count on screen changes at once; a new match screen reloads from the server and only
        // then shows the count button, which shows the like was stored.
        root.findViewById(R.id.boton_megusta_partido).performClick();
        assertEquals("1", text(root, R.id.num_megusta_partido));
        View again = tab(match(7, 2), 0, MatchFragment.class);
        assertTrue(waitFor(() -> loaded(again) && again.findViewById(R.id.bt_num_megusta_partido).getVisibility() == View.VISIBLE));
        assertEquals("1", text(again, R.id.num_megusta_partido));

        // The count button opens the likes list for model 7 of type 2.
        again.findViewById(R.id.bt_num_megusta_partido).performClick();
        Intent likes = started(MeGustaDetalle.class);
        assertEquals(7, likes.getIntExtra("modelo_id", 0));
        assertEquals(2, likes.getIntExtra("modelo_tipo", 0));
    }

    @Test
    public void matchTabSharesTheResultThroughTheChosenApp() throws Exception {
        signInWithProfile("ana@example.com");
        View root = tab(match(7, 2), 0, MatchFragment.class);
        assertTrue(waitFor(() -> loaded(root) && root.findViewById(R.id.bloque_resultado1).getVisibility() == View.VISIBLE));
        // With one share target for image/png, the picker dialog must list only that app, named
        // Chat.
        shareTarget("image/png");
        root.findViewById(R.id.boton_compartir).performClick();
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.listado);
        assertEquals("Chat|\n", rows(apps));
        // Picking it starts chat.Share with the match text, ending in the server base URL and the
        // match path, plus an image stream.
        shadowOf(apps).performItemClick(0);
        Intent sent = started("chat.Share");
        assertEquals("Norte Basket - Sur Basket - Copa Norte de Baloncesto\nNorte Basket 78 - Sur Basket 70 " + server.baseUrl()
                + "/match/7", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(sent.hasExtra(Intent.EXTRA_STREAM));
        // the image goes as a content URI that the chosen app is allowed to read
        assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void matchTabPredictsAPendingMatchAndSendsTheAttendance() throws Exception {
        // Match 9 is still to be played, so the prediction loads with its own indicator, which the
        // wait also covers.
        signInWithProfile("david@example.com");
        keepRows("convocatorias");
        View root = tab(match(9, 2), 0, MatchFragment.class);
        assertTrue(waitFor(() -> loaded(root) && root.findViewById(R.id.loading_pronostico).getVisibility() == View.GONE));
        assertEquals("Norte Basket", text(root, R.id.victoria_para));
        assertEquals("50%", text(root, R.id.tantopronostico));
        assertEquals(View.VISIBLE, root.findViewById(R.id.bloque_convocatoria).getVisibility());
        assertEquals("See call-up", text(root, R.id.text_participantes_convocatoria));

        // The label changes at once; the server then holds one call-up row for match 9 with state
        // 1.
        root.findViewById(R.id.bt_asistire).performClick();
        assertEquals("1 will attend", text(root, R.id.text_participantes_convocatoria));
        assertTrue(waitFor(() -> server.where("convocatorias", "id_juego", 9).size() == 1));
        assertEquals(1, server.where("convocatorias", "id_juego", 9).get(0).getInt("estado"));

        // The participants button opens the call-up screen for the same match.
        root.findViewById(R.id.bt_participantes).performClick();
        assertEquals(9, started(ConvocatoriaActivity.class).getIntExtra("partido_id", 0));
    }

    @Test
    public void matchTabTakesBackAnAttendanceTheServerRefuses() throws Exception {
        // The server refuses Ana's reply for match 9: the label first shows the optimistic "1 will
        // attend", then returns to "See call-up" once the refusal arrives.
        signInWithProfile("ana@example.com");
        View root = tab(match(9, 2), 0, MatchFragment.class);
        assertTrue(waitFor(() -> loaded(root) && root.findViewById(R.id.loading_pronostico).getVisibility() == View.GONE));
        root.findViewById(R.id.bt_asistire).performClick();
        assertEquals("1 will attend", text(root, R.id.text_participantes_convocatoria));
        assertTrue(waitFor(() -> "See call-up".equals(text(root, R.id.text_participantes_convocatoria))));
    }

    @Test
    public void matchTabSendsTheAttendanceItWasOpenedWithOnlyOnce() throws Exception {
        signInWithProfile("david@example.com");
        keepRows("convocatorias");
        // The extra asignar_estado_convocatoria 1 makes the screen send a reply on opening; the
        // final label can only read "1 won't go" if the reload after the 205 result shows the
        // hand-set 3 rather than a second send of 1.
        JugarPartidoTorneoDetalle a = open(JugarPartidoTorneoDetalle.class, "partido_id", "9", "tipo_competicion", "2",
                "asignar_estado_convocatoria", "1");
        View root = tab(a, 0, MatchFragment.class);
        assertTrue(waitFor(() -> server.where("convocatorias", "id_juego", 9).size() == 1));
        // In the call-up screen the user then says no, and it answers 205.
        server.where("convocatorias", "id_juego", 9).get(0).put("estado", 3);
        root.findViewById(R.id.bt_participantes).performClick();
        // The intent from the participants click is handed back with result code 205, the code the
        // call-up screen sets after a change.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 205, null);
        assertTrue(waitFor(() -> loaded(root) && "1 won't go".equals(text(root, R.id.text_participantes_convocatoria))));
    }

    @Test
    public void statsTabShowsEachTeamsPlayersIncidents() throws Exception {
        signIn("ana@example.com");
        // Tab 3 is the statistics page; its table fills from the server, so the wait is for a
        // first row.
        View root = tab(match(7, 2), 3, MatchStatsFragment.class);
        TableLayout table = root.findViewById(R.id.tabla);
        assertTrue(waitFor(() -> loaded(root) && table.getChildCount() > 0));
        assertEquals("Norte Basket", text(root, R.id.bt_estadisticas_equipo1));
        assertEquals("Squad|Puntos|Triples|", texts(table.getChildAt(0)));
        assertEquals("6. David Martín|31|3|", texts(table.getChildAt(1)));

        // The second team's button swaps the rows to that team; tapping a player row opens that
        // player's profile, id 11.
        root.findViewById(R.id.bt_estadisticas_equipo2).performClick();
        assertEquals("12. Kevin Ortiz|25|0|", texts(table.getChildAt(1)));
        table.getChildAt(1).performClick();
        assertEquals(11, started(PerfilJugador.class).getIntExtra("id", 0));
    }

    @Test
    public void playersTabListsBothLineUpsPaddingTheShorter() throws Exception {
        signIn("ana@example.com");
        keepRows("jugadores");
        // A player without a user (ids 0) joins team 5 of tournament 2, giving the first line-up a
        // second row; the other team has one player and is padded with a "Free slot" row to the
        // same length.
        JSONObject extra = server.insert("jugadores", new JSONObject().put("id_jugador", 0).put("id_usuario", 0)
                .put("nombre", "Nora Ibáñez").put("dorsal", "3").put("estado", 1).put("id_equipo", 5).put("id_torneo", 2));
        View root = tab(match(9, 2), 2, TournamentMatchPlayersFragment.class);
        ListView a = root.findViewById(R.id.listado_equipo_a), b = root.findViewById(R.id.listado_equipo_b);
        assertTrue(waitFor(() -> loaded(root) && b.getAdapter() != null));
        assertEquals("Norte Basket", text(root, R.id.nombre_eq1));
        assertEquals("Este Basket", text(root, R.id.nombre_eq2));
        assertEquals("2|6.|David Martín|Accepted|\nNora Ibáñez|\n", rows(a));
        assertEquals("Mario Sanz|\nFree slot|\n", rows(b));

        shadowOf(a).performItemClick(1);
        // Tapping her row opens the player profile with the id the server gave that row.
        assertEquals(extra.getInt("id"), started(PerfilJugador.class).getIntExtra("id", 0));
    }

    @Test
    public void wallTabListsTheCommentsAndPostsOne() throws Exception {
        signInWithProfile("ana@example.com");
        keepRows("comentarios");
        JugarPartidoTorneoDetalle a = match(1, 1);
        // Match 1 of competition type 1 has only three tabs, so the wall is tab 2 here.
        assertEquals("Match|Statistics|Wall|", titles(a));
        View root = tab(a, 2, WallFragment.class);
        ListView list = root.findViewById(R.id.listado_comentarios);
        assertTrue(waitFor(() -> loaded(root) && list.getAdapter() != null));
        assertTrue(rows(list).startsWith("Ana García|Buen partido, Tigres.|"));
        assertEquals(2, list.getAdapter().getCount());

        ((TextView) root.findViewById(R.id.comentario)).setText("Great match");
        // After sending, the posting indicator hides and the list ends with a third row, Ana's
        // comment.
        root.findViewById(R.id.bt_enviar_comentario).performClick();
        assertTrue(waitFor(() -> root.findViewById(R.id.loading_enviando).getVisibility() == View.GONE));
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(2, null, list)).startsWith("Ana García|Great match|"));
        // Tapping that comment opens Ana's profile, user id 1.
        shadowOf(list).performItemClick(2);
        assertEquals(1, started(PerfilAmigo.class).getIntExtra("id", 0));

        // A new screen reloads the wall from the server and must show the same three comments, so
        // the post was stored.
        View again = tab(match(1, 1), 2, WallFragment.class);
        ListView reread = again.findViewById(R.id.listado_comentarios);
        assertTrue(waitFor(() -> loaded(again) && reread.getAdapter() != null));
        assertEquals(3, reread.getAdapter().getCount());
        assertTrue(texts(reread.getAdapter().getView(2, null, reread)).startsWith("Ana García|Great match|"));
    }

    @Test
    public void callUpListsTheRepliesAndChangesTheOwn() throws Exception {
        signIn("ana@example.com");
        // The first call-up row of match 5 is edited in place, which keepRows cannot undo, so its
        // state is saved and written back by its own step.
        int reply = server.where("convocatorias", "id_juego", 5).get(0).getInt("estado");
        undo.add(() -> server.where("convocatorias", "id_juego", 5).get(0).put("estado", reply));
        ConvocatoriaActivity a = open(ConvocatoriaActivity.class, "partido_id", "5");
        ListView list = a.findViewById(R.id.listado_convocatoria);
        assertTrue(waitFor(() -> loaded(a.getWindow().getDecorView()) && list.getAdapter() != null));
        assertEquals("will attend (1)|\nAna García|Leones FC|Edit|\nmaybe (1)|\nCarla Ruiz|Leones FC (linked)|\n"
                + "won't go/waiting (1)|\nElena Soler|Invite|\n", rows(list));
        assertTrue(text(a.getWindow().getDecorView(), R.id.datos_partido).endsWith("10:00 | Polideportivo Ribera, campo 1"));

        // Ana's row is at position 1, under the first header; choosing no in the dialog moves her
        // to the last group, the counts become 0 and 2, the server stores state 3, and the
        // screen's result code becomes 205.
        list.getAdapter().getView(1, null, list).findViewById(R.id.bt_editar_convocatoria).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_no_ire).performClick();
        assertTrue(waitFor(() -> rows(list).startsWith("will attend (0)|\nmaybe (1)|")));
        assertTrue(rows(list).contains("won't go/waiting (2)|\nAna García|"));
        assertEquals(3, server.where("convocatorias", "id_juego", 5).get(0).getInt("estado"));
        assertEquals(205, shadowOf(a).getResultCode());
    }

    @Test
    public void callUpSharesTheMatchThroughTheChosenApp() throws Exception {
        signIn("ana@example.com");
        ConvocatoriaActivity a = open(ConvocatoriaActivity.class, "partido_id", "5");
        assertTrue(waitFor(() -> loaded(a.getWindow().getDecorView()) && !text(a.getWindow().getDecorView(), R.id.datos_partido).isEmpty()));
        // With one target for text/plain, the share action in the menu offers only Chat.
        shareTarget("text/plain");
        shadowOf(a).clickMenuItem(R.id.action_compartir);
        ListView apps = ShadowDialog.getLatestDialog().findViewById(R.id.listado);
        assertEquals("Chat|\n", rows(apps));
        shadowOf(apps).performItemClick(0);
        Intent sent = started("chat.Share");
        assertEquals("Liga Ribera 2026 - Senior\nLeones FC and Lobos will play on 2030-05-04 at 10:00 ", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void commentsListAndPostOnAModeratedWall() throws Exception {
        signIn("ana@example.com");
        // Moderation is switched on for news 1 for this test only, and the index the new comment
        // will take in the server table is noted first.
        JSONObject news = server.find("noticias", 1);
        int before = server.table("comentarios").length();
        keepRows("comentarios");
        news.put("estado_comentarios", 1);
        undo.add(() -> news.remove("estado_comentarios"));
        Comentarios a = open(Comentarios.class, "muro_id", "1", "tipo_muro_id", "7");
        ListView list = a.findViewById(R.id.listado_comentarios);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        assertTrue(rows(list).startsWith("Bruno Díaz|¡Qué ganas de empezar!|"));

        ((TextView) a.findViewById(R.id.comentario)).setText("See you there");
        a.findViewById(R.id.bt_enviar_comentario).performClick();
        // The comment shows at once with a "Sending…" marker, before the server answers.
        assertTrue(rows(list).endsWith("See you there|Sending…|\n"));
        assertTrue(waitFor(() -> rows(list).contains("See you there|")  && !rows(list).contains("Sending")));
        // Once stored, it is marked as pending moderation and the server row has state 2.
        assertTrue(rows(list).endsWith("(pending moderation)|\n"));
        assertEquals(2, server.table("comentarios").getJSONObject(before).getInt("estado"));

        // A new screen must still list the comment after reloading it from the server.
        Comentarios again = open(Comentarios.class, "muro_id", "1", "tipo_muro_id", "7");
        ListView reread = again.findViewById(R.id.listado_comentarios);
        assertTrue(waitFor(() -> reread.getAdapter() != null));
        assertTrue(rows(reread).contains("See you there|"));
    }

    @Test
    public void aRefusedCommentLeavesNoPendingRowAndKeepsTheText() throws Exception {
        signIn("ana@example.com");
        JSONObject match = server.find("juegos", 1);
        Comentarios a = open(Comentarios.class, "muro_id", "1", "tipo_muro_id", "6");
        ListView list = a.findViewById(R.id.listado_comentarios);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        // Comments on match 1 are closed only after the list has loaded, so the input is still
        // offered but the server refuses the post.
        match.put("estado_comentarios", 0);
        undo.add(() -> match.remove("estado_comentarios"));

        TextView input = a.findViewById(R.id.comentario);
        input.setText("Too late");
        a.findViewById(R.id.bt_enviar_comentario).performClick();
        // The list keeps its two rows and the typed text stays in the input.
        assertTrue(waitFor(() -> a.findViewById(R.id.loading_enviando).getVisibility() == View.GONE));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Too late", input.getText().toString());
    }

    @Test
    public void likesListsWhoLikedAndOpensAProfile() throws Exception {
        signIn("ana@example.com");
        // The likes of model 1 of type 2, listed with one row per user.
        MeGustaDetalle a = open(MeGustaDetalle.class, "modelo_id", "1", "modelo_tipo", "2", "etiqueta_tipo", "1");
        ListView list = a.findViewById(R.id.listado_usuarios);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        assertEquals("Ana García|\nBruno Díaz|\n", rows(list));

        // The tap target is the row's conten view, not the row itself; it opens Bruno's profile,
        // id 2.
        list.getAdapter().getView(1, null, list).findViewById(R.id.conten).performClick();
        assertEquals(2, started(PerfilAmigo.class).getIntExtra("id", 0));
    }
}
