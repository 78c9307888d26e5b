/*
 * Robolectric tests that drive the news detail, gallery, single image, video, ad and notification
 * screens against the base class's server and check both what the views show and what the server
 * tables then hold. Before each test, signIn runs and the current rows of five tables are saved as
 * JSON text; after it, restore calls settle and rewrites those same tables in place from that
 * text, so later tests see the original rows. Screens are built through the open helpers, which
 * run the full activity setup, and loads that finish later are awaited with waitFor before any
 * assert reads them. The notifications tests share notifications, row and notice to reach the list
 * and its server rows.
 */
package com.bellarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.bellarel.app.services.UpdateService;

import model.ActividadItem;

/** News and albums, the gallery, one image, a video, an ad, the notifications and the pending counts. */
public class NewsNotificationsTest extends AppTestBase {

    /**
     * Only these tables are snapshotted and put back after each test; rows a test writes to any
     * other table stay for the tests after it.
     */
    private static final String[] TABLES = {"etiquetas", "notificaciones", "invitaciones", "alineaciones", "push_clics"};
    /**
     * Maps each table name to its JSON text, so later edits to the live array cannot change the
     * saved copy.
     */
    private final Map<String, String> saved = new HashMap<>();

    @Before
    public void signInAsAna() {
        signIn("ana@example.com");
        // toString captures the rows as they stand now; keeping the JSONArray reference instead
        // would only alias the live table.
        for (String t : TABLES) saved.put(t, server.table(t).toString());
    }

    /** Puts back the server rows that a test changed. */
    @After
    public void restore() throws Exception {
        // settle runs before the reset, so whatever it lets finish has already written its rows
        // before they are replaced.
        settle();
        for (String t : TABLES) {
            // The live array is emptied and refilled rather than swapped, because the tests reach
            // the server's data through this same object; remove(0) shifts the rest down, so the
            // loop ends only at length 0.
            JSONArray rows = server.table(t);
            while (rows.length() > 0) rows.remove(0);
            // Parsing the saved text again yields new JSONObjects, so edits a test made to the old
            // row objects do not come back.
            JSONArray old = new JSONArray(saved.get(t));
            for (int i = 0; i < old.length(); i++) rows.put(old.get(i));
        }
    }

