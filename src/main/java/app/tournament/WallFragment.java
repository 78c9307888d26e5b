/*
 * Shows the comments on one wall and lets a signed-in user post to it. onCreate reads the wall id
 * and wall type from the arguments. onCreateView wires the comment list and the send button and
 * starts CommentsLoadTask, which fetches "perfil/comentarios" and shows either the comments or,
 * when the returned mode is 0, the comments-disabled layout. Pressing send with non-empty text
 * starts CommentPostTask. That task shows the message at once as a pending entry, posts it to
 * "perfil/comentarios/crear", and on success appends it to the shared comments list.
 */
package app.tournament;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bellarel.app.AppBellarel;
import com.bellarel.app.PerfilAmigo;
import com.bellarel.app.R;

import java.util.ArrayList;

import app.api.ServiceParser;
import app.adapters.CommentAdapter;
import model.ApiResponse;
import model.Comment;
import request.ApiRequest;
import task.BackgroundTask;
import util.AppLog;
import util.StringUtils;

public class WallFragment extends Fragment implements OnClickListener {

	private View rootView;
	private LinearLayout loadingLayout;
	private RelativeLayout commentsContainer;
	private ImageView sendIcon;
	private RelativeLayout sendingLayout;
	private LinearLayout sendButton;
	private TextView commentInput;
	private LinearLayout commentsDisabledLayout;
	private ListView commentsList;
	private ArrayList<Comment> comments;
	private int commentsMode;
	private Activity activity;
	private int wallId;
	private int wallType;
	/**
	 * Kept so CommentPostTask can register this fragment again as the send button's click listener
	 * after a post.
	 */
	private Fragment wallFragment;

	@Override
	public void onCreate(@Nullable Bundle bundle) {
		super.onCreate(bundle);
		
		Bundle args = getArguments();
		if (args.containsKey("muro_id")) {
			wallId= args.getInt("muro_id");
		}
		if (args.containsKey("tipo_muro_id")) {
			wallType = args.getInt("tipo_muro_id");	
		}
		activity =getActivity();
		wallFragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_muro, container, false);
		loadingLayout = rootView.findViewById(R.id.cargando);
		commentsContainer = rootView.findViewById(R.id.contenido);
		sendIcon = rootView.findViewById(R.id.img_bt_enviar);
		sendingLayout = rootView.findViewById(R.id.loading_enviando);
		commentsDisabledLayout = rootView.findViewById(R.id.comentarios_desactivados);

