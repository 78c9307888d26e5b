/*
 * Binds the minute-by-minute tab. The setters store vm, itemBinding and loading and request a
 * rebind, and setVariable routes BR ids to them. executeBindings then refreshes the progress bar,
 * the score line and the list. The 3 passed to super matches the three LiveData objects handed to
 * observe: loading, the game and the items.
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

import me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapters;
import me.tatarka.bindingcollectionadapter2.ItemBinding;
import model.Match;
import presentation.viewmodels.MinuteByMinuteViewModel;

/**
 * Binding of fragment_minute_by_minute (variables vm, itemBinding, loading), written as the data-binding
 * compiler would generate it: the match's teams and score, the list of minute rows, the progress bar.
 */
public class MinuteByMinuteBinding extends ViewDataBinding {

    public final TextView score;
    public final ProgressBar progress;
    public final RecyclerView list;

    private MinuteByMinuteViewModel vm;
    private ItemBinding<MinuteByMinuteViewModel.Item> itemBinding;
    private LiveData<Boolean> loading;

    public MinuteByMinuteBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 3);
        score = root.findViewById(R.id.marcador_minuto);
        progress = root.findViewById(R.id.cargando);
        list = root.findViewById(R.id.listado_minuto);
        invalidateAll();
    }

    public void setVm(MinuteByMinuteViewModel vm) {
        this.vm = vm;
        requestRebind();
    }

    public void setItemBinding(ItemBinding<MinuteByMinuteViewModel.Item> itemBinding) {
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
                setVm((MinuteByMinuteViewModel) value);
                return true;
            case BR.itemBinding:
                setItemBinding((ItemBinding<MinuteByMinuteViewModel.Item>) value);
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
        // The progress bar is visible only while loading is set and holds TRUE; an unset or null
        // value hides it.
        progress.setVisibility(loading != null && Boolean.TRUE.equals(loading.getValue()) ? View.VISIBLE : View.GONE);
        // Without a view model, the score line and the list keep their previous contents.
        if (vm == null) return;
        observe(vm.getGame());
        observe(vm.getItems());
        Match game = vm.getGame().getValue();
        // The score line stays blank until the game value arrives.
        String text = "";
        // For example, teams "A" and "B" with scores 3 and 1 give "A  3 - 1  B" in state 2, and "A
        // - B" in any other state.
        if (game != null) {
            // A played match (state 2) shows its score between the teams.
            text = game.getTeam1Name() + (game.getStateId() == 2 ? "  " + game.getTeam1Score() + " - " + game.getTeam2Score() + "  " : " - ")
                    + game.getTeam2Name();
        }
        score.setText(text);
        if (itemBinding != null) {
            // The items value is passed on even when it is still null, that is, before the first
            // load finishes.
            BindingRecyclerViewAdapters.setAdapter(list, itemBinding, vm.getItems().getValue(), null, null, null, null);
        }
    }
}