    /**
     * Builds the intent from alternating key and value arguments, keys at even positions. The
     * value's type picks the Bundle call: String, Integer, String[], and anything else is cast to
     * Boolean, which throws ClassCastException for other types; an odd argument count throws
     * ArrayIndexOutOfBoundsException. Example: ("noticia_id", 2, "tipo_muro", 13) puts two int
     * extras.
     */
    private static <T extends Activity> T open(Class<T> screen, Object... extras) {
        Bundle b = new Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            Object v = extras[i + 1];
            if (v instanceof String) b.putString((String) extras[i], (String) v);
            else if (v instanceof Integer) b.putInt((String) extras[i], (Integer) v);
            else if (v instanceof String[]) b.putStringArray((String) extras[i], (String[]) v);
            else b.putBoolean((String) extras[i], (Boolean) v);
        }
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(b));
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, so its
     * views exist when it is returned.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * First row of "notificaciones" whose id_aviso matches; get(0) throws when no row matches.
     */
    private static JSONObject notice(int id) {
        return server.where("notificaciones", "id_aviso", id).get(0);
    }

    @Test
    public void albumShowsItsItemAndOpensTheGallery() throws Exception {
        MensajeDetalle a = open(MensajeDetalle.class, "noticia_id", 2, "tipo_muro", 13);
        // The title stays empty until the news item has loaded, so waiting on it keeps the asserts
        // below from reading the initial layout.
        assertTrue(waitFor(() -> !text(a, R.id.titulo).isEmpty()));
        assertEquals("Fotos de la jornada 1", text(a, R.id.titulo));
        assertEquals("Album", a.getSupportActionBar().getTitle());
        // The image count shown here matches the length of the "imagenes" array the gallery button
        // sends.
        assertEquals("3", text(a, R.id.num_imagenes_noticia));
        a.findViewById(R.id.bt_num_imagenes_noticia).performClick();
        Intent gallery = started(a, GaleriaImagenDetalle.class);
        assertEquals(3, gallery.getStringArrayExtra("imagenes").length);

        // Opening the gallery with the very intent the detail screen fired gives it exactly the
        // extras that screen chose.
        GaleriaImagenDetalle g = open(GaleriaImagenDetalle.class, gallery);
        // The counter reads "position - total", counting from 1: page 0 of 3 shows "1 - 3", and
        // after setCurrentItem(2) it shows "3 - 3".
        assertEquals("1 - 3", text(g, R.id.contador_imagen));
        ((ViewPager) g.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("3 - 3", text(g, R.id.contador_imagen));
    }

    /** The feed's row of news item 1, once the feed holds it. */
    private static ActividadItem newsInFeed(ListView feed) {
        // The adapter null check sits in the loop condition, so a feed not yet bound returns null
        // and the caller's waitFor keeps waiting.
        for (int i = 0; feed.getAdapter() != null && i < feed.getAdapter().getCount(); i++) {
            Object item = feed.getAdapter().getItem(i);
            // Only an ActividadItem with type 8 and id 1 counts; other row objects are skipped.
            if (item instanceof ActividadItem && ((ActividadItem) item).getType() == 8 && ((ActividadItem) item).getId() == 1)
                return (ActividadItem) item;
        }
        return null;
    }

    @Test
    public void likeIsSavedReadBackAndReachesTheFeed() throws Exception {
        // The feed screen stays open while a detail screen likes item 1, so the later wait shows
        // the like reaches a feed that was already loaded.
        ListView feed = open(Principal.class).findViewById(R.id.listado_actividades);
        assertTrue(waitFor(() -> newsInFeed(feed) != null));
        MensajeDetalle a = open(MensajeDetalle.class, "noticia_id", 1, "tipo_muro", 1);
        assertTrue(waitFor(() -> !text(a, R.id.titulo).isEmpty()));
        assertEquals("2", text(a, R.id.num_megusta_noticia));
        a.findViewById(R.id.boton_megusta_noticia).performClick();
        // The count rises from 2 to 3 right after the click with no wait, so it changes on screen
        // before any server answer.
        assertEquals("3", text(a, R.id.num_megusta_noticia));
        assertTrue(waitFor(() -> newsInFeed(feed).getLikeCount() == 3));
        // The like is stored as an "etiquetas" row for model 1 with id_usuario 1 and modelo_tipo
        // 1.
        assertTrue(waitFor(() -> server.where("etiquetas", "modelo_id", 1).stream()
                .anyMatch(t -> t.optInt("id_usuario") == 1 && t.optInt("modelo_tipo") == 1)));
        // A second detail screen reads the count afresh, so "3" here shows the like was stored,
        // not just drawn.
        MensajeDetalle again = open(MensajeDetalle.class, "noticia_id", 1, "tipo_muro", 1);
        assertTrue(waitFor(() -> "3".equals(text(again, R.id.num_megusta_noticia))));
    }

    @Test
    public void likeButtonsOfANewsItemThatNoLongerExistsDoNothing() throws Exception {
        // No news item has id 99; the test waits for loading to end (cargando GONE) and then both
        // buttons must start no activity.
        MensajeDetalle a = open(MensajeDetalle.class, "noticia_id", 99, "tipo_muro", 1);
        assertTrue(waitFor(() -> a.findViewById(R.id.cargando).getVisibility() == View.GONE));
        a.findViewById(R.id.boton_megusta_noticia).performClick();
        a.findViewById(R.id.bt_num_megusta_noticia).performClick();
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheTitlePhotosAndLinkToTheChosenApp() throws Exception {
        // A fake app that handles text/plain ACTION_SEND, so the share list has one target, at
        // position 0.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "org.chat";
        chat.activityInfo.name = "org.chat.Send";
        chat.activityInfo.applicationInfo = new ApplicationInfo();
        chat.activityInfo.applicationInfo.packageName = "org.chat";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        MensajeDetalle a = open(MensajeDetalle.class, "noticia_id", 1, "tipo_muro", 1);
        assertTrue(waitFor(() -> !text(a, R.id.titulo).isEmpty()));
        a.findViewById(R.id.boton_compartir_noticia).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        shadowOf((ListView) popup.findViewById(R.id.listado)).performItemClick(0);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals("org.chat.Send", sent.getComponent().getClassName());
        // The shared text joins the title, the photo count and a link built from the server's base
        // URL and the item id.
        assertEquals("Look at this: Arranca la Liga Ribera 2026 (1 photo) - " + server.baseUrl() + "/noticias/1",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void galleryImageIsSavedToThePhone() throws Exception {
        // DCIM is created first so the save has a parent folder to write into.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        GaleriaImagenDetalle g = open(GaleriaImagenDetalle.class, "imagenes", new String[]{server.baseUrl() + "/img/album2-1.png"},
                "titulo", "Fotos de la jornada 1", "url", "u");
        g.findViewById(R.id.bt_opciones).performClick();
        // Item id 1 is passed straight to onMenuItemClick, without going through the menu that
        // bt_opciones opens.
        g.onMenuItemClick(new RoboMenuItem(1));
        // The file lands under DCIM in the LEVERADE folder and keeps the last segment of the image
        // URL as its name.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "LEVERADE/album2-1.png");
        assertTrue(waitFor(() -> "File downloaded".equals(ShadowToast.getTextOfLatestToast())));
        // A length above zero shows bytes were written, not just an empty file created.
        assertTrue(saved.length() > 0);
    }

    @Test
    public void galleryImageThatCannotBeSavedSaysSo() throws Exception {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        // This URL points at a file the server cannot serve, so the save must fail.
        GaleriaImagenDetalle g = open(GaleriaImagenDetalle.class, "imagenes", new String[]{server.baseUrl() + "/files/gone.png"},
                "titulo", "Fotos de la jornada 1", "url", "u");
        g.findViewById(R.id.bt_opciones).performClick();
        g.onMenuItemClick(new RoboMenuItem(1));
        // The dialog is taken before the failure toast, so it is the progress dialog the save
        // showed; it must be closed once the save fails.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> "The file could not be downloaded".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(progress.isShowing());
    }

    @Test
    public void imageShowsFullScreenOnceLoaded() throws Exception {
        ImagenDetalle a = open(ImagenDetalle.class, "url_imagen", server.baseUrl() + "/img/t1.png");
        // The image view turns visible only once loaded, and by then the loading view must be
        // gone.
        assertTrue(waitFor(() -> a.findViewById(R.id.imagen_detalle).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, a.findViewById(R.id.cargando).getVisibility());
    }

    @Test
    public void videoNewsPlaysItsVideo() throws Exception {
        VideoDetalleActivity a = open(VideoDetalleActivity.class, "noticia_id", 3);
        assertTrue(waitFor(() -> !text(a, R.id.titulo).isEmpty()));
        assertEquals("Resumen de las semifinales", text(a, R.id.titulo));
        // texts joins the video view's texts with "|"; it must equal the video's id followed by
        // one "|".
        assertTrue(waitFor(() -> texts(a.findViewById(R.id.video)).equals("Rs7xL0sP2aQ|")));
    }

    /**
     * Native graphics give the block real measured sizes, which the height check below depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void adShowsItsAdvertisersAndOpensTheirWeb() throws Exception {
        Anuncios a = open(Anuncios.class, "anuncio_id", 1, "titulo", "Patrocinadores", "torneo_id", 1);
        ListView list = a.findViewById(R.id.listado);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        assertEquals("Patrocinadores", a.getSupportActionBar().getTitle());
        // Each getView call with a null convertView builds a new row, detached from the on-screen
        // list.
        View block = list.getAdapter().getView(0, null, list);
        assertEquals("Nuestros patrocinadores|10% de descuento con tu ficha de jugador.|", texts(block));
        ListView advertisers = block.findViewById(R.id.listado_anuncios);
        // Laid out as the list lays out its rows, the advertisers' list is as tall as its one row: no blank gap.
        block.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        block.layout(0, 0, block.getMeasuredWidth(), block.getMeasuredHeight());
        // The inner list's height equals its single row's height only if it was sized to its
        // content.
        assertEquals(advertisers.getChildAt(0).getHeight(), advertisers.getHeight());
        View advertiser = advertisers.getAdapter().getView(0, null, advertisers);
        assertTrue(texts(advertiser).startsWith("Deportes Ribera|"));
        advertiser.findViewById(R.id.bt_web).performClick();
        // The web button starts an intent whose data is the advertiser's site address.
        assertEquals("https://tienda.example", shadowOf(a).getNextStartedActivity().getDataString());
        // The second row hides its anuncio_lista block.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.anuncio_lista).getVisibility());
    }

    /**
     * Opens the list and returns only once its adapter is set, so callers can read rows at once.
     */
    private Notificaciones notifications() {
        Notificaciones a = open(Notificaciones.class);
        ListView list = a.findViewById(R.id.listado_notificaciones);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        return a;
    }

    /**
     * Builds a new view for the position on each call, so the view reflects the adapter's data at
     * that moment.
     */
    private static View row(Notificaciones a, int position) {
        ListView list = a.findViewById(R.id.listado_notificaciones);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void notificationsListRefreshAndOpenWhatTheyPointTo() throws Exception {
        Notificaciones a = notifications();
        assertEquals(3, ((ListView) a.findViewById(R.id.listado_notificaciones)).getAdapter().getCount());
        assertTrue(texts(row(a, 0)).startsWith("Club Baloncesto Norte te invita a la Copa Norte de Baloncesto|"));
        // Opening the list alone marks notice 1 as seen with "1".
        assertEquals("1", notice(1).getString("visto"));
        // Row 2 leads to news item 1, and row 0 to tournament 2 with the id sent as a String
        // extra.
        row(a, 2).findViewById(R.id.notificacion).performClick();
        Intent news = started(a, MensajeDetalle.class);
        assertEquals(1, news.getIntExtra("noticia_id", 0));
        row(a, 0).findViewById(R.id.notificacion).performClick();
        assertEquals("2", started(a, Torneos.class).getStringExtra("idtorneo"));
        // The click on row 0 is also recorded on the server as "clic" on notice 1.
        assertTrue(waitFor(() -> "clic".equals(notice(1).optString("clic"))));
        // A copy of notice 3 with a new id_aviso of 9 is added, so the refresh must show 4 rows
        // instead of 3.
        server.table("notificaciones").put(new JSONObject(notice(3).toString()).put("id_aviso", 9).put("texto", "Nuevo aviso"));
        a.onRefresh();
        assertTrue(waitFor(() -> ((ListView) a.findViewById(R.id.listado_notificaciones)).getAdapter().getCount() == 4));
    }

    @Test
    public void acceptingATournamentInvitationFollowsItAndHidesTheButtons() throws Exception {
        Notificaciones a = notifications();
        // Accepting row 0 sets the notice's estado to 1 and adds an "etiquetas" row for user 1
        // with modelo_id 2 and modelo_tipo 3.
        row(a, 0).findViewById(R.id.bloque_aceptar).performClick();
        assertTrue(waitFor(() -> notice(1).optInt("estado") == 1 && "Invitation accepted".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(server.where("etiquetas", "id_usuario", 1).stream().anyMatch(t -> t.optInt("modelo_id") == 2 && t.optInt("modelo_tipo") == 3));
        // The row is built again on each check, so its accept block must be GONE in the adapter's
        // updated data.
        assertTrue(waitFor(() -> row(a, 0).findViewById(R.id.bloque_aceptar).getVisibility() == View.GONE));
    }

    @Test
    public void rejectingAMatchInvitationAsksFirstAndLeavesTheLineUp() throws Exception {
        Notificaciones a = notifications();
        // Rejecting asks for confirmation first; "si" confirms, which removes user 1 from the
        // line-up of game 13 and sets that invitation's estado to 2.
        row(a, 1).findViewById(R.id.bloque_rechazar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.si).performClick();
        assertTrue(waitFor(() -> server.where("alineaciones", "id_juego", 13).stream().noneMatch(l -> l.optInt("id_usuario") == 1)));
        assertEquals(2, server.where("invitaciones", "id_objeto", 13).get(0).getInt("estado"));
    }

    @Test
    public void acceptingAMatchInvitationOpensThatMatchThoughAnotherRowIsTappedMeanwhile() throws Exception {
        Notificaciones a = notifications();
        // Row 1 is accepted, then row 0's reject is tapped and cancelled with "no" before the
        // accept's answer is awaited.
        row(a, 1).findViewById(R.id.bloque_aceptar).performClick();
        row(a, 0).findViewById(R.id.bloque_rechazar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        // The opened match is still the one from row 1, with partido_id 13 and deporte_id 2, not
        // anything from row 0.
        Intent match = started(a, JugarPartidoDetalle.class);
        assertEquals(13, match.getIntExtra("partido_id", 0));
        assertEquals(2, match.getIntExtra("deporte_id", 0));
    }

    @Test
    public void updateServiceNotifiesNewNoticesAndItsNotificationOpensTheList() throws Exception {
        // Opening the main screen starts UpdateService; its intent is reused to build the service
        // under test.
        Intent start = shadowOf(open(Principal.class)).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        // startCommand takes flags 0 and start id 1; later checks use start ids 2 and 3.
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitFor(() -> shadowOf(nm).size() == 1));
        android.app.Notification n = shadowOf(nm).getAllNotifications().get(0);
        // Two unseen notices give one notification that counts both.
        assertEquals("You have 2 new notifications", shadowOf(n).getContentText().toString());
        // The notification's PendingIntent holds an intent for Notificaciones; opening it records
        // a row in "push_clics".
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Notificaciones.class.getName(), open.getComponent().getClassName());
        open(Notificaciones.class, open);
        assertTrue(waitFor(() -> server.table("push_clics").length() > 0));

        // The list has been read: each notice that comes after it is announced at the next check.
        for (int check = 2; check <= 3; check++) {
            // Clearing the manager makes size() == 1 count only the notification from this check.
            nm.cancelAll();
            // Adds notice 92, then 93, for user 1.
            server.insert("notificaciones", new JSONObject().put("id_usuario", 1).put("id_aviso", 90 + check));
            service.startCommand(0, check);
            assertTrue(waitFor(() -> shadowOf(nm).size() == 1));
            assertEquals("You have 1 new notifications", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
        }
    }

    @Test
    public void listOpenedFromAPushReportsTheClickOnceThoughRefreshed() throws Exception {
        // The "push" extra marks the list as opened from a notification, which records one click.
        Notificaciones a = open(Notificaciones.class, "push", true);
        ListView list = a.findViewById(R.id.listado_notificaciones);
        assertTrue(waitFor(() -> server.table("push_clics").length() == 1));
        // The second refresh's list comes after the first one's report, if any, has been sent.
        for (int i = 0; i < 2; i++) {
            // A refresh installs a new adapter object, so a change of identity shows the refresh
            // is done.
            Object shown = list.getAdapter();
            a.onRefresh();
            assertTrue(waitFor(() -> list.getAdapter() != shown));
        }
        // After two refreshes the click is still recorded only once.
        assertEquals(1, server.table("push_clics").length());
    }

    @Test
    public void mainScreenShowsThePendingCounts() throws Exception {
        Principal a = open(Principal.class);
        ViewPager pager = a.findViewById(R.id.pager);
        // The third page's title ends with the pending count in parentheses, here 2.
        assertTrue(waitFor(() -> pager.getAdapter().getPageTitle(2).toString().endsWith("(2)")));
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        // Menu item id 1 carries the same count in its title, and selecting it opens
        // Notificaciones.
        assertEquals("Notifications (2)", menu.findItem(1).getTitle().toString());
        a.onOptionsItemSelected(menu.findItem(1));
        started(a, Notificaciones.class);
    }
}
