/*
 * Holds one followed match as an immutable value: the match with its status, date and results,
 * optional home and away teams, a round, a group, a tournament and a discipline, each a nested
 * value type. Each type has a singleton serializer reached through its Companion. Deserialize
 * reads elements by index and sets one bit per element in a seen mask. It passes that mask to the
 * type's constructor, which throws when a required bit is missing and sets absent optional fields
 * to null. Serialize writes every element back in the same index order. The outer class also
 * derives a score string and an hour:minute label from the match.
 */
package app.match;

import util.CalendarUtils;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import kotlinx.serialization.builtins.BuiltinSerializersKt;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import serializer.CalendarSerializer;

/**
 * Top-level value with one constructor, the seen-mask one. Equals, hashCode and toString cover all
 * seven fields, so two instances decoded from identical input compare equal.
 */
@Serializable
public final class FollowingMatch {

    /**
     * Shared Companion whose serializer() hands out the FollowingMatchSerializer singleton.
     */
    public static final FollowingMatch.Companion Companion = new FollowingMatch.Companion(null);
    /**
     * Required element 0. The constructor's mask check ensures it was read, so getScore and
     * formatMatchTime dereference it without a null test.
     */
    private final FollowingMatch.Match match;
    /**
     * Optional element 1. It is null both when the key is absent and when the input gives an
     * explicit null.
     */
    private final FollowingMatch.Team homeTeam;
    private final FollowingMatch.Team awayTeam;
    /**
     * Round and group have the same id and name shape and are read by one shared IdName
     * serializer.
     */
    private final FollowingMatch.IdName round;
    private final FollowingMatch.IdName group;
    private final FollowingMatch.Tournament tournament;
    private final FollowingMatch.Discipline discipline;

    /**
     * Builds an instance from decoded values. Bit 1 << i of seen0 is set for each element index i
     * that was actually read, and the marker argument only separates this signature from other
     * constructors.
     */
    public FollowingMatch(int seen0, FollowingMatch.Match match, FollowingMatch.Team homeTeam,
                          FollowingMatch.Team awayTeam, FollowingMatch.IdName round, FollowingMatch.IdName group,
                          FollowingMatch.Tournament tournament, FollowingMatch.Discipline discipline,
                          SerializationConstructorMarker serializationConstructorMarker) {
        // 121 marks the required fields: match, round, group, tournament and discipline
        if (121 != (seen0 & 121)) {
            // Throws and names each required field whose bit is missing. For example, seen0 = 113
            // lacks bit 8, so 113 & 121 = 113, not 121, and round is reported.
            PluginExceptionsKt.throwMissingFieldException(seen0, 121, FollowingMatchSerializer.INSTANCE.getDescriptor());
        }
        this.match = match;
        // Bit 2 is element 1, home_team. When it was never read, the field is forced to null
        // rather than taking whatever argument was passed.
        if ((seen0 & 2) == 0) {
            this.homeTeam = null;
        } else {
            this.homeTeam = homeTeam;
        }

        // Bit 4 is element 2, away_team, handled the same way as the home team.
        if ((seen0 & 4) == 0) {
            this.awayTeam = null;
        } else {
            this.awayTeam = awayTeam;
        }

        // The remaining fields are required, so they are copied directly once the mask check above
        // has passed.
        this.round = round;
        this.group = group;
        this.tournament = tournament;
        this.discipline = discipline;
    }

    public final FollowingMatch.Team getAwayTeam() {
        return this.awayTeam;
    }

    public final FollowingMatch.Team getHomeTeam() {
        return this.homeTeam;
    }

    public final FollowingMatch.Match getMatch() {
        return this.match;
    }

    /**
     * Joins the two results with a hyphen, so results 2 and 1 give "2-1". If either result is
     * null, the whole score is null and a half string such as "2-null" never appears.
     */
    public final String getScore() {
        return this.match.getHomeTeamResult() != null && this.match.getAwayTeamResult() != null
                ? this.match
                .getHomeTeamResult() + "-" + this.match.getAwayTeamResult()
                : null;
    }

    public final FollowingMatch.IdName getRound() {
        return this.round;
    }

    /**
     * Returns the match start as zero-padded hour and minute text, or null when the match has no
     * date.
     */
    public final String formatMatchTime() {

        Calendar date = this.match.getDate();
        String formatted = null;
        if (date != null) {

            // Locale.ROOT keeps the formatted digits independent of the default locale of the
            // running system.
            Locale locale = Locale.ROOT;
            String pattern = "%02d:%02d";

            // The %02d pattern pads single digits, so if CalendarUtils reports hour 9 and minute 5
            // the result is "09:05".
            Object[] args = {Integer.valueOf(CalendarUtils.hour(date)), Integer.valueOf(CalendarUtils
                    .minute(date))};
            // The two-element argument array is copied into a new array of length 2 and passed as
            // the varargs of String.format.
            formatted = String.format(locale, pattern, Arrays.copyOf(args, 2));
            // Asserts that the formatted string is non-null and throws NullPointerException
            // otherwise. String.format does not return null.
            Intrinsics.checkNotNullExpressionValue(formatted, "format(locale, this, *args)");
        }
        return formatted;
    }

    public final FollowingMatch.Tournament getTournament() {
        return this.tournament;
    }


    /**
     * Compares fields in declaration order and returns false at the first mismatch.
     * Intrinsics.areEqual treats two nulls as equal, so two instances with no away team agree on
     * that field.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof FollowingMatch)) {
            return false;
        } else {

            if (!Intrinsics.areEqual(this.match, ((FollowingMatch) other).match)) {
                return false;
            } else if (!Intrinsics.areEqual(this.homeTeam, ((FollowingMatch) other).homeTeam)) {
                return false;
            } else if (!Intrinsics.areEqual(this.awayTeam, ((FollowingMatch) other).awayTeam)) {
                return false;
            } else if (!Intrinsics.areEqual(this.round, ((FollowingMatch) other).round)) {
                return false;
            } else if (!Intrinsics.areEqual(this.group, ((FollowingMatch) other).group)) {
                return false;
            } else if (!Intrinsics.areEqual(this.tournament, ((FollowingMatch) other).tournament)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.discipline, ((FollowingMatch) other).discipline);
            }
        }
    }


    @Override
    public int hashCode() {
        // Folds each field into the result with multiplier 31. The required match is hashed
        // directly, while each team contributes 0 when absent.
        int result = this.match.hashCode();
        result *= 31;
        FollowingMatch.Team team = this.homeTeam;
        // Starts at 0 so that a null awayTeam adds nothing to the fold.
        int awayHash = 0;
        int homeHash = team != null ? team.hashCode() : 0;
        result = (result + homeHash) * 31;
        team = this.awayTeam;
        if (team != null) {
            awayHash = team.hashCode();
        }

        // Round, group, tournament and discipline are required fields and are hashed without a
        // null guard. Each is multiplied in turn, and discipline is the last term with no trailing
        // multiply.
        result = ((((result + awayHash) * 31 + this.round.hashCode()) * 31 + this.group.hashCode()) * 31 + this.tournament
                .hashCode()) * 31 + this.discipline.hashCode();
        return result;
    }


    @Override
    public String toString() {
        // Embeds each nested value's own toString, giving a nested text such as
        // "match=Match(id=..., status=...)".
        return "FollowingMatch(match=" + this.match + ", homeTeam=" + this.homeTeam + ", awayTeam=" + this.awayTeam
                + ", round=" + this.round + ", group=" + this.group + ", tournament=" + this.tournament
                + ", discipline=" + this.discipline + ")";
    }

    /**
     * Match record with a required id and status, an optional date, and two nullable integer
     * results.
     */
    @Serializable
    public static final class Match {
        /**
         * Companion whose serializer() returns the MatchSerializer singleton.
         */
        public static final FollowingMatch.Match.Companion Companion = new FollowingMatch.Match.Companion(null);
        private final String id;
        /**
         * Nullable start time, encoded and decoded through CalendarSerializer and read by
         * formatMatchTime.
         */
        private final Calendar date;
        private final FollowingMatch.Match.Status status;
        /**
         * Null when home_team_result is absent or null. getScore needs both results to be
         * non-null.
         */
        private final Integer homeTeamResult;
        private final Integer awayTeamResult;

