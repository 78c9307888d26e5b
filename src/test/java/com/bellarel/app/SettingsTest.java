/*
 * Tests the settings menu and the screens it opens: logout, push and email alert switches, the
 * call-up notification switch, password change, profile editing with photo, city, country and
 * date, and sending a suggestion. Every test runs signed in as ana, who is user 1 on the shared
 * `server`. The `usuarios`, `avisos` and `sugerencias` tables are snapshotted before each test and
 * refilled afterwards, so writes do not leak between tests. `fromSettings` opens a screen the same
 * way the menu does, by following the intent the tapped button starts. The assertions check both
 * what the screen shows and the rows the server stores.
 */
package com.bellarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.bellarel.app.login.PreLogin;
import com.bellarel.app.services.UpdateService;
import eu.janmuller.android.simplecropimage.CropImage;
import request.ApiRequest;

/** The settings menu and logout, alert switches, call-up notifications, password, profile edit, suggestions. */
public class SettingsTest extends AppTestBase {

    /**
     * `restore` puts back only these tables; other server state, such as `sessions`, is left as
     * each test leaves it.
     */
    private static final String[] TABLES = {"usuarios", "avisos", "sugerencias"};
    /**
     * Holds each table as JSON text, so the snapshot cannot change when the live arrays are edited
     * in place.
     */
    private final Map<String, String> saved = new HashMap<>();

    @Before
    public void signInAsAna() throws Exception {
        // The snapshot is taken before signing in, so it holds the rows as they were before this
        // test's session started.
        for (String t : TABLES) saved.put(t, server.table(t).toString());
        signIn("ana@example.com");
    }

    /** Puts the server's rows back as they were. */
    @After
    public void restore() throws Exception {
        // Each table is emptied and refilled in place rather than replaced, so whatever holds the
        // live array sees the restored rows.
        for (String t : TABLES) {
            JSONArray rows = server.table(t), old = new JSONArray(saved.get(t));
            while (rows.length() > 0) rows.remove(0);
            for (int i = 0; i < old.length(); i++) rows.put(old.get(i));
        }
    }

    /** Taps an entry of the settings menu (as MenuFragment opens it) and opens the screen it starts. */
    private static <T extends Activity> T fromSettings(int button, Class<T> screen) {
        // A fresh menu is built on every call. The started intent's class is checked before the
        // target is built from that intent, so the screen gets exactly the extras the menu set.
        ConfiguracionActivity menu = Robolectric.buildActivity(ConfiguracionActivity.class).setup().get();
        menu.findViewById(button).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Finds ana's `avisos` row with the given id. `get()` throws if no such row exists, which
     * fails the test.
     */
    private static JSONObject alert(int id) {
        return server.where("avisos", "id_usuario", 1).stream().filter(a -> a.optInt("id") == id).findFirst().get();
    }

    /**
     * Renders each row as "name=on|" or "name=off|" from its label and switch, in adapter order.
     */
    private static String switches(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            sb.append(((TextView) row.findViewById(R.id.nombre)).getText())
                    .append(((SwitchCompat) row.findViewById(R.id.switch_configuacion)).isChecked() ? "=on|" : "=off|");
        }
        return sb.toString();
    }

    /**
     * Logs in through the API directly, without any screen. The tests below expect code 0 for
     * accepted credentials and 1 for refused ones.
     */
    private static int loginCode(String email, String password) throws Exception {
        return new JSONObject(ApiRequest.post("login", new JSONObject().put("client_id", 2).put("email", email)
                .put("password", password))).getInt("code");
    }

