/*
 * Shows and posts comments for the muro_id and tipo_muro_id given in the launch extras. onCreate
 * binds the views and starts LoadCommentsTask, whose result sets commentsMode and decides whether
 * comments are disabled or listed. Tapping send runs PostCommentTask, which first shows the typed
 * text as a pending entry and then posts it. On success the comment is added to the shared
 * comments list and the new count is broadcast; on failure the list and the typed text are
 * restored. Tapping a comment opens PerfilAmigo with that comment's user id.
 */
package com.bellarel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import model.Comment;
import model.ApiResponse;

import util.AppLog;
import util.StringUtils;

import app.adapters.CommentAdapter;

import app.api.ServiceParser;

import request.ApiRequest;

import task.BackgroundTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class Comentarios extends AppCompatActivity implements View.OnClickListener
{
	private ImageView sendIcon;
	private LinearLayout sendButton, disabledLayout;
	private RelativeLayout contentLayout, sendingLayout;
	//loader
	private LinearLayout loadingLayout;
	//textView
	private TextView commentInput;
	private ListView commentList;
	/**
	 * Holds only comments confirmed by the server; the pending entry lives only in a copy and
	 * never enters this list.
	 */
	private ArrayList<Comment> comments;
	/**
	 * Both ids come from the launch extras and go with both requests. commentsMode is set from
	 * element 0 of the load result.
	 */
	private int muroId, tipoMuroId, commentsMode;

    private Activity activity;

	@Override
	public void onClick( View view )
	{
		// Only the send button is registered with this listener.
		if ( view == sendButton )
		{
			// A restricted user gets a message instead of a post, and empty input gives a toast
			// without any request.
			if ( AppBellarel.getInstance().isRestricted() )
			{
				StringUtils.showRestrictedMessage( this );
			}
			else
			{
				if ( StringUtils.isNotEmpty( commentInput.getText().toString() ) )
					new PostCommentTask().execute();
				else
					Toast.makeText( activity, getString( R.string.intropalabra ), Toast.LENGTH_LONG ).show();
			}
		}
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.comentarios_activity );

        AppBellarel.getInstance().setActivity( this );

        activity = this;

        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        getSupportActionBar().setTitle( getResources().getString( R.string.comentarios ) );

		Bundle args = getIntent().getExtras();

		if ( args.containsKey( "muro_id" ) )
			muroId = args.getInt( "muro_id" );

		if ( args.containsKey( "tipo_muro_id" ) )
			tipoMuroId = args.getInt( "tipo_muro_id" );

		disabledLayout = (LinearLayout)findViewById( R.id.comentarios_desactivados );
		loadingLayout = (LinearLayout)findViewById( R.id.cargando );
		contentLayout = (RelativeLayout)findViewById( R.id.contenido );
        sendIcon = (ImageView)findViewById( R.id.img_bt_enviar );
		sendingLayout = (RelativeLayout)findViewById( R.id.loading_enviando );

		commentList = (ListView)findViewById( R.id.listado_comentarios );
		commentList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( AdapterView<?> adapterView, View view, int position, long id )
			{
				AppLog.log( "comentarios", "click comentario" );
				// Reads from whichever adapter is current, so tapping the pending entry opens the
				// current user's own id.
				Comment comment = (Comment)commentList.getAdapter().getItem( position );
				if ( comment != null )
				{
					Intent intent = new Intent( view.getContext(), PerfilAmigo.class );
					Bundle b = new Bundle();
					b.putInt( "id", comment.getUserId() );
					intent.putExtras( b );
					startActivity( intent );
				}
			}
		} );

		new LoadCommentsTask().execute();

		sendButton = (LinearLayout)findViewById( R.id.bt_enviar_comentario );
		sendButton.setOnClickListener( this );
		commentInput = (TextView)findViewById( R.id.comentario );

		// PostCommentTask copies and appends to this list, so it has to exist before send can be
		// tapped.
		comments = new ArrayList<>();
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch ( item.getItemId() )
		{
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected( item );
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private class PostCommentTask extends BackgroundTask<String, Void, ApiResponse>
	{
		/**
		 * Each tap creates a new task, so every post builds its own request and parameters.
		 */
		private final ApiRequest request = new ApiRequest( "perfil/comentarios/crear" );

		private int commentType;
		String commentText;

		@Override
		protected void onPreExecute() {
            boolean debug = AppLog.debug;

            // Captured before the input is cleared, because doInBackground sends this text and a
            // failed post writes it back into the input.
            commentText = commentInput.getText().toString();
			commentInput.setText( "" );

            sendIcon.setVisibility( View.GONE );
            sendingLayout.setVisibility( View.VISIBLE );
			// Detaching the listener stops a second tap from starting another post while this one
			// runs; onPostExecute reattaches it.
			sendButton.setOnClickListener( null );

            Comment newComment = new Comment();
            newComment.setUserId( AppBellarel.getInstance().getCurrentUser().getId() );
            newComment.setUserName( AppBellarel.getInstance().getCurrentUser().getName() );
            newComment.setUserImage( AppBellarel.getInstance().getCurrentUser().getImage() );
            newComment.setMessage( commentText );
            // Converts milliseconds to seconds, e.g. 12345678 ms becomes 12345.
            newComment.setTimestamp( System.currentTimeMillis() / 1000 );
			// temporary entry shown while the comment is being sent
            newComment.setStatus( 99 );

			// The pending entry goes into a copy. A failed post then only needs a new adapter over
			// comments to drop it.
			ArrayList<Comment> newComments = new ArrayList<>( comments );
			newComments.add( newComment );
			CommentAdapter commentAdapter = new CommentAdapter( activity, newComments );
			commentList.setAdapter( commentAdapter );
			commentInput.setText( "" );

			// Becomes the status of the confirmed comment: 2 when commentsMode is 1, and 1 for any
			// other value such as 0 or 2.
			if ( commentsMode == 1 )
				commentType = 2;
			else
				commentType = 1;
		}

		@Override
		protected ApiResponse doInBackground( String... params )
		{
			try
			{
				request.addParam( "muro_id", muroId );
				request.addParam( "tipo_muro_id", tipoMuroId );
				request.addParam( "mensaje", commentText );

				// Exceptions are caught below and give null, which onPostExecute handles like a
				// non-zero code.
				return ServiceParser.parseGenericResponse( request.send() );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute( ApiResponse result )
		{
			sendingLayout.setVisibility( View.GONE );
			sendIcon.setVisibility( View.VISIBLE );
			// The cast holds because the outer activity implements View.OnClickListener; this
			// restores the listener removed in onPreExecute.
			sendButton.setOnClickListener( (View.OnClickListener)activity );

            // Only code 0 counts as success; the comment is then rebuilt with the real status and
            // added to comments. Otherwise the list is shown again without the pending entry and
            // the typed text is put back.
            if ( result != null && result.getCode() == 0 )
			{
                Comment newComment = new Comment();

                newComment.setUserId( AppBellarel.getInstance().getCurrentUser().getId() );
                newComment.setUserName( AppBellarel.getInstance().getCurrentUser().getName() );
                newComment.setUserImage( AppBellarel.getInstance().getCurrentUser().getImage() );
                newComment.setMessage( commentText );
                newComment.setTimestamp( System.currentTimeMillis() / 1000 );
                newComment.setStatus( commentType );

				comments.add( newComment );

				CommentAdapter commentAdapter = new CommentAdapter( activity, comments );
				commentList.setAdapter( commentAdapter );

				// Carries muroId and the count after the add. For example, 4 loaded comments plus
				// this one sends 5.
				Intent intent = new Intent( "com.bellarel.app.update_activity_broadcast" );
				intent.putExtra( "com.bellarel.app.update_activity_id_extra", muroId );
				intent.putExtra( "com.bellarel.app.update_comments_quantity_extra", comments.size() );
				LocalBroadcastManager.getInstance( activity ).sendBroadcast( intent );

			}
			else
			{
				commentList.setAdapter( new CommentAdapter( activity, comments ) );
				commentInput.setText( commentText );
			}
		}


	}

	private class LoadCommentsTask extends BackgroundTask<String, Void, ArrayList<Object>>
	{
		private final ApiRequest request = new ApiRequest( "perfil/comentarios" );

		@Override
		protected void onPreExecute() {
            loadingLayout.setVisibility( View.VISIBLE );
            contentLayout.setVisibility( View.GONE );
		}

		@Override
		protected ArrayList<Object> doInBackground( String... params )
		{
			try
			{
				request.addParam( "muro_id", muroId );
				request.addParam( "tipo_muro_id", tipoMuroId );

				// parseComments yields a list whose element 0 is the Integer mode and element 1
				// the comment list; any exception here gives null.
				return ServiceParser.parseComments( request.send() );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			return null;
		}

		@SuppressWarnings( "unchecked" )
		@Override
		protected void onPostExecute( ArrayList<Object> result )
		{
			loadingLayout.setVisibility( View.GONE );
			contentLayout.setVisibility( View.VISIBLE );

            // On a null result the content is shown with whatever adapter it already had, and
            // commentsMode keeps its previous value.
            if ( result != null )
			{
				commentsMode = (Integer)result.get( 0 );
				// Mode 0 replaces the content with the disabled notice and leaves comments
				// unchanged.
				if ( commentsMode == 0 )
				{
					contentLayout.setVisibility( View.GONE );
					disabledLayout.setVisibility( View.VISIBLE );
				}
				else
				{
					contentLayout.setVisibility( View.VISIBLE );
					disabledLayout.setVisibility( View.GONE );
					comments = (ArrayList<Comment>)result.get( 1 );

                    // The adapter is only replaced when the parsed list is present.
                    if ( comments != null )
                    {
                        CommentAdapter commentAdapter = new CommentAdapter( activity, comments );
                        commentList.setAdapter( commentAdapter );
                    }
				}
			}
		}
	}
}
