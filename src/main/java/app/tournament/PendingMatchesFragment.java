/*
 * Shows the current user's pending matches in a list. The list is first filled from the local
 * AppDatabase cache, then refreshed by PendingMatchesLoader from the "juegos/partidos_pendientes"
 * endpoint, which rewrites that cache and, when calendar sync is on, rewrites a calendar event for
 * each dated match. Tapping a row opens one of three detail screens, chosen by competition type,
 * with request code 100, and onActivityResult reloads when that screen reports a creation.
 * Long-pressing a plain match offers deletion through RejectUserTask or DeleteGameTask, and both
 * reload on success. The popup menu's one item runs the Play Services check, the calendar
 * permission request (code 1) and then the calendar picker, which stores the chosen calendar id in
 * AppBellarel.
 */
package app.tournament;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bellarel.app.AppBellarel;
import com.bellarel.app.EventoTorneoDetalle;
import com.bellarel.app.Jugar;
import com.bellarel.app.JugarPartidoDetalle;
import com.bellarel.app.JugarPartidoTorneoDetalle;
import com.bellarel.app.R;

import app.adapters.MatchesAdapter;
import analytics.Analytics;
import app.api.ServiceParser;
import model.ApiResponse;
import model.Match;
import request.ApiRequest;
import app.storage.AppDatabase;
import task.BackgroundTask;
import util.AppLog;
import util.ProgressDialogs;
import util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for both the floating play button and the popup menu button, and as
 * the menu listener for the popup's single item, whose id is 1.
 */
public class PendingMatchesFragment extends Fragment implements OnClickListener,PopupMenu.OnMenuItemClickListener {

    private ListView listView;
    private View rootView;
    private FloatingActionButton fabPlay;
    private FrameLayout popupMenuButton;
    /**
     * Local cache of pending matches, taken in onCreate. It is read in onCreateView and saved or
     * cleared by the loader on its background thread.
     */
    private AppDatabase partidoStore;
    private RelativeLayout emptyView;
    /**
     * Host activity captured in onCreate and used as the Context for dialogs, intents and tasks.
     * It stays null until onCreate has run.
     */
    private Activity activity;
    private LinearLayout loadingView;
    private PopupMenu popupMenu;
    /**
     * Hidden while a load runs and shown again once a non-empty result arrives.
     */
    private LinearLayout pendingTab;
    /**
     * First visible list position seen by the previous scroll callback. The scroll listener
     * compares it with the current position to tell the scroll direction.
     */
    private int lastScrollPosition;
    /**
     * Set to false after a downward scroll and to true after an upward one.
     */
    private boolean fabVisible;

