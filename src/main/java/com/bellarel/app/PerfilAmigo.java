/*
 * Shows another player's profile, chosen by the "id" extra, with the same header and four tabs as
 * the user's own profile. Tabs are scoped to that id and opened as non-saved activities. onCreate
 * reads the extras first, because setupViewPager copies friendId into each fragment's arguments.
 * FriendProfileLoadTask then fetches the profile, keeps it in friendProfile and fills the header.
 * That stored profile is what lets an avatar tap open the full image.
 */
package com.bellarel.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.api.ServiceParser;
import app.tournament.ActivitiesFragment;
import app.tournament.LevelsFragment;
import app.tournament.PlayerStatsFragment;
import app.tournament.UserCompetitionsFragment;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import com.bumptech.glide.Glide;

import model.Level;
import model.UserProfile;

import request.ApiRequest;

import task.BackgroundTask;

import util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PerfilAmigo extends AppCompatActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private TextView sportText;
    private TextView ageLocationText;
    private TextView levelText;
    private TextView titleText;
    private LinearLayout levelsLayout;
    private Activity activity;
    private Context context;
    /**
     * Set only after a successful load. Until then an avatar tap does nothing.
     */
    private UserProfile friendProfile;
    /**
     * Stays 0 when the intent has no extras, since the catch in onCreate swallows the failure.
     */
    private int friendId;
    private boolean invited;
    private TextView levelValueText;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView avatarImage;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.perfil));
        getSupportActionBar().setElevation(0);
    }

    /**
     * Tab positions match the own-profile screen: 0 activities, 1 competitions, 2 levels, 3 stats.
     * The levels header click uses index 2. The limit of 5 is above the four pages, so all tabs
     * stay loaded.
     */
    private void setupViewPager(ViewPager viewPager) {
        int pageLimit = 5;
        viewPager.setOffscreenPageLimit(pageLimit);
        Fragment fragment;
        Bundle bundle = new Bundle();
        // false marks these as the friend's activities rather than the user's saved ones, and
        // id_amigo tells the fragment whose.
        bundle.putBoolean("cargar_guardadas", false);
        bundle.putInt("id_amigo", friendId);
        fragment = new ActivitiesFragment();
        fragment.setArguments(bundle);
        Fragment competitionsFragment;
        Bundle competitionsBundle = new Bundle();
        competitionsBundle.putInt("id", friendId);
        competitionsFragment = new UserCompetitionsFragment();
        competitionsFragment.setArguments(competitionsBundle);
        Fragment levelsFragment;
        Bundle levelsBundle = new Bundle();
        levelsBundle.putInt("id", friendId);
        levelsFragment = new LevelsFragment();
        levelsFragment.setArguments(levelsBundle);
        Fragment statsFragment;
        Bundle statsBundle = new Bundle();
        statsBundle.putInt("id_amigo", friendId);
        statsFragment = new PlayerStatsFragment();
        statsFragment.setArguments(statsBundle);
        FriendTabsAdapter adapter = new FriendTabsAdapter(getSupportFragmentManager());
        adapter.addFragment(fragment, getResources().getString(R.string.tab_perfil_amigo_actividades).toString());
        adapter.addFragment(competitionsFragment, getResources().getString(R.string.tab_perfil_amigo_competiciones).toString());
        adapter.addFragment(levelsFragment, getResources().getString(R.string.nivel).toString());
        adapter.addFragment(statsFragment, getResources().getString(R.string.estadisticas).toString());
        viewPager.setAdapter(adapter);
    }

    /**
     * Same parallel-list scheme as the own-profile adapter: addFragment keeps titles and fragments
     * index-aligned, and getItem returns the stored instance.
     */
    static class FriendTabsAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public FriendTabsAdapter(FragmentManager fm) {
            super(fm);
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
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }
    }

    /**
     * One handler serves two views. The level block jumps to the levels tab, and the avatar opens
     * ImagenDetalle with the loaded avatar URL under "url_imagen".
     */
    @Override
    public void onClick(View v) {
        if(v == levelsLayout) {
            if (viewPager != null)
                viewPager.setCurrentItem(2);
        }
        if (v == avatarImage) {
            if (friendProfile != null) {
                Intent i = new Intent(context, ImagenDetalle.class);
                Bundle bundle = new Bundle();
                bundle.putString("url_imagen", friendProfile.getAvatar());
                i.putExtras(bundle);
                startActivity(i);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perfil_amigo_activity);
        context = this;
        activity = this;
        // Missing extras leave friendId at 0 and invited false rather than stopping the screen.
        try {
            Bundle bundle = getIntent().getExtras();
            friendId = bundle.getInt("id");
            invited = bundle.getBoolean("invitado");
        } catch (Exception e) {

        }
        // Must follow the extras read, because the fragment bundles take friendId at creation.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        ageLocationText = (TextView) findViewById(R.id.edad_lugar);
        sportText = (TextView) findViewById(R.id.deporte);
        levelValueText = (TextView) findViewById(R.id.text_nivel);
        titleText = (TextView) findViewById(R.id.titulo);
        levelsLayout = (LinearLayout) findViewById(R.id.niveles);
        levelsLayout.setOnClickListener(this);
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
        // Consuming every touch keeps the collapsing header from reacting to gestures.
        collapsingToolbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        levelText = (TextView) findViewById(R.id.nivel);
        avatarImage = (ImageView) findViewById(R.id.perfil_imagen);
        avatarImage.setOnClickListener(this);
        new FriendProfileLoadTask().execute();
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
     * Loads the profile for friendId. Any exception yields null, and onPostExecute then changes
     * nothing.
     */
    private class FriendProfileLoadTask extends BackgroundTask<String, Void, UserProfile> {
        private final ApiRequest request = new ApiRequest("usuarios/perfil");

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected UserProfile doInBackground(String... params) {
            UserProfile profile = null;

            try {
                request.addParam("user_id", friendId);

                String result = request.send(5);
                profile = ServiceParser.parseFriend(result, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return profile;
        }

        @Override
        protected void onPostExecute(UserProfile profile) {
            if (profile != null) {
                friendProfile = profile;
                titleText.setText(profile.getName());
                try {
                    if (StringUtils.isNotEmpty(profile.getBirthDate())) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        Date birthdate = sdf.parse(profile.getBirthDate());

                        // The ", " separator is appended before the location check. Born
                        // 1990-05-20 in Madrid gives something like "35 años, Madrid", and with no
                        // location the text still ends in ", ". A parse failure jumps to the catch
                        // and hides the line.
                        String ageString = StringUtils.yearsBetween(birthdate, new Date(System.currentTimeMillis())) + " " + context.getString(R.string.anios) + ", ";
                        if(StringUtils.isNotEmpty(profile.getLocation()))
                            ageString += profile.getLocation();
                        ageLocationText.setText(ageString);
                    } else {
                        if (StringUtils.isNotEmpty(profile.getLocation())) {
                            String locationString = "";
                            locationString += profile.getLocation();
                            ageLocationText.setText(locationString);
                        } else ageLocationText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    ageLocationText.setVisibility(View.GONE);
                }
                // Only the first entry of the friend's level list is shown. An absent or empty
                // list leaves the level views at their layout defaults.
                ArrayList<Level> levels = friendProfile.getLevels();
                if (levels != null && !levels.isEmpty()) {
                    Level level = levels.get(0);
                    levelValueText.setText(getResources().getString(R.string.nivel));
                    // A level shows only when it is at least 1 with a nonzero minor, or has major
                    // above 1, since && binds before ||. So 1.0 and 0.5 show "0", while 1.2 and
                    // 2.0 show as written. The sport label is hidden when it has no name.
                    if(level == null || !(level.getMajor() == 1 && level.getMinor() > 0 || level.getMajor() > 1)) {
                        levelText.setText("0");
                    } else {
                        levelText.setText(level.getMajor() + "." + level.getMinor());
                        if(StringUtils.isNotEmpty(level.getSportName()))
                            sportText.setText(level.getSportName() + " · ");
                        else
                            sportText.setVisibility(View.GONE);
                    }
                }
                Glide
                        .with(avatarImage)
                        .load(profile.getAvatar())
                        .into(avatarImage);


            }
        }
    }
}
