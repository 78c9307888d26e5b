/*
 * Shows the details of one tournament event, fetched by the id passed in the fragment arguments,
 * and lets the user act on it. onCreate reads the id, onCreateView binds the views and starts
 * LoadEventTask, and that task's onPostExecute stores the parsed Event in the event field and
 * fills the screen from it. Click handlers in onClick read the shared event field to open a map,
 * the poster, the tournament, a share picker or the likes list. LikeTask changes the same event's
 * liked flag and count before its request and reverts them on failure; on success it broadcasts
 * the new count locally.
 */
package app.tournament;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bellarel.app.AppBellarel;
import com.bellarel.app.BuscarLocalizacion;
import com.bellarel.app.ImagenDetalle;
import com.bellarel.app.MeGustaDetalle;
import com.bellarel.app.R;
import com.bellarel.app.Torneos;

import app.adapters.AnunciosAdapter;
import app.adapters.ShareTargetsAdapter;
import analytics.Analytics;
import app.api.ServiceParser;
import model.ApiResponse;
import model.Event;
import request.ApiRequest;
import task.BackgroundTask;
import util.AppLog;
import util.StringUtils;

import java.util.List;

/**
 * All clickable views register this fragment as their listener, so every tap arrives in onClick
 * and is told apart by comparing the view with the stored fields.
 */
