/*
 * Paged RecyclerView adapter that places header views, footer views and one load-state row around
 * the PagedList items. The order is headers, then data, then either footers or, when there are
 * none, the load-state row. Header and footer views sit in SparseArrays keyed by view type, so a
 * view type found in either array stands for a fixed view. Data view types come from
 * getDataViewType. The paging base class reports changes by data position, so every registered
 * observer is wrapped in a proxy that shifts positions by headerCount. setLoadState updates
 * loadState and inserts, removes or refreshes the extra row, which is bound by FooterViewHolder.
 */
package com.fennevex.valreto.adapter.recycle

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.SparseArrayCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.load.state.RequestState
import com.fennevex.valreto.R

abstract class CommonPagingAdapter<T>(
    diffCallback: DiffUtil.ItemCallback<T>,
    private val retryCallback: () -> Unit
) : PagedListAdapter<T, ViewHolder>(diffCallback) {

    /**
     * Stays null until setLoadState is called, and a null state shows no load-state row.
     */
    private var loadState: RequestState<*>? = null
    /**
     * The first footer key. Each later footer gets one more than the highest existing key, for
     * example 200000, then 200001.
     */
    private val keyOffset = 200000
    /**
     * View type of the load-state row.
     */
    private val footerViewType = 1
    private val headerViews = SparseArrayCompat<View>()
    private val footerViews = SparseArrayCompat<View>()
    val headerCount: Int
        get() = headerViews.size()
    private val footerCount: Int
        get() = footerViews.size()

    /**
     * itemCount includes the load-state row when it is shown, and only headers and footers are
     * subtracted here. Example: 2 headers, 10 items, no footers and loading gives itemCount 13 and
     * dataCount 11.
     */
    val dataCount: Int
        get() = itemCount - headerCount - footerCount

    override fun getItemCount(): Int {
        // Example: 1 header, 20 items, no footers and a loading state give 1 + 20 + 0 + 1 = 22.
        return super.getItemCount() + headerCount + footerCount + if (shouldShowLoadState()) 1 else 0
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        // Only grid layouts need span sizes here. Types found among the header or footer keys span
        // the whole row, and every other type takes one column.
        if (layoutManager is GridLayoutManager) {
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val viewType = getItemViewType(position)
                    if (headerViews.get(viewType) != null) {
                        return layoutManager.spanCount
                    } else if (footerViews.get(viewType) != null) {
                        return layoutManager.spanCount
                    }
                    return 1
                }
            }
        }
    }

    override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        // Every observer is wrapped, so notifications from the paging base class and from this
        // class reach RecyclerView with headerCount added.
        super.registerAdapterDataObserver(AdapterDataObserverProxy(observer))
    }

    fun addFooter(footer: View) {
        if (footerViews.indexOfValue(footer) < 0) {
            // A view that is already present is ignored. The new key is one above the highest
            // current key, because SparseArray keeps its keys sorted.
            val key = if (footerViews.size() == 0) keyOffset else footerViews.keyAt(footerViews.size() - 1) + 1
            footerViews.put(key, footer)
            // A full refresh is needed because the footer positions move and the load-state row
            // can disappear.
            notifyDataSetChanged()
        }
    }

    fun removeFooter(footer: View) {
        val index = footerViews.indexOfValue(footer)
        if (index >= 0) {
            // After the last footer is removed, the load-state row may be shown again, which the
            // full refresh below covers.
            footerViews.removeAt(index)
            notifyDataSetChanged()
        }
    }

    // the load-state row is shown while the state is not successful and no footers are present
    private fun shouldShowLoadState(): Boolean {
        return loadState != null && !loadState?.isSuccess()!! && footerCount == 0
    }

    private fun isHeaderPosition(position: Int): Boolean {
        return position < headerCount
    }

    private fun isFooterPosition(position: Int): Boolean {
        // This depends on dataCount, so while the load-state row is shown the last position is not
        // treated as a footer.
        return position >= headerCount + dataCount
    }

    abstract fun getItemLayoutId(position: Int): Int

    override fun getItemViewType(position: Int): Int {
        return if (isHeaderPosition(position)) {
            // Headers come first, so the position indexes headerViews directly.
            headerViews.keyAt(position)
        } else if (shouldShowLoadState() && position == itemCount - 1 && position != headerCount + dataCount + footerViews.size()) {
            footerViewType
        } else if (isFooterPosition(position)) {
            // The footer index is the position minus headers and data. Example: 1 header and 5
            // data rows put position 7 at footer index 1.
            footerViews.keyAt(position - headerCount - dataCount)
        } else {
            getDataViewType(position - headerCount)
        }
    }

    /**
     * By default every data row has type 0; override this to use several layouts.
     */
    protected open fun getDataViewType(position: Int): Int {
        return 0
    }

    /**
     * Checks run in this order: header keys, the load-state type, footer keys, and finally any
     * other value, which is a data type. That data type is passed to getItemLayoutId as its
     * argument.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (headerViews.get(viewType) != null) {
            ViewHolder.create(parent.context, headerViews.get(viewType)!!)
        } else if (footerViewType == viewType) {
            FooterViewHolder.createViewHolder(parent, retryCallback)
        } else if (footerViews.get(viewType) != null) {
            ViewHolder.create(parent.context, footerViews.get(viewType)!!)
        } else {
            val layoutId = getItemLayoutId(viewType)
            ViewHolder.create(parent.context, parent, layoutId)
        }
    }


    /**
     * Header and footer binds get positions within their own section, while data binds get the
     * PagedList index. PagedListAdapter.getItem may also trigger loading around that index.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (isHeaderPosition(position)) {
            onBindHeader(holder, position)
        } else if (getItemViewType(position) == footerViewType) {
            (holder as FooterViewHolder).bindLoadState(loadState)
        } else if (isFooterPosition(position)) {
            onBindFooter(holder, position - headerCount - dataCount)
        } else {
            val item = getItem(position - headerCount)
            convert(holder, item!!, position - headerCount)
        }
    }

    protected open fun onBindHeader(holder: ViewHolder, position: Int) {

    }

    protected open fun onBindFooter(holder: ViewHolder, position: Int) {

    }

    abstract fun convert(holder: ViewHolder, item: T, position: Int)


    /**
     * The row's visibility is compared before and after the change. If the row appears or
     * disappears, an insert or remove is sent at super.getItemCount(), which the proxy shifts by
     * headerCount onto the slot right after the data. If the row stays but the state differs by
     * equals, it is rebound. Example: going from loading to success with no footers removes the
     * row.
     */
    fun setLoadState(state: RequestState<*>?) {
        val oldState = loadState
        val hadExtraRow = shouldShowLoadState()
        loadState = state
        val hasExtraRow = shouldShowLoadState()

        if (hadExtraRow != hasExtraRow) {
            if (hadExtraRow) {
                notifyItemRemoved(super.getItemCount())
            } else {
                notifyItemInserted(super.getItemCount())
            }
        } else if (hasExtraRow && oldState != state) {
            notifyItemChanged(itemCount - 1)
        }
    }


    /**
     * Passes every callback on to the wrapped observer with headerCount added to each position;
     * onChanged carries no positions and is forwarded as it is.
     */
    private inner class AdapterDataObserverProxy(arg0: RecyclerView.AdapterDataObserver) :
        RecyclerView.AdapterDataObserver() {
        private val observer: RecyclerView.AdapterDataObserver = arg0

        override fun onChanged() {
            observer.onChanged()
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            observer.onItemRangeChanged(positionStart + headerCount, itemCount)
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            observer.onItemRangeInserted(positionStart + headerCount, itemCount)
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            observer.onItemRangeMoved(
                fromPosition + headerCount, toPosition + headerCount, itemCount
            )
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            observer.onItemRangeRemoved(positionStart + headerCount, itemCount)
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            observer.onItemRangeChanged(positionStart + headerCount, itemCount, payload)
        }
    }

    /**
     * Holder for the load-state row, with a progress bar, a message and a retry button.
     */
    class FooterViewHolder internal constructor(
        context: Context,
        itemView: View,
        private val retryCallback: () -> Unit
    ) :
        ViewHolder(context, itemView) {

        fun bindLoadState(loadState: RequestState<*>?) {
            // loadState must not be null here. The progress bar and message show only while
            // loading, and the retry button shows only on error.
            setVisible(R.id.progress_bar, loadState!!.isLoading())
            setVisible(R.id.retry_button, loadState.isError())
            setVisible(R.id.msg, loadState.isLoading())
            setText(R.id.msg, "加载中...")

            // Each bind sets the listener again, and a click calls the adapter's retryCallback.
            setOnClickListener(R.id.retry_button, View.OnClickListener {
                retryCallback()
            })
        }

        companion object {
            /**
             * Inflates footer_item with the parent for layout params but without attaching it,
             * since RecyclerView attaches it later.
             */
            fun createViewHolder(parent: ViewGroup, retryCallback: () -> Unit): FooterViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.footer_item, parent, false)
                return FooterViewHolder(parent.context, view, retryCallback)
            }
        }


    }
}
