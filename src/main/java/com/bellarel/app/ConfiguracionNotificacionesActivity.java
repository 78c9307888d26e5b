/*
 * Loads the user's alert settings from the server into a list. The user can toggle them one by
 * one, or all at once from a switch in the action bar, and they are posted back when the user
 * navigates up. onCreate reads an optional "push" extra and starts CargarConfiguracionTask. That
 * task's onPostExecute creates the adapter only when the result is not null, and the adapter field
 * then marks that there is something to save. On up, GuardarConfiguracionTask serializes the
 * adapter's items and finishes the activity after the request ends. With no adapter, the activity
 * just finishes.
 */
package com.bellarel.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.MenuItemCompat;

import app.api.ServiceParser;
import model.AlertSetting;
import model.ApiResponse;
import request.ApiRequest;
import task.BackgroundTask;
import app.adapters.NotificationSettingAdapter;
import util.ProgressDialogs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ConfiguracionNotificacionesActivity extends AppCompatActivity {
	
	private Activity activity;
	private ListView listView;
	private NotificationSettingAdapter adapter;
	private RelativeLayout activarTodoLayout;
	private SwitchCompat switchActivarTodo;
	/**
	 * Stays false when the launching intent has no "push" extra; it is passed to the adapter
	 * constructor once settings arrive.
	 */
	private boolean push;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);    
		setContentView(R.layout.configuracion_notificaciones_activity);
		this.activity = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		getSupportActionBar().setTitle(getResources().getString(R.string.configuracion));
		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.containsKey("push")){
			this.push = extras.getBoolean("push");
		}
		this.listView = (ListView) findViewById(R.id.lista_notificaciones);
		// The list has no adapter until this task's onPostExecute runs, so every use of the
		// adapter elsewhere is guarded.
		new CargarConfiguracionTask().execute();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.configuracion_notificaciones_activity, menu);
		// The menu item's action view is a layout that wraps the switch, so the switch is found
		// inside that layout by id, not in the activity's content view.
		this.activarTodoLayout = (RelativeLayout) MenuItemCompat.getActionView(menu.findItem(R.id.activar_todo));
		this.switchActivarTodo = (SwitchCompat)activarTodoLayout.findViewById(R.id.switch_configuracion);
		this.switchActivarTodo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Before loading finishes, or after a failed load, toggling the switch changes
				// nothing. Otherwise every row takes the new value and notifyDataSetChanged
				// redraws the list.
				if(listView.getAdapter() != null){
					((NotificationSettingAdapter)listView.getAdapter()).setAllNotifications(isChecked);
					((NotificationSettingAdapter)listView.getAdapter()).notifyDataSetChanged();
				}
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
	    if (itemId == android.R.id.home) {
	    	// Settings are saved on leaving; the task finishes the activity
	    	if(this.adapter != null){
				new GuardarConfiguracionTask().execute();
			} else {
				finish();
			}
	        return true;
	    }
	    // A tap on the item itself is consumed here; only its embedded switch changes settings.
	    if(itemId == R.id.activar_todo){
		    return true;
		}
	    return super.onOptionsItemSelected(item);
	}
	
	private class GuardarConfiguracionTask extends BackgroundTask<String, Void, ApiResponse> {
		
		/**
		 * The request is built once per task instance, so each save needs a fresh task.
		 */
		private final ApiRequest request = new ApiRequest("usuarios/guardar_configuracion_avisos");
		Dialog progressDialog;

	    @Override
	    protected ApiResponse doInBackground(String... arg0) {
	    	// Each setting becomes an object with "id", "nombre", its value under "email", and
	    	// "push" set to true only when its global value is 1 (a global value of 0 gives
	    	// false). A JSONException on one field is printed and the partly filled object is
	    	// still added. A null item list sends an empty array.
	    	JSONArray config = new JSONArray();
	    	if(ConfiguracionNotificacionesActivity.this.adapter.getItems() != null){
	    		for(AlertSetting alerta : ConfiguracionNotificacionesActivity.this.adapter.getItems()){
	    			JSONObject jalerta = new JSONObject();
	    			try {
						jalerta.put("id", alerta.getId());
						jalerta.put("nombre", alerta.getNombre());
						jalerta.put("email", alerta.getValue());
						jalerta.put("push", alerta.getGlobalValue() == 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
	    			config.put(jalerta);
	    		}
	    	}
			request.addParam("configuracion", config);
	    	try{
	    		// Any exception from sending or parsing ends in a null response.
	    		return ServiceParser.parseModeloComprobado(request.send(5));
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		return null;
	    	}
	    }

	    @Override
	    protected void onPostExecute(ApiResponse response) {
	    	progressDialog.cancel();
	    	// The activity closes whether or not the response is null; the response is never
	    	// inspected.
	    	finish();
		}

	    @Override
		protected void onPreExecute() {
			// The dialog shown here is the one cancelled in onPostExecute.
			progressDialog =ProgressDialogs.show(ConfiguracionNotificacionesActivity.this);
	    }
	}
	
	private class CargarConfiguracionTask extends BackgroundTask<String, Void, ArrayList<AlertSetting>> {
		
		private final ApiRequest request = new ApiRequest("usuarios/configuracion_avisos");
		Dialog progressDialog;

	    @Override
	    protected ArrayList<AlertSetting> doInBackground(String... arg0) {
	    	try{
	    		// Any exception from the request or the parsing gives null, which onPostExecute
	    		// treats as nothing loaded.
	    		return ServiceParser.parseAlertSettings(request.send(5));
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		return null;
	    	}
	    }

	    @Override
	    protected void onPostExecute(ArrayList<AlertSetting> result) {
	    	progressDialog.cancel();
	    	// On null, no adapter is set, the list stays empty, and going up later just finishes
	    	// without sending anything.
	    	if(result != null){
				ConfiguracionNotificacionesActivity.this.adapter = new NotificationSettingAdapter(activity, result, push);
				ConfiguracionNotificacionesActivity.this.listView.setAdapter(ConfiguracionNotificacionesActivity.this.adapter);
			}
		}

	    @Override
		protected void onPreExecute() {
			progressDialog =ProgressDialogs.show(ConfiguracionNotificacionesActivity.this);
	    }
	}
}
