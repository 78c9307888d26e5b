package util;

import java.util.Calendar;

/** Fields of a Calendar, read in its own time zone. */
public class CalendarUtils {

    private CalendarUtils() {
    }

    public static int hour(Calendar date) {
        return date.get(Calendar.HOUR_OF_DAY);
    }

    public static int minute(Calendar date) {
        return date.get(Calendar.MINUTE);
    }
}