        /**
         * Mask 5 requires bit 1 (id) and bit 4 (status). Bits 2, 8 and 16 decide whether date and
         * the two results keep their decoded values or become null.
         */
        public Match(int seen0, String id, @Serializable(with = CalendarSerializer.class) Calendar date,
                     FollowingMatch.Match.Status status, Integer homeTeamResult,
                     Integer awayTeamResult, SerializationConstructorMarker serializationConstructorMarker) {
            // For example, seen0 = 3 has no status bit. Then 3 & 5 = 1, not 5, and status is
            // reported missing.
            if (5 != (seen0 & 5)) {
                PluginExceptionsKt.throwMissingFieldException(seen0, 5, FollowingMatch.Match.MatchSerializer.INSTANCE.getDescriptor());
            }
            this.id = id;
            // Bit 2 is element 1, the date. If it was not read, the field becomes null.
            if ((seen0 & 2) == 0) {
                this.date = null;
            } else {
                this.date = date;
            }

            this.status = status;
            // Bits 8 and 16 are elements 3 and 4, the home and away results.
            if ((seen0 & 8) == 0) {
                this.homeTeamResult = null;
            } else {
                this.homeTeamResult = homeTeamResult;
            }

            if ((seen0 & 16) == 0) {
                this.awayTeamResult = null;
            } else {
                this.awayTeamResult = awayTeamResult;
            }
        }

        public final Integer getAwayTeamResult() {
            return this.awayTeamResult;
        }

        public final Calendar getDate() {
            return this.date;
        }

        public final Integer getHomeTeamResult() {
            return this.homeTeamResult;
        }

        public final String getId() {
            return this.id;
        }

        public final FollowingMatch.Match.Status getStatus() {
            return this.status;
        }


        /**
         * Status is compared with != because each enum constant is a single instance. Id, date and
         * both results go through the null-safe Intrinsics.areEqual.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof FollowingMatch.Match)) {
                return false;
            } else {

                if (!Intrinsics.areEqual(this.id, ((FollowingMatch.Match) other).id)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.date, ((FollowingMatch.Match) other).date)) {
                    return false;
                } else if (this.status != ((FollowingMatch.Match) other).status) {
                    return false;
                } else if (!Intrinsics.areEqual(this.homeTeamResult, ((FollowingMatch.Match) other).homeTeamResult)) {
                    return false;
                } else {
                    return Intrinsics.areEqual(this.awayTeamResult, ((FollowingMatch.Match) other).awayTeamResult);
                }
            }
        }

        /**
         * Returns a hash code value for the object.
         */
        @Override
        public int hashCode() {
            // Uses the same 31-based fold as the outer class. A null date or null result counts as
            // 0.
            int result = this.id.hashCode();
            result *= 31;
            Calendar calendar = this.date;
            int awayHash = 0;
            int partHash = calendar != null ? calendar.hashCode() : 0;

            // Adds the status constant's hashCode, which for an enum is its identity hash, then
            // multiplies ready for the home result.
            result = (((result + partHash) * 31 + this.status.hashCode()) * 31);

            Integer teamResult = this.homeTeamResult;
            partHash = teamResult != null ? teamResult.hashCode() : 0;

            // A null home result contributes 0 here before the next multiply.
            result = (result + partHash) * 31;

            teamResult = this.awayTeamResult;
            if (teamResult != null) {
                awayHash = teamResult.hashCode();
            }

            // The away result is the last term, so it is added with no further multiply.
            result += awayHash;
            return result;
        }

        /**
         * Returns a string representation of the object.
         */
        @Override
        public String toString() {
            // Lists every field by name, with the date shown through Calendar's own toString.
            return "Match(id=" + this.id + ", date=" + this.date + ", status=" + this.status + ", homeTeamResult=" + this.homeTeamResult + ", awayTeamResult=" + this.awayTeamResult + ")";
        }

        /**
         * Match states. The order of the constants must match the name array in
         * StatusEntriesProvider, which pairs names with constants by position.
         */
        @Serializable
        public enum Status {
            /**
             * Has the serial name "finished". In the same way, FINISHED_WITHOUT_PLAYING has the
             * serial name "finished_without_playing".
             */
            FINISHED,
            CANCELED,
            PENDING,
            FINISHED_WITHOUT_PLAYING,
            POSTPONED;

            public static final FollowingMatch.Match.Status.Companion Companion = new FollowingMatch.Match.Status.Companion(null);
            /**
             * The serializer is built on first use. In PUBLICATION mode, threads that race may
             * each run StatusEntriesProvider, but all callers then see the one value that was
             * stored first.
             */
            private static final Lazy<KSerializer<Object>> lazySerializer$delegate = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, StatusEntriesProvider.INSTANCE);

            /**
             * Exposes the raw Lazy holder so that Companion.serializer can unwrap it.
             */
            public static final Lazy getLazySerializer() {
                return lazySerializer$delegate;
            }


            public static final class Companion {
                private Companion() {
                }


                /**
                 * Unwraps the lazy holder and casts the result. The first call triggers
                 * StatusEntriesProvider.invoke.
                 */
                public final KSerializer<FollowingMatch.Match.Status> serializer() {
                    return (KSerializer) Status.getLazySerializer().getValue();
                }

                /**
                 * The marker argument only tells this public constructor apart from the private
                 * one it delegates to. The enum's static Companion field is the one caller shown.
                 */
                public Companion(DefaultConstructorMarker $constructor_marker) {
                    this();
                }
            }
        }

