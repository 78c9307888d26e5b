/*
 * Loads one news item by its id from "perfil/torneo/noticia" in a background task that starts at
 * the end of onCreate, then swaps the loading view for the scroll view and fills in the title,
 * date and HTML text. All views are looked up before the task starts, so onPostExecute can use
 * them. When the item carries a video id, a YouTubeFragment built with that id is placed in the
 * video container.
 */
package com.bellarel.app;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ServiceParser;
import com.bellarel.app.fragments.YouTubeFragment;
import model.Information;
import request.ApiRequest;
import task.BackgroundTask;
import util.StringUtils;

/**
 * Detail screen for one video news item, started with "noticia_id": it loads the item and plays
 * its video in a YouTubeFragment above the title, date and text.
 */
public class VideoDetalleActivity extends AppCompatActivity {
    /**
     * Visible until the task ends; it is hidden whether or not the load worked.
     */
    private LinearLayout cargando;
    private ScrollView scrollView;
    private TextView titulo;
    private TextView fecha;
    private TextView textoMensaje;
    private int noticiaId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_detalle_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.video));
        // Defaults to 0 when the extra is missing, and that 0 is sent to the server as it is.
        noticiaId = getIntent().getIntExtra("noticia_id", 0);
        cargando = (LinearLayout) findViewById(R.id.cargando);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        titulo = (TextView) findViewById(R.id.titulo);
        fecha = (TextView) findViewById(R.id.fecha);
        textoMensaje = (TextView) findViewById(R.id.texto_mensaje);
        new LoadVideoTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class LoadVideoTask extends BackgroundTask<String, Void, Information> {
        private final ApiRequest request = new ApiRequest("perfil/torneo/noticia");

        @Override
        protected Information doInBackground(String... params) {
            try {
                request.addParam("noticia_id", noticiaId);
                // Any exception is logged and turned into null, which onPostExecute handles.
                return ServiceParser.parseNotice(request.send());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Information video) {
            cargando.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            // On failure the scroll view is still shown but stays empty, and no message is given.
            if (video == null) {
                return;
            }
            titulo.setText(video.getTitle());
            // An empty date hides its view instead of leaving a blank line.
            if (StringUtils.isNotEmpty(video.getDate())) {
                fecha.setText(StringUtils.formatDate(VideoDetalleActivity.this, video.getDate()));
            } else {
                fecha.setVisibility(View.GONE);
            }
            // Html.fromHtml renders the server's markup, and LinkMovementMethod is what makes the
            // links in it respond to taps.
            textoMensaje.setText(Html.fromHtml(video.getDescription()));
            textoMensaje.setMovementMethod(LinkMovementMethod.getInstance());
            if (StringUtils.isNotEmpty(video.getVideo())) {
                YouTubeFragment player = new YouTubeFragment();
                Bundle args = new Bundle();
                args.putString("KEY_VIDEO_ID", video.getVideo());
                player.setArguments(args);
                // The task can finish after the activity has saved its state, when commit() would
                // throw IllegalStateException. commitAllowingStateLoss avoids that crash, but the
                // fragment may then not be restored.
                getSupportFragmentManager().beginTransaction().replace(R.id.video, player).commitAllowingStateLoss();
            }
        }
    }
}
