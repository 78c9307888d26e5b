/*
 * Shows a scrollable activity feed with pull-to-refresh and endless paging. onCreate registers a
 * local broadcast receiver, onCreateView inflates the views and the click routing, and
 * onActivityCreated depends on both of them. onActivityCreated shows cached items from AppDatabase
 * right away, then starts RefreshTask unless the user is a guest. RefreshTask fetches the first
 * page, optionally prepends a local type 0 card, saves the result to the store and replaces the
 * adapter. LoadMoreTask appends further pages. Its offset is the number of real items, which is
 * the feed size minus specialItemCount. Every adapter replacement is also handed to updateReceiver
 * so broadcasts reach the visible list.
 */
package app.tournament;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bellarel.app.AppBellarel;
import com.bellarel.app.EventoTorneoDetalle;
import com.bellarel.app.JugarPartidoDetalle;
import com.bellarel.app.JugarPartidoTorneoDetalle;
import com.bellarel.app.MensajeDetalle;
import com.bellarel.app.PerfilAmigo;
import com.bellarel.app.R;
import com.bellarel.app.VideoDetalleActivity;
import com.bellarel.app.utiles.ActivityUpdateReceiver;

import java.util.ArrayList;

import analytics.Analytics;
import app.api.ServiceParser;
import app.adapters.ActivityFeedAdapter;
import app.storage.AppDatabase;
import model.ActividadItem;
import request.ApiRequest;
import task.BackgroundTask;
import task.BaseFragment;
import task.EndlessScrollListener;
import util.AppLog;
import util.StringUtils;

