/*
 * Drives the sign-in screen PreLogin and the account completion screen through Robolectric, and
 * checks both what the app shows and what the server replacement recorded. Helpers open PreLogin,
 * fill its login and registration dialogs, and return the latest dialog, so each test presses the
 * final button itself. After each background request the tests wait with waitFor, then read the
 * started activity, the app's session and current user, and rows in server tables such as
 * usuarios, recuperaciones and sessions. The nested Contacts provider is registered before the
 * Google sign-in, so the account owner's name, Fran Gil, can be found.
 */
package com.bellarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;

import com.bellarel.app.login.PreLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import eu.janmuller.android.simplecropimage.CropImage;

/** Sign-in (PreLogin) and account completion, through the real ApiRequest and the server replacement. */
public class SignInTest extends AppTestBase {

    /**
     * Builds PreLogin through create, start and resume so its buttons are laid out and clickable;
     * each call gives the test a fresh instance.
     */
    private PreLogin openSignIn() {
        return Robolectric.buildActivity(PreLogin.class).setup().get();
    }

    /**
     * Opens the login dialog and fills it without submitting, so the caller chooses the dialog
     * button: bt_entrar to sign in, bt_recuperar_pass to recover. The click must show an
     * AlertDialog synchronously, because getLatestAlertDialog is read straight after it.
     */
    private static AlertDialog loginDialog(PreLogin a, String email, String password) {
        a.findViewById(R.id.bt_login).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        return dialog;
    }

    @Test
    public void emailLoginRefusesAWrongPasswordAndOpensTheMainScreenWithTheRightOne() throws Exception {
        PreLogin a = openSignIn();
        // The wrong password is tried first on the same screen, so the test also proves that a
        // failed login leaves no token, no current user and no started activity behind.
        AlertDialog dialog = loginDialog(a, "ana@example.com", "wrong");
        dialog.findViewById(R.id.bt_entrar).performClick();
        assertTrue(waitFor(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(a).getNextStartedActivity());
        // After the failed attempt the session token is expected to be the empty string, not null.
        assertEquals("", AppBellarel.getInstance().getSession().getToken());
        assertFalse(AppBellarel.getInstance().isAlguien());

        // A new login dialog is opened for the second attempt, which uses Ana's correct password
        // and must sign her in as user id 1.
        dialog = loginDialog(a, "ana@example.com", "ana123");
        dialog.findViewById(R.id.bt_entrar).performClick();
        // Sign-in is asynchronous; PreLogin finishing is the sign that the reply was handled and
        // Principal was started.
        assertTrue(waitFor(() -> a.isFinishing()));
        assertTrue(started(a, Principal.class) != null);
        assertTrue(AppBellarel.getInstance().isAlguien());
        assertEquals(1, AppBellarel.getInstance().getCurrentUser().getId());
        // server.sessions maps each issued token to a user id, so this ties the token the app
        // stored to Ana on the server side.
        assertEquals(1, server.sessions.get(AppBellarel.getInstance().getSession().getToken()).intValue());
        // the stored session keeps no copy of the password
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("mileyendasession", Activity.MODE_PRIVATE)
                .getAll().containsValue("ana123"));
    }

