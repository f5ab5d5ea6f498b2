package app.picker.listener;

/**
 * Type of PickerOptions.pickerOptionsHelper, the hook for changes while scrolling; no picker sets
 * one.
 */
public interface PickerCallback {
}