        /**
         * Singleton serializer for Match. It is reached through Match.Companion.serializer() and
         * is used by FollowingMatchSerializer for element 0.
         */
        public static final class MatchSerializer implements GeneratedSerializer<FollowingMatch.Match> {
            public static final FollowingMatch.Match.MatchSerializer INSTANCE;
            public static final SerialDescriptor descriptor;

            @Override
            public KSerializer<?>[] typeParametersSerializers() {
                // Match has no type parameters, so this defers to the interface's default.
                return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
            }

            @Override
            public KSerializer<?>[] childSerializers() {
                // Holds one serializer per element index, in the same order as the descriptor's
                // addElement calls. Date and both results are wrapped as nullable so that null
                // values survive a round trip.
                KSerializer[] result = new KSerializer[5];
                result[0] = StringSerializer.INSTANCE;
                result[1] = BuiltinSerializersKt.getNullable(CalendarSerializer.INSTANCE);
                result[2] = FollowingMatch.Match.Status.Companion.serializer();
                IntSerializer intSerializer = IntSerializer.INSTANCE;

                result[3] = BuiltinSerializersKt.getNullable(intSerializer);
                result[4] = BuiltinSerializersKt.getNullable(intSerializer);
                return result;
            }

            @Override
            public FollowingMatch.Match deserialize(Decoder decoder) {
                Intrinsics.checkNotNullParameter(decoder, "decoder");
                SerialDescriptor descriptor = this.getDescriptor();
                // Opens the nested structure. Both return paths call endStructure on the same
                // descriptor before building the result.
                CompositeDecoder input = decoder.beginStructure(descriptor);
                // Declared before the branch because both branches assign it. The other locals
                // belong to one branch each.
                Object date = null;
                // In sequential mode, all five elements arrive in index order without keys. Each
                // is read once, and the mask is set to 31, all five bits.
                if (input.decodeSequentially()) {


                    String id = input.decodeStringElement(descriptor, 0);

                    // A null in the input stays null. The last argument is the previous value, and
                    // there is none yet.
                    date = input.decodeNullableSerializableElement(descriptor, 1, CalendarSerializer.INSTANCE, null);
                    Object status = input.decodeSerializableElement(descriptor, 2, FollowingMatch.Match.Status.Companion.serializer(), null);
                    Object homeTeamResult = input.decodeNullableSerializableElement(descriptor, 3, IntSerializer.INSTANCE, null);
                    Object awayTeamResult = input.decodeNullableSerializableElement(descriptor, 4, IntSerializer.INSTANCE, null);
                    input.endStructure(descriptor);
                    // Mask 31 marks every element as seen, so the constructor keeps each decoded
                    // value, nulls included.
                    return new FollowingMatch.Match(31, id, (Calendar) date, (FollowingMatch.Match.Status) status, (Integer) homeTeamResult, (Integer) awayTeamResult, null);
                } else {
                    String id = null;

                    Object status = null;
                    Object homeTeamResult = null;
                    Object awayTeamResult = null;
                    // Collects bit 1 << index for each element actually read. Duplicates set the
                    // same bit again.
                    int seen = 0;
                    boolean reading = true;

                    while (reading) {

                        // Returns the next element index, or -1 at the end of the structure. Any
                        // value outside -1 to 4, such as the decoder's code for an unknown key,
                        // reaches the default case and throws UnknownFieldException.
                        int index = input.decodeElementIndex(descriptor);
                        switch (index) {
                            case -1:
                                reading = false;
                                break;
                            case 0:
                                id = input.decodeStringElement(descriptor, 0);
                                seen |= 1;
                                break;
                            case 1:
                                // The current date is passed as the previous value, so a repeated
                                // key is decoded with the earlier value in hand. The returned
                                // value replaces it.
                                date = input.decodeNullableSerializableElement(descriptor, 1, CalendarSerializer.INSTANCE, date);
                                seen |= 2;
                                break;
                            case 2:
                                status = input.decodeSerializableElement(descriptor, 2, FollowingMatch.Match.Status.Companion.serializer(), status);
                                seen |= 4;
                                break;
                            case 3:
                                homeTeamResult = input.decodeNullableSerializableElement(descriptor, 3, IntSerializer.INSTANCE, homeTeamResult);
                                seen |= 8;
                                break;
                            case 4:
                                awayTeamResult = input.decodeNullableSerializableElement(descriptor, 4, IntSerializer.INSTANCE, awayTeamResult);
                                seen |= 16;
                                break;
                            default:
                                throw new UnknownFieldException(index);
                        }
                    }

                    input.endStructure(descriptor);
                    // The constructor throws if required bits are missing. For example, input with
                    // only id and date gives seen = 3, and 3 & 5 = 1, so status is reported
                    // missing.
                    return new FollowingMatch.Match(seen, id, (Calendar) date, (FollowingMatch.Match.Status) status, (Integer) homeTeamResult, (Integer) awayTeamResult, null);
                }
            }

            /**
             * Writes all five elements in index order. Nullable ones go to the encoder even when
             * null, and the encoder decides how a null appears in the output.
             */
            @Override
            public void serialize(Encoder encoder, FollowingMatch.Match value) {
                SerialDescriptor descriptor = this.getDescriptor();
                CompositeEncoder output = encoder.beginStructure(descriptor);
                output.encodeStringElement(descriptor, 0, value.id);
                output.encodeNullableSerializableElement(descriptor, 1, CalendarSerializer.INSTANCE, value.date);
                output.encodeSerializableElement(descriptor, 2, FollowingMatch.Match.Status.Companion.serializer(), value.status);
                output.encodeNullableSerializableElement(descriptor, 3, IntSerializer.INSTANCE, value.homeTeamResult);
                output.encodeNullableSerializableElement(descriptor, 4, IntSerializer.INSTANCE, value.awayTeamResult);
                output.endStructure(descriptor);
            }

            /**
             * Private, so INSTANCE is the only instance.
             */
            private MatchSerializer() {
            }

            @Override
            public SerialDescriptor getDescriptor() {
                return descriptor;
            }

            static {
                // Runs once when the class loads. INSTANCE is assigned first, and the descriptor
                // receives the same serializer object so it can read element types from
                // childSerializers.
                MatchSerializer serializer = new MatchSerializer();
                INSTANCE = serializer;
                PluginGeneratedSerialDescriptor generated = new PluginGeneratedSerialDescriptor("com.bellarel.app.poko.FollowingMatch.Match", serializer, 5);
                // The order of the addElement calls fixes indices 0 to 4. The boolean marks
                // optional elements: date and both results, indices 1, 3 and 4, which leaves bits
                // 1 and 4 required, as in mask 5.
                generated.addElement("id", false);
                generated.addElement("date", true);
                generated.addElement("status", false);
                // Serial names use snake_case, so the input key is home_team_result while the
                // field is homeTeamResult.
                generated.addElement("home_team_result", true);
                generated.addElement("away_team_result", true);
                descriptor = generated;
            }
        }

