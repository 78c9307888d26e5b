package androidx.databinding;

/**
 * Part of the data-binding runtime stand-in (the androidx.databinding runtime is not served): the
 * component handed to bindings; this app's bindings need nothing from it.
 */
public interface DataBindingComponent {
}
