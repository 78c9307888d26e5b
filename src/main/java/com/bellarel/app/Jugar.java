/*
 * Lets a user start a new game by tapping one of a grid of sport buttons. Each button maps to its
 * own sport id string; for a non-guest user, onClick starts CreateGameTask with that id, and
 * guests get the login-required prompt instead. The task posts the session token, user ids and
 * sport id to "juegos/crear", keeping a progress dialog open around the request. When the reply
 * code is 0 it clears the stored current match and opens JugarPartidoDetalle for the new game; any
 * other outcome shows an error toast.
 */
package com.bellarel.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ServiceParser;
import model.ApiResponse;
import request.ApiRequest;
import task.BackgroundTask;
import util.ProgressDialogs;
import util.StringUtils;

import org.json.JSONObject;

public class Jugar extends AppCompatActivity implements View.OnClickListener {

    /**
     * The activity itself, used by the task for toasts and for building the intent.
     */
    private Context contexto;

    /**
     * One field per sport button: each is looked up and wired in onCreate, then matched by
     * reference in onClick.
     */
    private LinearLayout botonFutsal;
    private LinearLayout botonFutbol7;
    private LinearLayout botonFutbol11;
    private LinearLayout botonBaloncesto;
    private LinearLayout botonTenis;
    private LinearLayout botonTenismesa;
    private LinearLayout botonPadel;
    private LinearLayout botonJugger;
    private LinearLayout botonVoleibol;
    private LinearLayout botonBadminton;
    private LinearLayout botonWaterpolo;
    private LinearLayout botonFutbol5;
    private LinearLayout botonBalonmano;
    private LinearLayout botonRugby;
    private LinearLayout botonBaseball;
    private LinearLayout botonTiroplato;
    private LinearLayout botonAjedrez;
    private LinearLayout botonDomino;
    private LinearLayout botonFutbolin;
    private LinearLayout botonGolf;
    private LinearLayout botonFutbolAmericano;
    private LinearLayout botonBillar;

