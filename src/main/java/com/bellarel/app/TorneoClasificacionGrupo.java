/*
 * Shows one tournament group's standings in a TableLayout built row by row in code, with data
 * fetched from the "torneo/clasificacion_grupo" endpoint. onCreate reads the intent extras, then
 * starts either LoadSavedTask or LoadTask. LoadSavedTask reads cached rows from AppDatabase and
 * then runs LoadTask when the network is available. LoadTask stores the list in results, calls
 * renderTable and, when guardaTorneo is set, saves the list through SaveResultsTask. When
 * competitionType is 3, a search box and a paged load-more button appear: SearchTask redraws the
 * table with the server's filtered list, and LoadMoreTask fetches the next slice of 50 starting at
 * results.size() and passes it to appendRows. competitionType and groupType decide which column
 * layout renderTable builds.
 */
package com.bellarel.app;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.bellarel.app.componentes.CircleImageView;

import app.adapters.IncidentInfoAdapter;
import analytics.Analytics;
import com.bumptech.glide.Glide;
import model.Incidencia;
import model.Team;
import request.ApiRequest;
import app.api.ServiceParser;
import app.storage.AppDatabase;
import task.BackgroundTask;
import util.ProgressDialogs;
import util.StringUtils;

import java.util.ArrayList;

/**
 * Keeps every view reference and the parsed extras in fields so that the inner task classes can
 * read them and update the screen from their UI-thread callbacks.
 */
public class TorneoClasificacionGrupo extends AppCompatActivity {

    private Activity activity;
    private AppDatabase dataManager;
    private ImageView cancelSearchButton;
    private RelativeLayout searchBlock;
    private LinearLayout container, loadMoreButton;
    private RelativeLayout emptyContainer;
    private TextView emptyMessage;
    /**
     * List behind the table. LoadTask and LoadSavedTask replace it, LoadMoreTask grows it, and
     * SaveResultsTask persists it. Its size is the offset for the next page. SearchTask's filtered
     * list is never stored here.
     */
    private ArrayList<Team> results;
    private LinearLayout noDataView;
    private LinearLayout loadingView;
    private EditText searchInput;
    /**
     * Assigned only inside renderTable, so appendRows depends on at least one full render having
     * happened first.
     */
    private TableLayout table;
    private LinearLayout tableLoading;
    private ScrollView tableScroll;
    /**
     * Both ids arrive as strings from the extras. They must hold numeric text wherever
     * Integer.parseInt is applied to them: when opening a profile and when reading or writing the
     * local database.
     */
    private String tournamentId, groupId;
    private String title;
    /**
     * renderTable and appendRows branch on competitionType: 3 gives rows of per-player incidence
     * columns, and 1 or 2 give group standings. Within 1 or 2, groupType 1 draws numbered rows
     * with promotion and relegation bars, and any other value draws a name-plus-position list.
     * promotedCount and relegatedCount are how many top and bottom rows get a bar.
     */
    private int competitionType, groupType, promotedCount, relegatedCount;
    /**
     * When true, cached rows are shown before the network load, and freshly loaded rows are
     * written back to the database.
     */
    private boolean guardaTorneo;
    private ListView incidenciasList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are looked up before the extras are read, because the listeners set here refer to
        // those fields when they later fire.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.torneo_clasificacion_grupo_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activity = this;
        dataManager = AppDatabase.getInstance(this);

        this.loadingView = (LinearLayout) findViewById(R.id.cargando);

