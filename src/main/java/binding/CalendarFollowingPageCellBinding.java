/*
 * Binds one match row of a calendar day. The click listener set in the constructor reads item and
 * vm at tap time, so a recycled row always sends the item it currently shows. executeBindings
 * fills in the home and away names and the result text, and clears all three while no item is
 * bound.
 */
package binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bellarel.app.BR;
import com.bellarel.app.R;

import app.match.FollowingMatch;
import presentation.viewmodels.CalendarFollowingPageViewModel;

/**
 * Binding of fragment_calendar_following_page_cell (variables item, a MatchItem, and vm), written as the
 * data-binding compiler would generate it: both teams with the score, or the time while the match has
 * none; a tap opens the match.
 */
public class CalendarFollowingPageCellBinding extends ViewDataBinding {

    public final TextView homeTeam;
    public final TextView result;
    public final TextView awayTeam;

    private CalendarFollowingPageViewModel.Item.MatchItem item;
    private CalendarFollowingPageViewModel vm;

    public CalendarFollowingPageCellBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        homeTeam = root.findViewById(R.id.equipo_local);
        result = root.findViewById(R.id.resultado);
        awayTeam = root.findViewById(R.id.equipo_visitante);
        // Taps are ignored until vm is set. item is passed as it stands, even if it is still null.
        root.setOnClickListener(v -> {
            if (vm != null) vm.onMatchClick(item);
        });
        invalidateAll();
    }

    public void setItem(CalendarFollowingPageViewModel.Item.MatchItem item) {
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
                setItem((CalendarFollowingPageViewModel.Item.MatchItem) value);
                return true;
            case BR.vm:
                setVm((CalendarFollowingPageViewModel) value);
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        FollowingMatch match = item == null ? null : item.getMatch();
        homeTeam.setText(match == null ? null : match.getHomeTeam().getName());
        awayTeam.setText(match == null ? null : match.getAwayTeam().getName());
        // The score is shown whenever it is non-null, even an empty string. Only a null score
        // falls back to formatMatchTime; for example "2 - 1" shows as is, and an unplayed match
        // shows its time.
        result.setText(match == null ? null : match.getScore() != null ? match.getScore() : match.formatMatchTime());
    }
}
