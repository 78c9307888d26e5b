/*
 * Shows one match between two captains' teams and lets the current user act on it. onCreate either
 * builds a blank Match for a new game or starts LoadMatchTask, whose result fills the header, the
 * two participant lists through populateTeams, the score or prediction block and the visibility of
 * the result and invitation controls. The match field, the side flags set in populateTeams and
 * hasChanges are shared by the click handler, the picker dialogs and the background tasks. Edits
 * to date, time or place set hasChanges, which the save button or onPause turn into a
 * SaveMatchTask; callers get result code 100 with a "creado" extra.
 */
package com.bellarel.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.api.ServiceParser;
import analytics.Analytics;
import com.bumptech.glide.Glide;
import model.ApiResponse;
import model.Jugador;
import model.Match;
import model.Probabilidades;
import model.DatosPerfil;
import request.ApiRequest;
import task.BackgroundTask;
import app.adapters.ParticipanteAdapter;
import app.adapters.ShareTargetsAdapter;
import util.AppLog;
import util.ProgressDialogs;
import util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

@SuppressLint({"ValidFragment"})
public class JugarPartidoDetalle extends AppCompatActivity implements View.OnClickListener {
  // The views below are bound once in onCreate by findViewById; LoadMatchTask, populateTeams and
  // LoadProbabilitiesTask later change their text and visibility.
  private TextView probabilityText;
  private TextView victoryLabel;
  private TextView predictionMessage;
  private TextView forLabel;
  private ImageView predictionSeparator;
  private TextView captain1NameText;
  private TextView captain2NameText;
  private RelativeLayout captain1LevelBlock;
  private RelativeLayout captain2LevelBlock;
  private TextView captain1LevelText;
  private TextView captain2LevelText;
  // Both context and activity point to this activity once onCreate runs; inner classes and
  // listeners reach it through them.
  private Context context;
  private Activity activity;
  private LinearLayout invitationActions;
  private ListView teamAList;
  private Button rejectButton;
  private ListView teamBList;
  private Button acceptButton;
  private Button resultButton;
  private LinearLayout shareButton;
  private LinearLayout dateContainer;
  private LinearLayout commentButton;
  private LinearLayout placeContainer;
  private LinearLayout commentCountButton;
  private ImageView sportBackground;
  private TextView commentCountText;
  private ImageView captain1Image;
  private LinearLayout likeButton;
  private ImageView captain2Image;
  private ImageView likeIcon;
  private LinearLayout team1Header;
  private LinearLayout likeCountButton;
  private LinearLayout result1Block;
  private TextView likeCountText;
  private RelativeLayout team2Header;
  // Latest prediction from LoadProbabilitiesTask, set only when one arrives while a match exists;
  // the share text adds the win-chance clause only when it is non-null.
  private Probabilidades probabilities;
  private LinearLayout result2Block;
  private LinearLayout predictionBlock;
  private TextView vsText;
  private LinearLayout predictionDetailBlock;
  private TextView victoryForText;
  // Bitmap of the shareable block, redrawn on each share click and compressed both to the
  // temporary PNG file and into an in-memory stream.
  private Bitmap shareBitmap;
  private LinearLayout dateButton;
  // Rebuilt on each share click before the target dialog opens; the target listener reads it when
  // the user picks an app.
  private String shareText;
  private TextView dateText;
  private LinearLayout loadingView;
  private LinearLayout timeButton;
  private ScrollView scrollView;
  private TextView timeText;
  private LinearLayout saveButton;
  private TextView placeText;

  // Year, formatted month and day joined by dashes, set only when the date dialog is confirmed;
  // SaveMatchTask sends it as "fecha", and it stays null until then.
  private String dateValue;
  // Set by the time dialog with a leading space and a trailing ":00"; null until chosen, sent as
  // "hora".
  private String timeValue;
  // Starts from the "deporte_id" extra and is replaced by the loaded match's sport, which drives
  // the header icon, the title and the analytics slug.
  private int sportId;
  // Rebuilt from the shared participant list when a participant screen returns result code 200;
  // empty until then.
  private ArrayList<Jugador> teamAPlayers;
  private ArrayList<Jugador> teamBPlayers;
  // Taken from the "nuevo" extra; when true the server load is skipped and returned participants
  // are split as for a team A user.
  private boolean isNew = false;
  // Becomes true when the rebuilt participant lists hold a different total than
  // initialPlayerCount; returned as "creado" when there are no unsaved edits.
  private boolean playersChanged = false;

  // Place coordinates and address as strings, empty when unknown; filled by LoadMatchTask or
  // onActivityResult and sent by SaveMatchTask.
  private String latitude = "";
  private String longitude = "";
  private String address = "";

  // Server player count plus one, set after each load and compared with the combined size of both
  // rebuilt participant lists.
  private int initialPlayerCount = 0;
  // Set by any date, time or place edit; while true, the save button and onPause start
  // SaveMatchTask.
  private boolean hasChanges = false;

  // Set to true in populateTeams when the session user appears in team B or team A, and never
  // reset to false in the shown code. They pick which side's probability is shown and how returned
  // participants are split.
  private boolean isRivalUser = false;
  private boolean isTeamAUser = false;

  // Match id from the "partido_id" extra, 0 when absent; the server requests use this value rather
  // than match.getId().
  private int matchId = 0;
  private Match match = null;

  // Captain image URLs, looked up in the team lists just before the result screen opens and passed
  // to it.
  private String avatar1Url = "";
  private String avatar2Url = "";

  // Written by enableEditing and disableEditing.
  private boolean editingEnabled = false;
  private boolean editingLocked = false;

  // Decides the invitation and result-button visibility from the current match. Invitation actions
  // show when the user is listed with confirmed 0 in team A, or in team B without being captain 2.
  // The result button is shown for either captain, hidden if the user reported the result, then
  // shown again for captain 2 when someone else reported. Later rules override earlier ones, and
  // when none applies the button keeps its previous visibility. Example: captain 1 who is also the
  // reporter ends hidden; captain 2 with captain 1 as reporter ends visible.
  public void updateActionVisibility() {
    this.invitationActions.setVisibility(View.GONE);
    // This reads the id from getCurrentUser(), while the reporter checks below compare against
    // getSession().getUserId(). Both must refer to the same user for the rules to agree.
    int i = AppBellarel.getInstance().getCurrentUser().getId();
    // Null team lists are skipped here, unlike in populateTeams.
    ArrayList<Jugador> team_a = match.getTeamAList();
    if (team_a != null) {
      for (int j = 0; j < team_a.size(); j++) {
        if (i == team_a.get(j).getId() && team_a.get(j).getConfirmed() == 0) {
          this.invitationActions.setVisibility(View.VISIBLE);
        }
      }
    }
    ArrayList<Jugador> team_b = match.getTeamBList();
    if (team_b != null) {
      for (int j = 0; j < team_b.size(); j++) {
        // Captain 2 never gets the invitation actions from this check, even with confirmed 0.
        if (i == team_b.get(j).getId() && team_b.get(j).getConfirmed() == 0 && match.getCaptain2Id() != i) {
          this.invitationActions.setVisibility(View.VISIBLE);
        }
      }
    }
    if (match.getCaptain1Id() == i)
      this.resultButton.setVisibility(View.VISIBLE);
    if (match.getCaptain2Id() == i)
      this.resultButton.setVisibility(View.VISIBLE);
    if (match.getResultReporterId() == AppBellarel.getInstance().getSession().getUserId())
      this.resultButton.setVisibility(View.GONE); 
    if (match.getCaptain2Id() == AppBellarel.getInstance().getCurrentUser().getId() && match.getResultReporterId() != AppBellarel.getInstance().getSession().getUserId())
      this.resultButton.setVisibility(View.VISIBLE); 
  }

  // Called for captain 2 of a match someone else created; it only hides the result button and
  // flips the flags, attaching no listeners.
  public void disableEditing() {
    this.resultButton.setVisibility(View.GONE);
    this.editingEnabled = false;
    this.editingLocked = true;
  }

  // Hooks the date, time and place views to onClick, which makes the picker branches there
  // reachable; the result button is hidden and LoadMatchTask decides afterwards whether to show
  // it.
  public void enableEditing() {
    this.resultButton.setVisibility(View.GONE);
    this.dateContainer.setOnClickListener(this);
    this.placeContainer.setOnClickListener(this);
    this.dateButton.setOnClickListener(this);
    this.timeButton.setOnClickListener(this);
    this.placeText.setOnClickListener(this);
    this.editingEnabled = true;
  }

  // Empty hook, called by LoadMatchTask after handling an unplayed match (state 0).
  public void onDetailsLoaded() {
  }

  // Fills the first list with free-slot placeholders until it is as long as the second one
  public ArrayList<Jugador> padWithEmptySlots(ArrayList<Jugador> list, ArrayList<Jugador> list2) {
    AppLog.log("igualarlistado", "l1 " + list.size() + " l2 " + list2.size());
    // Example: list holds 2 players and list2 holds 5, so three references are added; when list is
    // already as long or longer, nothing is added. The same placeholder object is added each time,
    // and the list passed in is changed in place and then returned.
    int aprellenar = list.size(), max = list2.size();
    Jugador j = new Jugador();
    j.setNombre(getString(R.string.plazalibre));
    // Id 0 marks a free slot; both team list click listeners ignore items with id 0, so
    // placeholders open no profile.
    j.setId(0);
    for (int k = aprellenar; k < max; k++)
      list.add(j);
    return list;
  }