    @Test
    public void logoutEndsTheSessionAndShowsSignIn() throws Exception {
        // The token is captured before logout so the test can prove the server dropped that
        // session.
        String token = AppBellarel.getInstance().getSession().getToken();
        assertTrue(server.sessions.containsKey(token));
        ConfiguracionActivity a = Robolectric.buildActivity(ConfiguracionActivity.class).setup().get();
        a.findViewById(R.id.bt_cerrar_sesion).performClick();
        // Logout happens only after the confirmation dialog's yes button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.si).performClick();
        assertTrue(waitFor(a::isFinishing));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PreLogin.class.getName(), next.getComponent().getClassName());
        assertFalse(server.sessions.containsKey(token));
        assertFalse(AppBellarel.getInstance().isAlguien());
        assertNull(AppBellarel.getInstance().getCurrentUser());
    }

    @Test
    public void alertSwitchesLoadSaveAndReadBack() throws Exception {
        ConfiguracionNotificacionesActivity push = fromSettings(R.id.bt_notificaciones_push, ConfiguracionNotificacionesActivity.class);
        ListView list = push.findViewById(R.id.lista_notificaciones);
        assertTrue(waitFor(() -> list.getAdapter() != null));
        // Row 2, "Noticias de mis torneos", starts off; it is switched on next.
        assertEquals("Convocatorias=on|Resultados de mis partidos=on|Noticias de mis torneos=off|", switches(list));
        ((SwitchCompat) list.getAdapter().getView(2, null, list).findViewById(R.id.switch_configuacion)).setChecked(true);
        // Leaving through the home button saves the switches. Afterwards alert 3 has `push` set
        // and `email` still 0, so only the push column changed.
        shadowOf(push).clickMenuItem(android.R.id.home);
        assertTrue(waitFor(push::isFinishing));
        assertTrue(alert(3).getBoolean("push"));
        assertEquals(0, alert(3).getInt("email"));

        ConfiguracionNotificacionesActivity email = fromSettings(R.id.bt_notificaciones_correo, ConfiguracionNotificacionesActivity.class);
        ListView mails = email.findViewById(R.id.lista_notificaciones);
        assertTrue(waitFor(() -> mails.getAdapter() != null));
        // The email screen reads a different column of the same rows; "Resultados de mis partidos"
        // is off here though it is on for push.
        assertEquals("Convocatorias=on|Resultados de mis partidos=off|Noticias de mis torneos=off|", switches(mails));
        push = fromSettings(R.id.bt_notificaciones_push, ConfiguracionNotificacionesActivity.class);
        ListView again = push.findViewById(R.id.lista_notificaciones);
        assertTrue(waitFor(() -> again.getAdapter() != null));
        // Reopening the push screen reads back the value saved above.
        assertEquals("Convocatorias=on|Resultados de mis partidos=on|Noticias de mis torneos=on|", switches(again));
    }

    @Test
    public void callUpSwitchStopsAndStartsTheUpdateService() {
        ConfiguracionNotificacionesConvocatoriaActivity a =
                fromSettings(R.id.bt_notificaciones_convocatoria, ConfiguracionNotificacionesConvocatoriaActivity.class);
        SwitchCompat sw = a.findViewById(R.id.switch_convocatoria);
        // The call-up switch starts checked.
        assertTrue(sw.isChecked());
        sw.setChecked(false);
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertFalse(AppBellarel.getInstance().isNotificacionesConvocatoria());
        // Turning the switch off and leaving must clear the app flag and stop `UpdateService`;
        // turning it on below must start the service again.
        assertEquals(UpdateService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());

        a = fromSettings(R.id.bt_notificaciones_convocatoria, ConfiguracionNotificacionesConvocatoriaActivity.class);
        ((SwitchCompat) a.findViewById(R.id.switch_convocatoria)).setChecked(true);
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(AppBellarel.getInstance().isNotificacionesConvocatoria());
        assertEquals(UpdateService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
    }

    /** Fills the password form and saves; a refusal keeps the form open with the server's message. */
    private static void save(ConfiguracionPasswordActivity a, String old, String next, String repeat, String message) {
        ((EditText) a.findViewById(R.id.edit_password_anterior)).setText(old);
        ((EditText) a.findViewById(R.id.edit_password_nueva1)).setText(next);
        ((EditText) a.findViewById(R.id.edit_password_nueva2)).setText(repeat);
        shadowOf(a).clickMenuItem(R.id.action_guardar);
        // The wait compares against the latest toast, so consecutive calls must expect different
        // messages; otherwise an earlier toast would satisfy the wait at once.
        assertTrue(waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void newPasswordLogsInAndTheStoredUserKeepsItsId() throws Exception {
        ConfiguracionPasswordActivity a = fromSettings(R.id.bt_contrasena, ConfiguracionPasswordActivity.class);
        // A wrong current password and then mismatched new passwords are refused with the server's
        // message. The form stays open and the old password still logs in.
        save(a, "wrong", "nueva123", "nueva123", "Your current password is not right");
        save(a, "ana123", "nueva123", "otra", "The new passwords do not match");
        assertFalse(a.isFinishing());
        assertEquals(0, loginCode("ana@example.com", "ana123"));

        // A valid change closes the form; afterwards only the new password logs in.
        save(a, "ana123", "nueva123", "nueva123", "Your password has been changed");
        assertTrue(a.isFinishing());
        assertEquals(0, loginCode("ana@example.com", "nueva123"));
        assertEquals(1, loginCode("ana@example.com", "ana123"));
        // The stored user object keeps id 1 after the change.
        assertEquals(1, AppBellarel.getInstance().getCurrentUser().getId());
    }

    @Test
    public void profileEditCameraGetsAContentUri() throws Exception {
        installPlayServices();
        ConfiguracionPerfilActivity a = fromSettings(R.id.bt_datos_perfil, ConfiguracionPerfilActivity.class);
        // The permission is granted before the photo button is tapped, so the photo flow runs with
        // it already held.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.bt_cambiar_foto).performClick();
        assertCameraGetsAContentUri(a);
    }

    @Test
    public void profileEditShowsTheProfileAndSavesTheChanges() throws Exception {
        installPlayServices();
        ConfiguracionPerfilActivity a = fromSettings(R.id.bt_datos_perfil, ConfiguracionPerfilActivity.class);
        EditText name = a.findViewById(R.id.edit_nombre);
        // Waiting for the name ensures the profile has loaded before the other fields are read.
        assertTrue(waitFor(() -> name.getText().toString().equals("Ana García")));
        assertEquals("ana@example.com", ((EditText) a.findViewById(R.id.edit_correo)).getText().toString());
        assertEquals("12/03/1994", ((EditText) a.findViewById(R.id.edit_fecha)).getText().toString());
        Spinner country = a.findViewById(R.id.spinner_nacionalidad);
        // The spinner shows country names in the current locale, so the expected value comes from
        // `Locale` rather than a literal.
        assertEquals(new Locale("", "ES").getDisplayCountry(), country.getSelectedItem());
        assertEquals(1, ((Spinner) a.findViewById(R.id.spinner_sexo)).getSelectedItemPosition());

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.bt_cambiar_foto).performClick();
        // Item 1 of the photo dialog starts a picker for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // A real 120×80 PNG is registered at the picked URI so the app can read and decode the
        // chosen image.
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/9");
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked image leads to a `CropImage` intent. That screen is built from the intent,
        // one of its controls is clicked by its position in the layout, and its result is fed back
        // to the profile screen.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) screen.getChildAt(1)).getChildAt(1).performClick();
        shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        name.setText("Ana García Soler");
        AutoCompleteTextView city = a.findViewById(R.id.edit_ciudad);
        // Typing "Cast" fetches city suggestions; the wait holds until exactly one is offered.
        city.setText("Cast");
        assertTrue(waitFor(() -> city.getAdapter().getCount() == 1));
        city.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is reached through the private `mPopup` field. The main looper is idled first
        // so the drop-down is showing when item 0 is clicked, which fills in "Castellón".
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(city)).performItemClick(0);
        // The loop selects Portugal by its display name; the server stores it as "PT".
        for (int i = 0; i < country.getCount(); i++)
            if (country.getItemAtPosition(i).equals(new Locale("", "PT").getDisplayCountry())) country.setSelection(i);
        a.findViewById(R.id.edit_fecha).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) shadowOf(picker).getView()).updateDate(1995, 4, 7);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the positive button lets the date reach the form before saving.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(a).clickMenuItem(R.id.action_guardar);
        // Saving closes the screen at once, while the confirmation toast comes later and is waited
        // for.
        assertTrue(a.isFinishing());
        assertTrue(waitFor(() -> "Your profile has been saved".equals(ShadowToast.getTextOfLatestToast())));
        JSONObject ana = server.find("usuarios", 1);
        assertEquals("Ana García Soler", ana.getString("nombre"));
        assertEquals("Castellón", ana.getString("ciudad"));
        assertEquals("PT", ana.getString("pais"));
        assertEquals("1995-05-07", ana.getString("nacimiento"));
        assertEquals("0", ana.getString("sexo"));
        assertTrue(ana.getString("imagen").contains("/img/avatar-1-"));
    }

    @Test
    public void profileWithoutEmailIsNotSavedAndSaysSo() throws Exception {
        installPlayServices();
        ConfiguracionPerfilActivity a = fromSettings(R.id.bt_datos_perfil, ConfiguracionPerfilActivity.class);
        EditText email = a.findViewById(R.id.edit_correo);
        // The field is cleared only after the profile has loaded, so the loaded email cannot
        // refill it afterwards.
        assertTrue(waitFor(() -> email.getText().length() > 0));
        email.setText("");
        ((EditText) a.findViewById(R.id.edit_nombre)).setText("Nadie");
        shadowOf(a).clickMenuItem(R.id.action_guardar);
        // The refusal shows the enter-email message, and both name and email on the server keep
        // their old values.
        assertTrue(waitFor(() -> a.getString(R.string.introducir_email).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Ana García", server.find("usuarios", 1).getString("nombre"));
        assertEquals("ana@example.com", server.find("usuarios", 1).getString("email"));
    }

    @Test
    public void suggestionIsSent() throws Exception {
        Sugerencias a = Robolectric.buildActivity(Sugerencias.class).setup().get();
        ((EditText) a.findViewById(R.id.texto_sugerencia)).setText("Un modo oscuro, por favor");
        shadowOf(a).clickMenuItem(R.id.enviar);
        assertTrue(waitFor(a::isFinishing));
        assertEquals(a.getString(R.string.sugerencia_enviada), ShadowToast.getTextOfLatestToast());
        JSONArray rows = server.table("sugerencias");
        // The suggestion just sent is the last row of `sugerencias`, stored with id 1, the
        // signed-in user.
        JSONObject sent = rows.getJSONObject(rows.length() - 1);
        assertEquals("Un modo oscuro, por favor", sent.getString("sugerencia"));
        assertEquals(1, sent.getInt("id_usuario"));
    }
}
