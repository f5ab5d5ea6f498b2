/*
 * Builds a time picker by filling one PickerOptions object, with each chained setter returning the
 * builder. build hands that same options object to the new TimePickerView.
 */
package app.picker.builder;

import app.picker.config.PickerOptions;
import app.picker.listener.NoteEvent;
import common.picker.widget.view.TimePickerView;

import android.content.Context;

/**
 * 时间选择器
 */
public class PickerBuilder {

    public PickerOptions options;

    public PickerBuilder(Context context, NoteEvent listener) {
        // Type 2 makes PickerOptions choose the time layout rather than the options layout.
        options = new PickerOptions(2);
        options.appContext = context;
        options.builder = listener;
    }

    /**
     * 是否显示  年月日时分秒
     *
     * @param type :[true, true, true, false, false, false]
     */
    public PickerBuilder setItemsVisible(boolean[] type) {
        // The array is stored by reference, so later edits by the caller still reach the options.
        options.itemsVisible = type;
        return this;
    }


    /**
     * 循环显示
     *
     * @param cyclic true 循环显示
     */
    public PickerBuilder setCyclic(boolean cyclic) {
        this.options.isCyclic = cyclic;
        return this;
    }


    public TimePickerView build() {
        return new TimePickerView(this.options);
    }
}
