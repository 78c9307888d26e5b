/*
 * Shows one switch per AlertSetting and writes switch changes straight back into the shared list.
 * The isGlobal flag, fixed at construction, decides for every read and write whether the global
 * value or the plain value is used. Both values hold 1 for on and 0 for off. Callers read the
 * edited models back through getItems.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bellarel.app.R;
import model.AlertSetting;

import java.util.ArrayList;

/**
 * <b>Alerts configuration adapter.</b>
 */
public class NotificationSettingAdapter extends ArrayAdapter<AlertSetting> {

	private final Activity activity;
	private ArrayList<AlertSetting> settings;
	private boolean isGlobal = false;

	public NotificationSettingAdapter(Activity activity, ArrayList<AlertSetting> items, boolean isGlobal) {
		super(activity, R.layout.row_configuracion_avisos, items);
		this.activity = activity;
		this.settings = items;
		this.isGlobal = isGlobal;
	}

	/**
	 * Changes the models only and does not call notifyDataSetChanged. Switches already on screen
	 * show the new state once their rows are redrawn.
	 */
	public void setAllNotifications(boolean active) {
		for (int i = 0; i < settings.size(); i++) {
			if (isGlobal) {
				if (active) {
					settings.get(i).setGlobalValue(1);
				} else {
					settings.get(i).setGlobalValue(0);
				}
			} else {
				if (active) {
					settings.get(i).setValue(1);
				} else {
					settings.get(i).setValue(0);
				}
			}
		}
	}

	/**
	 * Returns the same list object the adapter edits, with all switch changes applied.
	 */
	public ArrayList<AlertSetting> getItems() {
		return settings;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.row_configuracion_avisos, null, true);

		// Get data to display
		AlertSetting alert = settings.get(position);

		// Get layout controls
		TextView name = (TextView) rowView.findViewById(R.id.nombre);
		SwitchCompat sw = (SwitchCompat) rowView.findViewById(R.id.switch_configuacion);
		// The listener is set before setChecked below, so applying the initial state may fire it.
		// It then writes back the value just read, e.g. a stored 1 checks the switch and stores 1
		// again.
		sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isGlobal) {
					if (isChecked) {
						settings.get(position).setGlobalValue(1);
					} else {
						settings.get(position).setGlobalValue(0);
					}
				} else {
					if (isChecked) {
						settings.get(position).setValue(1);
					} else {
						settings.get(position).setValue(0);
					}
				}
			}
		});

		name.setText(alert.getNombre());
		if (isGlobal) {
			// A value other than 0 or 1 leaves the switch in the layout's default state.
			if (alert.getGlobalValue() == 0) {
				sw.setChecked(false);
			} else if (alert.getGlobalValue() == 1) {
				sw.setChecked(true);
			}
		} else {
			if (alert.getValue() == 0) {
				sw.setChecked(false);
			} else if (alert.getValue() == 1) {
				sw.setChecked(true);
			}
		}

		return rowView;
	}
}
