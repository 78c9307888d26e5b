/*
 * Shows one team of a tournament. onCreate reads the team id and tournament id from the intent
 * extras, builds four tabbed fragments that receive those ids, then starts TeamLoadTask to fetch
 * the team profile and fill the collapsing header. The loaded Team is kept in the team field, and
 * both the profile-image click and the share menu item do nothing until it is set. The extras must
 * be read before setupViewPager runs, because the fragments' argument bundles copy the ids at that
 * moment.
 */
package com.bellarel.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.adapters.ShareTargetsAdapter;
import app.api.ServiceParser;
import app.tournament.LatestResultsFragment;
import app.tournament.TeamPlayersFragment;
import app.tournament.TeamStatsFragment;
import app.tournament.TeamUpcomingMatchesFragment;

import analytics.Analytics;
import com.bumptech.glide.Glide;
import model.Team;
import request.ApiRequest;
import task.BackgroundTask;
import util.StringUtils;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class TorneoEquiposDetalle extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private ViewPager viewPager;
    private TextView titleView;
    private ImageView profileImage;
    private TextView sportView;
    private TextView levelLabel;
    private TextView levelView;

    private FrameLayout adPlaceholder;

    private String tournamentId;
    private int teamId;
    private Team team;

    private Activity activity;
    private Context context;

    /**
     * Pager adapter that keeps fragments and their tab titles in two parallel lists. addFragment
     * appends to both, so index i of each list belongs to the same page, and getCount follows the
     * fragment list.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final java.util.List<String> titles = new ArrayList<String>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Call order sets tab order: the first fragment added becomes page 0 and the leftmost tab.
         */
        public void addFragment(Fragment f, String title) {
            this.fragments.add(f);
            this.titles.add(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.torneo_equipo_detalle_activity);

        this.context = this;
        this.activity = this;

        // GET PARAMS
        try {
            // If "idt" is missing, the tournament id falls back to "0" so that later integer
            // parsing gets a number. Any exception while reading is swallowed and leaves the
            // fields at their defaults.
            Bundle params = this.getIntent().getExtras();
            if (params.containsKey("ide")) teamId = params.getInt("ide");
            if (params.containsKey("idt")) tournamentId = params.getString("idt");
            else tournamentId = "0";
        } catch (Exception e) {
            // Nothing
        }

        toolbar = (Toolbar) this.findViewById(R.id.toolbar);

        collapsingToolbar = (CollapsingToolbarLayout) this.findViewById(R.id.collapsing_toolbar);
        // The collapsing layout's own title is turned off, so the title shown is the support
        // action bar title set in setupToolbar.
        collapsingToolbar.setTitleEnabled(false);
        // Consume all touches on the collapsing header
        collapsingToolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        titleView = this.findViewById(R.id.titulo);

        adPlaceholder = findViewById(R.id.fl_adplaceholder);
        viewPager = findViewById(R.id.viewpager);
        // setupViewPager must run before setupWithViewPager so the tab layout finds an adapter,
        // whose page titles become the four tab labels.
        setupViewPager(viewPager);
        TabLayout tabLayout = (TabLayout) this.findViewById(R.id.tabs);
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

        setupToolbar();

        // TEAM
        profileImage = (ImageView) this.findViewById(R.id.perfil_imagen);
        // Clicks on the profile picture go to this activity's onClick, which acts only once the
        // team has loaded.
        profileImage.setOnClickListener(this);
        sportView = (TextView) this.findViewById(R.id.deporte);
        levelLabel = (TextView) this.findViewById(R.id.text_nivel);
        levelView = (TextView) this.findViewById(R.id.nivel);

        // DATA
        new TeamLoadTask().execute();
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(this.getResources().getString(R.string.equipo));
        getSupportActionBar().setElevation(0.0f);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Keeps two pages on each side of the current one alive. With four tabs, standing on
        // position 1 keeps pages 0 to 3 all created.
        viewPager.setOffscreenPageLimit(2);

        // Only the players fragment receives the tournament id, parsed to int. The stats, upcoming
        // and latest fragments get just the team id, each in its own bundle.
        Bundle args = new Bundle();
        args.putInt("id_torneo", Integer.parseInt(tournamentId));
        args.putInt("id_equipo", teamId);
        Fragment players = new TeamPlayersFragment();
        players.setArguments(args);

        Bundle args2 = new Bundle();
        args2.putInt("id_equipo", teamId);
        Fragment stats = new TeamStatsFragment();
        stats.setArguments(args2);

        Bundle args3 = new Bundle();
        args3.putInt("id_equipo", teamId);
        Fragment upcoming = new TeamUpcomingMatchesFragment();
        upcoming.setArguments(args3);

        Bundle args4 = new Bundle();
        args4.putInt("id_equipo", teamId);
        Fragment latest = new LatestResultsFragment();
        latest.setArguments(args4);

        TabPagerAdapter adapter = new TabPagerAdapter(this.getSupportFragmentManager());
        adapter.addFragment(players, this.getResources().getString(R.string.jugadores));
        adapter.addFragment(stats, this.getResources().getString(R.string.estadisticas).toString());
        adapter.addFragment(upcoming, this.getResources().getString(R.string.proximos_partidos));
        adapter.addFragment(latest, this.getResources().getString(R.string.ultimos_resultados));
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Opens the full-size image screen only after TeamLoadTask has stored a team, passing its
        // image URL under "url_imagen"; taps before that are ignored.
        if (v == profileImage && team != null) {
            Intent detalle = new Intent(context, ImagenDetalle.class);
            Bundle parametros = new Bundle();
            parametros.putString("url_imagen", team.getImageUrl());
            detalle.putExtras(parametros);
            this.startActivity(detalle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.torneo_equipos_detalle_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            this.finish();
            return true;
        } else if (id == R.id.action_compartir && team != null) {
            // This send intent is built only to ask the package manager which activities accept
            // plain text. That list fills a custom dialog in place of the system chooser.
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            List<ResolveInfo> resInfos = this.getPackageManager().queryIntentActivities(share, 0);
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_compartir);
            dialog.setCancelable(true);
            ListView listado = (ListView) dialog.findViewById(R.id.listado);
            final ShareTargetsAdapter adapter = new ShareTargetsAdapter(this, R.layout.row_compartir, resInfos.toArray());
            listado.setAdapter(adapter);
            listado.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ResolveInfo selection = (ResolveInfo) adapter.getItem(position);
                    // The message is the formatted share string filled with the team name and
                    // competition, then a newline and the team URL. It goes as an explicit intent
                    // to the chosen package and activity class.
                    String texto = TorneoEquiposDetalle.this.getString(R.string.texto_compartir_equipo, team.getName(), team.getCompetition()) + "\n";
                    texto += team.getUrl();
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setClassName(selection.activityInfo.packageName, selection.activityInfo.name);
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, texto);
                    sharingIntent.setType("text/plain");
                    TorneoEquiposDetalle.this.startActivity(sharingIntent);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    // ///////////////////////////////////////////////////////////////
    // Events activity lifecycle
    // ///////////////////////////////////////////////////////////////
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the activity becomes visible, reports the screen with the fixed code 2 and the
        // tournament id read in onCreate.
        Analytics.trackScreen(2, tournamentId);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // DESCARGA DE EQUIPO
    private class TeamLoadTask extends BackgroundTask<String, Void, Team> {
        /**
         * The request is created once per task in the constructor and gets its single parameter in
         * doInBackground.
         */
        private final ApiRequest api;

        public TeamLoadTask() {
            api = new ApiRequest("perfil/equipo");
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Team doInBackground(String... params) {
            // Any failure in sending or parsing is printed and turned into a null result, which
            // onPostExecute treats as nothing to show.
            try {
                // Prepare
                api.addParam("equipo_id", teamId);
                // Download team
                String data = api.send();
                return ServiceParser.parseTeam(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Team result) {
            // On null the header keeps what the layout shows. Each field below is applied only
            // when its value is non-empty, and only the sport view is hidden when its value is
            // missing.
            if (result != null) {
                team = result;
                if (StringUtils.isNotEmpty(team.getName()))
                    titleView.setText(team.getName());
                if (StringUtils.isNotEmpty("" + team.getSportId())) {
                    // The sport name is looked up from the sport id and followed by a middle dot
                    // as a separator.
                    sportView.setText(StringUtils.getSportName(activity, team.getSportId()) + "·");
                } else {
                    sportView.setVisibility(View.GONE);
                }
                if (StringUtils.isNotEmpty(team.getLevel())) {
                    // The level label and value are made visible only here, so they appear only
                    // when the team has a level.
                    levelLabel.setVisibility(View.VISIBLE);
                    levelView.setVisibility(View.VISIBLE);
                    if (result.getLevel().contains(".")) {
                        levelLabel.setText(TorneoEquiposDetalle.this.getResources().getString(R.string.nivel));
                        levelView.setText(result.getLevel());
                    } else {
                        levelLabel.setText(TorneoEquiposDetalle.this.getResources().getString(R.string.nivel));
                        levelView.setText(result.getLevel());
                    }
                }
                // Glide loads the picture into the header avatar, with the request tied to that
                // view.
                if (StringUtils.isNotEmpty(team.getImageUrl()))
                    Glide.with(profileImage).load(team.getImageUrl()).into(profileImage);
            }
        }
    }
}
