/*
 * Shows the articles of one category. onCreate reads the category id from the launch extras and
 * starts LoadArticlesTask. That task hides the list and shows a loader, then fetches and parses
 * the articles off the main thread. On return it either fills the list through ArticulosAdapter or
 * shows a toast when the load failed. The action-bar up button closes the screen.
 */
package com.bellarel.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import model.Article;

import app.adapters.ArticulosAdapter;

import app.api.ServiceParser;

import request.ApiRequest;

import task.BackgroundTask;

import java.util.ArrayList;

public class CategoriaActivity extends AppCompatActivity
{
	/**
	 * Set from the "categoria_id" extra and sent as the categoria_id request parameter; it stays 0
	 * when the extra is absent.
	 */
	private int categoriaId;
	// layout items
	private ListView articleList;
	private RelativeLayout loadingLayout;
	//otros
	private Activity activity;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_categoria );

		getSupportActionBar().setDisplayHomeAsUpEnabled( true );
		getSupportActionBar().setTitle( getResources().getString( R.string.ayuda ) );

		// Held so the inner task can pass the activity as context to the adapter and the toast.
		activity = this;

		articleList = (ListView)findViewById( R.id.lista_articulos );
		loadingLayout = (RelativeLayout)findViewById( R.id.cargando );

		Bundle args = getIntent().getExtras();
		if ( args.containsKey( "categoria_id" ) )
			categoriaId = args.getInt( "categoria_id" );

		// Started last, after both views are bound, because onPreExecute changes their visibility.
		new LoadArticlesTask().execute();
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		switch ( item.getItemId() )
		{
			// The up arrow enabled in onCreate only closes this screen.
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected( item );
		}
	}

	private class LoadArticlesTask extends BackgroundTask<String, Void, ArrayList<Article>>
	{
		private final ApiRequest request = new ApiRequest( "faqs/articulos_categoria" );

		@Override
		protected void onPreExecute() {
			articleList.setVisibility( View.GONE );
			loadingLayout.setVisibility( View.VISIBLE );
		}

		@Override
		protected ArrayList<Article> doInBackground( String... params )
		{
			try
			{
				request.addParam( "app_id", 2 );
				request.addParam( "categoria_id", categoriaId );

				// Any exception from sending or parsing is caught below and becomes a null result,
				// which onPostExecute reports with the toast.
				return ServiceParser.parseArticlesList( request.send( 5 ) );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			return null;
		}


		@Override
		protected void onPostExecute( ArrayList<Article> result )
		{
			super.onPostExecute( result );

			loadingLayout.setVisibility( View.GONE );

			// On an empty list the loader is hidden but the list stays GONE, so nothing is shown. A
			// failed load also says so.
			if ( result != null && result.size() != 0 )
			{
				articleList.setVisibility( View.VISIBLE );
				ArticulosAdapter adapter = new ArticulosAdapter( activity, result );
				articleList.setAdapter( adapter );
			}
			else if ( result == null )
			{
				Toast.makeText( activity, R.string.no_cargar_info, Toast.LENGTH_LONG ).show();
			}
		}
	}
}
