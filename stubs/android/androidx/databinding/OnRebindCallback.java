package androidx.databinding;

/**
 * Part of the data-binding runtime stand-in: told before and after a binding is bound again.
 */
public abstract class OnRebindCallback<T extends ViewDataBinding> {

    public boolean onPreBind(T binding) {
        return true;
    }

    public void onCanceled(T binding) {
    }

    public void onBound(T binding) {
    }
}
