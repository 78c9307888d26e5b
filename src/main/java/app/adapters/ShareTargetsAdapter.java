/*
 * Shows the apps that can receive a share, each row with the app's label and icon. Every element
 * of the array must be a ResolveInfo, or the casts in getView throw. getView always inflates a new
 * row_compartir row, whatever row resource was passed in, and never reuses convertView.
 */
package app.adapters;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellarel.app.R;

/**
 * Objeto para poder mostrar el listado de apps por los cuales podremos compartir
 */

public class ShareTargetsAdapter extends ArrayAdapter {

    Activity activity;
    Object[] items;
    int layoutId;

    public ShareTargetsAdapter(Activity act, int rowResId, Object[] objects){

        super(act,rowResId,objects);
        activity = act;
        items = objects;
        layoutId = rowResId;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        LayoutInflater inflater = activity.getLayoutInflater();
        // A null root drops the row root's layout params. Label and icon come from the application
        // that owns each target activity, so two targets from the same app show the same label and
        // icon.
        View view = inflater.inflate(R.layout.row_compartir, null, true);

        ((TextView) view.findViewById(R.id.nombre))
                .setText(((ResolveInfo)items[position]).activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString());

        ((ImageView) view.findViewById(R.id.image))
                .setImageDrawable(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadIcon(activity.getPackageManager()));

        return view;

    }

}