  // Called in onCreate and again after each load, since the loaded match can change sportId.
  public void refreshSportHeader() {
    this.sportBackground.setImageResource(StringUtils.getSportIcon(this.sportId));
    getSupportActionBar().setTitle(StringUtils.getSportName(this.activity, this.sportId));
  }

  // Splits each team into its captain, shown in the header, and the other members, shown in the
  // list, and sets isTeamAUser and isRivalUser. Both team lists of the match must be non-null,
  // since their size is read without a check. It ends by padding both lists to the same length so
  // the two columns line up.
  public void populateTeams() {
    ArrayList<Jugador> list = new ArrayList<Jugador>();
    ArrayList<Jugador> list_b = new ArrayList<Jugador>();
    ArrayList<Jugador> team_a = this.match.getTeamAList();
    ArrayList<Jugador> team_b = this.match.getTeamBList();
    this.teamAList = (ListView)findViewById(R.id.listado_equipo_a);
    this.teamBList = (ListView)findViewById(R.id.listado_equipo_b);
    int userId = AppBellarel.getInstance().getSession().getUserId();
    int a_index = 0;
    // The header starts with the "pending" text, is replaced by the match's captain name when that
    // is non-empty, and again by the member's own name when the captain is found in the team.
    this.captain1NameText.setText(R.string.pendiente);
    if (this.match.getCaptain1Name().length() != 0) {
      this.captain1NameText.setText(this.match.getCaptain1Name());
      this.victoryForText.setText(this.match.getCaptain1Name());
    } 
    if (this.match.getNivelCapitan1() != null) {
      this.captain1LevelBlock.setVisibility(View.VISIBLE);
      this.captain1LevelText.setText(this.match.getNivelCapitan1());
    } else {
      this.captain1LevelBlock.setVisibility(View.GONE);
    } 
    // a_index lets only the first member whose id equals captain 1 reach the header; any later
    // member with that id goes to the list like the others.
    for (int i = 0; i < team_a.size(); i++) {
      if (a_index == 0 && this.match.getCaptain1Id() == team_a.get(i).getId()) {
        this.captain1NameText.setText(team_a.get(i).getNombre());
        if (team_a.get(i).getLevel() != null) {
          this.captain1LevelBlock.setVisibility(View.VISIBLE);
          this.captain1LevelText.setText(team_a.get(i).getLevel());
        } 
        this.victoryForText.setText(team_a.get(i).getNombre());
        Glide.with(this.captain1Image).load(team_a.get(i).getImagen()).into(this.captain1Image);
        a_index = 1;
      } else {
        list.add(team_a.get(i));
      } 
      // Captains are counted too, so a user who is captain 1 also gets isTeamAUser.
      if (team_a.get(i).getId() == userId)
        this.isTeamAUser = true; 
    } 
    // This adapter is replaced below by one over the padded list; an empty list only writes a log
    // line here.
    if (list.size() > 0) {
      this.teamAList.setVisibility(View.VISIBLE);
      boolean isTournamentMatch = (this.match.getTournamentName() != null);
      ParticipanteAdapter participanteAdapter = new ParticipanteAdapter(this.activity, list, this.match.getStateId(), R.layout.row_amigos_equipo, isTournamentMatch);
      this.teamAList.setAdapter(participanteAdapter);
      StringUtils.setListHeight(this.teamAList);
    } else {
      AppLog.log("VACIO");
    } 
    this.captain2NameText.setText(R.string.pendiente);
    if (this.match.getCaptain2Name().length() != 0)
      this.captain2NameText.setText(this.match.getCaptain2Name()); 
    if (this.match.getNivelCapitan2() != null) {
      this.captain2LevelBlock.setVisibility(View.VISIBLE);
      this.captain2LevelText.setText(this.match.getNivelCapitan2());
    } else {
      this.captain2LevelBlock.setVisibility(View.GONE);
    } 
    // Outside tournaments captain 2 gets a default picture, replaced below by the member's image
    // when captain 2 is found in team B.
    if (this.match.getTournamentName() == null)
      this.captain2Image.setImageResource(R.drawable.capitan_b); 
    int b_index = 0;
    for (int j = 0; j < team_b.size(); j++) {
      if (b_index == 0 && this.match.getCaptain2Id() == team_b.get(j).getId()) {
        this.captain2NameText.setText(team_b.get(j).getNombre());
        if (team_b.get(j).getLevel() != null) {
          this.captain2LevelBlock.setVisibility(View.VISIBLE);
          this.captain2LevelText.setText(team_b.get(j).getLevel());
        } 
        Glide.with(this.captain2Image).load(team_b.get(j).getImagen()).into(this.captain2Image);
        b_index = 1;
      } else {
        list_b.add(team_b.get(j));
      } 
      if (team_b.get(j).getId() == userId)
        this.isRivalUser = true; 
    } 
    boolean isTournamentMatch = (this.match.getTournamentName() != null);
    if (list_b.size() > 0) {
      ParticipanteAdapter participanteAdapter = new ParticipanteAdapter(this.activity, list_b, this.match.getStateId(), R.layout.row_amigos_equipo2, isTournamentMatch);
      this.teamBList.setAdapter(participanteAdapter);
      StringUtils.setListHeight(this.teamBList);
      this.teamBList.setVisibility(View.VISIBLE);
    } else {
      AppLog.log("VACIO 2");
      ParticipanteAdapter participanteAdapter = new ParticipanteAdapter(this.activity, list_b, this.match.getStateId(), R.layout.row_amigos_equipo, isTournamentMatch);
      this.teamBList.setAdapter(participanteAdapter);
      StringUtils.setListHeight(this.teamBList);
    } 
    // list is padded to list_b's length first, then list_b to the now padded list, so both end
    // with equal length. Example: three team A members besides the captain and one team B member
    // give list_b two placeholders and three rows in each column; if both are empty, both stay
    // empty.
    list = padWithEmptySlots(list, list_b);
    ParticipanteAdapter a_adapter = new ParticipanteAdapter(this.activity, list, this.match.getStateId(), R.layout.row_amigos_equipo, isTournamentMatch);
    this.teamAList.setAdapter(a_adapter);
    StringUtils.setListHeight(this.teamAList);
    list_b = padWithEmptySlots(list_b, list);
    ParticipanteAdapter b_adapter = new ParticipanteAdapter(this.activity, list_b, this.match.getStateId(), R.layout.row_amigos_equipo2, isTournamentMatch);
    this.teamBList.setAdapter(b_adapter);
    StringUtils.setListHeight(this.teamBList);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Accepts RESULT_OK or 100. The in-place place dialog calls this directly with
    // resultCode 100. Each of the three extras is optional and only replaces the stored value when
    // present.
    if ((resultCode == 100 || resultCode == RESULT_OK) && data != null) {
      if (data.getStringExtra("direccion") != null) {
        this.address = data.getStringExtra("direccion");
        this.hasChanges = true;
      } 
      if (data.getStringExtra("latitud") != null) {
        this.latitude = data.getStringExtra("latitud");
        this.hasChanges = true;
      } 
      if (data.getStringExtra("longitud") != null) {
        this.longitude = data.getStringExtra("longitud");
        this.hasChanges = true;
      } 
      // An empty address shows the coordinates as "lat @ lon"; the place popup always supplies an
      // address, so its typed text is shown.
      if (this.address.equals("")) {
        this.placeText.setText(this.latitude + " @ " + this.longitude);
      } else {
        this.placeText.setText(this.address);
      } 
    } 
    // Request code 1000 comes from the result screen opened by the result button; its return
    // always reloads the match, whatever the result code.
    if (requestCode == 1000)
      (new LoadMatchTask()).execute(new String[0]); 
    // Result code 200 means a new participant selection is in AppBellarel's shared list. Both
    // lists are first cleared to empty adapters, so they stay empty when that shared list is null.
    if (resultCode == 200) {
      this.teamAPlayers = new ArrayList<Jugador>();
      this.teamBPlayers = new ArrayList<Jugador>();
      boolean torneo;
      if (this.match != null && this.match.getTournamentName() != null) {
        torneo = true;
      } else {
        torneo = false;
      } 
      if (this.match != null) {
        // Without a match the adapters get state 0; the tournament flag is then false.
        ParticipanteAdapter a_adapter = new ParticipanteAdapter(this.activity, new ArrayList<>(), this.match.getStateId(), R.layout.row_amigos_equipo, torneo);
        this.teamAList.setAdapter(a_adapter);
        ParticipanteAdapter b_adapter = new ParticipanteAdapter(this.activity, new ArrayList<>(), this.match.getStateId(), R.layout.row_amigos_equipo2, torneo);
        this.teamBList.setAdapter(b_adapter);
      } else {
        ParticipanteAdapter a_adapter = new ParticipanteAdapter(this.activity, new ArrayList<>(), 0, R.layout.row_amigos_equipo, torneo);
        this.teamAList.setAdapter(a_adapter);
        ParticipanteAdapter b_adapter = new ParticipanteAdapter(this.activity, new ArrayList<>(), 0, R.layout.row_amigos_equipo2, torneo);
        this.teamBList.setAdapter(b_adapter);
      } 
      StringUtils.setListHeight(this.teamAList);
      StringUtils.setListHeight(this.teamBList);
      ArrayList<Jugador> list = AppBellarel.getInstance().getParticipants();
      if (list != null) {
        for (int i = 0; i < list.size(); i++) {
          Jugador jugador = list.get(i);
          // For a new match or a team A user, teammates go to team A and rivals to team B; for any
          // other user the two roles are swapped, putting their teammates in team B.
          if (this.isNew) {
            if (jugador.isTeammate())
              this.teamAPlayers.add(jugador); 
            if (jugador.isRival())
              this.teamBPlayers.add(jugador); 
          } else if (this.isTeamAUser) {
            if (jugador.isTeammate())
              this.teamAPlayers.add(jugador);
            if (jugador.isRival())
              this.teamBPlayers.add(jugador);
          } else {
            if (jugador.isRival())
              this.teamAPlayers.add(jugador); 
            if (jugador.isTeammate())
              this.teamBPlayers.add(jugador); 
          } 
        } 
        // A user who is neither captain is appended to the team populateTeams found them in; a
        // user flagged for both teams is added to both.
        boolean notCaptain = true;
        if (this.match != null) {
          if (this.match.getCaptain1Id() == AppBellarel.getInstance().getCurrentUser().getId())
            notCaptain = false; 
          if (this.match.getCaptain2Id() == AppBellarel.getInstance().getCurrentUser().getId())
            notCaptain = false; 
        } 
        if (notCaptain) {
          if (this.isTeamAUser) {
            Jugador jugador = new Jugador();
            DatosPerfil usuario = AppBellarel.getInstance().getCurrentUser();
            jugador.setId(usuario.getId());
            jugador.setNombre(usuario.getName());
            jugador.setImagen(usuario.getImage());
            this.teamAPlayers.add(jugador);
          } 
          if (this.isRivalUser) {
            Jugador jugador = new Jugador();
            DatosPerfil usuario = AppBellarel.getInstance().getCurrentUser();
            jugador.setId(usuario.getId());
            jugador.setNombre(usuario.getName());
            jugador.setImagen(usuario.getImage());
            this.teamBPlayers.add(jugador);
          } 
        } 
        // Example: initialPlayerCount 4 after loading 3 players, with new lists of 2 and 3, gives
        // 5, so playersChanged becomes true.
        int nuevajugadores = this.teamAPlayers.size() + this.teamBPlayers.size();
        AppLog.log("NUMERO DE JUGADORES ANTES (" + this.initialPlayerCount + ") y DESPUES: (" + nuevajugadores + ")");
        if (this.initialPlayerCount != nuevajugadores)
          this.playersChanged = true; 
        ParticipanteAdapter a_adapter = (this.match != null) ? new ParticipanteAdapter(this.activity, this.teamAPlayers, this.match.getStateId(), R.layout.row_amigos_equipo, torneo) : new ParticipanteAdapter(this.activity, this.teamAPlayers, 0, R.layout.row_amigos_equipo, torneo);
        this.teamAList.setAdapter(a_adapter);
        // Heights are only adjusted for non-empty lists; the following reload rebuilds both lists
        // through populateTeams.
        if (this.teamAPlayers.size() > 0)
          StringUtils.setListHeight(this.teamAList); 
        ParticipanteAdapter b_adapter = (this.match != null) ? new ParticipanteAdapter(this.activity, this.teamBPlayers, this.match.getStateId(), R.layout.row_amigos_equipo2, torneo) : new ParticipanteAdapter(this.activity, this.teamBPlayers, 0, R.layout.row_amigos_equipo2, torneo);
        this.teamBList.setAdapter(b_adapter);
        if (this.teamBPlayers.size() > 0)
          StringUtils.setListHeight(this.teamBList); 
        (new LoadMatchTask()).execute(new String[0]);
      } 
    } 
  }

