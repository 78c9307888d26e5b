/*
 * Shows one tournament's detail screen as tabs, for signed-in users only. The id, name and save
 * flag come from the launching intent. Two loads run side by side. The group load gets the
 * competition type from the first group, either from the local store or from the server, and that
 * type picks the tab set. LoadTorneoTask fetches the tournament record, which fills the share URL,
 * the organizer id, the follow state and the star icon. Menu handlers read these fields as the
 * tasks set them. Messaging the organizer chains several tasks: an email-verification check,
 * optionally an email edit, then the message send.
 */
package com.bellarel.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.tournament.TorneoActividadesFragment;
import app.tournament.TorneoCalendarioFragment;
import app.tournament.TournamentInfoFragment;
import app.tournament.TournamentStandingsFragment;
import app.tournament.TournamentStatsFragment;
import app.tournament.TournamentTeamsFragment;

import com.google.android.material.tabs.TabLayout;

import model.ApiResponse;
import model.Competition;
import model.Group;

import app.api.ServiceParser;
import request.ApiRequest;
import app.storage.AppDatabase;
import task.BackgroundTask;
import util.ProgressDialogs;
import util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Most fields start empty and are filled by the tasks below, so menu actions behave differently
 * until the tournament record and groups have arrived.
 */
public class Torneos extends AppCompatActivity {
    /**
     * Kept as text from the extras but passed through Integer.parseInt in loadGroups and on the
     * unfollow path, so it must hold digits only.
     */
    private String torneoId;
    private String tournamentName;
    /**
     * Set in onCreateOptionsMenu. LoadTorneoTask changes the star only if the menu already exists
     * when the tournament record arrives.
     */
    private MenuItem favoritoItem;
    /**
     * When true, groups are read from the local store first. The value is also passed to most tab
     * fragments.
     */
    private Boolean guardaTorneo;
    private Activity activity;
    private EditText emailEditText;
    private EditText mensajeEditText;
    private TextView confirmarEmailView;
    /**
     * Stays 0 until LoadTorneoTask succeeds. It is sent as organizador_id with the organizer
     * message.
     */
    private int organizadorId;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout loadingLayout;
    private RelativeLayout contentLayout;
    /**
     * Competition type taken from the first group. setupTabs builds four tabs for 3, five for 1
     * and six for any other value, including the default 0.
     */
    private int tipo;
    /**
     * Sharing works only once this is non-empty. Until then the share action shows a toast.
     */
    private String urlTorneo;
    /**
     * Null until the tournament record loads. While it is null, the favorite action does nothing.
     */
    private Competition torneoInfo;
    private AppDatabase localStore;
    private FrameLayout adContainer;

	/**
	 * Every intent built here sets guarda_torneo to true, so screens opened this way take the
	 * local-store-first group path. The id is concatenated onto an empty string so it is stored as
	 * text.
	 */
	public static Intent createIntent(Context context, String idtorneo, String nombreTorneo) {
		Intent intent = new Intent(context, Torneos.class);

		Bundle bundle = new Bundle();
		bundle.putString("idtorneo", "" + idtorneo);
		bundle.putString("torneo_nombre", nombreTorneo);
		bundle.putBoolean("guarda_torneo", true);

		intent.putExtras(bundle);

		return intent;
	}

    /**
     * Opened when the verification check returns code 13. The field keeps a reference to the email
     * input so EditEmailTask can read it in its onPreExecute.
     */
    private void showConfirmEmailDialog() {
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_confirma_correo);

        dialog.setCancelable(true);

        emailEditText = (EditText) dialog.findViewById(R.id.mensaje_popup);

