package app.match;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bellarel.app.R;

import java.util.Calendar;

import binding.CalendarFollowingBinding;

/**
 * The followed-matches calendar (a tab of the main screen): a pager of days, a year back and a year
 * ahead, opening on today; each page lists that day's matches of what the user follows.
 */
public class CalendarFollowingFragment extends Fragment {

    /** The days before and after today. */
    private static final int DAYS = 365;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CalendarFollowingBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_calendar_following, container, false);
        binding.pager.setAdapter(new DaysAdapter(getChildFragmentManager()));
        if (savedInstanceState == null) binding.pager.setCurrentItem(DAYS);
        return binding.getRoot();
    }

    private static Calendar day(int position) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, position - DAYS);
        return day;
    }

    private class DaysAdapter extends FragmentStatePagerAdapter {

        DaysAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return CalendarFollowingPageFragment.newInstance(day(position));
        }

        @Override
        public int getCount() {
            return 2 * DAYS + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return DateUtils.formatDateTime(getContext(), day(position).getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        }
    }
}
