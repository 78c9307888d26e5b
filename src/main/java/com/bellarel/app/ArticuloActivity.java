/*
 * Shows one help article. onCreate reads the article id from the launching intent and starts
 * LoadArticleTask, which fetches and parses the article in the background. Back on the UI thread
 * it fills the title and web view, or shows a toast when loading failed. The loading panel is
 * shown in onPreExecute and hidden in onPostExecute whatever the outcome.
 */
package com.bellarel.app;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ServiceParser;
import request.ApiRequest;

import model.Article;

import task.BackgroundTask;

public class ArticuloActivity extends AppCompatActivity {

    private WebView webView;
    private TextView titulo;
    private int articuloId;

    private RelativeLayout cargando;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articulo);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.ayuda));

        cargando = (RelativeLayout) findViewById(R.id.cargando);
        titulo = (TextView) findViewById(R.id.titulo_articulo);

        Bundle extras = getIntent().getExtras();
        // Without the articulo_id key, articuloId stays 0 and the request still goes out with 0.
        if (extras.containsKey("articulo_id")) {
            articuloId = extras.getInt("articulo_id");
        }

        webView = (WebView) findViewById(R.id.articulo_webview);

        // Started only after webView is found, because onPreExecute hides it.
        LoadArticleTask lat = new LoadArticleTask();
        lat.execute();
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

    private class LoadArticleTask extends BackgroundTask<String, Void, Article> {

        private final ApiRequest api;

        public LoadArticleTask() {
            this.api = new ApiRequest("faqs/articulo");
        }

        @Override
        protected Article doInBackground(String... args) {
            try {
                // Reads the outer articuloId from the background thread; it was set in onCreate
                // before execute.
                this.api.addParam("articulo_id", articuloId);
                String response = api.send(5);
                Article articulo = ServiceParser.parseArticle(response);
                return articulo;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Article result) {
            super.onPostExecute(result);
            cargando.setVisibility(View.GONE);
            if (result != null) {
                // Loads the content as UTF-8 HTML with no base URL, and shows the view only once
                // it has content.
                webView.loadDataWithBaseURL(null, result.getContenido(), "text/html", "UTF-8",null);
                titulo.setText(result.getTitle());
                webView.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(ArticuloActivity.this, R.string.no_cargar_info, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            webView.setVisibility(View.GONE);
            cargando.setVisibility(View.VISIBLE);
        }
    }

}
