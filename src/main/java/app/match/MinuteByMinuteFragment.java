/*
 * Shows the minute-by-minute tab for one match id passed through newInstance. The view model
 * scoped to this fragment feeds the binding, and each list item is mapped to a header layout or to
 * a one-line or two-line row. loadData runs only while the view model has no items, so recreating
 * the view keeps the list already loaded.
 */
package app.match;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bellarel.app.BR;
import com.bellarel.app.R;

import binding.MinuteByMinuteBinding;
import me.tatarka.bindingcollectionadapter2.ItemBinding;
import presentation.viewmodels.MinuteByMinuteViewModel;
import presentation.viewmodels.MinuteByMinuteViewModel.Item;

/**
 * The minute-by-minute tab of a tournament match (JugarPartidoTorneoDetalle): the match's teams and
 * score, and its moments grouped under the result they led to (MinuteByMinuteViewModel).
 */
public class MinuteByMinuteFragment extends Fragment {

    /**
     * Argument key for the match id; newInstance writes it and onCreateView reads it.
     */
    private static final String ARG_MATCH_ID = "id_partido";

    public static MinuteByMinuteFragment newInstance(int matchId) {
        MinuteByMinuteFragment fragment = new MinuteByMinuteFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_MATCH_ID, matchId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MinuteByMinuteViewModel viewModel = new ViewModelProvider(this).get(MinuteByMinuteViewModel.class);
        MinuteByMinuteBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_minute_by_minute, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        binding.setVm(viewModel);
        // In the row mapping below, every item that is not a TextItem is cast to MinuteItem, so
        // any other Item subtype would throw ClassCastException there.
        binding.setLoading(viewModel.loading);
        // A result's name heads its moments; a moment with a second line takes the two-line row.
        binding.setItemBinding(ItemBinding.<Item>of((itemBinding, position, item) -> itemBinding.set(BR.item,
                item instanceof Item.TextItem ? R.layout.fragment_minute_by_minute_header
                        : ((Item.MinuteItem) item).getSecondaryText().isEmpty() ? R.layout.fragment_minute_by_minute_row1
                        : R.layout.fragment_minute_by_minute_row2)));
        if (viewModel.getItems().getValue() == null) {
            // A missing argument makes getInt return 0, and that is the id that gets loaded.
            viewModel.loadData(getArguments().getInt(ARG_MATCH_ID));
        }
        return binding.getRoot();
    }
}
