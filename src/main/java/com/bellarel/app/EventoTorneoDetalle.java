/*
 * Shows one tournament event in three swipeable tabs: event detail, participants and a wall.
 * onCreate reads the event id from the intent, then setupTabs builds each fragment with that id in
 * its arguments and adds them to a TabPagerAdapter. The TabLayout is then linked to the pager so
 * that tabs and pages move together. The id must be read before setupTabs runs, because the
 * argument bundles copy its value at that moment.
 */
package com.bellarel.app;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.tournament.EventDetailFragment;
import app.tournament.EventParticipantsFragment;
import app.tournament.WallFragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;
import util.StringUtils;

public class EventoTorneoDetalle extends AppCompatActivity {

    /**
     * Defaults to 0 when the "evento_id" extra is missing, and every tab then receives 0.
     */
    private int eventoId;
    private ViewPager viewPager;

    private void setupTabs(ViewPager viewPager) {
        // With three tabs, any page is at most two positions from another, so a limit of 3 keeps
        // all three fragments alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);

        Bundle bundle1 = new Bundle();
        bundle1.putInt("id_evento", eventoId);
        EventDetailFragment eventoFragment = new EventDetailFragment();
        eventoFragment.setArguments(bundle1);

        Bundle bundle2 = new Bundle();
        bundle2.putInt("id_evento", eventoId);
        EventParticipantsFragment participantesFragment = new EventParticipantsFragment();
        participantesFragment.setArguments(bundle2);

        WallFragment muroFragment = new WallFragment();
        new Bundle();
        Bundle bundle3 = new Bundle();
        // The wall fragment reads its own keys, the event id under "muro_id" and a fixed
        // "tipo_muro_id" of 6, instead of "id_evento".
        bundle3.putInt("muro_id", eventoId);
        bundle3.putInt("tipo_muro_id", 6);
        muroFragment.setArguments(bundle3);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The tabs appear in the order they are added here: event, participants, then wall.
        adapter.addTab(eventoFragment, getResources().getString(R.string.tab_evento_torneo_evento).toString());
        adapter.addTab(participantesFragment, getResources().getString(R.string.tab_evento_torneo_participantes).toString());
        adapter.addTab(muroFragment, getResources().getString(R.string.tab_evento_torneo_muro).toString());
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evento_torneo_detalle_activity);

        // Registers this activity with the shared AppBellarel instance each time it is created.
        AppBellarel app = AppBellarel.getInstance();
        app.setActivity(this);

        // Se muestra la barra superior
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Removes the action bar's shadow, and the title is set to empty below.
        getSupportActionBar().setElevation(0);

        getSupportActionBar().setTitle("");

        // Se recuperan los datos de la intent
        Bundle bundle = getIntent().getExtras();
        if(bundle.containsKey("evento_id"))
            eventoId = bundle.getInt("evento_id");

        // Se prepara para mostrar las tabs
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Called only after eventoId has been read above; calling it earlier would pass 0 to every
        // fragment.
        setupTabs(viewPager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Moves the pager to the tapped tab's position, including when the user taps the tab that
        // is already selected.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
            public void onTabReselected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
            public void onTabUnselected(TabLayout.Tab tab) {}
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Se controla el botón Atrás mostrado en la barra superior
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again, not only when it is first created.
        Analytics.trackScreen(1, StringUtils.getDateRange(7));
    }

    /**
     * Keeps fragments and titles in two parallel lists, so index i of each list belongs to the
     * same tab. getCount returns the tab count.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        // Lista que contiene las pestañas
        private final List<Fragment> fragments = new ArrayList<Fragment>();
        // Lista de títulos que muestran las pestañas
        private final List<String> tabTitles = new ArrayList<String>();

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance created in setupTabs for this position, so the pager never gets
            // a freshly built fragment from here.
            return fragments.get(position);
        }

        // Añade una pestaña al adaptador
        public void addTab(Fragment fragment, String title) {
            // Tabs must be added before the adapter is set on the pager, because addTab does not
            // notify the pager of changes.
            fragments.add(fragment);
            tabTitles.add(title);
        }
    }
}
