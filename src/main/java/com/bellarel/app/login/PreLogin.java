/*
 * Drives the pre-login screen, which offers four ways in: email login, guest access, Google
 * account login and manual registration. Each path runs a BackgroundTask that posts to the API,
 * stores the session outcome in the AppBellarel singleton and, on success, opens the next activity
 * and finishes this one. The Google path runs in a fixed order: Play services and GET_ACCOUNTS
 * checks, an account list dialog, GoogleTokenTask to fetch a token and user id, then
 * GoogleLoginTask. These steps pass data through the activity fields accountEmail, displayName,
 * accessToken and userId, and share the progressDialog field.
 */
package com.bellarel.app.login;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.bellarel.app.AppBellarel;
import com.bellarel.app.CompletarDatosCuentaActivity;
import com.bellarel.app.Principal;
import com.bellarel.app.R;
import com.bellarel.app.services.UpdateService;

import analytics.Analytics;
import app.adapters.EmailAdapter;
import app.api.ServiceParser;
import auth.GoogleAuth;
import auth.GoogleAuthFailure;
import auth.PlayServicesException;
import model.ApiResponse;
import model.AuthResponse;
import request.ApiRequest;
import task.BackgroundTask;
import util.AppLog;
import util.LayoutUtils;
import util.ProgressDialogs;
import util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click handling for all four buttons is done by the activity itself; the login and recovery
 * popups are AlertDialogs built on demand with their own listeners.
 */
public class PreLogin extends Activity implements View.OnClickListener {
	/**
	 * Kept as fields so onClick can tell which button was pressed by comparing view references.
	 */
	private Button loginButton, registerButton, guestButton, googleButton;
	private Context context;
	private Activity activity;
	/**
	 * Shared progress dialog for the Google path: GoogleTokenTask opens it and GoogleLoginTask, or
	 * GoogleTokenTask on failure, cancels it.
	 */
	private Dialog progressDialog;
	/**
	 * Set by showRecoverPasswordDialog and closed by RecoverPasswordTask on success, so that task
	 * must only be started from that dialog.
	 */
	private AlertDialog recoverDialog;

	/**
	 * Static handle to the live instance; onDestroy clears it only when it still points to this
	 * instance.
	 */
	public static Activity currentActivity;
	/**
	 * Google login state: accountEmail and displayName come from the account dialogs, and
	 * accessToken and userId come from GoogleTokenTask; GoogleLoginTask reads all four.
	 */
	private String accountEmail, displayName, accessToken, userId;
	/**
	 * Assigned each time showLoginDialog inflates its layout; LoginTask reads both fields when it
	 * is constructed.
	 */
	private AutoCompleteTextView emailField;
	private EditText passwordField;