        public static final class Companion {
            private Companion() {
            }

            /**
             * Returns the shared singleton rather than building a serializer per call.
             */
            public final KSerializer<FollowingMatch.Match> serializer() {
                return FollowingMatch.Match.MatchSerializer.INSTANCE;
            }

            public Companion(DefaultConstructorMarker $constructor_marker) {
                this();
            }
        }
    }

    /**
     * Tournament record. All three fields are required, and none is nullable.
     */
    @Serializable
    public static final class Tournament {
        public static final FollowingMatch.Tournament.Companion Companion = new FollowingMatch.Tournament.Companion(null);
        private final String id;
        private final String name;
        /**
         * Plain int, so it cannot be null. The decoding loop starts it at 0 until element 2 is
         * read.
         */
        private final int type;

        /**
         * Mask 7 requires id, name and type. For example, seen0 = 3 lacks bit 4, so type is
         * reported missing.
         */
        public Tournament(int seen0, String id, String name, int type, SerializationConstructorMarker serializationConstructorMarker) {
            if (7 != (seen0 & 7)) {
                PluginExceptionsKt.throwMissingFieldException(seen0, 7, FollowingMatch.Tournament.TournamentSerializer.INSTANCE.getDescriptor());
            }
            this.id = id;
            this.name = name;
            this.type = type;
        }

        public final String getId() {
            return this.id;
        }

        public final String getName() {
            return this.name;
        }

        public final int getType() {
            return this.type;
        }


        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof FollowingMatch.Tournament)) {
                return false;
            } else {

                if (!Intrinsics.areEqual(this.id, ((FollowingMatch.Tournament) other).id)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.name, ((FollowingMatch.Tournament) other).name)) {
                    return false;
                } else {
                    // The int type is compared by value after id and name have matched.
                    return this.type == ((FollowingMatch.Tournament) other).type;
                }
            }
        }


        @Override
        public int hashCode() {
            // Folds id, then name, then adds the raw type. For example, type 2 adds exactly 2
            // after the two multiplications by 31.
            return (this.id.hashCode() * 31 + this.name.hashCode()) * 31 + this.type;
        }


        @Override
        public String toString() {
            return "Tournament(id=" + this.id + ", name=" + this.name + ", type=" + this.type + ")";
        }

        public static final class Companion {
            private Companion() {
            }

            /**
             * Returns the TournamentSerializer singleton.
             */
            public final KSerializer<FollowingMatch.Tournament> serializer() {
                return FollowingMatch.Tournament.TournamentSerializer.INSTANCE;
            }

            public Companion(DefaultConstructorMarker $constructor_marker) {
                this();
            }
        }

        /**
         * Singleton serializer for Tournament, used by FollowingMatchSerializer for element 5.
         */
        public static final class TournamentSerializer implements GeneratedSerializer<FollowingMatch.Tournament> {
            public static final FollowingMatch.Tournament.TournamentSerializer INSTANCE;
            public static final SerialDescriptor descriptor;

            @Override
            public KSerializer<?>[] typeParametersSerializers() {
                return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
            }

            @Override
            public KSerializer<?>[] childSerializers() {
                // Element types in index order: two strings, then an int, matching the descriptor.
                KSerializer[] result = new KSerializer[3];
                StringSerializer stringSerializer = StringSerializer.INSTANCE;

                result[0] = stringSerializer;
                result[1] = stringSerializer;
                result[2] = IntSerializer.INSTANCE;
                return result;
            }

            @Override
            public FollowingMatch.Tournament deserialize(Decoder decoder) {
                Intrinsics.checkNotNullParameter(decoder, "decoder");
                SerialDescriptor descriptor = this.getDescriptor();
                CompositeDecoder input = decoder.beginStructure(descriptor);
                String id;
                String name;
                int seen;
                // Sequential mode reads id, name and type by position and marks all three as seen
                // with mask 7.
                if (input.decodeSequentially()) {
                    id = input.decodeStringElement(descriptor, 0);
                    name = input.decodeStringElement(descriptor, 1);
                    int type = input.decodeIntElement(descriptor, 2);
                    seen = 7;
                    input.endStructure(descriptor);
                    return new Tournament(seen, id, name, type, null);
                } else {
                    id = null;

                    name = null;
                    // Stays 0 unless element 2 is read. If it never is, the constructor throws, so
                    // the 0 is never kept.
                    int type = 0;
                    boolean reading = true;

                    seen = 0;
                    while (reading) {
                        // Returns -1 when the structure ends, or else the index of the next
                        // element present in the input.
                        int index = input.decodeElementIndex(descriptor);
                        switch (index) {

                            case -1:
                                reading = false;

                                break;
                            case 0:
                                id = input.decodeStringElement(descriptor, 0);
                                seen |= 1;

                                break;
                            case 1:
                                name = input.decodeStringElement(descriptor, 1);
                                seen |= 2;
                                break;
                            case 2:
                                type = input.decodeIntElement(descriptor, 2);
                                seen |= 4;
                                break;
                            default:

                                // Any index outside 0 to 2 other than -1 aborts decoding.
                                throw new UnknownFieldException(index);
                        }

                    }

                    input.endStructure(descriptor);

                    // The seen mask goes to the constructor, which enforces mask 7.
                    return new Tournament(seen, id, name, type, null);
                }
            }

            @Override
            public void serialize(Encoder encoder, FollowingMatch.Tournament value) {
                SerialDescriptor descriptor = this.getDescriptor();
                CompositeEncoder output = encoder.beginStructure(descriptor);
                output.encodeStringElement(descriptor, 0, value.id);
                output.encodeStringElement(descriptor, 1, value.name);
                // Type is written as a plain int element, with no nullable wrapper.
                output.encodeIntElement(descriptor, 2, value.type);
                output.endStructure(descriptor);
            }

            private TournamentSerializer() {
            }

            @Override
            public SerialDescriptor getDescriptor() {
                return descriptor;
            }

            static {
                TournamentSerializer serializer = new TournamentSerializer();

                INSTANCE = serializer;
                PluginGeneratedSerialDescriptor generated = new PluginGeneratedSerialDescriptor("com.bellarel.app.poko.FollowingMatch.Tournament", serializer, 3);

                generated.addElement("id", false);

                generated.addElement("name", false);

                // All three elements are marked non-optional, in line with mask 7.
                generated.addElement("type", false);
                descriptor = generated;
            }
        }
    }

    /**
     * Wraps a single required int id. It has no getter of its own and is used here only through
     * equals, hashCode, toString and its serializer.
     */
    @Serializable
    public static final class Discipline {
        public static final FollowingMatch.Discipline.Companion Companion = new FollowingMatch.Discipline.Companion(null);
        private final int id;

        /**
         * Mask 1 requires element 0, the only field.
         */
        public Discipline(int seen0, int id, SerializationConstructorMarker serializationConstructorMarker) {
            if (1 != (seen0 & 1)) {
                PluginExceptionsKt.throwMissingFieldException(seen0, 1, FollowingMatch.Discipline.DisciplineSerializer.INSTANCE.getDescriptor());
            }
            this.id = id;
        }


        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof FollowingMatch.Discipline)) {
                return false;
            } else {
                // Equal when the int ids match.
                return this.id == ((FollowingMatch.Discipline) other).id;
            }
        }


        @Override
        public int hashCode() {
            // The id itself is the hash, so id 7 hashes to 7.
            return this.id;
        }


        @Override
        public String toString() {
            return "Discipline(id=" + this.id + ")";
        }

        public static final class Companion {
            private Companion() {
            }

            public final KSerializer<FollowingMatch.Discipline> serializer() {
                return FollowingMatch.Discipline.DisciplineSerializer.INSTANCE;
            }

            public Companion(DefaultConstructorMarker $constructor_marker) {
                this();
            }
        }

        public static final class DisciplineSerializer implements GeneratedSerializer<FollowingMatch.Discipline> {
            public static final FollowingMatch.Discipline.DisciplineSerializer INSTANCE;
            public static final SerialDescriptor descriptor;

            @Override
            public KSerializer<?>[] typeParametersSerializers() {
                return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
            }

            @Override
            public KSerializer<?>[] childSerializers() {
                // A single int element.
                return new KSerializer[]{IntSerializer.INSTANCE};
            }


            @Override
            public FollowingMatch.Discipline deserialize(Decoder decoder) {
                Intrinsics.checkNotNullParameter(decoder, "decoder");
                SerialDescriptor descriptor = this.getDescriptor();
                CompositeDecoder input = decoder.beginStructure(descriptor);
                int id;
                int seen;
                // Sequential mode reads the id by position and sets mask 1.
                if (input.decodeSequentially()) {
                    id = input.decodeIntElement(descriptor, 0);
                    seen = 1;
                    input.endStructure(descriptor);
                    return new Discipline(seen, id, null);
                } else {
                    // Starts at 0. If the id is never read, the constructor throws before this
                    // default could be kept.
                    id = 0;
                    boolean reading = true;
                    seen = 0;

                    while (reading) {
                        int index = input.decodeElementIndex(descriptor);
                        switch (index) {

                            case -1:
                                reading = false;
                                break;
                            case 0:
                                id = input.decodeIntElement(descriptor, 0);
                                seen |= 1;
                                break;
                            default:
                                throw new UnknownFieldException(index);

                        }
                    }

                    input.endStructure(descriptor);

                    return new Discipline(seen, id, null);
                }
            }

            @Override
            public void serialize(Encoder encoder, FollowingMatch.Discipline value) {
                SerialDescriptor descriptor = this.getDescriptor();
                CompositeEncoder output = encoder.beginStructure(descriptor);
                // Writes the id as element 0.
                output.encodeIntElement(descriptor, 0, value.id);
                output.endStructure(descriptor);
            }

            private DisciplineSerializer() {
            }

            @Override
            public SerialDescriptor getDescriptor() {
                return descriptor;
            }

            static {
                DisciplineSerializer serializer = new DisciplineSerializer();

                INSTANCE = serializer;
                PluginGeneratedSerialDescriptor generated = new PluginGeneratedSerialDescriptor("com.bellarel.app.poko.FollowingMatch.Discipline", serializer, 1);

                // The only element, non-optional, matching mask 1.
                generated.addElement("id", false);

                descriptor = generated;
            }
        }
    }

    /**
     * Pair of id and name, used for both round and group. Both strings are required.
     */
    @Serializable
    public static final class IdName {
        public static final FollowingMatch.IdName.Companion Companion = new FollowingMatch.IdName.Companion(null);
        private final String id;
        private final String name;

        /**
         * Mask 3 requires both fields. For example, seen0 = 2 means only name was read, so id is
         * reported missing.
         */
        public IdName(int seen0, String id, String name, SerializationConstructorMarker serializationConstructorMarker) {
            if (3 != (seen0 & 3)) {
                PluginExceptionsKt.throwMissingFieldException(seen0, 3, FollowingMatch.IdName.IdNameSerializer.INSTANCE.getDescriptor());
            }
            this.id = id;
            this.name = name;
        }

        /**
         * Only the name has a getter. The id still takes part in equals and hashCode.
         */
        public final String getName() {
            return this.name;
        }


        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof FollowingMatch.IdName)) {
                return false;
            } else {
                if (!Intrinsics.areEqual(this.id, ((FollowingMatch.IdName) other).id)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.name, ((FollowingMatch.IdName) other).name)) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        @Override
        public int hashCode() {
            // Both strings are required, so they are hashed without a null guard.
            return this.id.hashCode() * 31 + this.name.hashCode();
        }


        @Override
        public String toString() {
            return "IdName(id=" + this.id + ", name=" + this.name + ")";
        }

        public static final class Companion {
            private Companion() {
            }

            public final KSerializer<FollowingMatch.IdName> serializer() {
                return FollowingMatch.IdName.IdNameSerializer.INSTANCE;
            }

            public Companion(DefaultConstructorMarker $constructor_marker) {
                this();
            }
        }

        public static final class IdNameSerializer implements GeneratedSerializer<FollowingMatch.IdName> {
            public static final FollowingMatch.IdName.IdNameSerializer INSTANCE;
            public static final SerialDescriptor descriptor;

            @Override
            public KSerializer<?>[] typeParametersSerializers() {
                return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
            }

            @Override
            public KSerializer<?>[] childSerializers() {
                KSerializer stringSerializer = StringSerializer.INSTANCE;
                // The same string serializer instance is used for both elements.
                return new KSerializer[]{stringSerializer, stringSerializer};
            }

            @Override
            public FollowingMatch.IdName deserialize(Decoder decoder) {
                Intrinsics.checkNotNullParameter(decoder, "decoder");
                SerialDescriptor descriptor = this.getDescriptor();
                CompositeDecoder input = decoder.beginStructure(descriptor);
                String id;
                String name;
                int seen;
                // Sequential mode reads id then name by position and sets mask 3.
                if (input.decodeSequentially()) {
                    id = input.decodeStringElement(descriptor, 0);
                    name = input.decodeStringElement(descriptor, 1);
                    seen = 3;
                    input.endStructure(descriptor);
                    return new IdName(seen, id, name, null);
                } else {
                    id = null;
                    name = null;
                    seen = 0;
                    boolean reading = true;

                    while (reading) {

                        int index = input.decodeElementIndex(descriptor);
                        switch (index) {

                            case -1:
                                reading = false;

                                break;
                            case 0:
                                id = input.decodeStringElement(descriptor, 0);
                                seen |= 1;
                                break;
                            case 1:
                                name = input.decodeStringElement(descriptor, 1);
                                seen |= 2;
                                break;
                            default:
                                // Any index other than -1, 0 or 1 aborts decoding.
                                throw new UnknownFieldException(index);
                        }
                    }

                    input.endStructure(descriptor);

                    return new IdName(seen, id, name, null);
                }
            }

            @Override
            public void serialize(Encoder encoder, FollowingMatch.IdName value) {
                SerialDescriptor descriptor = this.getDescriptor();
                CompositeEncoder output = encoder.beginStructure(descriptor);
                // Writes id then name, the same order as the descriptor.
                output.encodeStringElement(descriptor, 0, value.id);
                output.encodeStringElement(descriptor, 1, value.name);
                output.endStructure(descriptor);
            }

            private IdNameSerializer() {
            }

            @Override
            public SerialDescriptor getDescriptor() {
                return descriptor;
            }

            static {
                IdNameSerializer serializer = new IdNameSerializer();

                INSTANCE = serializer;
                PluginGeneratedSerialDescriptor generated = new PluginGeneratedSerialDescriptor("com.bellarel.app.poko.FollowingMatch.IdName", serializer, 2);

                // Both elements are non-optional, matching mask 3.
                generated.addElement("id", false);
                generated.addElement("name", false);

                descriptor = generated;
            }
        }
    }

    /**
     * Team record with a required id and name and an optional avatar.
     */
    @Serializable
    public static final class Team {
        public static final FollowingMatch.Team.Companion Companion = new FollowingMatch.Team.Companion(null);
        private final String id;
        private final String name;
        private final FollowingMatch.Team.Avatar avatar;

        /**
         * Mask 3 requires id and name. Bit 4 decides whether avatar keeps the decoded value or
         * becomes null.
         */
        public Team(int seen0, String id, String name, FollowingMatch.Team.Avatar avatar, SerializationConstructorMarker serializationConstructorMarker) {
            if (3 != (seen0 & 3)) {
                PluginExceptionsKt.throwMissingFieldException(seen0, 3, FollowingMatch.Team.TeamSerializer.INSTANCE.getDescriptor());
            }
            this.id = id;
            this.name = name;
            // Bit 4 is element 2, the avatar.
            if ((seen0 & 4) == 0) {
                this.avatar = null;
            } else {
                this.avatar = avatar;
            }
        }

        public final FollowingMatch.Team.Avatar getAvatar() {
            return this.avatar;
        }

        public final String getName() {
            return this.name;
        }


        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof FollowingMatch.Team)) {
                return false;
            } else {
                if (!Intrinsics.areEqual(this.id, ((FollowingMatch.Team) other).id)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.name, ((FollowingMatch.Team) other).name)) {
                    return false;
                } else {
                    // Avatars are compared with null-safe equality, so two teams without avatars
                    // agree on that field.
                    return Intrinsics.areEqual(this.avatar, ((FollowingMatch.Team) other).avatar);
                }
            }
        }


        @Override
        public int hashCode() {
            // Folds id and name with 31, then leaves room for the avatar term.
            int result = (this.id.hashCode() * 31 + this.name.hashCode()) * 31;
            FollowingMatch.Team.Avatar teamAvatar = this.avatar;
            // A null avatar contributes 0.
            int avatarHash = teamAvatar != null ? teamAvatar.hashCode() : 0;
            return result + avatarHash;
        }


        @Override
        public String toString() {
            return "Team(id=" + this.id + ", name=" + this.name + ", avatar=" + this.avatar + ")";
        }

        /**
         * Holds one required href string.
         */
        @Serializable
        public static final class Avatar {
            public static final FollowingMatch.Team.Avatar.Companion Companion = new FollowingMatch.Team.Avatar.Companion(null);
            private final String href;

            /**
             * Mask 1 requires the href, element 0.
             */
            public Avatar(int seen0, String href, SerializationConstructorMarker serializationConstructorMarker) {
                if (1 != (seen0 & 1)) {
                    PluginExceptionsKt.throwMissingFieldException(seen0, 1, FollowingMatch.Team.Avatar.AvatarSerializer.INSTANCE.getDescriptor());
                }
                this.href = href;
            }

            public final String getHref() {
                return this.href;
            }

            @Override
            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                } else if (!(other instanceof FollowingMatch.Team.Avatar)) {
                    return false;
                } else {

                    // Equal when the two href strings are equal.
                    if (!Intrinsics.areEqual(this.href, ((FollowingMatch.Team.Avatar) other).href)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }

            @Override
            public int hashCode() {
                // The href string's own hash is the whole hash.
                return this.href.hashCode();
            }

            @Override
            public String toString() {
                return "Avatar(href=" + this.href + ")";
            }

            public static final class Companion {
                private Companion() {
                }

                public final KSerializer<FollowingMatch.Team.Avatar> serializer() {
                    return FollowingMatch.Team.Avatar.AvatarSerializer.INSTANCE;
                }

                public Companion(DefaultConstructorMarker $constructor_marker) {
                    this();
                }
            }

            /**
             * Singleton serializer for Avatar, used by TeamSerializer for element 2.
             */
            public static final class AvatarSerializer implements GeneratedSerializer<FollowingMatch.Team.Avatar> {
                public static final FollowingMatch.Team.Avatar.AvatarSerializer INSTANCE;
                public static final SerialDescriptor descriptor;

                @Override
                public KSerializer<?>[] typeParametersSerializers() {
                    return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
                }

                @Override
                public KSerializer<?>[] childSerializers() {
                    return new KSerializer[]{StringSerializer.INSTANCE};
                }

                @Override
                public FollowingMatch.Team.Avatar deserialize(Decoder decoder) {
                    Intrinsics.checkNotNullParameter(decoder, "decoder");
                    SerialDescriptor descriptor = this.getDescriptor();
                    CompositeDecoder input = decoder.beginStructure(descriptor);
                    String href;
                    int seen;
                    // Sequential mode reads the href by position and sets mask 1.
                    if (input.decodeSequentially()) {
                        href = input.decodeStringElement(descriptor, 0);
                        seen = 1;
                        input.endStructure(descriptor);
                        return new Avatar(seen, href, null);
                    } else {
                        href = null;
                        boolean reading = true;
                        seen = 0;

                        while (reading) {

                            int index = input.decodeElementIndex(descriptor);
                            switch (index) {
                                case -1:
                                    reading = false;
                                    break;
                                case 0:
                                    href = input.decodeStringElement(descriptor, 0);
                                    seen |= 1;
                                    break;
                                default:
                                    // Any index other than -1 or 0 aborts decoding.
                                    throw new UnknownFieldException(index);
                            }
                        }

                        input.endStructure(descriptor);

                        return new Avatar(seen, href, null);
                    }
                }

                @Override
                public void serialize(Encoder encoder, FollowingMatch.Team.Avatar value) {
                    SerialDescriptor descriptor = this.getDescriptor();
                    CompositeEncoder output = encoder.beginStructure(descriptor);
                    // Writes the href as element 0.
                    output.encodeStringElement(descriptor, 0, value.href);
                    output.endStructure(descriptor);
                }

                private AvatarSerializer() {
                }

                @Override
                public SerialDescriptor getDescriptor() {
                    return descriptor;
                }

                static {
                    AvatarSerializer serializer = new AvatarSerializer();
                    INSTANCE = serializer;
                    PluginGeneratedSerialDescriptor generated = new PluginGeneratedSerialDescriptor("com.bellarel.app.poko.FollowingMatch.Team.Avatar", serializer, 1);
                    // The only element, non-optional.
                    generated.addElement("href", false);
                    descriptor = generated;
                }
            }
        }

        public static final class Companion {
            private Companion() {
            }

            /**
             * Returns the TeamSerializer singleton.
             */
            public final KSerializer<FollowingMatch.Team> serializer() {
                return FollowingMatch.Team.TeamSerializer.INSTANCE;
            }

            public Companion(DefaultConstructorMarker $constructor_marker) {
                this();
            }
        }

        /**
         * Singleton serializer for Team. FollowingMatchSerializer uses it twice, for home_team and
         * away_team.
         */
        public static final class TeamSerializer implements GeneratedSerializer<FollowingMatch.Team> {
            public static final FollowingMatch.Team.TeamSerializer INSTANCE;
            public static final SerialDescriptor descriptor;

            @Override
            public KSerializer<?>[] typeParametersSerializers() {
                return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
            }

            @Override
            public KSerializer<?>[] childSerializers() {
                KSerializer stringSerializer = StringSerializer.INSTANCE;

                KSerializer avatarSerializer = FollowingMatch.Team.Avatar.AvatarSerializer.INSTANCE;

                // The avatar element is wrapped as nullable so that a null avatar survives a round
                // trip.
                return new KSerializer[]{stringSerializer, stringSerializer, BuiltinSerializersKt.getNullable(avatarSerializer)};
            }

            @Override
            public FollowingMatch.Team deserialize(Decoder decoder) {
                Intrinsics.checkNotNullParameter(decoder, "decoder");
                SerialDescriptor descriptor = this.getDescriptor();
                CompositeDecoder input = decoder.beginStructure(descriptor);
                String id;
                String name;
                int seen;
                if (input.decodeSequentially()) {
                    id = input.decodeStringElement(descriptor, 0);
                    name = input.decodeStringElement(descriptor, 1);
                    Object avatar = input.decodeNullableSerializableElement(descriptor, 2, FollowingMatch.Team.Avatar.AvatarSerializer.INSTANCE, null);
                    // Mask 7 marks id, name and avatar as seen, so a decoded null avatar stays
                    // null.
                    seen = 7;
                    input.endStructure(descriptor);
                    return new Team(seen, id, name, (FollowingMatch.Team.Avatar) avatar, null);
                } else {
                    id = null;
                    name = null;
                    Object avatar = null;
                    seen = 0;
                    boolean reading = true;

                    while (reading) {

                        int index = input.decodeElementIndex(descriptor);
                        switch (index) {

                            case -1:
                                reading = false;

                                break;
                            case 0:
                                id = input.decodeStringElement(descriptor, 0);
                                seen |= 1;

                                break;
                            case 1:
                                name = input.decodeStringElement(descriptor, 1);
                                seen |= 2;

                                break;
                            case 2:
                                // The earlier avatar is passed as the previous value, and the
                                // returned value replaces it.
                                avatar = input.decodeNullableSerializableElement(descriptor, 2, FollowingMatch.Team.Avatar.AvatarSerializer.INSTANCE, avatar);
                                seen |= 4;
                                break;
                            default:
                                throw new UnknownFieldException(index);
                        }
                    }
                    input.endStructure(descriptor);
                    // The constructor enforces mask 3 and turns an unread avatar into null.
                    return new Team(seen, id, name, (FollowingMatch.Team.Avatar) avatar, null);
                }
            }

            @Override
            public void serialize(Encoder encoder, FollowingMatch.Team value) {
                SerialDescriptor descriptor = this.getDescriptor();
                CompositeEncoder output = encoder.beginStructure(descriptor);
                output.encodeStringElement(descriptor, 0, value.id);
                output.encodeStringElement(descriptor, 1, value.name);
                // A null avatar is handed to the encoder as null.
                output.encodeNullableSerializableElement(descriptor, 2, FollowingMatch.Team.Avatar.AvatarSerializer.INSTANCE, value.avatar);
                output.endStructure(descriptor);
            }

            private TeamSerializer() {
            }

            @Override
            public SerialDescriptor getDescriptor() {
                return descriptor;
            }

            static {
                TeamSerializer serializer = new TeamSerializer();
                INSTANCE = serializer;
                PluginGeneratedSerialDescriptor generated = new PluginGeneratedSerialDescriptor("com.bellarel.app.poko.FollowingMatch.Team", serializer, 3);
                generated.addElement("id", false);
                generated.addElement("name", false);

                // Only the avatar is optional, the counterpart of bit 4 in the constructor.
                generated.addElement("avatar", true);

                descriptor = generated;
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Returns the FollowingMatchSerializer singleton, the entry point for the whole tree.
         */
        public final KSerializer<FollowingMatch> serializer() {
            return FollowingMatchSerializer.INSTANCE;
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Top-level serializer. It delegates each of the seven elements to the nested singletons, so a
     * change to a nested type's elements flows through here unchanged.
     */
    public static final class FollowingMatchSerializer implements GeneratedSerializer<FollowingMatch> {

        public static final FollowingMatchSerializer INSTANCE;
        public static final SerialDescriptor descriptor;

        @Override
        public KSerializer<?>[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        @Override
        public KSerializer<?>[] childSerializers() {

            // Seven entries in index order. Only the two team entries are wrapped as nullable.
            KSerializer[] result = new KSerializer[7];
            result[0] = FollowingMatch.Match.MatchSerializer.INSTANCE;
            KSerializer teamSerializer = FollowingMatch.Team.TeamSerializer.INSTANCE;
            result[1] = BuiltinSerializersKt.getNullable(teamSerializer);
            result[2] = BuiltinSerializersKt.getNullable(teamSerializer);

            // Round and group share the IdName serializer.
            result[4] = result[3] = FollowingMatch.IdName.IdNameSerializer.INSTANCE;
            result[5] = FollowingMatch.Tournament.TournamentSerializer.INSTANCE;
            result[6] = FollowingMatch.Discipline.DisciplineSerializer.INSTANCE;

            return result;
        }


        @Override
        public FollowingMatch deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = this.getDescriptor();
            CompositeDecoder input = decoder.beginStructure(descriptor);
            // Declared and nulled before the branch because both branches assign it. The others
            // are assigned inside each branch.
            Object match = null;
            Object homeTeam;
            Object discipline;
            Object tournament;
            Object group;
            Object round;
            Object awayTeam;
            // Sequential mode reads all seven elements by position with no previous values.
            if (input.decodeSequentially()) {
                match = input.decodeSerializableElement(descriptor, 0, FollowingMatch.Match.MatchSerializer.INSTANCE, null);
                KSerializer teamSerializer = FollowingMatch.Team.TeamSerializer.INSTANCE;
                homeTeam = input.decodeNullableSerializableElement(descriptor, 1, teamSerializer, null);
                awayTeam = input.decodeNullableSerializableElement(descriptor, 2, teamSerializer, null);
                FollowingMatch.IdName.IdNameSerializer idNameSerializer = FollowingMatch.IdName.IdNameSerializer.INSTANCE;
                round = input.decodeSerializableElement(descriptor, 3, idNameSerializer, null);
                group = input.decodeSerializableElement(descriptor, 4, idNameSerializer, null);
                tournament = input.decodeSerializableElement(descriptor, 5, FollowingMatch.Tournament.TournamentSerializer.INSTANCE, null);
                discipline = input.decodeSerializableElement(descriptor, 6, FollowingMatch.Discipline.DisciplineSerializer.INSTANCE, null);
                input.endStructure(descriptor);
                // Mask 127 is all seven bits, so both teams keep their decoded values, null or
                // not.
                return new FollowingMatch(127, (FollowingMatch.Match) match, (FollowingMatch.Team) homeTeam, (FollowingMatch.Team) awayTeam, (FollowingMatch.IdName) round, (FollowingMatch.IdName) group, (FollowingMatch.Tournament) tournament, (FollowingMatch.Discipline) discipline, null);

            } else {

                homeTeam = null;
                awayTeam = null;
                round = null;
                group = null;
                tournament = null;
                discipline = null;
                // Collects bit 1 << index for each element read, from 1 for match to 64 for
                // discipline.
                int seen = 0;
                boolean reading = true;

                while (reading) {

                    // Returns -1 at the end of the structure. Other values pick the element to
                    // read next.
                    int index = input.decodeElementIndex(descriptor);
                    switch (index) {

                        case -1:
                            reading = false;

                            break;
                        case 0:
                            match = input.decodeSerializableElement(descriptor, 0, FollowingMatch.Match.MatchSerializer.INSTANCE, match);
                            seen |= 1;

                            break;
                        case 1:
                            // The earlier home team is passed as the previous value, and the
                            // returned value replaces it.
                            homeTeam = input.decodeNullableSerializableElement(descriptor, 1, FollowingMatch.Team.TeamSerializer.INSTANCE, homeTeam);
                            seen |= 2;

                            break;
                        case 2:
                            awayTeam = input.decodeNullableSerializableElement(descriptor, 2, FollowingMatch.Team.TeamSerializer.INSTANCE, awayTeam);
                            seen |= 4;

                            break;
                        case 3:
                            round = input.decodeSerializableElement(descriptor, 3, FollowingMatch.IdName.IdNameSerializer.INSTANCE, round);
                            seen |= 8;

                            break;
                        case 4:
                            // Group is bit 16. If every element except group is read, seen is 111,
                            // and 111 & 121 = 105, so the constructor reports group missing.
                            group = input.decodeSerializableElement(descriptor, 4, FollowingMatch.IdName.IdNameSerializer.INSTANCE, group);
                            seen |= 16;

                            break;
                        case 5:
                            tournament = input.decodeSerializableElement(descriptor, 5, FollowingMatch.Tournament.TournamentSerializer.INSTANCE, tournament);
                            seen |= 32;

                            break;
                        case 6:
                            discipline = input.decodeSerializableElement(descriptor, 6, FollowingMatch.Discipline.DisciplineSerializer.INSTANCE, discipline);
                            seen |= 64;

                            break;
                        default:
                            // Any index outside 0 to 6 other than -1 aborts decoding.
                            throw new UnknownFieldException(index);
                    }
                }
                input.endStructure(descriptor);
                // Absent teams have bits 2 and 4 clear, so the constructor sets them to null.
                return new FollowingMatch(seen, (FollowingMatch.Match) match, (FollowingMatch.Team) homeTeam, (FollowingMatch.Team) awayTeam, (FollowingMatch.IdName) round, (FollowingMatch.IdName) group, (FollowingMatch.Tournament) tournament, (FollowingMatch.Discipline) discipline, null);
            }
        }

        @Override
        public void serialize(Encoder encoder, FollowingMatch value) {
            SerialDescriptor descriptor = this.getDescriptor();
            CompositeEncoder output = encoder.beginStructure(descriptor);
            // Writes elements in index order, 0 to 6. Each uses the matching nested serializer,
            // and the order must match the descriptor.
            output.encodeSerializableElement(descriptor, 0, FollowingMatch.Match.MatchSerializer.INSTANCE, value.match);
            // The team elements go through the nullable path, so a missing team is handed to the
            // encoder as null.
            output.encodeNullableSerializableElement(descriptor, 1, FollowingMatch.Team.TeamSerializer.INSTANCE, value.homeTeam);
            output.encodeNullableSerializableElement(descriptor, 2, FollowingMatch.Team.TeamSerializer.INSTANCE, value.awayTeam);
            output.encodeSerializableElement(descriptor, 3, FollowingMatch.IdName.IdNameSerializer.INSTANCE, value.round);
            output.encodeSerializableElement(descriptor, 4, FollowingMatch.IdName.IdNameSerializer.INSTANCE, value.group);
            output.encodeSerializableElement(descriptor, 5, FollowingMatch.Tournament.TournamentSerializer.INSTANCE, value.tournament);
            output.encodeSerializableElement(descriptor, 6, FollowingMatch.Discipline.DisciplineSerializer.INSTANCE, value.discipline);
            output.endStructure(descriptor);
        }

        private FollowingMatchSerializer() {
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }


        static {

            FollowingMatchSerializer serializer = new FollowingMatchSerializer();
            INSTANCE = serializer;
            // Seven elements. Only home_team and away_team are optional, which leaves the required
            // mask of 121 used by the constructor.
            PluginGeneratedSerialDescriptor generated = new PluginGeneratedSerialDescriptor("com.bellarel.app.poko.FollowingMatch", serializer, 7);

            generated.addElement("match", false);

            // The serial name is home_team while the field is homeTeam.
            generated.addElement("home_team", true);

            generated.addElement("away_team", true);

            generated.addElement("round", false);

            generated.addElement("group", false);

            generated.addElement("tournament", false);

            generated.addElement("discipline", false);

            descriptor = generated;
        }
    }
}