		commentsList = rootView.findViewById(R.id.listado_comentarios);
		commentsList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				
				Comment comment=(Comment) commentsList.getAdapter().getItem(arg2);
				// Tapping a comment opens the profile of the user who wrote it.
				if(comment!=null){
					Intent intent = new Intent(arg1.getContext(), PerfilAmigo.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", comment.getUserId());
					intent.putExtras(bundle);
					startActivity (intent);
				}

			}
			
		});

		// The load task is started before comments is set to an empty list below; onPostExecute
		// replaces that list with the parsed one when comments are enabled.
		new CommentsLoadTask().execute();

		sendButton = rootView.findViewById(R.id.bt_enviar_comentario);
		sendButton.setOnClickListener(this);
		commentInput = rootView.findViewById(R.id.comentario);

		comments = new ArrayList<Comment>();

		return rootView;
	}

	


	@Override
	public void onClick(View v) {

		if (v == sendButton) {
			if (!AppBellarel.getInstance().isGuest()){
				// Guests get a login prompt; an empty message only shows a toast and sends
				// nothing.
				if(StringUtils.isNotEmpty(commentInput.getText().toString())){
					new CommentPostTask().execute();
				}else{
					Toast.makeText(activity, getString(R.string.intropalabra),Toast.LENGTH_LONG).show();
				}
			}else{
				StringUtils.showLoginRequired(activity);
			}
			
			
		}
	}

	private class CommentsLoadTask extends BackgroundTask<String, Void, ArrayList<Object>> {

		private final ApiRequest request;

		public CommentsLoadTask() {
			request = new ApiRequest("perfil/comentarios");
		}

		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
			commentsContainer.setVisibility(View.GONE);
			
		}

		@Override
		protected ArrayList<Object> doInBackground(String... arg0) {
			try {
				request.addParam("muro_id", wallId);
				request.addParam("tipo_muro_id",wallType);

				return	ServiceParser.parseComments(request.send()) ;
				
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Object> result) {
			loadingLayout.setVisibility(View.GONE);
			commentsContainer.setVisibility(View.VISIBLE);
			if(result!=null){
				// The parsed result is positional: index 0 holds the comments mode as an Integer
				// and index 1 the comment list, and a mode of 0 shows the comments-disabled
				// layout.
				commentsMode= (Integer) result.get(0);
				if(commentsMode!=0){
					commentsContainer.setVisibility(View.VISIBLE);
					commentsDisabledLayout.setVisibility(View.GONE);
					comments= (ArrayList<Comment>) result.get(1);
					if (comments != null) {
						CommentAdapter commentAdapter = new CommentAdapter(activity,comments);
						commentsList.setAdapter(commentAdapter);
					}
				}else{
					commentsContainer.setVisibility(View.GONE);
					commentsDisabledLayout.setVisibility(View.VISIBLE);
				}
			}
			
		}
	}
	
	private class CommentPostTask extends BackgroundTask<String, Void, ApiResponse> {

		private final ApiRequest request;
		String message;
		private int commentType;

		public CommentPostTask() {
			request = new ApiRequest("perfil/comentarios/crear");
		}

		@Override
		protected void onPreExecute() {
			boolean debugEnabled=AppLog.debug;
			// The text is captured and the field cleared before the send, and the send button's
			// listener is removed so a second post cannot start while this one is running.
			message=commentInput.getText().toString();
            commentInput.setText("");
			sendIcon.setVisibility(View.GONE);
			sendingLayout.setVisibility(View.VISIBLE);
			sendButton.setOnClickListener(null);
			
			// temporary list showing the new comment while it is being sent
			Comment comment = new Comment();
			comment.setUserName(AppBellarel.getInstance().getUserProfile().getName());
			comment.setUserImage(AppBellarel.getInstance().getUserProfile().getAvatar());
			comment.setUserId(AppBellarel.getInstance().getUserProfile().getId());
			comment.setMessage(message);
			// Timestamps are Unix seconds from the device clock.
			long timeStamp = (System.currentTimeMillis()/1000);
			comment.setTimestamp(timeStamp);
			comment.setStatus(99);
			// The pending entry goes into a copy of comments, so a failed post can restore the
			// real list untouched.
			ArrayList<Comment> fakelist=new ArrayList<Comment>(comments);
			fakelist.add(comment);
			CommentAdapter fakecommentadapter = new CommentAdapter(activity,fakelist);
			commentsList.setAdapter(fakecommentadapter);
			commentInput.setText("");
			
			// Mode 1 gives the posted comment type 2 and any other mode gives type 1; the type
			// becomes the status of the comment added on success.
			if(commentsMode==1){
				commentType=2;
			}else{
				commentType=1;
			}
		}

		@Override
		protected ApiResponse doInBackground(String... arg0) {
			try {

				// Any failure returns null, which onPostExecute handles like a nonzero code.
				request.addParam("muro_id", wallId);
				request.addParam("tipo_muro_id",wallType);
				request.addParam("mensaje", message);

				return	ServiceParser.parseResponse(request.send());


			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ApiResponse result) {
			sendingLayout.setVisibility(View.GONE);
			sendIcon.setVisibility(View.VISIBLE);
			// Restores the listener removed in onPreExecute; wallFragment is this fragment, which
			// implements OnClickListener.
			sendButton.setOnClickListener((OnClickListener) wallFragment);
			// Only error code 0 adds the comment. Otherwise the list is shown again without the
			// pending entry, and the typed text is put back.
			if (result != null && result.getCode()==0) {
					
					Comment comment = new Comment();
					comment.setUserName(AppBellarel.getInstance().getUserProfile().getName());
					comment.setUserImage(AppBellarel.getInstance().getUserProfile().getAvatar());
					comment.setUserId(AppBellarel.getInstance().getUserProfile().getId());
					comment.setMessage(message);
					long timeStamp = (System.currentTimeMillis()/1000);
					comment.setTimestamp(timeStamp);
					comment.setStatus(commentType);
					// The confirmed comment is appended to the real list, stamped with the local
					// time in seconds.
					comments.add(comment);
					CommentAdapter commentadapter = new CommentAdapter(activity,comments);
					commentsList.setAdapter(commentadapter);
					
			} else {
				commentsList.setAdapter(new CommentAdapter(activity, comments));
				commentInput.setText(message);
			}
			
		}
	}


}
