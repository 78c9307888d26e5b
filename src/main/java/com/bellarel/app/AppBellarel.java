/*
 * Holds the process-wide application object. It keeps the session, user, profile, levels and
 * per-tournament groups in memory, and mirrors most settings into one private SharedPreferences
 * file that onCreate opens. Other code reaches it through getInstance, which is set only at the
 * end of that setup, so any method that uses prefs or editor needs onCreate to have run. Getters
 * for stored settings read the preferences on each call, while setters write through the shared
 * editor and commit right away. updateLevels and getUserProfile share the n_c, n_d_, n_n_ and n_p_
 * keys, so levels survive a restart even when the stored profile carries none.
 */
package com.bellarel.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import model.AlertSetting;
import model.AuthResponse;
import model.Competition;
import model.DatosPerfil;
import model.Team;
import model.Group;
import model.Jugador;
import model.Level;
import model.Match;
import model.UserProfile;

import app.storage.AppDatabase;

import bootstrap.ContextInitializer;

import startup.AppInitializer;

import util.AppLog;

import java.util.ArrayList;
import java.util.Locale;

public class AppBellarel extends Application {

    /**
     * Assigned in onCreate only after prefs and editor exist; until then getInstance returns null.
     */
    private static AppBellarel instance;

    private Activity activity;
    private AuthResponse session;
    private DatosPerfil user;
    private Match currentMatch;
    private UserProfile[] events;
    private UserProfile userProfile;
    /**
     * Maps a level id to 1 when updateLevels saw its value rise and to 0 otherwise; clearSession
     * swaps in an empty map.
     */
    private SparseIntArray levelChanges;

    private ArrayList<Jugador> participants;

    /**
     * Group lists cached by tournament id; putGroups stores copies and clearGroups drops every
     * entry.
     */
    private SparseArray<ArrayList<Group>> groupsByTournament;

    private String token;

    /**
     * These defaults matter only until a getter reads preferences; isPvPrincipal and isAlguien
     * overwrite their field from prefs on each call.
     */
    private boolean pvPrincipal = true;
    private boolean ayudaInicial = true;
    private boolean mensajeOrganizador = true;
    private boolean notificacionesConvocatoria = true;

    /**
     * Starting values only; updateLocalizedUrls rebuilds all four from the base URL and the device
     * language during onCreate.
     */
    private String apiUrl = "https://sportsclub.example/api/";
    private String recuperaPassUrl = "https://sportsclub.example/es/recuerda_pass";
    private String baseUrl = "https://sportsclub.example";
    private String termsUrl = "https://sportsclub.example/terms";

    private int pendingCount = 0;
    private int notificationCount = 0;
    private ArrayList<AlertSetting> alerts;
    private ArrayList<Team> teams;
    private ArrayList<Team> followedTeams;
    private int selectedId = 0;

    private boolean alguien = false;
    private boolean pendingNotify = false;

    /**
     * One editor is shared by every setter, and each write is followed by commit, which stores the
     * change synchronously before returning.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences prefs;

    public boolean isNotificacionesConvocatoria() {
        return prefs.getBoolean("notificaciones_convocatoria", true);
    }

    public boolean isGuest() {
        // Reads the key that setInvitado writes; with nothing stored the user is not a guest.
        return prefs.getBoolean("invitado", false);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Runs when the base context is attached, before onCreate, so prefs, editor and instance
        // are still unset at this point.
        ContextInitializer.install(this);
    }

    /**
     * Both maps need no Context, so they are built here and getGroups, getGroupCount and
     * updateLevels work from the start.
     */
    public AppBellarel() {
        groupsByTournament = new SparseArray<>();
        levelChanges = new SparseIntArray();
    }

    public static AppBellarel getInstance() {
        return instance;
    }

