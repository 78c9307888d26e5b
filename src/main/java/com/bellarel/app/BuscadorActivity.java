/*
 * Hosts a search screen whose tabs hold CombinedSearchFragment, OrganizerSearchFragment and
 * PlayerSearchFragment over a ViewPager. The query starts from the "buscador" intent extra and is
 * replaced when the user submits non-empty text in the action-bar SearchView. A submit then calls
 * notifyDataSetChanged, and because TabPagerAdapter answers POSITION_NONE, the pager rebuilds
 * every tab page. The fragments are created once in setupViewPager, and their tab titles come from
 * string resources in the same order.
 */
package com.bellarel.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.tournament.CombinedSearchFragment;
import app.tournament.OrganizerSearchFragment;
import app.tournament.PlayerSearchFragment;

import java.util.ArrayList;
import java.util.List;

import util.StringUtils;

public class BuscadorActivity extends AppCompatActivity implements SearchView.OnQueryTextListener
{

    private ViewPager viewPager;
    private TabPagerAdapter adapter;
    private TabLayout tabLayout;
    CombinedSearchFragment todoFragment;
    OrganizerSearchFragment competicionesFragment;
    PlayerSearchFragment organizadoresFragment;
    private Activity activity;
    private SearchView searchView;
    /**
     * Null until the "buscador" extra sets it or a query passing StringUtils.isNotEmpty replaces it.
     * getSearchQuery exposes the current value.
     */
    private String searchQuery;

    public String getSearchQuery() {
        return searchQuery;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buscador_activity);
        this.activity = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.buscador));
        getSupportActionBar().setElevation(0);

        try {
            // If there is no extras bundle, the call throws inside the try and the exception is
            // swallowed, leaving searchQuery null and the SearchView empty.
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("buscador")) {
                searchQuery = bundle.getString("buscador");
            }
        } catch (Exception e) {}

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);

        setupViewPager(viewPager);
        // Selecting or reselecting a tab both jump the pager to that tab's index.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }
        });

        // A limit of 3 keeps all three tab pages alive, since at most two pages are ever off
        // screen.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.buscador_activity, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null)
        {
            // Colours of the search text field
            final TextView searchTextView = (EditText) searchView.findViewById(R.id.search_src_text);
            searchTextView.setHintTextColor(Color.LTGRAY);
            searchTextView.setTextColor(ContextCompat.getColor(this, R.color.blanco));
            searchView.setQueryHint(getResources().getString((R.string.busca_torneos)));

            // A query taken from the intent is written into the expanded field without submitting
            // it (false), and focus is cleared so the field does not start focused.
            if (searchQuery != null) {
                searchItem.expandActionView();
                searchView.setQuery(searchQuery, false);
                searchView.clearFocus();
            }

            // The listener is attached after setQuery, so prefilling the text does not trigger
            // onQueryTextChange here.
            searchView.setOnQueryTextListener(this);
        }
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {


        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Text that fails StringUtils.isNotEmpty keeps the previous query and only shows a toast.
        if (StringUtils.isNotEmpty(query)) {
            searchQuery = query;
            // Through getItemPosition, this makes the pager re-create every tab page after
            // searchQuery changes.
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(activity, getString(R.string.intropalabra), Toast.LENGTH_LONG).show();
        }
        // Returning false leaves SearchView to carry out its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Typing alone never changes the query; only a submit does.
        return false;
    }

    private void setupViewPager(ViewPager viewPager) {

        todoFragment = new CombinedSearchFragment();
        competicionesFragment = new OrganizerSearchFragment();
        organizadoresFragment = new PlayerSearchFragment();

        viewPager.setOffscreenPageLimit(3);


        // Fragments and titles must be added before setAdapter. setupWithViewPager then creates
        // one tab per page, labelled by getPageTitle.
        adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(todoFragment, getResources().getString(R.string.todo));
        adapter.addFragment(competicionesFragment, getResources().getString(R.string.competiciones));
        adapter.addFragment(organizadoresFragment, getResources().getString(R.string.organizadores));
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Keeps fragments and titles as two lists aligned by index. addFragment is the only place that
     * grows them, and it always adds one entry to each.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList();
        private final List<String> titles = new ArrayList();

        public TabPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // position must be below getCount; titles and fragments share the same index.
            return (CharSequence)titles.get(position);
        }

        @Override
        public Fragment getItem(int position)
        {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title)
        {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * Answers POSITION_NONE (-2) for every page, so notifyDataSetChanged removes each page and
         * instantiates it again. FragmentPagerAdapter detaches and re-attaches the same fragment
         * instances, which rebuilds their views.
         */
        @Override
        public int getItemPosition(Object object)
        {
            return -2;
        }
    }
}
