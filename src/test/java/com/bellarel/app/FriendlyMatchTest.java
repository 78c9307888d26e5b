/*
 * Robolectric tests that drive the friendly-match screens against the test server's tables. They
 * cover creating a match by picking a sport, the match's detail screen, sharing it, accepting an
 * invitation, and reporting then confirming a result. The tests share the server tables, so
 * @Before records each listed table's row count and @After trims every table back to it. Helpers
 * seed a played match and open its screen the way the pending list does. The result test signs in
 * as each captain in turn, and the stored match's estado moves from 0 (seeded) to 1 (reported) to
 * 2 (confirmed).
 */
package com.bellarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import model.Match;

/** Friendly matches: creating one (Jugar), its screen (JugarPartidoDetalle) and its result (ResultadoJuego). */
public class FriendlyMatchTest extends AppTestBase {

    /**
     * These are the tables that tests here append to; unseed trims only these, so rows added to
     * any other table would survive the test.
     */
    private static final String[] TABLES = {"juegos", "alineaciones", "etiquetas", "invitaciones"};
    /**
     * Row count per table taken before each test, read back by unseed as the length to trim to.
     */
    private final Map<String, Integer> sizes = new HashMap<>();

    @Before
    public void signInAsAna() {
        // The counts are taken before signing in, so whatever sign-in adds to these tables is also
        // removed afterwards.
        for (String t : TABLES) sizes.put(t, server.table(t).length());
        signIn("ana@example.com");
    }

    /** Takes off the server rows that a test added. */
    @After
    public void unseed() {
        for (String t : TABLES) {
            // Rows are removed from the end, so this works only while tests append rows and never
            // delete or reorder the earlier ones.
            JSONArray rows = server.table(t);
            while (rows.length() > sizes.get(t)) rows.remove(rows.length() - 1);
        }
    }

    /** A played basketball friendly match of Ana (captain 1, creator) against Bruno, with Carla invited to Ana's side. */
    private static int seedPlayedMatch() throws Exception {
        // Estado 0 with both scores at 0 is the starting state that the result test later moves to
        // 1 and then 2; user 1 is both captain 1 and creator, which is why Ana may report.
        int id = server.insert("juegos", new JSONObject().put("estado", 0).put("tipo_competicion", 0).put("id_deporte", 4)
                .put("fecha", "2020-05-02").put("hora", "10:00").put("lugar", "Campo Norte").put("latitud", "39.15").put("longitud", "-0.43")
                .put("id_capitan", 1).put("id_capitan_1", 1).put("id_capitan_2", 2).put("nombre_capitan_1", "Ana García")
                .put("nombre_capitan_2", "Bruno Díaz").put("id_creador", 1).put("id_reportador", 0).put("bloqueado", 0)
                .put("resultado1", 0).put("resultado2", 0)).getInt("id");
        // The line-up has Ana (1) and Carla (3) in team 1 and Bruno (2) in team 2, with only Carla
        // unconfirmed; that is what makes her invitation actions appear.
        server.table("alineaciones").put(new JSONObject().put("id_juego", id).put("id_usuario", 1).put("equipo", 1).put("confirmado", 1))
                .put(new JSONObject().put("id_juego", id).put("id_usuario", 2).put("equipo", 2).put("confirmado", 1))
                .put(new JSONObject().put("id_juego", id).put("id_usuario", 3).put("equipo", 1).put("confirmado", 0));
        // The pending invitation (estado 0) of type "juego" points at the new match's id, tying
        // Carla's invitation to this line-up.
        server.table("invitaciones").put(new JSONObject().put("id_usuario", 3).put("tipo", "juego").put("id_objeto", id).put("estado", 0));
        return id;
    }

