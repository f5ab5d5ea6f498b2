/*
 * Contract for binding one item into a ViewHolder at a position and reporting that position's view
 * type.
 */
package app.adapter.binder;

import com.fennevex.valreto.adapter.recycle.ViewHolder;

public interface ItemBinder<T> {
    void bind(ViewHolder holder, T item, int position);
    int getViewType(int position);
}
