/*
 * Entry screen that decides where the app opens. Without a signed-in user (isAlguien false) it
 * opens the welcome screen or the pre-login screen, depending on isPvPrincipal. With a user, a
 * deep-link URI is matched by keyword, and the path segment after the keyword becomes an id extra
 * for Principal. A match link first loads the match in CargarJuego and picks extras by competition
 * type. Each route finishes Splash once the next screen is started, so back does not return here.
 */
package com.bellarel.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.bellarel.app.login.PreLogin;

import analytics.Analytics;

import app.api.ServiceParser;

import model.Match;

import request.ApiRequest;

import task.BackgroundTask;

import util.AppLog;

import java.util.List;

public class Splash extends Activity {

	private int partidoId;
	private Context contexto;
	boolean procesado = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_activity);

		contexto = this;

		Analytics.init();

		if (!AppBellarel.getInstance().isAlguien()) {

			if (AppBellarel.getInstance().isPvPrincipal()) {
				startActivity(new Intent(contexto, Bienvenida.class));
			} else {
				startActivity(new Intent(contexto, PreLogin.class));
			}
			finish();

		} else {
			Intent intent = getIntent();
			intent.getAction();
			Uri data = intent.getData();

			// Deep link: open the screen that matches the URL path
			if (data != null) {
				// The catch covers a keyword with no following segment (IndexOutOfBounds) or a
				// non-numeric id (NumberFormat); both fall back to Principal with no extras.
				try {

				// Keywords are tested with contains on the whole path, in this order, so a
				// substring also matches: "/newsletter/4" matches "news", indexOf("news") is -1,
				// segment 0 "newsletter" is parsed, parseInt throws, and the catch opens plain
				// Principal.
				if (data.getPath().contains("news")) {

					List<String> params = data.getPathSegments();
					// The id is the segment right after the keyword: "/news/42" gives segments
					// [news, 42], index 0 + 1, so 42.
					String valorNoticiaId = params.get(params.indexOf("news") + 1);

					Bundle extras = new Bundle();
					extras.putInt("noticia_id", Integer.parseInt(valorNoticiaId));
					extras.putInt("tipo_muro", 1);

					Intent intentPrincipal = new Intent(contexto, Principal.class);
					intentPrincipal.putExtras(extras);

					startActivity(intentPrincipal);
					finish();

				} else if (data.getPath().contains("album")) {
					//albums
					List<String> params = data.getPathSegments();
					String valorNoticiaId = params.get(params.indexOf("album") + 1);

					Bundle extras = new Bundle();
					extras.putInt("noticia_id", Integer.parseInt(valorNoticiaId));
					// Albums reuse the noticia_id key and differ from news only by tipo_muro 13
					// instead of 1.
					extras.putInt("tipo_muro", 13);

					Intent intentPrincipal = new Intent(contexto, Principal.class);
					intentPrincipal.putExtras(extras);

					startActivity(intentPrincipal);
					finish();

				} else if (data.getPath().contains("video")) {

					List<String> params = data.getPathSegments();
					String valorIdVideo = params.get(params.indexOf("video") + 1);

					Bundle extras = new Bundle();
					extras.putInt("video_id", Integer.parseInt(valorIdVideo));

					Intent intentPrincipal = new Intent(contexto, Principal.class);
					intentPrincipal.putExtras(extras);

					startActivity(intentPrincipal);
					finish();

				} else if (data.getPath().contains("match")) {

					List<String> params = data.getPathSegments();
					String valor = params.get(params.indexOf("match") + 1);

					// partidoId is kept in a field because CargarJuego reads it in both
					// doInBackground and onPostExecute; Splash stays open until that task finishes
					// it.
					partidoId = Integer.parseInt(valor);
					new CargarJuego().execute();

				} else if (data.getPath().contains("team")) {

					List<String> params = data.getPathSegments();
					String valorTeamId = params.get(params.indexOf("team") + 1);

					Bundle extras = new Bundle();
					extras.putInt("equipo_id", Integer.parseInt(valorTeamId));

					Intent intentPrincipal = new Intent(contexto, Principal.class);
					intentPrincipal.putExtras(extras);

					startActivity(intentPrincipal);
					finish();

				} else if (data.getPath().contains("players")) {

					List<String> params = data.getPathSegments();
					String valorJugadorId = params.get(params.indexOf("players") + 1);

					Bundle extras = new Bundle();
					extras.putInt("jugador_id", Integer.parseInt(valorJugadorId));

					Intent intentPrincipal = new Intent(contexto, Principal.class);
					intentPrincipal.putExtras(extras);

					startActivity(intentPrincipal);
					finish();

				} else if (data.getPath().contains("link-player")) {

					List<String> params = data.getPathSegments();
					String valorJugadorId = params.get(params.indexOf("link-player") + 1);

					Bundle extras = new Bundle();
					extras.putInt("jugador_id", Integer.parseInt(valorJugadorId));

					Intent intentPrincipal = new Intent(contexto, Principal.class);
					intentPrincipal.putExtras(extras);

					startActivity(intentPrincipal);
					finish();

				} else if (data.getPath().contains("calendar")) {

					List<String> params = data.getPathSegments();
					String valorJornadaId = params.get(params.indexOf("calendar") + 1);

					Bundle extras = new Bundle();
					extras.putInt("jornada_id", Integer.parseInt(valorJornadaId));

					Intent intentPrincipal = new Intent(contexto, Principal.class);
					intentPrincipal.putExtras(extras);

					startActivity(intentPrincipal);
					finish();

				} else {

					startActivity(new Intent(contexto, Principal.class));

					finish();

				}
				} catch (IndexOutOfBoundsException | NumberFormatException e) {
					startActivity(new Intent(contexto, Principal.class));
					finish();
				}

			} else {

				startActivity(new Intent(contexto, Principal.class));

				finish();

			}

		}

	}

	/**
	 * Fetches the match by partidoId only to learn its competition type before routing to
	 * Principal.
	 */
	private class CargarJuego extends BackgroundTask<String, Void, Match> {

		private final ApiRequest peticion = new ApiRequest("juegos");

		@Override
		protected Match doInBackground(String... p) {

			try {

				peticion.addParam("juego_id", partidoId);

				return ServiceParser.parseMatch(peticion.send());

			} catch (Exception e) {

				e.printStackTrace();

			}

			return null;
		}

		@Override
		protected void onPostExecute(Match match) {
			if (match != null) {
				Bundle bundle = new Bundle();

				Intent intentPrincipal = new Intent(contexto, Principal.class);

				// Type 3 is sent as evento_id with no type; any other type sends partido_id plus
				// tipo_competicion, e.g. type 1 gives partido_id and tipo_competicion=1.
				if (match.getCompetitionType() != 3) {
					bundle.putInt("partido_id", partidoId);
					bundle.putInt("tipo_competicion", match.getCompetitionType());
				} else {
					bundle.putInt("evento_id", partidoId);
				}

				intentPrincipal.putExtras(bundle);

				startActivity(intentPrincipal);

				finish();

			} else {

				// When the match cannot be loaded, Principal is opened without match extras, unless
				// the answer signed the user out and login is already open.
				AppLog.log("No hay Partido");
				if (AppBellarel.getInstance().isAlguien())
					startActivity(new Intent(contexto, Principal.class));
				finish();

			}

		}

		@Override
		protected void onPreExecute() {
		}
	}

}
