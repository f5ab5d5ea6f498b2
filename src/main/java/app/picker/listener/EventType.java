package app.picker.listener;

/**
 * Type of PickerOptions.customListener, the hook for a custom picker layout; no picker sets one.
 */
public interface EventType {
}
