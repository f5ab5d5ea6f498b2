/*
 * Serves a contiguous integer range to a wheel, with one item for each value from start to end
 * inclusive.
 */
package app.picker.adapter;

import com.contrarywind.adapter.WheelAdapter;

public class NumericWheelAdapter implements WheelAdapter<Object> {

    // indexes
    public int start;
    public int end;

    public NumericWheelAdapter(int start, int end) {
        this.start = start;
        this.end = end;
    }


    @Override
    public int getItemsCount() {
        // Inclusive count: start 1 and end 12 give 12. If end is below start, the count drops to
        // zero or below.
        return end - start + 1;
    }


    @Override
    public Object getItem(int index) {
        //自定义判断避免值为负数
        if (index >= 0 && index < getItemsCount()) {
            return start + index;
        }
        // An out-of-range index yields 0 instead of throwing.
        return 0;
    }
}