    /**
     * Linear scan that compares each event id with id and stops at the first match; a null or
     * empty array gives false.
     */
    public boolean hasLevel(int id) {
        if (events != null && events.length > 0) {
            for (int i = 0; i < events.length; i++) {
                if (events[i].getId() == id) return true;
            }
        }
        return false;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setCompletaCuenta(long mCompletaCuenta) {
        editor.putLong("completa_cuenta", mCompletaCuenta);
        editor.commit();
    }

    public void setCookie(String cookie) {
        editor.putString("cookie", cookie);
        editor.commit();
    }

    public void setNotificacionesConvocatoria(boolean notificacionesConvocatoria) {
        editor.putBoolean("notificaciones_convocatoria", notificacionesConvocatoria);
        editor.commit();
    }

    /**
     * Stores a new list holding the same Group objects, so later adds or removes on the caller's
     * list leave the cache alone, though edits to the groups themselves show through. A second
     * call for the same tournament id replaces the earlier list.
     */
    public void putGroups(ArrayList<Group> groups, int tournamentId) {
        ArrayList<Group> arr = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            arr.add(groups.get(i));
        }
        groupsByTournament.put(tournamentId, arr);
    }

    public void setAlguien(boolean a) {
        editor.putBoolean("alguien", a);
        editor.commit();
        // The field is updated here too, but isAlguien reloads it from preferences anyway.
        this.alguien = a;
    }

    public void setIdCalendar(int id) {
        editor.putInt("id_calendar", id);
        editor.commit();
    }

    public void setInvitado(boolean inv) {
        editor.putBoolean("invitado", inv);
        editor.commit();
    }

    /**
     * editor.clear removes every key in the preferences file, so session, user, levels and
     * settings all fall back to their getter defaults afterwards.
     */
    public void clearSession() {
        levelChanges = new SparseIntArray();
        editor.clear();
        editor.commit();
    }

    public void setPendingNotify(boolean notify) {
        this.pendingNotify = notify;
    }

    public void setAlerts(ArrayList<AlertSetting> alerts) {
        this.alerts = alerts;
    }

    public void setTeams(ArrayList<Team> teams) {
        this.teams = teams;
    }

