/*
 * Binds the row for a team that rests that day. BR.item is the only variable it accepts, and
 * executeBindings writes the team's name, or clears it while no item is bound. This row has no
 * click handling.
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
 * Binding of fragment_calendar_following_page_rest_cell (variable item, a TeamItem), written as the
 * data-binding compiler would generate it: a team with no opponent that day (it rests).
 */
public class CalendarFollowingPageRestCellBinding extends ViewDataBinding {

    public final TextView team;

    private CalendarFollowingPageViewModel.Item.TeamItem item;

    public CalendarFollowingPageRestCellBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        team = root.findViewById(R.id.equipo_descansa);
        invalidateAll();
    }

    public void setItem(CalendarFollowingPageViewModel.Item.TeamItem item) {
        this.item = item;
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Any other id returns false without storing anything, so the vm extra the fragment binds
        // on every row has no effect here.
        if (variableId == BR.item) {
            setItem((CalendarFollowingPageViewModel.Item.TeamItem) value);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        team.setText(item == null ? null : item.getTeam().getName());
    }
}
