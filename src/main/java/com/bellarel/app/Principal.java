/*
 * Runs the main screen of a signed-in user. onCreate registers this activity with AppBellarel and
 * attaches the five-tab pager to the tab strip. It starts UpdateService when
 * isNotificacionesConvocatoria is true and, on a fresh start, opens any deep link found in the
 * intent extras. onResume registers the activity again, refreshes the tab titles and starts
 * BadgeTask. A non-null BadgeTask result sets the count on the bell, then refreshes the titles and
 * rebuilds the menu. The pending tab's title reads its count from AppBellarel each time the
 * adapter is notified.
 */
package com.bellarel.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.bellarel.app.services.UpdateService;

import app.api.ServiceParser;
import app.match.CalendarFollowingFragment;
import app.tournament.MenuFragment;
import app.tournament.PendingMatchesFragment;
import app.tournament.TimelineFragment;
import app.tournament.TournamentsFragment;
import model.ApiResponse;
import request.ApiRequest;
import task.BackgroundTask;

/**
 * The main screen of a signed-in user: a pager with tabs (feed, my competitions, pending matches
 * at index 2, menu, the followed-matches calendar). A deep link handed on by Splash opens its screen on top.
 */
public class Principal extends AppCompatActivity {

    private ViewPager viewPager;
    private TabsAdapter tabsAdapter;
    private int notificationCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.principal_activity);
        // This registration is repeated in onResume each time the screen returns to the
        // foreground.
        AppBellarel.getInstance().setActivity(this);
        viewPager = findViewById(R.id.pager);
        tabsAdapter = new TabsAdapter(getSupportFragmentManager());
        // The menu tab (index 3) loads the own profile, which every screen reads: it is made at the start.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(tabsAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        if (AppBellarel.getInstance().isNotificacionesConvocatoria()) {
            startService(new Intent(this, UpdateService.class));
        }
        // A deep link is opened only on a fresh create; a recreation with saved state does not
        // open it again.
        if (savedInstanceState == null) {
            openDeepLink(getIntent().getExtras());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppBellarel.getInstance().setActivity(this);
        // The pending count may have changed meanwhile: the tab titles are read again.
        tabsAdapter.notifyDataSetChanged();
        // A new task is started on each resume, and only a non-null result changes anything.
        new BadgeTask().execute();
    }

    /** The bell: the unseen notifications count, opening Notificaciones. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String title = getString(R.string.notificaciones);
        // For example, a count of 3 shows "<title> (3)", while 0 shows the plain title. Item id 1
        // is the id that onOptionsItemSelected checks.
        menu.add(0, 1, 0, notificationCount > 0 ? title + " (" + notificationCount + ")" : title)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            startActivity(new Intent(this, Notificaciones.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Opens the screen of a deep link, with the extras that screen reads. */
    private void openDeepLink(Bundle extras) {
        // A normal launch without extras opens nothing.
        if (extras == null) {
            return;
        }
        Bundle bundle = new Bundle();
        Class<?> screen;
        // The keys are checked in this order and the first one present wins, so extras holding
        // both noticia_id and partido_id open MensajeDetalle. Each branch copies the id under the
        // key its screen reads; for example video_id becomes noticia_id and equipo_id becomes ide.
        if (extras.containsKey("noticia_id")) {
            screen = MensajeDetalle.class;
            bundle.putInt("noticia_id", extras.getInt("noticia_id"));
            bundle.putInt("tipo_muro", extras.getInt("tipo_muro"));
        } else if (extras.containsKey("video_id")) {
            screen = VideoDetalleActivity.class;
            bundle.putInt("noticia_id", extras.getInt("video_id"));
        } else if (extras.containsKey("partido_id")) {
            // Type 0 opens JugarPartidoDetalle and any other value opens
            // JugarPartidoTorneoDetalle; a missing key reads as 0.
            int competitionType = extras.getInt("tipo_competicion");
            screen = competitionType == 0 ? JugarPartidoDetalle.class : JugarPartidoTorneoDetalle.class;
            bundle.putBoolean("nuevo", false);
            bundle.putInt("partido_id", extras.getInt("partido_id"));
            bundle.putInt("tipo_competicion", competitionType);
        } else if (extras.containsKey("evento_id")) {
            screen = EventoTorneoDetalle.class;
            bundle.putInt("evento_id", extras.getInt("evento_id"));
        } else if (extras.containsKey("equipo_id")) {
            screen = TorneoEquiposDetalle.class;
            bundle.putInt("ide", extras.getInt("equipo_id"));
        } else if (extras.containsKey("jugador_id")) {
            screen = PerfilJugador.class;
            bundle.putInt("id", extras.getInt("jugador_id"));
        } else if (extras.containsKey("jornada_id")) {
            screen = TorneoJornadaDetalle.class;
            bundle.putInt("idj", extras.getInt("jornada_id"));
        } else {
            // Extras that hold none of the keys open nothing.
            return;
        }
        startActivity(new Intent(this, screen).putExtras(bundle));
    }

    /** Reads the pending counts (parseBadge stores them in AppBellarel) and shows them. */
    private class BadgeTask extends BackgroundTask<String, Void, ApiResponse> {
        @Override
        protected ApiResponse doInBackground(String... params) {
            try {
                return ServiceParser.parseBadge(new ApiRequest("usuarios/badge").send());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            if (result != null) {
                notificationCount = result.getInt("num_notificaciones");
                // Notifying the adapter makes the pending tab's title read the count again;
                // invalidateOptionsMenu rebuilds the bell with the new notification count.
                tabsAdapter.notifyDataSetChanged();
                invalidateOptionsMenu();
            }
        }
    }

    private class TabsAdapter extends FragmentPagerAdapter {

        TabsAdapter(FragmentManager fm) {
            // With this behavior the tab fragments keep getting setUserVisibleHint calls, instead
            // of only the current tab being resumed.
            super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new TimelineFragment();
                case 1:
                    return new TournamentsFragment();
                case 2:
                    return new PendingMatchesFragment();
                case 4:
                    return new CalendarFollowingFragment();
                // The default branch is reached only by index 3, the menu tab, because getCount
                // limits positions to 0 through 4.
                default:
                    return new MenuFragment();
            }
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.tab_actividad);
                case 1:
                    return getString(R.string.tab_competiciones);
                case 2:
                    // The count is read on every title request; for example, 4 pending matches
                    // give "<tab_partidos> (4)", and 0 gives the plain title.
                    int pending = AppBellarel.getInstance().getPendingCount();
                    return pending > 0 ? getString(R.string.tab_partidos) + " (" + pending + ")"
                            : getString(R.string.tab_partidos);
                case 4:
                    return getString(R.string.tab_calendario);
                default:
                    return getString(R.string.tab_menu);
            }
        }
    }
}
