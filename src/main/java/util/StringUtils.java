package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bellarel.app.AppBellarel;
import com.bellarel.app.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import model.Match;

/** Text, date and sport helpers, the app's small dialogs and the device-calendar sync. */
public final class StringUtils {

    /** The sports under the numbers that the server and Jugar give them (0: any other); the tables below follow it. */
    private static final int[] SPORT_IDS = {0, 1, 2, 3, 4, 5, 6, 9, 10, 11, 12, 13, 14, 15, 17, 18, 21, 36, 37, 41, 44, 49, 50};
    private static final int[] SPORT_NAMES = {R.string.core_sport_other, R.string.core_sport_1,
            R.string.core_sport_2, R.string.core_sport_3, R.string.core_sport_4, R.string.core_sport_5,
            R.string.core_sport_6, R.string.core_sport_9, R.string.core_sport_10, R.string.core_sport_11,
            R.string.core_sport_12, R.string.core_sport_13, R.string.core_sport_14, R.string.core_sport_15,
            R.string.core_sport_17, R.string.core_sport_18, R.string.core_sport_21, R.string.core_sport_36,
            R.string.core_sport_37, R.string.core_sport_41, R.string.core_sport_44, R.string.core_sport_49,
            R.string.core_sport_50};
    private static final String[] SPORT_SLUGS = {"otro", "futbol-sala", "futbol-7", "futbol-11", "baloncesto",
            "tenis", "tenis-de-mesa", "padel", "jugger", "voleibol", "tiro-al-plato", "badminton", "waterpolo",
            "futbol-5", "balonmano", "rugby", "ajedrez", "domino", "beisbol", "futbolin", "golf", "futbol-americano",
            "billar"};
    /** The art (0-6) of each sport: a sport without art of its own takes the plain placeholder (0). */
    private static final int[] SPORT_ART = {0, 2, 1, 1, 3, 5, 0, 4, 0, 6, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final int[] SPORT_ICONS = {R.drawable.core_sport_icon_0, R.drawable.core_sport_icon_1,
            R.drawable.core_sport_icon_2, R.drawable.core_sport_icon_3, R.drawable.core_sport_icon_4,
            R.drawable.core_sport_icon_5, R.drawable.core_sport_icon_6};
    private static final int[] SPORT_BACKGROUNDS = {R.drawable.core_sport_bg_0, R.drawable.core_sport_bg_1,
            R.drawable.core_sport_bg_2, R.drawable.core_sport_bg_3, R.drawable.core_sport_bg_4,
            R.drawable.core_sport_bg_5, R.drawable.core_sport_bg_6};
    private static final int[] SCORE_TYPES = {R.string.core_score_points, R.string.core_score_goals,
            R.string.core_score_goals, R.string.core_score_goals, R.string.core_score_points,
            R.string.core_score_sets, R.string.core_score_sets, R.string.core_score_sets,
            R.string.core_score_points, R.string.core_score_sets, R.string.core_score_points,
            R.string.core_score_sets, R.string.core_score_goals, R.string.core_score_goals,
            R.string.core_score_goals, R.string.core_score_points, R.string.core_score_points,
            R.string.core_score_points, R.string.core_score_points, R.string.core_score_goals,
            R.string.core_score_points, R.string.core_score_points, R.string.core_score_points};

    /** Search result categories (the "buscables" codes: SearchResultAdapter opens type 1 as a tournament). */
    private static final int CATEGORY_ORGANIZER = 6;
    private static final int CATEGORY_COMPETITION = 1;

    private static final String CALENDAR_PREFS = "calendar_events";

    private StringUtils() {
    }

    // ---- text ----

    /** True when the text holds something other than blanks or the word "null". */
    public static boolean isNotEmpty(String text) {
        return text != null && text.trim().length() > 0 && !text.trim().equalsIgnoreCase("null");
    }

    /** The text with its first letter in upper case. */
    public static String format(String text) {
        if (!isNotEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** The text without accents and other diacritics. */
    public static String normalize(String text) {
        if (text == null) {
            return "";
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** The initials of a name of several words, or the first three letters of one word, in upper case. */
    public static String abbreviate(String name) {
        if (!isNotEmpty(name)) {
            return "";
        }
        String[] words = name.trim().split("\\s+");
        StringBuilder result = new StringBuilder();
        if (words.length == 1) {
            result.append(words[0], 0, Math.min(3, words[0].length()));
        } else {
            for (String word : words) {
                result.append(word.charAt(0));
            }
        }
        return result.toString().toUpperCase(Locale.getDefault());
    }

    // ---- dates ----

    /** A server date ("yyyy-MM-dd", optionally followed by a time) in the user's medium date format. */
    public static String formatDate(Context context, String date) {
        Date parsed = parseDate(date);
        if (parsed == null) {
            return date;
        }
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(parsed);
    }

    /** How long ago "then" was, seen from "now" ("5 min", "3 h", "2 days"); seconds or milliseconds. */
    public static String getTimeAgo(Context context, long now, long then) {
        long nowSeconds = now > 100000000000L ? now / 1000 : now;
        long thenSeconds = then > 100000000000L ? then / 1000 : then;
        long seconds = Math.max(0, nowSeconds - thenSeconds);
        if (seconds < 60) {
            return context.getString(R.string.core_ago_seconds, seconds);
        } else if (seconds < 3600) {
            return context.getString(R.string.core_ago_minutes, seconds / 60);
        } else if (seconds < 86400) {
            return context.getString(R.string.core_ago_hours, seconds / 3600);
        }
        return context.getString(R.string.core_ago_days, seconds / 86400);
    }

    /** A 0-based month (DatePicker) as the two-digit month number, "01".."12". */
    public static String formatMonth(int month) {
        return String.format(Locale.US, "%02d", month + 1);
    }

    /** A minute as two digits, "00".."59". */
    public static String formatMinute(int minute) {
        return String.format(Locale.US, "%02d", minute);
    }

    /** The name of a 0-based month in the user's language. */
    public static String getMonthName(Context context, int month) {
        return new DateFormatSymbols(Locale.getDefault()).getMonths()[month];
    }

    /** Whole years from one date to another (an age). */
    public static int yearsBetween(Date from, Date to) {
        Calendar start = Calendar.getInstance();
        start.setTime(from);
        Calendar end = Calendar.getInstance();
        end.setTime(to);
        int years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
        if (end.get(Calendar.MONTH) < start.get(Calendar.MONTH)
                || (end.get(Calendar.MONTH) == start.get(Calendar.MONTH)
                && end.get(Calendar.DAY_OF_MONTH) < start.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return years;
    }

    /** The range of the last given days up to today, "yyyy-MM-dd/yyyy-MM-dd". */
    public static String getDateRange(int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        String end = format.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return format.format(calendar.getTime()) + "/" + end;
    }

    /** A time in seconds as "m:ss" or "h:mm:ss"; any other text is returned as it is. */
    public static String formatTime(String time) {
        if (time == null || !time.trim().matches("\\d+")) {
            return time;
        }
        long seconds = Long.parseLong(time.trim());
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private static Date parseDate(String date) {
        if (!isNotEmpty(date)) {
            return null;
        }
        String[] parts = date.trim().split("[ T]")[0].split("-");
        if (parts.length != 3) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
            return calendar.getTime();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- sports ----

    /** The sport's row in the tables, 0 for a number they don't hold. */
    private static int sport(int sportId) {
        for (int i = 1; i < SPORT_IDS.length; i++) {
            if (SPORT_IDS[i] == sportId) {
                return i;
            }
        }
        return 0;
    }

    public static String getSportName(Context context, int sportId) {
        return context.getString(SPORT_NAMES[sport(sportId)]);
    }

    /** The sport as a plain ASCII word, for analytics. */
    public static String getSportSlug(int sportId) {
        return SPORT_SLUGS[sport(sportId)];
    }

    public static int getSportIcon(int sportId) {
        return SPORT_ICONS[SPORT_ART[sport(sportId)]];
    }

    public static int getSportBackground(int sportId) {
        return SPORT_BACKGROUNDS[SPORT_ART[sport(sportId)]];
    }

    /** What a score counts in this sport: goals, points or sets. */
    public static String getScoreTypeName(Context context, int sportId) {
        return context.getString(SCORE_TYPES[sport(sportId)]);
    }

    // ---- search, places ----

    public static int getCategoryIcon(int category) {
        if (category == CATEGORY_ORGANIZER) {
            return R.drawable.core_category_organizer;
        } else if (category == CATEGORY_COMPETITION) {
            return R.drawable.core_category_competition;
        }
        return R.drawable.core_sport_icon_0;
    }

    public static String getCategoryName(Context context, int category) {
        if (category == CATEGORY_ORGANIZER) {
            return context.getString(R.string.core_category_organizer);
        } else if (category == CATEGORY_COMPETITION) {
            return context.getString(R.string.core_category_competition);
        }
        return "";
    }

    /** The app's text for a place key the server sends (a string resource name), or the key itself. */
    public static String getLocalizedLocation(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : key;
    }

    // ---- lists ----

    /** Makes a ListView inside a scrolling view as tall as all its rows. */
    public static void setListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // A list not laid out yet (a row's list while its row is being made) will have at most the screen's width.
        int listWidth = listView.getWidth() > 0 ? listView.getWidth() : listView.getResources().getDisplayMetrics().widthPixels;
        int width = View.MeasureSpec.makeMeasureSpec(listWidth, View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            if (row.getLayoutParams() == null) {
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    // ---- dialogs ----

    /** Tells a guest that this needs an account, and offers the sign-in screen. */
    public static void showLoginRequired(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.core_login_required)
                .setPositiveButton(R.string.core_sign_in, (dialog, which) -> activity.startActivity(
                        new Intent().setClassName(activity, "com.bellarel.app.login.PreLogin")))
                .setNegativeButton(R.string.core_cancel, null)
                .show();
    }

    public static void showPremiumDialog(Activity activity) {
        showMessage(activity, R.string.core_premium_only);
    }

    public static void showRestrictedMessage(Activity activity) {
        showMessage(activity, R.string.core_restricted);
    }

    public static void showAlreadyLinked(Activity activity) {
        showMessage(activity, R.string.core_already_linked);
    }

    private static void showMessage(Activity activity, int message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.core_accept, null).show();
    }

    // ---- device calendar ----

    /** Adds the match to the device calendar and remembers the event under the match id. */
    public static void saveMatch(Activity activity, Match match) {
        Date day = parseDate(match.getDate());
        if (day == null) {
            return;
        }
        Calendar start = Calendar.getInstance();
        start.setTime(day);
        String time = match.getTime();
        if (isNotEmpty(time)) {
            String[] hm = time.trim().split(":");
            try {
                start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0].trim()));
                start.set(Calendar.MINUTE, hm.length > 1 ? Integer.parseInt(hm[1].trim()) : 0);
            } catch (NumberFormatException e) {
                AppLog.warn("StringUtils", "match time " + time);
            }
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId(activity));
        values.put(CalendarContract.Events.TITLE,
                activity.getString(R.string.core_match_of, getSportName(activity, match.getSportId())));
        values.put(CalendarContract.Events.EVENT_LOCATION, match.getPlace());
        values.put(CalendarContract.Events.DTSTART, start.getTimeInMillis());
        values.put(CalendarContract.Events.DTEND, start.getTimeInMillis() + 3600000L);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri uri = activity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        if (uri != null) {
            events(activity).edit().putLong(String.valueOf(match.getId()), Long.parseLong(uri.getLastPathSegment())).apply();
        }
    }

    /** Removes the match's event, if one was added, from the device calendar. */
    public static void deleteCalendarEvent(Activity activity, int matchId) {
        SharedPreferences events = events(activity);
        long eventId = events.getLong(String.valueOf(matchId), -1);
        if (eventId < 0) {
            return;
        }
        activity.getContentResolver().delete(
                Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI, String.valueOf(eventId)), null, null);
        events.edit().remove(String.valueOf(matchId)).apply();
    }

    private static SharedPreferences events(Context context) {
        return context.getSharedPreferences(CALENDAR_PREFS, Context.MODE_PRIVATE);
    }

    /** The calendar the user picked, else the device's first calendar. */
    private static long calendarId(Context context) {
        int chosen = AppBellarel.getInstance().getIdCalendar();
        if (chosen > 0) {
            return chosen;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
