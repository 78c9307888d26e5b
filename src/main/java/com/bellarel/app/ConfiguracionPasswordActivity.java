/*
 * Lets the user change their password. Three fields start hidden, and each eye icon switches its
 * own field between hidden and visible text. The save action runs CambiarPasswordTask: it reads
 * the fields on the UI thread in onPreExecute and sends them in the background. It then shows the
 * server's message, rebuilds the stored profile on code 0 and closes. A connection failure shows a
 * toast and leaves the screen open.
 */
package com.bellarel.app;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ServiceParser;
import model.ApiResponse;
import model.DatosPerfil;
import request.ApiRequest;
import task.BackgroundTask;
import util.AppLog;
import util.ProgressDialogs;

public class ConfiguracionPasswordActivity extends AppCompatActivity implements View.OnClickListener {
	
	/**
	 * Each field pairs with the toggle icon of the same position below; onClick relies on that
	 * pairing.
	 */
	private EditText oldPassword, newPassword1, newPassword2;
	private ImageView toggleOldPassword, toggleNewPassword1, toggleNewPassword2;

	/**
	 * Views are compared by identity, so each icon only affects its own field. Any type other than
	 * the visible one, including the hidden type set in onCreate, switches to visible. For
	 * example, the first tap on an icon shows its field and the second tap hides it again.
	 */
	@Override
	public void onClick(View v) {
		// 145 is a visible password field; toggle between hidden and visible
		if(v == this.toggleOldPassword){
			if(this.oldPassword.getInputType() == 145){
				this.oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}else{
				this.oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
		}
		if(v == this.toggleNewPassword1){
			if(this.newPassword1.getInputType() == 145){
				this.newPassword1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}else{
				this.newPassword1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
		}
		if(v == this.toggleNewPassword2){
			if(this.newPassword2.getInputType() == 145){
				this.newPassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}else{
				this.newPassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuracion_password_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		getSupportActionBar().setTitle(getResources().getString(R.string.contrasena));
		this.toggleOldPassword = (ImageView) findViewById(R.id.ver_pass_vieja);
		this.toggleOldPassword.setOnClickListener(this);
		this.oldPassword = (EditText) findViewById(R.id.edit_password_anterior);
		this.toggleNewPassword1 = (ImageView) findViewById(R.id.ver_pass_nueva1);
		this.toggleNewPassword1.setOnClickListener(this);
		this.newPassword1 = (EditText) findViewById(R.id.edit_password_nueva1);
		this.toggleNewPassword2 = (ImageView) findViewById(R.id.ver_pass_nueva2);
		this.toggleNewPassword2.setOnClickListener(this);
		this.newPassword2 = (EditText) findViewById(R.id.edit_password_nueva2);
		// Setting the types in code gives every field a known hidden starting state for the
		// toggles to flip from.
		this.oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		this.newPassword1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		this.newPassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.configuracion_password_activity, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
	    if (itemId == android.R.id.home) {
	        finish();
	        return true;
	    }
	    if(itemId == R.id.action_guardar) {
	    	// The task closes the activity once the server has answered
	    	new CambiarPasswordTask().execute();
	    	return true;
		}
	    return super.onOptionsItemSelected(item);
	}
	
	private class CambiarPasswordTask extends BackgroundTask<String, Void, ApiResponse> {
		
		/**
		 * Parameters are added to this request in onPreExecute, so a fresh task per save keeps
		 * them from piling up.
		 */
		private final ApiRequest request = new ApiRequest("perfil/cambiapassword");
		Dialog progressDialog;

	    @Override
	    protected ApiResponse doInBackground(String... data) {
	    	try{
	    		// Unlike the notification tasks, send is called without an argument.
	    		return ServiceParser.parseModeloComprobado(request.send());
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		// Toasts must be shown on the UI thread, hence runOnUiThread. The null returned
	    		// next makes onPostExecute skip everything, so the screen stays open.
	    		runOnUiThread(() -> Toast.makeText(ConfiguracionPasswordActivity.this, R.string.noconex, Toast.LENGTH_LONG).show());
	    		return null;
	    	}
	    }

	    @Override
	    protected void onPostExecute(ApiResponse response) {
	    	progressDialog.cancel();
			if(response != null){
				try{
					AppLog.log(response.getMessage());
					// The application context is used for the toast, so the message stays visible
					// after finish closes this activity.
					Toast.makeText(AppBellarel.getInstance().getApplicationContext(), response.getMessage(), Toast.LENGTH_LONG).show();
					// On code 0 the stored user is replaced by a new profile that copies id,
					// name, email and surnames.
					if(response.getCode() == 0){
						DatosPerfil datos = AppBellarel.getInstance().getCurrentUser();
						DatosPerfil datosNuevos = new DatosPerfil();
						datosNuevos.setId(datos.getId());
						datosNuevos.setName(datos.getName());
						datosNuevos.setEmail(datos.getEmail());
						datosNuevos.setApellidos(datos.getApellidos());
						AppBellarel.getInstance().setUser(datosNuevos);
					}
					// Any non-null response closes the screen, whatever its code, after its
					// message has been shown.
					finish();
				}catch(Exception e){
					// An exception in this block, including from the profile rebuild, is printed
					// and leaves the activity open.
					e.printStackTrace();
				}
			}
		}

	    @Override
		protected void onPreExecute() {
	    	progressDialog = ProgressDialogs.show(ConfiguracionPasswordActivity.this);
	    	// The dialog cannot be dismissed while the request is running.
	    	progressDialog.setCancelable(false);
			// The fields are read here on the UI thread, before doInBackground runs.
			request.addParam("old_password", ConfiguracionPasswordActivity.this.oldPassword.getText().toString());
			request.addParam("password", ConfiguracionPasswordActivity.this.newPassword1.getText().toString());
			request.addParam("password_confirmation", ConfiguracionPasswordActivity.this.newPassword2.getText().toString());
	    }
	}
}
