package androidx.databinding;

/**
 * What the data-binding compiler generates to hand binding adapters to bindings. The app's one
 * data-bound layout uses no instance adapters, so it has no members.
 */
public interface DataBindingComponent {
}
