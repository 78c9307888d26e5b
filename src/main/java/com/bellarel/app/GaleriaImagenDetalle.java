/*
 * Shows a swipeable set of image URLs taken from the intent extras, with a "current - total"
 * counter and an options popup that offers saving or sharing. Saving runs DownloadImageTask, which
 * copies the image at posicionActual into a folder under the public DCIM directory, shows
 * percentage progress in a dialog and then asks the media scanner to index the file. Sharing lists
 * the activities that accept an ACTION_SEND text and sends the chosen one a message built from
 * titulo, the image count and url. posicionActual is the state shared between the page listener,
 * which writes it, and the download task, which reads it.
 */
package com.bellarel.app;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.ViewPager;

import app.adapters.ImagePagerAdapter;
import app.adapters.ShareTargetsAdapter;
import task.BackgroundTask;
import util.AppLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GaleriaImagenDetalle extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Holds this activity as a context for the popup, the package manager, the toasts and the
     * media scanner, including from inside the inner task.
     */
    private Activity activity;
    /**
     * Starts as an empty list so the counter and the pager adapter still work when the extras
     * carry no "imagenes" array.
     */
    private ArrayList<String> imagenes;

    private ViewPager pager;
    private ImagePagerAdapter pagerAdapter;
    private TextView contadorImagen;

    /**
     * Index of the last page selected by swiping. Only onPageSelected changes it, and the download
     * task uses it to pick which URL to save.
     */
    private int posicionActual;
    private LinearLayout botonOpciones;

    /**
     * Built once in onCreate with item ids 1 and 2, which are the ids that onMenuItemClick
     * switches on.
     */
    private PopupMenu popupMenu;

    /**
     * titulo, descripcion and url come from the extras; titulo and url are read only when building
     * the share text.
     */
    private String titulo;
    private String descripcion;
    private String url;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onClick(final View v) {

        // Only the options button is registered with this listener, so other views never reach
        // this method.
        if (v == botonOpciones) {

            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.show();

        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.galeria_imagen_detalle);

        getSupportActionBar().hide();

        pager = (ViewPager) findViewById(R.id.pager);

        activity = this;
        imagenes = new ArrayList<String>();
        // Any exception while reading the extras is swallowed, which leaves the empty list and
        // null strings set above.
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("imagenes")) {
                    // The string array is copied into a new ArrayList so the adapter and the
                    // counter work on a resizable list.
                    imagenes = new ArrayList<String>(Arrays.asList(bundle.getStringArray("imagenes")));
                }
                if (bundle.containsKey("titulo")) {
                    titulo = bundle.getString("titulo");
                }
                if (bundle.containsKey("descripcion")) {
                    descripcion = bundle.getString("descripcion");
                }
                if (bundle.containsKey("url")) {
                    url = bundle.getString("url");
                }
            }
        } catch (Exception e) {
        }
        contadorImagen = (TextView) findViewById(R.id.contador_imagen);
        contadorImagen.setText("1" + " - " + imagenes.size());

        botonOpciones = (LinearLayout) findViewById(R.id.bt_opciones);
        botonOpciones.setOnClickListener(this);

        // Starting page comes from the "position" extra and defaults to the first page when it is
        // absent.
        int position = getIntent().getIntExtra("position", 0);
        pagerAdapter = new ImagePagerAdapter(this, imagenes);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(position);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                posicionActual = position;
                // Counter is one-based: selecting page index 2 of 5 images shows "3 - 5".
                contadorImagen.setText((position + 1) + " - " + imagenes.size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Popup is anchored to the options button; the item ids 1 (save) and 2 (share) must match
        // the cases in onMenuItemClick.
        popupMenu = new PopupMenu(activity, botonOpciones);
        popupMenu.getMenu().add(0, 1, 0, getString(R.string.guardar));
        popupMenu.getMenu().add(0, 2, 0, getString(R.string.compartir));

    }


    @Override
    public boolean onMenuItemClick(final MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case 1:
                // The task is started with no arguments because doInBackground reads the URL from
                // imagenes at posicionActual, not from its parameters.
                new DownloadImageTask().execute();
                break;
            case 2:
                // This intent is never sent; it only serves as a query to find every activity that
                // can receive plain-text ACTION_SEND.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                PackageManager pm = activity.getPackageManager();
                java.util.List<ResolveInfo> targets = pm.queryIntentActivities(sendIntent, 0);

                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_compartir);
                dialog.setCancelable(true);

                ListView listView = (ListView) dialog.findViewById(R.id.listado);
                // Each row of the dialog list stands for one ResolveInfo, so adapter.getItem
                // returns the ResolveInfo tapped below.
                final ShareTargetsAdapter adapter = new ShareTargetsAdapter(activity, R.layout.row_compartir, targets.toArray());
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> a, View v, int i, long k) {
                        ResolveInfo info = (ResolveInfo) adapter.getItem(i);
                        AppLog.log("compartir", "otro");

                        // Share text is built at tap time. With 3 images it reads the formatted
                        // texto_compartir_noticia, then " (3 " plus the fotografias string and
                        // ")", then " - " and url; exactly one image uses the singular string and
                        // an empty list adds no count.
                        String texto = getString(R.string.texto_compartir_noticia, titulo);
                        if (imagenes != null && imagenes.size() > 0) {
                            if (imagenes.size() == 1) {
                                texto = texto + " (" + imagenes.size() + " " + getString(R.string.fotografia) + ")";
                            } else {
                                texto = texto + " (" + imagenes.size() + " " + getString(R.string.fotografias) + ")";
                            }

                        }

                        texto = texto + " - " + url;

                        Intent compartir = new Intent(Intent.ACTION_SEND);

                        // Setting the package and class sends the intent straight to the tapped
                        // activity instead of through the system chooser.
                        compartir.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        compartir.putExtra(android.content.Intent.EXTRA_TEXT, texto);
                        compartir.setType("text/plain");
                        startActivity(compartir);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;

            default:
                break;
        }

        return false;

    }


    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Each task owns its own ProgressDialog, created with the task, so a second save shows a
     * second dialog.
     */
    class DownloadImageTask extends BackgroundTask<String, Integer, Long> {

        ProgressDialog progressDialog = new ProgressDialog(GaleriaImagenDetalle.this);

        @Override
        protected Long doInBackground(String... urls) {
            long total = 0;
            InputStream input = null;
            OutputStream output = null;
            String path = null;
            try {
                String imageUrl = imagenes.get(posicionActual);
                URL url = new URL(imageUrl);

                // This first connection is only used to read headers for the content length; it is
                // closed, and the data is fetched again through url.openStream().
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setInstanceFollowRedirects(true);
                // File name is everything after the last '/', so ".../fotos/a.jpg" becomes
                // "a.jpg".
                String fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
                conn.getHeaderFields();
                // getContentLength returns -1 when the server sends no length, which is why
                // progress inside the loop is published only for a positive length.
                int lenghtOfFile = conn.getContentLength();
                conn.disconnect();

                String ruta = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/LEVERADE/";
                File file = new File(ruta);
                if (!file.exists()) {
                    file.mkdir();
                }
                input = new BufferedInputStream(url.openStream());

                path = ruta + fileName;
                // FileOutputStream replaces any existing file with the same name in that folder.
                output = new FileOutputStream(path);

                byte data[] = new byte[1024];

                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (lenghtOfFile > 0) {
                        // Percent is computed in long arithmetic: after 512 of 2048 bytes, 512 *
                        // 100 / 2048 gives 25.
                        publishProgress((int) (total * 100 / lenghtOfFile));
                    }
                    output.write(data, 0, count);
                }

                output.flush();

                output.close();
                input.close();

                // Tell the media scanner about the new file so that it is
                // immediately available to the user.
                MediaScannerConnection.scanFile(activity, new String[] {ruta + fileName}, null, null);
                if (lenghtOfFile <= 0) {
                    publishProgress(100);
                }
                // A non-null result is the byte count written, which onPostExecute treats as
                // success.
                return total;
            } catch (Exception e) {
                AppLog.log("GuardarImagen", e.toString());
                // A failed download leaves no partial file behind
                if (path != null) new File(path).delete();
            } finally {
                // On success the streams were already closed above; on failure this closes
                // whatever was opened, and errors from close are ignored.
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (Exception e) {
                }
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                }
            }

            // Null tells onPostExecute that the download failed. Completion is reported through
            // progress instead.
            return null;
        }

        @Override
        protected void onPostExecute(Long result) {
            // A failed download closes the progress dialog and says so
            if (result == null) {
                // Only failure is handled here; on success the dialog was already dismissed by
                // onProgressUpdate.
                progressDialog.dismiss();
                Toast.makeText(activity, getString(R.string.error_descarga), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // The dialog is dismissed and the toast shown only when progress reaches the max of
            // 100, i.e. when the whole reported length has been read, or the download ends with
            // no length reported.
            progressDialog.setProgress(progress[0]);
            if (progressDialog.getProgress() == progressDialog.getMax()) {
                progressDialog.dismiss();
                Toast.makeText(activity, getString(R.string.fichero_descargado), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage(getString(R.string.descargando));
            progressDialog.setIndeterminate(false);
            // Max of 100 matches the percentage scale, so the check in onProgressUpdate fires when
            // 100 is published.
            progressDialog.setMax(100);
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
        }

    }

}
