/*
 * Shows the current user's profile in an editable form and saves it back to the server.
 * LoadProfileTask fetches the profile and fills the fields. It also keeps two copies,
 * originalProfile and editedProfile. hasChanges copies the form into editedProfile and compares
 * the two copies field by field, and SaveProfileTask sends editedProfile. Avatar changes go
 * through a chain of activity results (gallery or camera, then crop), with tempFile as the shared
 * file at each step. City suggestions come from the Google Places API, and the selected place id
 * is sent with the save.
 */
package com.bellarel.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.bellarel.app.componentes.CircleImageView;

import model.ApiResponse;
import model.UserProfile;

import eu.janmuller.android.simplecropimage.CropImage;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import app.api.ServiceParser;
import app.adapters.PlaceAutocompleteAdapter;
import com.bumptech.glide.Glide;
import request.ApiRequest;
import task.BackgroundTask;
import util.AppLog;
import util.ProgressDialogs;
import util.StringUtils;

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
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Implements the click listener for the photo button and the birth date field, and the
 * connection-failure listener that enableAutoManage in onCreate requires.
 */
public class ConfiguracionPerfilActivity extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    private CircleImageView avatarView;
    private EditText nameField;
    private EditText emailField;
    private Spinner nationalitySpinner;
    /**
     * Birth date as picked in the date picker, in year-month-day order; copied into editedProfile
     * on OK.
     */
    private String birthDate;
    /**
     * ISO country code matched from the nationality spinner's display name; updated both by the
     * spinner listener and by hasChanges.
     */
    private String countryCode;
    private EditText birthDateField;
    private Spinner genderSpinner;
    private RelativeLayout changePhotoButton;
    private Context context;
    private Activity activity;
    /**
     * Content URI handed to the camera app so it writes the photo into tempFile.
     */
    private Uri photoUri;
    /**
     * Base64 JPEG of the cropped avatar; non-empty only after a crop has finished, which lets
     * SaveProfileTask tell a new image from the URL loaded from the server.
     */
    private String avatarBase64;
    /**
     * Working image file shared by the gallery copy, the camera capture, the crop step and the
     * final decode; each step must see the same file.
     */
    private File tempFile;
    /**
     * Google place id of the last chosen city suggestion, or null if none; sent as
     * id_ubicacion_google when saving.
     */
    private String placeId;

    /**
     * Both are copies of the loaded profile; originalProfile stays as loaded while editedProfile
     * receives the form values, so hasChanges can diff them.
     */
    private UserProfile originalProfile;
    private UserProfile editedProfile;

    /**
     * Places client, created with enableAutoManage so its connection follows this activity's
     * lifecycle; used by the autocomplete adapter and the place lookup.
     */
    protected GoogleApiClient apiClient;
    private PlaceAutocompleteAdapter placeAdapter;
    private AutoCompleteTextView cityField;
    /**
     * Sorted display names of all ISO countries; positions match the nationality spinner, which is
     * how findCountryIndex turns a code into a selection.
     */
    ArrayList<String> countryNames = new ArrayList<>();

    /**
     * Returns true only when Play services reports SUCCESS. A resolvable error shows the library's
     * dialog, and any other error logs and finishes the activity; both cases return false, so the
     * photo flow stops.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this,  result, 1972).show();
            } else {
                AppLog.log("This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Copies until read returns -1, writing only the bytes read in each pass. Neither stream is
     * closed here; the caller closes both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Builds an OK/Cancel dialog around a plain DatePicker; only OK changes the stored date and
     * the field.
     */
    private void showDatePicker() {
        final DatePicker datePicker = new DatePicker(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // getMonth is zero-based and goes through StringUtils.formatMonth, while the day
                // is a bare int, so day 5 is written as "5", not "05".
                birthDate = datePicker.getYear() + "-" + StringUtils.formatMonth(datePicker.getMonth()) + "-" + datePicker.getDayOfMonth();
                editedProfile.setBirthDate(birthDate);
                // The field shows day/month/year, while birthDate keeps year-month-day for the
                // server.
                birthDateField.setText(datePicker.getDayOfMonth() + "/" + StringUtils.formatMonth(datePicker.getMonth()) + "/" + datePicker.getYear());
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppLog.log("Picker", "Cancelled!");
            }
        });

        builder.setView(datePicker).show();
    }

    /**
     * Result arrives in onActivityResult with request code 1, where the picked content is copied
     * into tempFile.
     */
    private void pickImageFromGallery() {
        Intent pickImage = new Intent(Intent.ACTION_PICK);
        pickImage.setType("image/*");
        startActivityForResult(pickImage, 1);
    }

    /**
     * Lists the avatar source options and picks the default tempFile before either source is
     * chosen. The gallery path writes into this file, while the camera path replaces it with its
     * own file.
     */
    private void showImageSourceDialog() {
        String[] options = AppBellarel.getInstance().getResources().getStringArray(R.array.opciones_avatar);
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, options);

        // Uses external storage when it is mounted and falls back to the app's internal files
        // directory otherwise.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
            tempFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        else
            tempFile = new File(getFilesDir(), "temp_photo.jpg");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.seleccionaimagen));

        // Index 0 of the options array starts the camera; any other index opens the gallery.
        builder.setAdapter(itemsAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                if (i == 0) {
                    captureImage();
                } else {
                    pickImageFromGallery();
                }
            }
        });

        builder.create().show();
    }

    /**
     * Runs only after Play services is available. Then it either shows the source dialog at once
     * (permission granted), shows an explanation popup before asking, or asks directly. The answer
     * comes back in onRequestPermissionsResult with request code 1.
     */
    private void checkStoragePermissionAndPick() {
        if (checkPlayServices()) {

            int permisoAlmacenamiento = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permisoAlmacenamiento != PackageManager.PERMISSION_GRANTED) {
                //Comprobamos si es caso de requerir permiso
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Shown only when the system says a rationale is due, in practice after an
                    // earlier denial; "no" only dismisses it.
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.popup_pregunta);
                    dialog.setCancelable(true);

                    TextView titulo = (TextView) dialog.findViewById(R.id.titulo_popup);
                    titulo.setText(getString(R.string.atencion));

                    TextView mensaje = (TextView) dialog.findViewById(R.id.mensaje_popup);
                    mensaje.setText(R.string.msg_permiso_almacenamiento);

                    FrameLayout no = (FrameLayout) dialog.findViewById(R.id.no);
                    TextView txt_no = (TextView) dialog.findViewById(R.id.txt_bt_no);
                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    txt_no.setTextColor(getResources().getColor(R.color.grisSilverChalice));

                    FrameLayout si = (FrameLayout) dialog.findViewById(R.id.si);
                    si.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The popup is dismissed before the system permission prompt so the
                            // two do not stack.
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                    });

                    dialog.show();
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            } else {
                // Permission already held, so the choice between camera and gallery comes up
                // straight away.
                showImageSourceDialog();
            }
        }
    }

    /**
     * Converts a code such as "ES" to its display name in the device language and looks for that
     * exact string in countryNames. The names were built with getDisplayCountry in the same
     * locale, so they line up.
     */
    private int findCountryIndex(String countryCode) {
        Locale locale = new Locale("", countryCode);
        String country = locale.getDisplayName();
        int i = 0;
        for (i = 0; i < countryNames.size(); i++) {
            if (countryNames.get(i).equals(country)) {
                return i;
            }
        }
        // An unknown or empty code falls back to position 0, the first country alphabetically,
        // rather than failing.
        return 0;
    }

    /**
     * Hands tempFile's path to CropImage. The crop result comes back with request code 3, and the
     * image is then read back from tempFile.
     */
    private void cropImage() {

        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", tempFile.getPath());
        intent.putExtra("scale", true);
        // Equal X and Y ratios of 2 give a square crop, which suits the circular avatar view.
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 2);

        startActivityForResult(intent, 3);
    }

    /**
     * Null-safe string equality: two nulls count as equal, one null as different, otherwise
     * compareTo == 0, which matches equals.
     */
    private boolean equalStrings(String s1, String s2) {
        if (s1 == null && s2 == null) {
            return true;
        }
        if (s1 == null && s2 != null) {
            return false;
        }
        if (s1 != null && s2 == null) {
            return false;
        }
        return (s1.compareTo(s2) == 0) ? true : false;
    }

    /**
     * Points the camera at a fresh file and gets the result back with request code 2.
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A timestamped name such as tmp_avatar_<millis>.jpg replaces tempFile, so the later crop
        // reads this file and not the one chosen in the source dialog.
        tempFile = new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        // FileProvider needs a provider declared under the authority "<package>.fileprovider", and
        // tempFile must be in a path that provider exposes.
        photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        try {
            intent.putExtra("return-data", true);
            // If no app can handle the capture intent, the exception is printed and nothing else
            // happens.
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also copies name, email, city, nationality and gender from the widgets into editedProfile as
     * a side effect, so SaveProfileTask sends current values after this runs. Returns false until
     * both profiles exist, and otherwise returns true at the first field that differs.
     */
    public boolean hasChanges() {
        if (editedProfile != null && originalProfile != null) {
            editedProfile.setName(nameField.getText().toString());
            editedProfile.setEmail(emailField.getText().toString());
            editedProfile.setCity(cityField.getText().toString());

            // Scans every ISO code for one whose display name equals the selected entry; if none
            // matches, the previous nationality is kept.
            String[] isoCountries = Locale.getISOCountries();
            for (String code : isoCountries) {
                Locale locale = new Locale("", code);
                String country = locale.getDisplayCountry();
                if (country.equals(nationalitySpinner.getSelectedItem().toString())) {
                    countryCode = code;
                    editedProfile.setNationality(countryCode);
                }
            }
            // The first spinner entry (the hombre string) maps to gender "1" and the second to
            // "0", which mirrors how LoadProfileTask selects the spinner.
            int pos = genderSpinner.getSelectedItemPosition();
            if (pos == 0) {
                editedProfile.setGender("1");
            } else {
                editedProfile.setGender("0");
            }

            // Avatar and birth date are not read from widgets here; they differ only if the crop
            // result or the date picker has already written them into editedProfile.
            if (!equalStrings(editedProfile.getName(), originalProfile.getName())) {
                return true;
            }
            if (!equalStrings(editedProfile.getAvatar(), originalProfile.getAvatar())) {
                return true;
            }
            if (!equalStrings(editedProfile.getBirthDate(), originalProfile.getBirthDate())) {
                return true;
            }
            if (!equalStrings(editedProfile.getGender(), originalProfile.getGender())) {
                return true;
            }
            if (!equalStrings(editedProfile.getEmail(), originalProfile.getEmail())) {
                return true;
            }
            if (!equalStrings(editedProfile.getCity(), originalProfile.getCity())) {
                return true;
            }
            if (!equalStrings(editedProfile.getNationality(), originalProfile.getNationality())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks whether to save before leaving; both answers close the activity.
     */
    public void showUnsavedDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_pregunta);
        dialog.setCancelable(true);

        TextView titulo = (TextView) dialog.findViewById(R.id.titulo_popup);
        titulo.setText(getString(R.string.guardar));

        TextView mensaje = (TextView) dialog.findViewById(R.id.mensaje_popup);
        mensaje.setText(getString(R.string.deseaguardarcambios));

        FrameLayout no = (FrameLayout) dialog.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cerrar el activity sin guardar
                Intent i = new Intent();
                // Result code 99 with actualizar=false tells the calling screen nothing was saved.
                i.putExtra("actualizar", false);
                setResult(99, i);

                finish();
                dialog.dismiss();

            }
        });

        FrameLayout si = (FrameLayout) dialog.findViewById(R.id.si);
        si.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ejecutar guardar cambios
                new SaveProfileTask().execute(new String[0]);

                // The save task has already started and keeps running after finish; its result
                // toast uses the application context, not this activity.
                finish();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Handles the three steps of the avatar chain: 1 is the gallery, 2 is the camera, 3 is the
     * crop. Codes 1 and 2 both end in cropImage on tempFile.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap photo;
        switch (requestCode) {
            case 1: // Caso de que fuera obtenida via galeria
                try {
                    // Copies the picked content into tempFile so CropImage gets a file path. A
                    // cancelled pick (null data) or an I/O error goes to the empty catch, and no
                    // crop starts.
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                        try {
                            copyStream(inputStream, fileOutputStream);
                        } finally {
                            fileOutputStream.close();
                        }
                    } finally {
                        inputStream.close();
                    }

                    // Runs only when the copy completed, because any exception skips it.
                    cropImage();
                } catch (Exception e) {
                }

                break;
            case 2: // Caso de que fuera obtenido via camara
                // The camera has already written into tempFile through EXTRA_OUTPUT, so only
                // RESULT_OK needs checking before cropping.
                if (resultCode == RESULT_OK) cropImage();
                break;
            case 3: // Viene del CropImage()
                // A cancelled crop returns no data or no image-path, and the current avatar is
                // left unchanged.
                if (data == null) return;

                String path = data.getStringExtra("image-path");
                if (path == null) {
                    return;
                }

                try {
                    // Decodes tempFile rather than the returned path; the crop was started on that
                    // same path. A failed decode leaves photo null, and the catch swallows the
                    // resulting exception.
                    photo = BitmapFactory.decodeFile(tempFile.getPath());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    byte[] imageBytes = baos.toByteArray();
                    // Codificamos la imagen en Base64
                    avatarBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    // Setting the avatar to the Base64 text makes hasChanges see it differ from
                    // the loaded URL, and together with avatarBase64 it enables the avatar
                    // parameter in SaveProfileTask.
                    editedProfile.setAvatar(avatarBase64);


                    avatarView.setImageBitmap(photo);
                } catch (Exception e) {
                }

        }
    }

    /**
     * Receives the place details requested on a city selection; the buffer is released on both
     * paths and its contents are not read.
     */
    private ResultCallback<PlaceBuffer> placeResultCallback = new ResultCallback<PlaceBuffer>() {

        @Override
        public void onResult(PlaceBuffer places) {

            if (!places.getStatus().isSuccess()) {
                places.release();
                return;
            }
            places.release();
        }
    };

    /**
     * Listener that handles selections from suggestions from the AutoCompleteTextView that
     * displays Place suggestions.
     * Gets the place id of the selected item and issues a request to the Places Geo Data API to retrieve more details about the place.
     *
     * @see PlaceBuffer
     */
    private AdapterView.OnItemClickListener placeClickListener = new AdapterView.OnItemClickListener() {
        // The place id is stored whatever the details lookup returns. A null item clears it so
        // SaveProfileTask leaves out id_ubicacion_google.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Retrieve the place ID of the selected item from the Adapter.
            final AutocompletePrediction item = placeAdapter.getItem(position);
            if (item != null) {
                final String placeId = item.getPlaceId();
                // Issue a request to the Places Geo Data API to retrieve a Place object with
                // additional details about the place.
                Places.GeoDataApi.getPlaceById(apiClient, placeId).setResultCallback(placeResultCallback);
                ConfiguracionPerfilActivity.this.placeId = item.getPlaceId();
            } else {
                ConfiguracionPerfilActivity.this.placeId = null;
            }
        }
    };


    /**************************************************************
     *                      CALLBACKS
     **************************************************************/

    @Override
    public void onClick(View view) {
        // Both views registered this activity as their listener, so identity comparison picks the
        // action.
        if (view == changePhotoButton) {
            checkStoragePermissionAndPick();
        } else if (view == birthDateField) {
            showDatePicker();
        }
    }


    /**
     * Sets up the Places client, the form views and both spinners, then starts loading the
     * profile. The load comes last because its onPostExecute writes into these views and reads
     * countryNames.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracion_perfil_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(StringUtils.format(getResources().getString(R.string.datosperfil)));

        context = this;
        activity = this;

        // enableAutoManage connects and disconnects the client with the activity's lifecycle and
        // reports failures to onConnectionFailed.
        apiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, 0, this).addApi(Places.GEO_DATA_API).build();

        nationalitySpinner = (Spinner) findViewById(R.id.spinner_nacionalidad);
        genderSpinner = (Spinner) findViewById(R.id.spinner_sexo);
        birthDateField = (EditText) findViewById(R.id.edit_fecha);
        birthDateField.setOnClickListener(this);
        changePhotoButton = (RelativeLayout) findViewById(R.id.bt_cambiar_foto);
        changePhotoButton.setOnClickListener(this);
        avatarView = (CircleImageView) findViewById(R.id.imagen_usuario);
        nameField = (EditText) findViewById(R.id.edit_nombre);
        emailField = (EditText) findViewById(R.id.edit_correo);
        cityField = (AutoCompleteTextView) findViewById(R.id.edit_ciudad);
        cityField.setOnItemClickListener(placeClickListener);

        placeAdapter = new PlaceAutocompleteAdapter(this, apiClient, null, null);
        cityField.setAdapter(placeAdapter);

        // Builds the nationality list from every ISO code's display name and sorts it;
        // findCountryIndex depends on this order.
        String[] isoCountries = Locale.getISOCountries();
        for (String code : isoCountries) {
            Locale locale = new Locale("", code);
            String country = locale.getDisplayCountry();
            countryNames.add(country);
        }
        Collections.sort(countryNames);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_blanco, countryNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        nationalitySpinner.setAdapter(dataAdapter);
        // Keeps countryCode in step with the selection, using the same name-to-code scan as
        // hasChanges.
        nationalitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View v, int position, long id) {
                String[] isoCountries = Locale.getISOCountries();
                for (String code : isoCountries) {
                    Locale locale = new Locale("", code);
                    String country = locale.getDisplayCountry();
                    if (country.equals(arg0.getItemAtPosition(position).toString())) {
                        countryCode = code;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
        // carga la lista del spinner
        String[] genders = {context.getString(R.string.hombre), context.getString(R.string.mujer)};

        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(this, R.layout.spinner_blanco, genders);
        dataAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(dataAdapter2);
        // Not focusable, so a tap goes to onClick and opens the date picker instead of the
        // keyboard.
        birthDateField.setFocusable(false);
        Calendar calendar = Calendar.getInstance();
        new LoadProfileTask().execute(new String[0]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.configuracion_perfil_activity, menu);
        return true;
    }

    /**
     * Override para capturar el boton "atras" del movil
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // if keyCode is the of back button
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back runs the same unsaved-changes check as the Up button and always consumes the
            // key.
            if (hasChanges()) showUnsavedDialog();
            else finish();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up (home) behaves like back: prompt when there are changes, close otherwise.
            if (hasChanges()) showUnsavedDialog();
            else finish();
            return true;
        }
        if (id == R.id.action_guardar) {
            // Saves only when hasChanges finds a difference, and closes either way; the save keeps
            // running after the activity finishes.
            if (hasChanges()) {
                new SaveProfileTask().execute(new String[0]);
                finish();
            } else {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                // Code 1 matches the storage permission request; an empty or denied result leaves
                // the screen as it is.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showImageSourceDialog();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Fetches the profile of the current user in the background and fills the form with it on the
     * UI thread.
     */
    private class LoadProfileTask extends BackgroundTask<String, Void, UserProfile> {

        private final ApiRequest request;
        Dialog dialog;

        LoadProfileTask() {
            request = new ApiRequest("usuarios/perfil");
        }

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialogs.show(activity);
        }

        @Override
        protected UserProfile doInBackground(String... params) {
            try {
                request.addParam("user_id", AppBellarel.getInstance().getCurrentUser().getId());
                // Sends the request with the argument 5 and parses the reply with
                // ServiceParser.parseFriend; any exception is printed and yields null.
                String response = request.send(5);
                return ServiceParser.parseFriend(response, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(UserProfile result) {
            // Two separate copies, so edits to editedProfile never change the baseline hasChanges
            // compares against.
            originalProfile = new UserProfile(result);
            editedProfile = new UserProfile(result);

            // The progress dialog is closed before any field is filled, even when the load failed.
            dialog.cancel();

            // A null result leaves the form empty. A loaded profile is also stored on the
            // application object, and only non-empty fields overwrite the widgets.
            if (result != null) {
                AppBellarel.getInstance().setAlguien(true);
                AppBellarel.getInstance().setUserProfile(result);
                if (StringUtils.isNotEmpty(result.getName())) {
                    nameField.setText(result.getName());
                }
                if (StringUtils.isNotEmpty(result.getAvatar())) {

                    String avatarUrl = result.getAvatar();
                    Glide.with(avatarView).load(avatarUrl).into(avatarView);
                }
                if (StringUtils.isNotEmpty(result.getEmail())) {
                    emailField.setText(result.getEmail());
                }
                if (StringUtils.isNotEmpty(result.getBirthDate())) {
                    Date date = null;
                    String formattedDate = result.getBirthDate();
                    try {
                        // Reformats the server date for display, for example "1990-03-05" becomes
                        // "05/03/1990"; if parsing fails, formattedDate keeps the raw text and
                        // that is shown.
                        date = new SimpleDateFormat("yyyy-MM-dd").parse(result.getBirthDate());
                        formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(date);
                    } catch (ParseException e) {
                        birthDateField.setText(result.getBirthDate());
                        e.printStackTrace();
                    }
                    birthDateField.setText(formattedDate);
                }
                if (StringUtils.isNotEmpty(result.getCity())) {
                    cityField.setText(result.getCity());
                }
                if (StringUtils.isNotEmpty(result.getNationality())) {
                    // A missing nationality selects the entry found for "ES".
                    nationalitySpinner.setSelection(findCountryIndex(result.getNationality()));
                } else {
                    nationalitySpinner.setSelection(findCountryIndex("ES"));
                }

                // "1" selects the first gender entry; any other value selects the second, matching
                // the mapping in hasChanges.
                if (result.getGender().equals("1")) {
                    genderSpinner.setSelection(0);
                } else {
                    genderSpinner.setSelection(1);
                }
            }
        }

    }// LoadProfileTask

    /**
     * Posts editedProfile to perfil/editar and shows the server's message. It reads editedProfile
     * as hasChanges last left it, so that method must run first.
     */
    private class SaveProfileTask extends BackgroundTask<String, Void, ApiResponse> {

        private final ApiRequest request;

        SaveProfileTask() {
            request = new ApiRequest("perfil/editar");
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            try {
                request.addParam("nombre", editedProfile.getName());
                request.addParam("sexo", editedProfile.getGender());
                // An empty email stops the save: a toast is posted to the UI thread and null is
                // returned, so no request goes out and onPostExecute shows nothing.
                if (StringUtils.isNotEmpty(editedProfile.getEmail())) {
                    request.addParam("email", editedProfile.getEmail());
                } else {
                    activity.runOnUiThread(() -> Toast.makeText(activity, getString(R.string.introducir_email), Toast.LENGTH_LONG).show());
                    return null;
                }
                // Only a city chosen from the suggestions adds the place id; typed text alone does
                // not.
                if (placeId != null) {
                    request.addParam("id_ubicacion_google", placeId);
                }
                // Requires avatarBase64 as well, so an unchanged avatar URL from the server is not
                // sent back as the avatar.
                if (StringUtils.isNotEmpty(editedProfile.getAvatar()) && StringUtils.isNotEmpty(avatarBase64))
                    request.addParam("avatar", editedProfile.getAvatar());

                // Nationality and birth date are compared with the empty string directly, so they
                // need non-null values; postal code and municipality below are null-checked first.
                if (!editedProfile.getNationality().equals("")) {
                    request.addParam("nacionalidad", editedProfile.getNationality());
                }

                if (!editedProfile.getBirthDate().equals("")) {
                    request.addParam("nacimiento", editedProfile.getBirthDate());
                }
                if (editedProfile.getPostalCode() != null && !editedProfile.getPostalCode().equals(""))
                    request.addParam("cp", editedProfile.getPostalCode());
                if (editedProfile.getMunicipality() != null && !editedProfile.getMunicipality().equals(""))
                    request.addParam("municipio", editedProfile.getMunicipality());


                // Parses the reply with parseSendCommand; any exception is printed and yields
                // null.
                return ServiceParser.parseSendCommand(request.send());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            // A null result, whether from a missing email or a failed request, shows no message;
            // otherwise the server message is logged and shown through the application context.
            if (result != null) {
                AppLog.log(result.getMessage());
                Toast.makeText(AppBellarel.getInstance().getApplicationContext(), result.getMessage(), Toast.LENGTH_LONG).show();
            }
        }

    }// SaveProfileTask

}
