package binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.bellarel.app.BR;
import com.bellarel.app.R;

import presentation.viewmodels.MinuteByMinuteViewModel;

/**
 * Binding of fragment_minute_by_minute_header (variable item, a TextItem), written as the data-binding
 * compiler would generate it: the name of the result that the rows below lead to.
 */
public class MinuteByMinuteHeaderBinding extends ViewDataBinding {

    public final TextView name;

    private MinuteByMinuteViewModel.Item.TextItem item;

    public MinuteByMinuteHeaderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        name = root.findViewById(R.id.nombre_resultado);
        invalidateAll();
    }

    public void setItem(MinuteByMinuteViewModel.Item.TextItem item) {
        this.item = item;
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        if (variableId == BR.item) {
            setItem((MinuteByMinuteViewModel.Item.TextItem) value);
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        name.setText(item == null ? null : item.getName());
    }
}
