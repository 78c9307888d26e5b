/*
 * Runs the help screen. onCreate starts LoadFeaturedTask, whose completion starts
 * LoadCategoriesTask, so the featured articles and the categories load one after the other and the
 * categories task sets the final panel visibility. Submitting a search runs SearchFaqTask, which
 * puts the results in the article list and hides the categories. The tasks share the views found
 * in onCreate and switch four panels: categories, questions, empty state and loading.
 */
package com.bellarel.app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import app.adapters.ArticulosAdapter;
import app.adapters.CategoriasAdapter;
import app.api.ServiceParser;
import request.ApiRequest;

import model.Article;
import model.Categoria;

import task.BackgroundTask;

import util.ProgressDialogs;
import util.StringUtils;

import java.util.ArrayList;

public class AyudaActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private SearchView searchView;

    private ListView categoryList;
    private ListView faqList;

    private LinearLayout contenedorPreguntas;
    private LinearLayout contenedorCategorias;
    private LinearLayout sinContenido;

    private RelativeLayout cargando;

    /**
     * Holds this activity so the inner tasks can pass it as the Context for adapters and dialogs.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda);
        this.activity = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.ayuda));

        faqList = (ListView) findViewById(R.id.preguntas_frecuentes);
        categoryList = (ListView) findViewById(R.id.categorias);

        contenedorPreguntas = (LinearLayout) findViewById(R.id.contenedor_preguntas);
        contenedorCategorias = (LinearLayout) findViewById(R.id.contenedor_categorias);
        sinContenido = (LinearLayout) findViewById(R.id.sin_contenido);

        cargando = (RelativeLayout) findViewById(R.id.cargando);

        new LoadFeaturedTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ayuda, menu);
        MenuItem searchItem = menu
                .findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            // Styles the text field inside the appcompat SearchView, found by its framework id.
            EditText text = ((EditText) searchView.findViewById(R.id.search_src_text));
            text.setHintTextColor(Color.LTGRAY);
            text.setTextColor(ContextCompat.getColor(this, R.color.blanco));
            searchView
                    .setQueryHint(getResources().getString(R.string.buscar_articulos));
            searchView.setOnQueryTextListener(this);
        }
        // Kept expanded, with no submit button, so searches run from the keyboard action.
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        SearchFaqTask sft = new SearchFaqTask();
        sft.execute(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing does not search; only a submit does.
        return false;
    }

    private class SearchFaqTask extends BackgroundTask<String, Void, ArrayList<Article>> {

        /**
         * Created in onPreExecute and cancelled in onPostExecute.
         */
        Dialog progressDialog;

        private final ApiRequest api;

        public SearchFaqTask() {
            this.api = new ApiRequest("faqs/buscador");
        }

        @Override
        protected ArrayList<Article> doInBackground(String... args) {
            try {
                // args[0] is the query passed to execute.
                api.addParam("busqueda", args[0]);
                String response = api.send(5);
                ArrayList<Article> articulos = ServiceParser.parseArticlesList(response);
                return articulos;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Article> articulos) {
            super.onPostExecute(articulos);
            progressDialog.cancel();
            // The categories are hidden for any search, even one with no results.
            contenedorCategorias.setVisibility(View.GONE);
            // A failed request (null) and an empty result both show only the empty-state panel.
            if (articulos == null || articulos.size() == 0) {
                contenedorPreguntas.setVisibility(View.GONE);
                sinContenido.setVisibility(View.VISIBLE);
                return;
            }
            contenedorPreguntas.setVisibility(View.VISIBLE);
            sinContenido.setVisibility(View.GONE);
            // Replaces the featured articles shown by LoadFeaturedTask.
            ArticulosAdapter adapter = new ArticulosAdapter(activity, articulos);
            faqList.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialogs.show(activity);
        }
    }

    private class LoadFeaturedTask extends BackgroundTask<String, Void, ArrayList<Article>> {

        private final ApiRequest api;

        public LoadFeaturedTask() {
            this.api = new ApiRequest("faqs/destacados");
        }

        @Override
        protected ArrayList<Article> doInBackground(String... args) {
            try {
                this.api.addParam("app_id", 2);
                String response = api.send(5);
                ArrayList<Article> articulos = ServiceParser.parseArticlesList(response);
                return articulos;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Article> results) {
            super.onPostExecute(results);
            // The article list is filled only when there are featured articles; otherwise its
            // adapter stays unset, which LoadCategoriesTask checks later.
            if (results != null && results.size() != 0) {
                ArticulosAdapter adapter = new ArticulosAdapter(activity, results);
                faqList.setAdapter(adapter);
                StringUtils.setListHeight(faqList);
            }
            // Chained here whatever the featured result, so the loading panel stays up until the
            // categories answer.
            LoadCategoriesTask lct = new LoadCategoriesTask();
            lct.execute();
        }

        @Override
        protected void onPreExecute() {
            // Hides every panel and shows loading while both requests run.
            contenedorCategorias.setVisibility(View.GONE);
            contenedorPreguntas.setVisibility(View.GONE);
            cargando.setVisibility(View.VISIBLE);
            sinContenido.setVisibility(View.GONE);
        }
    }

    private class LoadCategoriesTask extends BackgroundTask<String, Void, ArrayList<Categoria>> {

        private final ApiRequest api;

        public LoadCategoriesTask() {
            this.api = new ApiRequest("faqs/categorias");
        }

        @Override
        protected ArrayList<Categoria> doInBackground(String... args) {
            try {
                api.addParam("app_id", 2);
                String response = api.send(5);
                ArrayList<Categoria> categorias = ServiceParser.parseCategories(response);
                return categorias;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Categoria> results) {
            super.onPostExecute(results);
            // On success both lists show, even when the featured list got no adapter.
            if (results != null && results.size() != 0) {
                CategoriasAdapter adapter = new CategoriasAdapter(activity, results);
                categoryList.setAdapter(adapter);
                StringUtils.setListHeight(categoryList);
                contenedorCategorias.setVisibility(View.VISIBLE);
                contenedorPreguntas.setVisibility(View.VISIBLE);
                cargando.setVisibility(View.GONE);
                sinContenido.setVisibility(View.GONE);
            } else {
                // Falls back on the featured articles. If they loaded but the categories failed,
                // only the questions show; if both failed, only the empty-state panel shows.
                boolean hayArticulos = faqList.getAdapter() != null && !faqList.getAdapter().isEmpty();
                contenedorCategorias.setVisibility(View.GONE);
                contenedorPreguntas.setVisibility(hayArticulos ? View.VISIBLE : View.GONE);
                cargando.setVisibility(View.GONE);
                sinContenido.setVisibility(hayArticulos ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {

        }
    }
}
