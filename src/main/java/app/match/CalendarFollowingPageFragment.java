/*
 * Shows one day of the calendar. newInstance stores the day as epoch milliseconds in the
 * arguments. onCreateView gets a view model scoped to this fragment, binds it to the layout, picks
 * a row layout for each item type and turns one-shot view-model events into activity launches. The
 * load is requested only while the view model has no items yet, so a recreated view reuses the
 * rows already fetched instead of loading them again.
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
import com.bellarel.app.JugarPartidoTorneoDetalle;
import com.bellarel.app.R;
import com.bellarel.app.Torneos;

import java.util.Calendar;

import binding.CalendarFollowingPageBinding;
import me.tatarka.bindingcollectionadapter2.ItemBinding;
import presentation.viewmodels.CalendarFollowingPageViewModel;
import presentation.viewmodels.CalendarFollowingPageViewModel.Item;
import presentation.viewmodels.CalendarFollowingPageViewModel.ViewAction;

/**
 * A day of the followed-matches calendar: the day's matches grouped by tournament
 * (CalendarFollowingPageViewModel). A tap on a match opens it, one on a tournament opens the tournament.
 */
public class CalendarFollowingPageFragment extends Fragment {

    /**
     * Argument key for the day in epoch milliseconds; newInstance writes it and onCreateView reads
     * it back.
     */
    private static final String ARG_DAY = "fecha";

    public static CalendarFollowingPageFragment newInstance(Calendar day) {
        CalendarFollowingPageFragment fragment = new CalendarFollowingPageFragment();
        Bundle arguments = new Bundle();
        // Only the instant is kept, not the Calendar's zone; onCreateView rebuilds a Calendar in
        // the device's default time zone from it.
        arguments.putLong(ARG_DAY, day.getTimeInMillis());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CalendarFollowingPageViewModel viewModel = new ViewModelProvider(this).get(CalendarFollowingPageViewModel.class);
        CalendarFollowingPageBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_calendar_following_page, container, false);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        binding.setVm(viewModel);
        binding.setLoading(viewModel.loading);
        // A TournamentItem gets the header layout, a MatchItem the match cell, and any other item
        // the rest cell. vm is bound as an extra on every row so the header and match cells can
        // forward taps to it.
        binding.setItemBinding(ItemBinding.<Item>of((itemBinding, position, item) -> itemBinding.set(BR.item,
                item instanceof Item.TournamentItem ? R.layout.fragment_calendar_following_page_header
                        : item instanceof Item.MatchItem ? R.layout.fragment_calendar_following_page_cell
                        : R.layout.fragment_calendar_following_page_rest_cell)).bindExtra(BR.vm, viewModel));
        viewModel.getEvent().observe(getViewLifecycleOwner(), event -> {
            // Each event is unwrapped through getContentIfNotHandled. Any result that is neither
            // action type, null included, falls through both instanceof checks and does nothing.
            ViewAction action = event.getContentIfNotHandled();
            if (action instanceof ViewAction.MatchSelected) {
                FollowingMatch match = ((ViewAction.MatchSelected) action).getMatch();
                // The match id arrives as a string and is parsed here; a non-numeric id throws
                // NumberFormatException on the main thread.
                startActivity(JugarPartidoTorneoDetalle.createIntent(getActivity(), Integer.parseInt(match.getMatch().getId()),
                        match.getTournament().getType()));
            } else if (action instanceof ViewAction.TournamentSelected) {
                FollowingMatch.Tournament tournament = ((ViewAction.TournamentSelected) action).getTournament();
                startActivity(Torneos.createIntent(getActivity(), tournament.getId(), tournament.getName()));
            }
        });
        if (viewModel.getItems().getValue() == null) {
            Calendar day = Calendar.getInstance();
            // getArguments() is only non-null when the fragment was built through newInstance; a
            // missing key would read as 0, the epoch.
            day.setTimeInMillis(getArguments().getLong(ARG_DAY));
            viewModel.loadData(day);
        }
        return binding.getRoot();
    }
}
