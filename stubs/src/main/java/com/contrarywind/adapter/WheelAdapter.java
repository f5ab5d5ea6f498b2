// Stand-in for Android-PickerView's wheelview (com.contrarywind:wheelview): the items a WheelView shows.
package com.contrarywind.adapter;

public interface WheelAdapter<T> {

    /** Number of items; read on every draw, so a list the adapter reads live shows its changes. */
    int getItemsCount();

    T getItem(int index);
}
