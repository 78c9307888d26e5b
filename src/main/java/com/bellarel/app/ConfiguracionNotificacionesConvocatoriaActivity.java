/*
 * Shows a single switch for call-up notifications, set from the app-wide flag when the screen
 * opens. Only the up button stores the switch state, then starts or stops UpdateService to match,
 * then closes. Other ways of leaving keep the stored flag as it was.
 */
package com.bellarel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.bellarel.app.services.UpdateService;

public class ConfiguracionNotificacionesConvocatoriaActivity extends AppCompatActivity {
	
	private Activity activity;
	private SwitchCompat switchConvocatoria;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);    
		setContentView(R.layout.configuracion_notificaciones_convocatoria_activity);
		this.activity = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		getSupportActionBar().setTitle(getResources().getString(R.string.configuracion));
		this.switchConvocatoria = (SwitchCompat)findViewById(R.id.switch_convocatoria);
		this.switchConvocatoria.setChecked(AppBellarel.getInstance().isNotificacionesConvocatoria());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
	    if (itemId == android.R.id.home) {
	    	// The flag is stored first, so it already holds the new value when the service is
	    	// started or stopped below.
	    	AppBellarel.getInstance().setNotificacionesConvocatoria(this.switchConvocatoria.isChecked());
	    	// The update service runs only while call-up notifications are enabled
	    	if(this.switchConvocatoria.isChecked()){
	    		Intent update = new Intent(this, UpdateService.class);
	    		// Starting a service that is already running delivers another start command rather
	    		// than a second instance; stopping one that is not running has no effect.
	    		startService(update);
	    	}else{
	    		Intent update = new Intent(this, UpdateService.class);
	    		stopService(update);
	    	}
	        finish();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
}