    /**
     * Returns true only when Play Services reports SUCCESS. On any other status it returns false:
     * it shows the platform's resolution dialog (request code 1972) when the user can fix the
     * problem, and otherwise logs the error and finishes the host activity.
     */
    private boolean isGooglePlayServicesOk() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this.activity);
        if (result != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this.activity, result,
                        1972).show();
            } else {
                AppLog.error("This device is not supported.");
                this.activity.finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Entry point of the calendar sync setup. The picker opens at once only when WRITE_CALENDAR is
     * already granted. Otherwise a permission request is made, and the picker opens later from
     * onRequestPermissionsResult.
     */
    private void requestCalendarPermission() {
        if (!isGooglePlayServicesOk()) {
            return;
        }

        if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale should be shown, a yes/no dialog explains why
            // access is needed before the request. Choosing "no" only closes the dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.WRITE_CALENDAR)) {
                final Dialog dialog = new Dialog(this.activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_pregunta);
                dialog.setCancelable(true);
                ((TextView) dialog.findViewById(R.id.titulo_popup)).setText(getString(R.string.atencion));
                ((TextView) dialog.findViewById(R.id.mensaje_popup)).setText(R.string.msg_permiso_calendario);
                View boton_no = dialog.findViewById(R.id.no);  //FrameLayout
                TextView no_text = dialog.findViewById(R.id.txt_bt_no);
                boton_no.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                no_text.setTextColor(getResources().getColor(R.color.grisSilverChalice));
                View si = (FrameLayout) dialog.findViewById(R.id.si);

                si.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Calls Fragment.requestPermissions, so the result comes back to this
                        // fragment's onRequestPermissionsResult, where code 1 opens the picker.
                        requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, 1);
                    }
                });

                dialog.show();

            } else {
                // No rationale is needed, so the system permission prompt is requested straight
                // away with the same code 1.
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_CALENDAR
                }, 1);
            }
        } else {
            showCalendarSelector();
        }
    }

    /**
     * Queries the calendar provider for each calendar's id and display name and fills two parallel
     * lists. names starts with an extra "don't sync" entry, so row i of the dialog matches ids
     * entry i-1. For example, calendars with ids "3" and "7" give names [don't sync, A, B] and ids
     * [3, 7], and confirming row 2 stores 7.
     */
    private void showCalendarSelector() {
        String[] proj =
                new String[] {
                        CalendarContract.Calendars._ID,
                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                };

        Uri calendars = Uri.parse("content://com.android.calendar/calendars");

        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor = contentResolver.query(calendars, proj, null, null, null);
        final List<String> names = new ArrayList<>();
        final List<String> ids = new ArrayList<>();
        names.add(getString(R.string.no_sincronizar));
        // A null or empty cursor leaves only the "don't sync" row, so the dialog can still turn
        // sync off.
        if (cursor != null && cursor.moveToFirst()) {
            String calName;
            String calID;
            int nameCol = cursor.getColumnIndex(proj[1]);
            int idCol = cursor.getColumnIndex(proj[0]);
            do {
                calName = cursor.getString(nameCol);
                calID = cursor.getString(idCol);
                names.add(calName);
                ids.add(calID);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        String[] items = names.toArray(new String[names.size()]);
        final Dialog dialog = new Dialog(this.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_select_calendario);
        dialog.setCancelable(true);
        final ListView calendarList = (ListView) dialog.findViewById(R.id.listado);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.row_select_calendario, items);
        calendarList.setAdapter(adapter);
        // Re-checks the row of the stored calendar id, or the "don't sync" row when no listed
        // calendar has it.
        calendarList.setItemChecked(ids.indexOf("" + AppBellarel.getInstance().getIdCalendar()) + 1, true);
        ((FrameLayout) dialog.findViewById(R.id.no)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((FrameLayout) dialog.findViewById(R.id.si)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppLog.log("calendario", "" + calendarList.getCheckedItemPosition());
                // A position above 0 is a real calendar. Its id is parsed and stored, sync is
                // turned on, and a reload runs so the loader writes the events. Row 0, or -1 when
                // nothing is checked, turns sync off.
                if (calendarList.getCheckedItemPosition() > 0) {
                    AppLog.log("calendario", "" + ids.get(calendarList.getCheckedItemPosition() - 1));
                    AppBellarel.getInstance().setIdCalendar(Integer.parseInt(ids.get(calendarList.getCheckedItemPosition() - 1)));
                    AppBellarel.getInstance().setSincronizarCalendar(true);
                    new PendingMatchesLoader().execute();
                } else {
                    AppBellarel.getInstance().setIdCalendar(0);
                    AppBellarel.getInstance().setSincronizarCalendar(false);
                    // Turning sync off removes the calendar event of each match now in the list,
                    // by match id. The adapter is null when the list was never filled, and then
                    // nothing is removed.
                    if (listView.getAdapter() != null) {
                        Match[] match = ((MatchesAdapter)listView.getAdapter()).getMatches();
                        for (Match m : match) {
                            StringUtils.deleteCalendarEvent(activity, m.getId());
                        }
                    }
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (data != null) {
                    Bundle extras =  data.getExtras();
                    boolean creado = extras.getBoolean("creado");
                    boolean creadonuevo = extras.getBoolean("creadonuevo");
                    if (creado || creadonuevo) {
                        new PendingMatchesLoader().execute();
                    }
                }
                break;

            default:
                break;
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this.getActivity();
        this.partidoStore = AppDatabase.getInstance(this.activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.rootView = inflater.inflate(R.layout.proximos_partidos_fragment, container, false);

        this.fabPlay = (FloatingActionButton) this.rootView.findViewById(R.id.jugar_flotante);

        this.fabPlay.setOnClickListener(this);

        // A boolean resource decides whether the play button starts shown. Scrolling can still
        // change its visibility later.
        if (this.getResources().getBoolean(R.bool.config_create_game)) {
            this.fabPlay.show();
        } else {
            this.fabPlay.hide();
        }

        this.loadingView = (LinearLayout) this.rootView.findViewById(R.id.cargando);
        this.pendingTab = (LinearLayout) this.rootView.findViewById(R.id.tab_pendientes);
        this.popupMenuButton = (FrameLayout) this.rootView.findViewById(R.id.bt_popup_menu);
        this.popupMenuButton.setOnClickListener(this);

        this.popupMenu = new PopupMenu(activity, popupMenuButton);
        // Adds the menu's only item with id 1, the id onMenuItemClick checks for.
        this.popupMenu.getMenu().add(0, 1, 0, getString(R.string.sincronizar_calendario));

        this.listView = (ListView) this.rootView.findViewById(R.id.listado_partidos_pendientes);

        // Hides the play button while scrolling down and shows it again when scrolling up
        listView.setOnScrollListener(new OnScrollListener() {

            @SuppressLint("RestrictedApi")
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Ignores scroll callbacks that come from any list other than this fragment's
                // list.
                if (view.getId() == listView.getId()) {
                    final int currentFirstVisibleItem = listView.getFirstVisiblePosition();

                    // Compares the first visible position with the previous one. Going from 4 to 6
                    // slides the button out and sets it GONE, and going from 6 to 5 slides it back
                    // in. An unchanged position leaves it as it is.
                    if (currentFirstVisibleItem > lastScrollPosition) {
                        fabVisible = false;
                        if (fabPlay.getVisibility() == View.VISIBLE) {
                            Animation ani = AnimationUtils.loadAnimation(activity, R.anim.slide_out_to_bottom);
                            fabPlay.setAnimation(ani);
                            fabPlay.setVisibility(View.GONE);
                        }

                    } else if (currentFirstVisibleItem < lastScrollPosition) {
                        fabVisible = true;
                        if (fabPlay.getVisibility() == View.GONE) {
                            Animation ani = AnimationUtils.loadAnimation(activity, R.anim.slide_in_from_bottom);
                            fabPlay.setAnimation(ani);
                            fabPlay.setVisibility(View.VISIBLE);
                        }
                    }

                    // Stores the current position as the baseline for the next callback.
                    lastScrollPosition = currentFirstVisibleItem;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
        this.emptyView = (RelativeLayout) this.rootView.findViewById(R.id.contenedor_sinpendientes);

        // Shows the cached pending matches at once, or the empty view when there are none, before
        // any network refresh.
        final Match[] pendingGame = this.partidoStore.getPendingMatches();
        if (pendingGame == null || pendingGame.length <= 0) {
            this.listView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
            MatchesAdapter eAdapter = new MatchesAdapter(this.activity, this.partidoStore.getPendingMatches());
            this.listView.setAdapter(eAdapter);
        }


        // A network refresh starts here only when calendar sync is off and the user is not
        // premium. Other reloads come from the calendar picker, from detail-screen results and
        // from successful deletions.
        if (!AppBellarel.getInstance().isSincronizarCalendar() && !AppBellarel.getInstance().isPremium()) {
            new PendingMatchesLoader().execute();
        }


        this.listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View convertView, int arg2, long arg3) {

                // Reads the match from the adapter at the tapped position. Rows whose id is 0 do
                // not react to taps.
                Match match = (Match) PendingMatchesFragment.this.listView.getAdapter().getItem(arg2);
                AppLog.log("aaaaaaaaaaaaaaaaaaa", "aaaaaaaaaaaaaaaaaaaaa" + match.getId());
                if (match.getId() != 0) {

                    // Competition type 0 opens the plain match detail screen. Type 3 opens the
                    // tournament event screen with only evento_id. Any other type opens the
                    // tournament match screen with tipo_competicion added. All three use request
                    // code 100, so onActivityResult can reload.
                    if (match.getCompetitionType() == 0) {
                        Intent partidos = new Intent(PendingMatchesFragment.this.activity, JugarPartidoDetalle.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("nuevo", false);
                        bundle.putInt("partido_id", match.getId());
                        bundle.putInt("deporte_id", match.getSportId());
                        partidos.putExtras(bundle);
                        PendingMatchesFragment.this.startActivityForResult(partidos, 100);
                    } else if (match.getCompetitionType() == 3) {
                        Intent partidos = new Intent(PendingMatchesFragment.this.activity, EventoTorneoDetalle.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("evento_id", match.getId());
                        partidos.putExtras(bundle);
                        PendingMatchesFragment.this.startActivityForResult(partidos, 100);
                    } else {
                        Intent partidos = new Intent(PendingMatchesFragment.this.activity, JugarPartidoTorneoDetalle.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("nuevo", false);
                        bundle.putInt("partido_id", match.getId());
                        bundle.putInt("deporte_id", match.getSportId());
                        bundle.putInt("tipo_competicion", match.getCompetitionType());
                        partidos.putExtras(bundle);
                        PendingMatchesFragment.this.startActivityForResult(partidos, 100);
                    }
                }
            }
        });
        this.listView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View convertView, int arg2, long arg3) {
                AppLog.log("aaaaaaaaa", "aaaaaaaaaaa");
                final Match partido = (Match) PendingMatchesFragment.this.listView.getAdapter().getItem(arg2);
                // Only matches with a non-zero id and competition type 0 can be deleted. Returning
                // true consumes the long press, so no item click follows it.
                if (partido != null && partido.getId() != 0 && partido.getCompetitionType() == 0) {
                    confirmDelete(partido.getId(), partido.getCapitanId());
                }
                return true;

            }
        });

        return this.rootView;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            try {
                if (!AppLog.debug) {
                    if (this.activity != null) {
                        Analytics.init();
                        Analytics.trackScreen("Pending Matches");
                    }
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Loads pending matches from the server. onPreExecute swaps the tab for the loading view,
     * doInBackground fetches the matches and updates the cache, and onPostExecute picks one of
     * three outcomes: a filled list, a failure toast, or the empty view.
     */
    private class PendingMatchesLoader extends BackgroundTask<String, Void, Match[]> {
        private final ApiRequest request;
        /**
         * Set only when the request or parsing throws. It lets onPostExecute tell a failure apart
         * from a valid empty result, which both arrive as null or empty.
         */
        private boolean failed;

        private PendingMatchesLoader() {
            this.request = new ApiRequest("juegos/partidos_pendientes");
        }

        @Override
        protected Match[] doInBackground(String... param) {
            try {
                this.request.addParam("user_id",AppBellarel.getInstance().getSession().getUserId());
                final Match[] result = ServiceParser.parsePendingGames(this.request.send(5));
                // A non-empty result replaces the cache. A null or empty one clears it, so the
                // next onCreateView shows the empty view.
                if (result != null && result.length > 0) {
                    PendingMatchesFragment.this.partidoStore.savePendingMatches(result);
                } else {
                    PendingMatchesFragment.this.partidoStore.clearPendingMatches();
                }
                return result;
            } catch(Exception e) {
                e.printStackTrace();
                this.failed = true;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Match[] result) {
            final RelativeLayout emptyView;

            emptyView = PendingMatchesFragment.this.emptyView;
            if (result != null && result.length > 0) {

                emptyView.setVisibility(View.GONE);
                PendingMatchesFragment.this.listView.setVisibility(View.VISIBLE);
                // Keeps the first visible position across the adapter swap, so a reload does not
                // jump back to the top.
                int index = PendingMatchesFragment.this.listView.getFirstVisiblePosition();
                PendingMatchesFragment.this.listView.setAdapter(null);
                final MatchesAdapter eAdapter = new MatchesAdapter(PendingMatchesFragment.this.activity, result);
                PendingMatchesFragment.this.listView.setAdapter(eAdapter);
                PendingMatchesFragment.this.listView.setSelection(index);
                // With sync on, each match that has a date first loses any existing event for its
                // id and then gets a new one saved. Repeated loads therefore rewrite each event
                // instead of adding another. An exception ends the loop for the remaining matches
                // and is only logged.
                if (AppBellarel.getInstance().isSincronizarCalendar()) {
                    try {
                        for (Match match : result) {
                            if (StringUtils.isNotEmpty(match.getDate())) {
                                StringUtils.deleteCalendarEvent(PendingMatchesFragment.this.activity, match.getId());
                                StringUtils.saveMatch(PendingMatchesFragment.this.activity, match);
                            }
                        }
                    } catch (Exception e) {
                        AppLog.log("insertEvent", e.toString());
                    }
                }
                PendingMatchesFragment.this.pendingTab.setVisibility(View.VISIBLE);
                PendingMatchesFragment.this.loadingView.setVisibility(View.GONE);
            } else if (this.failed) {
                PendingMatchesFragment.this.loadingView.setVisibility(View.GONE);
                PendingMatchesFragment.this.pendingTab.setVisibility(PendingMatchesFragment.this.listView.getVisibility());
                Toast.makeText(PendingMatchesFragment.this.activity, R.string.no_cargar_info, Toast.LENGTH_LONG).show();
            } else {
                // A successful empty answer hides the list and shows the empty view.
                PendingMatchesFragment.this.loadingView.setVisibility(View.GONE);
                PendingMatchesFragment.this.listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

            }
        }

        @Override
        protected void onPreExecute() {
            PendingMatchesFragment.this.pendingTab.setVisibility(View.GONE);
            PendingMatchesFragment.this.loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for confirmation before removing pending match id, where capitan is the id of its
     * captain. On "yes" the calendar event is removed first. A user who is not the captain is then
     * rejected from the match, and the captain deletes the game. Both tasks receive the id as a
     * String.
     */
    public void confirmDelete(final int id, final int capitan) {

        final Dialog dialog = new Dialog(this.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_pregunta);
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.titulo_popup)).setText(getString(R.string.eliminar));
        ((TextView) dialog.findViewById(R.id.mensaje_popup)).setText(getString(R.string.deseaeliminar));
        (dialog.findViewById(R.id.no)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }

        });
        (dialog.findViewById(R.id.si)).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                StringUtils.deleteCalendarEvent(activity, id);
                if (capitan != AppBellarel.getInstance().getCurrentUser().getId()) {
                    new RejectUserTask().execute("" + id);
                } else {
                    new DeleteGameTask().execute("" + id);
                }
                dialog.dismiss();
            }

        });

        dialog.show();

    }

    /**
     * Posts the match id, the session token, the user id, auth_id and client_id 2 as JSON to
     * "juegos/rejectuser". It shows a progress dialog during the call and reloads the list when
     * the response code is 0.
     */
    private class RejectUserTask extends BackgroundTask<String, Void, ApiResponse> {

        private final String url = "juegos/rejectuser";

        private final String sessionKey = "session";
        private final String idKey = "id";
        private final String userIdKey = "user_id";
        /**
         * Taken in the constructor, on the calling thread, before the background work starts.
         */
        private final String sessionToken;
        Dialog progressDialog;

        private RejectUserTask() {
            this.sessionToken = AppBellarel.getInstance().getSession().getToken();
        }

        @Override
        protected ApiResponse doInBackground(final String... params) {
            try {
                final JSONObject data = new JSONObject();
                data.put(this.sessionKey, this.sessionToken);
                data.put(this.idKey, params[0]);
                data.put(this.userIdKey, AppBellarel.getInstance().getSession().getUserId());
                data.put("auth_id",AppBellarel.getInstance().getSession().getUserId());
                data.put("client_id",2);
                // Any exception while building or sending the request makes the result null.
                return ServiceParser.parseModeloComprobado(ApiRequest.post(this.url, data));
            } catch(final Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(final ApiResponse result) {
            // The dialog comes from onPreExecute, so onPreExecute must run before this. A null
            // result only closes the dialog and shows no message.
            this.progressDialog.cancel();
            if (result != null) {
                // Only code 0 triggers a reload, but the server message is shown as a toast
                // whatever the code is.
                if (result.getCode() == 0) {
                    new PendingMatchesLoader().execute();
                }
                Toast.makeText(PendingMatchesFragment.this.activity, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = ProgressDialogs.show(PendingMatchesFragment.this.activity);
        }
    }

    /**
     * Same flow as RejectUserTask, but it posts to "juegos/eliminar" with a capitan field holding
     * the current user's id, and parses the reply with parseGenericResponse.
     */
    private class DeleteGameTask extends BackgroundTask<String, Void, ApiResponse> {

        private final String url = "juegos/eliminar";

        private final String sessionKey = "session";
        private final String idKey = "id";
        private final String capitanKey = "capitan";
        private final String sessionToken;
        Dialog progressDialog;

        private String capitanId;

        private String partidoId;

        private DeleteGameTask() {
            this.sessionToken = AppBellarel.getInstance().getSession().getToken();
            // The captain sent is always the current session user, converted to a String.
            // confirmDelete starts this task only when that user is the match's captain.
            this.capitanId = AppBellarel.getInstance().getSession().getUserId()+"";
            this.partidoId = "";
        }

        @Override
        protected ApiResponse doInBackground(final String... params) {
            try {
                // The match id comes from the first execute argument. Running the task with no
                // argument throws, which returns null.
                this.partidoId = params[0];
                final JSONObject data = new JSONObject();
                data.put(this.sessionKey, this.sessionToken);
                data.put(this.idKey, this.partidoId);
                data.put(this.capitanKey, this.capitanId);
                data.put("auth_id",AppBellarel.getInstance().getSession().getUserId());
                data.put("client_id",2);
                return ServiceParser.parseGenericResponse(ApiRequest.post(this.url, data));
            } catch(final Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(final ApiResponse result) {
            // Same rule as in RejectUserTask: close the dialog, reload on code 0, and toast any
            // non-null message.
            this.progressDialog.cancel();
            if (result != null) {
                if (result.getCode() == 0) {
                    new PendingMatchesLoader().execute();
                }
                Toast.makeText(PendingMatchesFragment.this.activity, result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = ProgressDialogs.show(PendingMatchesFragment.this.activity);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == fabPlay) {
            Intent deportes = new Intent(this.activity, Jugar.class);
            this.startActivity(deportes);
        } else if (view == popupMenuButton) {
            this.popupMenu.setOnMenuItemClickListener(this);
            this.popupMenu.show();
        }
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[], final int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showCalendarSelector();
                }
            }

        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == 1) {
            if (!AppBellarel.getInstance().isPremium()) {
                requestCalendarPermission();
            } else {
                StringUtils.showPremiumDialog(this.activity);
            }
        }
        return false;
    }
}
