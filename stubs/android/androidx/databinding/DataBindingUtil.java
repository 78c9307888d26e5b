package androidx.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the data-binding runtime stand-in: inflates a bound layout and makes its binding through
 * the app's mappers (the layout's root carries the tag "layout/NAME_0" that names it).
 */
public class DataBindingUtil {

    private static final DataBinderMapper MAPPER = new DataBinderMapperImpl();
    /**
     * Bindings are kept in a weak map keyed by root view; the library instead stores each binding
     * in a tag on its root view.
     */
    private static final Map<View, ViewDataBinding> BINDINGS = new WeakHashMap<>();

    private DataBindingUtil() {
    }

    static void remember(View root, ViewDataBinding binding) {
        BINDINGS.put(root, binding);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent && parent != null) parent.addView(root);
        return bind(root, layoutId);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        return bind(content.getChildAt(0), layoutId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root, int layoutId) {
        ViewDataBinding known = BINDINGS.get(root);
        // The component is always null here, where the library passes the default component set
        // through setDefaultComponent.
        return (T) (known != null ? known : MAPPER.getDataBinder(null, root, layoutId));
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T getBinding(View view) {
        return (T) BINDINGS.get(view);
    }

    /** The binding of the layout that this view belongs to. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T findBinding(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            ViewDataBinding binding = BINDINGS.get(v);
            if (binding != null) return (T) binding;
        }
        return null;
    }

    public static String convertBrIdToString(int id) {
        return MAPPER.convertBrIdToString(id);
    }
}