    @Test
    public void guestEntersTheMainScreen() throws Exception {
        PreLogin a = openSignIn();
        // The guest button must finish PreLogin and start Principal without any credentials being
        // entered.
        a.findViewById(R.id.entrar_invitado).performClick();
        assertTrue(waitFor(() -> a.isFinishing()));
        Intent main = started(a, Principal.class);
        // A guest is tracked apart from a signed-in user: isGuest is true while isAlguien stays
        // false.
        assertTrue(AppBellarel.getInstance().isGuest());
        assertFalse(AppBellarel.getInstance().isAlguien());

        // Principal is built from the intent PreLogin started, so any extras that intent carries
        // reach the new screen.
        Principal p = Robolectric.buildActivity(Principal.class, main).setup().get();
        // Page 3 holds the profile button; idling the main looper lets the pager attach that page
        // before bt_perfil is looked up.
        p.getViewPager().setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // For a guest, the profile button shows a prompt to log in or sign up, whose positive
        // button reads Log in.
        p.findViewById(R.id.bt_perfil).performClick();
        AlertDialog signUp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need an account to do this. Log in or sign up.", shadowOf(signUp).getMessage().toString());
        assertEquals("Log in", signUp.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    /**
     * Walks the registration path: bt_registro shows a dialog that lists accounts, and its last
     * row opens the manual form. The form's three fields are filled and bt_aceptar is pressed, so
     * the request has already gone out when this returns.
     */
    private static AlertDialog registrationForm(PreLogin a, String name, String email, String password) {
        a.findViewById(R.id.bt_registro).performClick();
        ListView accounts = ShadowDialog.getLatestDialog().findViewById(R.id.listado);
        // getCount() - 1 picks the last row, whatever number of device accounts is listed above
        // it.
        shadowOf(accounts).performItemClick(accounts.getCount() - 1);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.nombre)).setText(name);
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.bt_aceptar).performClick();
        return form;
    }

    @Test
    public void registrationCreatesTheAccountAndGoesOnToCompleteIt() throws Exception {
        // Play Services and the GET_ACCOUNTS grant are set up before PreLogin is built, ahead of
        // the account list that registrationForm opens.
        installPlayServices();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        PreLogin a = openSignIn();
        registrationForm(a, "Ana Bis", "ana@example.com", "other");
        assertTrue(waitFor(() -> "An account with this e-mail already exists".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());
        assertNull(AppBellarel.getInstance().getCurrentUser());

        // A new e-mail succeeds. The created usuarios row is then looked up by e-mail to learn the
        // id the server gave it.
        registrationForm(a, "Gema Vidal", "gema@example.com", "gema123");
        assertTrue(waitFor(() -> a.isFinishing()));
        Intent next = started(a, CompletarDatosCuentaActivity.class);
        JSONObject gema = server.where("usuarios", "email", "gema@example.com").get(0);
        // CompletarDatosCuentaActivity receives the new id and the name as extras, and the app's
        // current user takes the same id.
        assertEquals(gema.getInt("id"), next.getIntExtra("id", 0));
        assertEquals("Gema Vidal", next.getStringExtra("nombre"));
        // The server row keeps the password exactly as it was typed in the form.
        assertEquals("gema123", gema.getString("password"));
        assertEquals(gema.getInt("id"), AppBellarel.getInstance().getCurrentUser().getId());
    }

    @Test
    public void passwordRecoverySendsTheMail() throws Exception {
        PreLogin a = openSignIn();
        // The password is left empty because recovery uses only the e-mail, which the recovery
        // dialog is expected to take over from the login dialog.
        AlertDialog login = loginDialog(a, "bruno@example.com", "");
        login.findViewById(R.id.bt_recuperar_pass).performClick();
        AlertDialog recover = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("bruno@example.com", ((EditText) recover.findViewById(R.id.email)).getText().toString());
        recover.findViewById(R.id.bt_entrar).performClick();
        // The recovery dialog closing marks that the reply came back; the toast then names the
        // address, and exactly one recuperaciones row exists for it.
        assertTrue(waitFor(() -> !recover.isShowing()));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("bruno@example.com"));
        assertEquals(1, server.where("recuperaciones", "email", "bruno@example.com").size());
    }

    @Test
    public void googleAccountSignsIn() throws Exception {
        installPlayServices();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The com.google account added to AccountManager is the one the account list offers; it is
        // row 0 when clicked below.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("fran@gmail.com", "com.google"));
        // Registering Contacts under the com.android.contacts authority lets the sign-in's
        // contacts lookup return Fran Gil for this address.
        ContentProviderController.of(new Contacts()).create("com.android.contacts");
        PreLogin a = openSignIn();
        a.findViewById(R.id.bt_google).performClick();
        ListView accounts = ShadowDialog.getLatestDialog().findViewById(R.id.listado);
        shadowOf(accounts).performItemClick(0);

        assertTrue(waitFor(() -> a.isFinishing()));
        Intent main = started(a, Principal.class);
        // The server creates the usuarios row from the Google account, with the name found in
        // contacts, and its session maps to that row's id.
        JSONObject fran = server.where("usuarios", "email", "fran@gmail.com").get(0);
        assertEquals("Fran Gil", fran.getString("nombre"));
        assertEquals(fran.getInt("id"), server.sessions.get(AppBellarel.getInstance().getSession().getToken()).intValue());
        assertEquals(fran.getInt("id"), AppBellarel.getInstance().getCurrentUser().getId());
        assertEquals("Fran Gil", AppBellarel.getInstance().getCurrentUser().getName());
        // Principal is built from the started intent and must stay open, which shows the new
        // session is accepted there too.
        assertFalse(Robolectric.buildActivity(Principal.class, main).setup().get().isFinishing());
    }

    /** Carla, signed in with storage permission, on the account completion screen. */
    private static CompletarDatosCuentaActivity accountCompletionForCarla() throws Exception {
        // Carla's session is set up first; the intent then carries id 3, the usuarios row that the
        // saving test reads back.
        signIn("carla@example.com");
        installPlayServices();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompletarDatosCuentaActivity.class)
                .putExtra("id", 3).putExtra("correo", "carla@example.com").putExtra("nombre", "Carla")
                .putExtra("principal", false);
        return Robolectric.buildActivity(CompletarDatosCuentaActivity.class, intent).setup().get();
    }

    @Test
    public void accountCompletionCameraGetsAContentUri() throws Exception {
        CompletarDatosCuentaActivity a = accountCompletionForCarla();
        // The avatar button is pressed first, then the shared assertion checks the URI the camera
        // request is given.
        a.findViewById(R.id.cambiar_avatar).performClick();
        assertCameraGetsAContentUri(a);
    }

    @Test
    public void accountCompletionSavesPhotoCityGenderAndAge() throws Exception {
        CompletarDatosCuentaActivity a = accountCompletionForCarla();

        a.findViewById(R.id.cambiar_avatar).performClick();
        // Item 1 of the avatar dialog starts an image pick for a result, and that pick intent is
        // caught next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // A 300x200 solid blue PNG is served for the picked content URI, so the app reads real
        // image bytes when the pick result arrives.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/7");
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Returning RESULT_OK with that URI makes the app start CropImage for a result, and its
        // intent is caught next.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        // The cropper's content root holds its layout, and the button at child 1 of child 1 is
        // pressed. The cropper's result code and data are then handed back as the crop request's
        // result.
        ViewGroup screen = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) ((ViewGroup) screen.getChildAt(1)).getChildAt(1)).performClick();
        shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        AutoCompleteTextView city = a.findViewById(R.id.edit_ciudad);
        // Focus plus the typed prefix "Mad" fetch the city suggestions; the wait ends when exactly
        // one suggestion is loaded.
        city.requestFocus();
        city.setText("Mad");
        assertTrue(waitFor(() -> city.getAdapter().getCount() == 1));
        city.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // The dropdown popup is a private field, so reflection reads mPopup to click its first
        // row; the test expects that row to set the city that is saved as Madrid.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(city)).performItemClick(0);
        ((Spinner) a.findViewById(R.id.spinner_sexo)).setSelection(1);
        ((Spinner) a.findViewById(R.id.spinner_edad)).setSelection(17);
        // Sex item 1 and age item 17 are selected before finishing, and the saved row is expected
        // to hold sexo "0" and edad "30" for them.
        a.findViewById(R.id.bt_terminar).performClick();

        assertTrue(waitFor(() -> a.isFinishing()));
        assertTrue(started(a, Principal.class) != null);
        // find reads row 3 as the server replacement stored it; the avatar path must contain
        // Carla's id, as in /img/avatar-3-.
        JSONObject carla = server.find("usuarios", 3);
        assertEquals("Madrid", carla.getString("ciudad"));
        assertEquals("0", carla.getString("sexo"));
        assertEquals("30", carla.getString("edad"));
        assertTrue(carla.getString("imagen").contains("/img/avatar-3-"));
    }

    /** The phone's contacts: the Google account's owner. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true reports the provider as ready; it keeps no state.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{"contact_id", "data1", "display_name"});
            if ("fran@gmail.com".equals(args[0])) c.addRow(new Object[]{"1", "fran@gmail.com", "Fran Gil"});
            return c;
        }

        /**
         * The provider is read-only: getType and insert return null, and delete and update report
         * zero rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
