/*
 * Shows the standings tab of one tournament, chosen by the "id_torneo" argument. When the
 * tournament has exactly one group, that group's settings are copied into fields and buildTable
 * draws the standings into a TableLayout. When it has several groups, a list of groups is shown
 * instead, and a tap opens TorneoClasificacionGrupo for the chosen group. Rows reach the table
 * through background tasks. LoadRankingTask reads stored standings, InitialLoadTask fetches the
 * first page once the tab becomes visible, LoadMoreTask appends pages of 50, SearchTask replaces
 * the table with matches, and SaveGroupTask stores fetched rows when "guarda_torneo" is set.
 * rankingTable is only assigned by buildTable, so buildTable must have run before addRankingRows.
 */
package app.tournament;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.bellarel.app.AppBellarel;
import com.bellarel.app.PerfilJugador;
import com.bellarel.app.R;
import com.bellarel.app.Splash;
import com.bellarel.app.TorneoClasificacionGrupo;
import com.bellarel.app.TorneoEquiposDetalle;
import com.bellarel.app.componentes.CircleImageView;

import app.adapters.GroupAdapter;
import app.adapters.IncidentInfoAdapter;
import analytics.Analytics;
import app.api.ServiceParser;
import com.bumptech.glide.Glide;
import model.Group;
import model.Incidencia;
import model.Team;
import request.ApiRequest;
import app.storage.AppDatabase;
import task.BackgroundTask;
import util.AppLog;
import util.ProgressDialogs;
import util.StringUtils;

import java.util.ArrayList;

public final class TournamentStandingsFragment extends Fragment {

  /**
   * The tournament this tab was opened for, from the "id_torneo" argument.
   */
  private String tournamentId;
  /**
   * Id of the tournament's single group, copied in onCreateView and setUserVisibleHint.
   * InitialLoadTask, LoadRankingTask and SaveGroupTask use this value, while LoadMoreTask and
   * SearchTask read the group again from AppBellarel.
   */
  private int groupId;
  /**
   * Group type. For competition types 1 and 2, a value of 1 makes buildTable draw the ranked
   * layout with positions and coloured bars; any other value draws the two-column phase layout.
   */
  private int displayMode;
  /**
   * Competition type, which picks the table layout. 3 draws incident columns and enables search
   * and paging. 1 and 2 draw team tables, where a tap on a type 2 row opens team detail and a tap
   * on a type 1 row opens a player profile. For any other value, buildTable clears the table and
   * adds nothing.
   */
  private int tournamentType;
  /**
   * How many top rows get the green bar in the ranked layout; for example, 2 marks ranks 1 and 2.
   */
  private int ascendingCount;
  /**
   * How many bottom rows get the red bar in the ranked layout; for example, 3 with 10 teams marks
   * ranks 8 to 10.
   */
  private int descendingCount;
  /**
   * Copied from "guarda_torneo". When true, stored standings are shown first, the spinner is
   * skipped on network load, and fetched rows are saved.
   */
  private boolean saveTournament;
  /**
   * Set by InitialLoadTask when it finishes, whatever the result, so setUserVisibleHint starts no
   * further network load after the first one completes.
   */
  private boolean groupLoaded;
  private LinearLayout contentLayout;
  private LinearLayout noDataView;
  private LinearLayout tableContainer;
  /**
   * Assigned only inside buildTable; addRankingRows appends to whatever table this field holds.
   */
  private TableLayout rankingTable;
  private Activity activity;
  private ListView listView;
  private LinearLayout loadMoreButton;
  private ImageView cancelSearchButton;
  private LinearLayout loadingTable;
  private EditText searchField;
  /**
   * Rows currently held for the single group. Its size is the offset LoadMoreTask asks for, and
   * SaveGroupTask copies it. It stays null until a stored or network load returns rows.
   */
  private ArrayList<Team> standingsItems;
  private LinearLayout loadingView;
  private RelativeLayout noStandingsView;
  private RelativeLayout searchBlock;
  /**
   * Local store used to read saved standings in LoadRankingTask and write them in SaveGroupTask.
   */
  private AppDatabase dataManager;
  private View rootView;

