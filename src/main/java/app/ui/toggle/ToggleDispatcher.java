/*
 * Forwards a boolean toggle state to the callback given at construction, calling turnOn for true
 * and turnOff for false.
 */
package app.ui.toggle;

public class ToggleDispatcher {

    private ToggleCallback callback;

    public ToggleDispatcher(ToggleCallback listener) {
        this.callback = listener;
    }

    public void onToggled(boolean on) {
        if (on) {
            callback.turnOn();
        } else {
            callback.turnOff();
        }
    }

    // Callback for toggle state changes
    public interface ToggleCallback {
        void turnOff();

        void turnOn();
    }
}
