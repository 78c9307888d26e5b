/*
 * Binds a tournament header row of a calendar day. setItem and setVm store their variable and
 * request a rebind, and setVariable maps BR.item and BR.vm to them. executeBindings writes the
 * tournament's name, or clears it while no item is bound.
 */
package binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bellarel.app.BR;
import com.bellarel.app.R;

import presentation.viewmodels.CalendarFollowingPageViewModel;

/**
 * Binding of fragment_calendar_following_page_header (variables item, a TournamentItem, and vm), written
 * as the data-binding compiler would generate it: the tournament's name; a tap opens the tournament.
 */
public class CalendarFollowingPageHeaderBinding extends ViewDataBinding {

    public final TextView name;

    private CalendarFollowingPageViewModel.Item.TournamentItem item;
    private CalendarFollowingPageViewModel vm;

    public CalendarFollowingPageHeaderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        name = root.findViewById(R.id.nombre_torneo);
        // The listener reads the fields when tapped, so rebinding a recycled header to another
        // tournament needs no new listener. A tap before vm is set does nothing.
        root.setOnClickListener(v -> {
            if (vm != null) vm.onTournamentClick(item);
        });
        invalidateAll();
    }

    public void setItem(CalendarFollowingPageViewModel.Item.TournamentItem item) {
        this.item = item;
        requestRebind();
    }

    public void setVm(CalendarFollowingPageViewModel vm) {
        this.vm = vm;
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        switch (variableId) {
            case BR.item:
                setItem((CalendarFollowingPageViewModel.Item.TournamentItem) value);
                return true;
            case BR.vm:
                setVm((CalendarFollowingPageViewModel) value);
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        name.setText(item == null ? null : item.getTournament().getName());
    }
}
