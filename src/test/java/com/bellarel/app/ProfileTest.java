/*
 * Robolectric tests of the own profile, a friend's profile, the player card, the avatar change and
 * the misuse report, all drawn with native graphics and run against the base class's server. A
 * test that edits server data registers an undo Step, directly or through keep, and
 * restoreServerData runs those steps after the test. Screens are built with setup(), and the
 * content they load later is awaited with waitFor; allTexts flattens what a view shows into one
 * "|"-joined string, and tab and row reach the pager's fragments and their RecyclerView rows.
 * Tests of the own profile call loadOwnProfile before building PerfilActivity, so the app already
 * holds profile id 1.
 */
package com.bellarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.widget.PopupMenu;

import eu.janmuller.android.simplecropimage.CropImage;
import request.ApiRequest;

/** The own profile and its tabs, the avatar change, a friend's profile, a tournament player's card. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTestBase {

    /**
     * Unlike Runnable, a Step may throw checked exceptions such as the JSONException from
     * JSONObject.put.
     */
    private interface Step {
        void run() throws Exception;
    }

    /**
     * JUnit builds a new instance for each test, so the list holds only the current test's steps.
     */
    private final List<Step> undo = new ArrayList<>();

    @After
    public void restoreServerData() throws Exception {
        // Steps run in the order they were added; one that throws stops the rest.
        for (Step r : undo) r.run();
    }

    /** Keeps a server row's value to put it back after the test. */
    private void keep(JSONObject row, String key) {
        // opt returns null for a missing key, and put with a null value removes the key, so a key
        // that was absent is absent again afterwards.
        Object old = row.opt(key);
        undo.add(() -> row.put(key, old));
    }

    /**
     * setup() runs the whole lifecycle up to visible, so views and their first loads have started.
     */
    private static <T extends Activity> T open(Class<T> screen, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Bundle extras(String key, int value) {
        Bundle b = new Bundle();
        b.putInt(key, value);
        return b;
    }

    /** The texts a view shows, in order, joined by "|"; a list's rows as its adapter draws them. */
    private static String allTexts(View v) {
        // A view that is not VISIBLE contributes nothing, and neither do its children, so hidden
        // texts never appear in the result.
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        // Example: a TextView "A" followed by a list with rows "B" and "C" gives "A|B|C|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) v;
            // The unchecked cast lets createViewHolder and bindViewHolder accept the same holder
            // type.
            RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
            for (int i = 0; a != null && i < a.getItemCount(); i++) {
                // Every item is created and bound off-screen, so all items appear, not only those
                // the screen has laid out.
                RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
                a.bindViewHolder(h, i);
                sb.append(allTexts(h.itemView));
            }
        } else if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            // ListView rows come from getView with a null convertView, the same way as for the
            // RecyclerView items above.
            for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++) sb.append(allTexts(((ListView) v).getAdapter().getView(i, null, (ViewGroup) v)));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(allTexts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static String tab(Activity a, int position) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        // If getItem returns a fragment with no view yet, allTexts gets null and returns "", so a
        // wait on a tab simply keeps polling.
        return allTexts(((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView());
    }

    /** The own profile as the main screen loads it when it starts. */
    private static void loadOwnProfile() throws Exception {
        Robolectric.buildActivity(Principal.class).setup();
        // The main screen loads the signed-in profile into the application's global state; the
        // wait holds until its id is 1.
        assertTrue(waitFor(() -> AppBellarel.getInstance().getUserProfile().getId() == 1));
    }

    @Test
    public void ownProfileShowsItsHeaderAndFourTabs() throws Exception {
        signIn("ana@example.com");
        loadOwnProfile();
        PerfilActivity a = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        // Both the levels header and tab 3 load later, so the wait covers both before any assert
        // reads them.
        assertTrue(waitFor(() -> allTexts(a.findViewById(R.id.niveles)).equals("Fútbol · |Level|3.40|")
                && tab(a, 3).contains("G|Goles|2|")));
        assertEquals("Ana García|", allTexts(a.findViewById(R.id.titulo)));
        assertTrue(allTexts(a.findViewById(R.id.edad_lugar)).endsWith(" years, Valencia|"));
        assertTrue(tab(a, 0).contains("Ana García|has achieved \"Goleadora de la jornada\"|"));
        assertTrue(tab(a, 0).contains("Bruno Díaz|"));
        assertTrue(tab(a, 0).contains("Leones FC|2|"));
        assertEquals("Liga Ribera 2026|Leones FC|Liga Municipal Ribera|", tab(a, 1));
        assertEquals("Fútbol|3.40|Pádel|2.75|", tab(a, 2));
        // A click on the levels header moves the pager to tab 2.
        a.findViewById(R.id.niveles).performClick();
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** The row of a tab's list at this position, as its adapter binds it. */
    private static View row(Activity a, int tab, int position) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        // Every row is bound into a holder made for view type 0, whatever type the adapter gives
        // that position.
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recyclerview);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder h = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(h, position);
        return h.itemView;
    }

    @Test
    public void aFriendshipInTheOwnFeedOpensTheFriendsProfile() throws Exception {
        signIn("ana@example.com");
        loadOwnProfile();
        PerfilActivity a = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        // The first row of the own feed is the friendship with user 2, so clicking it opens
        // PerfilAmigo with id 2.
        assertTrue(waitFor(() -> tab(a, 0).startsWith("Ana García|are now friends|Bruno Díaz|")));
        row(a, 0, 0).performClick();
        assertEquals(2, started(a, PerfilAmigo.class).getIntExtra("id", 0));
    }

    @Test
    public void anEventInTheOwnFeedOpensTheShareChooser() throws Exception {
        // Activity 7 is given to user 1 so that it shows first in the own feed; keep puts the old
        // owner back after the test.
        JSONObject race = server.find("actividades", 7);
        keep(race, "id_usuario");
        race.put("id_usuario", 1);
        signIn("ana@example.com");
        loadOwnProfile();
        PerfilActivity a = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        assertTrue(waitFor(() -> tab(a, 0).contains("|Carrera Popular Ribera|Sport|")));
        // The dialog count is taken first, so exactly one new dialog, holding the share list, must
        // follow the click.
        int dialogs = ShadowDialog.getShownDialogs().size();
        row(a, 0, 0).findViewById(R.id.boton_compartir_evento).performClick();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.listado) instanceof ListView);
    }

    @Test
    public void aCompetitionOfTheProfileOpensThePlayerCard() throws Exception {
        signIn("ana@example.com");
        loadOwnProfile();
        PerfilActivity a = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        assertTrue(waitFor(() -> !tab(a, 1).isEmpty()));
        // The first competition row leads to the player card with id 1.
        row(a, 1, 0).performClick();
        assertEquals(1, started(a, PerfilJugador.class).getIntExtra("id", 0));
    }


    @Test
    public void avatarCameraGetsAContentUri() throws Exception {
        signIn("ana@example.com");
        loadOwnProfile();
        installPlayServices();
        // The storage permission is granted up front, so no permission request comes before the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PerfilActivity a = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        a.findViewById(R.id.perfil_imagen).performClick();
        // The click on the avatar is all the helper needs to check the camera path.
        assertCameraGetsAContentUri(a);
    }

    @Test
    public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
        signIn("ana@example.com");
        loadOwnProfile();
        JSONObject ana = server.find("usuarios", 1);
        keep(ana, "imagen");
        installPlayServices();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PerfilActivity a = Robolectric.buildActivity(PerfilActivity.class).setup().get();

        a.findViewById(R.id.perfil_imagen).performClick();
        // Item 1 of the avatar dialog picks from the gallery, which starts an ACTION_PICK for a
        // result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 300 by 200 red PNG is registered under a content URI so the activity can read the
        // picked image.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        // The picked image result leads to the CropImage activity, started for a result.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        // The save button is found by position, the second child of the second child of the crop
        // layout, so a change to that layout breaks this line.
        Button save = (Button) ((ViewGroup) screen.getChildAt(1)).getChildAt(1);
        save.performClick();
        // The cropper's own result code and intent are passed back as the crop result.
        shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The server stores the avatar URL with a "{base}" placeholder, replaced below by the real
        // base URL.
        assertTrue(waitFor(() -> ana.optString("imagen").contains("/img/avatar-1-")));
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(ana.getString("imagen").replace("{base}", server.baseUrl())).openStream());
        // The uploaded image is 200 by 200, though the picked image was 300 by 200.
        assertEquals(200, uploaded.getWidth());
        assertEquals(200, uploaded.getHeight());
        assertEquals("Image updated", ShadowToast.getTextOfLatestToast());
        // A separate "perfil" request returns the same URL, showing the new avatar is what the
        // next read gets.
        JSONObject next = new JSONObject(new ApiRequest("perfil").send()).getJSONObject("content").getJSONObject("usuario");
        assertEquals(ana.getString("imagen").replace("{base}", server.baseUrl()), next.getString("imagen"));
    }

    @Test
    public void friendProfileShowsTheFriendAndItsLevelHeaderOpensTheLevelsTab() throws Exception {
        signIn("ana@example.com");
        PerfilAmigo a = open(PerfilAmigo.class, extras("id", 2));
        // Title, tab 3 and tab 0 load separately; the wait holds until all three are present.
        assertTrue(waitFor(() -> allTexts(a.findViewById(R.id.titulo)).equals("Bruno Díaz|") && tab(a, 3).contains("G|Goles|3|")
                && tab(a, 0).contains("Ana García|")));
        assertEquals("Fútbol · |Level|2.10|", allTexts(a.findViewById(R.id.niveles)));
        assertEquals("Liga Ribera 2026|Tigres CF|Liga Municipal Ribera|", tab(a, 1));
        // As on the own profile, the levels header moves the pager to tab 2.
        a.findViewById(R.id.niveles).performClick();
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /**
     * Opens player card for a player in tournament 1 and returns once its content is visible.
     */
    private static PerfilJugador card(int player) {
        Bundle b = extras("id", player);
        b.putInt("id_torneo", 1);
        PerfilJugador a = open(PerfilJugador.class, b);
        assertTrue(waitFor(() -> a.findViewById(R.id.contenido).getVisibility() == View.VISIBLE));
        return a;
    }

    @Test
    public void playerCardShowsThePlayerAndGoesToItsTournament() throws Exception {
        signIn("ana@example.com");
        PerfilJugador a = card(4);
        assertEquals("Bruno Díaz|", allTexts(a.findViewById(R.id.perfil_nombre)));
        assertEquals("Tigres CF|", allTexts(a.findViewById(R.id.perfil_equipo)));
        // The level is shown as "2", with no decimals.
        assertEquals("2|", allTexts(a.findViewById(R.id.numeronivelreal)));
        assertTrue(allTexts(a.findViewById(R.id.bloque_estadisticas_jugador)).contains("G|3|"));
        assertEquals("Bruno Díaz|", allTexts(a.findViewById(R.id.aux_perfil_ml)));
        // The tournament button sends the id as a String extra, along with the name.
        a.findViewById(R.id.bt_ir_torneo).performClick();
        Intent next = started(a, Torneos.class);
        assertEquals("1", next.getStringExtra("idtorneo"));
        assertEquals("Liga Ribera 2026", next.getStringExtra("torneo_nombre"));
    }

    @Test
    public void playerCardThatCannotBeLoadedSaysSo() throws Exception {
        signIn("ana@example.com");
        // No player has id 999, so loading fails with a toast and the loading view is hidden.
        Bundle b = extras("id", 999);
        b.putInt("id_torneo", 1);
        PerfilJugador a = open(PerfilJugador.class, b);
        assertTrue(waitFor(() -> "The latest information could not be loaded".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, a.findViewById(R.id.cargando).getVisibility());
    }

    @Test
    public void linkingAPlayerAsksForTheOrganizersEmailAndShowsOnTheNextRead() throws Exception {
        signIn("elena@example.com");
        JSONObject elena = server.find("jugadores", 3);
        keep(elena, "id_usuario");
        PerfilJugador a = card(3);
        // Linking first asks for confirmation, then opens an alert with an email field.
        a.findViewById(R.id.bt_vincular_perfil).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.si).performClick();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edt_email) != null));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.edt_email)).setText("elena.soler@example.com");
        ask.findViewById(R.id.si).performClick();
        // Sending the email links player 3 to user 5 on the server; keep restores the old link
        // afterwards.
        assertTrue(waitFor(() -> elena.optInt("id_usuario") == 5));
        assertTrue(waitFor(() -> "Your account is now linked to Elena Soler".equals(ShadowToast.getTextOfLatestToast())));
        // A new card reads the server again, shows the linked name and hides the link button.
        PerfilJugador again = card(3);
        assertEquals("Elena Soler|", allTexts(again.findViewById(R.id.aux_perfil_ml)));
        assertEquals(View.GONE, again.findViewById(R.id.bt_vincular_perfil).getVisibility());
        // the linked name opens the profile of an account with no level earned yet
        again.findViewById(R.id.aux_perfil_ml).performClick();
        PerfilAmigo friend = Robolectric.buildActivity(PerfilAmigo.class, started(again, PerfilAmigo.class)).setup().get();
        assertTrue(waitFor(() -> allTexts(friend.findViewById(R.id.titulo)).equals("Elena Soler|")));
        assertTrue(waitFor(() -> allTexts(friend.findViewById(R.id.niveles)).contains("Level|0|")));
    }

    @Test
    public void inviteSharesTheCardsLink() throws Exception {
        signIn("ana@example.com");
        // A fake text/plain ACTION_SEND target, so the share list has one entry, at position 0.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "org.example.chat";
        target.activityInfo.name = "org.example.chat.Share";
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = "org.example.chat";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
        PerfilJugador a = card(3);
        a.findViewById(R.id.bt_invitar_vincular).performClick();
        ListView targets = ShadowDialog.getLatestDialog().findViewById(R.id.listado);
        shadowOf(targets).performItemClick(0);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals("org.example.chat.Share", share.getComponent().getClassName());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text ends with the link to player 3 under the server's base URL.
        assertTrue(text.endsWith(server.baseUrl() + "/link-player/3"));
        // the shared link, opened on a phone with the app, leads through the start to the card
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.lastIndexOf('\n') + 1)))
                .setClass(RuntimeEnvironment.getApplication(), Splash.class);
        // The link is taken after the last newline in the shared text and handed to Splash as
        // ACTION_VIEW.
        Splash splash = Robolectric.buildActivity(Splash.class, link).setup().get();
        // The main screen is only created, not resumed; creating it is enough for it to start the
        // player card.
        Principal main = Robolectric.buildActivity(Principal.class, started(splash, Principal.class)).create().get();
        assertEquals(3, started(main, PerfilJugador.class).getIntExtra("id", 0));
    }

    @Test
    public void competitionSpinnerReloadsTheSamePlayerInTheChosenCompetition() throws Exception {
        signIn("ana@example.com");
        // A second player row for user 1, in tournament 2, gives the competition spinner two
        // entries.
        server.insert("jugadores", new JSONObject().put("id_jugador", 0).put("id_usuario", 1).put("nombre", "Ana García")
                .put("id_equipo", 6).put("equipo_nombre", "Sur Basket").put("id_torneo", 2).put("nombre_torneo", "Copa Norte de Baloncesto").put("nivel", "1"));
        JSONArray players = server.table("jugadores");
        // The undo removes the last row of the table, which is the one added here if insert
        // appends.
        undo.add(() -> players.remove(players.length() - 1));
        PerfilJugador a = card(1);
        Spinner competitions = a.findViewById(R.id.listado_torneos);
        assertTrue(waitFor(() -> competitions.getAdapter() != null && competitions.getAdapter().getCount() == 2));
        assertEquals(0, competitions.getSelectedItemPosition());
        // A touch down reaches the spinner before setSelection, as a user's tap would.
        competitions.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        competitions.setSelection(1);
        assertTrue(waitFor(() -> allTexts(a.findViewById(R.id.perfil_equipo)).equals("Sur Basket|")));
        assertEquals("Ana García|", allTexts(a.findViewById(R.id.perfil_nombre)));
    }

    @Test
    public void reportingMisuseSendsTheReasonWithTheFormsTitleAndText() throws Exception {
        signIn("ana@example.com");
        // The row count before the test; the undo trims any rows added after that point.
        int before = server.table("solicitudes_desvincular").length();
        undo.add(() -> {
            JSONArray rows = server.table("solicitudes_desvincular");
            while (rows.length() > before) rows.remove(rows.length() - 1);
        });
        PerfilJugador a = card(3);
        a.findViewById(R.id.bt_popup_menu).performClick();
        // The popup is read from the private field by reflection, and item id 2 is performed on
        // its menu.
        Field f = PerfilJugador.class.getDeclaredField("popup");
        f.setAccessible(true);
        ((PopupMenu) f.get(a)).getMenu().performIdentifierAction(2, 0);
        Intent form = started(a, SolicitarDesvincular.class);
        assertEquals(3, form.getIntExtra("jugador_id", 0));

        SolicitarDesvincular s = Robolectric.buildActivity(SolicitarDesvincular.class, form).setup().get();
        assertEquals("Misuse|", allTexts(s.findViewById(R.id.titulo_desvincular)));
        assertEquals(a.getString(R.string.popup_uso_indebido) + "|", allTexts(s.findViewById(R.id.texto_desvincular)));
        // Sending with an empty reason is refused with a toast and the form stays open.
        shadowOf(s).clickMenuItem(R.id.enviar);
        assertEquals("You must write a reason", ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.texto_motivo)).setText("This is not me");
        shadowOf(s).clickMenuItem(R.id.enviar);
        assertTrue(waitFor(s::isFinishing));
        // The new request is the row at index "before", the first one added during this test.
        JSONObject sent = server.table("solicitudes_desvincular").getJSONObject(before);
        assertEquals(3, sent.getInt("jugador_id"));
        assertEquals(1, sent.getInt("id_usuario"));
        assertEquals("This is not me", sent.getString("motivo"));
    }
}