  /**
   * Opens a cancelable dialog that explains the incident columns. Only the first team's incident
   * list is used, so the list passed in must not be empty; buildTable only wires this to the
   * header after checking that.
   */
  private void showIncidentsPopup(ArrayList<Team> standingsList) {
    final AlertDialog dialog = new AlertDialog.Builder(activity).create();
    LayoutInflater inflater = activity.getLayoutInflater();
    View view = inflater.inflate(R.layout.popup_informacion_incidencias, null);
    dialog.setView(view);
    dialog.setCancelable(true);
    listView = view.findViewById(R.id.listado_incidencias);
    IncidentInfoAdapter adapter = new IncidentInfoAdapter(activity, standingsList.get(0).getIncidencias());
    listView.setAdapter(adapter);
    FrameLayout closeButton = view.findViewById(R.id.cerrar_info_incidencias);
    closeButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Keeps the keyboard hidden when the popup closes, then dismisses it.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.dismiss();
          }
        });
    dialog.show();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Expects arguments to have been set; both keys are optional, and a missing "id_torneo" is
    // handled in onCreateView.
    super.onCreate(savedInstanceState);
    activity = getActivity();
    Bundle args = getArguments();
    if (args.containsKey("guarda_torneo")) {
      saveTournament = args.getBoolean("guarda_torneo");
    }
    if (args.containsKey("id_torneo")) {
      tournamentId = args.getString("id_torneo");
    }
    // The store handle is taken here so the tasks can use it before or after the view exists.
    dataManager = AppDatabase.getInstance(activity);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflates the tab and binds every view the tasks later toggle, then picks single-group table
    // mode or group-list mode from the group count.
    rootView = inflater.inflate(R.layout.fragment_torneo_clasificacion, container, false);
    loadingView = rootView.findViewById(R.id.cargando);
    contentLayout = rootView.findViewById(R.id.contenido);
    noStandingsView = rootView.findViewById(R.id.contenedor_sinclasificacion);
    searchBlock = rootView.findViewById(R.id.bloque_buscador);
    listView = rootView.findViewById(R.id.listado_torneos_clasificacion);
    cancelSearchButton = rootView.findViewById(R.id.cancelar_buscador);
    noDataView = rootView.findViewById(R.id.sin_datos);
    loadingTable = rootView.findViewById(R.id.cargando_tabla);
    tableContainer = rootView.findViewById(R.id.contenedorTabla);
    loadMoreButton = rootView.findViewById(R.id.bt_cargar_mas);
    // Fetches and appends the next page; LoadMoreTask hides this button itself while it runs.
    loadMoreButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            new LoadMoreTask().execute();
          }
        });
    // Leaves search: hides the cancel icon, clears the text, shows the table again and reloads the
    // first page from the network.
    cancelSearchButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            cancelSearchButton.setVisibility(View.GONE);
            searchField.setText("");
            noDataView.setVisibility(View.GONE);
            tableContainer.setVisibility(View.VISIBLE);
            new InitialLoadTask().execute();
          }
        });
    searchField = rootView.findViewById(R.id.buscador);
    // Enter on key down runs a search when the field has text, and otherwise reloads the full
    // standings. Returning true consumes the key so the field does not also act on it.
    searchField.setOnKeyListener(
        new View.OnKeyListener() {
          @Override
          public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)
                || (event.getAction() == 3)) {
              if (StringUtils.isNotEmpty(searchField.getText().toString())) {
                cancelSearchButton.setVisibility(View.VISIBLE);
                new SearchTask().execute();
              } else {
                new InitialLoadTask().execute();
              }

              return true;
            }
            return false;
          }
        });
    // Without a tournament id, the app restarts at Splash and this activity finishes; the inflated
    // view is still returned.
    if (tournamentId == null) {
      startActivity(new Intent(activity, Splash.class));
      activity.finish();
    }
    else if (AppBellarel.getInstance().getGroupCount(Integer.parseInt(tournamentId)) == 1) {
      tableContainer.setVisibility(View.VISIBLE);
      listView.setVisibility(View.GONE);
      Group tournamentGroup = AppBellarel.getInstance().getGroups(Integer.parseInt(tournamentId)).get(0);
      groupId = tournamentGroup.getId();
      displayMode = tournamentGroup.getGroupType();
      tournamentType = tournamentGroup.getCompetitionType();
      ascendingCount = tournamentGroup.getPromotedCount();
      descendingCount = tournamentGroup.getRelegatedCount();
      // An ad is requested only in single-group mode; the list mode never loads it.
      AdManagerAdView adManagerAdView = rootView.findViewById(R.id.adManagerAdView);
      adManagerAdView.loadAd(new AdManagerAdRequest.Builder().build());
      // With saveTournament, the stored standings are shown first. The network load starts later
      // from setUserVisibleHint, and InitialLoadTask then keeps this content visible instead of showing the
      // spinner.
      if (saveTournament) {
        // Only stored standings load here; with saveTournament false, the table stays empty until
        // InitialLoadTask runs from setUserVisibleHint.
        new LoadRankingTask().execute();
      }
    }
    else {
      // Zero or several groups: a tappable list of groups is shown, and search is hidden.
      tableContainer.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
      searchBlock.setVisibility(View.GONE);
      listView.setOnScrollListener(null);
      listView.setOnItemClickListener(
          new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
              // Only Group items open a screen; any other adapter item is ignored.
              if (listView.getAdapter().getItem(position) instanceof Group) {
                Group group = (Group) listView.getAdapter().getItem(position);
                if (group != null) {
                  // The extras reuse this fragment's argument keys plus the group's own settings,
                  // so the opened screen gets the same values this tab would copy in single-group
                  // mode.
                  Bundle args = new Bundle();
                  args.putString("idg", "" + group.getId());
                  args.putString("titulo", group.getTitle());
                  args.putInt("tipo_grupo", group.getGroupType());
                  args.putString("id_torneo", tournamentId);
                  args.putInt("tipo_competicion", group.getCompetitionType());
                  args.putInt("ascienden", group.getPromotedCount());
                  args.putInt("descienden", group.getRelegatedCount());
                  args.putBoolean("guarda_torneo", saveTournament);
                  Intent intent = new Intent(activity, TorneoClasificacionGrupo.class);
                  intent.putExtras(args);
                  startActivity(intent);
                }
              }
            }
          });
      final ArrayList<Group> groupList = AppBellarel.getInstance().getGroups(Integer.parseInt(tournamentId));
      // A null or empty group list shows the no-standings view instead of an empty list.
      if ((groupList != null) && (groupList.size() > 0)) {
        listView.setVisibility(View.VISIBLE);
        GroupAdapter groupAdapter = new GroupAdapter(activity, groupList);
        listView.setAdapter(groupAdapter);
      }
      else {
        listView.setVisibility(View.GONE);
        searchBlock.setVisibility(View.GONE);
        noStandingsView.setVisibility(View.VISIBLE);
      }
    }
    return rootView;
  }

  @Override
  public void setUserVisibleHint(final boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Starts the first network load only when the tab is visible, nothing has loaded yet and the
    // tournament has exactly one group. The group fields are read again here before
    // InitialLoadTask uses groupId.
    if ((isVisibleToUser) && (!groupLoaded) && (AppBellarel.getInstance().getGroupCount(Integer.parseInt(tournamentId)) == 1)) {
      Group tournamentGroup = AppBellarel.getInstance().getGroups(Integer.parseInt(tournamentId)).get(0);
      groupId = tournamentGroup.getId();
      displayMode = tournamentGroup.getGroupType();
      tournamentType = tournamentGroup.getCompetitionType();
      ascendingCount = tournamentGroup.getPromotedCount();
      descendingCount = tournamentGroup.getRelegatedCount();
      // Without a network, no task starts and groupLoaded stays false, so the next time the tab
      // becomes visible the load is tried again.
      if (AppBellarel.getInstance().isNetworkAvailable()) {
        new InitialLoadTask().execute();
      }
    }
    try {
      // Screen tracking runs only outside debug builds and only with an activity attached; any
      // exception it throws is ignored.
      if ((isVisibleToUser) && (!AppLog.debug) && (activity != null)) {
        Analytics.init();
        Analytics.trackScreen("Tournament Ranking");
      }
    }
    catch (Exception e) {}
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Saves nothing beyond the superclass, so loaded rows are not kept here across recreation.
    super.onSaveInstanceState(savedInstanceState);
  }

  /**
   * Appends one page of rows below the table drawn by buildTable. Rows are drawn only for
   * competition type 3, and each row is built the same way as buildTable's type 3 rows: label,
   * name, then one cell per incident.
   */
  public void addRankingRows(ArrayList<Team> teams) {
    float scale = activity.getResources().getDisplayMetrics().density;
    // An empty or null page means there is nothing more to show, so the load-more button is
    // hidden.
    if ((teams == null) || (teams.size() == 0)) {
      loadMoreButton.setVisibility(View.GONE);
    }
    else {
      if (tournamentType == 3) {
        for (int currentIndex = 0; currentIndex < teams.size(); currentIndex++) {
          Team team = teams.get(currentIndex);
          TableRow row = new TableRow(activity);
          row.setBackgroundResource(R.drawable.celda_tabla);
          row.setGravity(Gravity.CENTER_VERTICAL);
          row.setPadding(0, (int) (12.0F * scale), 0, (int) (12.0F * scale));
          // Each row opens the player profile for its own team entry, with the tournament id
          // parsed to an int.
          row.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  Bundle bundle = new Bundle();
                  bundle.putInt("id", team.getPlayerId());
                  bundle.putInt("id_torneo", Integer.parseInt(tournamentId));
                  Intent intent = new Intent(activity, PerfilJugador.class);
                  intent.putExtras(bundle);
                  startActivity(intent);
                }
              });
          TextView textView = new TextView(activity);
          row.addView(textView);
          textView.setText(team.getLabel());
          textView.setMaxEms(8);
          textView.setTypeface(null, Typeface.BOLD);
          textView.setSingleLine(true);
          textView.setTextColor(Color.parseColor("#535353"));
          textView.setGravity(Gravity.LEFT);
          // Layout params are read only after addView, because a view created in code has none
          // until its parent assigns them.
          ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
          layoutParams.setMargins((int) (15.0F * scale), 0, (int) (10.0F * scale), 0);
          textView = new TextView(activity);
          if (StringUtils.isNotEmpty(team.getName())) {
            textView.setText(team.getName());
          }
          textView.setMaxEms(8);
          textView.setTypeface(null, Typeface.BOLD);
          textView.setSingleLine(true);
          textView.setEllipsize(TextUtils.TruncateAt.END);
          textView.setHorizontallyScrolling(true);
          textView.setTextColor(Color.parseColor("#535353"));
          textView.setGravity(Gravity.LEFT);
          row.addView(textView);
          // One cell per incident, in list order; the first one is bold and darker so it stands
          // out as the main value.
          for (Incidencia incidencia : team.getIncidencias()) {
            TextView incidentTextView = new TextView(activity);
            incidentTextView.setText(incidencia.getValue());
            incidentTextView.setTextColor(activity.getResources().getColor(R.color.gris_claro));
            incidentTextView.setSingleLine(true);
            if (team.getIncidencias().indexOf(incidencia) == 0) {
              incidentTextView.setTextColor(activity.getResources().getColor(R.color.gris_oscuro));
              incidentTextView.setTypeface(null, Typeface.BOLD);
            }
            else {
              incidentTextView.setTextColor(activity.getResources().getColor(R.color.gris_claro));
            }
            // An empty value is shown as "-" in a lighter grey so the column stays aligned.
            if (StringUtils.isNotEmpty(incidencia.getValue())) {
              incidentTextView.setText(incidencia.getValue());
            }
            else {
              incidentTextView.setText("-");
              incidentTextView.setTextColor(Color.parseColor("#d2d2d2"));
            }
            incidentTextView.setGravity(Gravity.CENTER);
            row.addView(incidentTextView);
          }
          rankingTable.addView(row);
        }
      }
    }
  }

  /**
   * Clears rankingTable and draws it again from the given rows. Competition type picks the layout:
   * incident columns for 3, and for 1 or 2, either the ranked layout or the phase layout depending
   * on displayMode.
   */
  public void buildTable(final ArrayList<Team> teams) {
    rankingTable = rootView.findViewById(R.id.tabla);
    // The table is cleared before the empty check, so a null or empty list leaves a blank table
    // rather than the old rows.
    rankingTable.removeAllViews();
    rankingTable.setColumnStretchable(1, true);
    rankingTable.setStretchAllColumns(true);
    float scale = activity.getResources().getDisplayMetrics().density;
    if ((teams == null) || (teams.size() == 0)) {
      return;
    }
    noStandingsView.setVisibility(View.GONE);
    // Type 3 layout: a header with one abbreviation per incident, then one row per entry showing
    // label, name and incident values.
    if (tournamentType == 3) {
      listView.setVisibility(View.GONE);
      rankingTable.setVisibility(View.VISIBLE);
      TableRow headRow = new TableRow(activity);
      headRow.setBackgroundResource(R.drawable.celda_tabla);
      headRow.setPadding(0, (int) (12.0F * scale), 0, (int) (12.0F * scale));
      headRow.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
      headRow.setGravity(Gravity.CENTER_VERTICAL);
      // Tapping the header opens the popup that explains the incident abbreviations.
      headRow.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              showIncidentsPopup(teams);
            }
          });
      TextView textView = new TextView(activity);
      headRow.addView(textView);
      textView.setSingleLine(true);
      textView.setText(activity.getString(R.string.ps));
      textView.setTypeface(null, Typeface.BOLD);
      textView.setTextColor(activity.getResources().getColor(R.color.gris_claro));
      textView.setGravity(Gravity.LEFT);
      textView.setSingleLine(true);
      ((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).setMargins((int) (13.0F * scale), 0, 0, 0);
      int padding = (int) (2.0F * scale);
      textView.setPadding(padding, padding, padding, padding);
      textView = new TextView(activity);
      headRow.addView(textView);
      textView.setText(activity.getString(R.string.nombre));
      textView.setTypeface(null, Typeface.BOLD);
      textView.setTextColor(activity.getResources().getColor(R.color.gris_claro));
      textView.setGravity(Gravity.CENTER);
      textView.setPadding(padding, padding, padding, padding);
      textView.setSingleLine(true);
      // Header columns come from the first team's incidents only, so cells line up only when every
      // team's incidents match its count and order.
      for (Incidencia incidencia : teams.get(0).getIncidencias()) {
        TextView incidentTextView = new TextView(activity);
        incidentTextView.setSingleLine(true);
        incidentTextView.setText(incidencia.getAbbreviation());
        incidentTextView.setTypeface(null, Typeface.BOLD);
        incidentTextView.setTextColor(activity.getResources().getColor(R.color.gris_claro));
        incidentTextView.setGravity(Gravity.CENTER);
        incidentTextView.setSingleLine(true);
        headRow.addView(incidentTextView);
        int paddding = (int) (4.0F * scale);
        incidentTextView.setPadding(paddding, paddding, paddding, paddding);
      }
      rankingTable.addView(headRow);
      // Row building here repeats addRankingRows, except that incident cells also get margins and
      // the first cell uses the fixed dark colour.
      for (int currentIndex = 0; currentIndex < teams.size(); currentIndex++) {
        Team team = teams.get(currentIndex);
        TableRow row = new TableRow(activity);
        row.setBackgroundResource(R.drawable.celda_tabla);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, (int) (12.0F * scale), 0, (int) (12.0F * scale));
        row.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", team.getPlayerId());
                bundle.putInt("id_torneo", Integer.parseInt(tournamentId));
                Intent intent = new Intent(activity, PerfilJugador.class);
                intent.putExtras(bundle);
                startActivity(intent);
              }
            });
        textView = new TextView(activity);
        row.addView(textView);
        textView.setText(team.getLabel());
        textView.setMaxEms(8);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setSingleLine(true);
        textView.setTextColor(Color.parseColor("#535353"));
        textView.setGravity(Gravity.LEFT);
        ((ViewGroup.MarginLayoutParams) textView.getLayoutParams()).setMargins((int) (15.0F * scale), 0, (int) (10.0F * scale), 0);
        textView = new TextView(activity);
        if (StringUtils.isNotEmpty(team.getName())) {
          textView.setText(team.getName());
        }
        textView.setMaxEms(8);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setHorizontallyScrolling(true);
        textView.setTextColor(Color.parseColor("#535353"));
        textView.setGravity(Gravity.LEFT);
        row.addView(textView);
        for (Incidencia incidencia : team.getIncidencias()) {
          TextView innerTextView = new TextView(activity);
          innerTextView.setText(incidencia.getValue());
          innerTextView.setTextColor(activity.getResources().getColor(R.color.gris_claro));
          innerTextView.setSingleLine(true);
          if (team.getIncidencias().indexOf(incidencia) == 0) {
            innerTextView.setTextColor(Color.parseColor("#535353"));
            innerTextView.setTypeface(null, Typeface.BOLD);
          }
          else {
            innerTextView.setTextColor(activity.getResources().getColor(R.color.gris_claro));
          }
          if (StringUtils.isNotEmpty(incidencia.getValue())) {
            innerTextView.setText(incidencia.getValue());
          }
          else {
            innerTextView.setText("-");
            innerTextView.setTextColor(Color.parseColor("#d2d2d2"));
          }
          innerTextView.setGravity(Gravity.CENTER);
          row.addView(innerTextView);
          ((ViewGroup.MarginLayoutParams) innerTextView.getLayoutParams()).setMargins(padding, padding, padding, padding);
        }
        rankingTable.addView(row);
      }
    } else if ((this.tournamentType == 1) || (this.tournamentType == 2)) {
      // Ranked layout: each row shows its position, a coloured bar for promotion or relegation
      // zones, the logo and the name, then the incident values.
      if (this.displayMode == 1) {
        final TableRow headRow = new TableRow(this.activity);
        headRow.setBackgroundResource(R.drawable.celda_tabla);
        headRow.setPadding(0, (int) (12.0F * scale), 0, (int) (12.0F * scale));
        headRow.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        headRow.setGravity(Gravity.CENTER_VERTICAL);
        headRow.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                showIncidentsPopup(teams);
              }
            });
        TextView nameHeader = new TextView(this.activity);
        headRow.addView(nameHeader);
        nameHeader.setSingleLine(true);
        nameHeader.setText(this.activity.getString(R.string.ps));
        nameHeader.setTypeface(null, Typeface.BOLD);
        nameHeader.setTextColor(this.activity.getResources().getColor(R.color.gris_claro));
        nameHeader.setGravity(Gravity.LEFT);
        nameHeader.setSingleLine(true);
        (((ViewGroup.MarginLayoutParams) nameHeader.getLayoutParams()))
            .setMargins((int) (13.0F * scale), 0, 0, 0);
        int paddingValue = (int) (2.0F * scale);
        nameHeader.setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
        TextView teamHeader = new TextView(this.activity);
        headRow.addView(teamHeader);
        teamHeader.setText(this.activity.getString(R.string.nombre));
        teamHeader.setTypeface(null, Typeface.BOLD);
        teamHeader.setTextColor(this.activity.getResources().getColor(R.color.gris_claro));
        teamHeader.setGravity(Gravity.CENTER);
        teamHeader.setSingleLine(true);
        for (final Incidencia incidencia : teams.get(0).getIncidencias()) {
          TextView teamColumnHeader = new TextView(this.activity);
          teamColumnHeader.setSingleLine(true);
          teamColumnHeader.setText(incidencia.getAbbreviation());
          teamColumnHeader.setTypeface(null, Typeface.BOLD);
          teamColumnHeader.setTextColor(this.activity.getResources().getColor(R.color.gris_claro));
          teamColumnHeader.setGravity(Gravity.CENTER);
          int columnPadding = (int) (4.0F * scale);
          teamColumnHeader.setPadding(columnPadding, columnPadding, columnPadding, columnPadding);
          headRow.addView(teamColumnHeader);
        }
        this.rankingTable.addView(headRow);
        int position = 0;
        while (position < teams.size()) {
          Team team = teams.get(position);
          final TableRow row = new TableRow(this.activity);
          row.setBackgroundResource(R.drawable.celda_tabla);
          row.setGravity(Gravity.CENTER_VERTICAL);
          // The same 8dp value also serves as the logo's side margin below.
          int rowInsetTop = (int) (8.0F * scale);
          row.setPadding(0, rowInsetTop, 0, rowInsetTop);
          // Holds the zone bar and the position number; the bar stays hidden unless the row falls
          // in a zone.
          LinearLayout cellContainer = new LinearLayout(this.activity);
          View divider = new View(this.activity);
          cellContainer.addView(divider);
          divider.setBackgroundResource(R.color.blanco);
          ViewGroup.LayoutParams dividerLayoutParams = divider.getLayoutParams();
          dividerLayoutParams.width = (int) (2.0F * scale);
          // A height of -1 is MATCH_PARENT, so the bar spans the full height of its container.
          dividerLayoutParams.height = -1;
          divider.setVisibility(View.GONE);
          divider.setLayoutParams(dividerLayoutParams);
          cellContainer.setPadding((int) (2.0F * scale), 0, 0, 0);
          // Rank position + 1 is green while it is within ascendingCount; with 2, the rows at
          // index 0 and 1 turn green.
          if (position + 1 <= this.ascendingCount) {
            divider.setVisibility(View.VISIBLE);
            divider.setBackgroundColor(this.activity.getResources().getColor(R.color.verde_bellarel));
          }
          // The relegation check runs second, so red wins on overlap. With 4 teams, ascendingCount
          // 3 and descendingCount 2, index 2 meets both tests and ends up red.
          if (position >= teams.size() - this.descendingCount) {
            divider.setVisibility(View.VISIBLE);
            divider.setBackgroundColor(this.activity.getResources().getColor(R.color.rojo_google));
          }
          TextView aliasText = new TextView(this.activity);
          cellContainer.addView(aliasText);
          // The position comes from the list index, so rows must arrive in rank order.
          aliasText.setText("" + (position + 1));
          aliasText.setMaxEms(8);
          aliasText.setTypeface(null, Typeface.BOLD);
          aliasText.setSingleLine(true);
          aliasText.setTextColor(Color.parseColor("#535353"));
          aliasText.setGravity(Gravity.LEFT);
          ((ViewGroup.MarginLayoutParams) aliasText.getLayoutParams()).setMargins((int) (15.0F * scale), 0, 0, 0);
          row.addView(cellContainer);
          LinearLayout teamContainer = new LinearLayout(this.activity);
          teamContainer.setOrientation(LinearLayout.HORIZONTAL);
          teamContainer.setGravity(Gravity.CENTER_VERTICAL);
          CircleImageView logoView = new CircleImageView(this.activity);
          logoView.setBorderWidth((int) (1.0F * scale));
          logoView.setBorderColor(Color.parseColor("#d1d1d1"));
          // The logo loads only when a URL is present; otherwise the bordered circle stays empty.
          if (StringUtils.isNotEmpty(
                team.getImageUrl())) {
            Glide.with(logoView).load(
                team.getImageUrl()).into(logoView);
          }
          TextView teamNameText = new TextView(this.activity);
          if (StringUtils.isNotEmpty(team.getName())) {
            teamNameText.setText(team.getName());
          }
          teamNameText.setMaxEms(8);
          teamNameText.setTypeface(null, Typeface.BOLD);
          teamNameText.setSingleLine(true);
          teamNameText.setEllipsize(TextUtils.TruncateAt.END);
          teamNameText.setHorizontallyScrolling(true);
          teamNameText.setTextColor(Color.parseColor("#535353"));
          teamNameText.setGravity(Gravity.LEFT);
          teamContainer.addView(logoView);
          ((ViewGroup.MarginLayoutParams) logoView.getLayoutParams()).setMargins(rowInsetTop, 0, rowInsetTop, 0);
          logoView.getLayoutParams().height = (int) (30.0F * scale);
          logoView.getLayoutParams().width = (int) (30.0F * scale);
          teamContainer.addView(teamNameText);
          row.addView(teamContainer);
          for (final Incidencia incidencia : team.getIncidencias()) {
            TextView incidTextView = new TextView(this.activity);
            incidTextView.setText(incidencia.getValue());
            incidTextView.setTextColor(this.activity.getResources().getColor(R.color.gris_claro));
            incidTextView.setSingleLine(true);
            if (team.getIncidencias().indexOf(incidencia) == 0) {
              incidTextView.setTextColor(this.activity.getResources().getColor(R.color.gris_oscuro));
              incidTextView.setTypeface(null, Typeface.BOLD);
            }
            else
            {
              incidTextView.setTextColor(this.activity.getResources().getColor(R.color.gris_claro));
            }
            if (StringUtils.isNotEmpty(incidencia.getValue())) {
              incidTextView.setText(incidencia.getValue());
            } else {
              incidTextView.setText("-");
              incidTextView.setTextColor(Color.parseColor("#d2d2d2"));
            }
            incidTextView.setGravity(Gravity.CENTER);
            row.addView(incidTextView);
            ((ViewGroup.MarginLayoutParams) incidTextView.getLayoutParams())
                .setMargins(paddingValue, paddingValue, paddingValue, paddingValue);
          }
          this.rankingTable.addView(row);
          // The listener reads tournamentType when it is tapped, not when the row is built.
          row.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  if (tournamentType == 2) {
                    if (team != null) {
                      Bundle bundle = new Bundle();
                      bundle.putInt("ide", team.getTeamId());
                      bundle.putString("idt", "" + tournamentId);
                      Intent intent = new Intent(activity, TorneoEquiposDetalle.class);
                      intent.putExtras(bundle);
                      startActivity(intent);
                    }
                  }
                  else if (tournamentType == 1) {
                    if (team != null) {
                      Bundle bundle = new Bundle();
                      bundle.putInt("id", team.getPlayerId());
                      bundle.putInt("id_torneo", Integer.parseInt(tournamentId));
                      Intent intent = new Intent(activity, PerfilJugador.class);
                      intent.putExtras(bundle);
                      startActivity(intent);
                    }
                  }
                }
              });
          position++;
        }
      }
      else {
        // Phase layout: each row shows the logo and name on the left and the team's label under a
        // "fase" header on the right, with no incident columns or zone bars.
        noStandingsView.setVisibility(View.GONE);
        TableRow headRow = new TableRow(activity);
        headRow.setBackgroundResource(R.drawable.celda_tabla);
        headRow.setLayoutParams(new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        headRow.setGravity(Gravity.CENTER_VERTICAL);
        headRow.setPadding(0, (int) (12.0F * scale), 0, (int) (12.0F * scale));
        TextView nameHeader = new TextView(activity);
        headRow.addView(nameHeader);
        nameHeader.setSingleLine(true);
        // An empty header sits above the logo and name column, so only the phase column has a
        // title.
        nameHeader.setText("");
        nameHeader.setTypeface(null, Typeface.BOLD);
        nameHeader.setTextColor(activity.getResources().getColor(R.color.gris_claro));
        nameHeader.setGravity(Gravity.LEFT);
        (((ViewGroup.MarginLayoutParams) nameHeader.getLayoutParams())).setMargins((int) (15.0F * scale), 0, 0, 0);
        TextView phaseHeader = new TextView(activity);
        headRow.addView(phaseHeader);
        phaseHeader.setSingleLine(true);
        phaseHeader.setText(activity.getString(R.string.fase));
        phaseHeader.setTypeface(null, Typeface.BOLD);
        phaseHeader.setTextColor(activity.getResources().getColor(R.color.gris_claro));
        phaseHeader.setGravity(Gravity.RIGHT);
        (((ViewGroup.MarginLayoutParams) phaseHeader.getLayoutParams())).setMargins(0, 0, (int) (26.0F * scale), 0);
        rankingTable.addView(headRow);
        for (Team team : teams) {
          TableRow row = new TableRow(activity);
          row.setBackgroundResource(R.drawable.celda_tabla);
          row.setGravity(Gravity.CENTER_VERTICAL);
          int padding = (int) (8.0F * scale);
          row.setPadding(0, padding, 0, padding);
          LinearLayout layout = new LinearLayout(activity);
          layout.setOrientation(LinearLayout.HORIZONTAL);
          layout.setGravity(Gravity.CENTER_VERTICAL);
          CircleImageView circleImageView = new CircleImageView(activity);
          circleImageView.setBorderWidth((int) (1.0F * scale));
          circleImageView.setBorderColor(Color.parseColor("#d1d1d1"));
          if (StringUtils.isNotEmpty(team.getImageUrl())) {
            Glide.with(circleImageView).load(team.getImageUrl()).into(circleImageView);
          }
          TextView teamName = new TextView(activity);
          teamName.setText(team.getName());
          teamName.setMaxEms(8);
          teamName.setTypeface(null, Typeface.BOLD);
          teamName.setSingleLine(true);
          teamName.setEllipsize(TextUtils.TruncateAt.END);
          teamName.setHorizontallyScrolling(true);
          teamName.setTextColor(Color.parseColor("#535353"));
          teamName.setGravity(Gravity.LEFT);
          layout.addView(circleImageView);
          (((ViewGroup.MarginLayoutParams) circleImageView.getLayoutParams())).setMargins((int) (8.0F * scale), 0, (int) (8.0F * scale), 0);
          circleImageView.getLayoutParams().height = (int) (30.0F * scale);
          circleImageView.getLayoutParams().width = (int) (30.0F * scale);
          layout.addView(teamName);
          row.addView(layout);
          // Same tap routing as the ranked layout: team detail for type 2, player profile for type
          // 1, nothing otherwise.
          row.setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  if (tournamentType == 2) {
                    if (team != null) {
                      Bundle bundle = new Bundle();
                      bundle.putInt("ide", team.getTeamId());
                      bundle.putString("idt", "" + tournamentId);
                      Intent intent = new Intent(activity, TorneoEquiposDetalle.class);
                      intent.putExtras(bundle);
                      startActivity(intent);
                    }
                  }
                  else if ((tournamentType == 1) && (team != null)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", team.getPlayerId());
                    bundle.putInt("id_torneo", Integer.parseInt(tournamentId));
                    Intent intent = new Intent(activity, PerfilJugador.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                  }
                }
              });
          TextView phaseText = new TextView(activity);
          row.addView(phaseText);
          phaseText.setSingleLine(true);
          // The team's label fills the phase column, and an empty label leaves the cell blank.
          if (StringUtils.isNotEmpty(team.getLabel())) {
            phaseText.setText(team.getLabel());
          }
          else {
            phaseText.setText("");
          }
          phaseText.setTextColor(activity.getResources().getColor(R.color.gris_claro));
          phaseText.setGravity(Gravity.RIGHT);
          (((ViewGroup.MarginLayoutParams) phaseText.getLayoutParams())).setMargins(0, 0, (int) (26.0F * scale), 0);
          rankingTable.addView(row);
        }
      }
    }
  }

  /**
   * Fetches the next page of standings for the single group and appends it to both standingsItems
   * and the table.
   */
  private class LoadMoreTask extends BackgroundTask<String, Void, ArrayList<Team>> {

    private final ApiRequest request;

    private LoadMoreTask() {
      this.request = new ApiRequest("torneo/clasificacion_grupo");
    }

    @Override
    protected ArrayList<Team> doInBackground(String... params) {
      try {
        Group tournamentGroup = AppBellarel.getInstance().getGroups(Integer.parseInt(tournamentId)).get(0);
        this.request.addParam("torneo_id", tournamentId);
        this.request.addParam("grupo_id", tournamentGroup.getId());
        // The range starts where the loaded rows end; with 50 rows held, it asks for rows 50 to
        // 100.
        this.request.addParam("desde", standingsItems.size());
        this.request.addParam("hasta", 50 + standingsItems.size());
        return ServiceParser.parseStandingsList(this.request.send(5));
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Team> results) {
      loadingTable.setVisibility(View.GONE);
      if ((results != null) && (results.size() > 0)) {
        // A page of fewer than 50 rows ends paging. A full page keeps the button, and if nothing
        // remains the next tap returns empty and the button stays hidden.
        if (results.size() < 50) {
          loadMoreButton.setVisibility(View.GONE);
        }
        else {
          loadMoreButton.setVisibility(View.VISIBLE);
        }
        // Rows are added to standingsItems before they are drawn, so the next request's offset
        // grows by this page's size.
        standingsItems.addAll(results);
        addRankingRows(results);
      }
    }

    @Override
    protected void onPreExecute() {
      loadingTable.setVisibility(View.VISIBLE);
      loadMoreButton.setVisibility(View.GONE);
    }
  }

  /**
   * Fetches the first page of standings for groupId, replaces standingsItems with it and redraws
   * the table.
   */
  private class InitialLoadTask extends BackgroundTask<String, Void, ArrayList<Team>> {

    private final ApiRequest request;

    private InitialLoadTask() {
      this.request = new ApiRequest("torneo/clasificacion_grupo");
    }

    @Override
    protected ArrayList<Team> doInBackground(String... params) {
      try {
        // Only the group id is sent; unlike LoadMoreTask, there is no tournament id or range.
        this.request.addParam("grupo_id", groupId);
        return ServiceParser.parseStandingsList(this.request.send(5));
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Team> results) {
      loadingView.setVisibility(View.GONE);
      contentLayout.setVisibility(View.VISIBLE);
      // Marked loaded even on failure or an empty result, so setUserVisibleHint will not start
      // this load again.
      groupLoaded = true;
      if ((results != null) && (results.size() > 0)) {
        noStandingsView.setVisibility(View.GONE);
        searchBlock.setVisibility(View.GONE);
        // Only type 3 offers search and paging; a first page of 50 or more rows shows the
        // load-more button.
        if (tournamentType == 3) {
          searchBlock.setVisibility(View.VISIBLE);
          if (results.size() < 50) {
            loadMoreButton.setVisibility(View.GONE);
          }
          else {
            loadMoreButton.setVisibility(View.VISIBLE);
          }
        }
        // A fresh list is made so that later paging appends to this task's own copy.
        standingsItems = new ArrayList<>(results);
        buildTable(standingsItems);
        // Saving runs after the table is built. It writes standingsItems as it stands now, so rows
        // added by paging while it runs are not written.
        if (saveTournament) {
          new SaveGroupTask().execute();
        }
      }
      else if (results != null || standingsItems == null) {
        listView.setVisibility(View.GONE);
        searchBlock.setVisibility(View.GONE);
        noStandingsView.setVisibility(View.VISIBLE);
      }
    }

    @Override
    protected void onPreExecute() {
      // With saveTournament, stored rows may already be visible, so the spinner is not shown over
      // them.
      if (!saveTournament) {
        contentLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Writes the current standings to the local store for this tournament and group.
   */
  private class SaveGroupTask extends BackgroundTask<Void, Void, Void> {

    /**
     * The copy is made when the task is constructed, inside InitialLoadTask's onPostExecute, so
     * the background write never touches the list that the UI keeps changing.
     */
    private final ArrayList<Team> items = (standingsItems != null) ? new ArrayList<>(standingsItems) : null;

    @Override
    protected Void doInBackground(Void... params) {
      // Null or empty rows are skipped, so an empty result writes nothing.
      if ((items != null) && (items.size() > 0)) {
        dataManager.saveClassification(items, Integer.parseInt(tournamentId), groupId);
      }
      return null;
    }
  }

  /**
   * Runs a search on the single group's standings and draws the matches in place of the table.
   */
  private class SearchTask extends BackgroundTask<String, Void, ArrayList<Team>> {

    /**
     * Created in onPreExecute and cancelled in onPostExecute, so it is only valid between those
     * two calls.
     */
    Dialog loadingDialog;
    private final ApiRequest searchRequest;

    private SearchTask() {
      this.searchRequest = new ApiRequest("torneo/clasificacion_grupo");
    }

    @Override
    protected ArrayList<Team> doInBackground(String... params) {
      try {
        Group tournamentGroup = AppBellarel.getInstance().getGroups(Integer.parseInt(tournamentId)).get(0);
        this.searchRequest.addParam("torneo_id", tournamentId);
        this.searchRequest.addParam("grupo_id", tournamentGroup.getId());
        // The search text was already added in onPreExecute, so this request carries the
        // tournament id, the group id and the query.
        return ServiceParser.parseStandingsList(this.searchRequest.send(5));
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Team> results) {
      this.loadingDialog.cancel();
      if ((results != null) && (results.size() != 0)) {
        noDataView.setVisibility(View.GONE);
        tableContainer.setVisibility(View.VISIBLE);
        // Matches replace the table but not standingsItems, so cancelling the search reloads the
        // full standings from the network.
        buildTable(results);
        // Search results are not paged, so load more is hidden whatever the result count.
        loadMoreButton.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchField.getWindowToken(), 0);
      }
      else {
        // No match or a failed request hides the table and shows the no-data view; the progress
        // dialog has already closed.
        tableContainer.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
      }
    }

    @Override
    protected void onPreExecute() {
      this.loadingDialog = ProgressDialogs.show(activity);
      // The query is read from the field here, before the background work starts, so later edits
      // to the field do not change this request.
      this.searchRequest.addParam("busqueda", searchField.getText().toString());
    }
  }

  /**
   * Reads previously saved standings for this tournament and group and draws them, so a table
   * appears before any network load.
   */
  private class LoadRankingTask extends BackgroundTask<Void, Void, ArrayList<Team>> {

    @Override
    protected ArrayList<Team> doInBackground(Void... params) {
      // groupId must already be set; onCreateView sets it just before it starts this task.
      return dataManager.getClassification(Integer.parseInt(tournamentId), groupId);
    }

    @Override
    protected void onPostExecute(ArrayList<Team> results) {
      if ((results != null) && (results.size() > 0)) {
        searchBlock.setVisibility(View.GONE);
        if (tournamentType == 3) {
          searchBlock.setVisibility(View.VISIBLE);
        }
        // The stored list is kept as is, without a copy, so later paging appends to this same
        // list.
        standingsItems = results;
        buildTable(standingsItems);
      }
      else {
        // No stored rows hides the list and search and shows the no-standings view;
        // InitialLoadTask may still fill the table later.
        listView.setVisibility(View.GONE);
        searchBlock.setVisibility(View.GONE);
        noStandingsView.setVisibility(View.VISIBLE);
      }
    }

    @Override
    protected void onPreExecute() {}
  }
}
