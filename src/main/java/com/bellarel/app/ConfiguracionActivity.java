/*
 * Shows the account settings menu. Each row opens a settings screen; the notifications screen
 * serves both push and email through a "push" boolean extra, and the convocatoria row is shown
 * only for the BASE flavor. Logout takes two steps. The confirmation dialog resets local counters
 * and clears AppDatabase, then LogoutTask sends the stored FCM token to "logout". Whatever the
 * response, it then clears the session state in AppBellarel, stops UpdateService and restarts at
 * PreLogin.
 */
package com.bellarel.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bellarel.app.login.PreLogin;
import com.bellarel.app.services.UpdateService;

import model.ApiResponse;
import app.api.ServiceParser;
import request.ApiRequest;
import app.storage.AppDatabase;
import util.AppConfig;
import task.BackgroundTask;
import util.AppFlavor;
import util.ProgressDialogs;
import util.StringUtils;

public class ConfiguracionActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private Activity activity;

    /**
     * The rows are matched by reference in onClick, so every listener set below must stay on these
     * exact views.
     */
    private LinearLayout profileButton, passwordButton, pushButton, emailButton, logoutButton, convocatoriaButton;
    private TextView datosPerfilText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracion_user);
        AppBellarel.getInstance().setActivity(this);
        context = this;
        activity = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.configuracion));
        datosPerfilText = (TextView) findViewById(R.id.text_datos_perfil);
        datosPerfilText.setText(StringUtils.format(getResources().getString(R.string.datosperfil)));
        profileButton = (LinearLayout) findViewById(R.id.bt_datos_perfil);
        profileButton.setOnClickListener(this);
        passwordButton = (LinearLayout) findViewById(R.id.bt_contrasena);
        passwordButton.setOnClickListener(this);
        pushButton = (LinearLayout) findViewById(R.id.bt_notificaciones_push);
        pushButton.setOnClickListener(this);
        emailButton = (LinearLayout) findViewById(R.id.bt_notificaciones_correo);
        emailButton.setOnClickListener(this);
        convocatoriaButton = (LinearLayout) findViewById(R.id.bt_notificaciones_convocatoria);
        convocatoriaButton.setOnClickListener(this);
        // Any flavor other than BASE hides the convocatoria row, which removes its only entry
        // point here.
        if (AppConfig.flavor == AppFlavor.BASE) {
            convocatoriaButton.setVisibility(View.VISIBLE);
        } else {
            convocatoriaButton.setVisibility(View.GONE);
        }
        logoutButton = (LinearLayout) findViewById(R.id.bt_cerrar_sesion);
        logoutButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches by view identity. The profile and password screens get an empty bundle, while the
     * two notification rows differ only in the "push" flag. A view that matches none of the rows
     * does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == profileButton) {
            Intent i = new Intent(context, ConfiguracionPerfilActivity.class);
            Bundle extra = new Bundle();
            i.putExtras(extra);
            startActivity(i);
        } else if (view == passwordButton) {
            Intent i = new Intent(context, ConfiguracionPasswordActivity.class);
            Bundle extra = new Bundle();
            i.putExtras(extra);
            startActivity(i);
        } else if (view == pushButton) {
            Intent i = new Intent(context, ConfiguracionNotificacionesActivity.class);
            Bundle extra = new Bundle();
            extra.putBoolean("push", true);
            i.putExtras(extra);
            startActivity(i);
        } else if (view == emailButton) {
            Intent i = new Intent(context, ConfiguracionNotificacionesActivity.class);
            Bundle extra = new Bundle();
            extra.putBoolean("push", false);
            i.putExtras(extra);
            startActivity(i);
        } else if (view == convocatoriaButton) {
            Intent i = new Intent(context, ConfiguracionNotificacionesConvocatoriaActivity.class);
            startActivity(i);
        } else if (view == logoutButton) {
            showLogoutDialog();
        }
    }

    /**
     * The progress dialog and the token are read in onPreExecute, and doInBackground adds the
     * token as "token_push" before sending.
     */
    private class LogoutTask extends BackgroundTask<String, Void, ApiResponse> {
        private final ApiRequest request;
        private String fcmToken;
        Dialog progressDialog;

        LogoutTask() {
            request = new ApiRequest("logout");
            // Starts as an empty string and is replaced in onPreExecute. The preference default is
            // also empty, so a device without a stored token sends "".
            fcmToken = "";
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            try {
                request.addParam("token_push", fcmToken);
                return ServiceParser.parseModeloComprobado(request.send());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * apiResponse is never checked, so a failed request, which yields null, still logs the
         * user out locally. The progress dialog is cancelled first so it does not outlive the
         * activity.
         */
        @Override
        protected void onPostExecute(ApiResponse apiResponse) {
            progressDialog.cancel();
            try {
                AppBellarel.getInstance().setToken(null);
                AppBellarel.getInstance().setUser(null);
                AppBellarel.getInstance().setSession(null);
                AppBellarel.getInstance().setAlguien(false);
                AppBellarel.getInstance().clearSession();
                AppBellarel.getInstance().setUserProfile(null);
                AppBellarel.getInstance().setAlerts(null);
                stopService(new Intent(context, UpdateService.class));
                Intent i = new Intent(ConfiguracionActivity.this, PreLogin.class);
                // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back from
                // PreLogin cannot return to screens of the ended session.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialogs.show(ConfiguracionActivity.this);
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            fcmToken = sharedPreferences.getString("fcmToken", "");
        }
    }

    /**
     * "No" only dismisses. "Yes" zeroes the counters and clears the database before the task
     * starts, so local data is gone even if the logout request fails.
     */
    public void showLogoutDialog() {
        final Dialog dialog;
        dialog = new Dialog(this);
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_pregunta);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.titulo_popup)).setText(getString(R.string.cerrarsesion));
        ((TextView) dialog.findViewById(R.id.mensaje_popup)).setText(getString(R.string.quierescerrar));
        FrameLayout no = (FrameLayout) dialog.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        FrameLayout si = (FrameLayout) dialog.findViewById(R.id.si);
        si.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppDatabase appDatabase = AppDatabase.getInstance(context);
                AppBellarel.getInstance().setNotificationCount(0);
                AppBellarel.getInstance().setPendingCount(0);
                appDatabase.clearAll();
                new LogoutTask().execute();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
