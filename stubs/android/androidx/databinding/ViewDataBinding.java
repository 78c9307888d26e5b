package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the data-binding runtime stand-in: the base of the binding classes. A binding holds a
 * layout's root and views; setting a variable or a change of an observed LiveData schedules
 * executeBindings on the main thread, which writes the values into the views.
 */
public abstract class ViewDataBinding {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final View root;
    private LifecycleOwner lifecycleOwner;
    private final List<OnRebindCallback> rebindCallbacks = new ArrayList<>();
    private final List<LiveData<?>> observed = new ArrayList<>();
    private final Observer<Object> onChange = value -> requestRebind();
    private boolean pending;
    private final Runnable rebind = () -> {
        pending = false;
        executePendingBindings();
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
        DataBindingUtil.remember(root, this);
    }

    public View getRoot() {
        return root;
    }

    public abstract boolean setVariable(int variableId, Object value);

    /** Writes the current values of the variables into the views. */
    protected abstract void executeBindings();

    public void executePendingBindings() {
        for (OnRebindCallback callback : rebindCallbacks) {
            if (!callback.onPreBind(this)) {
                callback.onCanceled(this);
                return;
            }
        }
        executeBindings();
        for (OnRebindCallback callback : rebindCallbacks) {
            callback.onBound(this);
        }
    }

    public void invalidateAll() {
        requestRebind();
    }

    /** Binds again on the main thread, once for any number of changes in a row. */
    protected void requestRebind() {
        if (pending) return;
        pending = true;
        MAIN.post(rebind);
    }

    /** Rebinds whenever this LiveData changes while the lifecycle owner is active. */
    protected void observe(LiveData<?> data) {
        if (data == null || observed.contains(data)) return;
        observed.add(data);
        if (lifecycleOwner != null) ((LiveData<Object>) data).observe(lifecycleOwner, onChange);
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        if (lifecycleOwner == owner) return;
        for (LiveData<?> data : observed) {
            ((LiveData<Object>) data).removeObserver(onChange);
            if (owner != null) ((LiveData<Object>) data).observe(owner, onChange);
        }
        lifecycleOwner = owner;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    public void addOnRebindCallback(OnRebindCallback listener) {
        rebindCallbacks.add(listener);
    }
}
