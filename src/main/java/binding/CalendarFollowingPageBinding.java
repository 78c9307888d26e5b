/*
 * Binds one calendar day. Each setter stores its variable and requests a rebind, setVariable
 * routes BR ids to those setters, and executeBindings pushes the loading state, the items and the
 * empty notice into the views. The 2 passed to super matches the two LiveData objects that
 * executeBindings hands to observe.
 */
package binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.bellarel.app.BR;
import com.bellarel.app.R;

import java.util.List;

import me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapters;
import me.tatarka.bindingcollectionadapter2.ItemBinding;
import presentation.viewmodels.CalendarFollowingPageViewModel;

/**
 * Binding of fragment_calendar_following_page (variables vm, itemBinding, loading), written as the
 * data-binding compiler would generate it: one day's rows, the progress bar, and a notice when the day
 * has no matches.
 */
public class CalendarFollowingPageBinding extends ViewDataBinding {

    public final ProgressBar progress;
    public final RecyclerView list;
    public final TextView empty;

    /**
     * These variables stay null until the fragment sets them; executeBindings checks each one
     * before use.
     */
    private CalendarFollowingPageViewModel vm;
    private ItemBinding<CalendarFollowingPageViewModel.Item> itemBinding;
    private LiveData<Boolean> loading;

    public CalendarFollowingPageBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 2);
        progress = root.findViewById(R.id.cargando);
        list = root.findViewById(R.id.listado_partidos);
        empty = root.findViewById(R.id.sin_partidos);
        invalidateAll();
    }

    public void setVm(CalendarFollowingPageViewModel vm) {
        this.vm = vm;
        requestRebind();
    }

    public void setItemBinding(ItemBinding<CalendarFollowingPageViewModel.Item> itemBinding) {
        this.itemBinding = itemBinding;
        requestRebind();
    }

    public void setLoading(LiveData<Boolean> loading) {
        this.loading = loading;
        requestRebind();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean setVariable(int variableId, Object value) {
        switch (variableId) {
            case BR.vm:
                setVm((CalendarFollowingPageViewModel) value);
                return true;
            case BR.itemBinding:
                setItemBinding((ItemBinding<CalendarFollowingPageViewModel.Item>) value);
                return true;
            case BR.loading:
                setLoading((LiveData<Boolean>) value);
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        observe(loading);
        // The progress bar shows only when loading is set and holds TRUE; an unset or null value
        // hides it.
        progress.setVisibility(loading != null && Boolean.TRUE.equals(loading.getValue()) ? View.VISIBLE : View.GONE);
        // Without a view model, the list and the empty notice keep whatever state they last had.
        if (vm == null) return;
        observe(vm.getItems());
        List<CalendarFollowingPageViewModel.Item> items = vm.getItems().getValue();
        // The notice shows only for a loaded empty list. A null list, meaning not loaded yet,
        // hides it, so it stays hidden before the first result.
        empty.setVisibility(items != null && items.isEmpty() ? View.VISIBLE : View.GONE);
        // The adapter is attached only once both vm and itemBinding exist. Every setter requests a
        // rebind, so the order in which the fragment calls them does not matter.
        if (itemBinding != null) {
            BindingRecyclerViewAdapters.setAdapter(list, itemBinding, items, null, null, null, null);
        }
    }
}
