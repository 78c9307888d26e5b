/*
 * Binds a minute row with a single line of text. BR.item is the only variable it accepts.
 * executeBindings writes the item's time and primary text, and clears both while no item is bound.
 * The fragment chooses this layout only for items whose secondary text is empty.
 */
package binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bellarel.app.BR;
import com.bellarel.app.R;

import presentation.viewmodels.MinuteByMinuteViewModel;

/**
 * Binding of fragment_minute_by_minute_row1 (variable item, a MinuteItem), written as the data-binding
 * compiler would generate it: a moment of the match with one line of text.
 */
public class MinuteByMinuteRow1Binding extends ViewDataBinding {

    public final TextView time;
    public final TextView primaryText;

    private MinuteByMinuteViewModel.Item.MinuteItem item;

    public MinuteByMinuteRow1Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        time = root.findViewById(R.id.tiempo);
        primaryText = root.findViewById(R.id.texto_principal);
        invalidateAll();
    }

    public void setItem(MinuteByMinuteViewModel.Item.MinuteItem item) {
        this.item = item;
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Any other id returns false and leaves the row unchanged.
        if (variableId == BR.item) {
            setItem((MinuteByMinuteViewModel.Item.MinuteItem) value);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        time.setText(item == null ? null : item.getTime());
        primaryText.setText(item == null ? null : item.getPrimaryText());
    }
}
