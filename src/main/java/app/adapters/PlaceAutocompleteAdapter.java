/*
 * Supplies place predictions to a text field with autocomplete, using a two-line layout. Typing
 * goes through getFilter: performFiltering runs fetchPredictions, which blocks for up to 60
 * seconds on a Places query limited by the bounds and filter given to the constructor.
 * publishResults then replaces the results list and notifies the view. getCount, getItem and
 * getView read that list, not the superclass's own storage, which stays empty.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> {

    /**
     * Shared by every row. It is passed to getPrimaryText and getSecondaryText so the parts that
     * match the query come back bold.
     */
    private static final CharacterStyle boldStyle = new StyleSpan(Typeface.BOLD);

    private GoogleApiClient apiClient;

    private LatLngBounds bounds;

    private AutocompleteFilter filter;

    /**
     * Null until the first query is published, and swapped wholesale, never edited in place.
     */
    private ArrayList<AutocompletePrediction> results;

    /**
     * Crea una nueva instancia del adaptador de la lista de sitios para el autocompletado
     * @param context Contexto
     * @param apiClient Cliente de la API de localizacion
     * @param bounds Comprobacion de los limites
     * @param filter Filtros
     */
    public PlaceAutocompleteAdapter(Context context, GoogleApiClient apiClient, LatLngBounds bounds, AutocompleteFilter filter) {
        // No item list is given, so the superclass holds nothing. text1 is the view the superclass
        // writes into before getView overwrites it.
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        this.apiClient = apiClient;
        this.bounds = bounds;
        this.filter = filter;
    }

    private ArrayList<AutocompletePrediction> fetchPredictions(CharSequence constraints) {

        // A disconnected client skips the query and returns null, which the filter treats as no
        // results.
        if (apiClient.isConnected()) {
            // await blocks the calling thread for up to 60 seconds, so this must run off the main
            // thread, as performFiltering does.
            AutocompletePredictionBuffer buffer = Places.GeoDataApi.getAutocompletePredictions(apiClient, constraints.toString(), bounds, filter).await(60, TimeUnit.SECONDS);
            Status status = buffer.getStatus();
            if (!status.isSuccess()) {
                Toast.makeText(getContext(), "Error contacting API: " + status.toString(), Toast.LENGTH_SHORT).show();
                // On failure the buffer is released. On success freezeAndClose copies the
                // predictions into an ArrayList and closes the buffer, so the list stays valid
                // after the buffer is gone.
                buffer.release();
                return null;
            }
            return DataBufferUtils.freezeAndClose(buffer);
        }

        return null;

    }

    @Override
    public AutocompletePrediction getItem(int i) {
        // An out-of-range index or a null results list is caught and gives null, which getView
        // handles by blanking both lines.
        try{
            return this.results.get(i);
        } catch (Exception e){
            return null;
        }
    }

    @Override
    public int getCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            public CharSequence convertResultToString(Object obj) {
                // The full, unstyled prediction text is what goes into the field when a suggestion
                // is picked.
                return (obj instanceof AutocompletePrediction ? ((AutocompletePrediction) obj).getFullText(null) : super.convertResultToString(obj));
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                // A null query returns empty results, with count 0 and null values.
                if (charSequence != null) {

                    // A new list is built for every query and publishResults puts it in results.
                    // A failed query leaves it null, so getCount becomes 0.
                    ArrayList<AutocompletePrediction> predictions = fetchPredictions(charSequence);
                    if (predictions != null) {

                        filterResults.values = predictions;
                        filterResults.count = predictions.size();

                    }
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                if (charSequence != null && filterResults != null) {
                    results = (ArrayList<AutocompletePrediction>) filterResults.values;
                }
                // A positive count redraws the rows. Zero, including a failed or null query,
                // invalidates the list, so the dropdown shows nothing.
                if (filterResults != null && filterResults.count > 0) {

                    notifyDataSetChanged();

                } else {

                    notifyDataSetInvalidated();

                }
            }
        };

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The superclass inflates or reuses the two-line row and fills text1. Both lines are then
        // overwritten from the prediction.
        View view2 = super.getView(i, view, viewGroup);
        AutocompletePrediction item = getItem(i);
        TextView textView = view2.findViewById(android.R.id.text1);
        TextView textView2 = view2.findViewById(android.R.id.text2);
        if (item != null) {
            textView.setText(item.getPrimaryText(boldStyle));
            textView2.setText(item.getSecondaryText(boldStyle));
        } else {
            textView.setText("");
            textView2.setText("");
        }
        return view2;
    }

}