        FrameLayout okButton = (FrameLayout)dialog.findViewById(R.id.aceptar);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The task is started before the dialog closes. It then reads the email text from
                // the field assigned above.
                new EditEmailTask().execute();
                dialog.dismiss();
            }
        });

        FrameLayout cancelButton = (FrameLayout)dialog.findViewById(R.id.cancelar);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The flag controls the confirm-email notice. It is false after the verification check returns
     * code 0, and true after code 11 or after a successful email edit.
     */
    private void showOrganizadorMessageDialog(boolean completePopupDialog) {
        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_mensaje_organizador);

        dialog.setCancelable(true);

        // Kept in a field because SendOrganizerMessageTask reads the message text when it starts.
        mensajeEditText = (EditText) dialog.findViewById(R.id.mensaje_popup);
        confirmarEmailView = (TextView) dialog.findViewById(R.id.confirmar_email);

        if (completePopupDialog)
            confirmarEmailView.setVisibility(View.VISIBLE);
        else
            confirmarEmailView.setVisibility(View.GONE);

        FrameLayout okButton = (FrameLayout)dialog.findViewById(R.id.enviar);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The task reads mensajeEditText and organizadorId in onPreExecute, while this
                // dialog's views are still reachable.
                new SendOrganizerMessageTask().execute();

                dialog.dismiss();
            }
        });

        FrameLayout cancelButton = (FrameLayout)dialog.findViewById(R.id.cancelar);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

	/**
	 * Fetches the tournament record by torneoId. On success it caches the record, its URL and its
	 * organizer id, and updates the star. The loading layout is hidden whether or not the fetch
	 * worked.
	 */
	private class LoadTorneoTask extends BackgroundTask<String, Void, Competition> {
        /**
         * The request belongs to each task instance, and every call site creates a new instance,
         * so each run sends its own torneo_id parameter.
         */
        private final ApiRequest request = new ApiRequest("torneos/torneo");

        @Override
        protected Competition doInBackground(final String... params) {
            try {
                request.addParam("torneo_id", torneoId);

                return ServiceParser.parseTournament(request.send(5));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any exception ends here, and onPostExecute then leaves every cached field as it was.
            return null;
        }

        @Override
        protected void onPostExecute(final Competition torneo) {
            loadingLayout.setVisibility(View.GONE);

            if (torneo != null) {
                torneoInfo = torneo;
                urlTorneo = torneo.getUrl();
                organizadorId = torneo.getOrganizerId();

                // No star change happens if the menu has not been inflated yet. The next run, for
                // example after AddFavoriteTask, can still apply it.
                if (favoritoItem != null) {
                    // Owned tournaments hide the star. Otherwise followed == 1 shows the filled
                    // star and anything else shows the outline star.
                    if (torneo.getOwned() == 1)
                        favoritoItem.setVisible(false);
                    else {
                        if (torneo.getFollowed() == 1)
                            favoritoItem.setIcon(R.drawable.ic_star_white_24dp);
                        else
                            favoritoItem.setIcon(R.drawable.ic_star_outline_white_24dp);
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
        }
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.torneos_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0.0F);

        // The same store is used by the group tasks and by the unfollow path below.
        localStore = AppDatabase.getInstance(this);
        activity = this;

        // Without a user the screen goes to Splash and finishes. The detail load at the end of
        // onCreate starts only when a user is signed in.
        if (AppBellarel.getInstance().getCurrentUser() == null) {
            // Splash is started and this activity finishes, so none of the views below are looked
            // up.
            Intent intent = new Intent(this, Splash.class);
            startActivity(intent);
            finish();
            return;
        } else {
            // Each key is read only if present, so a missing key leaves its field null.
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("idtorneo"))
                torneoId = bundle.getString("idtorneo");
            if (bundle.containsKey("torneo_nombre"))
                tournamentName = bundle.getString("torneo_nombre");
            if (bundle.containsKey("guarda_torneo"))
                guardaTorneo = bundle.getBoolean("guarda_torneo");

            // The title comes from the extras, so it appears before any network load.
            getSupportActionBar().setTitle(tournamentName);

            viewPager = (ViewPager) findViewById(R.id.viewpager);
            loadingLayout = (LinearLayout) findViewById(R.id.cargando);
            contentLayout = (RelativeLayout) findViewById(R.id.content_viewpager);
            adContainer = (FrameLayout) findViewById(R.id.fl_adplaceholder);

            // Content stays hidden behind the loading layout until setupTabs swaps their
            // visibility.
            contentLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);

            // Starts the group load that ends in setupTabs. The tournament-record load runs
            // separately at the end of onCreate.
            loadGroups(Integer.parseInt(torneoId));

            tabLayout = (TabLayout) findViewById(R.id.tabs);
            // Taps select the matching pager page. Reselecting a tab jumps to the same page again.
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
        }

        // start loading torneo data
        new LoadTorneoTask().executeParallel();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stores the star item so LoadTorneoTask and later reloads can change its icon or hide it.
        getMenuInflater().inflate(R.menu.torneos_activity, menu);
        favoritoItem = menu.findItem(R.id.action_favorito);
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        // Up navigation closes the screen instead of going to a parent activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_compartir) {
            // The share text combines the tournament name and URL. An empty URL shows a toast
            // instead of a chooser.
            if (StringUtils.isNotEmpty(urlTorneo)) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.compartir_torneo, tournamentName, urlTorneo));
                startActivity(Intent.createChooser(sendIntent, getString(R.string.compartir)));
            } else {
                Toast.makeText(activity, getString(R.string.competicion_debe_publicada), Toast.LENGTH_LONG).show();
            }
            return true;
        } else if (id == R.id.action_mensaje) {
            // This branch does not return, so control continues through the favorite check and
            // then to the super call.
            new CheckEmailVerifiedTask().execute();
        }

        // Not owned and not followed sends the follow request at once. Not owned but followed asks
        // for confirmation first. Owned shows a toast.
        if (id == R.id.action_favorito) {
            if (torneoInfo != null) {
                if (torneoInfo.getOwned() == 0) {
                    if (torneoInfo.getFollowed() == 0)
                        new AddFavoriteTask().executeParallel(torneoId);
                    else {
                        final Dialog dialog = new Dialog(activity);

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.popup_pregunta);

                        dialog.setCancelable(true);

                        ((TextView) dialog.findViewById(R.id.titulo_popup)).setText(activity.getString(R.string.confirmar));
                        ((TextView) dialog.findViewById(R.id.mensaje_popup)).setText(R.string.seguro_dejar_seguir);

                        FrameLayout no = (FrameLayout) dialog.findViewById(R.id.no);
                        no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                dialog.dismiss();
                            }
                        });

                        FrameLayout yes = (FrameLayout) dialog.findViewById(R.id.si);
                        yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                AppDatabase db = AppDatabase.getInstance(activity);
                                // The local copy for this id is deleted before the request is
                                // sent. The unfollow then sends the same request as a follow.
                                db.deleteTournament(Integer.parseInt(torneoId));
                                new AddFavoriteTask().executeParallel(torneoId);
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.no_eliminartorneo), Toast.LENGTH_LONG).show();
                }
            }
        }

        // Reached by the message and favorite actions and by any unhandled item, which all return
        // the superclass result.
        return super.onOptionsItemSelected(item);
	}

    /**
     * Holds pages and titles in two parallel lists. addFragment appends to both, so the same index
     * gives a page and its tab title. All pages are added before setAdapter.
     */
    static class TorneoPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TorneoPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        @Override
        public Fragment getItem(final int position) {
            return this.fragments.get(position);
        }

        public void addFragment(final Fragment fragment, final String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }
    }

    /**
     * Shows the content and builds the tab set for tipo. For example, tipo 3 gives Actualidad,
     * Clasificacion, Calendario and Informacion. Tipo 1 adds Estadisticas before Informacion. Any
     * other value also adds Equipos after Estadisticas.
     */
    private void setupTabs(final ViewPager viewPager) {
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

        if (tipo == 3) {
            // The offscreen limit equals or exceeds the number of tabs in each branch, so the
            // pager keeps every page alive.
            viewPager.setOffscreenPageLimit(4);

            // Each fragment gets its own Bundle. Only Calendario also receives the tournament
            // name.
            Bundle bundle = new Bundle();
            bundle.putString("id_torneo", torneoId);
            bundle.putBoolean("guarda_torneo", guardaTorneo);
            Fragment actualidad = new TorneoActividadesFragment();
            actualidad.setArguments(bundle);

            bundle = new Bundle();
            bundle.putString("id_torneo", torneoId);
            bundle.putBoolean("guarda_torneo", guardaTorneo);
            Fragment clasificacion = new TournamentStandingsFragment();
            clasificacion.setArguments(bundle);

            bundle = new Bundle();
            bundle.putString("id_torneo", torneoId);
            bundle.putString("torneo_nombre", tournamentName);
            bundle.putBoolean("guarda_torneo", guardaTorneo);
            Fragment calendario = new TorneoCalendarioFragment();
            calendario.setArguments(bundle);

            // In this branch, and in the six-tab one, Informacion receives only the id. In the
            // five-tab branch it also gets guarda_torneo.
            bundle = new Bundle();
            bundle.putString("id_torneo", torneoId);
            Fragment informacion = new TournamentInfoFragment();
            informacion.setArguments(bundle);

            TorneoPagerAdapter adapter = new TorneoPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(actualidad, getResources().getString(R.string.tab_torneo_actualidad).toString());
            adapter.addFragment(clasificacion, getResources().getString(R.string.tab_torneo_clasificacion).toString());
            adapter.addFragment(calendario, getResources().getString(R.string.tab_torneo_calendario).toString());
            adapter.addFragment(informacion, getResources().getString(R.string.tab_torneo_informacion).toString());

            viewPager.setAdapter(adapter);
        } else if (tipo == 1) {
            viewPager.setOffscreenPageLimit(5);

            Bundle bundle = new Bundle();
            bundle.putString("id_torneo", torneoId);
            bundle.putBoolean("guarda_torneo", guardaTorneo);
            Fragment actualidad = new TorneoActividadesFragment();
            actualidad.setArguments(bundle);

            bundle = new Bundle();
            bundle.putString("id_torneo", torneoId);
            bundle.putBoolean("guarda_torneo", guardaTorneo);
            Fragment clasificacion = new TournamentStandingsFragment();
            clasificacion.setArguments(bundle);

            bundle = new Bundle();
            bundle.putString("id_torneo", torneoId);
            bundle.putString("torneo_nombre", tournamentName);
            bundle.putBoolean("guarda_torneo", guardaTorneo);
            Fragment calendario = new TorneoCalendarioFragment();
            calendario.setArguments(bundle);

            bundle = new Bundle();
            bundle.putString("id_torneo", torneoId);
            bundle.putBoolean("guarda_torneo", guardaTorneo);
            Fragment estadisticas = new TournamentStatsFragment();
            estadisticas.setArguments(bundle);

            bundle = new Bundle();
            bundle.putString("id_torneo", torneoId);
            bundle.putBoolean("guarda_torneo", guardaTorneo);
            Fragment informacion = new TournamentInfoFragment();
            informacion.setArguments(bundle);

            TorneoPagerAdapter adapter = new TorneoPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(actualidad, getResources().getString(R.string.tab_torneo_actualidad).toString());
            adapter.addFragment(clasificacion, getResources().getString(R.string.tab_torneo_clasificacion).toString());
            adapter.addFragment(calendario, getResources().getString(R.string.tab_torneo_calendario).toString());
            adapter.addFragment(estadisticas, getResources().getString(R.string.tab_torneo_estadisticas).toString());
            adapter.addFragment(informacion, getResources().getString(R.string.tab_torneo_informacion).toString());

            viewPager.setAdapter(adapter);
        } else {
            viewPager.setOffscreenPageLimit(6);

            Bundle bundle = new Bundle();
            bundle.putString("id_torneo", torneoId);
            bundle.putBoolean("guarda_torneo", guardaTorneo);
            Fragment actualidad = new TorneoActividadesFragment();
            actualidad.setArguments(bundle);

            bundle = new Bundle();
            bundle.putString("id_torneo", torneoId);
            bundle.putBoolean("guarda_torneo", guardaTorneo);
            Fragment clasificacion = new TournamentStandingsFragment();
            clasificacion.setArguments(bundle);

            bundle = new Bundle();
            bundle.putString("id_torneo", torneoId);
            bundle.putString("torneo_nombre", tournamentName);
            bundle.putBoolean("guarda_torneo", guardaTorneo);
            Fragment calendario = new TorneoCalendarioFragment();
            calendario.setArguments(bundle);

            bundle = new Bundle();
            bundle.putString("id_torneo", torneoId);
            bundle.putBoolean("guarda_torneo", guardaTorneo);
            Fragment estadisticas = new TournamentStatsFragment();
            estadisticas.setArguments(bundle);

            bundle = new Bundle();
            bundle.putString("id_torneo", torneoId);
            bundle.putBoolean("guarda_torneo", guardaTorneo);
            Fragment equipos = new TournamentTeamsFragment();
            equipos.setArguments(bundle);

            bundle = new Bundle();
            bundle.putString("id_torneo", torneoId);
            Fragment informacion = new TournamentInfoFragment();
            informacion.setArguments(bundle);

            TorneoPagerAdapter adapter = new TorneoPagerAdapter(getSupportFragmentManager());
            adapter.addFragment(actualidad, getResources().getString(R.string.tab_torneo_actualidad).toString());
            adapter.addFragment(clasificacion, getResources().getString(R.string.tab_torneo_clasificacion).toString());
            adapter.addFragment(calendario, getResources().getString(R.string.tab_torneo_calendario).toString());
            adapter.addFragment(estadisticas, getResources().getString(R.string.tab_torneo_estadisticas).toString());
            adapter.addFragment(equipos, getResources().getString(R.string.tab_torneo_equipos).toString());
            adapter.addFragment(informacion, getResources().getString(R.string.tab_torneo_informacion).toString());

            viewPager.setAdapter(adapter);
        }

        // Builds the tab strip from the adapter's page titles, so tab order follows the
        // addFragment order.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * The id is turned back into text because every group task takes its id as a String parameter.
     */
    public void loadGroups(int torneoID) {
        // saved tournaments try the local store before asking the server
        if (guardaTorneo)
            new LoadGroupsAndShowTask().executeParallel(torneoID + "");
        else
            new LoadGroupsOnlyTask().executeParallel(torneoID + "");
    }

    /**
     * Reads groups from the local store only. A non-empty result registers the groups app-wide
     * and shows the tabs at once. An empty or null result falls back to the
     * server through LoadGroupsOnlyTask.
     */
    private class LoadGroupsAndShowTask extends BackgroundTask<String, Void, ArrayList<Group>> {
        /**
         * Kept so onPostExecute can reuse the id after doInBackground.
         */
        private String torneoIdText = "";

        @Override
        protected ArrayList<Group> doInBackground(String... params) {
            torneoIdText = params[0];

            // No request is made here. An empty result is handled in onPostExecute.
            return localStore.getGroups(Integer.parseInt(torneoIdText));
        }

        @Override
        protected void onPostExecute(final ArrayList<Group> groups) {
            if (groups != null && groups.size() > 0) {
                // Groups held app-wide are cleared before this tournament's groups are registered
                // under its id.
                AppBellarel.getInstance().clearGroups();
                AppBellarel.getInstance().putGroups(groups, Integer.parseInt(torneoIdText));

                // tipo must be set before setupTabs, because that call reads it to choose the tab
                // set.
                tipo = groups.get(0).getCompetitionType();

                // The refresh runs only with a network. It can update the store but does not
                // rebuild tabs already built from the cached type.
                if (AppBellarel.getInstance().isNetworkAvailable())
                    new LoadGroupsTask().executeParallel(torneoIdText);

                setupTabs(viewPager);
            } else {
                new LoadGroupsOnlyTask().executeParallel(torneoIdText);
            }
        }

        @Override
        protected void onPreExecute() {}
    }

    /**
     * Background refresh for cached tournaments. It fetches groups from the server and writes them
     * to the store only when a cached copy exists and differs. It returns nothing to the UI.
     */
    private class LoadGroupsTask extends BackgroundTask<String, Void, ArrayList<Group>> {
        private final ApiRequest request = new ApiRequest("torneo/grupos");
        private String torneoIdText = "";

        ArrayList<Group> cachedGroups;

        @Override
        protected ArrayList<Group> doInBackground(String... params) {
            try {
                torneoIdText = params[0];
                request.addParam("torneo_id", torneoIdText);
                // The cached list is read in the same call so onPostExecute can compare it with
                // the server result.
                cachedGroups = localStore.getGroups(Integer.parseInt(torneoIdText));

                return ServiceParser.parseTournamentGroups(request.send(5), Integer.parseInt(torneoIdText));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final ArrayList<Group> groups) {
            if (groups != null && groups.size() > 0) {
                // An empty cache blocks the save, so this task only replaces groups that were
                // stored before. The list comparison is element by element, using Group.equals.
                if (cachedGroups != null && cachedGroups.size() > 0 && !cachedGroups.equals(groups)) {
                    localStore.saveGroups(groups, Integer.parseInt(torneoIdText));
                }
            }
        }

        @Override
        protected void onPreExecute() {}
    }

    /**
     * Always returns null, so onPostExecute builds the tabs whether or not the request worked. On
     * failure tipo keeps its earlier value, which means six tabs when nothing set it before.
     * Unlike the local path, this path does not hand the groups to AppBellarel.
     */
    private class LoadGroupsOnlyTask extends BackgroundTask<String, Void, ArrayList<Group>> {
        private final ApiRequest request = new ApiRequest("torneo/grupos");
        private String torneoIdText = "";

        @Override
        protected ArrayList<Group> doInBackground(String... params) {
            try {
                torneoIdText = params[0];
                request.addParam("torneo_id", torneoIdText);

                ArrayList<Group> groups = ServiceParser.parseTournamentGroups(request.send(5), Integer.parseInt(torneoIdText));

                if (groups != null && groups.size() > 0) {
                    // tipo is set here rather than in onPostExecute. setupTabs then reads it when
                    // this task finishes.
                    tipo = groups.get(0).getCompetitionType();

                    // Saving lets later openings with the save flag take the local-store path.
                    localStore.saveGroups(groups, Integer.parseInt(torneoIdText));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final ArrayList<Group> groups) {
            // Runs on success and on failure alike, because doInBackground always returns null.
            setupTabs(viewPager);

            loadingLayout.setVisibility(View.GONE);
            // setupTabs already swaps the loading and content layouts. This line also makes the
            // pager itself visible.
            viewPager.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {}
    }

    /**
     * Sends the organizer message with no arguments. Parameters are added in onPreExecute from the
     * dialog text and organizadorId.
     */
    private class SendOrganizerMessageTask extends BackgroundTask<String, Void, ApiResponse> {
        private final ApiRequest request = new ApiRequest("torneos/mensaje_organizador");

        @Override
        protected ApiResponse doInBackground(final String... params) {
            try {
                return ServiceParser.parseModeloComprobado(request.send(5));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final ApiResponse response) {
            // A toast appears for any parsed response, whatever its code. A null response gives no
            // feedback.
            if (response != null)
                Toast.makeText(activity, getResources().getString(R.string.mensaje_enviado), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onPreExecute() {
            request.addParam("organizador_id", organizadorId);
            request.addParam("mensaje", mensajeEditText.getText().toString());
        }
    }

    /**
     * Shows a progress dialog, asks the server whether the email is verified, and branches on the
     * code.
     */
    private class CheckEmailVerifiedTask extends BackgroundTask<String, Void, ApiResponse> {
        private final ApiRequest request = new ApiRequest("usuarios/comprobar_email_verificado");
        Dialog loadingDialog;

        @Override
        protected ApiResponse doInBackground(final String... params) {
            try {
                return ServiceParser.parseGenericResponse(request.send(5));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final ApiResponse response) {
            // The progress dialog closes before any branch, including a null response.
            loadingDialog.cancel();

            if (response != null) {
                // Code 0 opens the message dialog without the notice, code 11 opens it with the
                // notice, and code 13 asks for an email first. Any other code does nothing more.
                if (response.getCode() == 0)
                    showOrganizadorMessageDialog(false);
                else if (response.getCode() == 11)
                    showOrganizadorMessageDialog(true);
                else if (response.getCode() == 13)
                    showConfirmEmailDialog();
            }
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = ProgressDialogs.show(activity);
        }
    }

    /**
     * Sends the address typed in the confirm-email dialog. Code 0 continues to the message dialog
     * with the notice.
     */
    private class EditEmailTask extends BackgroundTask<String, Void, ApiResponse> {
        private final ApiRequest request = new ApiRequest("usuarios/editar_email");
        Dialog loadingDialog;

        @Override
        protected ApiResponse doInBackground(final String... params) {
            try {
                return ServiceParser.parseModeloComprobado(request.send(5));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(final ApiResponse response) {
            loadingDialog.cancel();

            if (response != null) {
                if (response.getCode() == 0)
                    showOrganizadorMessageDialog(true);
            }
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = ProgressDialogs.show(activity);
            // The email is read when the task starts, from the field set by
            // showConfirmEmailDialog.
            request.addParam("email", emailEditText.getText().toString());
        }
    }

	/**
	 * Sends a single request through send(), without the timeout the other tasks pass. The model
	 * and tag types are fixed at 3 and 2.
	 */
	private class AddFavoriteTask extends BackgroundTask<String, Void, ApiResponse> {
		private final ApiRequest request = new ApiRequest("usersetiquetas/crear_useretiqueta");

		@Override
		protected ApiResponse doInBackground(String... params) {
			try {
                // params[0] is torneoId from both call sites. The model and tag types are sent as
                // fixed numbers.
                request.addParam("modelo_id", params[0]);
                request.addParam("modelo_tipo", 3);
                request.addParam("etiqueta_tipo", 2);

				return ServiceParser.parseGenericResponse(request.send());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(final ApiResponse resultado) {
			// Result 1 is set whatever the response was. The tournament record is then reloaded so
			// the followed state and star icon follow the server.
			setResult(1);
			new LoadTorneoTask().executeParallel();
		}

		@Override
		protected void onPreExecute() {
		}
	}
}
