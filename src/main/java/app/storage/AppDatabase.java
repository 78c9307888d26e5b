/*
 * Caches the app's server data in a local SQLite database through one shared helper. The data
 * covers the activity feeds, favourite tournaments, pending matches, the user profile, and
 * per-tournament groups, matchdays, games, teams, players, incident types, incidents and
 * standings. Every save method first deletes the rows in the scope it is given (all rows, a
 * tournament, a group, a matchday, a team or a player) and then inserts fresh rows, so a save
 * replaces that scope. Most get methods query the same scope and copy cursor columns back into new
 * model objects by position. Nested data moves together: saving teams, players or the profile also
 * saves their incidents or tournaments, and reading them fills those back in. Callers get the
 * helper from getInstance; clearAll empties every table, closes the connection and drops the
 * shared instance so the next getInstance opens a fresh one.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bellarel.app.AppBellarel;

import model.UserProfile;
import model.IncidentType;
import model.Competition;
import model.Team;
import model.Group;
import model.Incidencia;
import model.JornadaCalendario;
import model.Game;
import model.Player;
import model.Match;
import model.ActividadItem;
import model.DatosPerfil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import util.AppLog;
import util.StringUtils;

/**
 * One helper object holds the open connection for the process; the schema lives in onCreate and is
 * rebuilt by onUpgrade whenever the version number passed to the superclass is raised.
 */
public class AppDatabase extends SQLiteOpenHelper {
	
	/**
	 * Writable connection opened once in the constructor and used by the read and write methods;
	 * after clearAll it is closed, so an old reference to this object can no longer query through
	 * it.
	 */
	private SQLiteDatabase db;
	
	/**
	 * Shared helper, created lazily by getInstance and set back to null by clearAll so that the
	 * next getInstance call builds a new one.
	 */
	private static AppDatabase instance;
	
	private AppDatabase(Context context) {
		// Opening the writable database in the constructor runs onCreate on a first install, or
		// onUpgrade when the stored version is older than 26, before any other method can touch
		// the tables. Raising this number is the only way to apply a schema change, and it empties
		// every table.
		super(context, "bellarel.db", null, 26);
		db = getWritableDatabase();
		// Write-ahead logging lets reads go on while a write is in progress instead of waiting for
		// it, which matters because several methods write inside read loops.
		db.enableWriteAheadLogging();
	}
	
