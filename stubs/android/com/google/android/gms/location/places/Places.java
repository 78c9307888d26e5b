package com.google.android.gms.location.places;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the old Places API of Play services (not served): GEO_DATA_API joins a GoogleApiClient
 * with a local client that connects at once, and GeoDataApi answers autocomplete and place look-ups from
 * a small list of places (no network): the "lugares" of the API server replacement's data file, the list
 * that server names a picked place id with.
 */
public final class Places {

    /** The places this stand-in knows: id, name, region. */
    private static final String[][] PLACES = load(System.getProperty("stubserver.data", "stubs/server/data.json"));

    private static final Api.ClientKey<LocalClient> KEY = new Api.ClientKey<>();

    public static final Api<Api.ApiOptions.NoOptions> GEO_DATA_API = new Api<>("Places.GEO_DATA_API",
            new Api.AbstractClientBuilder<LocalClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocalClient buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener failed) {
                    return new LocalClient(looper, callbacks);
                }
            }, KEY);

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
                String query, LatLngBounds bounds, AutocompleteFilter filter) {
            // The bounds and filter are ignored, and there is no network query. A name matches
            // only by prefix after trimming, stripping accents and lower-casing both sides, so "
            // ÁV" finds any place whose name starts with "av". An empty or null query gives no
            // predictions.
            String q = fold(query);
            List<AutocompletePrediction> found = new ArrayList<>();
            for (String[] p : PLACES) {
                if (!q.isEmpty() && fold(p[1]).startsWith(q)) found.add(new Prediction(p));
            }
            return new Done<>(new AutocompletePredictionBuffer(found));
        }

        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            List<Place> found = new ArrayList<>();
            // Ids not in the list are dropped without error, so the buffer can hold fewer places
            // than ids were asked for.
            for (String id : placeIds) {
                for (String[] p : PLACES) {
                    if (p[0].equals(id)) found.add(new LocalPlace(p));
                }
            }
            return new Done<>(new PlaceBuffer(found));
        }
    };

    private Places() {
    }

    private static String[][] load(String file) {
        try {
            JSONArray rows = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8))
                    .getJSONArray("lugares");
            String[][] places = new String[rows.length()][];
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                places[i] = new String[]{row.getString("id"), row.getString("nombre"), row.getString("region")};
            }
            return places;
        } catch (Exception e) {
            throw new IllegalStateException("The places of " + file + " could not be read", e);
        }
    }

    private static String fold(String s) {
        return Normalizer.normalize(s == null ? "" : s.trim(), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static final class Prediction implements AutocompletePrediction {
        private final String[] place;

        Prediction(String[] place) {
            this.place = place;
        }

        @Override
        public String getPlaceId() {
            return place[0];
        }

        @Override
        public CharSequence getFullText(android.text.style.CharacterStyle style) {
            // The style argument is ignored, so the texts come back with no spans on the matched
            // part.
            return place[1] + ", " + place[2];
        }

        @Override
        public CharSequence getPrimaryText(android.text.style.CharacterStyle style) {
            return place[1];
        }

        @Override
        public CharSequence getSecondaryText(android.text.style.CharacterStyle style) {
            return place[2];
        }

        @Override
        public AutocompletePrediction freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }

    private static final class LocalPlace implements Place {
        private final String[] place;

        LocalPlace(String[] place) {
            this.place = place;
        }

        @Override
        public String getId() {
            return place[0];
        }

        @Override
        public CharSequence getName() {
            return place[1];
        }

        @Override
        public CharSequence getAddress() {
            return place[1] + ", " + place[2];
        }

        @Override
        public Place freeze() {
            return this;
        }

        @Override
        public boolean isDataValid() {
            return true;
        }
    }

    /** A result that is there at once. */
    private static final class Done<R extends Result> extends PendingResult<R> {
        private final R result;

        Done(R result) {
            this.result = result;
        }

        @Override
        public R await() {
            return result;
        }

        @Override
        public R await(long time, TimeUnit unit) {
            return result;
        }

        /**
         * Cancel does nothing and isCanceled stays false, since the result is already there.
         */
        @Override
        public void cancel() {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback) {
            // The callback runs at once on the calling thread, before setResultCallback returns,
            // while the library hands a ready result to the callback later through a handler.
            callback.onResult(result);
        }

        @Override
        public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
            callback.onResult(result);
        }
    }

    /** The client GoogleApiClient holds for this API: local, so it is connected as soon as asked. */
    private static final class LocalClient implements Api.Client {
        private final Looper looper;
        private final GoogleApiClient.ConnectionCallbacks connection;
        private boolean connected;

        LocalClient(Looper looper, GoogleApiClient.ConnectionCallbacks connection) {
            this.looper = looper;
            this.connection = connection;
        }

        /** GoogleApiClient asks from a worker thread and takes the answer on its own looper, as a bound service gives it. */
        @Override
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            connected = true;
            new android.os.Handler(looper).post(() -> {
                callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                connection.onConnected(null);
            });
        }

        @Override
        public void disconnect(String reason) {
            connected = false;
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public android.content.Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return "places.local";
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        @Override
        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }

        @Override
        public String getLastDisconnectMessage() {
            return null;
        }
    }
}
