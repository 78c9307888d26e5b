/*
 * Shows the signed-in user's own profile: a header with name, age and location, top level and
 * avatar, above four swipeable tabs for activities, competitions, levels and stats. onCreate
 * builds the pager and tabs, then ProfileLoadTask fetches the profile, stores it in the
 * application singleton and fills the header. Tapping the avatar runs a chain: Play services
 * check, storage permission, a camera-or-gallery choice, then cropping. The cropped image is
 * Base64-encoded into avatarBase64 and sent by AvatarUploadTask. The steps share tempFile and are
 * routed through onActivityResult by request codes 1 (camera), 2 (crop) and 3 (gallery).
 */
package com.bellarel.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import analytics.Analytics;

import app.api.ServiceParser;
import app.tournament.ActivitiesFragment;
import app.tournament.LevelsFragment;
import app.tournament.PlayerStatsFragment;
import app.tournament.UserCompetitionsFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import eu.janmuller.android.simplecropimage.CropImage;

import com.bumptech.glide.Glide;

import model.ApiResponse;
import model.Level;
import model.UserProfile;

import request.ApiRequest;

import task.BackgroundTask;

import util.AppLog;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PerfilActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private TextView sportText;
    private TextView ageLocationText;
    private TextView levelText;
    private TextView titleText;
    private LinearLayout levelsLayout;
    private Activity activity;
    private TextView levelValueText;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView avatarImage;
    /**
     * Image being worked on: the camera writes here, or the gallery copy lands here. cropImage
     * passes its path on, and the crop result is decoded from it.
     */
    private File tempFile;
    /**
     * Content URI that hands tempFile to the camera app through the FileProvider.
     */
    private Uri cropUri;
    ArrayAdapter<String> optionsAdapter = null;
    /**
     * Carries the encoded avatar from onActivityResult to AvatarUploadTask, which reads it on its
     * background thread after execute() is called.
     */
    private String avatarBase64;

    /**
     * Returns true only when Play services report SUCCESS. Otherwise it either shows the library's
     * resolution dialog (request code 1972) or, for unresolvable errors, finishes the activity; in
     * both cases the caller stops.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {

                googleApiAvailability.getErrorDialog(this, status, 1972).show();
            } else {
                AppLog.log("This device is not supported.");
                finish();
            }
            return false;
        }

        return true;
    }

    /**
     * Copies until read() returns -1, in chunks of at most 1024 bytes; a 2500-byte source with
     * full reads takes writes of 1024, 1024 and 452. Neither stream is closed here, so the caller
     * owns closing both.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }

    }

    /**
     * Result arrives in onActivityResult as request code 3, where the picked content is copied
     * into tempFile.
     */
    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 3);
    }

    /**
     * tempFile is set before the dialog opens so the gallery branch has a target. It uses external
     * storage when mounted, else app-private storage. The camera branch later replaces it with its
     * own timestamped file.
     */
    private void showAvatarOptions() {
        String[] opciones = AppBellarel.getInstance().getResources().getStringArray(R.array.opciones_avatar);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.select_dialog_item, opciones);
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (sdCardExist) {
            tempFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            tempFile = new File(activity.getFilesDir(), "temp_photo.jpg");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(getString(R.string.seleccionaimagen));

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Position 0 of the option array is the camera, and any other position opens the
                // gallery.
                if (item == 0) {
                    captureImage();
                } else {
                    pickImageFromGallery();
                }
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Entry point for the avatar tap. If Play services are missing, nothing further happens. With
     * write permission already granted, the options dialog opens at once. Otherwise permission is
     * requested with code 1, after an explanatory dialog when the platform says a rationale should
     * be shown. The grant is handled in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        if (!checkPlayServices())
            return;
        int permissionCheck = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final Dialog dialogConfirm = new Dialog(this);
                dialogConfirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogConfirm.setContentView(R.layout.popup_pregunta);
                dialogConfirm.setCancelable(true);
                TextView titulo = dialogConfirm.findViewById(R.id.titulo_popup);
                titulo.setText(getString(R.string.atencion));
                TextView txt_popup_confirmar = ((TextView) dialogConfirm.findViewById(R.id.mensaje_popup));
                txt_popup_confirmar.setText(R.string.msg_permiso_almacenamiento);
                FrameLayout bt_no = ((FrameLayout) dialogConfirm.findViewById(R.id.no));
                TextView txt_bt_no = ((TextView) dialogConfirm.findViewById(R.id.txt_bt_no));
                bt_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogConfirm.dismiss();
                    }
                });
                txt_bt_no.setTextColor(getResources().getColor(R.color.grisSilverChalice));
                FrameLayout bt_si = ((FrameLayout) dialogConfirm.findViewById(R.id.si));
                // Only the confirm button continues to the system prompt. Dismissing or pressing
                // no leaves the avatar unchanged until the next tap.
                bt_si.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogConfirm.dismiss();
                        ActivityCompat
                                .requestPermissions(activity,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                });
                dialogConfirm.show();
            } else {
                ActivityCompat
                        .requestPermissions(activity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            showAvatarOptions();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.perfil));
        getSupportActionBar().setElevation(0);
    }

    /**
     * The tab order set here fixes positions: 0 activities, 1 competitions, 2 levels, 3 stats. The
     * levels header click relies on index 2. All three id-based fragments get the signed-in user's
     * id from the singleton profile, so it must exist before onCreate.
     */
    private void setupViewPager(ViewPager viewPager) {
        int pageLimit = 4;
        // A limit of 4 with four pages keeps every tab alive instead of recreating it while
        // swiping.
        viewPager.setOffscreenPageLimit(pageLimit);
        Fragment fragment;
        Bundle bundle = new Bundle();
        // Marks the activities list as the user's own saved ones, unlike the friend profile, which
        // passes false.
        bundle.putBoolean("cargar_guardadas", true);
        fragment = new ActivitiesFragment();
        fragment.setArguments(bundle);
        Fragment competitionsFragment;
        Bundle competitionsBundle = new Bundle();
        competitionsBundle.putInt("id", AppBellarel.getInstance().getUserProfile().getId());
        competitionsFragment = new UserCompetitionsFragment();
        competitionsFragment.setArguments(competitionsBundle);
        Fragment levelsFragment;
        Bundle levelsBundle = new Bundle();
        levelsBundle.putInt("id", AppBellarel.getInstance().getUserProfile().getId());
        levelsFragment = new LevelsFragment();
        levelsFragment.setArguments(levelsBundle);
        Fragment statsFragment;
        Bundle statsBundle = new Bundle();
        statsBundle.putInt("id_amigo", AppBellarel.getInstance().getUserProfile().getId());
        statsFragment = new PlayerStatsFragment();
        statsFragment.setArguments(statsBundle);
        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
        adapter.addFragment(fragment, getResources().getString(R.string.tab_actividades));
        adapter.addFragment(competitionsFragment, getResources().getString(R.string.tab_competiciones).toString());
        adapter.addFragment(levelsFragment, getResources().getString(R.string.nivel).toString());
        adapter.addFragment(statsFragment, getResources().getString(R.string.estadisticas).toString());
        viewPager.setAdapter(adapter);
    }

    /**
     * Holds fragments and titles in two parallel lists. addFragment appends to both together so
     * index i of each describes the same tab. getItem hands back the prebuilt instance rather than
     * creating a new one.
     */
    static class TabsAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    /**
     * Opens the crop screen on tempFile with scaling on and a 2:2, that is square, aspect. The
     * result returns as request code 2.
     */
    private void cropImage() {
        Intent intent = new Intent(activity, CropImage.class);
        intent.putExtra(CropImage.IMAGE_PATH, tempFile.getPath());
        intent.putExtra(CropImage.SCALE, true);
        intent.putExtra(CropImage.ASPECT_X, 2);
        intent.putExtra(CropImage.ASPECT_Y, 2);
        startActivityForResult(intent, 2);
    }

    /**
     * Writes the photo into a fresh file named from the current millisecond time, shared with the
     * camera app through the FileProvider authority of the package name plus ".fileprovider". The
     * photo then reaches cropImage through tempFile. If no camera app exists, the exception is
     * printed and nothing else happens.
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        tempFile = new File(Environment.getExternalStorageDirectory()
                , ("tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
        cropUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", tempFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        try {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes the image flow. Code 1 means the camera finished, and only RESULT_OK moves on to
     * cropping. Code 2 is the crop result, which is encoded, uploaded and previewed. Code 3 is a
     * gallery pick, which is copied into tempFile and then cropped. Any exception in codes 2 and 3
     * ends that step quietly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    cropImage();
                }
                break;
            case 2:
                try {
                    if (data != null) {
                        String path = data.getStringExtra(CropImage.IMAGE_PATH);
                        // A crop result without an image path means no crop was produced, so
                        // nothing is encoded or uploaded.
                        if (path == null) {
                            return;
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getPath());
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Re-encodes as JPEG at quality 100 before Base64, so the upload is always
                        // JPEG whatever was picked.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] bytes = baos.toByteArray();
                        avatarBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
                        // The upload starts before the preview is set. The image view shows the
                        // new bitmap right away, whether or not the server accepts it.
                        new AvatarUploadTask().execute();
                        avatarImage.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {

                }
                break;
            case 3:
                try {
                    // The picked URI is copied into tempFile because the crop screen takes a file
                    // path, not a content URI.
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
                    cropImage();
                } catch (Exception e) {

                }
                break;
        }
    }

    /**
     * View lookups must stay ahead of ProfileLoadTask, whose onPostExecute writes into these
     * fields. setupToolbar must also come before the ActionBar is used elsewhere.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perfil_activity);
        activity = this;
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        levelsLayout = (LinearLayout) findViewById(R.id.niveles);
        // Tapping the level block in the header jumps to the levels tab, index 2 in
        // setupViewPager.
        levelsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null)
                    viewPager.setCurrentItem(2);
            }
        });
        ageLocationText = (TextView) findViewById(R.id.edad_lugar);
        levelText = (TextView) findViewById(R.id.nivel);
        levelValueText = (TextView) findViewById(R.id.text_nivel);
        sportText = (TextView) findViewById(R.id.deporte);
        titleText = (TextView) findViewById(R.id.titulo);
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        setupToolbar();
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitleEnabled(false);
        // Returning true consumes every touch on the collapsing toolbar, so the header itself
        // takes no drag or tap gestures.
        collapsingToolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        avatarImage = (ImageView) findViewById(R.id.perfil_imagen);
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkStoragePermission();
            }
        });
        new ProfileLoadTask().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only request code 1, the storage permission, is handled. When it is granted, the flow
     * resumes at the options dialog, while a denial or an empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showAvatarOptions();
                }
                break;
        }
    }

    /**
     * Refreshes the title from the singleton profile on each resume, so a name stored by
     * ProfileLoadTask appears when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        UserProfile profile = AppBellarel.getInstance().getUserProfile();
        collapsingToolbar.setTitle(profile.getName());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!AppLog.debug) {
            Analytics.trackScreen("perfil-propio");
        }
    }

    /**
     * Fetches the signed-in user's profile by session user id and parses it. Any failure returns
     * null, and onPostExecute then leaves the header untouched.
     */
    private class ProfileLoadTask extends BackgroundTask<String, Void, UserProfile> {
        private final ApiRequest request = new ApiRequest("usuarios/perfil");

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected UserProfile doInBackground(String... params) {
            UserProfile profile = null;

            try {
                request.addParam("user_id", AppBellarel.getInstance().getSession().getUserId());

                String result = request.send(5);
                profile = ServiceParser.parseFriend(result, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return profile;
        }

        @Override
        protected void onPostExecute(UserProfile profile) {
            if (profile != null) {

                // The fresh profile is stored before getTopLevel is read and before the avatar URL
                // is taken from the singleton.
                AppBellarel.getInstance().setUserProfile(profile);
                Level level = AppBellarel.getInstance().getTopLevel();

                // With a birth date in yyyy-MM-dd form, such as 1990-05-20, the text is the years
                // from StringUtils.yearsBetween plus the years label, then ", location" if a
                // location exists. With no birth date it falls back to the location alone, or
                // hides the line.
                if (StringUtils.isNotEmpty(profile.getBirthDate())) {
                    Date birthdate = null;
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        birthdate = sdf.parse(profile.getBirthDate());

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String ageString = StringUtils.yearsBetween(birthdate, new Date(System.currentTimeMillis())) + " " + getResources().getString(R.string.anios);
                    if (StringUtils.isNotEmpty(profile.getLocation()))
                        ageString += ", " + profile.getLocation();
                    ageLocationText.setText(ageString);

                } else {
                    if (StringUtils.isNotEmpty(profile.getLocation()))
                        ageLocationText.setText(profile.getLocation());
                    else ageLocationText.setVisibility(View.GONE);
                }
                levelValueText.setText(getResources().getString(R.string.nivel));

                // Level and sport stay at their layout defaults when no top level exists, and the
                // number is shown as major.minor, such as 3.2.
                if (level != null) {
                    levelText.setText(level.getMajor() + "." + level.getMinor());
                    sportText.setText(level.getSportName() + " · ");
                }
                titleText.setText(profile.getName());

                String urlAvatar = AppBellarel.getInstance().getUserProfile().getAvatar();
                // Glide binds the load to the image view, so a request still pending when the view
                // goes away is not delivered to it.
                Glide
                        .with(avatarImage)
                        .load(urlAvatar)
                        .into(avatarImage);
            }
        }
    }

    /**
     * Posts avatarBase64 to the avatar endpoint under a cancelable progress dialog. A response
     * code of 0 shows the success toast. The dialog is cancelled in every case, including a null
     * response after an exception.
     */
    private class AvatarUploadTask extends BackgroundTask<String, Void, ApiResponse> {
        private ApiRequest request = new ApiRequest("perfil/avatar");
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(activity.getString(R.string.guardando));
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            ApiResponse response = null;
            try {
                request.addParam("avatar", avatarBase64);
                response = ServiceParser.parseResponse(request.send());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            if (response != null && response.getCode() == 0) {
                Toast.makeText(activity, activity.getString(R.string.imagenactualizada), Toast.LENGTH_LONG).show();
            }
            progressDialog.cancel();
        }
    }
}
