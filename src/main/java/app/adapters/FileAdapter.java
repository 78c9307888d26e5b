/*
 * Lists downloadable files as rows that show "name (size)". Tapping a row whose item has a URL
 * opens a confirmation popup, and confirming starts a FileDownloadTask for that URL. getView
 * reuses recycled rows through a FileViewHolder kept in the row's tag, and it binds a click
 * listener that captures that row's FileItem. The download task streams the URL into a fixed
 * subfolder of the public Downloads directory and moves a horizontal ProgressDialog from 0 to 100.
 * Success is reported when progress reaches the maximum; failure is reported from onPostExecute.
 */
package app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellarel.app.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import java.net.HttpURLConnection;

import model.FileItem;
import task.BackgroundTask;
import util.AppLog;
import util.StringUtils;

public class FileAdapter extends ArrayAdapter<FileItem> {

    private final Activity activity;
    /**
     * This is the same list the ArrayAdapter superclass was given, so positions here match the
     * superclass count.
     */
    private ArrayList<FileItem> files;

    /**
     * Reassigned on every getView call, so it is only valid for the row currently being bound.
     */
    private FileViewHolder holder;

    public FileAdapter(Activity activity, ArrayList<FileItem> files) {
        super(activity, R.layout.row_fichero, files);
        this.activity = activity;
        this.files = files;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A null view means no recycled row is available, so the layout is inflated and a new
        // holder is attached as its tag; otherwise the holder is read back from that tag.
        if (view == null) {
            // Inflar layout
            view = LayoutInflater.from(activity).inflate(R.layout.row_fichero, parent, false);

            // Relacionar elementos
            holder = new FileViewHolder();
            holder.contentLayout = (LinearLayout) view.findViewById(R.id.contenido);
            holder.nameView = (TextView) view.findViewById(R.id.nombre_fichero);
            view.setTag(holder);
        } else holder = (FileViewHolder) view.getTag();

        // Propiedades
        final FileItem fileItem = files.get(position);
        if (fileItem != null) {
            // Name and size are shown only together: name "a.pdf" with size "2 MB" gives "a.pdf (2
            // MB)". If either is empty the text is cleared, so a recycled row does not keep an
            // older label.
            if (StringUtils.isNotEmpty(fileItem.getName()) && StringUtils.isNotEmpty(fileItem.getSize()))
                holder.nameView.setText(fileItem.getName() + " (" + fileItem.getSize() + ")");
            else holder.nameView.setText("");
            // A new listener on each bind replaces the recycled row's previous one, so a tap
            // always acts on the item at this position.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isNotEmpty(fileItem.getUrl())) {
                        // Abrir popup
                        final Dialog dialog = new Dialog(getContext());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.popup_pregunta);
                        dialog.setCancelable(true);
                        // Título
                        TextView title = (TextView) dialog.findViewById(R.id.titulo_popup);
                        title.setText(activity.getString(R.string.confirmar));
                        // Mensaje
                        TextView message = (TextView) dialog.findViewById(R.id.mensaje_popup);
                        // When the name or size is empty, the message view keeps whatever text the
                        // popup layout defines.
                        if (StringUtils.isNotEmpty(fileItem.getName()) && StringUtils.isNotEmpty(fileItem.getSize()))
                            message.setText(activity.getString(R.string.confirmacion_descarga, fileItem.getName() + " (" + fileItem.getSize() + ")"));
                        // Botones
                        FrameLayout no = (FrameLayout) dialog.findViewById(R.id.no);
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        FrameLayout si = (FrameLayout) dialog.findViewById(R.id.si);
                        // Confirming starts the download for this item's URL and closes the popup;
                        // the task then shows its own progress dialog.
                        si.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Descargar fichero
                                new FileDownloadTask().execute(fileItem.getUrl());
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            });
        } else {
            holder.nameView.setText("");
            // Removing the listener stops a recycled row from acting on an earlier item when this
            // position holds null.
            holder.contentLayout.setOnClickListener(null);
        }
        return view;
    }

    /**
     * Each execute call downloads one URL, taken from the first argument. The result and progress
     * callbacks both drive the progressDialog that is created with the task.
     */
    class FileDownloadTask extends BackgroundTask<String, Integer, Long> {
        ProgressDialog progressDialog = new ProgressDialog(activity);

        @Override
        protected Long doInBackground(String... strings) {
            HttpURLConnection conn = null;
            InputStream input = null;
            OutputStream output = null;
            String path = null;
            try {
                // Preparar URL
                String fileURL = strings[0];
                URL url = new URL(fileURL);
                conn = (HttpURLConnection) url.openConnection();
                // Redirects are followed, but the saved name still comes from the requested URL,
                // as the text after its last '/'; a URL ending in /docs/a.pdf saves as a.pdf.
                conn.setInstanceFollowRedirects(true);

                // Obtener nombre del fichero
                String fileName = fileURL.substring(fileURL.lastIndexOf('/') + 1);

                // Obtener tamaño
                int fileLength = conn.getContentLength();

                // Guardar fichero
                String directorio = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/LEVERADE/";
                // mkdir creates only the last folder, so this relies on the public Downloads
                // directory already existing.
                File dir = new File(directorio);
                if (!dir.exists()) dir.mkdir();
                // path is set only just before the output file is opened, so the catch block
                // deletes a file only once a target path exists.
                input = new BufferedInputStream(conn.getInputStream());
                path = directorio + fileName;
                output = new FileOutputStream(path);
                // Copies in 1 KB chunks. total is a long, so total * 100 does not overflow for
                // large files. For example, 512 of 2048 bytes publishes 25, and the final chunk
                // publishes exactly 100, which closes the dialog.
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Actualizar barra de carga
                    if (fileLength > 0) publishProgress((int) (total * 100 / fileLength));

                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // With no known length (getContentLength gave -1 or 0), nothing was published
                // inside the loop, so a single 100 is sent to close the dialog and show the
                // success message.
                if (fileLength <= 0) publishProgress(100);

                // Registrar fichero
                MediaScannerConnection.scanFile(activity, new String[]{directorio + fileName}, null, null);
                // The media scanner is told about the new file so other apps can see it. A
                // non-null byte count is what onPostExecute treats as success.
                return total;
            }
            catch(Exception ex){
                // Any exception lands here, and the method then falls through to return null,
                // which is the failure signal for onPostExecute.
                AppLog.error("GuardarImagen", ex.toString());
                // A failed download leaves no partial file behind
                if (path != null) new File(path).delete();
            }
            finally {
                // Closing streams the try block already closed does no harm; these closes matter
                // on the failure path, where the streams may still be open.
                try {
                    if (output != null) output.close();
                } catch (Exception ignored) {
                }
                try {
                    if (input != null) input.close();
                } catch (Exception ignored) {
                }
                if (conn != null) conn.disconnect();
            }
            return null;
        }

        /**
         * Success is handled in onProgressUpdate once the bar reaches its maximum, so this method
         * only reacts to a null result.
         */
        @Override
        protected void onPostExecute(Long result) {
            // A failed download (null) closes the progress dialog and says so
            if (result == null) {
                progressDialog.dismiss();
                Toast.makeText(activity, activity.getString(R.string.error_descarga), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressDialog.setProgress(progress[0]);
            // Max is 100 (set in onPreExecute), so the first update equal to 100 dismisses the
            // dialog and shows the downloaded message.
            if (progressDialog.getProgress() == progressDialog.getMax()) {
                progressDialog.dismiss();
                Toast.makeText(activity, activity.getString(R.string.fichero_descargado), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Sets up and shows the dialog before doInBackground runs; a max of 100 matches the
         * percentages that task publishes.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(activity.getString(R.string.descargando));
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setCancelable(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.show();
        }
    }

    /**
     * Keeps a row's child views so that recycled rows skip the findViewById lookups.
     */
    private static class FileViewHolder {
        LinearLayout contentLayout;
        TextView nameView;
    }
}
