/*
 * Receives one event whose value must be a FragmentLifecycle subtype.
 */
package unnamed;

public interface Callback<T extends FragmentLifecycle> {
    void onEvent(T value);
}
