/*
 * Shows one tournament match as a tabbed screen. onCreate reads the match id, competition type and
 * optional assign status from the launching intent, then setupPager builds one fragment per tab,
 * and TabsAdapter feeds them to the ViewPager that the TabLayout mirrors. Competition type 1 gets
 * three tabs (match, stats, wall); any other value, including the default 0, gets five, adding
 * minute-by-minute and players. In onPause the activity reports back to its caller through
 * setResult, either directly or once EditMatchTask finishes posting the match fields.
 */
package com.bellarel.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import analytics.Analytics;

import app.api.ServiceParser;

import app.match.MinuteByMinuteFragment;

import app.tournament.MatchFragment;
import app.tournament.MatchStatsFragment;
import app.tournament.TournamentMatchPlayersFragment;
import app.tournament.WallFragment;

import com.google.android.material.tabs.TabLayout;

import model.ApiResponse;
import model.Match;

import request.ApiRequest;

import task.BackgroundTask;

import util.AppLog;
import util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class JugarPartidoTorneoDetalle extends AppCompatActivity {
    /**
     * matchId, competitionType and assignStatus are filled from the intent in onCreate and must be
     * set before setupPager runs, because each fragment's argument bundle copies them at
     * construction; a missing extra leaves the field at 0.
     */
    private int matchId = 0, sportId, assignStatus, competitionType;
    private Match matchData = null;
    /**
     * submitOnPause decides in onPause between posting an edit and returning the result directly;
     * created and isNew are copied into that direct result.
     */
    private boolean isNew, submitOnPause, created, pushConvocatoria;
    private Activity activity;
    private ViewPager viewPager;

    /**
     * The match id always goes under "partido_id", while a null competitionType leaves
     * "tipo_competicion" out, so onCreate keeps competitionType at 0 and setupPager picks the
     * five-tab layout. Example: createIntent(ctx, 42, 1) gives three tabs, createIntent(ctx, 42,
     * null) gives five.
     */
    public static Intent createIntent(Context context, int match_id, Integer competitionType) {
        Bundle arguments = new Bundle();
        arguments.putInt("partido_id", match_id);
        if (null != competitionType)
            arguments.putInt("tipo_competicion", competitionType);

        Intent intent = new Intent(context, JugarPartidoTorneoDetalle.class);
        intent.putExtras(arguments);

        return intent;
    }


    /**
     * Fragments receive the match id under "id_partido", not the intent key "partido_id"; each
     * fragment gets a fresh Bundle, so no two share arguments, and later changes to matchId don't
     * reach them.
     */
    private void setupPager(ViewPager pager) {
        if (competitionType == 1) {
            // With three pages, a limit of 3 keeps every page alive once created, so switching
            // tabs doesn't rebuild the match, stats or wall fragments.
            pager.setOffscreenPageLimit(3);

            Bundle arguments = new Bundle();
            arguments.putInt("id_partido", matchId);
            Fragment match = new MatchFragment();
            match.setArguments(arguments);

            arguments = new Bundle();
            arguments.putInt("id_partido", matchId);
            Fragment matchStats = new MatchStatsFragment();
            matchStats.setArguments(arguments);

            Fragment matchWall = new WallFragment();
            arguments = new Bundle();
            arguments.putInt("muro_id", matchId);
            // The wall is keyed by the match id under "muro_id" with wall type 6; both branches
            // pass the same pair.
            arguments.putInt("tipo_muro_id", 6);
            matchWall.setArguments(arguments);

            TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
            // Tab order follows the order of addFragment calls: position 0 is the match, 1 stats,
            // 2 wall.
            adapter.addFragment(match, getResources().getString(R.string.tab_partido_torneo_partido)
                    .toString());
            adapter.addFragment(matchStats, getResources().getString
                    (R.string.tab_partido_torneo_estadisticas).toString());
            adapter.addFragment(matchWall, getResources().getString(R.string.tab_partido_torneo_muro)
                    .toString());

            pager.setAdapter(adapter);
        } else {
            // Five pages with a limit of 4 likewise keeps every page retained.
            pager.setOffscreenPageLimit(4);

            Bundle arguments = new Bundle();
            arguments.putInt("id_partido", matchId);
            // The assign status goes only to the match tab and only when non-zero, so when absent
            // the key is missing from its arguments rather than holding 0.
            if (assignStatus != 0)
                arguments.putInt("asignar_estado_convocatoria", assignStatus);
            Fragment match = new MatchFragment();
            match.setArguments(arguments);

            arguments = new Bundle();
            arguments.putInt("id_partido", matchId);
            Fragment matchPlayers = new TournamentMatchPlayersFragment();
            matchPlayers.setArguments(arguments);

            arguments = new Bundle();
            arguments.putInt("id_partido", matchId);
            Fragment matchStats = new MatchStatsFragment();
            matchStats.setArguments(arguments);

            Fragment matchWall = new WallFragment();
            arguments = new Bundle();
            arguments.putInt("muro_id", matchId);
            arguments.putInt("tipo_muro_id", 6);
            matchWall.setArguments(arguments);

            TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
            adapter.addFragment(match, getResources().getString(R.string.tab_partido_torneo_partido).toString());
            // Positions here are 0 match, 1 minute-by-minute, 2 players, 3 stats, 4 wall; code
            // that selects a tab by index must allow for the two layouts differing.
            adapter.addFragment(MinuteByMinuteFragment.newInstance(matchId), getString(R.string.tab_partido_torneo_minute_by_minute));
            adapter.addFragment(matchPlayers, getResources().getString(R.string.tab_partido_torneo_jugadores).toString());
            adapter.addFragment(matchStats, getResources().getString(R.string.tab_partido_torneo_estadisticas).toString());
            adapter.addFragment(matchWall, getResources().getString(R.string.tab_partido_torneo_muro).toString());

            pager.setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jugar_partido_torneo_activity);
        AppBellarel.getInstance().setActivity(this);
        activity = this;

        //Activar el boton de Atras en la cabecera
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0.0f);

        //Si viene del Bundle
        try {
            Bundle extras = getIntent().getExtras();
            isNew = extras.getBoolean("nuevo");
            sportId = extras.getInt("deporte_id");
            matchId = extras.getInt("partido_id");
            if (extras.containsKey("tipo_competicion"))
                competitionType = extras.getInt("tipo_competicion");
            if (extras.containsKey("asignar_estado_convocatoria")) {
                assignStatus = extras.getInt("asignar_estado_convocatoria");
            }
            if (extras.containsKey("push_convocatoria")) {
                pushConvocatoria = extras.getBoolean("push_convocatoria");
            }
            // The push event is tracked only in non-debug builds and only when the intent says it
            // came from a push.
            if (!AppLog.debug && pushConvocatoria) {
                Analytics.trackEvent("push", "click", "availability");
            }

        } catch (Exception e1) {
        }

        // A non-zero assign status cancels the notification posted with id 0.
        if (assignStatus != 0) {
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(0);
        }

        // The adapter is set inside setupPager before setupWithViewPager, so the TabLayout can
        // create one tab per page, labelled by TabsAdapter.getPageTitle.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupPager(viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Selecting or reselecting a tab moves the pager to that tab's position; unselecting needs
        // no action.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow enabled in onCreate just finishes this activity.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * The result is set on every pause, not only when leaving, so whenever the activity finishes
     * afterwards the caller gets the latest values with result code 100. When submitOnPause is
     * true, EditMatchTask.onPostExecute sets the result instead.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (submitOnPause)
            new EditMatchTask().execute();
        else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("creado", created);
            returnIntent.putExtra("creadonuevo", isNew);
            setResult(100, returnIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped in debug builds; the sport slug comes from sportId, which is 0 if the extra was
        // missing.
        if (!AppLog.debug) {
            Analytics.trackScreen(1, StringUtils.getSportSlug(sportId));
        }
    }

    /**
     * Posts the match fields as JSON to "juegos/edit" and then sets the activity result; the
     * session token is read in the constructor on the calling thread, before doInBackground runs.
     */
    private class EditMatchTask extends BackgroundTask<String, Void, ApiResponse> {
        private final String sessionToken, endpoint = "juegos/edit", idKey = "id", userIdKey = "user_id",
                lugarKey = "lugar", fechaKey = "fecha", horaKey = "hora",
                latitudKey = "latitud", longitudKey = "longitud", deporteIdKey = "deporte_id",
                sessionKey = "session";

        private EditMatchTask() {
            sessionToken = AppBellarel.getInstance().getSession().getToken();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ApiResponse doInBackground(String... resource) {
            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put(sessionKey, sessionToken);
                jsonData.put(idKey, matchId);
                jsonData.put(userIdKey, AppBellarel.getInstance().getCurrentUser().getId());
                // A place equal to the R.string.lugar text is never sent; every other field is
                // always included.
                if (!matchData.getPlace().equals(getString(R.string.lugar)))
                    jsonData.put(lugarKey, matchData.getPlace());
                jsonData.put(fechaKey, matchData.getDate());
                jsonData.put(horaKey, matchData.getTime());
                jsonData.put(latitudKey, matchData.getLatitude());
                jsonData.put(longitudKey, matchData.getLongitude());
                jsonData.put(deporteIdKey, sportId);
                jsonData.put("auth_id", AppBellarel.getInstance().getCurrentUser().getId());
                jsonData.put("client_id", 2);
                return ServiceParser.parseModeloComprobado(ApiRequest.post(endpoint, jsonData));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ApiResponse apiResponse) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("creado", true);
            setResult(100, returnIntent);
        }
    }

    /**
     * Pager Adapter for JugarPartidoTorneoDetalle
     *
     */
    static class TabsAdapter extends FragmentPagerAdapter {
        /**
         * Both lists are filled only through addFragment, so they stay the same length and any
         * position below getCount() is valid for both.
         */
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
            // Read by TabLayout.setupWithViewPager to label each tab.
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the FragmentManager has no fragment for
            // the position yet; it returns the instance built in setupPager.
            return fragments.get(position);
        }

        /**
         * Must be called before the adapter is set on the pager; later additions aren't seen
         * without notifyDataSetChanged.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
