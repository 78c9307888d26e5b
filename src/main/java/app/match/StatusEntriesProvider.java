/*
 * Builds the Status enum serializer when the lazy holder in Status first needs it. Names are
 * paired with constants by position, so FINISHED maps to "finished" and the rest follow in order.
 */
package app.match;

import kotlin.jvm.internal.Lambda;

import java.lang.annotation.Annotation;

import kotlin.jvm.functions.Function0;
import kotlinx.serialization.KSerializer;

import kotlinx.serialization.internal.EnumsKt;

final class StatusEntriesProvider extends Lambda<KSerializer<Object>> implements Function0<KSerializer<Object>> {

    public static final StatusEntriesProvider INSTANCE = new StatusEntriesProvider();


    @Override
    public final KSerializer<Object> invoke() {

        // Null annotation entries mean that no constant carries extra serial annotations.
        return (KSerializer) EnumsKt.createMarkedEnumSerializer("com.bellarel.app.poko.FollowingMatch.Match.Status", FollowingMatch.Match.Status.values(), new String[]{"finished", "canceled", "pending", "finished_without_playing", "postponed"}, new Annotation[][]{null, null, null, null, null});
    }

    StatusEntriesProvider() {
        super(0);
    }

}
