package binding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.bellarel.app.R;

/**
 * Binding of fragment_calendar_following, written as the data-binding compiler would generate it: the
 * pager of days (the layout has no variables).
 */
public class CalendarFollowingBinding extends ViewDataBinding {

    public final ViewPager pager;

    public CalendarFollowingBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        pager = root.findViewById(R.id.dias);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
