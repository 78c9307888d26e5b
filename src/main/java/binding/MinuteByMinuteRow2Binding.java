/*
 * Binds a minute row with two lines, which the fragment chooses when an item's secondary text is
 * not empty. setItem stores the item and requests a rebind, and setVariable accepts only BR.item.
 * executeBindings writes the time, primary and secondary text, and clears all three while no item
 * is bound.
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
 * Binding of fragment_minute_by_minute_row2 (variable item, a MinuteItem), written as the data-binding
 * compiler would generate it: a moment of the match with its two lines of text.
 */
public class MinuteByMinuteRow2Binding extends ViewDataBinding {

    public final TextView time;
    public final TextView primaryText;
    public final TextView secondaryText;

    private MinuteByMinuteViewModel.Item.MinuteItem item;

    public MinuteByMinuteRow2Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        time = root.findViewById(R.id.tiempo);
        primaryText = root.findViewById(R.id.texto_principal);
        // Both row layouts use the same ids for the time and the primary text; only this layout
        // adds the secondary line.
        secondaryText = root.findViewById(R.id.texto_secundario);
        invalidateAll();
    }

    public void setItem(MinuteByMinuteViewModel.Item.MinuteItem item) {
        this.item = item;
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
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
        secondaryText.setText(item == null ? null : item.getSecondaryText());
    }
}