	/**
	 * Synchronized, so that two threads calling at once cannot each build a helper. The
	 * application context is stored because the instance sits in a static field and outlives any
	 * single screen.
	 */
	public static synchronized AppDatabase getInstance(Context  context) {
		if (instance  == null) {
			instance = new AppDatabase(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Creates the fourteen cache tables. None declares foreign keys, so links between them through
	 * tournament, group, matchday, team and player ids are kept only by the save and delete
	 * methods. Composite primary keys decide what counts as a duplicate: an insert that repeats a
	 * key makes SQLiteDatabase.insert return -1 instead of throwing, and that row is simply not
	 * stored.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// The key pairs _id with tipo, so two activities with the same id but different types are
		// both kept, while a second row repeating both values in one saveActivities batch is
		// dropped.
		String sql = "CREATE TABLE actividades(_id INT, " +
				"tipo INT, " +
				"fecha INT, " +
				"id_usuario INT, " +
				"nombre_usuario TEXT, " +
				"nombre_usuario_2 TEXT, " +
				"id_usuario_2 INT, " +
				"imagen1 TEXT, " +
				"imagen2 TEXT, " +
				"subtitulo_1 TEXT, " +
				"subtitulo_2 TEXT, " +
				"id_deporte INT, " +
				"titulo text, " +
				"id_juego INT, " +
				"medalla INT, " +
				"nombre_torneo TEXT, " +
				"texto_mensaje TEXT, " +
				"resultado_1 TEXT, " +
				"resultado_2 TEXT, " +
				"jornada_torneo TEXT, " +
				"nombre_amigo TEXT, " +
				"cantidad_amigos TEXT, " +
				"avatar_amigo TEXT, " +
				"cantidad_comentarios TEXT, " +
				"url TEXT, " +
				"tipo_competicion INT, " +
				"cantidad_imagenes INT, " +
				"cantidad_megusta INT, " +
				"megusta INT, " + 
				"fecha_modelo TEXT, " +
				"hora_modelo TEXT, " +
				"lugar_modelo TEXT, " +
				"cantidad_partidos_pendientes INT, " +
				"PRIMARY KEY(_id, tipo) )";
		db.execSQL(sql);
		
		// torneo_propio is 1 for tournaments written from the profile and is the column that
		// getFavoriteTournaments, deleteTournament and deleteNonOwnFavorites select on. _id alone
		// is the key, which is why saveFavoriteTournament deletes before inserting.
		sql = "CREATE TABLE torneos_favoritos(_id INT, " +
				"nombre TEXT, " +
				"torneo_propio INT, " +
				"PRIMARY KEY(_id))";
		db.execSQL(sql);
		
		// Holds the same feed fields as actividades, minus the friend, model and pending-count
		// columns. id_torneo is part of the key, so one activity can be cached under several
		// tournaments at once.
		sql = "CREATE TABLE actividades_torneo(_id INT, " +
				"id_torneo INT, " +
				"tipo INT, " +
				"fecha INT, " +
				"id_usuario INT, " +
				"nombre_usuario TEXT, " +
				"nombre_usuario_2 TEXT, " +
				"id_usuario_2 INT, " +
				"imagen1 TEXT, " +
				"imagen2 TEXT, " +
				"subtitulo_1 TEXT, " +
				"subtitulo_2 TEXT, " +
				"id_deporte INT, " +
				"titulo text, " +
				"id_juego INT, " +
				"medalla INT, " +
				"nombre_torneo TEXT, " +
				"texto_mensaje TEXT, " +
				"resultado_1 TEXT, " +
				"resultado_2 TEXT, " +
				"jornada_torneo TEXT, " +
				"cantidad_comentarios TEXT, " +
				"url TEXT, " +
				"id_mensaje INT, " +
				"tipo_competicion INT, " + 
				"cantidad_imagenes INT, " +
				"cantidad_megusta INT, " +
				"megusta INT, " + 
				"PRIMARY KEY(_id, id_torneo, tipo) )";
		db.execSQL(sql);
		
		// fecha is a text date that getUpcomingMatches parses as yyyy-MM-dd. notificado is carried
		// across refreshes by savePendingMatches and set to 1 by getUpcomingMatches.
		sql = "CREATE TABLE partidos_pendientes(_id INT, " +
				"nombre_deporte TEXT, " +
				"fecha TEXT, " +
				"hora TEXT, " +
				"lugar TEXT, " +
				"id_deporte INT, " +
				"id_capitan_1 INT, " + 
				"id_capitan_2 INT, " + 
				"nombre_capitan_1 TEXT, " + 
				"nombre_capitan_2 TEXT, " + 
				"estado INT, " + 
				"estado_partido INT, " + 
				"prob_numero TEXT, " + 
				"prob_equipo TEXT, " + 
				"img_capitan_1 TEXT, " + 
				"img_capitan_2 TEXT, " +
				"nombre_torneo TEXT, " +
				"torneo_jornada TEXT, " +
				"tipo_competicion INT, " + 
				"notificado INT, " + 
				"convocatoria_estado INT, " + 
				"PRIMARY KEY(_id) )";
		db.execSQL(sql);
		
		// Keyed by the group _id only, so a given group id can be stored just once, whichever
		// tournament it is saved under.
		sql = "CREATE TABLE grupos_torneo(_id INT, " +
				"nombre TEXT, " +
				"id_torneo INT, " +
				"tipo_grupo INT, " +
				"tipo_competicion INT, " + 
				"ascienden INT, " + 
				"descienden INT, " + 
				"PRIMARY KEY(_id))";
		db.execSQL(sql);
		
		// The key is the matchday _id with id_grupo; id_torneo is stored and filtered on but takes
		// no part in uniqueness.
		sql = "CREATE TABLE jornadas_torneo(_id INT, " +
				"nombre TEXT, " +
				"periodo1 TEXT, " +
				"periodo2 TEXT, " +
				"id_grupo INT, " +
				"id_torneo INT, " + 
				"url TEXT, " + 
				"torneo_nombre TEXT, " +
				"PRIMARY KEY(_id, id_grupo))";
		db.execSQL(sql);
		
		// Games are keyed per matchday and tournament, but saveGames and getGames scope them by
		// id_jornada alone.
		sql = "CREATE TABLE juegos_jornada(_id INT, " +
				"id_jornada INT, " +
				"equipo1 TEXT, " +
				"equipo2 TEXT, " +
				"fecha TEXT, " +
				"hora TEXT, " +
				"lugar TEXT, " + 
				"equipo1_avatar TEXT, " + 
				"equipo2_avatar TEXT, " + 
				"resultado_equipo1 TEXT, " + 
				"resultado_equipo2 TEXT, " + 
				"estado INT, " +
				"id_torneo INT, " +
				"tipo_competicion INT, " + 
				"PRIMARY KEY(_id, id_jornada, id_torneo))";
		db.execSQL(sql);
		
		// The key is the team _id with id_grupo; the tournament id is stored and filtered on but
		// is not part of the key.
		sql = "CREATE TABLE equipos_torneo(_id INT, " +
				"nombre TEXT, " +
				"imagen TEXT, " +
				"posicion TEXT, " +
				"tipo INT, " +
				"id_deporte INT, " +
				"id_grupo INT, " +
				"id_torneo INT, " +
				"capitan INT, " + 
				"nivel TEXT, " + 
				"url TEXT, " +
				"PRIMARY KEY(_id, id_grupo))";
		db.execSQL(sql);
		
		// Holds the profile row written by saveProfile; the user's display name goes into the
		// texto column.
		sql = "CREATE TABLE perfil_usuario(_id INT, " +
				"texto TEXT, " +
				"edad TEXT, " +
				"localizacion TEXT, " +
				"imagen TEXT, " +
				"nacimiento TEXT, " +
				"email TEXT, " + 
				"sexo TEXT, " + 
				"pais TEXT, " + 
				"municipio TEXT, " + 
				"PRIMARY KEY(_id))";
		db.execSQL(sql);
		
		// _id and id_jugador are separate columns; player incidents link to players through
		// id_jugador, not through _id.
		sql = "CREATE TABLE jugadores_torneo(_id INT, " +
				"id_jugador INT, " +
				"nombre TEXT, " +
				"id_torneo INT, " + 
				"id_grupo INT, " +
				"equipo_nombre TEXT, " +
				"PRIMARY KEY(_id, id_jugador, id_torneo, id_grupo) )";
		db.execSQL(sql);
		
		// Each incident row is unique per incident id, player, incident type, tournament and
		// group.
		sql = "CREATE TABLE incidencias_jugador(_id INT, " +
				"id_jugador INT, " + 
				"id_torneo INT, " + 
				"nombre TEXT, " +
				"valor TEXT, " +
				"tipo_incidencia_id INT, " +
				"id_grupo INT, " +
				"PRIMARY KEY(_id, id_jugador, tipo_incidencia_id, id_torneo, id_grupo) )";
		db.execSQL(sql);
		
		// Incident types are listed per tournament, and the same type id may appear under several
		// tournaments.
		sql = "CREATE TABLE tiposincidencia_torneo(_id INT, " +
				"id_torneo INT, " + 
				"nombre TEXT, " +
				"PRIMARY KEY(_id, id_torneo) )";
		db.execSQL(sql);
		
		// A group's standings, one row a team as the JSON of its model.Team, in table order.
		sql = "CREATE TABLE clasificacion_grupo(id_torneo INT, id_grupo INT, posicion INT, equipo TEXT, " +
				"PRIMARY KEY(id_torneo, id_grupo, posicion) )";
		db.execSQL(sql);

		// Team incidents are scoped by team and group only; the table has no tournament column.
		sql = "CREATE TABLE incidencias_equipo(_id INT, " +
				"id_equipo INT, " + 
				"id_grupo INT, " + 
				"nombre TEXT, " +
				"valor TEXT, " +
				"tipo_incidencia_id INT, " +
				"PRIMARY KEY(_id) )";
		db.execSQL(sql);
	}

	/**
	 * Any upgrade, whatever the old version, drops all fourteen tables and recreates them empty.
	 * Cached rows and the notified flags of pending matches are lost. A new table has to be added
	 * both here and in onCreate, and also in clearAll if it should be emptied there.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS actividades");
		db.execSQL("DROP TABLE IF EXISTS torneos_favoritos");
		db.execSQL("DROP TABLE IF EXISTS actividades_torneo");
		db.execSQL("DROP TABLE IF EXISTS partidos_pendientes");
		db.execSQL("DROP TABLE IF EXISTS grupos_torneo");
		db.execSQL("DROP TABLE IF EXISTS jornadas_torneo");
		db.execSQL("DROP TABLE IF EXISTS juegos_jornada");
		db.execSQL("DROP TABLE IF EXISTS equipos_torneo");
		db.execSQL("DROP TABLE IF EXISTS perfil_usuario");
		db.execSQL("DROP TABLE IF EXISTS jugadores_torneo");
		db.execSQL("DROP TABLE IF EXISTS incidencias_jugador");
		db.execSQL("DROP TABLE IF EXISTS tiposincidencia_torneo");
		db.execSQL("DROP TABLE IF EXISTS incidencias_equipo");
		db.execSQL("DROP TABLE IF EXISTS clasificacion_grupo");
		onCreate(db);
	}
	
	/**
	 * Empties every table, then closes the connection and clears the shared instance. A caller
	 * still holding this object must fetch a new one from getInstance, because its db field stays
	 * closed.
	 */
	public void clearAll() {
		db.execSQL("DELETE FROM actividades");
		db.execSQL("DELETE FROM torneos_favoritos");
		db.execSQL("DELETE FROM actividades_torneo");
		db.execSQL("DELETE FROM partidos_pendientes");
		db.execSQL("DELETE FROM grupos_torneo");
		db.execSQL("DELETE FROM jornadas_torneo");
		db.execSQL("DELETE FROM juegos_jornada");
		db.execSQL("DELETE FROM equipos_torneo");
		db.execSQL("DELETE FROM perfil_usuario");
		db.execSQL("DELETE FROM jugadores_torneo");
		db.execSQL("DELETE FROM incidencias_jugador");
		db.execSQL("DELETE FROM tiposincidencia_torneo");
		db.execSQL("DELETE FROM incidencias_equipo");
		db.execSQL("DELETE FROM clasificacion_grupo");
		// Closing before dropping the instance means the next getInstance opens a new connection
		// instead of handing back this closed one.
		db.close();
		instance = null;
	}
	
	/**
	 * Replaces the whole feed. A null array leaves the table empty, and an empty array has the
	 * same effect.
	 */
	public void saveActivities (ActividadItem[] actividades) {
		if (db != null) {
			
			// Deleting first keeps activities from an earlier feed from surviving a refresh that
			// no longer contains them.
			db.execSQL("DELETE FROM actividades");
			if (actividades != null) {
				for (int i = 0; i < actividades.length; i++) {
					ContentValues values = new ContentValues();
					values.put("_id", actividades[i].getId());
					values.put("tipo", actividades[i].getType());
					values.put("fecha", actividades[i].getTimestamp());
					values.put("id_usuario", actividades[i].getUserId());
					values.put("nombre_usuario", actividades[i].getUserName());
					values.put("nombre_usuario_2", actividades[i].getUserName2());
					values.put("id_usuario_2", actividades[i].getUserId2());
					values.put("imagen1", actividades[i].getImage1Url());
					values.put("imagen2", actividades[i].getImage2Url());
					values.put("subtitulo_1", actividades[i].getSubtitle1());
					values.put("subtitulo_2", actividades[i].getSubtitle2());
					values.put("id_deporte", actividades[i].getSportId());
					values.put("titulo", actividades[i].getTitle());
					values.put("id_juego", actividades[i].getMatchId());
					values.put("medalla", actividades[i].getMedal());
					values.put("nombre_torneo", actividades[i].getTournamentName());
					values.put("texto_mensaje", actividades[i].getText());
					values.put("resultado_1", actividades[i].getResult1());
					values.put("resultado_2", actividades[i].getResult2());
					values.put("jornada_torneo", actividades[i].getTournamentMatchday());
					values.put("nombre_amigo", actividades[i].getFriendName());
					values.put("cantidad_amigos", actividades[i].getFriendCount());
					values.put("avatar_amigo", actividades[i].getFriendAvatar());
					values.put("cantidad_comentarios", actividades[i].getCommentCount());
					values.put("url", actividades[i].getUrl());
					values.put("tipo_competicion", actividades[i].getCompetitionType());
					values.put("cantidad_imagenes", actividades[i].getPhotoCount());
					values.put("cantidad_megusta", actividades[i].getLikeCount());
					values.put("megusta", actividades[i].getLiked());
					values.put("fecha_modelo", actividades[i].getDate());
					values.put("hora_modelo", actividades[i].getTime());
					values.put("lugar_modelo", actividades[i].getVenue());
					values.put("cantidad_partidos_pendientes", actividades[i].getPendingMatchCount());
					// If a later element repeats an earlier element's (_id, tipo), insert returns
					// -1 and that element is not stored.
					db.insert("actividades", null, values);
				}
			}
		}
	}
	
	/**
	 * Replaces the matchdays stored for the tournament and group.
	 */
	public void saveMatchdays (ArrayList<JornadaCalendario> jornadas, int id_torneo, int id_grupo) {
		if (db != null) {
			// The ints become strings for execSQL's bind array. SQLite converts a text operand to
			// a number when it is compared against an INT column, so the match still works
			// numerically.
			String argument[] = { id_torneo+"", id_grupo+"" };
			db.execSQL("DELETE FROM jornadas_torneo WHERE id_torneo=? and id_grupo=?", argument);
			// jornadas must not be null; an empty list just clears the group's matchdays.
			for (int i = 0; i < jornadas.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("_id", jornadas.get(i).getId());
				values.put("nombre", jornadas.get(i).getNombre());
				values.put("periodo1", jornadas.get(i).getStartRound());
				values.put("periodo2", jornadas.get(i).getEndRound());
				values.put("url", jornadas.get(i).getUrl());
				values.put("torneo_nombre", jornadas.get(i).getTournamentName());
				// The group and tournament are taken from the arguments rather than from each
				// model, so getMatchdays with the same pair finds every row saved by this call.
				values.put("id_grupo", id_grupo);
				values.put("id_torneo", id_torneo);
				db.insert("jornadas_torneo", null, values);
			}
		}
	}
	
	/**
	 * No ORDER BY is given, so rows come back in whatever order SQLite returns them. An empty
	 * result gives an empty list, because moveToFirst on an empty cursor leaves it after the last
	 * row and the loop never runs.
	 */
	public ArrayList<JornadaCalendario> getMatchdays(int id_torneo, int id_grupo) {
		ArrayList<JornadaCalendario> result = new ArrayList<JornadaCalendario>();
		String columns[] = { "_id", "nombre", "periodo1", "periodo2", "id_grupo", "id_torneo", "url", "torneo_nombre" };
		String argument[] = { id_torneo+"", id_grupo+"" };
		Cursor cursor = db.query("jornadas_torneo", columns, " id_torneo=? and id_grupo=?", argument, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Re-checks the WHERE filter in Java; indexes 5 and 4 are id_torneo and id_grupo in
			// the columns array.
			if (cursor.getInt(5) == id_torneo && cursor.getInt(4) == id_grupo) {
				JornadaCalendario jc = new JornadaCalendario();
				jc.setId(cursor.getInt(0));
				jc.setNombre(cursor.getString(1));
				jc.setStartRound(cursor.getString(2));
				jc.setEndRound(cursor.getString(3));
				jc.setUrl(cursor.getString(6));
				jc.setTournamentName(cursor.getString(7));
				// Only the group id is copied onto the matchday; the tournament id is not set on
				// it.
				jc.setGroupId(cursor.getInt(4));
				result.add(jc);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Reads the whole feed with no filter. Each cursor index matches the column's place in the
	 * columns array; for example, index 32 is cantidad_partidos_pendientes, the last one.
	 */
	public ArrayList<ActividadItem> getActivities () {
		ArrayList<ActividadItem> result = new ArrayList<ActividadItem>();
		String columns[] = { 
				"_id", 
				"tipo", 
				"fecha",
				"id_usuario", 
				"nombre_usuario", 
				"nombre_usuario_2", 
				"id_usuario_2", 
				"imagen1", 
				"imagen2", 
				"subtitulo_1", 
				"subtitulo_2", 
				"id_deporte", 
				"titulo", 
				"id_juego", 
				"medalla", 
				"nombre_torneo", 
				"texto_mensaje", 
				"resultado_1", 
				"resultado_2", 
				"jornada_torneo", 
				"nombre_amigo", 
				"cantidad_amigos", 
				"avatar_amigo", 
				"cantidad_comentarios",
				"url",
				"tipo_competicion",
				"cantidad_imagenes",
				"cantidad_megusta", 
				"megusta", 
				"fecha_modelo", 
				"hora_modelo", 
				"lugar_modelo",
				"cantidad_partidos_pendientes" };
		Cursor cursor = db.query("actividades", columns, null, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ActividadItem aa = new ActividadItem();
			aa.setId(cursor.getInt(0));
			aa.setType(cursor.getInt(1));
			aa.setTimestamp(cursor.getInt(2));
			aa.setUserId(cursor.getInt(3));
			aa.setUserName(cursor.getString(4));
			aa.setUserName2(cursor.getString(5));
			aa.setUserId2(cursor.getInt(6));
			aa.setImage1Url(cursor.getString(7));
			aa.setImage2Url(cursor.getString(8));
			aa.setSubtitle1(cursor.getString(9));
			aa.setSubtitle2(cursor.getString(10));
			aa.setSportId(cursor.getInt(11));
			aa.setTitle(cursor.getString(12));
			aa.setMatchId(cursor.getInt(13));
			aa.setMedal(cursor.getInt(14));
			aa.setTournamentName(cursor.getString(15));
			aa.setText(cursor.getString(16));
			aa.setResult1(cursor.getString(17));
			aa.setResult2(cursor.getString(18));
			aa.setTournamentMatchday(cursor.getString(19));
			aa.setFriendName(cursor.getString(20));
			aa.setFriendCount(cursor.getString(21));
			aa.setFriendAvatar(cursor.getString(22));
			aa.setCommentCount(cursor.getString(23));
			aa.setUrl(cursor.getString(24));
			aa.setCompetitionType(cursor.getInt(25));
			aa.setPhotoCount(cursor.getInt(26));
			aa.setLikeCount(cursor.getInt(27));
			aa.setLiked(cursor.getInt(28));
			aa.setDate(cursor.getString(29));
			aa.setTime(cursor.getString(30));
			aa.setVenue(cursor.getString(31));
			aa.setPendingMatchCount(cursor.getInt(32));
			result.add(aa);
			cursor.moveToNext();
		}
		cursor.close();
		return result;	
	}
	
	/**
	 * Returns only type-3 feed rows that involve the current user. Each returned item has a friend
	 * count of "0" and no pending-match count, which is why the columns array stops at
	 * lugar_modelo.
	 */
	public ArrayList<ActividadItem> getUserActivities () {
		ArrayList<ActividadItem> result = new ArrayList<ActividadItem>();
		String columns[] = { 
				"_id", 
				"tipo", 
				"fecha",
				"id_usuario", 
				"nombre_usuario", 
				"nombre_usuario_2", 
				"id_usuario_2", 
				"imagen1", 
				"imagen2", 
				"subtitulo_1", 
				"subtitulo_2", 
				"id_deporte", 
				"titulo", 
				"id_juego", 
				"medalla", 
				"nombre_torneo", 
				"texto_mensaje", 
				"resultado_1", 
				"resultado_2", 
				"jornada_torneo", 
				"nombre_amigo", 
				"cantidad_amigos", 
				"avatar_amigo", 
				"cantidad_comentarios",
				"url",
				"tipo_competicion",
				"cantidad_imagenes",
				"cantidad_megusta", 
				"megusta", 
				"fecha_modelo", 
				"hora_modelo", 
				"lugar_modelo" };
		// a guest (no stored user) has no activities of its own
		DatosPerfil user = AppBellarel.getInstance().getCurrentUser();
		// Type 3 is bound as text, compared against the INT column by affinity, and checked again
		// inside the loop.
		String argument[] = { "3" };
		Cursor cursor = db.query("actividades", columns, "tipo=?", argument, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// A row counts as the user's if either user id or either name column matches. For a
			// user with id 42, a row with id_usuario 7 and id_usuario_2 42 is kept. So is a row
			// that matches no id but whose nombre_amigo (index 20) equals the user's name.
			if (cursor.getInt(1) == 3) {
				// keep only activities involving the current user
				if (user != null && (cursor.getInt(3) == user.getId() || cursor.getInt(6) == user.getId()
						|| user.getName().equals(cursor.getString(4))
						|| user.getName().equals(cursor.getString(20)))) {
						
						ActividadItem aa = new ActividadItem();
						aa.setId(cursor.getInt(0));
						aa.setType(cursor.getInt(1));
						aa.setTimestamp(cursor.getInt(2));
						aa.setUserId(cursor.getInt(3));
						aa.setUserName(cursor.getString(4));
						aa.setUserName2(cursor.getString(5));
						aa.setUserId2(cursor.getInt(6));
						aa.setImage1Url(cursor.getString(7));
						aa.setImage2Url(cursor.getString(8));
						aa.setSubtitle1(cursor.getString(9));
						aa.setSubtitle2(cursor.getString(10));
						aa.setSportId(cursor.getInt(11));
						aa.setTitle(cursor.getString(12));
						aa.setMatchId(cursor.getInt(13));
						aa.setMedal(cursor.getInt(14));
						aa.setTournamentName(cursor.getString(15));
						aa.setText(cursor.getString(16));
						aa.setResult1(cursor.getString(17));
						aa.setResult2(cursor.getString(18));
						aa.setTournamentMatchday(cursor.getString(19));
						aa.setFriendName(cursor.getString(20));
						// The stored friend count is replaced with "0" for items in this list.
						aa.setFriendCount("0");
						aa.setFriendAvatar(cursor.getString(22));
						aa.setCommentCount(cursor.getString(23));
						aa.setUrl(cursor.getString(24));
						aa.setCompetitionType(cursor.getInt(25));
						aa.setPhotoCount(cursor.getInt(26));
						aa.setLikeCount(cursor.getInt(27));
						aa.setLiked(cursor.getInt(28));
						aa.setDate(cursor.getString(29));
						aa.setTime(cursor.getString(30));
						aa.setVenue(cursor.getString(31));
						result.add(aa);
				}
			}
			cursor.moveToNext();
		}
		cursor.close();
		return result;	
	}
	
	/**
	 * Replaces the groups stored for a tournament; grupos must not be null.
	 */
	public void saveGroups (ArrayList<Group> grupos, int id_torneo) {
		if (db != null) {
			String argument[] = { id_torneo+"" };
			// The delete is scoped by the id_torneo argument, while the inserts below use each
			// group's own tournament id.
			db.execSQL("DELETE FROM grupos_torneo WHERE id_torneo=?", argument);
			for (int i = 0; i < grupos.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("_id", grupos.get(i).getId());
				// Only groups whose getTournamentId equals id_torneo are deleted by the next call
				// with that id and returned by getGroups for it.
				values.put("id_torneo", grupos.get(i).getTournamentId());
				values.put("nombre", grupos.get(i).getTitle());
				values.put("tipo_grupo", grupos.get(i).getGroupType());
				values.put("tipo_competicion", grupos.get(i).getCompetitionType());
				values.put("ascienden", grupos.get(i).getPromotedCount());
				values.put("descienden", grupos.get(i).getRelegatedCount());
				// A group whose _id is already stored under another tournament fails to insert on
				// the _id key and is skipped.
				db.insert("grupos_torneo", null, values);
			}
		}
	}
	
	/**
	 * Builds a Group for each stored row of the tournament; index 1 is id_torneo and is checked
	 * again in Java.
	 */
	public ArrayList<Group> getGroups(int id_torneo) {
		ArrayList<Group> result = new ArrayList<Group>();
		String columns[] = { "_id", "id_torneo", "nombre", "tipo_grupo", "tipo_competicion", "ascienden", "descienden" };
		String argument[] = { id_torneo+"" };
		Cursor cursor = db.query("grupos_torneo", columns, "id_torneo=?", argument, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (cursor.getInt(1) == id_torneo) {
				Group gr = new Group();
				gr.setId(cursor.getInt(0));
				gr.setTournamentId(cursor.getInt(1));
				gr.setTitle(cursor.getString(2));
				gr.setGroupType(cursor.getInt(3));
				gr.setCompetitionType(cursor.getInt(4));
				gr.setPromotedCount(cursor.getInt(5));
				gr.setRelegatedCount(cursor.getInt(6));
				result.add(gr);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Returns a team's incidents in one group, with name, value and incident type id set; no id is
	 * set on the returned incidents.
	 */
	public ArrayList<Incidencia> getTeamIncidents(int id_equipo, int id_grupo) {
		ArrayList<Incidencia> result = new ArrayList<Incidencia>();
		String columns[] = { "_id", "id_equipo", "nombre", "valor", "id_grupo", "tipo_incidencia_id" };
		String argument[] = { id_equipo+"", id_grupo+"" };
		Cursor cursor = db.query("incidencias_equipo", columns, "id_equipo=? and id_grupo=?", argument, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (cursor.getInt(1) == id_equipo && cursor.getInt(4) == id_grupo) {
				Incidencia pi = new Incidencia();
				pi.setName(cursor.getString(2));
				pi.setValue(cursor.getString(3));
				pi.setIncidentTypeId(cursor.getInt(5));
				result.add(pi);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return result;	
	}
	
	/**
	 * SQL narrows the rows to the tournament and group, and the player is matched in Java. So each
	 * call walks every incident in the group, and getPlayers makes one such call per player.
	 */
	public ArrayList<Incidencia> getPlayerIncidents(int id_jugador, int id_torneo, int id_grupo) {
		ArrayList<Incidencia> result = new ArrayList<Incidencia>();
		String columns[] = { "_id", "id_jugador", "nombre", "valor", "id_torneo", "tipo_incidencia_id", "id_grupo" };
		String argument[] = { id_torneo+"", id_grupo+"" };
		Cursor cursor = db.query("incidencias_jugador", columns, "id_torneo=? and id_grupo=?", argument, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Indexes 1, 4 and 6 are id_jugador, id_torneo and id_grupo in the columns array.
			if (cursor.getInt(1) == id_jugador && cursor.getInt(4) == id_torneo && cursor.getInt(6) == id_grupo) {
				Incidencia pi = new Incidencia();
				pi.setId(cursor.getInt(0));
				pi.setName(cursor.getString(2));
				pi.setValue(cursor.getString(3));
				pi.setIncidentTypeId(cursor.getInt(5));
				result.add(pi);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Replaces one player's incidents in one tournament group; incidencias must not be null. The
	 * ints are concatenated into the DELETE as plain numbers rather than bound.
	 */
	public void savePlayerIncidents (ArrayList<Incidencia> incidencias, int id_jugador, int id_torneo, int id_grupo) {
		if (db != null) {
			db.execSQL("DELETE FROM incidencias_jugador WHERE id_jugador="+id_jugador+" and id_torneo="+id_torneo+" and id_grupo="+id_grupo);
			int j = incidencias.size();
			for (int i = 0; i < j; i++) {
				ContentValues values = new ContentValues();
				values.put("_id", incidencias.get(i).getId());
				values.put("id_jugador", id_jugador);
				values.put("nombre", incidencias.get(i).getName());
				values.put("valor", incidencias.get(i).getValue());
				values.put("tipo_incidencia_id", incidencias.get(i).getIncidentTypeId());
				values.put("id_torneo", id_torneo);
				values.put("id_grupo", id_grupo);
				// Two incidents sharing an _id and type id for this player collide on the key, so
				// only the first is stored.
				db.insert("incidencias_jugador", null, values);
			}
		}
	}
	
	/**
	 * Replaces the players stored for a tournament group; a null list only clears them.
	 */
	public void savePlayers (ArrayList<Player> jugadores, int id_torneo, int id_grupo) {
		if (db != null) {
			// Only player rows are deleted here; incident rows are replaced per player below. A
			// player whose incident list is null keeps whatever incidents were stored for it
			// before.
			db.execSQL("DELETE FROM jugadores_torneo WHERE id_torneo="+id_torneo+" and id_grupo="+id_grupo);
			if (jugadores != null) {
				int j = jugadores.size();
				for (int i = 0; i < j; i++) {
					ContentValues values = new ContentValues();
					values.put("_id", jugadores.get(i).getId());
					values.put("id_jugador", jugadores.get(i).getPlayerId());
					values.put("nombre", jugadores.get(i).getName());
					values.put("equipo_nombre", jugadores.get(i).getTeamName());
					values.put("id_torneo", id_torneo);
					values.put("id_grupo", id_grupo);
					// Incidents are keyed by getPlayerId (id_jugador), the same column getPlayers
					// reads back to load them. A non-null list, even an empty one, replaces the
					// old incidents.
					if (jugadores.get(i).getIncidencias() != null) savePlayerIncidents(jugadores.get(i).getIncidencias(), jugadores.get(i).getPlayerId(), id_torneo, id_grupo);
					db.insert("jugadores_torneo", null, values);
				}
			}
		}
	}
	
	/**
	 * Each returned player gets its incidents from a second query. The group id is not set on the
	 * Player; only the tournament id is.
	 */
	public ArrayList<Player> getPlayers(int id_torneo, int id_grupo) {
		ArrayList<Player> result = new ArrayList<Player>();
		String columns[] = { "_id", "id_jugador", "nombre", "id_torneo", "id_grupo", "equipo_nombre" };
		String argument[] = { id_torneo+"", id_grupo+"" };
		Cursor cursor = db.query("jugadores_torneo", columns, "id_torneo=? and id_grupo=?", argument, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (cursor.getInt(3) == id_torneo && cursor.getInt(4) == id_grupo) {
				Player pl = new Player();
				pl.setId(cursor.getInt(0));
				pl.setPlayerId(cursor.getInt(1));
				pl.setName(cursor.getString(2));
				pl.setTournamentId(cursor.getInt(3));
				pl.setTeamName(cursor.getString(5));
				// Column 1 is id_jugador, matching the key that savePlayers used when saving the
				// incidents.
				pl.setIncidencias(this.getPlayerIncidents(cursor.getInt(1), id_torneo, id_grupo));
				result.add(pl);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Indexes 7 and 6 are id_torneo and id_grupo. The tournament id is used only to filter and is
	 * not copied onto the Team.
	 */
	public ArrayList<Team> getTeams(int id_torneo, int id_grupo) {
		ArrayList<Team> result = new ArrayList<Team>();
		String columns[] = { "_id", "nombre", "imagen", "posicion", "tipo", "id_deporte", "id_grupo", "id_torneo", "capitan", "nivel", "url" };
		String argument[] = { id_torneo+"", id_grupo+"" };
		Cursor cursor = db.query("equipos_torneo", columns, "id_torneo=? and id_grupo=?", argument, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (cursor.getInt(7) == id_torneo && cursor.getInt(6) == id_grupo) {
				Team eq = new Team();
				eq.setId(cursor.getInt(0));
				eq.setName(cursor.getString(1));
				eq.setImageUrl(cursor.getString(2));
				eq.setPosition(cursor.getString(3));
				eq.setType(cursor.getInt(4));
				eq.setSportId(cursor.getInt(5));
				eq.setGroupId(cursor.getInt(6));
				eq.setCaptain(cursor.getInt(8));
				eq.setLevel(cursor.getString(9));
				eq.setUrl(cursor.getString(10));
				// Team incidents are looked up by the team's _id and the group. This matches
				// saveTeams, which saves them under getId().
				eq.setIncidencias(this.getTeamIncidents(cursor.getInt(0), id_grupo));
				result.add(eq);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return result;	
	}
	
	/**
	 * Replaces the teams of a tournament group; equipos must not be null.
	 */
	public void saveTeams(ArrayList<Team> equipos, int id_torneo, int id_grupo) {
		if (db != null) {
			String argument[] = { id_torneo+"", id_grupo+"" };
			// Only team rows are deleted here; the incident rows in incidencias_equipo are handled
			// per team by saveTeamIncidents.
			db.execSQL("DELETE FROM equipos_torneo WHERE id_torneo=? and id_grupo=?", argument);
			for (int i = 0; i < equipos.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("_id", equipos.get(i).getId());
				values.put("nombre", equipos.get(i).getName());
				values.put("imagen", equipos.get(i).getImageUrl());
				values.put("posicion", equipos.get(i).getPosition());
				values.put("tipo", equipos.get(i).getType());
				values.put("id_deporte", equipos.get(i).getSportId());
				values.put("id_grupo", id_grupo);
				values.put("id_torneo", id_torneo);
				values.put("capitan", equipos.get(i).getCaptain());
				values.put("nivel", equipos.get(i).getLevel());
				values.put("url", equipos.get(i).getUrl());
				// A team with a null incident list keeps any incidents already stored for its id
				// and group. A non-null list, even an empty one, replaces them.
				if (equipos.get(i).getIncidencias() != null) saveTeamIncidents(equipos.get(i).getIncidencias(), equipos.get(i).getId(), id_grupo);
				db.insert("equipos_torneo", null, values);
			}
		}
	}
	
	/**
	 * Scoped by matchday alone, like saveGames. The id_torneo column is not read back, and
	 * tipo_competicion is index 12.
	 */
	public ArrayList<Game> getGames(int id_jornada) {
		ArrayList<Game> result = new ArrayList<Game>();
		String columns[] = { "_id", "id_jornada", "equipo1", "equipo2", "fecha", "hora", "lugar", "equipo1_avatar", "equipo2_avatar", "resultado_equipo1", "resultado_equipo2", "estado", "tipo_competicion" };
		String argument[] = { id_jornada+"" };
		Cursor cursor = db.query("juegos_jornada", columns, "id_jornada=?", argument, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (cursor.getInt(1) == id_jornada) {
				Game gm = new Game();
				gm.setId(cursor.getInt(0));
				gm.setHomeTeam(cursor.getString(2));
				gm.setAwayTeam(cursor.getString(3));
				gm.setDate(cursor.getString(4));
				gm.setTime(cursor.getString(5));
				gm.setPlace(cursor.getString(6));
				gm.setTeam1Avatar(cursor.getString(7));
				gm.setTeam2Avatar(cursor.getString(8));
				gm.setTeam1Result(cursor.getString(9));
				gm.setTeam2Result(cursor.getString(10));
				gm.setStatus(cursor.getInt(11));
				gm.setCompetitionType(cursor.getInt(12));
				result.add(gm);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return result;	
	}
	
	/**
	 * Replaces every stored game of the matchday, whatever tournament it was saved under; juegos
	 * must not be null.
	 */
	public void saveGames(ArrayList<Game> juegos, int id_jornada, int id_torneo) {
		if (db != null) {
			String argument[] = { id_jornada+"" };
			db.execSQL("DELETE FROM juegos_jornada WHERE id_jornada=?", argument);
			for (int i = 0; i < juegos.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("_id", juegos.get(i).getId());
				values.put("id_jornada", id_jornada);
				values.put("equipo1", juegos.get(i).getHomeTeam());
				values.put("equipo2", juegos.get(i).getAwayTeam());
				values.put("fecha", juegos.get(i).getDate());
				values.put("hora", juegos.get(i).getTime());
				values.put("lugar", juegos.get(i).getPlace());
				values.put("equipo1_avatar", juegos.get(i).getTeam1Avatar());
				values.put("equipo2_avatar", juegos.get(i).getTeam2Avatar());
				values.put("resultado_equipo1", juegos.get(i).getTeam1Result());
				values.put("resultado_equipo2", juegos.get(i).getTeam2Result());
				values.put("estado", juegos.get(i).getStatus());
				// id_torneo is written so that deleteTournament can remove these games; getGames
				// does not filter on it.
				values.put("id_torneo", id_torneo);
				values.put("tipo_competicion", juegos.get(i).getCompetitionType());
				db.insert("juegos_jornada", null, values);
			}
		}
	}
	
	/**
	 * Replaces the whole pending-match list while keeping each match's notified flag; partidos
	 * must not be null.
	 */
	public void savePendingMatches(Match[] partidos) {
		if (db != null) {
			// The notified ids must be read before the DELETE below. Otherwise every match would
			// come back with notificado 0 and be reported again by getUpcomingMatches.
			ArrayList<Integer> notificados = this.getNotifiedMatchIds();
			db.execSQL("DELETE FROM partidos_pendientes");
			for (int i = 0; i < partidos.length; i++) {
				ContentValues values = new ContentValues();
				values.put("_id", partidos[i].getId());
				values.put("nombre_deporte", partidos[i].getSportName());
				values.put("fecha", partidos[i].getDate());
				values.put("hora", partidos[i].getTime());
				values.put("lugar", partidos[i].getPlace());
				values.put("id_deporte", partidos[i].getSportId());
				values.put("id_capitan_1", partidos[i].getCaptain1Id());
				values.put("id_capitan_2", partidos[i].getCaptain2Id());
				values.put("nombre_capitan_1", partidos[i].getCaptain1Name());
				values.put("nombre_capitan_2", partidos[i].getCaptain2Name());
				values.put("estado", partidos[i].getStateId());
				values.put("estado_partido", partidos[i].getMatchStatus());
				values.put("prob_numero", partidos[i].getProbNumber());
				values.put("prob_equipo", partidos[i].getProbTeam());
				values.put("img_capitan_1", partidos[i].getCaptain1Image());
				values.put("img_capitan_2", partidos[i].getCaptain2Image());
				values.put("nombre_torneo", partidos[i].getTournamentName());
				values.put("torneo_jornada", partidos[i].getJornadaName());
				values.put("tipo_competicion", partidos[i].getCompetitionType());
				// If match 15 had been notified before, its id is in notificados and it is stored
				// with 1 again; a new match 16 starts at 0. A notified match missing from partidos
				// loses its flag.
				values.put("notificado", (notificados.contains(partidos[i].getId())) ? 1 : 0 );
				values.put("convocatoria_estado", partidos[i].getAttendanceStatus());
				db.insert("partidos_pendientes", null, values);
			}
		}
	}
	
	/**
	 * Removes all pending matches together with their notified flags, so a following
	 * savePendingMatches stores every match with 0.
	 */
	public void clearPendingMatches() {
		if (db != null) {
			db.execSQL("DELETE FROM partidos_pendientes");
		}
	}
	
	/**
	 * Collects the ids of pending matches already reported by getUpcomingMatches.
	 */
	public ArrayList<Integer> getNotifiedMatchIds() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		String columns[] = { "_id", "notificado" };
		String argument[] = { "1" };
		Cursor cursor = db.query("partidos_pendientes", columns, "notificado=?", argument, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			result.add(cursor.getInt(0));
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Returns matches not yet notified that have convocatoria_estado 0, tipo_competicion 2 and a
	 * date close to today. Each returned match is flagged so that it comes back only once.
	 */
	public ArrayList<Match> getUpcomingMatches() {
		ArrayList<Match> result = new ArrayList<Match>();
		String columns[] = { "_id", "nombre_deporte", "fecha", "hora", "lugar", "id_deporte", "id_capitan_1", "id_capitan_2", 
				"nombre_capitan_1", "nombre_capitan_2", "estado", "estado_partido", "prob_numero", "prob_equipo", "img_capitan_1", 
				"img_capitan_2", "nombre_torneo", "torneo_jornada", "tipo_competicion", "notificado", "convocatoria_estado" };
		// The three values are bound, in order, to notificado, convocatoria_estado and
		// tipo_competicion.
		String argument[] = { "0", "0", "2" };
		Cursor cursor = db.query("partidos_pendientes", columns, "notificado=? and convocatoria_estado=? and tipo_competicion=?", argument, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Rows with an empty date are skipped without a parse attempt and stay unnotified.
			if (StringUtils.isNotEmpty(cursor.getString(2))) {
				try {
					Calendar cal = Calendar.getInstance();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					// The parsed date is midnight at the start of that day in the device's time
					// zone.
					Date date = formatter.parse(cursor.getString(2));
					// Long division truncates toward zero. Take the clock at 10:00 on day D. A
					// match on D gives -10 h, which becomes 0. D+1 gives 14 h, so 0. D+3 gives 62
					// h, so 2. D+4 gives 86 h, so 3. D-1 gives -34 h, so -1. The kept range 0 to 2
					// therefore covers D through D+3, except that at exactly midnight D+3 gives 3
					// and falls out.
					long dif = (date.getTime() - cal.getTimeInMillis()) / (1000 * 60 * 60 * 24);
					
					// matches within the next three days are returned once and then marked as notified
					if (dif < 3 && dif >= 0) {
						Match aa = new Match();
						aa.setId(cursor.getInt(0));
						aa.setSportName(cursor.getString(1));
						aa.setDate(cursor.getString(2));
						aa.setTime(cursor.getString(3));
						aa.setPlace(cursor.getString(4));
						aa.setSportId(cursor.getInt(5));
						aa.setCaptain1Id(cursor.getInt(6));
						aa.setCaptain2Id(cursor.getInt(7));
						aa.setCaptain1Name(cursor.getString(8));
						aa.setCaptain2Name(cursor.getString(9));
						aa.setStateId(cursor.getInt(10));
						aa.setMatchStatus(cursor.getInt(11));
						aa.setProbNumber(cursor.getString(12));
						aa.setProbTeam(cursor.getString(13));
						aa.setCaptain1Image(cursor.getString(14));
						aa.setCaptain2Image(cursor.getString(15));
						aa.setTournamentName(cursor.getString(16));
						aa.setJornadaName(cursor.getString(17));
						aa.setCompetitionType(cursor.getInt(18));
						// Attendance status is read from index 20; the notified flag at index 19
						// is not copied onto the Match.
						aa.setAttendanceStatus(cursor.getInt(20));
						// Marking each row as soon as it qualifies is what stops the next call
						// from returning it again; the int id is concatenated as a number.
						String sql = "UPDATE partidos_pendientes SET notificado = 1 WHERE _id = "+cursor.getInt(0);
						db.execSQL(sql);
						result.add(aa);
					}
					
				} catch (Exception e) {
					// A parse failure, or any other error on a row, is printed and that row is
					// skipped. Its flag stays 0, so later calls try it again.
					e.printStackTrace();
				}
			}
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Stores the profile as the only row of perfil_usuario and records its tournaments as own
	 * favorites; perfil must not be null.
	 */
	public void saveProfile(UserProfile perfil) {
		// This local handle shadows the field. SQLiteOpenHelper hands back its cached connection
		// once it is open, so both refer to the same database.
		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			// The old profile row is deleted before the new insert, so at most one row is left
			// after the call.
			String sql = "DELETE FROM perfil_usuario";
			db.execSQL(sql);
			ContentValues values = new ContentValues();
			values.put("_id", perfil.getId());
			values.put("texto", perfil.getName());
			values.put("edad", perfil.getAge());
			values.put("localizacion", perfil.getLocation());
			values.put("imagen", perfil.getAvatar());
			values.put("nacimiento", perfil.getBirthDate());
			values.put("email", perfil.getEmail());
			values.put("sexo", perfil.getGender());
			values.put("pais", perfil.getNationality());
			values.put("municipio", perfil.getMunicipality());
			// Each profile tournament is stored with torneo_propio 1, replacing any earlier row
			// with that id. Own favorites that are not in this list stay stored.
			if (perfil.getTournaments() != null && perfil.getTournaments().size() > 0) {
				for (int i = 0; i < perfil.getTournaments().size(); i++) {
					saveFavoriteTournament(perfil.getTournaments().get(i).getId(), perfil.getTournaments().get(i).getName(), 1);
				}
			}
			// The profile row is inserted after the favorites have been written.
			db.insert("perfil_usuario", null, values);
		}
	}
	
	/**
	 * Reads the first profile row, or whatever part of it can be read.
	 */
	public UserProfile getProfile () {
		String columns[] = { "_id", "texto", "edad", "localizacion", "imagen", "nacimiento", "email", "sexo", "pais", "municipio" };
		Cursor cursor = db.query("perfil_usuario", columns, null, null, null, null, null, null);
		cursor.moveToFirst();
		UserProfile perfil = new UserProfile();
		// With no stored profile, moveToFirst fails and the first getInt throws. The catch then
		// returns a profile holding only its default field values and no tournaments.
		try {
		
			perfil.setId(cursor.getInt(0));
			perfil.setName(cursor.getString(1));
			perfil.setAge(cursor.getString(2));
			perfil.setLocation(cursor.getString(3));
			perfil.setAvatar(cursor.getString(4));
			perfil.setBirthDate(cursor.getString(5));
			perfil.setEmail(cursor.getString(6));
			perfil.setGender(cursor.getString(7));
			perfil.setNationality(cursor.getString(8));
			perfil.setMunicipality(cursor.getString(9));
			// Only own favorites come back, because getFavoriteTournaments selects torneo_propio
			// 1.
			perfil.setTournaments(this.getFavoriteTournaments());
			
		} catch (Exception e) {
			cursor.close();
			return perfil;
		}
		
		cursor.close();
		return perfil;
	}
	
	/**
	 * Replaces a tournament's incident types; tipos must not be null, and the id is concatenated
	 * into the DELETE as a number.
	 */
	public void saveIncidentTypes(ArrayList<IncidentType> tipos, int id_torneo) {
		if (db != null) {
			db.execSQL("DELETE FROM tiposincidencia_torneo WHERE id_torneo="+id_torneo);
			int j = tipos.size();
			for (int i = 0; i < j; i++) {
				ContentValues values = new ContentValues();
				values.put("_id", tipos.get(i).getId());
				values.put("nombre", tipos.get(i).getName());
				values.put("id_torneo", id_torneo);
				db.insert("tiposincidencia_torneo", null, values);
			}
		}
	}
	
	/**
	 * Index 2 is id_torneo; it is checked again in Java and is not copied onto the IncidentType.
	 */
	public ArrayList<IncidentType> getIncidentTypes(int id_torneo) {
		ArrayList<IncidentType> result = new ArrayList<IncidentType>();
		String columns[] = { "_id", "nombre", "id_torneo" };
		String argument[] = { id_torneo+"" };
		Cursor cursor = db.query("tiposincidencia_torneo", columns, "id_torneo=?", argument, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (cursor.getInt(2) == id_torneo) {
				IncidentType it = new IncidentType();
				it.setId(cursor.getInt(0));
				it.setName(cursor.getString(1));
				result.add(it);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Deleting and then inserting on _id works as an upsert. Saving id 5 with torneo_propio 0
	 * after it was stored with 1 leaves one row with 0, which then drops out of
	 * getFavoriteTournaments.
	 */
	public void saveFavoriteTournament(int id_torneo, String nombre, int torneo_propio) {
		
		if (db != null) {
			String sql = "DELETE FROM torneos_favoritos WHERE _id=?";
			String arg[] = new String[] { id_torneo+"" };
			db.execSQL(sql, arg);
			ContentValues values = new ContentValues();
			values.put("_id", id_torneo);
			values.put("nombre", nombre);
			values.put("torneo_propio", torneo_propio);
			db.insert("torneos_favoritos", null, values);
		}
	}
	
	/**
	 * Removes the tournament's rows from the nine tournament-scoped tables whatever the outcome.
	 * It then deletes the favorite row only if torneo_propio is 0, and returns true only when such
	 * a row existed and was removed.
	 */
	public boolean deleteTournament(int id_torneo) {
		boolean result = false;
		
		if (db != null) {
			String argument[] = { id_torneo+"" };
			db.execSQL("DELETE FROM actividades_torneo WHERE id_torneo=?", argument);
			db.execSQL("DELETE FROM grupos_torneo WHERE id_torneo=?", argument);
			db.execSQL("DELETE FROM jornadas_torneo WHERE id_torneo=?", argument);
			db.execSQL("DELETE FROM equipos_torneo WHERE id_torneo=?", argument);
			db.execSQL("DELETE FROM juegos_jornada WHERE id_torneo=?", argument);
			db.execSQL("DELETE FROM jugadores_torneo WHERE id_torneo=?", argument);
			db.execSQL("DELETE FROM incidencias_jugador WHERE id_torneo=?", argument);
			db.execSQL("DELETE FROM tiposincidencia_torneo WHERE id_torneo=?", argument);
			// incidencias_equipo and partidos_pendientes are not scoped by tournament id, so this
			// call leaves them untouched.
			db.execSQL("DELETE FROM clasificacion_grupo WHERE id_torneo=?", argument);
			
			// An own tournament (torneo_propio 1) keeps its favorite row, so the call returns
			// false for it even though its cached data is gone.
			if (db.delete("torneos_favoritos", "_id="+id_torneo+" AND torneo_propio=0", null) > 0) result = true;
		}
		
		return result;
	}
	
	/**
	 * Removes every non-own favorite but none of their cached tournament data; it returns true if
	 * at least one row was removed.
	 */
	public boolean deleteNonOwnFavorites () {
		boolean result = false;
		
		if (db != null) {
			
			String where = "torneo_propio=0";
			
			if (db.delete("torneos_favoritos", where, null) > 0) result = true;
		}
		
		return result;
	}
	
	/**
	 * Returns only own tournaments (torneo_propio 1); rows saved with 0 are left out. Index 2 is
	 * checked again in Java.
	 */
	public ArrayList<Competition> getFavoriteTournaments () {
		ArrayList<Competition> result = new ArrayList<Competition>();
		String columns[] = { "_id", "nombre", "torneo_propio" };
		String arg[] = { "1" };
		Cursor cursor = db.query("torneos_favoritos", columns, "torneo_propio=?", arg, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (cursor.getInt(2) == 1) {
				Competition tnm = new Competition();
				tnm.setId(cursor.getInt(0));
				tnm.setName(cursor.getString(1));
				result.add(tnm);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return result;	
	}
	
	/**
	 * Replaces a tournament's feed; actividades must not be null. A repeated (_id, tipo) within
	 * the list fails on the key and is dropped.
	 */
	public void saveTournamentActivities(ArrayList<ActividadItem> actividades, int id_torneo) {
		if (db != null) {
			String argument[] = { id_torneo+"" };
			db.execSQL("DELETE FROM actividades_torneo WHERE id_torneo=?", argument);
			for (int i = 0; i < actividades.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("_id", actividades.get(i).getId());
				// The tournament id comes from the argument, so getTournamentActivities with the
				// same id finds every row saved here.
				values.put("id_torneo", id_torneo);
				values.put("tipo", actividades.get(i).getType());
				values.put("fecha", actividades.get(i).getTimestamp());
				values.put("id_usuario", actividades.get(i).getUserId());
				values.put("nombre_usuario", actividades.get(i).getUserName());
				values.put("nombre_usuario_2", actividades.get(i).getUserName2());
				values.put("id_usuario_2", actividades.get(i).getUserId2());
				values.put("imagen1", actividades.get(i).getImage1Url());
				values.put("imagen2", actividades.get(i).getImage2Url());
				values.put("subtitulo_1", actividades.get(i).getSubtitle1());
				values.put("subtitulo_2", actividades.get(i).getSubtitle2());
				values.put("id_deporte", actividades.get(i).getSportId());
				values.put("titulo", actividades.get(i).getTitle());
				values.put("id_juego", actividades.get(i).getMatchId());
				values.put("medalla", actividades.get(i).getMedal());
				values.put("nombre_torneo", actividades.get(i).getTournamentName());
				values.put("texto_mensaje", actividades.get(i).getText());
				values.put("resultado_1", actividades.get(i).getResult1());
				values.put("resultado_2", actividades.get(i).getResult2());
				values.put("jornada_torneo", actividades.get(i).getTournamentMatchday());
				values.put("cantidad_comentarios", actividades.get(i).getCommentCount());
				values.put("url", actividades.get(i).getUrl());
				values.put("tipo_competicion", actividades.get(i).getCompetitionType());
				values.put("cantidad_imagenes", actividades.get(i).getPhotoCount());
				values.put("cantidad_megusta", actividades.get(i).getLikeCount());
				values.put("megusta", actividades.get(i).getLiked());
				db.insert("actividades_torneo", null, values);
			}
		}
	}
	
	/**
	 * Column 1 is id_torneo, so each model field sits one index later than in getActivities, up to
	 * index 22. Index 23 (id_mensaje) is not copied, and tipo_competicion is read from 24.
	 */
	public ArrayList<ActividadItem> getTournamentActivities (int id_torneo) {
		ArrayList<ActividadItem> result = new ArrayList<ActividadItem>();
		String columns[] = { "_id", "id_torneo", "tipo", "fecha", "id_usuario", "nombre_usuario",
				"nombre_usuario_2", "id_usuario_2", "imagen1", "imagen2", "subtitulo_1", "subtitulo_2", 
				"id_deporte", "titulo", "id_juego", "medalla", "nombre_torneo", "texto_mensaje", 
				"resultado_1", "resultado_2", "jornada_torneo", "cantidad_comentarios", "url", 
				"id_mensaje", "tipo_competicion", "cantidad_imagenes", "cantidad_megusta", "megusta" };
		String argument[] = { id_torneo+"" };
		Cursor cursor = db.query("actividades_torneo", columns, "id_torneo=?", argument, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (cursor.getInt(1) == id_torneo) {
				ActividadItem aa = new ActividadItem();
				aa.setId(cursor.getInt(0));
				aa.setType(cursor.getInt(2));
				aa.setTimestamp(cursor.getInt(3));
				aa.setUserId(cursor.getInt(4));
				aa.setUserName(cursor.getString(5));
				aa.setUserName2(cursor.getString(6));
				aa.setUserId2(cursor.getInt(7));
				aa.setImage1Url(cursor.getString(8));
				aa.setImage2Url(cursor.getString(9));
				aa.setSubtitle1(cursor.getString(10));
				aa.setSubtitle2(cursor.getString(11));
				aa.setSportId(cursor.getInt(12));
				aa.setTitle(cursor.getString(13));
				aa.setMatchId(cursor.getInt(14));
				aa.setMedal(cursor.getInt(15));
				aa.setTournamentName(cursor.getString(16));
				aa.setText(cursor.getString(17));
				aa.setResult1(cursor.getString(18));
				aa.setResult2(cursor.getString(19));
				aa.setTournamentMatchday(cursor.getString(20));
				aa.setCommentCount(cursor.getString(21));
				aa.setUrl(cursor.getString(22));
				aa.setCompetitionType(cursor.getInt(24));
				aa.setPhotoCount(cursor.getInt(25));
				aa.setLikeCount(cursor.getInt(26));
				aa.setLiked(cursor.getInt(27));
				result.add(aa);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return result;	
	}
	
	/**
	 * Returns every stored pending match with no filter. The notified flag and attendance status
	 * are not selected, so they are not set on the returned matches.
	 */
	public Match[] getPendingMatches () {
		ArrayList<Match> result = new ArrayList<Match>();
		String columns[] = { "_id", "nombre_deporte", "fecha", "hora", "lugar", "id_deporte", "id_capitan_1", "id_capitan_2", 
				"nombre_capitan_1", "nombre_capitan_2", "estado", "estado_partido", "prob_numero", "prob_equipo", "img_capitan_1", 
				"img_capitan_2", "nombre_torneo", "torneo_jornada", "tipo_competicion" };
		Cursor cursor = db.query("partidos_pendientes", columns, null, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Match aa = new Match();
			aa.setId(cursor.getInt(0));
			aa.setSportName(cursor.getString(1));
			aa.setDate(cursor.getString(2));
			aa.setTime(cursor.getString(3));
			aa.setPlace(cursor.getString(4));
			aa.setSportId(cursor.getInt(5));
			aa.setCaptain1Id(cursor.getInt(6));
			aa.setCaptain2Id(cursor.getInt(7));
			aa.setCaptain1Name(cursor.getString(8));
			aa.setCaptain2Name(cursor.getString(9));
			aa.setStateId(cursor.getInt(10));
			aa.setMatchStatus(cursor.getInt(11));
			aa.setProbNumber(cursor.getString(12));
			aa.setProbTeam(cursor.getString(13));
			aa.setCaptain1Image(cursor.getString(14));
			aa.setCaptain2Image(cursor.getString(15));
			aa.setTournamentName(cursor.getString(16));
			aa.setJornadaName(cursor.getString(17));
			aa.setCompetitionType(cursor.getInt(18));
			result.add(aa);
			cursor.moveToNext();
		}
		cursor.close();
		return result.toArray(new Match[result.size()]);	
	}
	
	/**
	 * Replaces one team's incidents in one group; incidencias must not be null. No _id is written,
	 * so rows are found only through team and group.
	 */
	public void saveTeamIncidents (ArrayList<Incidencia> incidencias, int id_equipo, int id_grupo) {
		if (db != null) {
			db.execSQL("DELETE FROM incidencias_equipo WHERE id_equipo="+id_equipo+" and id_grupo="+id_grupo);
			int j = incidencias.size();
			for (int i = 0; i < j; i++) {
				ContentValues values = new ContentValues();
				values.put("id_equipo", id_equipo);
				values.put("nombre", incidencias.get(i).getName());
				values.put("valor", incidencias.get(i).getValue());
				values.put("tipo_incidencia_id", incidencias.get(i).getIncidentTypeId());
				values.put("id_grupo", id_grupo);
				db.insert("incidencias_equipo", null, values);
			}
		}
	}
	
	/**
	 * Replaces the stored standings of a tournament's group.
	 */
	public void saveClassification(ArrayList<Team> equipos, int id_torneo, int id_grupo) {
		if (db != null) {
			// Bound arguments scope the delete to this tournament and group, clearing the group's
			// previous standings.
			db.delete("clasificacion_grupo", "id_torneo=? and id_grupo=?", new String[]{ id_torneo+"", id_grupo+"" });
			// The list index becomes posicion, so the order passed in is the order
			// getClassification returns; for example, the third team is stored at 2.
			for (int i = 0; i < equipos.size(); i++) {
				Team eq = equipos.get(i);
				try {
					JSONArray incidencias = new JSONArray();
					// eq.getIncidencias() must not be null; a null list throws an exception that
					// the JSONException catch does not handle, which stops the save at this team.
					for (Incidencia inc : eq.getIncidencias()) {
						// Abbreviation and type are kept in the JSON even though the incident
						// tables have no column for them.
						incidencias.put(new JSONObject().put("id", inc.getId()).put("nombre", inc.getName())
								.put("abreviatura", inc.getAbbreviation()).put("valor", inc.getValue())
								.put("tipo", inc.getType()).put("tipo_incidencia_id", inc.getIncidentTypeId()));
					}
					JSONObject row = new JSONObject().put("id", eq.getId()).put("id_equipo", eq.getTeamId())
							.put("nombre", eq.getName()).put("etiqueta", eq.getLabel()).put("imagen", eq.getImageUrl())
							.put("posicion", eq.getPosition()).put("id_jugador", eq.getPlayerId()).put("incidencias", incidencias);
					ContentValues values = new ContentValues();
					values.put("id_torneo", id_torneo);
					values.put("id_grupo", id_grupo);
					values.put("posicion", i);
					// The whole team, with its incidents, is stored as one JSON string in the
					// equipo column.
					values.put("equipo", row.toString());
					db.insert("clasificacion_grupo", null, values);
				} catch (JSONException e) {
					AppLog.error("saveClassification", e.toString());
				}
			}
		}
	}

	/**
	 * Rows come back ordered by posicion, and each stored JSON string is passed to the
	 * Team(JSONObject) constructor.
	 */
	public ArrayList<Team> getClassification(int id_torneo, int id_grupo) {
		ArrayList<Team> result = new ArrayList<Team>();
		Cursor cursor = db.query("clasificacion_grupo", new String[]{ "equipo" }, "id_torneo=? and id_grupo=?",
				new String[]{ id_torneo+"", id_grupo+"" }, null, null, "posicion");
		// A fresh cursor starts before the first row, so moveToNext alone walks every row, and an
		// empty result ends the loop at once.
		while (cursor.moveToNext()) {
			try {
				result.add(new Team(new JSONObject(cursor.getString(0))));
			} catch (JSONException e) {
				AppLog.error("getClassification", e.toString());
			}
		}
		cursor.close();
		return result;
	}

}