public class TimelineFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout loadingView;
    private RelativeLayout errorContainer;
    private RelativeLayout emptyContainer;
    private ListView listView;
    private ActivityFeedAdapter adapter;
    /**
     * Snapshot read from the store in onActivityCreated; showCachedOrError falls back to it when a
     * refresh fails.
     */
    private ArrayList<ActividadItem> cachedActividades;
    private AppDatabase actividadStore;
    private View rootView;
    private Activity activity;
    /**
     * Items currently known for paging; LoadMoreTask sends its size minus specialItemCount as the
     * "desde" offset.
     */
    private ArrayList<ActividadItem> actividades;
    /**
     * Registered in onCreate and unregistered in onDestroy; it must be given each new adapter or
     * updates go to a list that is no longer shown.
     */
    private ActivityUpdateReceiver updateReceiver;
    // Ads and staff cards in the list; they do not count towards the paging offset
    private int specialItemCount;

    public TimelineFragment () {

    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Placeholder adapter, replaced below when there is a cache or a guest card.
        adapter = new ActivityFeedAdapter(activity, new ArrayList<ActividadItem>(), 0);
        specialItemCount = 0;

        // rootView was set in onCreateView, which runs before onActivityCreated.
        actividadStore = AppDatabase.getInstance(rootView.getContext());
        cachedActividades = actividadStore.getActivities();

        // Cached items are shown immediately, and the paging state is rebuilt from them so a later
        // loadMore uses the right offset.
        if (cachedActividades.size() != 0) {
            useCachedForPaging();
            adapter = new ActivityFeedAdapter(activity, cachedActividades, 0);
            listView.setAdapter(adapter);
            updateReceiver.setAdapter(adapter);
            showList();
        } else {
            showEmpty();
        }

        listView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadMore(page);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The first visible row's top is negative while that row is partly scrolled above
                // the list, which disables pull-to-refresh; an empty list counts as 0 and keeps it
                // enabled.
                int topRowVerticalPosition =
                        (view == null || view.getChildCount() == 0) ?
                                0 : view.getChildAt(0).getTop();
                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        // Nothing is fetched or built unless the application singleton reports isAlguien;
        // registered users then refresh from the server.
        if (AppBellarel.getInstance().isAlguien()) {
            if (! AppBellarel.getInstance().isGuest())
                new RefreshTask().execute();
            else {
                // Guests get a single locally built type 0 card instead of a network fetch.
                ActividadItem item = new ActividadItem();
                item.setType(0);
                ArrayList<ActividadItem> items = new ArrayList<>();
                items.add(item);
                adapter = new ActivityFeedAdapter(activity, items, 0);
                listView.setAdapter(adapter);
                updateReceiver.setAdapter(adapter);
                showList();
            }
        }

        // Guests never page or pull to refresh, even if cached items were shown above.
        if (AppBellarel.getInstance().isGuest()) {
            listView.setOnScrollListener(null);
            swipeRefresh.setEnabled(false);
            adapter.setLoadingEnabled(true);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();

        // Updates arrive on this action through LocalBroadcastManager, so only this app's
        // components can deliver them.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bellarel.app.update_activity_broadcast");
        updateReceiver = new ActivityUpdateReceiver();
        LocalBroadcastManager.getInstance(activity)
                .registerReceiver(updateReceiver, filter);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        loadingView = (LinearLayout) rootView.findViewById(R.id.cargando);
        listView = (ListView) rootView.findViewById(R.id.listado_actividades);

        adapter = new ActivityFeedAdapter(activity, new ArrayList<ActividadItem>(), 0);

        actividades = new ArrayList<>();

        errorContainer = (RelativeLayout) rootView.findViewById(R.id.contenedor_erroractividad);
        emptyContainer = (RelativeLayout) rootView.findViewById(R.id.contenedor_sinactividad);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setProgressBackgroundColor(R.color.grisNevada);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.blanco, R.color.blanco,
                R.color.blanco, R.color.blanco);

        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (android.widget.AdapterView<?> parent, View view,
                    int position, long id) {
                // The adapter can return objects that are not ActividadItem; clicks on them are
                // ignored.
                if (! (listView.getAdapter().getItem(position) instanceof ActividadItem)) {
                    return;
                }

                ActividadItem actividad = (ActividadItem) listView.getAdapter()
                        .getItem(position);

                AppLog.log("idactividad", actividad.getId() + " tipo: " + actividad.getType());

                if (! AppLog.debug) {
                    Analytics.trackEvent("UX", "timeline-click", "", position);
                    Analytics.trackEvent("UX", "timeline-card", "", actividad.getType());
                }

                // Items with id 0 are logged and tracked but open no screen.
                if (actividad.getId() == 0) {
                    return;
                }

                Bundle extras = new Bundle();

                // Types 3 and 13 open a match or event screen. Otherwise type 5 opens PerfilAmigo,
                // types 8 and 14 open MensajeDetalle, type 15 opens VideoDetalleActivity, and any
                // other type does nothing.
                if (actividad.getType() != 3 && actividad.getType() != 13) {
                    if (actividad.getType() == 5) {
                        Intent i = new Intent(view.getContext(), PerfilAmigo.class);

                        // Shows the other party: if the current user is the item's first user, the
                        // second user's profile opens instead.
                        if (actividad.getUserId() == AppBellarel.getInstance().getCurrentUser().getId()) {
                            extras.putInt("id", actividad.getUserId2());
                        } else {
                            extras.putInt("id", actividad.getUserId());
                        }

                        i.putExtras(extras);

                        startActivity(i);
                    } else if (actividad.getType() == 8 || actividad.getType() == 14) {
                        Intent i = new Intent(view.getContext(), MensajeDetalle.class);

                        extras.putInt("noticia_id", actividad.getId());
                        // Type 8 maps to tipo_muro 1 and type 14 to 13, so the same screen is
                        // given a different value.
                        extras.putInt("tipo_muro", actividad.getType() == 8 ? 1 : 13);

                        i.putExtras(extras);

                        startActivity(i);
                    } else if (actividad.getType() == 15){
                        Intent intent = new Intent(view.getContext(), VideoDetalleActivity.class);

                        extras.putInt("noticia_id", actividad.getId());

                        intent.putExtras(extras);
                        startActivity(intent);
                    }
                } else {

                    Intent i;

                    // A non-empty tournament name marks a tournament. Competition type 3 opens
                    // EventoTorneoDetalle; any other type opens JugarPartidoTorneoDetalle and
                    // carries tipo_competicion.
                    if (StringUtils.isNotEmpty(actividad.getTournamentName())) {
                        // Evento Torneo
                        if (actividad.getCompetitionType() != 3) {
                            extras.putInt("tipo_competicion", actividad.getCompetitionType());

                            i = new Intent(view.getContext(), JugarPartidoTorneoDetalle.class);
                            i.putExtras(extras);
                        } else {
                            i = new Intent(view.getContext(), EventoTorneoDetalle.class);
                        }
                    } else {
                        // Partido Normal
                        i = new Intent(view.getContext(), JugarPartidoDetalle.class);
                    }

                    // A fresh bundle is used here, but tipo_competicion is still on the intent
                    // because putExtras already copied it in; the second putExtras adds to it.
                    extras = new Bundle();
                    extras.putBoolean("nuevo", false);
                    extras.putInt("partido_id", actividad.getMatchId());
                    // The match id goes under both keys so whichever of the three target screens
                    // opens finds it.
                    extras.putInt("evento_id", actividad.getMatchId());
                    extras.putInt("deporte_id", actividad.getSportId());

                    i.putExtras(extras);

                    startActivity(i);
                }


            }
        });

        return rootView;
    }

    @Override
    public void onRefresh () {
        // Guests never hit the network; the spinner is stopped at once and either the empty state
        // or the adapter's loading flag is shown.
        if (! AppBellarel.getInstance().isGuest()) {
            new RefreshTask().execute();
        } else {
            swipeRefresh.setRefreshing(false);

            if (! AppBellarel.getInstance().isAyudaInicialEnabled()) {
                showEmpty();
            } else {
                adapter.setLoadingEnabled(true);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();

        LocalBroadcastManager.getInstance(activity)
                .unregisterReceiver(updateReceiver);
    }

    @Override
    public void onHiddenChanged (boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint (boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            try {
                // Screen tracking runs only outside debug builds and when attached; any analytics
                // exception is swallowed so visibility changes never fail.
                if (! AppLog.debug && activity != null) {
                    Analytics.init();
                    Analytics.trackScreen("Timeline");
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume () {
        super.onResume();

        // Redraws rows on return, e.g. after changes made in a detail screen.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged (Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * The page number is not used; LoadMoreTask derives its offset from the feed state instead.
     */
    public void loadMore (int page) {
        new LoadMoreTask().execute();
    }

    public void showCachedOrError () {
        // Without a cache, the list, swipe container and empty view are hidden and only the error
        // view remains.
        if (cachedActividades == null || cachedActividades.size() <= 0) {
            swipeRefresh.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
        } else {
            // With a cache, the stale items are shown as the feed and paging restarts from them,
            // with a toast saying fresh data could not be loaded.
            useCachedForPaging();
            adapter = new ActivityFeedAdapter(activity, cachedActividades, 0);
            listView.setAdapter(adapter);
            updateReceiver.setAdapter(adapter);
            showList();

            Toast.makeText(activity, activity.getString
                    (R.string.no_cargar_info), Toast.LENGTH_LONG).show();
        }
    }

    public void showList () {
        swipeRefresh.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
    }

    public void showEmpty () {
        swipeRefresh.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the cache so later appends by LoadMoreTask do not grow cachedActividades, and counts
     * types 12, 13 and 0 as RefreshTask does. For example, 23 cached items with 3 of those types
     * give an offset of 20.
     */
    private void useCachedForPaging () {
        actividades = new ArrayList<>(cachedActividades);
        specialItemCount = 0;
        for (ActividadItem actividad : actividades) {
            int type = actividad.getType();
            if (type == 12 || type == 13 || type == 0) {
                specialItemCount++;
            }
        }
    }

    private class LoadMoreTask extends BackgroundTask<String, Void, ArrayList<ActividadItem>> {
        private final ApiRequest request;

        public LoadMoreTask () {
            request = new ApiRequest("actividades");
        }

        @Override
        protected ArrayList<ActividadItem> doInBackground (String... params) {
            try {
                return ServiceParser.parseActivities(request.send(5));
            } catch (Exception e) {
                e.printStackTrace();

                return null;
            }
        }

        @Override
        protected void onPostExecute (ArrayList<ActividadItem> actividades) {
            // A null or empty page ends paging: the scroll listener is removed so no further
            // requests fire, and pull-to-refresh is re-enabled.
            if (actividades != null && actividades.size() > 0) {
                // Both lists need the new items: the adapter to display them and actividades to
                // advance the next offset.
                TimelineFragment.this.actividades.addAll(actividades);
                adapter.addItems(actividades);
            } else {
                swipeRefresh.setEnabled(true);
                listView.setOnScrollListener(null);
                adapter.setLoadingEnabled(true);
            }
        }

        @Override
        protected void onPreExecute () {
            // Reports how many items the user had scrolled through when more were requested.
            if (! AppLog.debug && actividades != null) {
                Analytics.trackEvent("UX", "timeline-scroll", null,
                        actividades.size());
            }

            request.addParam("amigos", 1);
            // The offset is computed when the task starts, from the current list, so appended
            // pages are counted; special cards are subtracted because the server never counted
            // them.
            request.addParam("desde", actividades.size() - specialItemCount);
            request.addParam("publicaciones", "1");
        }
    }

    /**
     * Fetches the first page with ads and the next-event card requested, and replaces the whole
     * feed with it.
     */
    private class RefreshTask extends BackgroundTask<String, Void, ArrayList<ActividadItem>> {
        private final ApiRequest request;

        public RefreshTask () {
            request = new ApiRequest("actividades");
        }

        @Override
        protected ArrayList<ActividadItem> doInBackground (String... params) {
            try {
                request.addParam("amigos", "1");
                request.addParam("desde", 0);
                request.addParam("publicidad", 1);
                request.addParam("proximo_evento", 1);
                request.addParam("publicaciones", 1);
                ArrayList<ActividadItem> actividades = ServiceParser.parseActivities(request
                        .send(5));

                if (actividades != null) {
                    // While initial help is enabled, each successful refresh prepends a local type
                    // 0 card and bumps the help count. Once the count exceeds 5, help is switched
                    // off and later refreshes omit the card.
                    if (AppBellarel.getInstance().isAyudaInicialEnabled()) {
                        AppBellarel.getInstance().incrementAyudaCount();

                        ActividadItem actividadProximoEvento = new ActividadItem();
                        actividadProximoEvento.setType(0);

                        actividades.add(0, actividadProximoEvento);

                        if (AppBellarel.getInstance().getAyudaCount() > 5) {
                            AppBellarel.getInstance().setAyudaInicial(false);
                        }
                    }

                    // The saved list includes the prepended card, so a later cached start shows it
                    // too.
                    actividadStore.saveActivities(actividades.toArray(new ActividadItem[actividades
                            .size()]));
                }

                return actividades;
            } catch (Exception e) {
                e.printStackTrace();

                return null;
            }
        }

        @Override
        protected void onPostExecute (ArrayList<ActividadItem> actividades) {
            // Both progress indicators are cleared whatever the outcome.
            loadingView.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);

            if (actividades != null) {
                // An empty result shows the empty state only when no help card is expected; with
                // help enabled the feed is shown instead.
                if (actividades.size() == 0 && ! AppBellarel.getInstance().isAyudaInicialEnabled()) {
                    showEmpty();
                } else {
                    try {
                        if (activity != null) {
                            // The field gets its own copy while the adapter keeps the returned
                            // list, so each of them grows separately in LoadMoreTask.
                            TimelineFragment.this.actividades = new ArrayList<>();
                            TimelineFragment.this.actividades.addAll(actividades);

                            adapter = new ActivityFeedAdapter(activity, actividades, 0);
                            listView.setAdapter(adapter);
                            updateReceiver.setAdapter(adapter);
                            showList();

                            // Recounted on every refresh. Type 12 (ads), type 13 (staff) cards and
                            // the local type 0 card are the specialItemCount that LoadMoreTask
                            // subtracts. Each ad is also reported as sent.
                            TimelineFragment.this.specialItemCount = 0;

                            for (ActividadItem actividad : TimelineFragment.this.actividades) {
                                if (actividad.getType() == 12) {
                                    specialItemCount++;

                                    if (! AppLog.debug) {
                                        Analytics.trackEvent("ad-timeline", "send",
                                                actividad.getCampaign() + "-" + actividad.getId(),
                                                1L);
                                    }
                                } else if (actividad.getType() == 13 || actividad.getType() == 0) {
                                    specialItemCount++;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A first page of at least 10 items is taken to mean more may exist, so
                    // endless scrolling is installed; a shorter page ends paging at once.
                    if (actividades.size() >= 10) {
                        listView.setOnScrollListener(new EndlessScrollListener() {
                            @Override
                            public void onLoadMore (int page, int totalItemsCount) {
                                loadMore(page);
                            }

                            @Override
                            public void onScroll (AbsListView view, int firstVisibleItem, int
                                    visibleItemCount, int totalItemCount) {
                                int topRowVerticalPosition =
                                        (view == null || view.getChildCount() == 0) ?
                                                0 : view.getChildAt(0).getTop();
                                swipeRefresh.setEnabled(topRowVerticalPosition >= 0);
                                super.onScroll(view, firstVisibleItem, visibleItemCount,
                                        totalItemCount);
                            }
                        });
                    } else {
                        swipeRefresh.setEnabled(true);
                        listView.setOnScrollListener(null);
                        adapter.setLoadingEnabled(true);
                    }
                }
            } else {
                // A failed request (null) falls back to the cached feed or the error view.
                showCachedOrError();
            }
        }

        @Override
        protected void onPreExecute () {
            // The full-screen loading view appears only when nothing is displayed yet; a refresh
            // over existing rows relies on the swipe spinner.
            if (listView.getAdapter() == null || listView.getAdapter().getCount() <= 0) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }
}
