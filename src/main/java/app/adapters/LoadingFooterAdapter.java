/*
 * Base list adapter that adds one footer row after its items. Positions below items.size() are
 * built by the subclass's createRowView. The last position is a footer showing either a loading
 * layout or a centred hint text. Two view types keep recycled footer views and item views apart.
 * The footer is disabled, with a null item and an id of -1.
 */
package app.adapters;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellarel.app.R;

import java.util.List;

public abstract class LoadingFooterAdapter<T> extends BaseAdapter {

    private boolean loadingEnabled = false;

    private String emptyHint;

    protected List<T> items;
    protected Activity activity;
    /**
     * Left at -1 here; any value of 0 or less lets the footer show the loading layout whatever the
     * position.
     */
    protected int pageCount = -1;

    public LoadingFooterAdapter(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = items;
        emptyHint = activity.getString(R.string.nomasactividades);
    }

    public View getLoadingView(int position, View view, ViewGroup parent) {
        // Example: with 10 items, pageCount -1 and loadingEnabled false, footer position 10 gets
        // the loading layout. After setLoadingEnabled(true), or with pageCount 10 or less, it gets
        // the hint text instead.
        if( !loadingEnabled && (position < pageCount || pageCount <= 0) ) {
            if( view == null ) {
                LayoutInflater inflater = activity.getLayoutInflater();
                view = inflater.inflate(R.layout.loading_layout, parent, false);
            }
        }
        else
        {
            TextView emptyView = new TextView( activity );
            emptyView.setHint( emptyHint );
            emptyView.setGravity( Gravity.CENTER );
            view = emptyView;
        }
        return view;
    }

    protected void setEmptyHint(String emptyHint) {
        this.emptyHint = emptyHint;
    }

    public void setLoadingEnabled(boolean loadingEnabled) {
        this.loadingEnabled = loadingEnabled;
    }

    @Override
    public int getCount() {
        // The extra 1 is the footer, so an empty list still has one row.
        return items.size() + 1;
    }

    @Override
    public T getItem(int position) {
        return getItemViewType(position) == 0 ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItemViewType(position) == 0 ? -1 : position;
    }

    @Override
    public int getItemViewType(int position) {
        return position >= items.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if( getItemViewType(position) == 0 ) {
            view = getLoadingView(position, view, parent);
        } else {
            view = createRowView(position, view, parent);
        }
        return view;
    }

    public abstract View createRowView(int position, View view, ViewGroup parent);

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Footer rows are not clickable; item rows are.
        return getItemViewType(position) == 0 ? false : true;
    }

}
