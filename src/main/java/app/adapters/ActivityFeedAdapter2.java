/*
 * Shows a list of activity-feed entries in a RecyclerView. Every row inflates one layout with
 * seven sections: match, event, medal, friends, message, ad and next match. onBindViewHolder first
 * fills the match, event, friends and news views from the ActividadItem, whatever its type. A
 * switch on the item type then decides which section is visible and fills the type-specific parts.
 * Click listeners start detail, comment, like-list and profile screens with Bundle extras, and
 * like buttons start a LikeTask that flips the item's like state in the shared list. The three
 * share fields are written by a share button's click and read later by the share dialog's item
 * click, so they always hold the row that was shared last.
 */
package app.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ServiceParser;
import app.tournament.PendingMatchesFragment;
import analytics.Analytics;
import com.bumptech.glide.Glide;
import model.ActividadItem;
import model.ApiResponse;
import request.ApiRequest;
import task.BackgroundTask;
import util.AppLog;
import util.StringUtils;

import com.bellarel.app.AppBellarel;
import com.bellarel.app.Comentarios;
import com.bellarel.app.EventoTorneoDetalle;
import com.bellarel.app.JugarPartidoDetalle;
import com.bellarel.app.JugarPartidoTorneoDetalle;
import com.bellarel.app.MeGustaDetalle;
import com.bellarel.app.MensajeDetalle;
import com.bellarel.app.PerfilAmigo;
import com.bellarel.app.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityFeedAdapter2 extends RecyclerView.Adapter<ActivityFeedAdapter2.ActivityViewHolder> {
    /**
     * First part of the shared text. It is set by the match, event and next-match share clicks,
     * and set to an empty string by the news share click. The dialog's item click later joins it
     * as header + text + " " + link. The field belongs to the adapter rather than to a row, so
     * each share click overwrites what the previous one left.
     */
    private String shareHeader;
    private final Activity activity;
    /**
     * Id of the signed-in user, given to the four-argument constructor and 0 with the two-argument
     * one. A friendship row (type 5) compares it with item.getUserId() on click, so that the
     * profile screen opens for the other person in the pair.
     */
    private int userId;
    /**
     * Middle part of the shared text, holding the score line, event description or news text. It
     * is rebuilt on every share click before the dialog opens, so the dialog always sends the text
     * of the row whose button was pressed.
     */
    private String shareText;
    /**
     * Link added at the end of the shared text after a space. Match-type shares fall back to
     * AppBellarel.getUrl((byte) 0) when the item has no link. News shares copy item.getLink() as
     * it is.
     */
    private String shareLink;
    /**
     * The caller's list, stored by reference. getItemCount and onBindViewHolder read it, and
     * LikeTask changes its items in place, so the new like counts are also visible to whoever
     * built the list.
     */
    private ArrayList<ActividadItem> items;

    /**
     * Rebinds every row. LikeTask calls it after changing an item's liked flag and like count, so
     * the red or grey icons and the counts drawn in onBindViewHolder show the new values.
     */
    private void refresh() {
        notifyDataSetChanged();
    }
    /**
     * Leaves userId at 0. In a friendship row the click then opens getUserId2() only when the
     * item's getUserId() is also 0, and getUserId() otherwise.
     */
    public ActivityFeedAdapter2(Activity context, ArrayList<ActividadItem> items) {
        this.activity = context;
        this.items = items;
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    @Override
    public int getItemCount() {
        // One row for each list entry, null entries included. onBindViewHolder does nothing for a
        // null entry.
        return items.size();
    }
    @Override
    public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so every row inflates the same layout holding all seven
        // sections. attachToRoot is false because RecyclerView adds the view itself. Passing
        // parent lets the layout parameters from the XML apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_actividades2, parent, false);
        return new ActivityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ActivityViewHolder holder, final int position) {
        // position is final because the like listeners below pass it to LikeTask. The value is the
        // index at bind time, captured when each listener is created.
        final ActividadItem item = items.get(position);
        if(item!=null){
            // The friend names are set for every item, whatever its type. The same holds for most
            // of the views below, and only the switch at the end decides which section the user
            // actually sees.
            holder.friend1Name.setText(item.getName1());
            holder.friend2Name.setText(item.getName2());

            // With a player name, the match header shows that player followed by a count of other
            // people taken from the friend count. Without one, the two names are shown side by
            // side with the vs text between them.
            if (item.getPlayerName() != null) {
                holder.player1Name.setText(item.getPlayerName());

                // getFriendCount() is compared as text. "1" gives "1 " followed by the amigomas
                // string, and "0" hides the second name and the vs text. Any other value, for
                // example "4", gives "4 " followed by maspersonas. Every branch sets visibility
                // because a recycled row may still carry the previous item's state.
                if(item.getFriendCount().equals("1")){

                    holder.player2Name.setVisibility(View.VISIBLE);
                    holder.playerVsText.setVisibility(View.VISIBLE);
                    holder.player2Name.setText(item.getFriendCount()+" "+activity.getString(R.string.amigomas));
                }else if(item.getFriendCount().equals("0")){
                    holder.player2Name.setVisibility(View.GONE);
                    holder.playerVsText.setVisibility(View.GONE);
                }
                else{
                    holder.player2Name.setVisibility(View.VISIBLE);
                    holder.playerVsText.setVisibility(View.VISIBLE);
                    holder.player2Name.setText(item.getFriendCount()+" "+activity.getString(R.string.maspersonas));
                }
            } else {
                holder.player1Name.setText(item.getName1());
                holder.player2Name.setText(item.getName2());
                holder.player2Name.setVisibility(View.VISIBLE);
                holder.playerVsText.setVisibility(View.VISIBLE);
            }
            // Captains reuse the same two names as the friends section. Their pictures are loaded
            // further down from the same image1 and image2 URLs.
            holder.captain1Name.setText(item.getName1());
            holder.captain2Name.setText(item.getName2());
            // A positive sport id marks a sport item. Type 1 fills the medal section as a
            // challenge, and any other type fills the match section. A zero or negative id only
            // sets the friends text.
            if(item.getSportId()>0){
                if(item.getType()== 1){
                    holder.medalLayout.setVisibility(View.VISIBLE);
                    // Builds the challenge title as the desafio string, a space and the
                    // achievement name in double quotes. For an achievement called Ten goals, the
                    // result is desafio "Ten goals".
                    holder.medalUserName.setText(activity.getString(R.string.desafio) + " \"" + item.getAchievementName() + "\"");
                    holder.medalName.setText(StringUtils.getSportName(activity, item.getSportId()));
                    // hace_parametro is a format string that receives the relative time from
                    // StringUtils.getTimeAgo, computed between now and the item timestamp. The
                    // match, event, friendship and message dates below use the same pattern.
                    holder.medalDate.setText(activity.getString(R.string.hace_parametro, StringUtils.getTimeAgo(activity, System.currentTimeMillis(), item.getTimestamp())));

                    // Here the user picture comes from image2 and the medal picture from image1.
                    // Types 2, 4 and 7 in the switch use the reverse.
                    Glide.with(holder.medalUserImage).load(item.getImage2Url()).into(holder.medalUserImage);
                    Glide.with(holder.medalImage).load(item.getImage1Url()).into(holder.medalImage);
                }else {

                    //Partido
                    holder.score1Type.setText(StringUtils.getScoreTypeName(activity, item.getSportId()));
                    // Both score labels show the same score-type name, which is derived only from
                    // the sport id.
                    holder.score2Type.setText(StringUtils.getScoreTypeName(activity, item.getSportId()));
                    holder.result1.setText(item.getResult1());
                    holder.result2.setText(item.getResult2());
                    // The match card background is a drawable chosen from the sport id by
                    // StringUtils.getSportBackground.
                    holder.sportBackground.setImageResource(StringUtils.getSportBackground(item.getSportId()));


                    if (item.getPlayerName() != null) {

                        // Only an empty string gets the ic_user placeholder. A null header URL is
                        // passed to Glide as it is, and the same rule holds for the friend,
                        // captain and event images below.
                        if(item.getHeaderImage()!=null&&item.getHeaderImage().equals("")){
                            holder.matchHeaderImage.setImageResource(R.drawable.ic_user);
                        }else {
                            Glide.with(holder.matchHeaderImage).load(item.getHeaderImage()).into(holder.matchHeaderImage);
                        }
                    } else {
                        // Rows without a player name show the sport icon in place of a user
                        // picture in the header.
                        holder.matchHeaderImage.setImageResource(StringUtils.getSportIcon(item.getSportId()));
                    }

                    // The comment count is a String. Only the exact text "0" hides the count
                    // button, and any other value is shown as it is.
                    if("0".equals(item.getCommentCount())){
                        holder.matchCommentCountButton.setVisibility(View.GONE);
                    }
                    else {
                        holder.matchCommentCountButton.setVisibility(View.VISIBLE);
                        holder.matchCommentCount.setText(""+item.getCommentCount());
                    }

                    // Opens the list of likes for this item. modelo_tipo 2 matches the "2" that
                    // the match and event like buttons send through LikeTask. News uses 1 in both
                    // places.
                    holder.matchLikeCountButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();
                            args.putInt("modelo_id", item.getId());
                            args.putInt("modelo_tipo", 2);
                            args.putInt("etiqueta_tipo", 1);
                            Intent intent = new Intent(activity, MeGustaDetalle.class);
                            intent.putExtras(args);
                            activity.startActivity(intent);
                        }
                    });

                    // A like count of zero hides the count button. Otherwise the number is shown,
                    // so an optimistic LikeTask change appears after refresh.
                    if(item.getLikeCount() == 0){
                        holder.matchLikeCountButton.setVisibility(View.GONE);
                    }
                    else{
                        holder.matchLikeCountButton.setVisibility(View.VISIBLE);
                        holder.matchLikeCount.setText(item.getLikeCount()+"");
                    }
                    holder.sportName.setText(StringUtils.getSportName(activity, item.getSportId()));
                    // Round and tournament are hidden first and shown again only when a tournament
                    // name exists. The round label shows the event name. Resetting both keeps a
                    // recycled row from showing the previous item's tournament.
                    holder.matchRound.setVisibility(View.GONE);
                    holder.matchTournamentName.setVisibility(View.GONE);
                    if (item.getTournamentName() != null) {
                        holder.matchTournamentName.setVisibility(View.VISIBLE);

                        holder.matchTournamentName.setText(item.getTournamentName());
                        holder.matchRound.setVisibility(View.VISIBLE);
                        holder.matchRound.setText(item.getEventName());

                    }
                }
            }else{
                //sonamigos
                holder.friendsText.setText(activity.getString(R.string.mayahorasonamigos));
            }

            // The friends section's date uses the same relative-time formatting as the other
            // sections.
            holder.friendshipDate.setText(activity.getString(R.string.hace_parametro, StringUtils.getTimeAgo(activity, System.currentTimeMillis(), item.getTimestamp())));
            // An empty image1 URL gives the ic_user placeholder. Any other value, null included,
            // goes to Glide.
            if(item.getImage1Url()!=null&&item.getImage1Url().equals("")){
                holder.friend1Image.setImageResource(R.drawable.ic_user);
            }else {
                Glide.with(holder.friend1Image).load(item.getImage1Url()).into(holder.friend1Image);
            }
            if(item.getImage2Url()!=null&&item.getImage2Url().equals("")){
                holder.friend2Image.setImageResource(R.drawable.ic_user);
            }else {
                Glide.with(holder.friend2Image).load(item.getImage2Url()).into(holder.friend2Image);
            }
            // The captain pictures use the same image1 and image2 URLs as the friend pictures,
            // with the same empty-string placeholder rule.
            holder.matchDate.setText(activity.getString(R.string.hace_parametro, StringUtils.getTimeAgo(activity, System.currentTimeMillis(), item.getTimestamp())));
            if(item.getImage1Url()!=null&&item.getImage1Url().equals("")){
                holder.captain1Image.setImageResource(R.drawable.ic_user);
            }else {
                Glide.with(holder.captain1Image).load(item.getImage1Url()).into(holder.captain1Image);
            }
            if(item.getImage2Url()!=null&&item.getImage2Url().equals("")){
                holder.captain2Image.setImageResource(R.drawable.ic_user);
            }else {
                Glide.with(holder.captain2Image).load(item.getImage2Url()).into(holder.captain2Image);
            }

            // Hides the event comment count only for the text "0". Other values, including counts
            // above zero, show the button with the raw string.
            if(item.getCommentCount()!=null&&"0".equals(item.getCommentCount())){
                    holder.eventCommentCountButton.setVisibility(View.GONE);
            }
            else{
                holder.eventCommentCountButton.setVisibility(View.VISIBLE);
                holder.eventCommentCount.setText(item.getCommentCount()+"");
            }

            holder.eventDate.setText(activity.getString(R.string.hace_parametro, StringUtils.getTimeAgo(activity, System.currentTimeMillis(), item.getTimestamp())));
            // The event header follows the match header: a player avatar, or the placeholder for
            // an empty URL, when a player name exists, and the sport icon when it does not.
            if (item.getPlayerName() != null) {

                if (item.getHeaderImage() != null&&item.getHeaderImage().equals("")) {
                    holder.eventHeaderImage.setImageResource(R.drawable.ic_user);
                }else{
                    Glide.with(holder.eventHeaderImage).load(item.getHeaderImage()).into(holder.eventHeaderImage);
                }
            } else {
                    holder.eventHeaderImage.setImageResource(StringUtils.getSportIcon(item.getSportId()));
            }

            holder.eventName.setText(item.getEventName());
            holder.eventSportName.setText(StringUtils.getSportName(activity, item.getSportId()));
            // The round label stays hidden for event rows. Only the tournament name is shown, and
            // only when it is not null.
            holder.eventRound.setVisibility(View.GONE);
                holder.eventTournamentName.setVisibility(View.GONE);
            if (item.getTournamentName() != null) {
                holder.eventTournamentName.setVisibility(View.VISIBLE);
                holder.eventTournamentName.setText(item.getTournamentName());
            }

            // Applies the same friend-count rule as the match section. Without a player name, the
            // first line shows the event name and the second name and vs text are hidden.
            if (item.getPlayerName() != null) {
                holder.eventPlayer1Name.setText(item.getPlayerName());
                if(item.getFriendCount().equals("1")){
                    holder.eventPlayer2Name.setVisibility(View.VISIBLE);
                    holder.eventPlayerVsText.setVisibility(View.VISIBLE);
                    holder.eventPlayer2Name.setText(item.getFriendCount()+" "+activity.getString(R.string.amigomas));
                }else if(item.getFriendCount().equals("0")){
                    holder.eventPlayer2Name.setVisibility(View.GONE);
                    holder.eventPlayerVsText.setVisibility(View.GONE);
                }
                else{
                    holder.eventPlayer2Name.setVisibility(View.VISIBLE);
                    holder.eventPlayerVsText.setVisibility(View.VISIBLE);
                    holder.eventPlayer2Name.setText(item.getFriendCount()+" "+activity.getString(R.string.maspersonas));
                }
            } else {
                holder.eventPlayer1Name.setText(item.getEventName());
                holder.eventPlayer2Name.setVisibility(View.GONE);
                holder.eventPlayerVsText.setVisibility(View.GONE);

            }

            holder.eventBackground.setImageResource(StringUtils.getSportBackground(item.getSportId()));

            // Guests get the login prompt. Signed-in users start a LikeTask for this item with
            // model type "2", and the analytics event is skipped when AppLog.debug is set.
            holder.eventLikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(!AppBellarel.getInstance().isGuest()){

                        new LikeTask(position).execute(item.getId() + "", "2");
                        if (!AppLog.debug) Analytics.trackEvent("UX", "megusta-evento", "");
                    }else{
                        // Requerir login
                        StringUtils.showLoginRequired(activity);
                    }
                }
            });

            // Builds the share text into the adapter's share fields, then opens a dialog listing
            // the apps that accept plain-text ACTION_SEND. The event share button reuses this
            // listener through performClick.
            holder.matchShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!AppBellarel.getInstance().isGuest()){
                        if(item!=null) {
                            if (item.getEventName() != null) {
                                // An event name produces a header such as "Final - Cup\n ". A
                                // space follows the newline, so the body text starts indented on
                                // its own line.
                                shareHeader = item.getEventName() + " - " + item.getTournamentName() + "\n ";
                                shareText = "";
                                // Competition type 3 is shared as a description: mira_info, the
                                // event name, de_la_competicion and the tournament name, joined by
                                // spaces. Other types share a score line such as "Lions 3 - Tigers
                                // 1".
                                if (item.getCompetitionType() != 3) {
                                    shareText = item.getName1() + " " + item.getResult1() + " - " + item.getName2() + " " + item.getResult2();
                                } else {
                                    shareText=activity.getString(R.string.mira_info);
                                    shareText+=" "+item.getEventName();
                                    shareText+=" "+activity.getString(R.string.de_la_competicion);
                                    shareText+=" "+item.getTournamentName();
                                }

                            } else {
                                // Without an event name, the header is the partido_de string
                                // followed by the sport name, for example partido_de Tennis, plus
                                // a newline and a space.
                                shareHeader = activity.getString(R.string.partido_de) + " " + StringUtils.getSportName(activity, item.getSportId()) + "\n ";
                                shareText = item.getName1() + " " + item.getResult1() + " - " + item.getName2() + " " + item.getResult2();
                            }
                            // An empty or missing item link falls back to the URL returned by
                            // AppBellarel.getUrl((byte) 0).
                            if(StringUtils.isNotEmpty(item.getLink())) {
                                shareLink = item.getLink();
                            }
                            else {
                                shareLink = AppBellarel.getInstance().getUrl((byte) 0);
                            }
                        }
                        // This intent is used only to ask the package manager which activities
                        // accept plain-text sends. The results fill this class's own dialog in
                        // place of the system chooser.
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        final List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(intent, 0);

                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.popup_compartir);
                        dialog.setCancelable(true);
                        ListView lv_compartir = (ListView) dialog.findViewById(R.id.listado);
                        // Each dialog row is one ResolveInfo. The adapter receives them as an
                        // Object array, and the click handler casts the chosen entry back to
                        // ResolveInfo.
                        final ShareTargetsAdapter ad = new ShareTargetsAdapter(activity, R.layout.row_compartir, resolveInfos.toArray());
                        lv_compartir.setAdapter(ad);
                        lv_compartir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The share analytics call sits in a try/catch that ignores every
                                // exception. A failure while loading the app label or tracking
                                // therefore never stops the share itself.
                                if (!AppLog.debug)
                                    try {
                                        Analytics.trackShare(resolveInfos.get(position).activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString(), "Share", "actividades-timeline");
                                    } catch (Exception ex) {
                                    }
                                ResolveInfo info = (ResolveInfo) ad.getItem(position);
                                AppLog.log("compartir", "otro");
                                // Joins the shared fields. For example, "Final - Cup\n " + "Lions
                                // 3 - Tigers 1" + " " + link sends the header line, then the score
                                // line, then the link.
                                String texto = shareHeader + shareText;
                                texto = texto + " " + shareLink;
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                // Setting the package and class makes the intent explicit. It goes
                                // straight to the app picked in the list, with no further chooser.
                                shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, texto);
                                shareIntent.setType("text/plain");
                                activity.startActivity(shareIntent);
                                // The dialog is dismissed only after the share activity has been
                                // started. Cancelling it with back is allowed by
                                // setCancelable(true).
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }else{
                        // Requerir login
                        StringUtils.showLoginRequired(activity);
                    }
                }
            });


            holder.eventShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The match share listener was set on this same holder for this same item
                    // during this bind, so both buttons produce identical share text.
                    holder.matchShareButton.performClick();
                }
            });

            // Event comments open the wall for item.getMatchId() with wall type 6. The match and
            // next-match comment buttons do the same, while news uses item.getId() with type 7.
            holder.eventCommentCountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Comentar
                    Intent intent = new Intent(activity, Comentarios.class);
                    Bundle args = new Bundle();

                    args = new Bundle();
                    args.putInt("muro_id", item.getMatchId());
                    args.putInt("tipo_muro_id", 6);

                    intent.putExtras(args);
                    activity.startActivity(intent);
                }
            });

            holder.matchCommentCountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Comentar
                    Intent intent = new Intent(activity, Comentarios.class);
                    Bundle args = new Bundle();

                    args = new Bundle();
                    args.putInt("muro_id", item.getMatchId());
                    args.putInt("tipo_muro_id", 6);

                    intent.putExtras(args);
                    activity.startActivity(intent);
                }
            });

            holder.eventLikeCountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putInt("modelo_id", item.getId());
                    args.putInt("modelo_tipo", 2);
                    args.putInt("etiqueta_tipo", 1);
                    Intent intent = new Intent(activity, MeGustaDetalle.class);
                    intent.putExtras(args);
                    activity.startActivity(intent);
                }
            });

            // A liked value of 1 shows the red icon, and any other value shows the grey one.
            // LikeTask flips this flag between 0 and 1, and refresh redraws the icon.
            if(item.getLiked()==1) {
                holder.eventLikeIcon.setImageResource(R.drawable.ic_like_red_18dp);
            }
            else{
                holder.eventLikeIcon.setImageResource(R.drawable.ic_like_grey_18dp);
            }

            // The event like count follows the same rule as the match count: hidden at zero,
            // otherwise the number.
            if(item.getLikeCount() == 0){
                holder.eventLikeCountButton.setVisibility(View.GONE);
            }
            else{
                holder.eventLikeCountButton.setVisibility(View.VISIBLE);
                holder.eventLikeCount.setText(item.getLikeCount()+"");
            }

            // Match likes send model type "2", the same as event likes, and only the analytics
            // label differs. Guests get the login prompt instead.
            holder.matchLikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(!AppBellarel.getInstance().isGuest()){
                        new LikeTask(position).execute(item.getId() + "", "2");
                        if (!AppLog.debug) Analytics.trackEvent("UX", "megusta-partido", "");
                    }else{
                        // Requerir login
                        StringUtils.showLoginRequired(activity);
                    }
                }

            });
            // News shares send no header. The text is the texto_compartir_noticia string with the
            // achievement name, plus a photo count when there are any photos.
            holder.newsShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!AppBellarel.getInstance().isGuest()){

                        if(item!=null){
                            shareText = activity.getString(R.string.texto_compartir_noticia,item.getAchievementName());
                            // One photo adds " (1 fotografia)" and more add, for example, " (3
                            // fotografias)". Zero adds nothing. The trailing " - " is followed by
                            // the space and link added in the dialog, so the text ends with "-
                            // link".
                            if(item.getPhotoCount()>0) {
                                if(item.getPhotoCount()==1){
                                    shareText+=" ("+item.getPhotoCount()+" "+activity.getString(R.string.fotografia)+")";
                                }else{
                                    shareText+=" ("+item.getPhotoCount()+" "+activity.getString(R.string.fotografias)+")";
                                }
                            }
                            shareText+=" - ";
                            // News shares take the item link as it is, with no fallback URL. A
                            // missing link is joined into the text as the string "null".
                            shareLink = item.getLink();
                            shareHeader="";
                        }
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        final List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(intent, 0);

                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.popup_compartir);
                        dialog.setCancelable(true);
                        ListView lv_compartir = (ListView) dialog.findViewById(R.id.listado);
                        final ShareTargetsAdapter ad = new ShareTargetsAdapter(activity,R.layout.row_compartir, resolveInfos.toArray());
                        lv_compartir.setAdapter(ad);
                        lv_compartir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                                if (!AppLog.debug)try{Analytics.trackShare(resolveInfos.get(position).activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString(),"Share","actividades-timeline");}catch(Exception ex){}
                                ResolveInfo info = (ResolveInfo) ad.getItem(position);
                                AppLog.log("compartir","otro");
                                String texto = shareHeader + shareText;
                                texto = texto + " " + shareLink;
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, texto);
                                shareIntent.setType("text/plain");
                                activity.startActivity(shareIntent);
                                dialog.dismiss();
                            }
                        });

                        dialog.show();

                    }else{
                        // Requerir login
                        StringUtils.showLoginRequired(activity);
                    }
                }
            });

            // Opens the comment screen for the match wall: muro_id is the match id and
            // tipo_muro_id is 6.
            holder.matchCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Comentar
                    Intent intent = new Intent(activity, Comentarios.class);
                    Bundle args = new Bundle();
                    args = new Bundle();
                    args.putInt("muro_id", item.getMatchId());
                    args.putInt("tipo_muro_id", 6);

                    intent.putExtras(args);
                    activity.startActivity(intent);
                }
            });
            // The event comment button opens the same match wall as the match comment button, with
            // wall type 6.
            holder.eventCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Comentar
                    Intent intent = new Intent(activity, Comentarios.class);
                    Bundle args = new Bundle();
                    args = new Bundle();
                    args.putInt("muro_id", item.getMatchId());
                    args.putInt("tipo_muro_id", 6);
                    intent.putExtras(args);
                    activity.startActivity(intent);

                }
            });
            if(item.getLiked()==1) {
                holder.matchLikeIcon.setImageResource(R.drawable.ic_like_red_18dp);
            }
            else{
                holder.matchLikeIcon.setImageResource(R.drawable.ic_like_grey_18dp);
            }
            // News comments use the item's own id with wall type 7, not the match id.
            holder.newsCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Comentar
                    Intent intent = new Intent(activity, Comentarios.class);
                    Bundle args = new Bundle();
                    args = new Bundle();
                    args.putInt("muro_id", item.getId());
                    args.putInt("tipo_muro_id", 7);
                    intent.putExtras(args);
                    activity.startActivity(intent);
                }
            });
            // The news like icon reads the same liked flag as the match and event icons, so all
            // three agree on the item.
            if(item.getLiked()==1) {
                holder.newsLikeIcon.setImageResource(R.drawable.ic_like_red_18dp);
            }
            else{
                holder.newsLikeIcon.setImageResource(R.drawable.ic_like_grey_18dp);
            }
            // News likes send model type "1", matching modelo_tipo 1 in the news like-count list.
            holder.newsLikeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(!AppBellarel.getInstance().isGuest()){
                        new LikeTask(position).execute(item.getId() + "", "1");
                        if (!AppLog.debug) Analytics.trackEvent("UX", "megusta-noticia", "");
                    }else{
                        // Requerir login
                        StringUtils.showLoginRequired(activity);
                    }
                }

            });

            // Tapping the photo count opens the news detail screen with abrir_galeria true, which
            // goes straight to the gallery for this news id.
            holder.newsImageCount.setText(item.getPhotoCount()+"");
            holder.newsImageCountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(activity, MensajeDetalle.class);
                    Bundle args = new Bundle();
                    args = new Bundle();
                    args.putInt("noticia_id", item.getId());
                    args.putBoolean("abrir_galeria",true);
                    intent.putExtras(args);
                    activity.startActivity(intent);
                }
            });

            // A photo count of zero hides the gallery button, but the count text above is still
            // set.
            if(item.getPhotoCount() == 0){
                holder.newsImageCountButton.setVisibility(View.GONE);
            }
            else{
                holder.newsImageCountButton.setVisibility(View.VISIBLE);
            }

            // The news comment count is hidden only for the text "0", the same rule as the event
            // count.
            if(item.getCommentCount()!=null&&"0".equals(item.getCommentCount())){
                holder.newsCommentCountButton.setVisibility(View.GONE);
            }
            else{
                holder.newsCommentCountButton.setVisibility(View.VISIBLE);
                holder.newsCommentCount.setText(item.getCommentCount()+"");
            }

            holder.newsCommentCountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Comentar
                    Intent intent = new Intent(activity, Comentarios.class);
                    Bundle args = new Bundle();
                    args = new Bundle();
                    args.putInt("muro_id", item.getId());
                    args.putInt("tipo_muro_id", 7);
                    intent.putExtras(args);
                    activity.startActivity(intent);
                }
            });
            // Lists the likes for a news item. The model type is 1, unlike the 2 used for matches
            // and events.
            holder.newsLikeCountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putInt("modelo_id", item.getId());
                    args.putInt("modelo_tipo", 1);
                    args.putInt("etiqueta_tipo", 1);
                    Intent intent = new Intent(activity, MeGustaDetalle.class);
                    intent.putExtras(args);
                    activity.startActivity(intent);
                }
            });


            // The news like count is hidden at zero and otherwise shows the current count,
            // including optimistic changes from LikeTask.
            if(item.getLikeCount() == 0){
                holder.newsLikeCountButton.setVisibility(View.GONE);
            }
            else{
                holder.newsLikeCountButton.setVisibility(View.VISIBLE);
                holder.newsLikeCount.setText(item.getLikeCount()+"");
            }

            // Each branch sets the visibility of every section, or at least of every section it
            // can show, because a recycled holder keeps whatever the previous item left visible.
            // Unknown types fall to default and show nothing.
            switch (item.getType()) {
                case 100:
                    // Type 100 hides all seven sections in both branches, so the row has no
                    // visible content whatever isPremium returns.
                    if (AppBellarel.getInstance().isPremium()) {
                        holder.matchLayout.setVisibility(View.GONE);
                        holder.eventLayout.setVisibility(View.GONE);
                        holder.medalLayout.setVisibility(View.GONE);
                        holder.friendsLayout.setVisibility(View.GONE);
                        holder.messageLayout.setVisibility(View.GONE);
                        holder.adLayout.setVisibility(View.GONE);
                        holder.nextMatchLayout.setVisibility(View.GONE);
                    } else {
                        holder.matchLayout.setVisibility(View.GONE);
                        holder.eventLayout.setVisibility(View.GONE);
                        holder.medalLayout.setVisibility(View.GONE);
                        holder.friendsLayout.setVisibility(View.GONE);
                        holder.messageLayout.setVisibility(View.GONE);
                        holder.adLayout.setVisibility(View.GONE);
                        holder.nextMatchLayout.setVisibility(View.GONE);
                    }
                    break;
                // Type 1 shows the medal section. Its text and images were filled earlier only
                // when the sport id is positive.
                case 1:
                    holder.matchLayout.setVisibility(View.GONE);
                    holder.eventLayout.setVisibility(View.GONE);
                    holder.medalLayout.setVisibility(View.VISIBLE);
                    holder.friendsLayout.setVisibility(View.GONE);
                    holder.messageLayout.setVisibility(View.GONE);
                    holder.adLayout.setVisibility(View.GONE);
                    holder.nextMatchLayout.setVisibility(View.GONE);
                    break;
                case 7:
                    holder.messageLayout.setVisibility(View.GONE);
                    holder.eventLayout.setVisibility(View.GONE);
                    holder.friendsLayout.setVisibility(View.GONE);
                    holder.matchLayout.setVisibility(View.GONE);
                    holder.adLayout.setVisibility(View.GONE);
                    holder.nextMatchLayout.setVisibility(View.GONE);
                    holder.medalLayout.setVisibility(View.VISIBLE);

                    // getExtra() holds a count of other people, compared as text. For example, "2"
                    // gives name1, the y string, "2" and maspersonas, while "1" ends with amigomas
                    // instead.
                    if (item.getExtra().equals("1")){
                        holder.medalUserName.setText(item.getName1()+" "+activity.getString(R.string.y) + " "+item.getExtra()+" "+activity.getString(R.string.amigomas));
                    }
                    else{
                        holder.medalUserName.setText(item.getName1()+" "+activity.getString(R.string.y) + " "+item.getExtra()+" "+activity.getString(R.string.maspersonas));
                    }

                    holder.medalName.setText(activity.getString(R.string.hanconseguido) + " \"" + item.getAchievementName() + "\"");
                    holder.medalDate.setText(activity.getString(R.string.hace_parametro, StringUtils.getTimeAgo(activity, System.currentTimeMillis(), item.getTimestamp())));
                    // An empty image1 URL gives the ic_user placeholder, and an empty image2 URL
                    // gives the app logo for the medal.
                    if (item.getImage1Url().equals("")) {

                        holder.medalUserImage.setImageResource(R.drawable.ic_user);
                    } else {
                        Glide.with(holder.medalUserImage).load(item.getImage1Url()).into(holder.medalUserImage);
                    }
                    if (item.getImage2Url().equals("")) {
                        holder.medalImage.setImageResource(R.drawable.logo);
                    } else {
                        Glide.with(holder.medalImage).load(item.getImage2Url()).into(holder.medalImage);
                    }
                    break;
                // Types 2 and 4 fill the medal section the same way: a single user name and the
                // haconseguido string with the achievement name in quotes.
                case 2:
                    holder.messageLayout.setVisibility(View.GONE);
                    holder.eventLayout.setVisibility(View.GONE);
                    holder.friendsLayout.setVisibility(View.GONE);
                    holder.matchLayout.setVisibility(View.GONE);
                    holder.adLayout.setVisibility(View.GONE);
                    holder.nextMatchLayout.setVisibility(View.GONE);
                    holder.medalLayout.setVisibility(View.VISIBLE);
                    holder.medalUserName.setText(item.getName1());
                    holder.medalName.setText(activity.getString(R.string.haconseguido) + " \"" + item.getAchievementName() + "\"");
                    holder.medalDate.setText(activity.getString(R.string.hace_parametro, StringUtils.getTimeAgo(activity, System.currentTimeMillis(), item.getTimestamp())));
                    if (item.getImage1Url().equals("")) {

                        holder.medalUserImage.setImageResource(R.drawable.ic_user);
                    } else {
                        Glide.with(holder.medalUserImage).load(item.getImage1Url()).into(holder.medalUserImage);
                    }
                    if (item.getImage2Url().equals("")) {
                        holder.medalImage.setImageResource(R.drawable.logo);
                    } else {
                        Glide.with(holder.medalImage).load(item.getImage2Url()).into(holder.medalImage);
                    }
                    break;
                case 4:
                    holder.messageLayout.setVisibility(View.GONE);
                    holder.eventLayout.setVisibility(View.GONE);
                    holder.friendsLayout.setVisibility(View.GONE);
                    holder.matchLayout.setVisibility(View.GONE);
                    holder.adLayout.setVisibility(View.GONE);
                    holder.nextMatchLayout.setVisibility(View.GONE);
                    holder.medalLayout.setVisibility(View.VISIBLE);
                    holder.medalUserName.setText(item.getName1());
                    holder.medalName.setText(activity.getString(R.string.haconseguido) + " \"" + item.getAchievementName() + "\"");
                    holder.medalDate.setText(activity.getString(R.string.hace_parametro, StringUtils.getTimeAgo(activity, System.currentTimeMillis(), item.getTimestamp())));
                    if (item.getImage1Url().equals("")) {

                        holder.medalUserImage.setImageResource(R.drawable.ic_user);
                    } else {
                        Glide.with(holder.medalUserImage).load(item.getImage1Url()).into(holder.medalUserImage);

                    }
                    if (item.getImage2Url().equals("")) {
                        holder.medalImage.setImageResource(R.drawable.logo);
                    } else {
                        Glide.with(holder.medalImage).load(item.getImage2Url()).into(holder.medalImage);
                    }
                    break;
                // Type 3 shows the event card for competition type 3 and the match card for any
                // other type. Both were filled before the switch.
                case 3:
                    if (item.getCompetitionType() != 3) {
                        holder.matchLayout.setVisibility(View.VISIBLE);
                        holder.eventLayout.setVisibility(View.GONE);
                    } else {
                        holder.eventLayout.setVisibility(View.VISIBLE);
                        holder.matchLayout.setVisibility(View.GONE);
                    }
                    holder.medalLayout.setVisibility(View.GONE);
                    holder.friendsLayout.setVisibility(View.GONE);
                    holder.messageLayout.setVisibility(View.GONE);
                    holder.nextMatchLayout.setVisibility(View.GONE);
                    holder.adLayout.setVisibility(View.GONE);
                    break;
                // Type 5 shows the friends section, which was filled before the switch for every
                // item.
                case 5:
                    holder.matchLayout.setVisibility(View.GONE);
                    holder.eventLayout.setVisibility(View.GONE);
                    holder.medalLayout.setVisibility(View.GONE);
                    holder.messageLayout.setVisibility(View.GONE);
                    holder.adLayout.setVisibility(View.GONE);
                    holder.nextMatchLayout.setVisibility(View.GONE);
                    holder.friendsLayout.setVisibility(View.VISIBLE);
                    break;
                // Type 6 hides all seven sections, like the default branch.
                case 6:
                    holder.matchLayout.setVisibility(View.GONE);
                    holder.eventLayout.setVisibility(View.GONE);
                    holder.medalLayout.setVisibility(View.GONE);
                    holder.friendsLayout.setVisibility(View.GONE);
                    holder.messageLayout.setVisibility(View.GONE);
                    holder.nextMatchLayout.setVisibility(View.GONE);
                    holder.adLayout.setVisibility(View.GONE);
                    break;
                // Type 8 is a news message. The achievement name is the title, and the tournament
                // name is shown under it.
                case 8:
                    holder.matchLayout.setVisibility(View.GONE);
                    holder.eventLayout.setVisibility(View.GONE);
                    holder.medalLayout.setVisibility(View.GONE);
                    holder.friendsLayout.setVisibility(View.GONE);
                    holder.adLayout.setVisibility(View.GONE);
                    holder.nextMatchLayout.setVisibility(View.GONE);
                    holder.messageLayout.setVisibility(View.VISIBLE);
                    holder.title.setText(item.getAchievementName());
                    holder.messageTime.setText(activity.getResources().getString(R.string.hace_parametro, StringUtils.getTimeAgo(activity, System.currentTimeMillis(), item.getTimestamp())));
                    if (StringUtils.isNotEmpty(item.getHtmlText())) {
                        // Html.fromHtml parses the markup and toString drops the formatting, so
                        // the text view shows plain text only.
                        holder.messageText.setText(Html.fromHtml(item.getHtmlText()).toString());
                    }
                    else{
                        holder.messageText.setText("");
                    }
                    holder.tournamentName.setText(item.getTournamentName());
                    // The news image is shown and loaded only for a non-empty URL. Otherwise it is
                    // hidden, so a recycled row does not show another item's picture.
                    if (StringUtils.isNotEmpty(item.getImage1Url())) {
                        holder.newsImage.setVisibility(View.VISIBLE);
                        Glide.with(holder.newsImage).load(item.getImage1Url()).into(holder.newsImage);
                    } else {
                        holder.newsImage.setVisibility(View.GONE);
                    }
                    break;
                // Type 12 is an ad. The header and background images are cleared with a null
                // drawable when their URLs are empty, instead of keeping the previous picture.
                case 12:
                    holder.matchLayout.setVisibility(View.GONE);
                    holder.eventLayout.setVisibility(View.GONE);
                    holder.medalLayout.setVisibility(View.GONE);
                    holder.friendsLayout.setVisibility(View.GONE);
                    holder.messageLayout.setVisibility(View.GONE);
                    holder.nextMatchLayout.setVisibility(View.GONE);
                    holder.adLayout.setVisibility(View.VISIBLE);
                    holder.advertiserName.setText(item.getAchievementName());
                    if (StringUtils.isNotEmpty(item.getImage1Url()))
                        Glide.with(holder.adHeaderImage).load(item.getImage1Url()).into(holder.adHeaderImage);
                    else holder.adHeaderImage.setImageDrawable(null);
                    if (StringUtils.isNotEmpty(item.getImage2Url()))
                        Glide.with(holder.adBackground).load(item.getImage2Url()).into(holder.adBackground);
                    else holder.adBackground.setImageDrawable(null);
                    // Without a link, the click listener is removed, so a recycled ad row cannot
                    // open the previous ad's link.
                    if (StringUtils.isNotEmpty(item.getLink())) {
                        holder.adLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!AppLog.debug)
                                    Analytics.trackEvent("ad-timeline", "info", item.getAchievementName() + "-" + item.getId(), 1000L);
                                // ACTION_VIEW with the parsed link hands the URL to whatever app
                                // handles it, usually a browser.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink()));
                                activity.startActivity(intent);
                            }
                        });
                    } else {
                        holder.adLayout.setOnClickListener(null);
                    }
                    if (StringUtils.isNotEmpty(item.getExtra())) {
                        holder.adText.setVisibility(View.VISIBLE);
                        holder.adText.setText(item.getExtra());
                    } else {
                        holder.adText.setVisibility(View.GONE);
                    }
                    // A view event is sent on every bind. Scrolling back or a refresh from
                    // LikeTask therefore counts the ad again, with value 1 against the click's
                    // 1000.
                    if (!AppLog.debug)
                        Analytics.trackEvent("ad-timeline", "view", item.getAchievementName() + "-" + item.getId(), 1L);
                    break;
                // Type 13 is the next match. With no tournament name, the header shows the
                // partido_amistoso string.
                case 13:
                    holder.matchLayout.setVisibility(View.GONE);
                    holder.messageLayout.setVisibility(View.GONE);
                    holder.eventLayout.setVisibility(View.GONE);
                    holder.medalLayout.setVisibility(View.GONE);
                    holder.friendsLayout.setVisibility(View.GONE);
                    holder.adLayout.setVisibility(View.GONE);
                    holder.nextMatchLayout.setVisibility(View.VISIBLE);

                    if (StringUtils.isNotEmpty(item.getTournamentName())) {
                        holder.nextMatchTournamentName.setText(item.getTournamentName());
                    }
                    else{
                        holder.nextMatchTournamentName.setText(activity.getString(R.string.partido_amistoso));
                    }
                    // Competition type 3 shows the event block with the sport icon and event name.
                    // Other types show the two teams, each falling back to the pendiente string
                    // when its name is empty.
                    if (item.getCompetitionType() == 3) {
                        holder.nextEventBlock.setVisibility(View.VISIBLE);
                        holder.nextMatchBlock.setVisibility(View.GONE);
                        holder.nextSportImage.setImageResource(StringUtils.getSportIcon(item.getSportId()));
                        if (StringUtils.isNotEmpty(item.getEventName())) {
                            holder.nextEventName.setText(item.getEventName());
                        }
                    } else {
                        holder.nextMatchBlock.setVisibility(View.VISIBLE);
                        holder.nextEventBlock.setVisibility(View.GONE);

                        if (StringUtils.isNotEmpty(item.getName1())) {
                            holder.nextTeam1Name.setText(item.getName1());
                        }
                        else{
                            holder.nextTeam1Name.setText(activity.getString(R.string.pendiente));
                        }
                        if (StringUtils.isNotEmpty(item.getName2())) {
                            holder.nextTeam2Name.setText(item.getName2());
                        }
                        else{
                            holder.nextTeam2Name.setText(activity.getString(R.string.pendiente));
                        }

                        if (StringUtils.isNotEmpty(item.getImage1Url())) {
                            Glide.with(holder.nextTeam1Image).load(item.getImage1Url()).into(holder.nextTeam1Image);
                        }

                        if (StringUtils.isNotEmpty(item.getImage2Url())) {
                            Glide.with(holder.nextTeam2Image).load(item.getImage2Url()).into(holder.nextTeam2Image);
                        }


                    }
                    // Builds the location line from up to three parts. For example, a key
                    // localized as "Central Park", text "Field B" and location "Court 2" give
                    // "Central Park Field B | Court 2". With only a location, the line is "Court
                    // 2".
                    String whereText = "";

                    if (StringUtils.isNotEmpty(item.getLocationKey())) {
                        whereText = StringUtils.getLocalizedLocation(activity, item.getLocationKey()) + " ";
                    }

                    if (StringUtils.isNotEmpty(item.getLocationText())) {
                        whereText += item.getLocationText();
                    }

                    if (StringUtils.isNotEmpty(whereText) && StringUtils.isNotEmpty(item.getLocation())) {
                        whereText += " | " + item.getLocation();
                    } else if (StringUtils.isNotEmpty(item.getLocation())) {
                        whereText = item.getLocation();
                    }

                    if (StringUtils.isNotEmpty(whereText)) {
                        holder.nextMatchData.setText(whereText);
                    }

                    // The next-match comment count follows the "0" rule of the match section.
                    if("0".equals(item.getCommentCount())){
                        holder.nextMatchCommentCountButton.setVisibility(View.GONE);
                    }
                    else{
                        holder.nextMatchCommentCountButton.setVisibility(View.VISIBLE);
                        holder.nextMatchCommentCount.setText(""+item.getCommentCount());
                    }


                    holder.nextMatchLikeCountButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();
                            args.putInt("modelo_id", item.getId());
                            args.putInt("modelo_tipo", 2);
                            args.putInt("etiqueta_tipo", 1);
                            Intent intent = new Intent(activity, MeGustaDetalle.class);
                            intent.putExtras(args);
                            activity.startActivity(intent);
                        }
                    });
                    if(item.getLikeCount() == 0){
                        holder.nextMatchLikeCountButton.setVisibility(View.GONE);
                    }
                    else{
                        holder.nextMatchLikeCountButton.setVisibility(View.VISIBLE);
                        holder.nextMatchLikeCount.setText(item.getLikeCount()+"");
                    }

                    holder.nextMatchShareButton.setTag(item);
                    // Shares a next match with the same header, text and link rules as the match
                    // share listener, through the same shared fields and the same target dialog.
                    holder.nextMatchShareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!AppBellarel.getInstance().isGuest()){
                                if(item!=null) {
                                    if (item.getEventName() != null) {
                                        shareHeader = item.getEventName() + " - " + item.getTournamentName() + "\n ";
                                        shareText = "";
                                        if (item.getCompetitionType() != 3) {
                                            shareText = item.getName1() + " " + item.getResult1() + " - " + item.getName2() + " " + item.getResult2();
                                        } else {
                                            shareText=activity.getString(R.string.mira_info);
                                            shareText+=" "+item.getEventName();
                                            shareText+=" "+activity.getString(R.string.de_la_competicion);
                                            shareText+=" "+item.getTournamentName();
                                        }

                                    } else {
                                        shareHeader = activity.getString(R.string.partido_de) + " " + StringUtils.getSportName(activity, item.getSportId()) + "\n ";
                                        shareText = item.getName1() + " " + item.getResult1() + " - " + item.getName2() + " " + item.getResult2();
                                    }
                                    if(StringUtils.isNotEmpty(item.getLink())) {
                                        shareLink = item.getLink();
                                    }
                                    else {
                                        shareLink = AppBellarel.getInstance().getUrl((byte) 0);
                                    }
                                }
                                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                final List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(intent, 0);

                                final Dialog dialog = new Dialog(activity);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.popup_compartir);
                                dialog.setCancelable(true);
                                ListView lv_compartir = (ListView) dialog.findViewById(R.id.listado);
                                final ShareTargetsAdapter ad = new ShareTargetsAdapter(activity, R.layout.row_compartir, resolveInfos.toArray());
                                lv_compartir.setAdapter(ad);
                                lv_compartir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        if (!AppLog.debug)
                                            try {
                                                Analytics.trackShare(resolveInfos.get(position).activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString(), "Share", "actividades-timeline");
                                            } catch (Exception ex) {
                                            }
                                        ResolveInfo info = (ResolveInfo) ad.getItem(position);
                                        AppLog.log("compartir", "otro");
                                        String texto = shareHeader + shareText;
                                        texto = texto + " " + shareLink;
                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                                        shareIntent.putExtra(Intent.EXTRA_TEXT, texto);
                                        shareIntent.setType("text/plain");
                                        activity.startActivity(shareIntent);
                                        dialog.dismiss();
                                    }
                                });

                                dialog.show();

                            }else{
                                // Requerir login
                                StringUtils.showLoginRequired(activity);
                            }
                        }
                    });

                    holder.nextMatchCommentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Comentar
                            Intent intent = new Intent(activity, Comentarios.class);
                            Bundle args = new Bundle();
                            args = new Bundle();
                            args.putInt("muro_id", item.getMatchId());
                            args.putInt("tipo_muro_id", 6);

                            intent.putExtras(args);
                            activity.startActivity(intent);
                        }
                    });

                    holder.nextMatchCommentCountButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Comentar
                            Intent intent = new Intent(activity, Comentarios.class);
                            Bundle args = new Bundle();
                            args = new Bundle();
                            args.putInt("muro_id", item.getMatchId());
                            args.putInt("tipo_muro_id", 6);

                            intent.putExtras(args);
                            activity.startActivity(intent);
                        }
                    });


                    // Opens the class PendingMatchesFragment as the target of an activity intent.
                    holder.viewAllButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(activity, PendingMatchesFragment.class);
                            activity.startActivity(intent);
                        }
                    });

                    if(item.getLiked()==1) {
                        holder.nextMatchLikeIcon.setImageResource(R.drawable.ic_like_red_18dp);
                    }
                    else{
                        holder.nextMatchLikeIcon.setImageResource(R.drawable.ic_like_grey_18dp);
                    }

                    // Next-match likes send model type "2", like match likes, and use the same
                    // guest check.
                    holder.nextMatchLikeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(!AppBellarel.getInstance().isGuest()){
                                new LikeTask(position).execute(item.getId() + "", "2");
                                if (!AppLog.debug) Analytics.trackEvent("UX", "megusta-partido", "");
                            }else{
                                // Requerir login
                                StringUtils.showLoginRequired(activity);
                            }
                        }

                    });
                    break;
                default:
                    holder.matchLayout.setVisibility(View.GONE);
                    holder.eventLayout.setVisibility(View.GONE);
                    holder.medalLayout.setVisibility(View.GONE);
                    holder.friendsLayout.setVisibility(View.GONE);
                    holder.messageLayout.setVisibility(View.GONE);
                    holder.adLayout.setVisibility(View.GONE);
                    holder.nextMatchLayout.setVisibility(View.GONE);
                    break;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An item id of 0 makes the row itself ignore taps. Its buttons still work.
                    if (item.getId() != 0) {
                        Bundle args = new Bundle();

                        // Type 3 chooses the screen. A non-empty tournament name with competition
                        // type 3 opens the tournament event screen, a non-empty tournament name
                        // with any other type opens the tournament match screen, and no tournament
                        // name opens the plain match screen.
                        if (item.getType() == 3) {
                            Intent intent = null;
                            if (StringUtils.isNotEmpty(item.getTournamentName())) {
                                if (item.getCompetitionType() != 3) {
                                    args.putInt("tipo_competicion", item.getCompetitionType());
                                    intent = new Intent(activity, JugarPartidoTorneoDetalle.class);
                                    // putExtras copies the bundle's entries into the intent at
                                    // this point. tipo_competicion therefore survives the args
                                    // bundle being replaced below, and the second putExtras adds
                                    // to it.
                                    intent.putExtras(args);
                                } else {
                                    intent = new Intent(activity, EventoTorneoDetalle.class);
                                }
                            } else {
                                intent = new Intent(activity, JugarPartidoDetalle.class);
                            }
                            args = new Bundle();
                            args.putBoolean("nuevo", false);
                            args.putInt("partido_id", item.getMatchId());
                            // partido_id and evento_id both carry the match id, so whichever
                            // screen was chosen finds its id under the key it reads.
                            args.putInt("evento_id", item.getMatchId());
                            args.putInt("deporte_id", item.getSportId());
                            intent.putExtras(args);
                            activity.startActivity(intent);

                        } else if (item.getType() == 8) {

                            Intent intent = new Intent(activity, MensajeDetalle.class);

                            // A message row opens the news detail screen for this item id, without
                            // the gallery flag used by the photo-count button.
                            args.putInt("noticia_id", item.getId());
                            intent.putExtras(args);
                            activity.startActivity(intent);

                        } else if (item.getType() == 5) {

                            // Friendship items carry two user ids. If the first equals userId, for
                            // example 10 with ids 10 and 20, the profile for 20 opens. Otherwise
                            // the profile for getUserId() opens.
                            Intent intent = new Intent(activity, PerfilAmigo.class);
                            // Open the other user's profile
                            if (item.getUserId() == userId) {
                                args.putInt("id", item.getUserId2());
                            } else {
                                args.putInt("id", item.getUserId());
                            }

                            intent.putExtras(args);

                            activity.startActivity(intent);

                        }
                    }
                }
            });
        }
    }

    /**
     * Sends one like toggle for the item at the position captured at bind time. The local state is
     * flipped in onPreExecute, and onPostExecute flips it back on failure.
     */
    private class LikeTask extends BackgroundTask<String, Void, ApiResponse> {
        /**
         * Each task builds its own request, so parameters added by one like never mix with
         * another.
         */
        private final ApiRequest request = new ApiRequest("usersetiquetas/crear_useretiqueta");

        int position;

        public LikeTask(int position) {
            this.position = position;
        }

        @Override
        protected ApiResponse doInBackground(String... tipo_id) {


            // tipo_id[0] is the item id and tipo_id[1] is the model type, "2" for matches and
            // events and "1" for news. etiqueta_tipo is always 1. Any exception returns null,
            // which onPostExecute treats as a failure.
            try {
                request.addParam("modelo_id", tipo_id[0]);
                request.addParam("modelo_tipo", tipo_id[1]);
                request.addParam("etiqueta_tipo", 1);
                return ServiceParser.parseGenericResponse(request.send());
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPreExecute() {
            // Flips the liked flag and moves the count with it. For example, liked 0 with 4 likes
            // becomes liked 1 with 5, and liked 1 with 5 becomes liked 0 with 4. refresh then
            // redraws the rows.
            if (items.get(position).getLiked() == 0) {
                items.get(position).setLikeCount(items.get(position).getLikeCount() + 1);
                items.get(position).setLiked(1);
            } else {
                items.get(position).setLikeCount(items.get(position).getLikeCount() - 1);
                items.get(position).setLiked(0);
            }
            refresh();
        }

        /**
         * When the request fails or the server refuses it, the local toggle made in onPreExecute
         * is undone.
         */
        @Override
        protected void onPostExecute(ApiResponse result) {
            // Calling onPreExecute again applies the opposite flip. A failed like on liked 0 with
            // 4 likes therefore goes to 1 with 5 and back to 0 with 4.
            if (result == null || !result.isSuccess()) {
                onPreExecute();
            }
        }
    }


    /**
     * Looks up every view of all seven sections once per inflated row. onBindViewHolder then only
     * sets their content and visibility on reuse.
     */
    public class ActivityViewHolder extends RecyclerView.ViewHolder {

        LinearLayout medalLayout;
        TextView medalUserName;
        TextView medalName;
        TextView medalDate;
        ImageView medalUserImage;
        ImageView medalImage;
        //sonamigos
        LinearLayout friendsLayout;
        TextView friend1Name;
        TextView friend2Name;
        TextView friendsText;
        TextView friendshipDate;
        ImageView friend1Image;
        ImageView friend2Image;
        //publicidad
        LinearLayout adLayout;
        TextView advertiserName;
        TextView adText;
        ImageView adHeaderImage;
        ImageView adBackground;

        //mensaje
        LinearLayout messageLayout;
        TextView messageTime;
        TextView messageText;
        TextView tournamentName;
        TextView title;
        ImageView newsImage;
        LinearLayout newsShareButton;
        LinearLayout newsLikeButton;
        LinearLayout newsCommentButton;

        ImageView newsLikeIcon;
        LinearLayout newsCommentCountButton;
        LinearLayout newsImageCountButton;
        LinearLayout newsLikeCountButton;
        TextView newsCommentCount;
        TextView newsImageCount;
        TextView newsLikeCount;
        //partido

        LinearLayout matchLayout;
        ImageView matchHeaderImage;
        TextView player1Name;
        TextView player2Name;
        TextView playerVsText;
        TextView sportName;
        TextView matchDate;
        TextView matchTournamentName;
        TextView matchRound;
        ImageView sportBackground;
        ImageView captain1Image;
        ImageView captain2Image;
        TextView score1Type;
        TextView score2Type;

        TextView result1;
        TextView result2;
        TextView captain1Name;
        TextView captain2Name;
        LinearLayout matchShareButton;
        LinearLayout matchLikeButton;
        LinearLayout matchCommentButton;


        TextView matchLikeCount;
        TextView matchCommentCount;

        ImageView matchLikeIcon;

        LinearLayout matchLikeCountButton;
        LinearLayout matchCommentCountButton;
        //evento
        LinearLayout eventLayout;
        TextView eventName;
        ImageView eventHeaderImage;
        TextView eventPlayer1Name;
        TextView eventPlayer2Name;
        TextView eventPlayerVsText;
        TextView eventSportName;
        TextView eventDate;
        TextView eventTournamentName;
        TextView eventRound;
        ImageView eventBackground;
        LinearLayout eventShareButton;
        LinearLayout eventCommentButton;
        LinearLayout eventLikeButton;
        TextView eventCommentCount;
        TextView eventLikeCount;

        ImageView eventLikeIcon;

        LinearLayout eventLikeCountButton;
        LinearLayout eventCommentCountButton;

        //próximo partido

        LinearLayout nextMatchLayout;
        LinearLayout nextMatchBlock;
        LinearLayout nextEventBlock;

        ImageView nextSportImage;
        TextView nextEventName;
        TextView nextTeam1Name;
        TextView nextTeam2Name;
        TextView nextMatchTournamentName;
        TextView nextMatchData;
        ImageView nextTeam1Image;
        ImageView nextTeam2Image;
        LinearLayout nextMatchShareButton;
        LinearLayout nextMatchLikeButton;
        LinearLayout nextMatchCommentButton;

        TextView nextMatchLikeCount;
        TextView nextMatchCommentCount;

        ImageView nextMatchLikeIcon;

        LinearLayout nextMatchLikeCountButton;
        LinearLayout nextMatchCommentCountButton;
        FrameLayout viewAllButton;

        /**
         * The ids come from row_actividades2, which holds all sections at once. Each field here is
         * assigned from findViewById on the item view.
         */
        public ActivityViewHolder(View itemView) {
            super(itemView);
            messageLayout = (LinearLayout) itemView.findViewById(R.id.mensaje);
            messageTime = (TextView) itemView.findViewById(R.id.hora_mensaje);
            messageText = (TextView) itemView.findViewById(R.id.texto_mensaje);
            title = (TextView) itemView.findViewById(R.id.titulo);
            tournamentName = (TextView) itemView.findViewById(R.id.nombre_torneo);

            newsImage = (ImageView) itemView.findViewById(R.id.imagen_noticia);
            newsShareButton = (LinearLayout) itemView.findViewById(R.id.boton_compartir_noticia);
            newsCommentButton = (LinearLayout) itemView.findViewById(R.id.boton_comentar_noticia);
            newsLikeButton = (LinearLayout) itemView.findViewById(R.id.boton_megusta_noticia);
            newsCommentCount = (TextView) itemView.findViewById(R.id.num_comentarios_noticia);
            newsImageCount = (TextView) itemView.findViewById(R.id.num_imagenes_noticia);
            newsLikeCount = (TextView) itemView.findViewById(R.id.num_megusta_noticia);
            newsLikeIcon = (ImageView) itemView.findViewById(R.id.img_bt_megusta_noticia);
            newsCommentCountButton = (LinearLayout) itemView.findViewById(R.id.bt_num_comentarios_noticia);
            newsImageCountButton = (LinearLayout) itemView.findViewById(R.id.bt_num_imagenes_noticia);
            newsLikeCountButton = (LinearLayout) itemView.findViewById(R.id.bt_num_megusta_noticia);

            friendsLayout = (LinearLayout) itemView.findViewById(R.id.sonamigos);
            friend1Name = (TextView) itemView.findViewById(R.id.nombre_amigo1);
            friend2Name = (TextView) itemView.findViewById(R.id.nombre_amigo2);
            friendsText = (TextView) itemView.findViewById(R.id.texto_sonamigos);
            friendshipDate = (TextView) itemView.findViewById(R.id.fecha_amistad);
            friend1Image = (ImageView) itemView.findViewById(R.id.imagen_amigo1);
            friend2Image = (ImageView) itemView.findViewById(R.id.imagen_amigo2);

            medalLayout = (LinearLayout) itemView.findViewById(R.id.medallaconseguida);
            medalUserName = (TextView) itemView.findViewById(R.id.nombre_usuario_medalla);
            medalName = (TextView) itemView.findViewById(R.id.nombre_medalla);
            medalDate = (TextView) itemView.findViewById(R.id.fecha_medalla);
            medalUserImage = (ImageView) itemView.findViewById(R.id.imagen_usuario_medalla);
            medalImage = (ImageView) itemView.findViewById(R.id.imagen_medalla);

            matchLayout = (LinearLayout) itemView.findViewById(R.id.partido);

            matchHeaderImage = (ImageView) itemView.findViewById(R.id.imagen_cabecera);
            player1Name = (TextView) itemView.findViewById(R.id.jugador_1);
            playerVsText = (TextView) itemView.findViewById(R.id.jugador_y);
            player2Name = (TextView) itemView.findViewById(R.id.jugador_2);

            sportName = (TextView) itemView.findViewById(R.id.nombre_deporte);
            matchDate = (TextView) itemView.findViewById(R.id.fecha_partido);
            matchTournamentName = (TextView) itemView.findViewById(R.id.nombre_tor);
            matchRound = (TextView) itemView.findViewById(R.id.jornada);
            sportBackground = (ImageView) itemView.findViewById(R.id.fondo_deporte);

            captain1Image = (ImageView) itemView.findViewById(R.id.imagen_capitan1);
            captain2Image = (ImageView) itemView.findViewById(R.id.imagen_capitan2);
            score1Type =(TextView) itemView.findViewById(R.id.tipo_puntuacion1);
            score2Type =(TextView) itemView.findViewById(R.id.tipo_puntuacion2);

            result1 = (TextView) itemView.findViewById(R.id.resultado1);
            result2 = (TextView) itemView.findViewById(R.id.resultado2);
            captain1Name = (TextView) itemView.findViewById(R.id.nombre_capitan1);
            captain2Name = (TextView) itemView.findViewById(R.id.nombre_capitan2);
            matchShareButton = (LinearLayout) itemView.findViewById(R.id.boton_compartir);
            matchCommentButton = (LinearLayout) itemView.findViewById(R.id.boton_comentar);
            matchLikeButton = (LinearLayout) itemView.findViewById(R.id.boton_megusta_partido);

            matchCommentCount = (TextView) itemView.findViewById(R.id.num_comentarios);
            matchLikeCount = (TextView) itemView.findViewById(R.id.num_megusta_partido);
            matchLikeIcon = (ImageView) itemView.findViewById(R.id.img_bt_megusta_partido);
            matchLikeCountButton = (LinearLayout) itemView.findViewById(R.id.bt_num_megusta_partido);
            matchCommentCountButton = (LinearLayout) itemView.findViewById(R.id.bt_num_comentarios);

            eventLayout = (LinearLayout) itemView.findViewById(R.id.evento);
            eventName = (TextView) itemView.findViewById(R.id.nombre_evento);
            eventHeaderImage = (ImageView) itemView.findViewById(R.id.imagen_cabecera_evento);
            eventPlayer1Name = (TextView) itemView.findViewById(R.id.jugador_1_evento);
            eventPlayer2Name = (TextView) itemView.findViewById(R.id.jugador_2_evento);
            eventPlayerVsText = (TextView) itemView.findViewById(R.id.jugador_y_evento);

            eventSportName = (TextView) itemView.findViewById(R.id.nombre_deporte_evento);
            eventDate = (TextView) itemView.findViewById(R.id.fecha_evento);
            eventTournamentName = (TextView) itemView.findViewById(R.id.nombre_tor_evento);
            eventRound = (TextView) itemView.findViewById(R.id.jornada_evento);
            eventBackground = (ImageView) itemView.findViewById(R.id.fondo_evento);
            eventShareButton = (LinearLayout) itemView.findViewById(R.id.boton_compartir_evento);
            eventCommentButton = (LinearLayout) itemView.findViewById(R.id.boton_comentar_evento);
            eventLikeButton = (LinearLayout) itemView.findViewById(R.id.boton_megusta_evento);

            eventCommentCount = (TextView) itemView.findViewById(R.id.num_comentarios_evento);
            eventLikeCount = (TextView) itemView.findViewById(R.id.num_megusta_evento);
            eventLikeIcon = (ImageView) itemView.findViewById(R.id.img_bt_megusta_evento);
            eventLikeCountButton = (LinearLayout) itemView.findViewById(R.id.bt_num_megusta_evento);
            eventCommentCountButton = (LinearLayout) itemView.findViewById(R.id.bt_num_comentarios_evento);

            adLayout = (LinearLayout) itemView.findViewById(R.id.publicidad);
            advertiserName = (TextView) itemView.findViewById(R.id.nombre_anunciante);
            adText = (TextView) itemView.findViewById(R.id.texto_publicidad);
            adHeaderImage = (ImageView) itemView.findViewById(R.id.imagen_cabecera_publicidad);
            adBackground = (ImageView) itemView.findViewById(R.id.fondo_publicidad);

            nextMatchLayout =(LinearLayout) itemView.findViewById(R.id.proximo_partido);

            nextMatchBlock = (LinearLayout) itemView.findViewById(R.id.bloque_proximo_partido);
            nextEventBlock = (LinearLayout) itemView.findViewById(R.id.bloque_proximo_evento);

            nextSportImage= (ImageView)itemView.findViewById(R.id.img_deporte_proximo);
            nextEventName = (TextView) itemView.findViewById(R.id.nombre_proximo_evento);
            nextEventBlock= (LinearLayout) itemView.findViewById(R.id.bloque_proximo_evento);
            nextMatchTournamentName = (TextView)itemView.findViewById(R.id.nombre_tor_proximo_partido);
            nextMatchData = (TextView) itemView.findViewById(R.id.datos_proximo_partido);
            nextTeam1Name = (TextView) itemView.findViewById(R.id.nombre_eq1_proximo);
            nextTeam2Name = (TextView) itemView.findViewById(R.id.nombre_eq2_proximo);
            nextTeam1Image= (ImageView) itemView.findViewById(R.id.img_eq1_proximo);
            nextTeam2Image= (ImageView) itemView.findViewById(R.id.img_eq2_proximo);
            nextMatchShareButton = (LinearLayout) itemView.findViewById(R.id.boton_compartir_partido_proximo);
            nextMatchCommentButton = (LinearLayout) itemView.findViewById(R.id.boton_comentar_partido_proximo);
            viewAllButton = (FrameLayout) itemView.findViewById(R.id.bt_ver_todos);

            nextMatchLikeButton= (LinearLayout)itemView.findViewById(R.id.boton_megusta_partido_proximo);
            nextMatchCommentCount= (TextView)itemView.findViewById(R.id.num_comentarios_proximo);
            nextMatchLikeCount= (TextView)itemView.findViewById(R.id.num_megusta_partido_proximo);
            nextMatchLikeIcon= (ImageView)itemView.findViewById(R.id.img_bt_megusta_partido_proximo);
            nextMatchLikeCountButton= (LinearLayout)itemView.findViewById(R.id.bt_num_megusta_partido_proximo);
            nextMatchCommentCountButton= (LinearLayout)itemView.findViewById(R.id.bt_num_comentarios_proximo);
        }
    }
    //Constructor

    public ActivityFeedAdapter2(Activity activity, boolean isGuest, ArrayList<ActividadItem> items,int userId) {
        // Same as the two-argument constructor, but also stores userId for friendship-row clicks.
        // Guest checks read AppBellarel.getInstance().isGuest() at click time.
        this.activity = activity;
        this.items = items;
        this.userId = userId;
    }

}