    public void setFollowedTeams(ArrayList<Team> followedTeams) {
        this.followedTeams = followedTeams;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public void setCurrentMatch(Match currentMatch) {
        this.currentMatch = currentMatch;
    }

    /**
     * A null session is stored as id 0 and an empty token, the same values getSession falls back
     * to when nothing is stored.
     */
    public void setSession(AuthResponse session) {
        if (session != null) {
            editor.putInt("session_id", session.getUserId());
            editor.putString("session_token", session.getToken());
            editor.commit();
        } else {
            editor.putInt("session_id", 0);
            editor.putString("session_token", "");
            editor.commit();
        }
        this.session = session;
    }

    public void setSincronizarCalendar(boolean sincronizar) {
        editor.putBoolean("sincronizar_calendar", sincronizar);
        editor.commit();
    }

    /**
     * Kept in the field and under the key tok, which is separate from the session_token written by
     * setSession.
     */
    public void setToken(String token) {
        this.token = token;
        editor.putString("tok", token);
        editor.commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before prefs, editor and instance are set.
        AppInitializer.initialize(this);

        // Every getter and setter in this class uses this one private file; the editor is created
        // once here and reused.
        this.prefs = getSharedPreferences("mileyendasession", Context.MODE_PRIVATE);
        this.editor = prefs.edit();

        instance = this;

        try {
            // Updates the security provider through Play services. A repairable failure posts a
            // system notification so the user can fix Play services, and an absent install is
            // passed over.
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            GoogleApiAvailability.getInstance().showErrorNotification(this, e.getConnectionStatusCode());
        } catch (GooglePlayServicesNotAvailableException e) {
            // without Play services the app still needs its URLs
        }
        // Called last so the URLs are set whichever way the provider step ended.
        updateLocalizedUrls();

    }

    public void updateLocalizedUrls() {
        // Logging is set up here, so it is initialised again on every URL rebuild, not only at
        // startup.
        AppLog.init(getApplicationContext());
        // the setting bellarel.base_url points the app at another server (a local one in tests)
        baseUrl = System.getProperty("bellarel.base_url", "https://sportsclub.example");
        termsUrl = baseUrl + "/terms";
        // The language code picks the path segment. With base B and language ca, apiUrl becomes
        // B/ca/api/ and recuperaPassUrl becomes B/ca/recuerda_pass. Any language other than es,
        // ca, fr, it or pt falls to /en, and termsUrl ignores the language.
        if (Locale.getDefault().getLanguage().equals("es")) {
            recuperaPassUrl = baseUrl + "/es";
            apiUrl = baseUrl + "/es";
        } else if (Locale.getDefault().getLanguage().equals("ca")) {
            recuperaPassUrl = baseUrl + "/ca";
            apiUrl = baseUrl + "/ca";
        } else if (Locale.getDefault().getLanguage().equals("fr")) {
            recuperaPassUrl = baseUrl + "/fr";
            apiUrl = baseUrl + "/fr";
        } else if (Locale.getDefault().getLanguage().equals("it")) {
            recuperaPassUrl = baseUrl + "/it";
            apiUrl = baseUrl + "/it";
        } else if (Locale.getDefault().getLanguage().equals("pt")) {
            recuperaPassUrl = baseUrl + "/pt";
            apiUrl = baseUrl + "/pt";
        } else {
            recuperaPassUrl = baseUrl + "/en";
            apiUrl = baseUrl + "/en";
        }
        apiUrl += "/api/";
        recuperaPassUrl += "/recuerda_pass";
    }

    /**
     * Null stores id 0, which getCurrentUser reads as no user, and blanks name, email and
     * password. Otherwise id, name and email go to preferences, and the whole object is kept in
     * user.
     */
    public void setUser(DatosPerfil datos) {
        if (datos == null) {
            editor.putInt("id_usuario", 0);
            editor.putString("nombre_usuario", "");
            editor.putString("email", "");
            editor.putString("password", "");
            editor.commit();
            user = null;
        } else {
            editor.putInt("id_usuario", datos.getId());
            editor.putString("nombre_usuario", datos.getName());
            editor.putString("email", datos.getEmail());
            // The password stays in memory only: the preferences keep no copy of it.
            editor.remove("password");
            editor.commit();
            user = datos;
        }
    }

    public void saveUserCredentials(String nombre, String email, String password) {
        // The id comes from getSession, which falls back to the stored id (0 if none), so a
        // session should be set first; with id 0, getCurrentUser later reports no user.
        editor.putInt("id_usuario", getSession().getUserId());
        editor.putString("nombre_usuario", nombre);
        editor.putString("email", email);
        editor.remove("password");
        editor.commit();
        DatosPerfil datos = new DatosPerfil();
        datos.setId(getSession().getUserId());
        datos.setName(nombre);
        datos.setPassword(password);
        datos.setEmail(email);
        this.user = datos;
    }

    public void setAyudaInicial(boolean ayudaInicial) {
        editor.putBoolean("ayuda_inicial", ayudaInicial);
        editor.commit();
    }

    public void setMensajeOrganizador(boolean msg) {
        editor.putBoolean("mensaje_organizador", msg);
        editor.commit();
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * Flags rises against the profile's saved levels, then always stores the new list. The
     * comparison is skipped while pendingNotify is set, so new rises are recorded only after
     * setPendingNotify(false).
     */
    public void updateLevels(ArrayList<Level> levels) {
        AppLog.log("ACTUALIZAR NIVELES");
        if (!isPendingNotify()) {
            AppLog.log("NO TENGO PENDIENTE NOTIFICAR");
            if (levels != null) {
                // before the first profile is stored (a new install) there are no saved levels
                ArrayList<Level> saved = getUserProfile() != null ? getUserProfile().getLevels() : null;
                if (saved != null) {
                    AppLog.log("NIVELES GUARDADOS");
                    for (int i = 0; i < saved.size(); i++) {
                        Level one = saved.get(i);
                        // Levels are matched by id. Saved id 4 with valor 2 against incoming valor
                        // 3 records 4 as 1 and sets the pending flag; incoming valor 2 or lower
                        // records 4 as 0. Saved ids missing from the new list record nothing.
                        for (int j = 0; j < levels.size(); j++) {
                            Level two = levels.get(j);
                            if (two.getId() == one.getId()) {
                                if (two.getValor() > one.getValor()) {
                                    levelChanges.append(one.getId(), 1);
                                    setPendingNotify(true);
                                    AppLog.log("CAMBIO: " + one.getId() + " VALOR: " + one.getValor());
                                } else {
                                    levelChanges.append(one.getId(), 0);
                                }
                                // Only the first incoming level with a matching id is compared.
                                break;
                            }
                        }
                    }
                } else {
                    AppLog.log("NIVELES NULOS");
                }
            }
        }
        if (levels != null) {
            // n_c holds the count, and n_d_, n_n_ and n_p_ plus the index hold id, valor and
            // progress, read back in this order by getUserProfile. Keys past the new count from an
            // earlier, longer list are never read, because n_c bounds that loop.
            editor.putInt("n_c", levels.size());
            editor.commit();
            for (int j = 0; j < levels.size(); j++) {
                Level one = levels.get(j);
                editor.putInt("n_d_" + j, one.getId());
                editor.putInt("n_n_" + j, one.getValor());
                editor.putInt("n_p_" + j, one.getProgreso());
                editor.commit();
            }
            // The profile takes the new list, so the next call compares against it.
            if (getUserProfile() != null) AppBellarel.getInstance().getUserProfile().setLevels(levels);
        }
    }

    public void clearGroups() {
        groupsByTournament = new SparseArray<>();
    }

    public Activity getActivity() {
        return activity;
    }

    public long getCompletaCuenta() {
        return prefs.getLong("completa_cuenta", 0);
    }

    public long getAyudaCount() {
        return prefs.getLong("ayuda_count", 0);
    }

    public String getCookie() {
        return prefs.getString("cookie", "");
    }

    public ArrayList<Group> getGroups(int id) {
        // Unknown tournament ids give null here, while getGroupCount gives 0.
        return groupsByTournament.get(id);
    }

    public boolean isAlguien() {
        this.alguien = prefs.getBoolean("alguien", false);
        return alguien;
    }

    public int getIdCalendar() {
        return prefs.getInt("id_calendar", 0);
    }

    public ArrayList<Jugador> getParticipants() {
        return participants;
    }

    public String[] getFilteringIds() {
        return getResources().getStringArray(R.array.config_filtering_ids);
    }

    /**
     * Returns the first level with the highest valor: with values 3, 5, 5 the earlier 5 wins,
     * because ties fail the strict comparison. Null when there is no profile or its list is empty.
     */
    public Level getTopLevel() {
        Level top = null;
        UserProfile profile = getUserProfile();
        if (profile != null) {
            ArrayList<Level> levels = profile.getLevels();
            for (int i = 0; i < levels.size(); i++) {
                Level l = levels.get(i);
                if (top == null || l.getValor() > top.getValor()) {
                    top = l;
                }
            }
        }
        return top;
    }

    /** True when one of the own profile's competitions already has a player linked to this account. */
    public boolean isLinkedPlayer() {
        UserProfile own = getUserProfile();
        if (own != null && own.getTournaments() != null) {
            for (Competition c : own.getTournaments()) {
                // Only a player id above 0 counts as linked.
                if (c.getPlayerId() > 0) return true;
            }
        }
        return false;
    }

    public boolean isPendingNotify() {
        return pendingNotify;
    }

    public int getGroupCount(int id) {
        ArrayList<Group> groups = groupsByTournament.get(id);
        if (groups != null) return groups.size();
        return 0;
    }

    public int getPendingCount() {
        return this.pendingCount;
    }

    // Billing stand-in: no purchase can be made here, so the user is always unpaid.
    public boolean isPremium() {
        return false;
    }

    public boolean isPvPrincipal() {
        this.pvPrincipal = prefs.getBoolean("pvprincipal", true);
        return pvPrincipal;
    }

    /**
     * Returns the cached session if one is set; otherwise builds one from the stored id and token
     * (0 and empty by default) and caches it, so the result is never null.
     */
    public AuthResponse getSession() {
        int sid = prefs.getInt("session_id", 0);
        String stoken = prefs.getString("session_token", "");
        if (this.session != null) {
            return this.session;
        }
        AuthResponse session = new AuthResponse();
        session.setUserId(sid);
        session.setToken(stoken);
        this.session = session;
        return this.session;
    }

    public boolean isSincronizarCalendar() {
        return prefs.getBoolean("sincronizar_calendar", false);
    }

    // 0: base, 1: API, 2: password recovery, 3: terms; anything else gives the API URL
    public String getUrl(byte type) {
        String url = apiUrl;
        switch (type) {
            case 0:
                url = baseUrl;
                break;
            case 1:
                url = apiUrl;
                break;
            case 2:
                url = recuperaPassUrl;
                break;
            case 3:
                url = termsUrl;
                break;
        }
        return url;
    }

    /**
     * Rebuilds the user from preferences on each call and replaces the cached one; a stored id of
     * 0 or less gives null. setUser and saveUserCredentials remove the password key, so pass is
     * then the empty default.
     */
    public DatosPerfil getCurrentUser() {
        int uid = prefs.getInt("id_usuario", 0);
        String nombre = prefs.getString("nombre_usuario", "bellaRel");
        String email = prefs.getString("email", "");
        String pass = prefs.getString("password", "");
        if (uid > 0) {
            DatosPerfil user = new DatosPerfil();
            user.setId(uid);
            user.setName(nombre);
            user.setEmail(email);
            user.setPassword(pass);
            this.user = user;
        } else {
            this.user = null;
        }
        return this.user;
    }

    public boolean isAyudaInicialEnabled() {
        return prefs.getBoolean("ayuda_inicial", true);
    }

    public boolean isMensajeOrganizadorEnabled() {
        return prefs.getBoolean("mensaje_organizador", true);
    }

    /**
     * Loads the profile from AppDatabase on first use; a null result is tried again on the next
     * call. A profile without levels gets them rebuilt from the n_ keys, or an empty list when n_c
     * is absent, so getLevels is non-null afterwards.
     */
    public UserProfile getUserProfile() {
        if (this.userProfile == null) {
            this.userProfile = AppDatabase.getInstance(getApplicationContext()).getProfile();
        }
        if (this.userProfile != null && this.userProfile.getLevels() == null) {
            ArrayList<Level> levels = new ArrayList<>();
            int cnt = prefs.getInt("n_c", 0);
            for (int i = 0; i < cnt; i++) {
                Level l = new Level();
                l.setId(prefs.getInt("n_d_" + i, 0));
                l.setValor(prefs.getInt("n_n_" + i, 0));
                l.setProgreso(prefs.getInt("n_p_" + i, 0));
                levels.add(l);
            }
            AppLog.log("NIVELES PREFFS CARGADOS");
            this.userProfile.setLevels(levels);
        }
        return this.userProfile;
    }

    /**
     * Reports online when the mobile or the Wi-Fi network is connected or connecting. The mobile
     * lookup is wrapped so that a failed lookup leaves mobile null and the Wi-Fi check decides.
     */
    public boolean isNetworkAvailable() {
        boolean available = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

        NetworkInfo.State mobile = null;
        try {
            mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        } catch (Exception ignored) {
        }
        NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
            available = true;
        } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            available = true;
        }
        return available;
    }

    public void incrementAyudaCount() {
        // Read, add one, write back; getAyudaCount reads the same key with 0 as its default.
        long ayudas = prefs.getLong("ayuda_count", 0) + 1;
        editor.putLong("ayuda_count", ayudas);
        editor.commit();
    }

}
