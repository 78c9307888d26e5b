package task;

import androidx.fragment.app.Fragment;

/** Base of the app's tab fragments. */
public class BaseFragment extends Fragment {
}