public class EventDetailFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private View rootView;
    /**
     * Stays null until LoadEventTask returns a non-null result; LikeTask later changes its liked
     * flag and like count in place.
     */
    private Event event;
    private ScrollView scrollView;
    private LinearLayout loadingView;
    private LinearLayout headerBlock;
    private LinearLayout adBlock;
    private LinearLayout placeBlock;
    /**
     * Both blocks are only ever made visible, and only when the loaded event has a non-empty
     * distance or info text.
     */
    private LinearLayout distanceBlock, infoBlock;
    private ImageView backgroundImage;
    private TextView titleText;
    private TextView timeText;
    private TextView dateText;
    private TextView nameText;
    private TextView placeText;
    private TextView distanceText;
    private TextView infoText;
    private LinearLayout posterButton;
    private LinearLayout shareButton;
    private LinearLayout likeButton;
    private ImageView likeIcon;
    private LinearLayout likeCountButton;
    private TextView likeCountText;

    private ListView adList;

    /**
     * Taken from the arguments in onCreate and sent as the juego_id parameter of the load request.
     */
    private int eventId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The fragment must be created with an arguments bundle; a missing "id_evento" key gives
        // 0, which is then sent as the event id.
        eventId = args.getInt("id_evento");

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The view is not attached to the container here because the fragment framework adds the
        // returned view itself.
        rootView = inflater.inflate(R.layout.fragment_evento_torneo, container, false);
        activity = getActivity();

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
        loadingView = (LinearLayout) rootView.findViewById(R.id.cargando);
        backgroundImage = (ImageView) rootView.findViewById(R.id.fondo_deporte);
        headerBlock = (LinearLayout) rootView.findViewById(R.id.cabecera_torneo);
        headerBlock.setOnClickListener(this);
        titleText = (TextView) rootView.findViewById(R.id.titulo_evento);
        timeText = (TextView) rootView.findViewById(R.id.hora);
        dateText = (TextView) rootView.findViewById(R.id.fecha);
        placeBlock = (LinearLayout) rootView.findViewById(R.id.contenedor_donde);
        placeBlock.setOnClickListener(this);
        placeText = (TextView) rootView.findViewById(R.id.lugar);
        nameText = (TextView) rootView.findViewById(R.id.nombre_evento);
        distanceBlock = (LinearLayout) rootView.findViewById(R.id.bloque_distancia_evento);
        distanceText = (TextView) rootView.findViewById(R.id.texto_distancia);
        infoBlock = (LinearLayout) rootView.findViewById(R.id.bloque_info_evento);
        infoText = (TextView) rootView.findViewById(R.id.texto_informacion);
        posterButton = (LinearLayout) rootView.findViewById(R.id.bt_ver_cartel);
        posterButton.setOnClickListener(this);
        shareButton = (LinearLayout) rootView.findViewById(R.id.boton_compartir);
        shareButton.setOnClickListener(this);
        likeButton = (LinearLayout) rootView.findViewById(R.id.boton_megusta_evento);
        likeButton.setOnClickListener(this);
        likeIcon = (ImageView) rootView.findViewById(R.id.img_bt_megusta_evento);
        likeCountButton = (LinearLayout) rootView.findViewById(R.id.bt_num_megusta_evento);
        likeCountButton.setOnClickListener(this);
        likeCountText = (TextView) rootView.findViewById(R.id.num_megusta_evento);

        adBlock = (LinearLayout) rootView.findViewById(R.id.bloque_publicidad);
        adList = (ListView) rootView.findViewById(R.id.listado_anuncios);

        // Started only after every view field is assigned, because its onPreExecute and
        // onPostExecute write to those views.
        new LoadEventTask().execute(new String[]{});

        return rootView;
    }

    @Override
    public void onClick(View view) {

        if(view == placeBlock) {

            if(event != null) {
                // A map is opened only when both coordinates are non-empty; the address sent is
                // whatever placeText currently shows, which keeps the layout's own text if the
                // event had no place.
                if (StringUtils.isNotEmpty(event.getLatitude()) && StringUtils.isNotEmpty(event.getLongitude())) {
                    Intent intent = new Intent(getActivity(), BuscarLocalizacion.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("latitud", event.getLatitude());
                    bundle.putString("longitud", event.getLongitude());
                    bundle.putBoolean("editable", false);
                    bundle.putString("direccion", placeText.getText().toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

        }

        if(view == posterButton) {
            Intent intent = new Intent(activity, ImagenDetalle.class);
            Bundle bundle = new Bundle();
            bundle.putString("url_imagen", event.getPosterUrl());
            intent.putExtras(bundle);
            startActivity(intent);
        }

        if(view == headerBlock && event != null) {
            Intent intent = new Intent(activity, Torneos.class);
            Bundle bundle = new Bundle();
            // The numeric tournament id is turned into a string by concatenating it with an empty
            // string, so an id of 42 is sent as "42".
            bundle.putString("idtorneo", event.getTournamentId() + "");
            bundle.putString("torneo_nombre", event.getTournamentName());
            bundle.putBoolean("guarda_torneo", false);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        if(view == shareButton) {

            // The else branch runs both when nobody is signed in and when the event has not loaded
            // yet, so both cases show the login prompt.
            if (AppBellarel.getInstance().isAlguien() && event != null){

                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Lists the activities that accept a plain-text ACTION_SEND; this same list feeds
                // the adapter and the analytics lookup, so a row position means the same app in
                // both.
                final List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(intent, 0);

                final Dialog compartirDialog = new Dialog(activity);
                compartirDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                compartirDialog.setContentView(R.layout.popup_compartir);
                compartirDialog.setCancelable(true);

                ListView listadoCompartir = (ListView) compartirDialog.findViewById(R.id.listado);

                final ShareTargetsAdapter adapter = new ShareTargetsAdapter(activity, R.layout.row_compartir, resolveInfos.toArray());
                listadoCompartir.setAdapter(adapter);

                listadoCompartir.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                // Analytics runs only outside debug builds, and any exception it
                                // throws is swallowed so the share still goes ahead.
                                if(!AppLog.debug) {
                                    try {
                                        ResolveInfo applicationToAnalyze = resolveInfos.get(i);
                                        Analytics.trackShare(applicationToAnalyze.activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString(), "Share", "evento-torneo");
                                    } catch (Exception e) {}
                                }

                                // The adapter was built from resolveInfos.toArray(), so position i
                                // here is the same ResolveInfo as resolveInfos.get(i) above.
                                ResolveInfo target = (ResolveInfo) adapter.getItem(i);

                                AppLog.log("compartir", "otro");
                                // The text joins the mira_info string, the event name, the
                                // de_la_competicion string, the tournament name and the season,
                                // with single spaces between them.
                                String message = getString(R.string.mira_info) + " " + event.getName();
                                message += " " + getString(R.string.de_la_competicion) + " " + event.getTournamentName() + " " + event.getSeason();
                                Intent addIntent = new Intent(Intent.ACTION_SEND);
                                // Setting the exact package and activity sends the text straight
                                // to the chosen app instead of showing the system chooser again.
                                addIntent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
                                addIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                                addIntent.setType("text/plain");
                                startActivity(addIntent);

                                compartirDialog.dismiss();
                            }
                        }
                );

                compartirDialog.show();

            }else{
                StringUtils.showLoginRequired(activity);
            }

        }

        if(view == likeCountButton){

            Bundle bundle = new Bundle();
            // Model type 2 and tag type 1 match the values LikeTask sends, so this list shows the
            // likes that the like button creates.
            bundle.putInt("modelo_id", event.getId());
            bundle.putInt("modelo_tipo", 2);
            bundle.putInt("etiqueta_tipo", 1);

            Intent intent = new Intent(activity, MeGustaDetalle.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }

        if(view == likeButton && event != null){

            // Only signed-in users can like; LikeTask's onPreExecute updates the icon and count at
            // once, before the server answers.
            if (AppBellarel.getInstance().isAlguien()) {
                new LikeTask().execute(new String[]{});
                if(!AppLog.debug) {
                    Analytics.trackEvent("UX", "megusta-partido", "");
                }
            }else{
                StringUtils.showLoginRequired(activity);
            }

        }



    }

    /**
     * Sends one like toggle for the current event; it runs only after onClick has confirmed that
     * event is non-null.
     */
    private class LikeTask extends BackgroundTask<String, Void, ApiResponse> {

        private final ApiRequest r;

        public LikeTask() {
            // Each click creates a new task and with it a new request, so the parameters added in
            // doInBackground never pile up across clicks.
            r = new ApiRequest("usersetiquetas/crear_useretiqueta");
        }

        @Override
        protected ApiResponse doInBackground(String... params) {

            try {
                r.addParam("modelo_id", event.getId());
                r.addParam("modelo_tipo", 2);
                r.addParam("etiqueta_tipo", 1);

                // Any exception during sending or parsing becomes a null result, which
                // onPostExecute treats as a failure.
                return ServiceParser.parseGenericResponse(r.send());

            } catch (Exception exception) {
                exception.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            // A like that failed or was refused is toggled back and not sent.
            if (result == null || !result.isSuccess()) {
                // Running the toggle a second time undoes it: liked 0 with count 3 becomes 1 and 4
                // before the request, then back to 0 and 3 here, and the icon and count are
                // redrawn.
                onPreExecute();
                return;
            }
            // Tell other screens about the new like count of this event
            Intent broadcastIntent = new Intent("com.bellarel.app.update_activity_broadcast");
            // The broadcast carries the id and the count set in onPreExecute.
            broadcastIntent.putExtra("com.bellarel.app.update_activity_id_extra", event.getId());
            // Only sent after a successful response, so listeners never receive a count that was
            // rolled back.
            broadcastIntent.putExtra("com.bellarel.app.update_likes_quantity_extra", event.getLikeCount());
            LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
        }

        @Override
        protected void onPreExecute() {
            // Toggle the like locally before the request is sent
            if(event.getLiked() == 0){
                // An unliked event with count 5 becomes liked with count 6; the else branch takes
                // a liked event with count 6 back to unliked with count 5.
                event.setLikeCount(event.getLikeCount() + 1);
                event.setLiked(1);
            }else{
                event.setLikeCount(event.getLikeCount() - 1);
                event.setLiked(0);
            }

            if(event.getLiked() == 1){
                likeIcon.setImageResource(R.drawable.ic_like_red_18dp);
            }else{
                likeIcon.setImageResource(R.drawable.ic_like_grey_18dp);
            }

            // A count of zero or below hides the count button, so the likes list cannot be opened
            // from an empty count.
            if(event.getLikeCount() > 0){
                likeCountButton.setVisibility(View.VISIBLE);
                likeCountText.setText(event.getLikeCount() + "");
            }else{
                likeCountButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the event by eventId and fills the screen; this is the only place where the event
     * field is set.
     */
    private class LoadEventTask extends BackgroundTask<String, Void, Event> {

        private final ApiRequest r;

        public LoadEventTask() {
            // The request targets the "juegos" endpoint, and the event id is added as juego_id in
            // doInBackground.
            r = new ApiRequest("juegos");
        }

        @Override
        protected Event doInBackground(String... params) {

            try {
                r.addParam("juego_id", eventId);

                // Any exception in sending or parsing returns null, so onPostExecute leaves the
                // event field unset.
                return ServiceParser.parseEvent(r.send());

            } catch (Exception exception) {
                exception.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Event result) {
            // The loading view is swapped for the content even when the load fails, so a null
            // result shows the layout's default texts and event stays null.
            loadingView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);

            if (result != null) {

                AppLog.log("evento", "carga evento");

                // Stored before the views are filled, so the click handlers that check event work
                // as soon as this method returns.
                event = result;

                backgroundImage.setImageResource(StringUtils.getSportBackground(result.getSport()));
                AppCompatActivity appCompatActivity = ((AppCompatActivity) getActivity());
                // getActivity() can return null once the fragment is detached, so the title is set
                // only while an activity is present.
                if (appCompatActivity != null)
                    appCompatActivity.getSupportActionBar().setTitle(StringUtils.getSportName(activity, result.getSport()));

                if(StringUtils.isNotEmpty(result.getDistance())){
                    distanceBlock.setVisibility(View.VISIBLE);
                    // A distance of "350" is shown as "350" followed by a space and the metros
                    // string.
                    distanceText.setText(result.getDistance() + " " + activity.getString(R.string.metros));
                }

                if(StringUtils.isNotEmpty(result.getInfo())){
                    infoBlock.setVisibility(View.VISIBLE);
                    infoText.setText(result.getInfo());
                }

                // Each text view is overwritten only when its value is non-empty, so missing
                // fields keep the layout's text.
                if(StringUtils.isNotEmpty(result.getPlace()))
                    placeText.setText(result.getPlace());
                if(StringUtils.isNotEmpty(result.getName()))
                    nameText.setText(result.getName());
                if(StringUtils.isNotEmpty(result.getTournamentName()))
                    titleText.setText(result.getTournamentName());
                if(StringUtils.isNotEmpty(result.getTime()))
                    timeText.setText(result.getTime());

                if(StringUtils.isNotEmpty(result.getDate())){
                    dateText.setText(StringUtils.formatDate(activity, result.getDate()));
                }

                if(StringUtils.isNotEmpty(result.getPosterUrl())){
                    // The poster button becomes visible only when a poster URL exists, which is
                    // the only case in which it can be tapped.
                    posterButton.setVisibility(View.VISIBLE);
                }

                if(result.getLiked() == 1){
                    likeIcon.setImageResource(R.drawable.ic_like_red_18dp);
                }else{
                    likeIcon.setImageResource(R.drawable.ic_like_grey_18dp);
                }

                if(result.getLikeCount() > 0){
                    likeCountButton.setVisibility(View.VISIBLE);
                    likeCountText.setText(result.getLikeCount() + "");
                }else{
                    likeCountButton.setVisibility(View.GONE);
                }

                // A null or empty ad list hides the ad block; otherwise the adapter also gets the
                // tournament id along with the ads.
                if(result.getAds() != null && result.getAds().size() > 0){
                    adBlock.setVisibility(View.VISIBLE);

                    AnunciosAdapter adapter = new AnunciosAdapter(activity, result.getAds(), result.getTournamentId());
                    adList.setAdapter(adapter);
                    // Called after the adapter is set, so the list's height is worked out from the
                    // rows it now holds.
                    StringUtils.setListHeight(adList);
                }else{
                    adBlock.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // The content stays hidden until onPostExecute, so the user cannot tap buttons before
            // event is loaded.
            loadingView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

}