    @Override
    public void onClick(View v) {
        // Views are compared by reference, and every branch also needs a non-guest user, so a
        // guest tapping any button falls through to the final else.
        if (v == botonFutsal && AppBellarel.getInstance().isGuest() == false) {
            new CreateGameTask().execute("1");
        } else if (v == botonFutbol7 && AppBellarel.getInstance().isGuest() == false) {
            new CreateGameTask().execute("2");
        } else if (v == botonFutbol11 && AppBellarel.getInstance().isGuest() == false) {
            new CreateGameTask().execute("3");
        } else if (v == botonBaloncesto && AppBellarel.getInstance().isGuest() == false) {
            new CreateGameTask().execute("4");
        } else if (v == botonTenis && AppBellarel.getInstance().isGuest() == false) {
            new CreateGameTask().execute("5");
        } else if (v == botonTenismesa && AppBellarel.getInstance().isGuest() == false) {
            new CreateGameTask().execute("6");
        } else if (v == botonPadel && AppBellarel.getInstance().isGuest() == false) {
            // Sport ids do not follow the button order: padel sends "9", jugger "10" and voleibol
            // "11".
            new CreateGameTask().execute("9");
        } else if (v == botonVoleibol && AppBellarel.getInstance().isGuest() == false) {
            new CreateGameTask().execute("11");
        } else if (v == botonJugger && AppBellarel.getInstance().isGuest() == false) {
            new CreateGameTask().execute("10");
        } else if (v == botonBadminton && AppBellarel.getInstance().isGuest() == false) {
            new CreateGameTask().execute("13");
        } else if (v == botonWaterpolo && AppBellarel.getInstance().isGuest() == false) {
            new CreateGameTask().execute("14");
        } else if (v == botonFutbol5 && AppBellarel.getInstance().isGuest() == false) {
            new CreateGameTask().execute("15");
        } else if (v == botonBalonmano && AppBellarel.getInstance().isGuest() == false) {
            new CreateGameTask().execute("17");
        } else if (v == botonRugby && AppBellarel.getInstance().isGuest() == false) {
            new CreateGameTask().execute("18");
        } else if (v == botonBaseball && AppBellarel.getInstance().isGuest() == false) {
            new CreateGameTask().execute("37");
        } else if (v == botonTiroplato && AppBellarel.getInstance().isGuest() == false) {
            new CreateGameTask().execute("12");
        } else if (v == botonAjedrez && AppBellarel.getInstance().isGuest() == false) {
            new CreateGameTask().execute("21");
        } else if (v == botonDomino && AppBellarel.getInstance().isGuest() == false) {
            new CreateGameTask().execute("36");
        } else if (v == botonFutbolin && AppBellarel.getInstance().isGuest() == false) {
            new CreateGameTask().execute("41");
        } else if (v == botonGolf && AppBellarel.getInstance().isGuest() == false) {
            new CreateGameTask().execute("44");
        } else if (v == botonFutbolAmericano && AppBellarel.getInstance().isGuest() == false) {
            new CreateGameTask().execute("49");
        } else if (v == botonBillar && AppBellarel.getInstance().isGuest() == false) {
            new CreateGameTask().execute("50");
        } else {
            // Reached for guests and for any view that matches none of the buttons.
            StringUtils.showLoginRequired(this);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.jugar_activity);

        // Set before any button is wired, so the task always finds a context when it runs.
        contexto = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.crearpartido));

        botonFutsal = (LinearLayout) findViewById(R.id.boton_futsal);
        botonFutbol7 = (LinearLayout) findViewById(R.id.boton_futbol7);
        botonFutbol11 = (LinearLayout) findViewById(R.id.boton_futbol11);
        botonBaloncesto = (LinearLayout) findViewById(R.id.boton_baloncesto);
        botonTenis = (LinearLayout) findViewById(R.id.boton_tenis);
        botonTenismesa = (LinearLayout) findViewById(R.id.boton_tenismesa);
        botonPadel = (LinearLayout) findViewById(R.id.boton_padel);
        botonJugger = (LinearLayout) findViewById(R.id.boton_jugger);
        botonVoleibol = (LinearLayout) findViewById(R.id.boton_voleibol);
        botonBadminton = (LinearLayout) findViewById(R.id.boton_badminton);
        botonWaterpolo = (LinearLayout) findViewById(R.id.boton_waterpolo);
        botonFutbol5 = (LinearLayout) findViewById(R.id.boton_futbol5);
        botonBalonmano = (LinearLayout) findViewById(R.id.boton_balonmano);
        botonRugby = (LinearLayout) findViewById(R.id.boton_rugby);
        botonBaseball = (LinearLayout) findViewById(R.id.boton_baseball);
        botonTiroplato = (LinearLayout) findViewById(R.id.boton_tiroplato);
        botonAjedrez = (LinearLayout) findViewById(R.id.boton_ajedrez);
        botonDomino = (LinearLayout) findViewById(R.id.boton_domino);
        botonFutbolin = (LinearLayout) findViewById(R.id.boton_futbolin);
        botonGolf = (LinearLayout) findViewById(R.id.boton_golf);
        botonFutbolAmericano = (LinearLayout) findViewById(R.id.boton_futbol_americano);
        botonBillar = (LinearLayout) findViewById(R.id.boton_billar);

        // All 22 buttons share this activity as listener; adding a sport needs a field, a lookup
        // above, a line here and a branch in onClick.
        botonFutsal.setOnClickListener(this);
        botonFutbol7.setOnClickListener(this);
        botonFutbol11.setOnClickListener(this);
        botonBaloncesto.setOnClickListener(this);
        botonTenis.setOnClickListener(this);
        botonTenismesa.setOnClickListener(this);
        botonPadel.setOnClickListener(this);
        botonJugger.setOnClickListener(this);
        botonVoleibol.setOnClickListener(this);
        botonBadminton.setOnClickListener(this);
        botonWaterpolo.setOnClickListener(this);
        botonFutbol5.setOnClickListener(this);
        botonBalonmano.setOnClickListener(this);
        botonRugby.setOnClickListener(this);
        botonBaseball.setOnClickListener(this);
        botonTiroplato.setOnClickListener(this);
        botonAjedrez.setOnClickListener(this);
        botonDomino.setOnClickListener(this);
        botonFutbolin.setOnClickListener(this);
        botonGolf.setOnClickListener(this);
        botonFutbolAmericano.setOnClickListener(this);
        botonBillar.setOnClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Botón ATRAS de la Action Bar
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * One task per tap: it sends a single create-game request and reacts to its parsed response.
     */
    private class CreateGameTask extends BackgroundTask<String, Void, ApiResponse> {

        private final String ruta = "juegos/crear";
        /**
         * Created in onPreExecute and cancelled in onPostExecute, so it relies on onPreExecute
         * running first.
         */
        Dialog dialogo;
        private final String claveSesion = "session";
        private final String claveUsuario = "user_id";
        private final String claveDeporte = "deporte_id";
        /**
         * Session token and user id are read when the task object is created in onClick, so they
         * are the values current at the moment of the tap.
         */
        private final String sesion = AppBellarel.getInstance().getSession().getToken();
        /**
         * Concatenating with "" turns the numeric id into a string, so an id of 42 is sent as
         * "42".
         */
        private final String idUsuario = "" + AppBellarel.getInstance().getCurrentUser().getId();
        private String deporteId;

        @Override
        protected ApiResponse doInBackground(final String... params) {
            try {
                // Sport id string from onClick; it is kept in a field because onPostExecute needs
                // it for the next screen.
                deporteId = params[0];
                final JSONObject respuesta = new JSONObject();
                respuesta.put(claveSesion, sesion);
                respuesta.put(claveUsuario, idUsuario);
                respuesta.put(claveDeporte, deporteId);
                // auth_id carries the user id as its raw value, while user_id above carries the
                // string form of the same id.
                respuesta.put("auth_id", AppBellarel.getInstance().getCurrentUser().getId());
                respuesta.put("client_id", 2);
                // Any exception while building, sending or parsing the request leads to the null
                // return below.
                return ServiceParser.parseSendCommand(ApiRequest.post(ruta, respuesta));
            } catch (final Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final ApiResponse result) {

            // Progress dialog is closed first, so it goes away on success, on error codes and on a
            // null result alike.
            dialogo.cancel();
            if (result != null) {
                // Code 0 is the only success case; any other code and a null result both show the
                // same errorpartido toast.
                if (result.getCode() == 0) {
                    Toast.makeText(contexto, contexto.getString(R.string.partido_creado_ok), Toast.LENGTH_LONG).show();
                    // The stored match is cleared because a new game now exists.
                    AppBellarel.getInstance().setCurrentMatch(null);
                    Intent intent = new Intent(contexto, JugarPartidoDetalle.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("nuevo", true);
                    // The response's op value is handed on as the new match id.
                    bundle.putInt("partido_id", result.getOp());
                    // Sport id string is turned back into an int, for example "15" becomes 15,
                    // which always succeeds for the ids sent from onClick.
                    bundle.putInt("deporte_id", Integer.valueOf(deporteId));
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                } else {
                    Toast.makeText(contexto, contexto.getString(R.string.errorpartido), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(contexto, contexto.getString(R.string.errorpartido), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // The dialog returned here is the one cancelled in onPostExecute.
            dialogo = ProgressDialogs.show(Jugar.this);
        }
    }

}