    /** The match screen as the pending matches list opens it. */
    private static ActivityController<JugarPartidoDetalle> open(int matchId) {
        // The screen is opened with nuevo false, as for an existing match; the later "Basketball"
        // title for the seeded id_deporte 4 match shows the title follows the loaded match rather
        // than this deporte_id extra.
        Intent intent = new Intent(AppBellarel.getInstance(), JugarPartidoDetalle.class)
                .putExtra("nuevo", false).putExtra("partido_id", matchId).putExtra("deporte_id", 1);
        ActivityController<JugarPartidoDetalle> c = Robolectric.buildActivity(JugarPartidoDetalle.class, intent).setup();
        // The scroll view turning visible is the sign that the match has loaded, so callers can
        // read its fields right after open returns.
        assertTrue(waitFor(() -> c.get().findViewById(R.id.scrollview).getVisibility() == View.VISIBLE));
        return c;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pickingASportCreatesTheMatchAndOpensItsScreen() throws Exception {
        // Building with setup() runs the whole create-start-resume cycle, so the buttons are ready
        // to click.
        Jugar jugar = Robolectric.buildActivity(Jugar.class).setup().get();
        jugar.findViewById(R.id.boton_padel).performClick();
        assertTrue(waitFor(() -> shadowOf(jugar).peekNextStartedActivity() != null));
        Intent next = shadowOf(jugar).getNextStartedActivity();
        assertEquals(JugarPartidoDetalle.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("nuevo", false));
        int id = next.getIntExtra("partido_id", 0);
        // The stored row is expected to name Ana (user 1) as creator and to have id_deporte 9 for
        // padel.
        JSONObject created = server.find("juegos", id);
        assertEquals(1, created.getInt("id_creador"));
        assertEquals(9, created.getInt("id_deporte"));

        // the new match's screen: its creator names the place, which is saved when the screen is left
        ActivityController<JugarPartidoDetalle> c = Robolectric.buildActivity(JugarPartidoDetalle.class, next).setup();
        JugarPartidoDetalle detail = c.get();
        // A new match has no line-up to predict from, so the no-prediction text showing is the
        // sign that the screen finished loading.
        assertTrue(waitFor(() -> text(detail, R.id.mensajepronostico).equals(detail.getString(R.string.nopronostico))));
        assertEquals("Padel", detail.getSupportActionBar().getTitle());
        detail.findViewById(R.id.lugar).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.lugar)).setText("Pista 3");
        dialog.findViewById(R.id.si).performClick();
        assertEquals("Pista 3", text(detail, R.id.lugar));
        // Pausing the screen is what saves the place, so the server row only gets "Pista 3" after
        // this call.
        c.pause();
        assertTrue(waitFor(() -> "Pista 3".equals(server.find("juegos", id).optString("lugar"))));
    }

    @Test
    public void shareSendsTheImageAsAContentUriTheChosenAppMayRead() throws Exception {
        // Registers an app that can take PNG images, so the share list has an item 0 to pick.
        shareTarget("image/png");
        JugarPartidoDetalle a = open(11).get();
        a.findViewById(R.id.boton_compartir).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listado)).performItemClick(0);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals("chat.Share", sent.getComponent().getClassName());
        assertEquals("content", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void changingOnlyTheDateKeepsAPlacePickedOnTheMap() throws Exception {
        // The test keeps this row object and later reads the saved date and coordinates from it,
        // so it relies on find returning the stored row; the empty place leaves only the map
        // coordinates to keep.
        JSONObject match = server.find("juegos", seedPlayedMatch()).put("lugar", "");
        ActivityController<JugarPartidoDetalle> c = open(match.getInt("id"));
        c.get().findViewById(R.id.bt_fecha).performClick();
        // Confirming the date dialog with its default pick changes only the date.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the dialog posted, so the new date is set before pause
        // saves the match.
        shadowOf(Looper.getMainLooper()).idle();
        c.pause();
        assertTrue(waitFor(() -> !match.optString("fecha").equals("2020-05-02")));
        // Saving must leave the coordinates the seed set (39.15, -0.43) untouched when only the
        // date changed.
        assertEquals("39.15 -0.43", match.optString("latitud") + " " + match.optString("longitud"));
    }

    @Test
    public void matchScreenShowsTeamsPlaceAndPredictionAndTakesALike() throws Exception {
        // Match 11 is not seeded here; the test uses the server's existing data.
        JugarPartidoDetalle a = open(11).get();
        assertEquals("Ana García", text(a, R.id.nombre_capitan1));
        assertEquals("Bruno Díaz", text(a, R.id.nombre_capitan2));
        assertEquals("2", text(a, R.id.numeronivel_cap1));
        assertEquals("Club Pádel Ribera, pista 2", text(a, R.id.lugar));
        // Row 0 of each team list is the first non-captain player (Carla for team A, David for
        // team B), with the invitation status shown.
        assertTrue(row(a.findViewById(R.id.listado_equipo_a), 0).endsWith("Carla Ruiz|Accepted|"));
        assertTrue(row(a.findViewById(R.id.listado_equipo_b), 0).endsWith("David Martín|Pending|"));
        // levels: Ana 2 + Carla (none) 1 against Bruno 3 + David (none) 1
        assertTrue(waitFor(() -> text(a, R.id.tantopronostico).equals("43%")));
        assertEquals("The rival team is the favourite", text(a, R.id.mensajepronostico));
        // Ana is not an invited player, so the accept/decline actions stay hidden.
        assertEquals(View.GONE, a.findViewById(R.id.acciones_invitacion).getVisibility());

        a.findViewById(R.id.boton_megusta_partido).performClick();
        assertEquals("1", text(a, R.id.num_megusta_partido));
        // A like is stored as an etiquetas row for model 11 by user 1 with modelo_tipo 2.
        assertTrue(waitFor(() -> server.where("etiquetas", "modelo_id", 11).stream()
                .anyMatch(e -> e.optInt("id_usuario") == 1 && e.optInt("modelo_tipo") == 2)));
    }

    @Test
    public void anInvitedPlayerAcceptsAndJoinsTheLineUp() throws Exception {
        int id = seedPlayedMatch();
        // Signing in as Carla, the user with the pending invitation, is what makes the accept
        // actions visible.
        signIn("carla@example.com");
        JugarPartidoDetalle a = open(id).get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.acciones_invitacion).getVisibility());
        a.findViewById(R.id.bmeapunto).performClick();
        // Both conditions are awaited together: after accepting, the actions hide and Carla's
        // line-up row changes to Accepted.
        assertTrue(waitFor(() -> a.findViewById(R.id.acciones_invitacion).getVisibility() == View.GONE
                && row(a.findViewById(R.id.listado_equipo_a), 0).endsWith("Carla Ruiz|Accepted|")));
    }

    @Test
    public void oneCaptainReportsTheResultAndTheOtherConfirmsIt() throws Exception {
        int id = seedPlayedMatch();
        ActivityController<JugarPartidoDetalle> c = open(id);
        JugarPartidoDetalle a = c.get();
        // The "activado" tag marks the result button as usable for Ana, who is captain 1 and
        // creator.
        assertEquals("activado", a.findViewById(R.id.boton_resultado).getTag());
        a.findViewById(R.id.boton_resultado).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // Request code 1000 is the code the match screen uses when it starts the result screen,
        // and receiveResult below replays the same intent.
        assertEquals(1000, started.requestCode);
        Intent toResult = started.intent;
        assertEquals(ResultadoJuego.class.getName(), toResult.getComponent().getClassName());

        ResultadoJuego result = Robolectric.buildActivity(ResultadoJuego.class, toResult).setup().get();
        assertEquals("Bruno Díaz", text(result, R.id.nombre_capitan2));
        assertEquals("Points", text(result, R.id.tipo_puntuacion1));
        ((EditText) result.findViewById(R.id.resultado1)).setText("3");
        ((EditText) result.findViewById(R.id.resultado2)).setText("1");
        result.findViewById(R.id.boton_resultado).performClick();
        assertTrue(waitFor(result::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        // After one captain reports, the match is at estado 1, waiting for the other captain.
        assertEquals(1, server.find("juegos", id).getInt("estado"));

        // back on the match, it reloads: Ana reported, so she can't report again
        shadowOf(a).receiveResult(toResult, Activity.RESULT_OK, null);
        assertTrue(waitFor(() -> a.findViewById(R.id.boton_resultado).getVisibility() == View.GONE));

        // Bruno, the other captain, finds it among his pending matches, sees the reported score and confirms it
        signIn("bruno@example.com");
        Principal main = Robolectric.buildActivity(Principal.class).setup().get();
        // Page 2 of the main pager holds the pending matches list.
        main.getViewPager().setCurrentItem(2);
        ListView pending = main.findViewById(R.id.listado_partidos_pendientes);
        // Waits until the adapter exists and its first item is the seeded match, so the click
        // below opens that match.
        assertTrue(waitFor(() -> pending.getAdapter() != null && ((Match) pending.getAdapter().getItem(0)).getId() == id));
        pending.performItemClick(pending.getAdapter().getView(0, null, pending), 0, 0);
        // The detail screen is built from the intent the list click started, so it gets the same
        // extras the app would pass.
        JugarPartidoDetalle b = Robolectric.buildActivity(JugarPartidoDetalle.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(waitFor(() -> b.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, b.findViewById(R.id.boton_resultado).getVisibility());
        b.findViewById(R.id.boton_resultado).performClick();
        ResultadoJuego confirm = Robolectric.buildActivity(ResultadoJuego.class, shadowOf(b).getNextStartedActivity()).setup().get();
        // The confirm screen starts with the score Ana reported (3) already filled in.
        assertEquals("3", text(confirm, R.id.resultado1));
        confirm.findViewById(R.id.boton_resultado).performClick();
        assertTrue(waitFor(confirm::isFinishing));
        // The other captain's confirmation takes the match to estado 2, the played state.
        assertEquals(2, server.find("juegos", id).getInt("estado"));

        // the played match shows its score; its place opens on the map, for captain 1 too
        signIn("ana@example.com");
        JugarPartidoDetalle after = open(id).get();
        assertEquals("3", text(after, R.id.resultado1));
        assertEquals("1", text(after, R.id.resultado2));
        assertEquals("Points", text(after, R.id.tipo_puntuacion1));
        assertEquals("Basketball", after.getSupportActionBar().getTitle());
        // Once played, the result button is no longer shown, even to the captain who created the
        // match.
        assertFalse(after.findViewById(R.id.boton_resultado).isShown());
        after.findViewById(R.id.lugar).performClick();
        Intent map = shadowOf(after).getNextStartedActivity();
        assertEquals(BuscarLocalizacion.class.getName(), map.getComponent().getClassName());
        // The map opens read-only: editable is false, and true is the default used if the extra
        // were missing.
        assertFalse(map.getBooleanExtra("editable", true));
    }
}
