/*
 * Shows an organizer's profile screen. It reads the organizer id from the launching intent, builds
 * a two-tab pager whose fragments each get that id, and loads the organizer's name and image from
 * the server in the background. The message menu action starts a chain of background tasks: an
 * email-verification check, then either an email prompt or a message dialog, and finally a send.
 * The dialogs store their input views in fields that the later background tasks read, so each task
 * works only after its dialog has set that field. The loaded image URL is kept so that tapping the
 * profile image can open an enlarged view.
 */
package com.bellarel.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.tournament.OrganizerCompetitionsFragment;
import app.tournament.OrganizerInfoFragment;

import app.api.ServiceParser;
import com.bumptech.glide.Glide;
import model.ApiResponse;
import model.Organizador;
import request.ApiRequest;
import task.BackgroundTask;
import util.ProgressDialogs;
import util.StringUtils;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class OrganizadorActivity extends AppCompatActivity {

    /**
     * Stays 0 when the intent has no "organizador_id" extra or no extras at all. It is copied into
     * the fragment arguments in setupViewPager and sent by the load and message tasks.
     */
    private int organizadorId;
    private Activity activity;
    private Context activityContext;
    /**
     * Set each time showMensajeDialog opens, and read on the worker thread by
     * SendOrganizerMessageTask.
     */
    private EditText mensajeInput;
    /**
     * Set each time showEmailConfirmDialog opens, and read on the worker thread by EditEmailTask.
     */
    private EditText emailInput;
    private TextView confirmarEmailText;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView profileImageButton;
    private ImageView profileImage;
    private TextView titleText;
    private ViewPager viewPager;
    /**
     * Null until LoadOrganizerTask finishes, so a tap on the image before then passes null as
     * "url_imagen".
     */
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizador);
        this.activity = this;
        this.activityContext = this;
        this.profileImage = findViewById(R.id.perfil_imagen);
        this.titleText = findViewById(R.id.titulo);
        this.collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        // The collapsing layout does not draw its own title; the name goes into titleText and the
        // toolbar title is set in setupToolbar.
        this.collapsingToolbar.setTitleEnabled(false);
        // Returning true consumes every touch on the collapsing toolbar, so the view's own touch
        // handling never runs.
        this.collapsingToolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras, getExtras returns null and containsKey throws; the catch swallows that
        // and organizadorId keeps its default of 0.
        try {
            if (bundle.containsKey("organizador_id")) {
                this.organizadorId = bundle.getInt("organizador_id");
            }
        }catch (Exception e){
        }
        // This must run after the id is read, because setupViewPager copies organizadorId into the
        // fragment arguments at this moment; a later change would not reach the fragments.
        this.viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // The first two callbacks both set the pager's current item from the tab's position; the third is
        // left empty.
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

        // toolbar
        setupToolbar();

        // botón de la imagen de perfil
        this.profileImageButton = findViewById(R.id.perfil_imagen);
        // The same perfil_imagen view as profileImage, so the image Glide loads is also the button
        // that opens the enlarged view.
        this.profileImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intent para el detalle de la imagen de ampliación
                Intent intent = new Intent(activityContext, ImagenDetalle.class);
                Bundle bundle = new Bundle();
                bundle.putString("url_imagen", imageUrl);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //Cargar el organizador
        new LoadOrganizerTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.organizador_perfil_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // This does not return true, so handling falls through to the superclass and returns its
        // result.
        if (id == R.id.action_mensaje) {
            new CheckVerifiedEmailTask().execute();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opened when the server reports that the user has no email (code 13). Accept starts
     * EditEmailTask and then dismisses the dialog; the EditText stays referenced by emailInput, so
     * the task can still read its text after dismissal.
     */
    private void showEmailConfirmDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_confirma_correo);
        dialog.setCancelable(true);
        this.emailInput = dialog.findViewById(R.id.mensaje_popup);
        FrameLayout btnAceptar = dialog.findViewById(R.id.aceptar);
        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EditEmailTask().execute();
                dialog.dismiss();
            }
        });

        FrameLayout btnCancelar = dialog.findViewById(R.id.cancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * showConfirmEmail shows or hides the confirm-email notice. It is true after an email was just
     * saved or when the saved email is unverified.
     */
    private void showMensajeDialog(boolean showConfirmEmail){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_mensaje_organizador);
        dialog.setCancelable(true);
        this.mensajeInput = dialog.findViewById(R.id.mensaje_popup);
        this.confirmarEmailText = dialog.findViewById(R.id.confirmar_email);
        if (showConfirmEmail){
            this.confirmarEmailText.setVisibility(View.VISIBLE);
        } else {
            this.confirmarEmailText.setVisibility(View.GONE);
        }
        FrameLayout btnEnviar = dialog.findViewById(R.id.enviar);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SendOrganizerMessageTask().execute();
                dialog.dismiss();
            }
        });

        FrameLayout btnCancelar = dialog.findViewById(R.id.cancelar);
        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends the typed email and, on code 0, opens the message dialog with the confirmation notice
     * visible. On any other code or a failed request, only the progress dialog is closed.
     */
    private class EditEmailTask extends BackgroundTask<String, Void, ApiResponse> {

        private final ApiRequest request = new ApiRequest("usuarios/editar_email");
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            this.progressDialog = ProgressDialogs.show(activity);
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            try {
                // Each execution uses a new task instance with its own request, so parameters do
                // not pile up across attempts.
                this.request.addParam("email", emailInput.getText().toString());
                String text = request.send(5);
                ApiResponse response = ServiceParser.parseModeloComprobado(text);
                return response;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            progressDialog.cancel();
            // A null response covers both a thrown exception and a parse failure that surfaced as
            // an exception; neither shows any message.
            if (response != null && response.getCode() == 0) {
                showMensajeDialog(true);
            }
        }

    }

    /**
     * Decides which dialog follows the message action, based on the server's code for the user's
     * email.
     */
    private class CheckVerifiedEmailTask extends BackgroundTask<String, Void, ApiResponse> {

        private final ApiRequest request = new ApiRequest("usuarios/comprobar_email_verificado");
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            this.progressDialog = ProgressDialogs.show(activity);
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            try {
                String text = request.send(5);
                ApiResponse response = ServiceParser.parseGenericResponse(text);
                return response;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            progressDialog.cancel();
            // For example, code 11 opens the message dialog with the notice shown, and code 13
            // opens the email prompt. Any code other than 0, 11 or 13 closes the progress dialog
            // and shows nothing.
            if (response != null) {
                if (response.getCode() == 0) {
                    // existe el email y está confirmado
                    showMensajeDialog(false);
                }
                if (response.getCode() == 11) {
                    // existe el email pero no está confirmado
                    showMensajeDialog(true);
                }
                if (response.getCode() == 13) {
                    // no se ha indicado ningún email
                    showEmailConfirmDialog();
                }
            }
        }
    }

    /**
     * Unlike the other tasks, this one shows no progress dialog. If the load fails, the layout's
     * default title and image stay.
     */
    private class LoadOrganizerTask extends BackgroundTask<String, Void, Organizador> {

        private final ApiRequest request = new ApiRequest("torneos/organizador");

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Organizador doInBackground(String... params) {
            Organizador organizador;
            try {
                // Sends 0 when no id arrived with the intent.
                this.request.addParam("organizador_id", organizadorId);
                String text = request.send(5);
                organizador = ServiceParser.parseOrganizer(text);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            return organizador;
        }

        @Override
        protected void onPostExecute(Organizador organizador) {
            if(organizador != null) {
                // establecemos el título
                if (StringUtils.isNotEmpty(organizador.getName())) {
                    titleText.setText(organizador.getName());
                }
                // descarga la imagen en el caso de tenerla
                imageUrl = organizador.getImageUrl();
                if (StringUtils.isNotEmpty(organizador.getImageUrl())) {
                    Glide.with(profileImage).load(organizador.getImageUrl()).into(profileImage);
                }
            }
        }
    }

    /**
     * Posts the typed message for this organizer; the text is read from mensajeInput on the worker
     * thread.
     */
    private class SendOrganizerMessageTask extends BackgroundTask<String, Void, ApiResponse> {

        private final ApiRequest request = new ApiRequest("torneos/mensaje_organizador");

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            try {
                this.request.addParam("organizador_id", organizadorId);
                this.request.addParam("mensaje", mensajeInput.getText().toString());
                String text = request.send(5);
                ApiResponse response = ServiceParser.parseModeloComprobado(text);
                return response;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            // Any non-null response shows the "sent" toast whatever its code; a thrown exception
            // shows nothing.
            if(response != null) {
                Toast.makeText(activity, getResources().getString(R.string.mensaje_enviado), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * getSupportActionBar returns the toolbar just installed by setSupportActionBar, so the calls
     * after it act on that toolbar.
     */
    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.organizador));
        getSupportActionBar().setElevation(0);

    }

    /**
     * With two pages, an offscreen limit of 2 keeps both fragments alive when switching tabs. Each
     * fragment gets its own Bundle holding the same id.
     */
    private void setupViewPager(ViewPager viewPager) {
        viewPager.setOffscreenPageLimit(2);
        Bundle bundle = new Bundle();
        bundle.putInt("organizador_id", organizadorId);
        OrganizerCompetitionsFragment organizerCompetitionsFragment = new OrganizerCompetitionsFragment();
        organizerCompetitionsFragment.setArguments(bundle);

        Bundle bundle2 = new Bundle();
        bundle2.putInt("organizador_id", organizadorId);
        OrganizerInfoFragment organizerInfoFragment = new OrganizerInfoFragment();
        organizerInfoFragment.setArguments(bundle2);

        OrganizerPagerAdapter adapter = new OrganizerPagerAdapter(getSupportFragmentManager());
        // Insertion order sets the tab order: competitions at position 0 and information at
        // position 1, matching TabLayout positions used by the tab listener.
        adapter.addFragment(organizerCompetitionsFragment, getResources().getString(R.string.competiciones));
        adapter.addFragment(organizerInfoFragment,getResources().getString(R.string.informacion));
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and titles as parallel lists, so position i gives both the page and its tab
     * label.
     */
    static class OrganizerPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public OrganizerPagerAdapter(FragmentManager manager) {
            super(manager);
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

        /**
         * Adds to both lists together to keep them the same length. Here all pages are added
         * before the adapter is attached to the pager.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