  @Override
  public void onClick(View view) {
    // With pending edits it starts SaveMatchTask, clears hasChanges so onPause does not start a
    // second save, and returns "creado" true; without edits it returns whether players changed and
    // whether the match is new. Both paths delete and re-add the calendar event when calendar sync
    // is on and the match has a date, then finish while any save still runs in the background.
    if (view == this.saveButton) {
      if (this.hasChanges) {
        (new SaveMatchTask()).execute(new String[0]);
        this.hasChanges = false;
        Intent intent1 = new Intent();
        intent1.putExtra("creado", true);
        setResult(100, intent1);
        if (AppBellarel.getInstance().isSincronizarCalendar() && StringUtils.isNotEmpty(this.match.getDate())) {
          try {
            StringUtils.deleteCalendarEvent(this.activity, this.match.getId());
            StringUtils.saveMatch(this.activity, this.match);
          } catch (Exception e) {
            e.printStackTrace();
          } 
        } 
        finish();
      } else {
        Intent intent1 = new Intent();
        intent1.putExtra("creado", this.playersChanged);
        intent1.putExtra("creadonuevo", this.isNew);
        setResult(100, intent1);
        try {
          if (AppBellarel.getInstance().isSincronizarCalendar() && StringUtils.isNotEmpty(this.match.getDate())) {
            StringUtils.deleteCalendarEvent(this.activity, this.match.getId());
            StringUtils.saveMatch(this.activity, this.match);
          } 
        } catch (Exception e) {
          e.printStackTrace();
        } 
        finish();
      } 
    } else if (view == this.resultButton) {
        // The "desactivado" tag is set by LoadMatchTask when there is no captain 2 or the match
        // time is still ahead. The button stays visible but only shows a toast.
        if (this.resultButton.getTag().equals("desactivado")) {
          Toast.makeText(this.context, this.context.getString(R.string.resultado_desactivado), Toast.LENGTH_LONG).show();
        } else {
        // Avatars are looked up by captain id in the team lists; a captain not found keeps the
        // previous URL, empty at first.
        int capitan1_id = this.match.getCaptain1Id();
        int capitan2_id = this.match.getCaptain2Id();
        ArrayList<Jugador> team_a = this.match.getTeamAList();
        if (team_a != null)
          for (int i = 0; i < team_a.size(); i++) {
            if (capitan1_id == team_a.get(i).getId())
              this.avatar1Url = team_a.get(i).getImagen(); 
          }  
        ArrayList<Jugador> team_b = this.match.getTeamBList();
        if (team_b != null)
          for (int i = 0; i < team_b.size(); i++) {
            if (capitan2_id == team_b.get(i).getId())
              this.avatar2Url = team_b.get(i).getImagen(); 
          }  
        // Opened with request code 1000 so onActivityResult reloads the match when the result
        // screen returns.
        Intent intent1 = new Intent(this.context, ResultadoJuego.class);
        Bundle bundle1 = new Bundle();
        if (this.match != null)
          bundle1.putInt("id", this.match.getId()); 
        bundle1.putInt("id_deporte", this.match.getSportId());
        bundle1.putInt("id_estado", this.match.getStateId());
        bundle1.putString("capitan_1_nombre", this.match.getCaptain1Name());
        bundle1.putString("capitan_1_nombre", this.match.getCaptain1Name());
        bundle1.putString("capitan_2_nombre", this.match.getCaptain2Name());
        bundle1.putString("capitan_1_avatar", this.avatar1Url);
        bundle1.putString("capitan_2_avatar", this.avatar2Url);
        bundle1.putInt("resultado1", this.match.getTeam1Score());
        bundle1.putInt("resultado2", this.match.getTeam2Score());
        intent1.putExtras(bundle1);
        startActivityForResult(intent1, 1000);
      } 
    } else if (view == this.dateButton) {
      // The confirmed date goes both to dateValue for saving and into the match, so later sharing
      // or calendar sync sees it. DatePicker months count from zero, and that raw value is passed
      // to formatMonth and getMonthName.
      final DatePicker picker = new DatePicker(this);
      (new AlertDialog.Builder(this))
        .setTitle(getString(R.string.fecha))
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
              JugarPartidoDetalle.this.dateValue = picker.getYear() + "-" + StringUtils.formatMonth(picker.getMonth()) + "-" + picker.getDayOfMonth();
              JugarPartidoDetalle.this.match.setDate(JugarPartidoDetalle.this.dateValue);
              JugarPartidoDetalle.this.dateText.setText(picker.getDayOfMonth() + " " + StringUtils.getMonthName(JugarPartidoDetalle.this.activity, picker.getMonth()) + " " + picker.getYear());
              JugarPartidoDetalle.this.hasChanges = true;
            }
          })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
              AppLog.log("Picker", "Cancelled!");
            }
          })
        .setView(picker)
        .show();
    } else if (view == this.timeButton) {
      // The picker starts at the current hour and minute in 24-hour form. Example: confirming hour
      // 9 gives a timeValue that starts with " 9:" and ends with ":00", while timeText shows the
      // hour, a colon and the formatted minute without the space or seconds.
      final TimePicker timePicker = new TimePicker(this);
      timePicker.setIs24HourView(Boolean.valueOf(true));
      Calendar cal = Calendar.getInstance();
      timePicker.setCurrentHour(Integer.valueOf(cal.get(Calendar.HOUR_OF_DAY)));
      timePicker.setCurrentMinute(Integer.valueOf(cal.get(Calendar.MINUTE)));
      (new AlertDialog.Builder(this))
        .setTitle(getString(R.string.hora))
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
              AppLog.log("Picker", timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute());
              JugarPartidoDetalle.this.timeValue = " " + timePicker.getCurrentHour() + ":" + StringUtils.formatMinute(timePicker.getCurrentMinute().intValue()) + ":00";
              JugarPartidoDetalle.this.match.setTime(JugarPartidoDetalle.this.timeValue);
              JugarPartidoDetalle.this.timeText.setText(timePicker.getCurrentHour() + ":" + StringUtils.formatMinute(timePicker.getCurrentMinute().intValue()));
              JugarPartidoDetalle.this.hasChanges = true;
            }
          })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
              AppLog.log("Picker", "Cancelled!");
            }
          })
        .setView(timePicker)
        .show();
    } else if (view == this.placeText || view == this.placeContainer) {
      // The outer test lets through a missing match, the user as captain 1 of an unplayed match, or
      // a match without coordinates. Any other case opens the map read-only.
      if (this.match == null || (this.match.getStateId() == 0 && this.match.getCaptain1Id() == AppBellarel.getInstance().getCurrentUser().getId()) || "".equals(this.match.getLatitude()) || "".equals(this.match.getLongitude())) {
        // Only a new match or the captain 1 of an unplayed match (state 0) gets the edit dialog.
        // Without coordinates, nothing opens for the others.
        if (this.match == null || (this.match.getStateId() == 0 && this.match.getCaptain1Id() == AppBellarel.getInstance().getCurrentUser().getId())) {
          // The popup offers two ways to set the place: the map button opens the map screen for a
          // pick, and the confirm button takes the typed name.
          final AlertDialog alertDialog = (new AlertDialog.Builder(this.activity)).create();
          View convertView = this.activity.getLayoutInflater().inflate(R.layout.popup_lugar, null);
          alertDialog.setView(convertView);
          alertDialog.setCancelable(true);
          final EditText nombre = (EditText)convertView.findViewById(R.id.lugar);
          Button ir_mapa = (Button)convertView.findViewById(R.id.ir_mapa);
          ir_mapa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Intent intent1 = new Intent(JugarPartidoDetalle.this.context, BuscarLocalizacion.class);
                  if (JugarPartidoDetalle.this.match != null) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("latitud", JugarPartidoDetalle.this.match.getLatitude());
                    bundle1.putString("longitud", JugarPartidoDetalle.this.match.getLongitude());
                    intent1.putExtras(bundle1);
                  } 
                  // Request code 100. The map screen returns the place through onActivityResult
                  // with resultCode RESULT_OK or 100.
                  JugarPartidoDetalle.this.startActivityForResult(intent1, 100);
                  alertDialog.dismiss();
                }
              });
          FrameLayout no = (FrameLayout)convertView.findViewById(R.id.no);
          no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  JugarPartidoDetalle.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                  alertDialog.dismiss();
                }
              });
          FrameLayout si = (FrameLayout)convertView.findViewById(R.id.si);
          si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Empty text is ignored. A typed name goes through onActivityResult with
                  // resultCode 100 and empty coordinates, so it replaces the place text and the
                  // stored latitude and longitude become empty.
                  if (!nombre.getText().toString().equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("direccion", nombre.getText().toString());
                    intent.putExtra("latitud", "");
                    intent.putExtra("longitud", "");
                    JugarPartidoDetalle.this.onActivityResult(-1, 100, intent);
                    JugarPartidoDetalle.this.hasChanges = true;
                    JugarPartidoDetalle.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                  } 
                  alertDialog.dismiss();
                }
              });
          alertDialog.show();
        } 
      } else {
        // Read-only map: "editable" false and the shown place text are passed, and it starts
        // without a request code, so nothing comes back.
        AppLog.log("mapa", "ir a mapa");
        Intent intent1 = new Intent(this.context, BuscarLocalizacion.class);
        if (this.match != null) {
          Bundle bundle = new Bundle();
          bundle.putString("latitud", this.match.getLatitude());
          bundle.putString("longitud", this.match.getLongitude());
          bundle.putBoolean("editable", false);
          bundle.putString("direccion", this.placeText.getText().toString());
          intent1.putExtras(bundle);
        } 
        startActivity(intent1);
      } 
    } else if (view == this.captain1Image && this.match != null && this.match.getTournamentName() == null && this.match.getCaptain1Id() != 0) {
        // Captain pictures open a profile only outside tournaments and when the captain id is
        // non-zero; "invitado" is false exactly when AppBellarel reports a level for that id.
        Bundle bundle = new Bundle();
        bundle.putInt("id", this.match.getCaptain1Id());
        if (AppBellarel.getInstance().hasLevel(this.match.getCaptain1Id())) {
          bundle.putBoolean("invitado", false);
        } else {
          bundle.putBoolean("invitado", true);
        } 
        Intent intent = new Intent(this.context, PerfilAmigo.class);
        intent.putExtras(bundle);
        startActivity(intent);
    } else if (view == this.captain2Image && this.match != null && this.match.getTournamentName() == null && this.match.getCaptain2Id() != 0) {
        Bundle bundle = new Bundle();
        bundle.putInt("id", this.match.getCaptain2Id());
        if (AppBellarel.getInstance().hasLevel(this.match.getCaptain2Id())) {
          bundle.putBoolean("invitado", false);
        } else {
          bundle.putBoolean("invitado", true);
        } 
        Intent intent = new Intent(this.context, PerfilAmigo.class);
        intent.putExtras(bundle);
        startActivity(intent);
    } else if (view == this.acceptButton) {
      (new AcceptInviteTask()).execute(new String[0]);
    } else if (view == this.rejectButton) {
      (new RejectInviteTask()).execute(new String[0]);
    } 
    // The share test starts a new if chain, but each branch compares against a different view, so
    // a click still runs at most one branch. Guests get the login prompt instead of sharing.
    if (view == this.shareButton) {
        try {
            if (!AppBellarel.getInstance().isGuest()) {
                ViewGroup rootView = (ViewGroup) findViewById(R.id.bloque_para_compartir);
                // Draws the shareable block into an ARGB bitmap at its current size and writes it
                // as temp.png in the public pictures folder, overwriting any earlier one; on a
                // write error the file is deleted so no attachment is added later. A zero width or
                // height makes createBitmap throw, and the outer catch only prints it.
                this.shareBitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(this.shareBitmap);
                rootView.draw(canvas);
                File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                final File imagePath = new File(root, "temp.png");
                try {
                    FileOutputStream out = new FileOutputStream(imagePath);
                    this.shareBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    imagePath.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                    imagePath.delete();
                }
                this.shareText = "";
                // Tournament matches name the tournament and round, then either the planned date,
                // time and captain 1's win chance when probabilities are loaded (state 0) or the
                // score, and end with the match's share URL. Other matches either invite people to
                // join or give the score, and end with the app URL.
                if (this.match.getTournamentName() != null) {
                    if (this.match.getStateId() == 0) {
                        AppLog.log("estadopartido", "partido torneo sin acabar");
                        this.shareText = this.match.getTournamentName() + " - " + this.match.getJornadaName() + "\n";
                        this.shareText += this.match.getCaptain1Name() + " " + getString(R.string.y) + " " + this.match.getCaptain2Name() + " " + getString(R.string.jugaran);
                        if (!this.match.getDate().equals(""))
                            this.shareText += " " + getString(R.string.el_dia) + " " + this.dateText.getText().toString();
                        if (!this.match.getTime().equals(""))
                            this.shareText += " " + getString(R.string.a_las) + " " + this.match.getTime();
                        if (this.probabilities != null)
                            this.shareText += ". " + getString(R.string.probabilidad_compartir) + " " + this.match.getCaptain1Name() + " " + getString(R.string.es_del) + " " + this.probabilities.getTeamAPercent() + "%";
                    } else {
                        AppLog.log("estadopartido", "partido torneo acabado");
                        this.shareText = this.match.getTournamentName() + " - " + this.match.getJornadaName() + "\n";
                        this.shareText += this.match.getCaptain1Name() + " " + this.match.getTeam1Score() + " - " + this.match.getCaptain2Name() + " " + this.match.getTeam2Score();
                    }
                    this.shareText += " " + this.match.getShareUrl();
                } else {
                    if (this.match.getStateId() == 0) {
                        AppLog.log("estadopartido", "partido sin acabar");
                        this.shareText = getString(R.string.voy_jugar_partido, " " + StringUtils.getSportName(this.activity, this.match.getSportId()));
                        // Counts everyone in both teams except one person. Example: lists of 3 and
                        // 2 give 4, so the text mentions 4 more people; a missing list or a total
                        // of 1 leaves the clause out.
                        int compañeros_partido = 0;
                        if (this.match.getTeamAList() != null && this.match.getTeamBList() != null)
                            compañeros_partido = this.match.getTeamAList().size() + this.match.getTeamBList().size() - 1;
                        if (compañeros_partido > 0)
                            this.shareText += " " + getString(R.string.con) + " " + compañeros_partido + " " + getString(R.string.maspersonas);
                        this.shareText += ". " + getString(R.string.unete_ml);
                    } else {
                        AppLog.log("estadopartido", "partido acabado");
                        this.shareText = getString(R.string.partido_de) + " " + StringUtils.getSportName(this.activity, this.match.getSportId()) + "\n";
                        this.shareText += this.match.getCaptain1Name() + " " + this.match.getTeam1Score() + " - " + this.match.getCaptain2Name() + " " + this.match.getTeam2Score();
                    }
                    this.shareText += " " + AppBellarel.getInstance().getUrl((byte) 0);
                }
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                this.shareBitmap.compress(Bitmap.CompressFormat.PNG, 80, ostream);
                Intent intent1 = new Intent(Intent.ACTION_SEND);
                intent1.setType("image/png");
                // This probe intent is only used to list the apps that accept a PNG.
                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Each activity that accepts ACTION_SEND with type image/png appears in the custom
                // dialog through ShareTargetsAdapter.
                final List<ResolveInfo> resInfo = this.context.getPackageManager().queryIntentActivities(intent1, 0);
                final Dialog dialog = new Dialog(this);
                // The feature must be requested before setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.popup_compartir);
                dialog.setCancelable(true);
                ListView listado = (ListView) dialog.findViewById(R.id.listado);
                final ShareTargetsAdapter participanteAdapter = new ShareTargetsAdapter((Activity) this.context, R.layout.row_compartir, resInfo
                        .toArray());
                listado.setAdapter(participanteAdapter);
                listado.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                        if (!AppLog.debug)
                            try {
                                Analytics.trackShare(resInfo.get(position).activityInfo.applicationInfo.loadLabel(JugarPartidoDetalle.this.getPackageManager()).toString(), "Share", "partido-amistoso");
                            } catch (Exception exception) {}
                        // The chosen target gets an explicit ACTION_SEND with the share text, plus
                        // a FileProvider URI for the PNG only when the temporary file exists, with
                        // read permission granted. Analytics failures are swallowed so they cannot
                        // stop the share.
                        ResolveInfo info = (ResolveInfo)participanteAdapter.getItem(position);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                        if (imagePath.exists())
                            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(JugarPartidoDetalle.this, getPackageName() + ".fileprovider", imagePath));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_TEXT, JugarPartidoDetalle.this.shareText);
                        intent.setType("image/png");
                        ((Activity)JugarPartidoDetalle.this.context).startActivity(intent);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                StringUtils.showLoginRequired(this);
            }
        } catch (Exception exception){ exception.printStackTrace(); }
    } else if (view == this.commentButton || view == this.commentCountButton) {
        // Opens the comment wall with matchId and wall type 6.
        Intent intent1 = new Intent(this.activity, Comentarios.class);
        Bundle bundle = new Bundle();
        bundle = new Bundle();
        bundle.putInt("muro_id", this.matchId);
        bundle.putInt("tipo_muro_id", 6);
        intent1.putExtras(bundle);
        startActivity(intent1);
    } else if (view == this.likeCountButton) {
        // Passes the same match id, model type 2 and tag type 1 that ToggleLikeTask sends.
        Bundle bundle = new Bundle();
        bundle.putInt("modelo_id", this.match.getId());
        bundle.putInt("modelo_tipo", 2);
        bundle.putInt("etiqueta_tipo", 1);
        Intent intent = new Intent(this.activity, MeGustaDetalle.class);
        intent.putExtras(bundle);
        this.activity.startActivity(intent);
    } else if (view == this.likeButton) {
      // Guests get the login prompt; the analytics event is only tracked when AppLog.debug is
      // false.
      if (!AppBellarel.getInstance().isGuest()) {
        (new ToggleLikeTask()).execute(new String[0]);
        if (!AppLog.debug)
          Analytics.trackEvent("UX", "megusta-partido", ""); 
      } else {
        StringUtils.showLoginRequired(this.activity);
      } 
    } 
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.jugar_partido_activity);
    AppBellarel.getInstance().setActivity(this);
    this.context = this;
    this.activity = this;
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // Missing extras throw inside the try and leave the defaults: isNew false, sportId 0 and
    // matchId 0.
    try {
      Bundle extras = getIntent().getExtras();
      this.isNew = extras.getBoolean("nuevo");
      this.sportId = extras.getInt("deporte_id");
      this.matchId = extras.getInt("partido_id");
    } catch (Exception e) {}
    this.loadingView = (LinearLayout)findViewById(R.id.cargando);
    this.scrollView = (ScrollView)findViewById(R.id.scrollview);
    this.predictionBlock = (LinearLayout)findViewById(R.id.pronostico);
    this.predictionDetailBlock = (LinearLayout)findViewById(R.id.dpronostico);
    this.shareButton = (LinearLayout)findViewById(R.id.boton_compartir);
    this.shareButton.setOnClickListener(this);
    this.commentButton = (LinearLayout)findViewById(R.id.boton_comentar);
    this.commentButton.setOnClickListener(this);
    this.commentCountButton = (LinearLayout)findViewById(R.id.bt_num_comentarios);
    this.commentCountButton.setOnClickListener(this);
    this.commentCountText = (TextView)findViewById(R.id.num_comentarios);
    this.dateContainer = (LinearLayout)findViewById(R.id.contenedor_fecha);
    this.placeContainer = (LinearLayout)findViewById(R.id.contenedor_donde);
    this.teamAList = (ListView)findViewById(R.id.listado_equipo_a);
    this.teamAList.setFocusable(false);
    // Placeholder rows have id 0 and are ignored. In team A the session user's own row is always
    // marked not invited, which the team B listener does not do.
    this.teamAList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
            Bundle bundle;
            Jugador jugador = (Jugador)JugarPartidoDetalle.this.teamAList.getAdapter().getItem(position);
            Intent intent = null;
            if (jugador.getId() != 0) {
              bundle = new Bundle();
              bundle.putInt("id", jugador.getId());
              if (AppBellarel.getInstance().hasLevel(jugador.getId())) {
                bundle.putBoolean("invitado", false);
              } else {
                bundle.putBoolean("invitado", true);
              } 
              if (AppBellarel.getInstance().getSession().getUserId() == jugador.getId())
                bundle.putBoolean("invitado", false); 
              intent = new Intent(JugarPartidoDetalle.this.context, PerfilAmigo.class);
              intent.putExtras(bundle);
              JugarPartidoDetalle.this.startActivity(intent);
            } 
          }
        });
    this.teamBList = (ListView)findViewById(R.id.listado_equipo_b);
    this.teamBList.setFocusable(false);
    this.teamBList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
            Jugador jugador = (Jugador)JugarPartidoDetalle.this.teamBList.getAdapter().getItem(position);
            Intent intent = null;
            if (jugador.getId() != 0) {
              Bundle bundle = new Bundle();
              bundle.putInt("id", jugador.getId());
              if (AppBellarel.getInstance().hasLevel(jugador.getId())) {
                bundle.putBoolean("invitado", false);
              } else {
                bundle.putBoolean("invitado", true);
              } 
              intent = new Intent(JugarPartidoDetalle.this.context, PerfilAmigo.class);
              intent.putExtras(bundle);
              JugarPartidoDetalle.this.startActivity(intent);
            } 
          }
        });
    // Hidden until LoadMatchTask or updateActionVisibility shows it; the "activado" tag gives the
    // tag check in onClick a value before any load.
    this.resultButton = (Button)findViewById(R.id.boton_resultado);
    this.resultButton.setOnClickListener(this);
    this.resultButton.setVisibility(View.GONE);
    this.resultButton.setTag("activado");
    this.invitationActions = (LinearLayout)findViewById(R.id.acciones_invitacion);
    this.rejectButton = (Button)findViewById(R.id.bnovoy);
    this.rejectButton.setOnClickListener(this);
    this.acceptButton = (Button)findViewById(R.id.bmeapunto);
    this.acceptButton.setOnClickListener(this);
    this.likeButton = (LinearLayout)findViewById(R.id.boton_megusta_partido);
    this.likeButton.setOnClickListener(this);
    this.likeIcon = (ImageView)findViewById(R.id.img_bt_megusta_partido);
    this.likeCountButton = (LinearLayout)findViewById(R.id.bt_num_megusta_partido);
    this.likeCountButton.setOnClickListener(this);
    this.likeCountText = (TextView)findViewById(R.id.num_megusta_partido);
    this.probabilityText = (TextView)findViewById(R.id.tantopronostico);
    this.victoryLabel = (TextView)findViewById(R.id.vc);
    this.predictionMessage = (TextView)findViewById(R.id.mensajepronostico);
    this.team1Header = (LinearLayout)findViewById(R.id.cabecera_equipo1);
    this.result1Block = (LinearLayout)findViewById(R.id.bloque_resultado1);
    this.team2Header = (RelativeLayout)findViewById(R.id.cabecera_equipo2);
    this.result2Block = (LinearLayout)findViewById(R.id.bloque_resultuado2);
    this.vsText = (TextView)findViewById(R.id.vs);
    this.forLabel = (TextView)findViewById(R.id.para);
    this.victoryForText = (TextView)findViewById(R.id.victoria_para);
    this.predictionSeparator = (ImageView)findViewById(R.id.separador_pronostico);
    this.placeText = (TextView)findViewById(R.id.lugar);
    this.dateButton = (LinearLayout)findViewById(R.id.bt_fecha);
    this.dateText = (TextView)findViewById(R.id.fecha);
    this.timeButton = (LinearLayout)findViewById(R.id.bt_hora);
    this.timeText = (TextView)findViewById(R.id.hora);
    this.captain2Image = (ImageView)findViewById(R.id.visitante_imagen);
    this.captain2Image.setOnClickListener(this);
    this.captain1Image = (ImageView)findViewById(R.id.yo_imagen);
    this.captain1Image.setOnClickListener(this);
    this.captain1NameText = (TextView)findViewById(R.id.nombre_capitan1);
    this.captain2NameText = (TextView)findViewById(R.id.nombre_capitan2);
    this.captain1LevelBlock = (RelativeLayout)findViewById(R.id.bloque_nivel_cap1);
    this.captain2LevelBlock = (RelativeLayout)findViewById(R.id.bloque_nivel_cap2);
    this.captain1LevelText = (TextView)findViewById(R.id.numeronivel_cap1);
    this.captain2LevelText = (TextView)findViewById(R.id.numeronivel_cap2);
    this.teamAPlayers = new ArrayList<Jugador>();
    this.teamBPlayers = new ArrayList<Jugador>();
    this.sportBackground = (ImageView)findViewById(R.id.fondo_deporte);
    refreshSportHeader();
    // A new match shows the current user as captain 1 with their level for this sport, enables
    // editing and builds a local Match with empty date and time, so string checks on them work
    // before anything is saved. An existing match is loaded from the server instead.
    if (this.isNew) {
      Glide.with(this.captain1Image).load(AppBellarel.getInstance().getCurrentUser().getImage()).into(this.captain1Image);
      this.captain1NameText.setText(AppBellarel.getInstance().getCurrentUser().getName());
      this.captain1LevelBlock.setVisibility(View.VISIBLE);
      this.captain1LevelText.setText("" + AppBellarel.getInstance().getCurrentUser().getSportProfile(this.sportId).getNivel());
      this.victoryForText.setText(AppBellarel.getInstance().getCurrentUser().getName());
      enableEditing();
      (new LoadProbabilitiesTask()).execute(new String[0]);
      this.match = new Match();
      this.match.setId(this.matchId);
      this.match.setSportId(this.sportId);
      this.match.setCaptain1Id(AppBellarel.getInstance().getCurrentUser().getId());
      this.match.setDate("");
      this.match.setTime("");
      this.match.setCreatorId(AppBellarel.getInstance().getCurrentUser().getId());
      this.match.setCaptain1Name(AppBellarel.getInstance().getCurrentUser().getName());
    } else {
      (new LoadMatchTask()).execute(new String[0]);
    } 
    // Place listeners are attached in every case, so the place branch of onClick decides between
    // the edit popup and the read-only map.
    this.placeContainer.setOnClickListener(this);
    this.placeText.setOnClickListener(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.jugar_partido_detalle_activity, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    int itemId = menuItem.getItemId();
    if (itemId == android.R.id.home) {
      finish();
      return true;
    }
    // Leaving is offered only once a match exists; after confirmation RejectInviteTask removes the
    // calendar event and closes the screen.
    if (itemId == R.id.salir && this.match != null) {
      final Dialog dialog = new Dialog(this);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.popup_pregunta);
      dialog.setCancelable(true);
      TextView titulo = (TextView)dialog.findViewById(R.id.titulo_popup);
      titulo.setText(getString(R.string.salir));
      TextView mensaje = (TextView)dialog.findViewById(R.id.mensaje_popup);
      mensaje.setText(getString(R.string.deseasalir));
      FrameLayout no = (FrameLayout)dialog.findViewById(R.id.no);
      no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialog.dismiss();
            }
          });
      FrameLayout consultar = (FrameLayout)dialog.findViewById(R.id.si);
      consultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              (new JugarPartidoDetalle.RejectInviteTask()).execute(new String[0]);
              dialog.dismiss();
            }
          });
      dialog.show();
    } 
    return super.onOptionsItemSelected(menuItem);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pending edits are saved on every pause; hasChanges is not cleared here, so each later pause
    // sends the same data again. Without edits the result extras are set so the caller receives
    // them however the screen is left.
    if (this.hasChanges) {
      (new SaveMatchTask()).execute(new String[0]);
    } else {
      Intent intent = new Intent();
      intent.putExtra("creado", this.playersChanged);
      intent.putExtra("creadonuevo", this.isNew);
      setResult(100, intent);
    } 
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
    // The sport slug may still come from the extra here, since the match load finishes later.
    Analytics.trackScreen(1, StringUtils.getSportSlug(this.sportId));
  }

  // Toggles the user's like on the match: onPreExecute changes the local count and icon, the
  // request posts in the background, and onPostExecute undoes the change on failure. Example:
  // liked 0 with count 3 becomes liked 1 with count 4; a null response returns it to 0 and 3. Each
  // task instance builds its own request, so parameters do not pile up across clicks.
  private class ToggleLikeTask extends BackgroundTask<String, Void, ApiResponse> {
    private final ApiRequest request = new ApiRequest("usersetiquetas/crear_useretiqueta");

    @Override
    protected ApiResponse doInBackground(String... params) {
      try {
        this.request.addParam("modelo_id", JugarPartidoDetalle.this.match.getId());
        this.request.addParam("modelo_tipo", 2);
        this.request.addParam("etiqueta_tipo", 1);
        return ServiceParser.parseModeloComprobado(this.request.send());
      } catch (Exception ex) {
        ex.printStackTrace();
        return null;
      } 
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
      // A like that failed or was refused is toggled back and not sent. Otherwise this
      // broadcasts the count already set in onPreExecute.
      if (response == null) {
        onPreExecute();
        return;
      } 
      // The local broadcast lets other listeners update the like count shown for this match id.
      Intent intent = new Intent("com.bellarel.app.update_activity_broadcast");
      intent.putExtra("com.bellarel.app.update_activity_id_extra", JugarPartidoDetalle.this.match.getId());
      intent.putExtra("com.bellarel.app.update_likes_quantity_extra", JugarPartidoDetalle.this.match.getLikeCount());
      LocalBroadcastManager.getInstance(JugarPartidoDetalle.this.activity).sendBroadcast(intent);
    }

    // Updates the like state locally before the request is sent
    @Override
    protected void onPreExecute() {
      if (JugarPartidoDetalle.this.match.getLiked() == 0) {
        JugarPartidoDetalle.this.match.setLikeCount(JugarPartidoDetalle.this.match
            .getLikeCount() + 1);
        JugarPartidoDetalle.this.match.setLiked(1);
      } else {
        JugarPartidoDetalle.this.match.setLikeCount(JugarPartidoDetalle.this.match
            .getLikeCount() - 1);
        JugarPartidoDetalle.this.match.setLiked(0);
      } 
      if (JugarPartidoDetalle.this.match.getLiked() == 1) {
        JugarPartidoDetalle.this.likeIcon.setImageResource(R.drawable.ic_like_red_18dp);
      } else {
        JugarPartidoDetalle.this.likeIcon.setImageResource(R.drawable.ic_like_grey_18dp);
      } 
      // The count row is hidden at zero, so removing the last like hides it.
      if (JugarPartidoDetalle.this.match.getLikeCount() > 0) {
        JugarPartidoDetalle.this.likeCountButton.setVisibility(View.VISIBLE);
        JugarPartidoDetalle.this.likeCountText.setText("" + JugarPartidoDetalle.this.match.getLikeCount());
      } else {
        JugarPartidoDetalle.this.likeCountButton.setVisibility(View.GONE);
      } 
    }
  }

  // Marks the session user as accepted in match matchId, with the session token read when the task
  // is created. Whatever the response, including null on failure, the progress dialog closes and
  // the match is reloaded so the invitation buttons reflect the new state.
  private class AcceptInviteTask extends BackgroundTask<String, Void, ApiResponse> {
    private final String endpoint = "juegos/acceptuser";
    private final String sessionKey = "session";
    private final String idKey = "id";
    private final String userIdKey = "user_id";
    private final String session = AppBellarel.getInstance().getSession().getToken();
    
    Dialog progressDialog;

    @Override
    protected ApiResponse doInBackground(String... params) {
      try {
        JSONObject object = new JSONObject();
        object.put("session", this.session);
        object.put("id", JugarPartidoDetalle.this.matchId);
        object.put("user_id", AppBellarel.getInstance().getSession().getUserId());
        object.put("auth_id", AppBellarel.getInstance().getSession().getUserId());
        object.put("client_id", 2);
        return ServiceParser.parseModeloComprobado(ApiRequest.post("juegos/acceptuser", object));
      } catch (Exception ex) {
        ex.printStackTrace();
        return null;
      } 
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
      this.progressDialog.cancel();
      (new JugarPartidoDetalle.LoadMatchTask()).execute(new String[0]);
    }

    @Override
    protected void onPreExecute() {
      this.progressDialog = ProgressDialogs.show(JugarPartidoDetalle.this.activity);
    }
  }

  // Posts the same fields to the reject endpoint. Whatever the response, it removes the match's
  // calendar event, returns "creado" true and finishes the screen.
  private class RejectInviteTask extends BackgroundTask<String, Void, ApiResponse> {
    private final String endpoint = "juegos/rejectuser";
    private final String sessionKey = "session";
    private final String idKey = "id";
    private final String userIdKey = "user_id";
    private final String session = AppBellarel.getInstance().getSession().getToken();
    
    Dialog progressDialog;

    @Override
    protected ApiResponse doInBackground(String... params) {
      try {
        JSONObject object = new JSONObject();
        object.put("session", this.session);
        object.put("id", JugarPartidoDetalle.this.matchId);
        object.put("user_id", AppBellarel.getInstance().getSession().getUserId());
        object.put("auth_id", AppBellarel.getInstance().getSession().getUserId());
        object.put("client_id", 2);
        return ServiceParser.parseModeloComprobado(ApiRequest.post("juegos/rejectuser", object));
      } catch (Exception ex) {
        ex.printStackTrace();
        return null;
      } 
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
      this.progressDialog.cancel();
      StringUtils.deleteCalendarEvent(JugarPartidoDetalle.this.activity, JugarPartidoDetalle.this.matchId);
      Intent intent = new Intent();
      intent.putExtra("creado", true);
      JugarPartidoDetalle.this.setResult(100, intent);
      JugarPartidoDetalle.this.finish();
    }

    @Override
    protected void onPreExecute() {
      this.progressDialog = ProgressDialogs.show(JugarPartidoDetalle.this.activity);
    }
  }

  // Sends the edited date, time, place and sport for matchId to the edit endpoint.
  private class SaveMatchTask extends BackgroundTask<String, Void, ApiResponse> {
    private final String endpoint = "juegos/edit";
    private final String sessionKey = "session";
    private final String idKey = "id";
    private final String userIdKey = "user_id";
    private final String placeKey = "lugar";
    private final String dateKey = "fecha";
    private final String timeKey = "hora";
    private final String latitudeKey = "latitud";
    private final String longitudeKey = "longitud";
    private final String sportKey = "deporte_id";
    private final String session = AppBellarel.getInstance().getSession().getToken();

    @Override
    protected ApiResponse doInBackground(String... params) {
      try {
        JSONObject object = new JSONObject();
        object.put("session", this.session);
        object.put("id", JugarPartidoDetalle.this.matchId);
        object.put("user_id", AppBellarel.getInstance().getSession().getUserId());
        // The place is left out while the place text still shows the default place string.
        // dateValue or timeValue stay null when never picked, and org.json's put with a null value
        // removes the key, so those fields are left out too; coordinates are always sent, empty
        // when unknown.
        if (!JugarPartidoDetalle.this.placeText.getText().toString().equals(JugarPartidoDetalle.this.getString(R.string.lugar)))
          object.put("lugar", JugarPartidoDetalle.this.placeText.getText().toString()); 
        object.put("fecha", JugarPartidoDetalle.this.dateValue);
        object.put("hora", JugarPartidoDetalle.this.timeValue);
        object.put("latitud", JugarPartidoDetalle.this.latitude);
        object.put("longitud", JugarPartidoDetalle.this.longitude);
        object.put("deporte_id", JugarPartidoDetalle.this.sportId);
        object.put("auth_id", AppBellarel.getInstance().getSession().getUserId());
        object.put("client_id", 2);
        return ServiceParser.parseModeloComprobado(ApiRequest.post("juegos/edit", object));
      } catch (Exception ex) {
        ex.printStackTrace();
        return null;
      } 
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
      // Only sets the result; the screen may already be finishing, since the save button finishes
      // right after starting this task.
      Intent intent = new Intent();
      intent.putExtra("creado", true);
      JugarPartidoDetalle.this.setResult(100, intent);
    }

    @Override
    protected void onPreExecute() {}
  }

  // Fetches the match by matchId and redraws the screen from it. The loading view replaces the
  // scroll view until the result arrives, and a null result closes the screen. Order matters:
  // populateTeams sets the side flags before updateActionVisibility and LoadProbabilitiesTask read
  // them.
  private class LoadMatchTask extends BackgroundTask<String, Void, Match> {
    private final ApiRequest request = new ApiRequest("juegos");

    @Override
    protected Match doInBackground(String... params) {
      try {
        // The request belongs to this task instance, so the id parameter is added once per load.
        this.request.addParam("juego_id", JugarPartidoDetalle.this.matchId);
        return ServiceParser.parseMatch(this.request.send());
      } catch (Exception ex) {
        ex.printStackTrace();
        return null;
      } 
    }

    @Override
    protected void onPostExecute(Match newMatch) {
      JugarPartidoDetalle.this.loadingView.setVisibility(View.GONE);
      JugarPartidoDetalle.this.scrollView.setVisibility(View.VISIBLE);
      if (newMatch == null) {
        AppLog.log("No hay Partido");
        JugarPartidoDetalle.this.finish();
        return;
      } 
      // The loaded match replaces any local one and is also published to AppBellarel as the
      // current match.
      JugarPartidoDetalle.this.match = newMatch;
      // Compared with the combined size of both rebuilt lists in onActivityResult. Example: 5
      // players from the server give 6.
      JugarPartidoDetalle.this.initialPlayerCount = JugarPartidoDetalle.this.match.getPlayerCount() + 1;
      AppBellarel.getInstance().setCurrentMatch(JugarPartidoDetalle.this.match);
      JugarPartidoDetalle.this.sportId = newMatch.getSportId();
      if (StringUtils.isNotEmpty(newMatch.getDate()))
        JugarPartidoDetalle.this.dateText.setText(StringUtils.formatDate(JugarPartidoDetalle.this.activity, newMatch.getDate())); 
      if (StringUtils.isNotEmpty(newMatch.getTime()))
        JugarPartidoDetalle.this.timeText.setText(newMatch.getTime()); 
      // Coordinates are only a fallback text; a non-empty place name below overwrites it.
      if (StringUtils.isNotEmpty(newMatch.getLatitude()) && StringUtils.isNotEmpty(newMatch.getLongitude())) {
        JugarPartidoDetalle.this.placeText.setText(newMatch.getLatitude() + "@" + newMatch.getLongitude()); 
        JugarPartidoDetalle.this.latitude = newMatch.getLatitude();
        JugarPartidoDetalle.this.longitude = newMatch.getLongitude();
      } 
      if (StringUtils.isNotEmpty(newMatch.getPlace()))
        JugarPartidoDetalle.this.placeText.setText(newMatch.getPlace()); 
      if (newMatch.getLiked() == 1) {
        JugarPartidoDetalle.this.likeIcon.setImageResource(R.drawable.ic_like_red_18dp);
      } else {
        JugarPartidoDetalle.this.likeIcon.setImageResource(R.drawable.ic_like_grey_18dp);
      } 
      if (newMatch.getLikeCount() > 0) {
        JugarPartidoDetalle.this.likeCountButton.setVisibility(View.VISIBLE);
        JugarPartidoDetalle.this.likeCountText.setText("" + newMatch.getLikeCount());
      } else {
        JugarPartidoDetalle.this.likeCountButton.setVisibility(View.GONE);
      } 
      JugarPartidoDetalle.this.populateTeams();
      // For an unplayed match, date and time are parsed strictly as "yyyy-MM-dd, HH:mm", with a
      // missing time taken as "00:00". A parse failure or an empty date leaves timepartido at 0,
      // which never greys out the result button.
      if (newMatch.getStateId() == 0) {
        DateFormat dateformatjava = new SimpleDateFormat("yyyy-MM-dd, HH:mm");
        dateformatjava.setLenient(false);
        Calendar cal = Calendar.getInstance();
        String fechapartido = newMatch.getDate();
        String horapartido = JugarPartidoDetalle.this.match.getTime();
        long timepartido = 0L;
        if (!fechapartido.equals("")) {
          if (horapartido.equals(""))
            horapartido = "00:00"; 
          try {
            timepartido = dateformatjava.parse(fechapartido + ", " + horapartido).getTime();
          } catch (Exception e) {
            AppLog.log("Err:" + e.toString());
          } 
        } 
        cal.set(Calendar.DAY_OF_MONTH, 0);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.YEAR, 0);
        cal.getTime().getTime();
        // The creator gets editing and a visible result button, greyed and tagged "desactivado"
        // when there is no captain 2 or the parsed start is still ahead. updateActionVisibility
        // runs afterwards for states below 2 and can hide or show the button again.
        if (newMatch.getCreatorId() == AppBellarel.getInstance().getSession().getUserId()) {
          JugarPartidoDetalle.this.enableEditing();
          if (newMatch.getResultReporterId() == AppBellarel.getInstance().getSession().getUserId())
            JugarPartidoDetalle.this.resultButton.setVisibility(View.GONE); 
          if (newMatch.getCaptain2Id() == 0) {
            JugarPartidoDetalle.this.resultButton.setBackgroundResource(R.drawable.bt_gris_liso_sombra);
            JugarPartidoDetalle.this.resultButton.setTag("desactivado");
            JugarPartidoDetalle.this.resultButton.setVisibility(View.VISIBLE);
          } else {
            JugarPartidoDetalle.this.resultButton.setVisibility(View.VISIBLE);
          } 
          // The result cannot be entered before the match has been played
          if (timepartido > 0L && timepartido > System.currentTimeMillis()) {
            JugarPartidoDetalle.this.resultButton.setBackgroundResource(R.drawable.bt_gris_liso_sombra);
            JugarPartidoDetalle.this.resultButton.setTag("desactivado");
            JugarPartidoDetalle.this.resultButton.setVisibility(View.VISIBLE);
          } 
        } else if (newMatch.getCaptain2Id() == AppBellarel.getInstance().getCurrentUser().getId()) {
          // Captain 2 of someone else's match loses editing here, but updateActionVisibility below
          // shows the result button again unless captain 2 reported the result.
          JugarPartidoDetalle.this.disableEditing();
        } 
        JugarPartidoDetalle.this.onDetailsLoaded();
      } else if (newMatch.getStateId() == 1) {
        // State 1 applies the same reporter rules that updateActionVisibility repeats right after.
        if (newMatch.getResultReporterId() == AppBellarel.getInstance().getSession().getUserId())
          JugarPartidoDetalle.this.resultButton.setVisibility(View.GONE); 
        if (newMatch.getCaptain2Id() == AppBellarel.getInstance().getCurrentUser().getId() && newMatch.getResultReporterId() != AppBellarel.getInstance().getSession().getUserId())
          JugarPartidoDetalle.this.resultButton.setVisibility(View.VISIBLE); 
      } else if (newMatch.getStateId() == 2) {
        // State 2 shows both score blocks with the sport's score label and the final scores, and
        // hides the result button.
        JugarPartidoDetalle.this.team1Header.setVisibility(View.VISIBLE);
        JugarPartidoDetalle.this.result1Block.setVisibility(View.VISIBLE);
        JugarPartidoDetalle.this.vsText.setVisibility(View.VISIBLE);
        JugarPartidoDetalle.this.team2Header.setVisibility(View.VISIBLE);
        JugarPartidoDetalle.this.result2Block.setVisibility(View.VISIBLE);
        JugarPartidoDetalle.this.resultButton.setVisibility(View.GONE);
        TextView tipo_puntuacion1 = (TextView)JugarPartidoDetalle.this.findViewById(R.id.tipo_puntuacion1);
        TextView resultado1 = (TextView)JugarPartidoDetalle.this.findViewById(R.id.resultado1);
        TextView tipo_puntuacion2 = (TextView)JugarPartidoDetalle.this.findViewById(R.id.tipo_puntuacion2);
        TextView resultado2 = (TextView)JugarPartidoDetalle.this.findViewById(R.id.resultado2);
        tipo_puntuacion1.setText(StringUtils.getScoreTypeName(JugarPartidoDetalle.this.activity, newMatch
              .getSportId()));
        tipo_puntuacion2.setText(StringUtils.getScoreTypeName(JugarPartidoDetalle.this.activity, newMatch
              .getSportId()));
        resultado1.setText("" + JugarPartidoDetalle.this.match.getTeam1Score());
        resultado2.setText("" + JugarPartidoDetalle.this.match.getTeam2Score());
      } 
      if (newMatch.getStateId() < 2)
        JugarPartidoDetalle.this.updateActionVisibility(); 
      JugarPartidoDetalle.this.sportId = newMatch.getSportId();
      JugarPartidoDetalle.this.refreshSportHeader();
      // A locked match loses the date and time listeners and the invitation actions; the place
      // listeners stay.
      if (newMatch.getLocked() == 1) {
        JugarPartidoDetalle.this.dateContainer.setOnClickListener(null);
        JugarPartidoDetalle.this.dateButton.setOnClickListener(null);
        JugarPartidoDetalle.this.timeButton.setOnClickListener(null);
        JugarPartidoDetalle.this.invitationActions.setVisibility(View.GONE);
      } 
      // The comment count arrives as a string and is shown only when non-empty and above zero.
      if (StringUtils.isNotEmpty(JugarPartidoDetalle.this.match.getCommentCount()) && Integer.parseInt(JugarPartidoDetalle.this.match.getCommentCount()) > 0) {
        JugarPartidoDetalle.this.commentCountButton.setVisibility(View.VISIBLE);
        JugarPartidoDetalle.this.commentCountText.setText(JugarPartidoDetalle.this.match.getCommentCount());
      } else {
        JugarPartidoDetalle.this.commentCountButton.setVisibility(View.GONE);
      } 
      // Finished matches hide the whole prediction area; other states fetch probabilities.
      if (JugarPartidoDetalle.this.match.getStateId() == 2) {
        JugarPartidoDetalle.this.victoryForText.setVisibility(View.GONE);
        JugarPartidoDetalle.this.forLabel.setVisibility(View.GONE);
        JugarPartidoDetalle.this.victoryLabel.setVisibility(View.GONE);
        JugarPartidoDetalle.this.probabilityText.setVisibility(View.GONE);
        JugarPartidoDetalle.this.predictionSeparator.setVisibility(View.GONE);
        JugarPartidoDetalle.this.predictionBlock.setVisibility(View.GONE);
        JugarPartidoDetalle.this.predictionDetailBlock.setVisibility(View.GONE);
      } else {
        (new JugarPartidoDetalle.LoadProbabilitiesTask()).execute(new String[0]);
      } 
    }

    @Override
    protected void onPreExecute() {
      JugarPartidoDetalle.this.loadingView.setVisibility(View.VISIBLE);
      JugarPartidoDetalle.this.scrollView.setVisibility(View.GONE);
    }
  }

  // Fetches win probabilities for matchId, sent as a string captured when the task is created.
  private class LoadProbabilitiesTask extends BackgroundTask<String, Void, Probabilidades> {
    private final String endpoint = "juegos/probabilidades";
    private final String sessionKey = "session";
    private final String idKey = "id";
    private final String session = AppBellarel.getInstance().getSession().getToken();
    private final String matchIdText = "" + JugarPartidoDetalle.this.matchId;

    @Override
    protected Probabilidades doInBackground(String... params) {
      try {
        JSONObject object = new JSONObject();
        object.put("session", this.session);
        object.put("id", this.matchIdText);
        object.put("auth_id", AppBellarel.getInstance().getSession().getUserId());
        object.put("client_id", 2);
        return ServiceParser.parseProbabilities(ApiRequest.post("juegos/probabilidades", object));
      } catch (Exception ex) {
        ex.printStackTrace();
        return null;
      } 
    }

    @Override
    protected void onPostExecute(Probabilidades newprob) {
      // A null result changes nothing. With a match: no captain 2 hides the figures and shows the
      // no-prediction text, a team A user sees team A's percentage and message, and everyone else,
      // including users on neither team, sees team B's. Without a match, a new match shows the
      // no-prediction text and other cases pick the side the same way without changing visibility.
      if (newprob != null)
        if (JugarPartidoDetalle.this.match != null) {
          JugarPartidoDetalle.this.probabilities = newprob;
          if (JugarPartidoDetalle.this.match.getCaptain2Id() == 0) {
            JugarPartidoDetalle.this.victoryForText.setVisibility(View.GONE);
            JugarPartidoDetalle.this.forLabel.setVisibility(View.GONE);
            JugarPartidoDetalle.this.victoryLabel.setVisibility(View.GONE);
            JugarPartidoDetalle.this.probabilityText.setVisibility(View.GONE);
            JugarPartidoDetalle.this.predictionSeparator.setVisibility(View.GONE);
            JugarPartidoDetalle.this.predictionMessage.setText(JugarPartidoDetalle.this.context.getString(R.string.nopronostico));
          } else if (JugarPartidoDetalle.this.isTeamAUser) {
            JugarPartidoDetalle.this.victoryForText.setVisibility(View.VISIBLE);
            JugarPartidoDetalle.this.forLabel.setVisibility(View.VISIBLE);
            JugarPartidoDetalle.this.victoryLabel.setVisibility(View.VISIBLE);
            JugarPartidoDetalle.this.probabilityText.setVisibility(View.VISIBLE);
            JugarPartidoDetalle.this.predictionSeparator.setVisibility(View.VISIBLE);
            JugarPartidoDetalle.this.probabilityText.setText(newprob.getTeamAPercent() + "%");
            JugarPartidoDetalle.this.victoryLabel.setText(JugarPartidoDetalle.this.context.getString(R.string.victoria));
            JugarPartidoDetalle.this.predictionMessage.setText(newprob.getTeamAMessage());
          } else {
            JugarPartidoDetalle.this.victoryForText.setVisibility(View.VISIBLE);
            JugarPartidoDetalle.this.forLabel.setVisibility(View.VISIBLE);
            JugarPartidoDetalle.this.victoryLabel.setVisibility(View.VISIBLE);
            JugarPartidoDetalle.this.probabilityText.setVisibility(View.VISIBLE);
            JugarPartidoDetalle.this.predictionSeparator.setVisibility(View.VISIBLE);
            JugarPartidoDetalle.this.probabilityText.setText(newprob.getTeamBPercent() + "%");
            JugarPartidoDetalle.this.victoryLabel.setText(JugarPartidoDetalle.this.context.getString(R.string.victoria));
            JugarPartidoDetalle.this.predictionMessage.setText(newprob.getTeamBMessage());
          } 
        } else if (JugarPartidoDetalle.this.isNew) {
          JugarPartidoDetalle.this.probabilityText.setText("");
          JugarPartidoDetalle.this.victoryLabel.setText("");
          JugarPartidoDetalle.this.predictionMessage.setText(JugarPartidoDetalle.this.context.getString(R.string.nopronostico));
        } else if (JugarPartidoDetalle.this.isTeamAUser) {
          JugarPartidoDetalle.this.probabilityText.setText(newprob.getTeamAPercent() + "%");
          JugarPartidoDetalle.this.victoryLabel.setText(JugarPartidoDetalle.this.context.getString(R.string.victoria));
          JugarPartidoDetalle.this.predictionMessage.setText(newprob.getTeamAMessage());
        } else {
          JugarPartidoDetalle.this.probabilityText.setText(newprob.getTeamBPercent() + "%");
          JugarPartidoDetalle.this.victoryLabel.setText(JugarPartidoDetalle.this.context.getString(R.string.victoria));
          JugarPartidoDetalle.this.predictionMessage.setText(newprob.getTeamBMessage());
        }  
    }

    @Override
    protected void onPreExecute() {}
  }
}
