/*
 * Shows the signed-in user's notification list, with pull-to-refresh. onCreate reads the push
 * extras, then shows the empty view for guests. For other users it loads the profile first when
 * none is cached, and the profile task then chains to the notification load. loadingPending tells
 * the first load, which hides the content behind a loader, apart from later refreshes, which keep
 * the list on screen. After the first non-empty load of a screen opened from a push, PushClickTask
 * reports the click once.
 */
package com.bellarel.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.bellarel.app.services.UpdateService;

import app.adapters.NotificacionAdapter;
import app.api.ServiceParser;
import app.storage.AppDatabase;
import analytics.Analytics;
import model.ApiResponse;
import model.Notification;
import model.UserProfile;
import request.ApiRequest;
import task.BackgroundTask;
import util.AppLog;

public class Notificaciones extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private Context context;
    private Activity activity;
    private ListView listView;
    private LinearLayout loadingLayout;
    private FrameLayout contentFrame;
    private RelativeLayout emptyView;
    private AppDatabase notificationsDb;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Set only by the presence of the "push" extra, whatever its value. It controls back
     * navigation and push-click reporting.
     */
    private boolean openedFromPush;
    private boolean openedFromConvocatoriaPush;
    /**
     * True from onCreate until the first notification load finishes. While true, onPreExecute
     * shows the full-screen loader and a null result brings the content frame back.
     */
    private boolean loadingPending;
    /**
     * Makes sure the push click is reported at most once per activity instance, even after several
     * refreshes.
     */
    private boolean pushClickReported;

    @Override
    public void onRefresh() {
        new LoadNotificationsTask().execute();
    }

    /**
     * Clears loadingPending first, so this load refreshes without the full-screen loader.
     */
    public void reload() {
        loadingPending = false;
        new LoadNotificationsTask().execute();
    }

    @Override
    public void onBackPressed() {
        // A screen opened from a push starts Principal before finishing. The up arrow in
        // onOptionsItemSelected only finishes.
        if (openedFromPush) {
            Intent i = new Intent(context, Principal.class);
            startActivity(i);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificaciones_activity);
        AppBellarel.getInstance().setActivity(this);
        context = this;
        activity = this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.notificaciones));
        // If getExtras returns null, the exception is swallowed and both push flags stay false.
        try {
            Bundle b = getIntent().getExtras();
            if (b.containsKey("push")) {
                openedFromPush = true;
            }
            if (b.containsKey("push_convocatoria")) {
                openedFromConvocatoriaPush = true;
            }
            // The availability push event is tracked only when both push extras are present and
            // debug logging is off.
            if (openedFromPush && openedFromConvocatoriaPush && !AppLog.debug) {
                Analytics.trackEvent("push", "click", "availability");
            }
        } catch (Exception e) {}
        notificationsDb = AppDatabase.getInstance(context);
        loadingPending = true;
        loadingLayout = (LinearLayout) findViewById(R.id.cargando);
        contentFrame = (FrameLayout) findViewById(R.id.contenido);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeContainer.setProgressBackgroundColor(R.color.grisNevada);
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeResources(R.color.blanco,
                R.color.blanco,
                R.color.blanco,
                R.color.blanco);
        listView = (ListView) findViewById(R.id.listado_notificaciones);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh only when the list is scrolled to the top
                int topRowVerticalPosition = (listView == null || listView.getChildCount() == 0) ? 0 : listView.getChildAt(0).getTop();
                swipeContainer.setEnabled(topRowVerticalPosition >= 0);
            }
        });
        emptyView = (RelativeLayout) findViewById(R.id.contenedor_sinnotificaciones);
        emptyView.setVisibility(View.GONE);
        contentFrame.setVisibility(View.VISIBLE);
        // Guests only see the empty view, and no request is sent.
        if (AppBellarel.getInstance().isGuest()) {
            emptyView.setVisibility(View.VISIBLE);
            contentFrame.setVisibility(View.GONE);
        } else {
            // The profile must be loaded first. If that load fails, no notification load starts.
            if (AppBellarel.getInstance().getUserProfile() == null) {
                new LoadProfileTask().execute();
            } else {
                new LoadNotificationsTask().execute();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.trackScreen("Notifications");
    }

    private class LoadNotificationsTask extends BackgroundTask<String, Void, Notification[]> {
        private final ApiRequest request;
        public LoadNotificationsTask() {
            super();
            request = new ApiRequest("usuarios/notificaciones");
        }

        @Override
        protected Notification[] doInBackground(String... params) {
            Notification[] notifications = null;
            try {
                // Any exception is printed and yields null, which onPostExecute treats as a failed
                // load.
                notifications = ServiceParser.parseNotifications(request.send(5));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return notifications;
        }

        @Override
        protected void onPostExecute(Notification[] results) {
            loadingLayout.setVisibility(View.GONE);
            if (results == null && loadingPending) {
                contentFrame.setVisibility(View.VISIBLE);
            }
            // Cleared whatever the result, so every later load, including swipe refreshes, skips
            // the loader.
            loadingPending = false;
            swipeContainer.setRefreshing(false);
            // A null result on a later load leaves the previous list or empty view in place; on the
            // first load the content frame is shown again. The loader and refresh spinner are cleared.
            if (results != null) {
                // Reset to 0 on each successful load, even when the list comes back empty.
                UpdateService.avisados = 0;
                if (results.length == 0) {
                    AppLog.log("No hay Notificaciones");
                    emptyView.setVisibility(View.VISIBLE);
                    contentFrame.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    contentFrame.setVisibility(View.VISIBLE);
                    // Each successful load makes a new adapter, replacing the whole list.
                    NotificacionAdapter adapter = new NotificacionAdapter(activity, results);
                    listView.setAdapter(adapter);
                    // The push click is reported once, on the first non-empty load.
                    if (openedFromPush && !pushClickReported) {
                        pushClickReported = true;
                        new PushClickTask().execute();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Only the first load hides the content. Refreshes keep the current list visible under
            // the swipe spinner.
            if (loadingPending) {
                loadingLayout.setVisibility(View.VISIBLE);
                contentFrame.setVisibility(View.GONE);
            }
        }
    }

    private class LoadProfileTask extends BackgroundTask<String, Void, UserProfile> {
        private final ApiRequest request;
        public LoadProfileTask() {
            super();
            request = new ApiRequest("usuarios/perfil");
        }

        @Override
        protected UserProfile doInBackground(String... params) {
            UserProfile profile = null;
            try {
                // Requests the profile of the current user and parses it with parseFriend.
                request.addParam("user_id", AppBellarel.getInstance().getCurrentUser().getId());
                profile = ServiceParser.parseFriend(request.send(5), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return profile;
        }

        @Override
        protected void onPostExecute(UserProfile result) {
            if (result != null) {
                // Only a non-guest is flagged with setAlguien(true). The profile is stored in both
                // cases.
                if (!AppBellarel.getInstance().isGuest()) {
                    AppBellarel.getInstance().setAlguien(true);
                }
                AppBellarel.getInstance().setUserProfile(result);
                // The profile is saved to the local database as well as the app singleton, and
                // then the notification load starts.
                notificationsDb.saveProfile(result);
                new LoadNotificationsTask().execute();
            }
        }

        @Override
        protected void onPreExecute() {}
    }

    /**
     * Posts to "usuarios/push_clic". Its response is parsed, but onPostExecute does nothing with
     * it.
     */
    private class PushClickTask extends BackgroundTask<String, Void, ApiResponse> {
        private final ApiRequest request;
        public PushClickTask() {
            super();
            request = new ApiRequest("usuarios/push_clic");
        }

        @Override
        protected ApiResponse doInBackground(String... params) {
            ApiResponse response = null;
            try {
                response = ServiceParser.parseModeloComprobado(request.send(5));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(ApiResponse result) {}

        @Override
        protected void onPreExecute() {}
    }
}
