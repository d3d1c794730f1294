package androidx.databinding;

/**
 * The component the data-binding compiler generates in each app (the Android Gradle plugin is not
 * used here, so it is written by hand). The app's bindings use only static binding adapters, so
 * the component declares no getters.
 */
public interface DataBindingComponent {
}
