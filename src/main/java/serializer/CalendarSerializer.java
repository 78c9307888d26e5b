/*
 * Plugs into kotlinx.serialization as a string-kind serializer for Calendar. deserialize parses
 * with the offset pattern and serialize formats in UTC, each making its own SimpleDateFormat per
 * call, since that class keeps mutable state.
 */
package serializer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

/**
 * A date and time as the server writes it, ISO 8601 text with its offset ("2026-10-03T10:00:00Z"),
 * read into a Calendar of the device's time zone; written back in UTC.
 */
public final class CalendarSerializer implements KSerializer<Calendar> {

    /**
     * The single instance; the constructor is private.
     */
    public static final CalendarSerializer INSTANCE = new CalendarSerializer();

    /**
     * XXX reads an offset such as +02:00 or Z. Text without an offset, or with fractional seconds
     * before it, fails to parse and ends in SerializationException.
     */
    private static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ssXXX";
    private static final SerialDescriptor DESCRIPTOR =
            SerialDescriptorsKt.PrimitiveSerialDescriptor("Calendar", PrimitiveKind.STRING.INSTANCE);

    private CalendarSerializer() {
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public Calendar deserialize(Decoder decoder) {
        String text = decoder.decodeString();
        try {
            // Calendar.getInstance uses the device's default zone, so the parsed instant is read
            // in local time; 10:00:00Z on a device at +02:00 gives HOUR_OF_DAY 12.
            Calendar date = Calendar.getInstance();
            date.setTime(new SimpleDateFormat(PATTERN, Locale.ROOT).parse(text));
            return date;
        } catch (ParseException e) {
            throw new SerializationException("Not a date: " + text, e);
        }
    }

    @Override
    public void serialize(Encoder encoder, Calendar value) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.ROOT);
        // Writing in UTC makes the output end in Z: local 12:00 at +02:00 becomes T10:00:00Z.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        encoder.encodeString(format.format(value.getTime()));
    }
}
