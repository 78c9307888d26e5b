/*
 * Lets a user finish their profile after sign-up. onCreate fills the form from intent extras, and
 * the finish button posts the name, gender, email, chosen Google place id, an optional Base64
 * avatar and an estimated birth date to "perfil/editar". The avatar flow runs checkPlayServices,
 * then the storage permission check, then a camera-or-gallery dialog; each source writes into
 * tempPhotoFile, the crop screen edits that file, and onActivityResult decodes it. tempPhotoFile,
 * avatarBase64 and selectedCityId are shared across these steps and stay null until the user acts,
 * so the request carries them only once they are set. The finish button, back press and Up all
 * record the current time with setCompletaCuenta, and back and Up open Principal first unless the
 * activity was started with "principal" set.
 */
package com.bellarel.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.bellarel.app.componentes.CircleImageView;

import model.ApiResponse;
import app.adapters.PlaceAutocompleteAdapter;
import com.bumptech.glide.Glide;
import util.AppLog;
import util.StringUtils;
import analytics.Analytics;
import app.api.ServiceParser;
import request.ApiRequest;
import task.BackgroundTask;

import eu.janmuller.android.simplecropimage.CropImage;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CompletarDatosCuentaActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Content URI that FileProvider builds for the camera output; it is set only in captureImage.
     */
    private Uri photoUri;
    /**
     * Place id of the last autocomplete suggestion the user picked. It stays null until a pick,
     * and typing text alone never sets it, so a prefilled or typed city is not sent.
     */
    private String selectedCityId;
    /**
     * Shared working file. showImageSourceDialog sets it to a fixed name and captureImage replaces
     * it with a timestamped one. The gallery copy writes into it, the crop screen receives its
     * path, and the crop result is decoded from it.
     */
    private File tempPhotoFile;

    private int userId;
    private String email;
    private String name;
    private String birthDate;
    private String gender;
    private String location;
    /**
     * Set only after a crop result is decoded, and sent only when non-empty.
     */
    private String avatarBase64;
    private String avatarUrl;
    /**
     * Read from the "principal" extra and false when that extra is absent. It decides whether
     * leaving just finishes or opens Principal first.
     */
    private boolean isPrincipal;

    private CircleImageView profileImage;
    private CollapsingToolbarLayout collapsingToolbar;
    private AutoCompleteTextView cityInput;
    private RelativeLayout changeAvatarLayout;
    private Spinner ageSpinner, genderSpinner;
    private Button finishButton;
    private TextView yearsLabel;

    private Activity activity;

    protected GoogleApiClient apiClient;
    private PlaceAutocompleteAdapter cityAdapter;

    /**
     * Request code for the Play services error dialog. It is kept apart from the codes 1, 2 and 3
     * that the permission, picker, camera and crop results use.
     */
    private final int CLAVE_PERMISO_DRIVE = 1972;

    /**
     * Counts whole years by subtracting calendar years, then subtracts one more if this year's
     * anniversary is still ahead. Example: birth month 6 day 20 and today month 6 day 10, thirty
     * years later, gives 30 - 1 = 29. On the same month and day the anniversary counts as reached.
     */
    public static int computeYearsBetween(final Date dateNacimiento, final Date dateNow) {
        final Calendar birthDay = getCalendar(dateNacimiento);
        final Calendar today = getCalendar(dateNow);

        int years = today.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);

        if ((birthDay.get(Calendar.MONTH) > today.get(Calendar.MONTH))
                || (birthDay.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                && birthDay.get(Calendar.DATE) > today.get(Calendar.DATE))) {
            years--;
        }

        return years;
    }

    /**
     * Calendar.getInstance(Locale) uses the device's default time zone; only the YEAR, MONTH and
     * DATE fields are read from the result.
     */
    public static Calendar getCalendar(final Date date) {
        final Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }

    /**
     * Returns true only on SUCCESS. A resolvable error shows Google's dialog and returns false, so
     * the picker does not open on that tap. An unresolvable one finishes the activity.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(this, status, CLAVE_PERMISO_DRIVE)
                        .show();
            } else {
                AppLog.log("This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Guards the avatar picker. Without the permission it either explains first or requests
     * directly with code 1. The result arrives in onRequestPermissionsResult, which opens the
     * picker when the permission is granted. If the permission is already granted, the picker
     * opens at once.
     */
    private void checkStoragePermission() {
        if (!checkPlayServices()) {
            return;
        }

        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final Dialog dialog;
                dialog = new Dialog(this);
                dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_pregunta);
                dialog.setCancelable(true);
                ((TextView) dialog.findViewById(R.id.titulo_popup)).setText(getString(R.string.atencion));
                ((TextView) dialog.findViewById(R.id.mensaje_popup)).setText(R.string.msg_permiso_almacenamiento);
                FrameLayout no = (FrameLayout) dialog.findViewById(R.id.no);
                TextView txtNo = (TextView) dialog.findViewById(R.id.txt_bt_no);
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                txtNo.setTextColor(getResources().getColor(R.color.grisSilverChalice));
                FrameLayout si = (FrameLayout) dialog.findViewById(R.id.si);
                si.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // The dialog is dismissed before requesting. The same code 1 is used as on
                        // the direct path, so both results are handled in one place.
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    }
                });
                dialog.show();
            } else {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        } else {
            // Permission has already been granted
            showImageSourceDialog();
        }
    }

    /**
     * Uses request code 1; onActivityResult copies the picked image into tempPhotoFile before
     * cropping.
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 1);
    }

    /**
     * Resets tempPhotoFile on every call: the external storage root when it is mounted, otherwise
     * the app's files dir. Item 0 starts the camera and any other item opens the gallery, so the
     * order of R.array.opciones_avatar must match.
     */
    private void showImageSourceDialog() {
        String[] opciones = AppBellarel.getInstance().getResources().getStringArray(R.array.opciones_avatar);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, opciones);

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            tempPhotoFile = new File(this.getFilesDir(), "temp_photo.jpg");
        }

        AlertDialog.Builder dialogo = new AlertDialog.Builder(this);
        dialogo.setTitle(getString(R.string.seleccionaimagen));

        dialogo.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    captureImage();
                } else {
                    pickImageFromGallery();
                }
            }
        });
        AlertDialog dialog = dialogo.create();
        dialog.show();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.completa_cuenta));
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Hands tempPhotoFile's path to the crop screen as "image-path". aspectX and aspectY of 2 and
     * 2 give a square crop. The result returns with code 3.
     */
    private void cropImage() {
        final Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", tempPhotoFile.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 2);
        startActivityForResult(intent, 3);
    }

    /**
     * Gives each capture a new timestamped file so an earlier photo is not reused. getUriForFile
     * needs a provider with the authority package name plus ".fileprovider" whose paths cover that
     * file. If no camera app exists, the exception is only printed and nothing happens.
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        tempPhotoFile = new File(Environment.getExternalStorageDirectory(),
                "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempPhotoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        try {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Writing only bytesRead bytes keeps the
     * last partial chunk exact. An empty input writes nothing. Neither stream is closed here; the
     * caller owns them.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 = gallery pick, 2 = camera capture, 3 = crop. resultCode is
        // consulted only for the camera capture.
        switch (requestCode) {
            // The nested finally blocks close the output and then the input even if the copy
            // throws. Cropping starts only after both are closed, so the crop screen sees the
            // complete file. Any exception, including a cancelled pick whose data is null, skips
            // the crop.
            case 1:
                try {
                    InputStream inputStreamConvertImg;
                    FileOutputStream fileOutputStreamConvertImg;
                    inputStreamConvertImg = getContentResolver().openInputStream(data.getData());
                    try {
                        fileOutputStreamConvertImg = new FileOutputStream(tempPhotoFile);
                        try {
                            copyStream(inputStreamConvertImg, fileOutputStreamConvertImg);
                        } finally {
                            fileOutputStreamConvertImg.close();
                        }
                    } finally {
                        inputStreamConvertImg.close();
                    }
                    cropImage();
                } catch (Exception e) {
                }
                break;
            case 2:
                // A cancelled capture never reaches the crop screen.
                if (resultCode == RESULT_OK) {
                    cropImage();
                }
                break;
            case 3:
                // A null "image-path" ends handling. The bitmap is still decoded from
                // tempPhotoFile rather than from that path, then re-encoded as JPEG at quality 100
                // and Base64 DEFAULT, which inserts line breaks, before it is shown in
                // profileImage.
                if (data != null) {
                    try {
                        String path = data.getStringExtra("image-path");
                        if (path == null) {
                            return;
                        }
                        Bitmap bitmapImage = BitmapFactory.decodeFile(tempPhotoFile.getPath());
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] imageBytes = baos.toByteArray();
                        avatarBase64 = android.util.Base64.encodeToString(imageBytes, android.util.Base64.DEFAULT);
                        profileImage.setImageBitmap(bitmapImage);
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Both branches record the time and finish. Only the non-principal branch starts Principal
        // first.
        if (isPrincipal) {
            AppBellarel.getInstance().setCompletaCuenta(System.currentTimeMillis());
            finish();
        } else {
            Intent i = new Intent(activity, Principal.class);
            startActivity(i);
            AppBellarel.getInstance().setCompletaCuenta(System.currentTimeMillis());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.completar_datos_cuenta_activity);
        activity = this;
        // Each field is read only when its key is present. A null extras bundle throws inside the
        // try, which leaves every field at its default: 0, null or false.
        Bundle extra = getIntent().getExtras();
        try {
            if (extra.containsKey("id")) {
                userId = extra.getInt("id");
            }
            if (extra.containsKey("correo")) {
                email = extra.getString("correo");
            }
            if (extra.containsKey("nombre")) {
                name = extra.getString("nombre");
            }
            if (extra.containsKey("fecha_nacimiento")) {
                birthDate = extra.getString("fecha_nacimiento");
            }
            if (extra.containsKey("ubicacion")) {
                location = extra.getString("ubicacion");
            }
            if (extra.containsKey("sexo")) {
                gender = extra.getString("sexo");
            }
            if (extra.containsKey("avatar")) {
                avatarUrl = extra.getString("avatar");
            }
            if (extra.containsKey("principal")) {
                isPrincipal = extra.getBoolean("principal");
            }
        } catch (Exception e) {
        }
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // with client id 0, and connection failures go to onConnectionFailed.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addApi(Places.GEO_DATA_API)
                .build();

        profileImage = (CircleImageView) findViewById(R.id.perfil_imagen);
        if (StringUtils.isNotEmpty(avatarUrl))
            Glide.with(profileImage).load(avatarUrl).into(profileImage);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitleEnabled(false);
        // Returning true consumes every touch, so touches on the collapsing toolbar are not passed
        // on.
        collapsingToolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        cityInput = (AutoCompleteTextView) findViewById(R.id.edit_ciudad);
        cityInput.setOnItemClickListener(cityItemClickListener);
        // Suggestions come through apiClient, and picks are handled by cityItemClickListener. The
        // prefilled location below is plain text only and does not set selectedCityId.
        cityAdapter = new PlaceAutocompleteAdapter(this, apiClient, null, null);
        cityInput.setAdapter(cityAdapter);
        if (StringUtils.isNotEmpty(location)) {
            cityInput.setText(location);
        }

        genderSpinner = (Spinner) findViewById(R.id.spinner_sexo);
        String[] genero = new String[]{getString(R.string.hombre), getString(R.string.mujer)};
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(this, R.layout.spinner_blanco, genero);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);
        // Maps "1" to position 0 (hombre) and "0" to position 1 (mujer). "2" and any other value
        // keep the default position 0. onPreExecute maps back: position 0 sends "1" and anything
        // else sends "0".
        if (StringUtils.isNotEmpty(gender)) {
            if (!gender.equals("2")) {
                if (gender.equals("1")) {
                    genderSpinner.setSelection(0);
                } else if (gender.equals("0")) {
                    genderSpinner.setSelection(1);
                }
            }
        }
        changeAvatarLayout = (RelativeLayout) findViewById(R.id.cambiar_avatar);
        changeAvatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkStoragePermission();
            }
        });
        finishButton = (Button) findViewById(R.id.bt_terminar);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time is recorded before the request runs, so it is stored even if the
                // request fails.
                AppBellarel.getInstance().setCompletaCuenta(System.currentTimeMillis());
                new EditProfileTask().execute();
            }
        });

        setupToolbar();

        yearsLabel = (TextView) findViewById(R.id.text_anios);
        yearsLabel.setText(StringUtils.format(getResources().getString(R.string.anios)));
        ageSpinner = (Spinner) findViewById(R.id.spinner_edad);

        // Position 0 is the placeholder and ages 14 to 99 fill positions 1 to 86. onPreExecute
        // treats position 0 as no age chosen.
        List<String> listEdad = new ArrayList<>();

        listEdad.add(activity.getString(R.string.seleccionar));

        for (int i = 14; i <= 99; ++i) {
            listEdad.add("" + i);
        }

        String[] dataEdad = listEdad.toArray(new String[listEdad.size()]);
        ArrayAdapter<String> edadAdapter = new ArrayAdapter<>(this, R.layout.spinner_blanco, dataEdad);
        edadAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ageSpinner.setAdapter(edadAdapter);

        // Parses yyyy-MM-dd, computes the age and looks up its string: age 30 sits at position 30
        // - 14 + 1 = 17. ArrayAdapter.getPosition returns -1 for ages outside 14 to 99. An
        // unparseable date selects the placeholder.
        if (StringUtils.isNotEmpty(birthDate)) {
            try {
                Date oldDate = (new SimpleDateFormat("yyyy-MM-dd")).parse(birthDate);
                Date currentDate = Calendar.getInstance().getTime();
                int age = computeYearsBetween(oldDate, currentDate);
                int pos = edadAdapter.getPosition("" + age);
                ageSpinner.setSelection(pos);
            } catch (ParseException e) {
                ageSpinner.setSelection(0);
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirrors onBackPressed for the Up button. It returns true for every item, so no item reaches
     * the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (isPrincipal) {
                AppBellarel.getInstance().setCompletaCuenta(System.currentTimeMillis());
                finish();
            } else {
                Intent i = new Intent(activity, Principal.class);
                startActivity(i);
                AppBellarel.getInstance().setCompletaCuenta(System.currentTimeMillis());
                finish();
            }
        }
        return true;
    }

    /**
     * Stores the picked place id, which is the only part of the pick that is sent. The details
     * fetch goes to cityDetailCallback. A null item clears the id.
     */
    private AdapterView.OnItemClickListener cityItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final AutocompletePrediction item = cityAdapter.getItem(position);
            if (item != null) {
                final String placeId = item.getPlaceId();
                Places.GeoDataApi.getPlaceById(apiClient, placeId).setResultCallback(cityDetailCallback);
                selectedCityId = item.getPlaceId();
            } else
                selectedCityId = null;
        }
    };

    /**
     * A PlaceBuffer must be released after use, so it is released on both outcomes; nothing from
     * it is read.
     */
    private ResultCallback<PlaceBuffer> cityDetailCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess()) {
                places.release();
                return;
            } else {
                places.release();
                return;
            }
        }
    };

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Only request code 1 is handled. An empty grantResults array, from an interrupted request, is
     * treated like a denial, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showImageSourceDialog();
                }
                break;
            }
        }
    }

    /**
     * onPreExecute fills the request from the form, doInBackground sends it and parses the reply
     * with parseModeloComprobado, and any exception yields null. onPostExecute leaves the screen
     * only on a non-null response.
     */
    private class EditProfileTask extends BackgroundTask<String, Void, ApiResponse> {
        private final ApiRequest request;

        EditProfileTask() {
            request = new ApiRequest("perfil/editar");
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            try {
                return ServiceParser.parseModeloComprobado(request.send());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ApiResponse apiResponse) {
            if (apiResponse != null) {
                // Analytics is skipped while AppLog.debug is set.
                if (!AppLog.debug) Analytics.trackEvent("UX","complete-profile","complete-profile");
                if (isPrincipal) {
                    finish();
                } else {
                    Intent i = new Intent(activity, Principal.class);
                    startActivity(i);
                    finish();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // name comes only from the extras and is added even when null. Gender is always sent,
            // and the other fields only when set.
            request.addParam("nombre", name);
            if (genderSpinner.getSelectedItemPosition() == 0) {
                request.addParam("sexo", "1");
            } else {
                request.addParam("sexo", "0");
            }
            if (StringUtils.isNotEmpty(email))
                request.addParam("email", email);
            if (selectedCityId != null) {
                request.addParam("id_ubicacion_google", selectedCityId);
            }
            if (StringUtils.isNotEmpty(avatarBase64)) {
                request.addParam("avatar", avatarBase64);
            }
            // Sends an estimated birth date of January first: the current year minus the selected
            // age, written "-1-1" without zero padding. Example: age 30 gives the current year
            // minus 30 followed by "-1-1". The placeholder sends no date.
            if (ageSpinner.getSelectedItemPosition() != 0) {
                if (StringUtils.isNotEmpty(ageSpinner.getSelectedItem().toString())) {
                    Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    request.addParam("nacimiento", "" + (year - Integer.parseInt(ageSpinner.getSelectedItem().toString())) + "-1-1");
                }
            }
        }
    }
}