        this.cancelSearchButton = (ImageView) this.findViewById(R.id.cancelar_buscador);
        this.searchBlock = (RelativeLayout) this.findViewById(R.id.bloque_buscador);
        this.searchInput = (EditText) this.findViewById(R.id.buscador);
        // Clearing the search restores the full standings: it empties the box, brings back the
        // table scroll and reloads through LoadTask, which replaces the rows that SearchTask drew.
        this.cancelSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
                noDataView.setVisibility(View.GONE);
                tableScroll.setVisibility(View.VISIBLE);
                new LoadTask().execute();
            }
        });

        //Si se presiona la tecla enter
        this.searchInput.setOnKeyListener(new View.OnKeyListener() {
            // The condition groups as (down event and Enter key) or action code 3. Either match
            // consumes the key, but a search starts only when the box holds non-empty text.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER) || event.getAction() == 3) {
                    if (searchInput.getText() != null && StringUtils.isNotEmpty(searchInput.getText().toString())) {
                        // Shows the cancel icon so the user can later return from the filtered
                        // list to the full one.
                        cancelSearchButton.setVisibility(View.VISIBLE);
                        new SearchTask().execute();
                    }
                    return true;
                }
                return false;
            }
        });

        // The content container starts visible and the empty-state block hidden. LoadTask's
        // pre/post callbacks switch them later.
        this.container = (LinearLayout) this.findViewById(R.id.contenedor);
        this.emptyContainer = (RelativeLayout) this.findViewById(R.id.contenedor_sin_datos);
        this.emptyMessage = (TextView) this.findViewById(R.id.mensaje_sin_datos);
        this.emptyContainer.setVisibility(View.GONE);
        this.container.setVisibility(View.VISIBLE);
        this.noDataView = (LinearLayout) this.findViewById(R.id.sin_datos);
        this.tableLoading = (LinearLayout) findViewById(R.id.cargando_tabla);
        this.tableScroll = (ScrollView) findViewById(R.id.scroll_tabla);

        // Each tap starts a new LoadMoreTask. That task hides this button while its request runs
        // and shows it again only if the returned page is full.
        this.loadMoreButton = (LinearLayout) findViewById(R.id.bt_cargar_mas);
        this.loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new LoadMoreTask().execute();
            }
        });

        // Every extra is optional. If getExtras returns null, the exception is swallowed and the
        // fields keep their Java defaults: null ids and title, zero counts and false for
        // guardaTorneo.
        try {
            Bundle bundle = getIntent().getExtras();

            if (bundle.containsKey("idg")) {
                groupId = bundle.getString("idg");
            }

            if (bundle.containsKey("tipo_grupo")) {
                groupType = bundle.getInt("tipo_grupo");
            }

            if (bundle.containsKey("tipo_competicion")) {
                competitionType = bundle.getInt("tipo_competicion");
            }

            if (bundle.containsKey("titulo")) {
                title = bundle.getString("titulo");
            }

            if (bundle.containsKey("ascienden")) {
                promotedCount = bundle.getInt("ascienden");
            }

            if (bundle.containsKey("descienden")) {
                relegatedCount = bundle.getInt("descienden");
            }

            if (bundle.containsKey("id_torneo")) {
                tournamentId = bundle.getString("id_torneo");
            }

            if (bundle.containsKey("guarda_torneo")) {
                guardaTorneo = bundle.getBoolean("guarda_torneo");
            }
        } catch (Exception e) {
        }

        // Uses whatever title arrived. It stays null when the "titulo" extra is absent.
        getSupportActionBar().setTitle(title);

        // Picks the first load. The cached path chains into LoadTask itself when the network is
        // up, so the network load is started here only when caching is off.
        if (guardaTorneo) {
            new LoadSavedTask().execute();
        } else {
            new LoadTask().execute();
        }

        // Requests a banner ad for the ad view in the layout. This does not depend on the
        // standings load.
        final AdManagerAdView mAdView = (AdManagerAdView) findViewById(R.id.adManagerAdView);
        mAdView.loadAd(new AdManagerAdRequest.Builder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action-bar Up arrow simply finishes this screen instead of navigating to a parent.
        switch (item.getItemId()) {
            case android.R.id.home:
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
        // Reports screen code 2 with the tournament id when the screen becomes visible. onStop
        // reports the same code with null.
        Analytics.trackScreen(2, tournamentId);
    }

    @Override
    public void onStop() {
        super.onStop();

        Analytics.trackScreen(2, null);
    }

    /**
     * Opens a cancelable dialog listing the incidences of the first team in the list. It explains
     * the abbreviated header columns, which are also taken from the first team. The header-row
     * click handlers call it only after renderTable has checked that the list is non-empty, so
     * get(0) has an element.
     */
    private void showIncidencias(ArrayList<Team> teams) {
        AlertDialog dialogBuilder = new AlertDialog.Builder(activity).create();

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.popup_informacion_incidencias, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);

        incidenciasList = (ListView) dialogView.findViewById(R.id.listado_incidencias);
        // The adapter shows the first team's incidence list. Every team is assumed to carry the
        // same incidences in the same order as the header.
        IncidentInfoAdapter incidenciasAdapter = new IncidentInfoAdapter(activity, teams.get(0).getIncidencias());
        incidenciasList.setAdapter(incidenciasAdapter);

        FrameLayout cancelButton = (FrameLayout) dialogView.findViewById(R.id.cerrar_info_incidencias);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forces the soft keyboard hidden for the activity window before dismissing, so
                // that focus returning to the search box does not reopen it.
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialogBuilder.dismiss();
            }
        });

        dialogBuilder.show();
    }

    /**
     * Appends one extra page of rows below the existing table, without a header. Only the
     * competitionType 3 layout is handled, so other types add nothing. Its row-building code
     * matches renderTable's case 3, and the two must stay identical for the cells to line up with
     * the header built there. A null or empty page hides the load-more button.
     */
    public void appendRows(ArrayList<Team> resultado) {
        float factor;
        // Screen density converts dp sizes to pixels. For example, 12 dp at density 2.0 gives
        // (int)(12 * 2.0) = 24 px of padding.
        factor = this.activity.getResources().getDisplayMetrics().density;
        TableRow row;
        TextView txv;

        if (resultado != null && resultado.size() != 0) {

            switch (competitionType) {

                case 3:
                    for (int i = 0; i < resultado.size(); i++) {
                        // Each row's click listener captures its own final Team, so a tap opens
                        // that row's player even though the loop variable changes.
                        final Team team = resultado.get(i);

                        row = new TableRow(this.activity);
                        row.setBackgroundResource(R.drawable.celda_tabla);
                        row.setGravity(Gravity.CENTER_VERTICAL);
                        row.setPadding(0, (int) (12 * factor), 0, (int) (12 * factor));

                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("id", team.getPlayerId());
                                // The tournament id is sent as an int here, so a non-numeric or
                                // null tournamentId throws when the row is tapped.
                                bundle.putInt("id_torneo", Integer.parseInt(tournamentId));

                                Intent intent = new Intent(activity, PerfilJugador.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });

                        txv = new TextView(this.activity);
                        // The cell is added to the row before its margins are set, because
                        // getLayoutParams returns the TableRow params that the MarginLayoutParams
                        // cast needs only after addView.
                        row.addView(txv);
                        txv.setText(team.getPosition());
                        txv.setMaxEms(8);
                        txv.setTypeface(null, Typeface.BOLD);
                        txv.setSingleLine(true);
                        txv.setTextColor(Color.parseColor("#535353"));
                        txv.setGravity(Gravity.LEFT);
                        ((ViewGroup.MarginLayoutParams) txv.getLayoutParams()).setMargins((int) (15 * factor), 0, (int) (10 * factor), 0);

                        txv = new TextView(this.activity);
                        // An empty name leaves the cell blank but still adds it, which keeps the
                        // later columns aligned.
                        if (StringUtils.isNotEmpty(team.getName())) {
                            txv.setText(team.getName());
                        }
                        txv.setMaxEms(8);
                        txv.setTypeface(null, Typeface.BOLD);
                        txv.setSingleLine(true);
                        txv.setEllipsize(TextUtils.TruncateAt.END);
                        txv.setHorizontallyScrolling(true);
                        txv.setTextColor(Color.parseColor("#535353"));
                        txv.setGravity(Gravity.LEFT);
                        row.addView(txv);

                        // One cell per incidence, in list order, lines up under the header
                        // abbreviations. The first incidence is drawn dark and bold, the rest
                        // light. An empty value shows "-" in a paler grey. The text and colour set
                        // just after creation are overwritten by these branches.
                        for (Incidencia incidencia : team.getIncidencias()) {
                            txv = new TextView(this.activity);
                            txv.setText(incidencia.getValue());
                            txv.setTextColor(getResources().getColor(R.color.gris_claro));

                            txv.setSingleLine(true);
                            if (team.getIncidencias().indexOf(incidencia) == 0) {
                                txv.setTextColor(getResources().getColor(R.color.gris_oscuro));
                                txv.setTypeface(null, Typeface.BOLD);
                            } else {
                                txv.setTextColor(getResources().getColor(R.color.gris_claro));
                            }
                            if (StringUtils.isNotEmpty(incidencia.getValue())) {
                                txv.setText(incidencia.getValue());
                            } else {
                                txv.setText("-");
                                txv.setTextColor(Color.parseColor("#d2d2d2"));
                            }
                            txv.setGravity(Gravity.CENTER);
                            row.addView(txv);
                        }

                        this.table.addView(row);
                    }
                    break;
            }

        } else {
            this.loadMoreButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the whole table from the given list. It looks up the table, clears it, then adds a
     * header row and one row per team according to competitionType and groupType. A null or empty
     * list leaves the table empty and does not touch the empty-state block. LoadTask,
     * LoadSavedTask and SearchTask all call it.
     */
    public void renderTable(final ArrayList<Team> teams) {
        this.table = (TableLayout) findViewById(R.id.tabla);
        // Clearing first lets repeated calls (search, cancel, cache then network) replace the rows
        // instead of stacking them.
        table.removeAllViews();

        // Stretching every column spreads the cells across the full width. Column 1, the name, is
        // also marked stretchable.
        this.table.setColumnStretchable(1, true);
        this.table.setStretchAllColumns(true);

        float factor = this.activity.getResources().getDisplayMetrics().density;
        TableRow row;
        TextView txv;

        if (teams != null && teams.size() != 0) {
            this.emptyContainer.setVisibility(View.GONE);

            switch (competitionType) {

                // Player-list layout. A clickable header row (position label, name label, then one
                // abbreviation per incidence of the first team) opens the incidence legend,
                // followed by one tappable row per player.
                case 3:
                    this.table.setVisibility(View.VISIBLE);

                    row = new TableRow(this.activity);
                    row.setBackgroundResource(R.drawable.celda_tabla);
                    row.setPadding(0, (int) (12 * factor), 0, (int) (12 * factor));
                    row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                    row.setGravity(Gravity.CENTER_VERTICAL);

                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showIncidencias(teams);
                        }
                    });

                    txv = new TextView(this.activity);
                    row.addView(txv);
                    txv.setSingleLine(true);
                    txv.setText(activity.getString(R.string.ps));
                    txv.setTypeface(null, Typeface.BOLD);
                    txv.setTextColor(this.activity.getResources().getColor(R.color.gris_claro));
                    txv.setGravity(Gravity.LEFT);
                    txv.setSingleLine(true);
                    ((ViewGroup.MarginLayoutParams) txv.getLayoutParams()).setMargins((int) (13 * factor), 0, 0, 0);
                    txv.setPadding((int) (2 * factor), (int) (2 * factor), (int) (2 * factor), (int) (2 * factor));

                    txv = new TextView(this.activity);
                    row.addView(txv);
                    txv.setText(activity.getString(R.string.nombre));
                    txv.setTypeface(null, Typeface.BOLD);
                    txv.setTextColor(this.activity.getResources().getColor(R.color.gris_claro));
                    txv.setGravity(Gravity.CENTER);
                    txv.setPadding((int) (2 * factor), (int) (2 * factor), (int) (2 * factor), (int) (2 * factor));
                    txv.setSingleLine(true);

                    // Header columns come only from the first team's incidences. A team with more
                    // or fewer incidences would produce rows wider or narrower than the header.
                    Team teamInicial = teams.get(0);

                    for (Incidencia incidencia : teamInicial.getIncidencias()) {
                        txv = new TextView(this.activity);
                        txv.setSingleLine(true);
                        txv.setText(incidencia.getAbbreviation());
                        txv.setTypeface(null, Typeface.BOLD);
                        txv.setTextColor(this.activity.getResources().getColor(R.color.gris_claro));
                        txv.setGravity(Gravity.CENTER);
                        row.addView(txv);
                        txv.setPadding((int) (2 * factor), (int) (2 * factor), (int) (2 * factor), (int) (2 * factor));
                    }

                    this.table.addView(row);

                    // The data rows here repeat appendRows' row code so that later pages match
                    // this page's columns.
                    for (int i = 0; i < teams.size(); i++) {
                        final Team team = teams.get(i);

                        row = new TableRow(this.activity);
                        row.setBackgroundResource(R.drawable.celda_tabla);
                        row.setGravity(Gravity.CENTER_VERTICAL);
                        row.setPadding(0, (int) (12 * factor), 0, (int) (12 * factor));

                        row.setOnClickListener(new View.OnClickListener() {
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

                        txv = new TextView(this.activity);
                        row.addView(txv);
                        txv.setText(team.getPosition());
                        txv.setMaxEms(8);
                        txv.setTypeface(null, Typeface.BOLD);
                        txv.setSingleLine(true);
                        txv.setTextColor(Color.parseColor("#535353"));
                        txv.setGravity(Gravity.LEFT);
                        ((ViewGroup.MarginLayoutParams) txv.getLayoutParams()).setMargins((int) (15 * factor), 0, (int) (10 * factor), 0);

                        txv = new TextView(this.activity);
                        if (StringUtils.isNotEmpty(team.getName())) {
                            txv.setText(team.getName());
                        }
                        txv.setMaxEms(8);
                        txv.setTypeface(null, Typeface.BOLD);
                        txv.setSingleLine(true);
                        txv.setEllipsize(TextUtils.TruncateAt.END);
                        txv.setHorizontallyScrolling(true);
                        txv.setTextColor(Color.parseColor("#535353"));
                        txv.setGravity(Gravity.LEFT);
                        row.addView(txv);

                        for (Incidencia incidencia : team.getIncidencias()) {
                            txv = new TextView(this.activity);
                            txv.setText(incidencia.getValue());
                            txv.setTextColor(getResources().getColor(R.color.gris_claro));

                            txv.setSingleLine(true);
                            if (team.getIncidencias().indexOf(incidencia) == 0) {
                                txv.setTextColor(getResources().getColor(R.color.gris_oscuro));
                                txv.setTypeface(null, Typeface.BOLD);
                            } else {
                                txv.setTextColor(getResources().getColor(R.color.gris_claro));
                            }
                            if (StringUtils.isNotEmpty(incidencia.getValue())) {
                                txv.setText(incidencia.getValue());
                            } else {
                                txv.setText("-");
                                txv.setTextColor(Color.parseColor("#d2d2d2"));
                            }
                            txv.setGravity(Gravity.CENTER);
                            row.addView(txv);


                            ((ViewGroup.MarginLayoutParams) txv.getLayoutParams()).setMargins((int) (2 * factor), (int) (2 * factor), (int) (2 * factor), (int) (2 * factor));

                        }

                        this.table.addView(row);
                    }
                    break;

                // Standings layout for competition types 1 and 2. groupType 1 gets a legend header
                // and numbered rows with avatars. Any other group type falls to the two-column
                // list below.
                case 1:
                case 2:
                    if (groupType == 1) {
                        row = new TableRow(this.activity);
                        row.setBackgroundResource(R.drawable.celda_tabla);
                        row.setPadding(0, (int) (12 * factor), 0, (int) (12 * factor));
                        row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                        row.setGravity(Gravity.CENTER_VERTICAL);

                        row.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showIncidencias(teams);
                            }
                        });

                        txv = new TextView(this.activity);
                        row.addView(txv);
                        txv.setSingleLine(true);
                        txv.setText(activity.getString(R.string.ps));
                        txv.setTypeface(null, Typeface.BOLD);
                        txv.setTextColor(this.activity.getResources().getColor(R.color.gris_claro));
                        txv.setGravity(Gravity.LEFT);
                        ((ViewGroup.MarginLayoutParams) txv.getLayoutParams()).setMargins((int) (13 * factor), 0, 0, 0);
                        txv.setPadding((int) (2 * factor), (int) (2 * factor), (int) (2 * factor), (int) (2 * factor));

                        txv = new TextView(this.activity);
                        row.addView(txv);
                        txv.setText(activity.getString(R.string.nombre));
                        txv.setTypeface(null, Typeface.BOLD);
                        txv.setTextColor(this.activity.getResources().getColor(R.color.gris_claro));
                        txv.setGravity(Gravity.CENTER);
                        txv.setSingleLine(true);

                        // Reuses the local declared in case 3. Java switch cases share one scope,
                        // so it is assigned here rather than redeclared.
                        teamInicial = teams.get(0);

                        for (Incidencia incidencia : teamInicial.getIncidencias()) {
                            txv = new TextView(this.activity);
                            txv.setSingleLine(true);
                            txv.setText(incidencia.getAbbreviation());
                            txv.setTypeface(null, Typeface.BOLD);
                            txv.setTextColor(this.activity.getResources().getColor(R.color.gris_claro));
                            txv.setGravity(Gravity.CENTER);
                            txv.setPadding((int) (2 * factor), (int) (2 * factor), (int) (2 * factor), (int) (2 * factor));
                            row.addView(txv);
                        }

                        this.table.addView(row);

                        // The position shown is the list index plus one, not team.getPosition(),
                        // so the server's ordering decides the numbering.
                        for (int i = 0; i < teams.size(); i++) {
                            final Team team = teams.get(i);

                            row = new TableRow(this.activity);
                            row.setBackgroundResource(R.drawable.celda_tabla);
                            row.setGravity(Gravity.CENTER_VERTICAL);
                            row.setPadding(0, (int) (8 * factor), 0, (int) (8 * factor));

                            // Barra lateral que marca ascenso (verde) o descenso (rojo)
                            LinearLayout checkPosition = new LinearLayout(this.activity);
                            // The bar is a 2 dp wide, full-height view inside a horizontal
                            // LinearLayout that also holds the position number. It starts GONE, so
                            // unmarked rows take up no bar width.
                            View square = new View(activity);
                            checkPosition.addView(square);
                            square.setBackgroundResource(R.color.blanco);
                            ViewGroup.LayoutParams layoutParams = square.getLayoutParams();
                            layoutParams.width = (int) (2 * factor);
                            layoutParams.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
                            square.setVisibility(View.GONE);
                            square.setLayoutParams(layoutParams);
                            checkPosition.setPadding((int) (2 * factor), 0, 0, 0);
                            // Example with 20 teams, promotedCount 3 and relegatedCount 4: indices
                            // 0 to 2 satisfy i+1 <= 3 and turn green, and indices 16 to 19 satisfy
                            // i >= 20-4 and turn red. The red check runs second, so red wins where
                            // the two ranges overlap. Counts of 0 mark nothing.
                            if (i + 1 <= promotedCount) {
                                square.setVisibility(View.VISIBLE);
                                square.setBackgroundColor(getResources().getColor(R.color.verde_bellarel));
                            }

                            if (i >= teams.size() - relegatedCount) {
                                square.setVisibility(View.VISIBLE);
                                square.setBackgroundColor(getResources().getColor(R.color.rojo_google));
                            }

                            txv = new TextView(this.activity);
                            checkPosition.addView(txv);
                            txv.setText((i + 1) + "");
                            txv.setMaxEms(8);
                            txv.setTypeface(null, Typeface.BOLD);
                            txv.setSingleLine(true);
                            txv.setTextColor(Color.parseColor("#535353"));
                            txv.setGravity(Gravity.LEFT);
                            ((ViewGroup.MarginLayoutParams) txv.getLayoutParams()).setMargins((int) (15 * factor), 0, 0, 0);

                            row.addView(checkPosition);

                            LinearLayout layout = new LinearLayout(this.activity);
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            layout.setGravity(Gravity.CENTER_VERTICAL);

                            // The circular avatar loads through Glide only when the team has an
                            // image URL. Otherwise it shows just its 1 dp grey border.
                            final CircleImageView profileImage = new CircleImageView(this.activity);
                            profileImage.setBorderWidth((int) (1 * factor));
                            profileImage.setBorderColor(Color.parseColor("#d1d1d1"));
                            if (StringUtils.isNotEmpty(team.getImageUrl())) {
                                Glide.with(profileImage).load(team.getImageUrl()).into(profileImage);
                            }

                            TextView nameT = new TextView(this.activity);
                            if (StringUtils.isNotEmpty(team.getName())) {
                                nameT.setText(team.getName());
                            }
                            nameT.setMaxEms(8);
                            nameT.setTypeface(null, Typeface.BOLD);
                            nameT.setSingleLine(true);
                            nameT.setEllipsize(TextUtils.TruncateAt.END);
                            nameT.setHorizontallyScrolling(true);
                            nameT.setTextColor(Color.parseColor("#535353"));
                            nameT.setGravity(Gravity.LEFT);

                            layout.addView(profileImage);
                            // The avatar's params exist only after it is added to the layout. It
                            // is then sized to a 30 dp square with 8 dp side margins.
                            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) profileImage.getLayoutParams();
                            margin.setMargins((int) (8 * factor), 0, (int) (8 * factor), 0);
                            margin.height = margin.width = (int) (30 * factor);
                            layout.addView(nameT);
                            row.addView(layout);

                            for (Incidencia incidencia : team.getIncidencias()) {
                                txv = new TextView(this.activity);
                                txv.setText(incidencia.getValue());
                                txv.setTextColor(getResources().getColor(R.color.gris_claro));

                                txv.setSingleLine(true);
                                if (team.getIncidencias().indexOf(incidencia) == 0) {
                                    txv.setTextColor(getResources().getColor(R.color.gris_oscuro));
                                    txv.setTypeface(null, Typeface.BOLD);
                                } else {
                                    txv.setTextColor(getResources().getColor(R.color.gris_claro));
                                }
                                if (StringUtils.isNotEmpty(incidencia.getValue())) {
                                    txv.setText(incidencia.getValue());
                                } else {
                                    txv.setText("-");
                                    txv.setTextColor(Color.parseColor("#d2d2d2"));
                                }
                                txv.setGravity(Gravity.CENTER);
                                row.addView(txv);
                                ((ViewGroup.MarginLayoutParams) txv.getLayoutParams()).setMargins((int) (2 * factor), (int) (2 * factor), (int) (2 * factor), (int) (2 * factor));
                            }

                            // The row is added to the table before its listener is attached. This
                            // order has no effect, since clicks can only arrive later on the UI
                            // thread.
                            this.table.addView(row);

                            // Type 2 opens the team detail screen with the team id and the
                            // tournament id as a string. Type 1 opens the player profile with both
                            // ids as ints, which needs a numeric tournamentId.
                            row.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (competitionType == 2) {
                                        if (team != null) {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("ide", team.getTeamId());
                                            bundle.putString("idt", "" + tournamentId);

                                            Intent intent = new Intent(activity, TorneoEquiposDetalle.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    } else if (competitionType == 1) {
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
                        }
                    } else {
                        // Two-column list for any groupType other than 1. A header holds a blank
                        // cell and the phase label, and each row holds an avatar with name plus a
                        // right-aligned position text. This header has no legend click.
                        this.emptyContainer.setVisibility(View.GONE);
                        row = new TableRow(this.activity);
                        row.setBackgroundResource(R.drawable.celda_tabla);
                        row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
                        row.setGravity(Gravity.CENTER_VERTICAL);
                        row.setPadding(0, (int) (12 * factor), 0, (int) (12 * factor));

                        txv = new TextView(this.activity);
                        row.addView(txv);
                        txv.setSingleLine(true);
                        txv.setText("");
                        txv.setTypeface(null, Typeface.BOLD);
                        txv.setTextColor(this.activity.getResources().getColor(R.color.gris_claro));
                        txv.setGravity(Gravity.LEFT);
                        ((ViewGroup.MarginLayoutParams) txv.getLayoutParams()).setMargins((int) (15 * factor), 0, 0, 0);

                        txv = new TextView(this.activity);
                        row.addView(txv);
                        txv.setSingleLine(true);
                        txv.setText(activity.getString(R.string.fase));
                        txv.setTypeface(null, Typeface.BOLD);
                        txv.setTextColor(this.activity.getResources().getColor(R.color.gris_claro));
                        txv.setGravity(Gravity.RIGHT);
                        ((ViewGroup.MarginLayoutParams) txv.getLayoutParams()).setMargins(0, 0, (int) (26 * factor), 0);

                        this.table.addView(row);

                        for (final Team team : teams) {
                            row = new TableRow(this.activity);
                            row.setBackgroundResource(R.drawable.celda_tabla);
                            row.setGravity(Gravity.CENTER_VERTICAL);
                            row.setPadding(0, (int) (8 * factor), 0, (int) (8 * factor));

                            LinearLayout layout = new LinearLayout(this.activity);
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            layout.setGravity(Gravity.CENTER_VERTICAL);

                            final CircleImageView profileImage = new CircleImageView(this.activity);
                            profileImage.setBorderWidth((int) (1 * factor));
                            profileImage.setBorderColor(Color.parseColor("#d1d1d1"));
                            if (StringUtils.isNotEmpty(team.getImageUrl())) {
                                Glide.with(profileImage).load(team.getImageUrl()).into(profileImage);
                            }

                            TextView nameT = new TextView(this.activity);
                            // Unlike the other branches, the name is set without an emptiness
                            // check.
                            nameT.setText(team.getName());
                            nameT.setMaxEms(8);
                            nameT.setTypeface(null, Typeface.BOLD);
                            nameT.setSingleLine(true);
                            nameT.setEllipsize(TextUtils.TruncateAt.END);
                            nameT.setHorizontallyScrolling(true);
                            nameT.setTextColor(Color.parseColor("#535353"));
                            nameT.setGravity(Gravity.LEFT);

                            layout.addView(profileImage);
                            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) profileImage.getLayoutParams();
                            margin.setMargins((int) (8 * factor), 0, (int) (8 * factor), 0);
                            margin.height = margin.width = (int) (30 * factor);
                            layout.addView(nameT);
                            row.addView(layout);

                            row.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (competitionType == 2) {
                                        if (team != null) {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("ide", team.getTeamId());
                                            bundle.putString("idt", "" + tournamentId);

                                            Intent intent = new Intent(activity, TorneoEquiposDetalle.class);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    } else if (competitionType == 1) {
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

                            txv = new TextView(this.activity);
                            row.addView(txv);
                            txv.setSingleLine(true);
                            // An empty position shows as a blank cell. Its 26 dp right margin
                            // matches the header's phase label above it.
                            if (StringUtils.isNotEmpty(team.getPosition())) {
                                txv.setText(team.getPosition());
                            } else {
                                txv.setText("");
                            }
                            txv.setTextColor(this.activity.getResources().getColor(R.color.gris_claro));
                            txv.setGravity(Gravity.RIGHT);

                            ((ViewGroup.MarginLayoutParams) txv.getLayoutParams()).setMargins(0, 0, (int) (26 * factor), 0);

                            this.table.addView(row);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Loads the full standings for the group. The request object is built in the constructor, and
     * each task instance runs once, so every reload creates a new task. Only grupo_id is sent, and
     * send receives 5 as its argument. Any exception is printed and turns into a null result.
     */
    private class LoadTask extends BackgroundTask<String, Void, ArrayList<Team>> {
        final ApiRequest request;

        public LoadTask() {
            request = new ApiRequest("torneo/clasificacion_grupo");
        }

        @Override
        protected ArrayList<Team> doInBackground(String... params) {
            try {
                request.addParam("grupo_id", groupId);

                return ServiceParser.parseStandingsList(request.send(5));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Hides the spinner and shows the container. A non-empty result is copied into a new
         * results list and rendered. For type 3 the search block appears, and the load-more button
         * shows only for a full page: 50 rows shows it, 37 hides it. A null or empty result shows
         * the "no standings" message in place of the container.
         */
        @Override
        protected void onPostExecute(ArrayList<Team> result) {
            loadingView.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);

            if (result != null && result.size() > 0) {
                emptyContainer.setVisibility(View.GONE);
                searchBlock.setVisibility(View.GONE);
                if (competitionType == 3) {
                    searchBlock.setVisibility(View.VISIBLE);
                    if (result.size() < 50) {
                        loadMoreButton.setVisibility(View.GONE);
                    } else {
                        loadMoreButton.setVisibility(View.VISIBLE);
                    }
                }

                // The copy means later addAll calls from LoadMoreTask change only this activity's
                // list, not the list the parser returned.
                results = new ArrayList<Team>(result);
                renderTable(results);

                // Saving happens after rendering, so the cache always holds what was just shown.
                // On the cached path guardaTorneo is true, so each network refresh overwrites the
                // cache.
                if (guardaTorneo) {
                    new SaveResultsTask().execute();
                }
            } else {
                emptyContainer.setVisibility(View.VISIBLE);
                emptyMessage.setText(getString(R.string.sinclasificacion_torneo));

                container.setVisibility(View.GONE);
            }
        }

        /**
         * Hides the content while the request runs, so stale rows are not shown under the spinner.
         */
        @Override
        protected void onPreExecute() {
            container.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads standings cached for this tournament and group, so the table appears without waiting
     * for the network. Both ids must be numeric strings for the parseInt calls.
     */
    private class LoadSavedTask extends BackgroundTask<Void, Void, ArrayList<Team>> {
        @Override
        protected ArrayList<Team> doInBackground(Void... params) {
            return dataManager.getClassification(Integer.parseInt(tournamentId), Integer.parseInt(groupId));
        }

        @Override
        protected void onPostExecute(ArrayList<Team> result) {
            // Cached rows are used as they are, without a copy, and only type 3 reveals the search
            // block. Nothing here changes the load-more button.
            if (result != null && result.size() > 0) {
                searchBlock.setVisibility(View.GONE);
                if (competitionType == 3) {
                    searchBlock.setVisibility(View.VISIBLE);
                }

                results = result;
                renderTable(results);
            } else {
                searchBlock.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
            }

            // The network refresh runs whether or not the cache had rows. LoadTask then redraws
            // the table and saves the fresh list.
            if (AppBellarel.getInstance().isNetworkAvailable()) {
                new LoadTask().execute();
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Writes the current results list to the database on the background thread. A null or empty
     * list is skipped, so existing cached rows are never replaced by nothing.
     */
    private class SaveResultsTask extends BackgroundTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (results != null && results.size() > 0) {
                dataManager.saveClassification(results, Integer.parseInt(tournamentId), Integer.parseInt(groupId));
            }

            return null;
        }
    }

    /**
     * Asks the server for the group standings filtered by the search text. It sends torneo_id and
     * grupo_id here and busqueda from onPreExecute. The filtered list is drawn but never assigned
     * to results, so paging and saving still refer to the full list.
     */
    private class SearchTask extends BackgroundTask<String, Void, ArrayList<Team>> {
        Dialog progressDialog;
        final ApiRequest request;

        public SearchTask() {
            request = new ApiRequest("torneo/clasificacion_grupo");
        }

        @Override
        protected ArrayList<Team> doInBackground(String... params) {
            try {
                // Any failure is swallowed and turns into a null result.
                request.addParam("torneo_id", tournamentId);
                request.addParam("grupo_id", groupId);

                return ServiceParser.parseStandingsList(request.send(5));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Team> result) {
            // The progress dialog opened in onPreExecute is closed first, for both the match and
            // no-match outcomes.
            progressDialog.cancel();
            if (result != null && result.size() != 0) {
                // The load-more button is hidden because filtered results are not paged.
                // Cancelling the search reloads the full list.
                renderTable(result);
                noDataView.setVisibility(View.GONE);
                tableScroll.setVisibility(View.VISIBLE);
                loadMoreButton.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                // Hides the keyboard only after a successful search, so the user can see the
                // matching rows.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            } else {
                // With no match, only the table's scroll view is swapped for the no-data view. The
                // previous rows stay in the hidden table until the next render.
                tableScroll.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialogs.show(activity);

            // The search text is read here, on the UI thread, before doInBackground sends the
            // request.
            this.request.addParam("busqueda", searchInput.getText().toString());
        }
    }

    /**
     * Fetches the next page for type 3 lists. It sends the current results size as the start and
     * that size plus 50 as the end. For example, with 50 rows loaded it asks for 50 to 100.
     * results must already hold a loaded list, because its size is read on the background thread.
     */
    private class LoadMoreTask extends BackgroundTask<String, Void, ArrayList<Team>> {
        final ApiRequest request;

        public LoadMoreTask() {
            request = new ApiRequest("torneo/clasificacion_grupo");
        }

        @Override
        protected ArrayList<Team> doInBackground(String... params) {
            try {
                request.addParam("torneo_id", tournamentId);
                request.addParam("grupo_id", groupId);
                request.addParam("desde", results.size());
                request.addParam("hasta", results.size() + 50);

                return ServiceParser.parseStandingsList(request.send(5));

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Team> result) {
            // A full page of 50 shows the button again for another page, and a shorter page hides
            // it. A null or empty result leaves the button hidden from onPreExecute.
            tableLoading.setVisibility(View.GONE);

            if (result != null && result.size() > 0) {
                if (result.size() < 50) {
                    loadMoreButton.setVisibility(View.GONE);
                } else {
                    loadMoreButton.setVisibility(View.VISIBLE);
                }

                // Adding the page to results before appending keeps the next request's offset
                // equal to the number of rows shown.
                results.addAll(result);
                appendRows(result);
            }
        }

        @Override
        protected void onPreExecute() {
            // Hiding the button while the page loads stops a second tap from requesting the same
            // slice twice.
            tableLoading.setVisibility(View.VISIBLE);
            loadMoreButton.setVisibility(View.GONE);
        }
    }
}
