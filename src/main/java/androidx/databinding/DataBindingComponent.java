package androidx.databinding;

/**
 * The app's binding component, which the Gradle plugin writes: it would hand the bindings the
 * instances of the app's non-static binding adapters, and the app has none.
 */
public interface DataBindingComponent {
}
