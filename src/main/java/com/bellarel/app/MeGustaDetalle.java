/*
 * Shows the users who tagged one model. onCreate reads the model id and type from the intent and
 * starts LoadUsersTask. The task hides the list behind a loading view and fetches the users from
 * "usersetiquetas/obtener_usuarios" with tag type 1. It then shows the list through a
 * LikedUserAdapter.
 */
package com.bellarel.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapters.LikedUserAdapter;

import app.api.ServiceParser;

import model.UserProfile;

import request.ApiRequest;

import task.BackgroundTask;

import java.util.ArrayList;

public class MeGustaDetalle extends AppCompatActivity {
    private Context context;
    /**
     * Both stay 0 when the intent lacks the keys or has no extras at all; the request is still
     * sent with those zeros.
     */
    private int modeloTipo, modeloId;
    private LinearLayout loadingLayout;
    private ListView userList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.megustadetalle_activity);

        //Activar el boton de Atras en la cabecera
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.les_gusta));
        context = this;

        //Si viene del Bundle
        try {
            Bundle extras = getIntent().getExtras();
            if (extras.containsKey("modelo_id"))
                modeloId = extras.getInt("modelo_id");
            if (extras.containsKey("modelo_tipo"))
                modeloTipo = extras.getInt("modelo_tipo");
        } catch (Exception e1) {
        }

        loadingLayout = (LinearLayout) findViewById(R.id.cargando);
        userList = (ListView) findViewById(R.id.listado_usuarios);
        new LoadUsersTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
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

    private class LoadUsersTask extends BackgroundTask<String, Void, ArrayList<UserProfile>> {
        /**
         * The request is built once per task instance and its params are added in doInBackground,
         * so each load needs a new task.
         */
        private final ApiRequest request = new ApiRequest("usersetiquetas/obtener_usuarios");

        @Override
        protected void onPreExecute() {
            userList.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<UserProfile> doInBackground(String... resource) {
            try {
                request.addParam("modelo_id", modeloId);
                request.addParam("modelo_tipo", modeloTipo);
                // etiqueta_tipo is fixed at 1 for every request from this screen.
                request.addParam("etiqueta_tipo", 1);
                return ServiceParser.parseUsers(request.send());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<UserProfile> likedUsers) {
            loadingLayout.setVisibility(View.GONE);
            userList.setVisibility(View.VISIBLE);
            if (likedUsers != null) {
                LikedUserAdapter likedUserAdapter = new LikedUserAdapter((Activity) context, likedUsers);
                userList.setAdapter(likedUserAdapter);
            }
        }
    }
}