	/**
	 * Wires the four buttons to this listener and registers the activity with the app singleton
	 * before any task can run.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_pre_activity);
		AppBellarel.getInstance().setActivity(this);
		context = this;
		activity = this;
		// Stops UpdateService while the user is logged out.
		stopService(new Intent(context, UpdateService.class));
		loginButton = (Button) findViewById(R.id.bt_login);
		loginButton.setOnClickListener(this);
		registerButton = (Button) findViewById(R.id.bt_registro);
		registerButton.setOnClickListener(this);
		guestButton = (Button) findViewById(R.id.entrar_invitado);
		guestButton.setOnClickListener(this);
		googleButton = (Button) findViewById(R.id.bt_google);
		googleButton.setOnClickListener(this);
		// The Google button is shown or hidden by the config_login_google boolean resource.
		LayoutUtils.setVisibleByConfig(googleButton, R.bool.config_login_google);

		currentActivity = this;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The identity check keeps an older instance that is destroyed late from clearing the
	 * reference a newer instance set.
	 */
	@Override
	protected void onDestroy() {
		if (currentActivity == this) {
			currentActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * Returns true only when Play services report SUCCESS; requestAccountsPermission stops the
	 * Google and registration paths on false.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if(apiAvailability.isUserResolvableError(resultCode)) {
				// A resolvable problem shows Google's own fix-it dialog; a device that can't be
				// fixed finishes the screen instead.
				apiAvailability.getErrorDialog(this, resultCode, 1972).show();
			} else {
				AppLog.log("This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);
	}

	/**
	 * The checks are independent ifs on view identity, so exactly one branch runs for each of the
	 * four buttons.
	 */
	@Override
	public void onClick(View v) {

		if (v == loginButton) {
			showLoginDialog();
		}

		if (v == guestButton) {
			Analytics.trackEvent("UX", "login", "login-invitado");
			new GuestLoginTask().execute();
		}
		if (v == googleButton){
			// The Google and register buttons both go through the permission check; the code 1 or
			// 2 picks which account dialog follows.
			requestAccountsPermission(1);
		}
		if (v == registerButton){
			requestAccountsPermission(2);
		}
	}

	/**
	 * Email/password login; doInBackground gets the credentials as arguments, while the email and
	 * password fields capture the same values for saving.
	 */
	private class LoginTask extends BackgroundTask<String, Void, AuthResponse> {
		Dialog progressDialog;
		private final String action = "login";
		/**
		 * These initialisers run when the task is constructed, so emailField and passwordField
		 * must already be set by showLoginDialog.
		 */
		private final String email = emailField.getText().toString();
		private final String password = passwordField.getText().toString();
		@Override
		protected AuthResponse doInBackground(String... textos) {
			AuthResponse response = null;
			try {
				JSONObject data = new JSONObject();
				data.put("client_id",2);
				data.put("email", textos[0]);
				data.put("password", textos[1]);
				String responseJSON = ApiRequest.post(action, data);
				response = ServiceParser.parseSession(responseJSON);
			} catch (Exception e) {
				AppLog.log("Error: " + e.toString());
			}
			return response;
		}

		/**
		 * Only a successful response saves the credentials with an empty name, marks the user as
		 * logged in and not a guest, and replaces this screen with Principal; a refused response
		 * only closes the progress dialog.
		 */
		protected void onPostExecute(AuthResponse response) {
			progressDialog.cancel();
			try {
				if (response != null) {
					if (response.isSuccess()) {
						AppBellarel.getInstance().saveUserCredentials("", email, password);
						AppBellarel.getInstance().setInvitado(false);
						AppBellarel.getInstance().setAlguien(true);
						Intent intent = new Intent(activity, Principal.class);
						startActivity(intent);
						finish();
					}
				} else {
					Toast.makeText(activity, activity.getString(R.string.noconex), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(activity, activity.getString(R.string.noconex), Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Runs on the UI thread before the request, so the previous user's profile, alerts,
		 * session and teams are already cleared whatever the outcome.
		 */
		protected void onPreExecute() {
			progressDialog = ProgressDialogs.show(activity);

			//Limpia los datos guardados al hacer login
			AppBellarel.getInstance().setUserProfile(null);
			AppBellarel.getInstance().setAlerts(null);
			AppBellarel.getInstance().setSession(null);
			AppBellarel.getInstance().setAlguien(false);
			AppBellarel.getInstance().clearSession();
			AppBellarel.getInstance().setTeams(null);
			AppBellarel.getInstance().setFollowedTeams(null);
		}
	}

	/**
	 * Guest access posts only the client id and marks the app as a guest session with no logged-in
	 * user.
	 */
	private class GuestLoginTask extends BackgroundTask<String, Void, AuthResponse> {
		private Dialog progressDialog;
		private final String action = "login/invitado";
		@Override
		protected AuthResponse doInBackground(String... params) {
			AuthResponse response = null;
			try {
				JSONObject data = new JSONObject();
				data.put("client_id",2);
				String responseJSON = ApiRequest.post(action, data);
				response = ServiceParser.parseSession(responseJSON);
			} catch (Exception e) {
				AppLog.log("Error: " + e.toString());
			}
			return response;
		}

		protected void onPostExecute(AuthResponse response) {
			progressDialog.cancel();
			try {
				// A null response makes this call throw, and the catch below turns that into the
				// no-connection toast; a refusal shows the server's message.
				if (response.isSuccess()) {
					AppBellarel.getInstance().setInvitado(true);
					AppBellarel.getInstance().setAlguien(false);
					Intent intent = new Intent(context, Principal.class);
					startActivity(intent);
					finish();

				} else {
					Toast.makeText(context, response.getMessage(), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(context, context.getString(R.string.noconex), Toast.LENGTH_LONG).show();
			}
		}

		protected void onPreExecute() {
			progressDialog = ProgressDialogs.show(activity);
		}
	}
	/**
	 * Google account login, started only by GoogleTokenTask after a token was obtained; it has no
	 * progress dialog of its own and cancels the one GoogleTokenTask opened.
	 */
	private class GoogleLoginTask extends BackgroundTask<String, Void, ApiResponse> {

		private final ApiRequest request = new ApiRequest();

		@Override
		protected ApiResponse doInBackground(String... params) {
			ApiResponse apiResponse = null;
			try {
				request.setEndpoint("google/login");
				request.addParam("client_id", 2);
				request.addParam("uid", userId);
				// When no contact name was found, the text before the first @ of the account email
				// is sent as the name.
				if (StringUtils.isNotEmpty(displayName)) {
					request.addParam("name", displayName);
				} else {
					request.addParam("name", accountEmail.split("@")[0]);
				}
				request.addParam("email", accountEmail);
				request.addParam("access_token", accessToken);
				request.addParam("client_id",2);
				String responseJSON = request.send(5);
				apiResponse = ServiceParser.parseModeloComprobado(responseJSON);
			} catch (Exception e) {
				apiResponse = null;
			}
			return apiResponse;
		}

		/**
		 * The ApiResponse is converted into an AuthResponse and stored as the session; a refusal
		 * or JSON error leaves auth null, so the session ends up null.
		 */
		protected void onPostExecute(ApiResponse response) {
			//Basicamente respondemos un ApiReponse para obtener un AuthResponse, creo que sobra una conversión
			if (response != null){
				AuthResponse auth = null;
				try {
					if (response.isSuccess()) {
						auth = new AuthResponse(response);
					} else {
						AppBellarel.getInstance().setSession(null);
					}
				} catch (JSONException e) {
					AppBellarel.getInstance().setSession(null);
				}
				AppBellarel.getInstance().setSession(auth);
				progressDialog.cancel();
				try {
					if (auth != null) {
						if (auth.isSuccess()) {
							// The stored name follows the same rule as the request: the contact
							// name if present, otherwise the email's local part; the password is
							// stored empty.
							AppBellarel.getInstance().saveUserCredentials(StringUtils.isNotEmpty(displayName) ? displayName : accountEmail.split("@")[0], accountEmail, "");
							AppBellarel.getInstance().setInvitado(false);
							AppBellarel.getInstance().setAlguien(true);
							if (response.getContent().has("registro") && "1".equals(response.getContent().getString("registro"))){
								boolean logEnabled = AppLog.debug;
							}
							Intent intent = new Intent(activity, Principal.class);
							startActivity(intent);
							finish();
						}
					}
				} catch (Exception e) {
					Toast.makeText(activity, activity.getString(R.string.noconex), Toast.LENGTH_LONG).show();
				}
			} else {
				progressDialog.cancel();
				Toast.makeText(activity, activity.getString(R.string.noconex), Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * No progress dialog is opened here, since the one from GoogleTokenTask is still showing.
		 */
		protected void onPreExecute() {
			//Limpia los datos guardados al hacer logean
			AppBellarel.getInstance().setUserProfile(null);
			AppBellarel.getInstance().setAlerts(null);
			AppBellarel.getInstance().setSession(null);
			AppBellarel.getInstance().setAlguien(false);
			AppBellarel.getInstance().clearSession();
			AppBellarel.getInstance().setTeams(null);
			AppBellarel.getInstance().setFollowedTeams(null);
		}
	}


	/**
	 * Registration with name, email and password; on success the session is stored and
	 * CompletarDatosCuentaActivity opens to finish the account.
	 */
	private class RegisterTask extends BackgroundTask<String, Void, AuthResponse> {
		Dialog progressDialog;
		private final String action = "registro";
		String name = "", email = "", password = "";
		@Override
		protected AuthResponse doInBackground(String... params) {
			AuthResponse response = null;
			try {
				JSONObject data = new JSONObject();
				// Copied into fields so onPostExecute can save them and pass name and email on in
				// the bundle.
				name = params[0];
				email = params[1];
				password = params[2];
				data.put("name", name);
				data.put("email", params[1]);
				data.put("password", params[2]);
				data.put("client_id",2);
				String responseJSON = ApiRequest.post(action, data);
				response = ServiceParser.parseSession(responseJSON);
			} catch (Exception e) {
				AppLog.log("Error: " + e.toString());
			}
			return response;
		}

		/**
		 * A successful response moves on to account completion; a refusal leaves the form open
		 * (its message is shown by the parser). name, email and password were set in
		 * doInBackground, which has already run.
		 */
		protected void onPostExecute(AuthResponse response) {
			progressDialog.cancel();
			if (response != null && response.isSuccess()){

				try {
					Analytics.trackEvent("UX", "registro", "registro-email");
					AppBellarel.getInstance().setSession(response);
					AppBellarel.getInstance().saveUserCredentials(name, email, password);
					AppBellarel.getInstance().setAlguien(true);
					boolean logEnabled = AppLog.debug;
					Intent intent = new Intent(activity, CompletarDatosCuentaActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", response.getUserId());
					bundle.putString("correo", email);
					bundle.putString("nombre", name);
					// The extras carry the new user id, email and name, and principal false to the
					// account-completion screen.
					bundle.putBoolean("principal", false);

					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}catch (Exception e){
					Toast.makeText(activity, activity.getString(R.string.noconex), Toast.LENGTH_LONG).show();
				}
			}
		}

		protected void onPreExecute() {
			progressDialog = ProgressDialogs.show(activity);
			//Limpia los datos guardados al hacer logean
			AppBellarel.getInstance().setUserProfile(null);
			AppBellarel.getInstance().setAlerts(null);
			AppBellarel.getInstance().setSession(null);
			AppBellarel.getInstance().setAlguien(false);
			AppBellarel.getInstance().clearSession();
			AppBellarel.getInstance().setTeams(null);
			AppBellarel.getInstance().setFollowedTeams(null);
		}
	}

	/**
	 * Sends the typed email to the account-recovery endpoint; the ApiRequest is built once per
	 * task, so each execution needs a new instance.
	 */
	private class RecoverPasswordTask extends BackgroundTask<String, Void, ApiResponse> {
		Dialog progressDialog;
		private final ApiRequest request = new ApiRequest("usuarios/recuperar_cuenta");
		@Override
		protected ApiResponse doInBackground(String... params) {
			ApiResponse response = null;
			try {
				request.addParam("email", params[0]);
				String responseJSON = request.send(5);
				response = ServiceParser.parseSendCommand(responseJSON);
			} catch (Exception e) {
				AppLog.log("Error: " + e.toString());
			}
			return response;
		}

		protected void onPostExecute(ApiResponse response) {
			progressDialog.cancel();
			if (response != null){
				try {
					// Only success shows the server message and closes the recovery dialog; a
					// refusal keeps it open for another try.
					if (response.isSuccess()){
						Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
						recoverDialog.dismiss();
					}

				} catch (Exception e) {
					Toast.makeText(activity, activity.getString(R.string.noconex), Toast.LENGTH_LONG).show();
				}
			}
		}

		protected void onPreExecute() {
			progressDialog = ProgressDialogs.show(activity);
		}
	}

	/**
	 * Builds the email/password popup; LoginTask is started from its confirm button, and the popup
	 * stays open until the task finishes the activity.
	 */
	private void showLoginDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.login_popup, null);

		dialog.setView(layout);
		dialog.setCancelable(true);
		emailField = (AutoCompleteTextView) layout.findViewById(R.id.email);
		//Cargar los emails cuando tiene permiso
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED){

			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(context).getAccounts();
			ArrayList<String> emails = new ArrayList<>();

			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					// The contains check drops repeated names, since several accounts can share
					// one email.
					if(!emails.contains(account.name)) {
						emails.add(account.name);
					}
				}
			}
			if (emails.size() > 0) {
				ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
						android.R.layout.select_dialog_item, emails);
				// A threshold of 1 shows suggestions after one typed character, and tapping the
				// field opens the full list at once.
				emailField.setThreshold(1);
				emailField.setAdapter(adapter);
				emailField.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						emailField.showDropDown();
					}
				});

			}
		}
		passwordField = (EditText) layout.findViewById(R.id.password);
		passwordField.setTypeface(Typeface.DEFAULT);
		TextView recover = (TextView) layout.findViewById(R.id.bt_recuperar_pass);
		// Carries any email already typed into the recovery dialog and closes the login popup.
		recover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showRecoverPasswordDialog(emailField.getText().toString());
				dialog.dismiss();
			}
		});
		FrameLayout confirmar = (FrameLayout) layout.findViewById(R.id.bt_entrar);
		confirmar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Login starts only when both fields are non-empty; the confirm button does
				// nothing otherwise.
				if (StringUtils.isNotEmpty(emailField.getText().toString()) && StringUtils.isNotEmpty(passwordField.getText().toString())) {
					Analytics.trackEvent("UX", "login", "login-bellarel");
					LoginTask loginTask = new LoginTask();
					loginTask.execute(emailField.getText().toString(), passwordField.getText().toString());

				}
			}
		});

