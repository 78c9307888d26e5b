/*
 * Shows one news item fetched by id, with its title, date, HTML body, header image and comment and
 * like counters, and lets the user share, comment, open the image gallery, see who liked it and
 * like it. onCreate reads the intent extras, binds the views, starts LoadNewsTask and registers
 * updateReceiver, which onDestroy unregisters. LoadNewsTask stores the result in noticia, which
 * onClick, updateReceiver and LikeTask all read and change in place. Share, gallery, like-list and
 * like clicks do nothing until noticia is loaded. The comment buttons work before that because
 * they use noticiaId.
 */
package com.bellarel.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.adapters.ShareTargetsAdapter;
import app.api.ServiceParser;
import analytics.Analytics;
import com.bumptech.glide.Glide;
import model.ApiResponse;
import model.Information;
import request.ApiRequest;
import task.BackgroundTask;
import util.AppLog;
import util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MensajeDetalle extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;
    private TextView titulo;
    private TextView fecha;
    private TextView textoMensaje;
    private LinearLayout cargando;
    private ScrollView scrollView;
    private ImageView imgCabecera;
    private LinearLayout btNumImagenes;
    private TextView numImagenes;
    private LinearLayout btNumComentarios;
    private TextView numComentarios;
    private LinearLayout botonCompartir;
    private LinearLayout botonComentar;
    private LinearLayout botonMegusta;
    private ImageView imgBtMegusta;
    private LinearLayout btNumMegusta;
    private TextView numMegusta;
    /**
     * Null until LoadNewsTask succeeds. Its like and comment counts are changed in place by
     * LikeTask and updateReceiver, so the object always holds what the screen shows.
     */
    private Information noticia;
    /**
     * Taken from the "noticia_id" extra, or 0 when that extra is missing or reading it fails. A
     * successful load replaces it with the server's id.
     */
    private int noticiaId;
    /**
     * Only used in onCreate to choose the action bar title.
     */
    private int tipoMuro;
    /**
     * When true, the gallery opens on its own once the loaded item turns out to have images.
     */
    private boolean abrirGaleria;

    @Override
    public void onClick(View view) {
        // Sharing needs the loaded item, because the body uses its image count and url.
        if (view == botonCompartir && noticia != null) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Lists every activity that accepts a plain-text ACTION_SEND. The same list feeds the
            // adapter and the analytics label lookup, so a row's position indexes both.
            final List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_compartir);
            dialog.setCancelable(true);
            ListView listView = (ListView) dialog.findViewById(R.id.listado);
            ShareTargetsAdapter adapter = new ShareTargetsAdapter(activity, R.layout.row_compartir, resolveInfos.toArray());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!AppLog.debug) {
                        try {
                            // Any failure while reading the app label is ignored, so tracking can
                            // never stop the share itself.
                            Analytics.trackShare(resolveInfos.get(position).activityInfo.applicationInfo.loadLabel(getPackageManager()).toString(), "Share", "noticia");
                        } catch (Exception e) {}
                    }
                    Object o = adapter.getItem(position);
                    ResolveInfo info = (ResolveInfo) o;
                    AppLog.log("compartir", "otro");
                    // The body is built from the title text on screen. Example: with 3 images it
                    // becomes "<share text> (3 <plural photos string>) - <url>". With one image
                    // the singular string is used, and with no images the parenthesis is left out.
                    String shareBody = getString(R.string.texto_compartir_noticia, titulo.getText().toString());
                    if (noticia.getImages() != null && noticia.getImages().size() > 0) {
                        if (noticia.getImages().size() == 1) {
                            shareBody += " (" + noticia.getImages().size() + " " + getString(R.string.fotografia) + ")";
                        } else {
                            shareBody += " (" + noticia.getImages().size() + " " + getString(R.string.fotografias) + ")";
                        }
                    }
                    shareBody += " - " + noticia.getUrl();
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    // setClassName sends the text straight to the activity picked in the popup,
                    // with no system chooser.
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    intent.setType("text/plain");
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        // Works before the item loads because it uses noticiaId. The value 7 is sent as the wall
        // type no matter what tipoMuro is.
        if (view == botonComentar || view == btNumComentarios) {
            new Bundle();
            Bundle b = new Bundle();
            Intent i = new Intent(this, Comentarios.class);
            b.putInt("muro_id", noticiaId);
            b.putInt("tipo_muro_id", 7);
            i.putExtras(b);
            startActivity(i);
        }
        if (view == imgCabecera || view == btNumImagenes) {
            if (noticia != null) {
                ArrayList<String> imagenes = noticia.getImages();
                if (imagenes != null && imagenes.size() > 0) {
                    new Bundle();
                    Bundle b = new Bundle();
                    Intent i = new Intent(this, GaleriaImagenDetalle.class);
                    // These extras match the ones onPostExecute builds when it opens the gallery
                    // on its own, so both ways in give GaleriaImagenDetalle the same data.
                    b.putStringArray("imagenes", imagenes.toArray(new String[imagenes.size()]));
                    b.putString("titulo", noticia.getTitle());
                    b.putString("descripcion", noticia.getDescription());
                    b.putString("url", noticia.getUrl());
                    i.putExtras(b);
                    startActivity(i);
                }
            }
        }
        // Opens the list of likes for this item. It uses modelo_tipo 1 and etiqueta_tipo 1, the
        // same values LikeTask sends.
        if (view == btNumMegusta && noticia != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("modelo_id", noticia.getId());
            bundle.putInt("modelo_tipo", 1);
            bundle.putInt("etiqueta_tipo", 1);
            Intent i = new Intent(activity, MeGustaDetalle.class);
            i.putExtras(bundle);
            activity.startActivity(i);
        }
        if (view == botonMegusta && noticia != null) {
            // Guests get the login prompt and no request is sent.
            if (!AppBellarel.getInstance().isGuest()) {
                // LikeTask changes the icon and count right away in onPreExecute, before the
                // server answers.
                new LikeTask().execute();
                if (!AppLog.debug) {
                    Analytics.trackEvent("UX", "megusta-noticia", "");
                }
            } else {
                StringUtils.showLoginRequired(activity);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mensaje_detalle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity = this;
        // Any exception while reading the extras is swallowed, and the fields keep their defaults:
        // noticiaId 0, tipoMuro 0, abrirGaleria false.
        try {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                if (b.containsKey("noticia_id")) {
                    noticiaId = b.getInt("noticia_id");
                }
                if (b.containsKey("tipo_muro")) {
                    tipoMuro = b.getInt("tipo_muro");
                    // A value of 13 gives the album title. Any other value, or no "tipo_muro"
                    // extra, gives the news title.
                    if (tipoMuro == 13) {
                        getSupportActionBar().setTitle(this.getResources().getString(R.string.album));
                    } else {
                        getSupportActionBar().setTitle(this.getResources().getString(R.string.noticia));
                    }
                } else {
                    getSupportActionBar().setTitle(this.getResources().getString(R.string.noticia));
                }
                abrirGaleria = false;
                if (b.containsKey("abrir_galeria")) {
                    abrirGaleria = b.getBoolean("abrir_galeria");
                }
            }
        } catch (Exception e) {}
        cargando = (LinearLayout) findViewById(R.id.cargando);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        imgCabecera = (ImageView) findViewById(R.id.img_cabecera);
        imgCabecera.setOnClickListener(this);
        titulo = (TextView) findViewById(R.id.titulo);
        fecha = (TextView) findViewById(R.id.fecha);
        textoMensaje = (TextView) findViewById(R.id.texto_mensaje);
        btNumImagenes = (LinearLayout) findViewById(R.id.bt_num_imagenes_noticia);
        btNumImagenes.setOnClickListener(this);
        numImagenes = (TextView) findViewById(R.id.num_imagenes_noticia);
        btNumComentarios = (LinearLayout) findViewById(R.id.bt_num_comentarios_noticia);
        btNumComentarios.setOnClickListener(this);
        numComentarios = (TextView) findViewById(R.id.num_comentarios_noticia);
        botonCompartir = (LinearLayout) findViewById(R.id.boton_compartir_noticia);
        botonCompartir.setOnClickListener(this);
        botonComentar = (LinearLayout) findViewById(R.id.boton_comentar_noticia);
        botonComentar.setOnClickListener(this);
        botonMegusta = (LinearLayout) findViewById(R.id.boton_megusta_noticia);
        botonMegusta.setOnClickListener(this);
        imgBtMegusta = (ImageView) findViewById(R.id.img_bt_megusta_noticia);
        btNumMegusta = (LinearLayout) findViewById(R.id.bt_num_megusta_noticia);
        btNumMegusta.setOnClickListener(this);
        numMegusta = (TextView) findViewById(R.id.num_megusta_noticia);
        // Started only after every view is bound, because onPreExecute and onPostExecute change
        // their visibility.
        new LoadNewsTask().execute();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bellarel.app.update_activity_broadcast");
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app
        // process arrive. It pairs with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);
    }

    // Refreshes the comment counter when another screen reports a change for this news item
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.compareToIgnoreCase("com.bellarel.app.update_activity_broadcast") == 0) {
                int actividadId = intent.getIntExtra("com.bellarel.app.update_activity_id_extra", -1);
                int cantidadComentarios = intent.getIntExtra("com.bellarel.app.update_comments_quantity_extra", -1);
                // -1 means the extra was absent. The counter changes only when the item is loaded,
                // the ids match and a comment count is present. The likes-only broadcasts that
                // LikeTask sends carry no comment count, so they are ignored here.
                if (actividadId != -1 && noticia != null && noticia.getId() == actividadId && cantidadComentarios != -1) {
                    // The count is stored as a string and parsed back to decide visibility. For
                    // example, 0 hides the comment counter and 4 shows "4".
                    noticia.setCommentsCount(cantidadComentarios + "");
                    if (StringUtils.isNotEmpty(noticia.getCommentsCount()) && Integer.parseInt(noticia.getCommentsCount()) > 0) {
                        btNumComentarios.setVisibility(View.VISIBLE);
                        numComentarios.setText("" + noticia.getCommentsCount());
                    } else {
                        btNumComentarios.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Fetches "perfil/torneo/noticia" for noticiaId and parses it with ServiceParser.parseNotice.
     * Any exception is printed and yields null.
     */
    private class LoadNewsTask extends BackgroundTask<String, Void, Information> {
        private final ApiRequest request;
        public LoadNewsTask() {
            super();
            this.request = new ApiRequest("perfil/torneo/noticia");
        }

        @Override
        protected Information doInBackground(String... params) {
            Information noticia = null;
            try {
                request.addParam("noticia_id", noticiaId);
                noticia = ServiceParser.parseNotice(request.send());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return noticia;
        }

        @Override
        protected void onPostExecute(Information news) {
            // The loader is hidden and the content shown even when news is null. The views then
            // keep their layout defaults and noticia stays null, so the gated clicks do nothing.
            cargando.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            if (news != null) {
                noticia = news;
                titulo.setText(noticia.getTitle());
                // Later comment clicks use the server's id rather than the one from the extras.
                noticiaId = noticia.getId();
                if (StringUtils.isNotEmpty(news.getDate())) {
                    fecha.setVisibility(View.VISIBLE);
                    fecha.setText(StringUtils.formatDate(activity, news.getDate()));
                } else {
                    fecha.setVisibility(View.GONE);
                }
                // The description is rendered as HTML, and LinkMovementMethod makes its links
                // clickable.
                textoMensaje.setText(Html.fromHtml(noticia.getDescription()));
                textoMensaje.setMovementMethod(LinkMovementMethod.getInstance());
                // The comment counter appears only when the count string is non-empty and parses
                // above zero. The like counter below follows the same rule with an int.
                if (StringUtils.isNotEmpty(news.getCommentsCount()) && Integer.parseInt(news.getCommentsCount()) > 0) {
                    btNumComentarios.setVisibility(View.VISIBLE);
                    numComentarios.setText("" + noticia.getCommentsCount());
                } else {
                    btNumComentarios.setVisibility(View.GONE);
                }
                if (news.getLiked() == 1) {
                    imgBtMegusta.setImageResource(R.drawable.ic_like_red_18dp);
                } else {
                    imgBtMegusta.setImageResource(R.drawable.ic_like_grey_18dp);
                }
                if (news.getLikesCount() > 0) {
                    btNumMegusta.setVisibility(View.VISIBLE);
                    numMegusta.setText("" + news.getLikesCount());
                } else {
                    btNumMegusta.setVisibility(View.GONE);
                }
                if (news.getImages() != null && news.getImages().size() > 0) {
                    imgCabecera.setVisibility(View.VISIBLE);
                    btNumImagenes.setVisibility(View.VISIBLE);
                    numImagenes.setText("" + noticia.getImages().size());
                    imgCabecera.setVisibility(View.VISIBLE);
                    // Only the first image is loaded into the header. Tapping the header or the
                    // image count opens the full gallery.
                    Glide.with(imgCabecera).load(news.getImages().get(0)).into(imgCabecera);
                    // Opens the gallery once this task finishes with images, with the same extras
                    // as the click path in onClick.
                    if (abrirGaleria) {
                        ArrayList<String> imagenes = noticia.getImages();
                        new Bundle();
                        Bundle b = new Bundle();
                        Intent i = new Intent(activity, GaleriaImagenDetalle.class);
                        b.putStringArray("imagenes", imagenes.toArray(new String[imagenes.size()]));
                        b.putString("titulo", noticia.getTitle());
                        b.putString("descripcion", noticia.getDescription());
                        b.putString("url", noticia.getUrl());
                        i.putExtras(b);
                        startActivity(i);
                    }
                } else {
                    imgCabecera.setVisibility(View.GONE);
                    btNumImagenes.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            cargando.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

    // Toggles the like locally before the request and notifies other screens afterwards
    private class LikeTask extends BackgroundTask<String, Void, ApiResponse> {
        private final ApiRequest request;
        public LikeTask() {
            super();
            // The same endpoint is called for a like and an unlike. The request does not say which
            // way the toggle went.
            this.request = new ApiRequest("usersetiquetas/crear_useretiqueta");
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            ApiResponse respuesta = null;
            try {
                // Reads noticia on the background thread. It is non-null here because onClick only
                // starts this task after the item is loaded.
                request.addParam("modelo_id", noticia.getId());
                request.addParam("modelo_tipo", 1);
                request.addParam("etiqueta_tipo", 1);
                respuesta = ServiceParser.parseGenericResponse(request.send());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return respuesta;
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            // A like that failed or was refused is toggled back and not sent. Otherwise the
            // broadcast carries the count already adjusted in onPreExecute.
            if (result == null || !result.isSuccess()) {
                onPreExecute();
                return;
            }
            Intent i = new Intent("com.bellarel.app.update_activity_broadcast");
            i.putExtra("com.bellarel.app.update_activity_id_extra", noticia.getId());
            // Other screens listening for this action receive the item id and the already-toggled
            // like total.
            i.putExtra("com.bellarel.app.update_likes_quantity_extra", noticia.getLikesCount());
            LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
        }

        @Override
        protected void onPreExecute() {
            // Flips the liked state and adjusts the count by one. Example: liked 0 with 4 likes
            // becomes liked 1 with 5, a red icon and "5" shown. Liked 1 with 1 like becomes liked
            // 0 with 0, a grey icon and the counter hidden.
            if (noticia.getLiked() == 0) {
                noticia.setLikesCount(noticia.getLikesCount() + 1);
                noticia.setLiked(1);
            } else {
                noticia.setLikesCount(noticia.getLikesCount() - 1);
                noticia.setLiked(0);
            }
            if (noticia.getLiked() == 1) {
                imgBtMegusta.setImageResource(R.drawable.ic_like_red_18dp);
            } else {
                imgBtMegusta.setImageResource(R.drawable.ic_like_grey_18dp);
            }
            if (noticia.getLikesCount() > 0) {
                btNumMegusta.setVisibility(View.VISIBLE);
                numMegusta.setText(noticia.getLikesCount() + "");
            } else {
                btNumMegusta.setVisibility(View.GONE);
            }
        }
    }
}