		dialog.show();
	}
	/**
	 * Builds the recovery popup; previousEmail prefills the field when non-empty.
	 */
	private void showRecoverPasswordDialog(String previousEmail){
		recoverDialog = new AlertDialog.Builder(activity).create();
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.popup_recordar_pass, null);
		recoverDialog.setView(layout);
		// The dialog resizes when the keyboard opens so the confirm button stays reachable.
		recoverDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		recoverDialog.setCancelable(true);

		final AutoCompleteTextView emailInput = (AutoCompleteTextView) layout.findViewById(R.id.email);
		//Cargar los emails cuando tiene permiso
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED){

			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(this).getAccounts();
			ArrayList<String> emails = new ArrayList<>();
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					if(!emails.contains(account.name)) {
						emails.add(account.name);
					}
				}
			}
			if (emails.size() > 0) {
				ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
						android.R.layout.select_dialog_item, emails);
				emailInput.setThreshold(1);
				emailInput.setAdapter(adapter);
				emailInput.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						emailInput.showDropDown();
					}
				});

			}
		}
		if (StringUtils.isNotEmpty(previousEmail)){
			emailInput.setText(previousEmail);
		}
		FrameLayout confirmar = (FrameLayout) layout.findViewById(R.id.bt_entrar);
		confirmar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty email field does nothing; otherwise a new RecoverPasswordTask is
				// started each time.
				if (StringUtils.isNotEmpty(emailInput.getText().toString())) {
					RecoverPasswordTask recoverPasswordTask = new RecoverPasswordTask();
					recoverPasswordTask.execute(emailInput.getText().toString());
				}
			}
		});
		recoverDialog.show();

	}

	/*
	  requestCode:  1:Para pedir permiso para logear, 2: Para pedir permiso para cargar el correo en la pantalla de crear cuenta
	  */
	private void requestAccountsPermission(final int requestCode) {

		// Play services come first; without them neither account dialog opens. With permission
		// already granted the code picks the dialog directly, otherwise the answer comes back
		// through onRequestPermissionsResult with the same code.
		if (checkPlayServices()) {

			if (ContextCompat.checkSelfPermission(this.activity,Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {

				// When the system asks for a rationale, a custom yes/no popup explains it and only
				// yes sends the permission request.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.GET_ACCOUNTS)) {
					final Dialog dialog = new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.popup_pregunta);

					dialog.setCancelable(true);
					TextView titulo = (TextView) dialog.findViewById(R.id.titulo_popup);
					titulo.setText(getString(R.string.atencion));

					TextView mensaje = (TextView) dialog.findViewById(R.id.mensaje_popup);
					mensaje.setText(R.string.msg_permiso_login);

					FrameLayout bt_no = (FrameLayout) dialog.findViewById(R.id.no);
					TextView texto_no = (TextView) dialog.findViewById(R.id.txt_bt_no);
					bt_no.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
					texto_no.setTextColor(getResources().getColor(R.color.grisSilverChalice));

					FrameLayout bt_si = (FrameLayout) dialog.findViewById(R.id.si);
					bt_si.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							dialog.dismiss();
							ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS}, requestCode);
						}
					});
					dialog.show();
				} else {
					ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.GET_ACCOUNTS}, requestCode);
				}
			} else {
				// Code 1 opens the Google login account list and code 2 the registration chooser.
				if (requestCode == 1) {
					showAccountPicker();
				} else if (requestCode == 2) {
					showAccountChooser();
				}
			}
		}
	}
	/**
	 * Handles the answers to requestAccountsPermission's requests, keyed by the same codes.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// Login needs the grant; a denial leaves the screen as it was.
		case 1: {
			//User granted permission to get account email.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showAccountPicker();
				}
			}
			return;
		// Registration shows the chooser whether or not the permission was granted, since it still
		// offers manual registration.
		case 2: {
			showAccountChooser();
			}
			return;
		}
	}

	/**
	 * Lists the device's Google accounts for login, looks up a contact name for the first one, and
	 * on selection hands the email to continueWithAccount.
	 */
	private void showAccountPicker() {

		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		// Only accounts of type com.google are listed, deduplicated and filtered by the email
		// pattern.
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		ArrayList<String> emails = new ArrayList<>();

		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				if(!emails.contains(account.name)) {
					emails.add(account.name);
				}
			}
		}

		//Get actual username if contact exist
		ContentResolver cr = getContentResolver();
		Cursor res = null;
		// Reset on each call, so a name never carries over from an earlier pick. Only the first
		// account's contacts are searched, and the result is cleared if another account is picked
		// below.
		displayName = "";

		// The contact lookup runs only when at least one account is listed.
		if(!emails.isEmpty() && emails.get(0) != null) {
			String sel = ContactsContract.CommonDataKinds.Email.DATA + " = ?";
			res = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, sel, new String[]{emails.get(0)}, null);

			while (res.moveToNext()) {
				String contact_id = res.getString(res.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
				String data = res.getString(res.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				String name = res.getString(res.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				// Starting from the empty string, each row replaces displayName when its name is
				// longer, so rows with names of 3 and 9 characters leave the 9-character one.
				if (displayName == null){
					displayName = name;

				}else if (name.length() > displayName.length()) {

					displayName = name;
				}
			}
			res.close();
		}

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.account_popup);


		dialog.setCancelable(true);
		TextView titulo = (TextView) dialog.findViewById(R.id.titulo_popup);
		titulo.setText((getString(R.string.seleccionar_cuenta)));

		ListView listado = (ListView) dialog.findViewById(R.id.listado);
		final EmailAdapter adapter = new EmailAdapter(this, emails);
		listado.setAdapter(adapter);
		// Choosing an account other than the first clears displayName, since the name found
		// belongs to the first account's email.
		listado.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				String email = adapter.getItem(i);
				if (StringUtils.isNotEmpty(email) && emailPattern.matcher(email).matches()){
					if (!email.equals(emails.get(0))) {
						displayName = "";
					}
					accountEmail = email;
					continueWithAccount();
					dialog.dismiss();
				}
			}
		});
		dialog.show();


	}
	/**
	 * Null accountEmail falls back to the registration chooser; otherwise, with a network, the
	 * token fetch for the profile scope starts.
	 */
	private void continueWithAccount(){
		if (accountEmail == null){
			showAccountChooser();
		} else {
			if (AppBellarel.getInstance().isNetworkAvailable()) {
				GoogleTokenTask googleTokenTask = new GoogleTokenTask(this, accountEmail, "oauth2:https://www.googleapis.com/auth/userinfo.profile");
				googleTokenTask.execute();
			} else {
				Toast.makeText(activity, activity.getString(R.string.noconex), Toast.LENGTH_LONG).show();
			}
		}

	}
	/**
	 * Lists Google accounts like showAccountPicker plus a registration entry; no contact name is
	 * looked up here, so displayName keeps any earlier value unless cleared on selection.
	 */
	private void showAccountChooser() {

		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		ArrayList<String> emails = new ArrayList<>();

		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				if(!emails.contains(account.name)) {
					emails.add(account.name);
				}
			}
		}

		// Appended after the accounts, so it is always the last row.
		emails.add(getString(R.string.registrar_tu_email));


		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.account_popup);

		dialog.setCancelable(true);
		TextView titulo = (TextView) dialog.findViewById(R.id.titulo_popup);
		titulo.setText(getString(R.string.crea_tu_cuenta));

		ListView listado = (ListView) dialog.findViewById(R.id.listado);
		final EmailAdapter adapter = new EmailAdapter(this, emails);
		listado.setAdapter(adapter);
		listado.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				String email = adapter.getItem(i);
				// Items that are empty or fail the email pattern open the manual registration form
				// instead of a Google login.
				if (StringUtils.isNotEmpty(email) && emailPattern.matcher(email).matches()){
					// The contact name found earlier belongs to the first account only.
					if (!email.equals(emails.get(0))) {
						displayName = "";
					}
					accountEmail = email;
					continueWithAccount();

					dialog.dismiss();
				} else {
					AlertDialog.Builder dialogo = new AlertDialog.Builder(activity);
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.registro_popup, null);
					dialogo.setView(layout);

					dialogo.setCancelable(true);
					final EditText nombre     = (EditText) layout.findViewById(R.id.nombre);
					final EditText emailInput = (EditText) layout.findViewById(R.id.email);
					final EditText passwordInput = (EditText) layout.findViewById(R.id.password);
					FrameLayout confirmar = (FrameLayout) layout.findViewById(R.id.bt_aceptar);
					confirmar.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							 // Registration starts only with name, email and password all
							 // non-empty.
							 if (StringUtils.isNotEmpty(nombre.getText().toString()) && StringUtils.isNotEmpty(emailInput.getText().toString()) && StringUtils.isNotEmpty(passwordInput.getText().toString())) {
								RegisterTask registerTask = new RegisterTask();
								registerTask.execute(nombre.getText().toString(), emailInput.getText().toString(), passwordInput.getText().toString());
							}
						}
					});

					TextView terminos = (TextView) layout.findViewById(R.id.terminos);
					terminos.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The terms link opens a URL supplied by the app singleton in whatever
							// app handles ACTION_VIEW.
							Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppBellarel.getInstance().getUrl((byte) 3)));
							startActivity(myIntent);
						}
					});
					dialogo.show();
				}
			}
		});
		dialog.show();


	}

	/**
	 * Fetches an OAuth token and the Google user id off the UI thread, then starts
	 * GoogleLoginTask; its activity and accountEmail fields shadow the outer ones, while
	 * accessToken and userId are written to the outer activity.
	 */
	public class GoogleTokenTask extends AsyncTask<Void, Void, Void> {

		Activity activity;
		String scope;
		String accountEmail;

		GoogleTokenTask(Activity activity, String accountEmail, String scope) {
			this.activity = activity;
			this.scope    = scope;
			this.accountEmail  = accountEmail;

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The token is fetched first, then the user id; both go into activity fields that
				// GoogleLoginTask reads. An IOException clears both fields. Only accessToken
				// decides in onPostExecute whether login goes on.
				accessToken = fetchAccessToken();
				userId = fetchUserId();
				if (accessToken != null) {

				}
			} catch (IOException e) {
				accessToken = null;
				userId = null;
			}
			return null;
		}
		/**
		 * A recoverable auth error is posted to the UI thread as a consent screen and null is
		 * returned; a GoogleAuthFailure also yields null; an IOException propagates to
		 * doInBackground.
		 */
		protected String fetchUserId() throws IOException {
			String uId = null;
			try {
				uId =  GoogleAuth.getUserId(activity, accountEmail);
			}  catch (UserRecoverableAuthException e) {
				handleGoogleError(e);
			} catch (GoogleAuthFailure ignored) {
			}
			return uId;
		}
		/**
		 * Follows the same error rules as fetchUserId; a null result stops the Google login in
		 * onPostExecute.
		 */
		protected String fetchAccessToken() throws IOException {
			String token = null;
			try {
				token =  GoogleAuth.getToken(activity, accountEmail, scope);
			} catch (UserRecoverableAuthException e) {
				handleGoogleError(e);
			} catch (GoogleAuthFailure ignored) {
			}
			return token;
		}

		/**
		 * Names PreLogin.this.activity explicitly because this class's own activity field shadows
		 * it; the dialog can't be cancelled, so the user can't back out mid-fetch.
		 */
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialogs.show(PreLogin.this.activity);
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPostExecute(Void result) {

			// With a token the progress dialog stays open for GoogleLoginTask to close; without
			// one it is closed here.
			if (accessToken != null) {
				Analytics.trackEvent("UX", "login", "login-google");
				GoogleLoginTask googleLoginTask = new GoogleLoginTask();
				googleLoginTask.execute();
			}else{
				progressDialog.cancel();
			}
		}
	}

	/**
	 * Can be called from a background thread, so the UI work is posted with runOnUiThread; both
	 * branches use request code 1001, which onActivityResult handles.
	 */
	public void handleGoogleError(final Exception exception) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (exception instanceof PlayServicesException) {
					PlayServicesException playException = (PlayServicesException) exception;
					int connectionStatusCode = playException.getErrorCode();
					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode, PreLogin.this, 1001);
					dialog.show();
				} else if (exception instanceof UserRecoverableAuthException) {
					// The exception's intent opens Google's consent screen; its result returns as
					// code 1001.
					UserRecoverableAuthException e = (UserRecoverableAuthException) exception;
					Intent intent = e.getIntent();
					startActivityForResult(intent, 1001);
				}
			}
		});
	}

	/**
	 * Each handled code retries continueWithAccount only on RESULT_OK; other results leave the
	 * screen as it was.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		// The picked account name is read from the result intent before the retry.
		case 1000:
			if (resultCode == RESULT_OK) {
				accountEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				continueWithAccount();

			}
			break;
		// Returned from handleGoogleError's consent or Play services dialog; the retry reuses the
		// accountEmail already set.
		case 1001:
			if (resultCode == RESULT_OK) continueWithAccount();
			break;
		case 1002:
			if (resultCode == RESULT_OK) continueWithAccount();
			break;
		}
	}
}
