/*
 * Renders a paged list through PagedListAdapter and appends one footer row after the items
 * whenever the load state is set and its isSuccess is false. Subclasses supply the item layout id
 * and bindItem, and content rows use the shared ViewHolder, which caches child views by id.
 * setLoadState compares footer presence before and after the change and sends the matching insert,
 * remove or change notification, so every state change must go through it. FooterViewHolder shows
 * progress or a retry button from that state and calls the retry callback when tapped.
 */
package com.fennevex.valreto.base.paging

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.load.state.RequestState
import com.fennevex.valreto.R
import java.util.LinkedHashMap

/**
 * Shows the paged items and adds one footer row after them while a load state is set that is not
 * a success, i.e. while loading or after an error.
 */
abstract class BasePagingAdapter<T>(diffCallback: DiffUtil.ItemCallback<T>, private val retryCallback: () -> Unit) : PagedListAdapter<T, BasePagingAdapter.ViewHolder>(diffCallback) {

    /**
     * 返回item的布局id
     */
    protected abstract fun getItemLayoutId(): Int

    /**
     * 内容的viewtype
     */
    private var contentViewType: Int = 0
    private val footerViewType: Int = 1

    /**
     * Set from the parent's context in each onCreateViewHolder call; because it is lateinit,
     * reading it before the first view holder is created throws.
     */
    lateinit var context: Context
        private set

    /**
     * 列表底部的加载状态
     */
    private var loadState: RequestState<*>? = null

    /**
     * False while no state is set, because null == false is false; true for any non-null state
     * whose isSuccess is false.
     */
    val hasFooter: Boolean get() = this.loadState?.isSuccess == false

    /**
     * The footer is counted after the paged items, so 20 items with a loading state give 21.
     */
    override fun getItemCount(): Int = super.getItemCount() + if (hasFooter) 1 else 0

    /**
     * Only the last position can be the footer: with 20 items and a footer, position 20 is the
     * footer and 0..19 are content.
     */
    override fun getItemViewType(position: Int): Int = if (hasFooter && position == itemCount - 1) this.footerViewType else this.contentViewType

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // getItem must return a loaded item here, or the !! check throws.
            this.contentViewType -> bindItem(holder, getItem(position)!!, position)
            // Reached only when hasFooter is true, which means loadState is non-null.
            footerViewType -> (holder as FooterViewHolder).bind(this.loadState)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        return when (viewType) {
            this.contentViewType -> {
                val holder: ViewHolder = ViewHolder(LayoutInflater.from(context).inflate(this.getItemLayoutId(), parent, false))
                holder
            }
            footerViewType -> FooterViewHolder.create(parent, this.retryCallback)
            else -> throw IllegalArgumentException("未知 view type = $viewType")
        }
    }

    fun setLoadState(loadState: RequestState<*>?) {
        val previousLoadState = this.loadState
        // Footer presence is read both before and after the assignment, because hasFooter is
        // derived from loadState.
        val hadFooter: Boolean = this.hasFooter
        this.loadState = loadState

        val hasFooter = this.hasFooter

        if (hadFooter != hasFooter) {
            if (hadFooter) {
                // super.getItemCount() is the content count, which is also the footer's index:
                // with 20 items the footer sits at position 20.
                notifyItemRemoved(super.getItemCount())
            } else {
                notifyItemInserted(super.getItemCount())
            }
        } else {
            // The footer stays, so it is rebound only if the new state differs from the old one by
            // equals, for example loading to error.
            if (hasFooter && previousLoadState != this.loadState) {
                notifyItemChanged(this.itemCount - 1)
            }
        }
    }

    protected abstract fun bindItem(holder: ViewHolder, item: T, position: Int)

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Caches the views found by id, so findViewById runs once per id for each holder.
        private val views: MutableMap<Int, View> = LinkedHashMap()

        fun getConvertView(): View = itemView

        // INVISIBLE keeps the view's space in the layout, while setGone removes it.
        fun setVisible(@IdRes id: Int, visible: Boolean) {
            findView(id).let {
                it?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
            }
        }

        fun setGone(@IdRes id: Int, visible: Boolean) {
            findView(id).let {
                it?.visibility = if (visible) View.VISIBLE else View.GONE
            }
        }

        fun setImageRes(@IdRes id: Int, @DrawableRes res: Int) {
            findView(id).let {
                if (it is ImageView) {
                    it.setImageResource(res)
                }
            }
        }

        fun setTextRes(@IdRes id: Int, @StringRes res: Int) {
            findView(id).let {
                if (it is TextView) {
                    it.setText(res)
                }
            }
        }

        fun setTextColor(@IdRes id: Int, @ColorInt color: Int) {
            findView(id).let {
                if (it is TextView) {
                    it.setTextColor(color)
                }
            }
        }

        /**
         * 设置文本
         */
        fun setText(@IdRes id: Int, text: String) {
            findView(id).let {
                if (it is TextView) {
                    it.setText(text)
                }
            }
        }

        fun setBackgroundRes(@IdRes id: Int, @DrawableRes res: Int) {
            findView(id)?.setBackgroundResource(res)
        }

        fun setEnabled(@IdRes id: Int, enabled: Boolean) {
            findView(id)?.isEnabled = enabled
        }

        // On a cache miss the id is looked up in itemView; an id absent from the layout throws at
        // the !! check instead of returning null.
        fun findView(@IdRes id: Int): View? {
            var v = views[id]
            if (v == null) {
                v = this.itemView.findViewById(id)
                views[id] = v!!
            }
            return v
        }

        fun setOnClickListener(@IdRes id: Int, listener: View.OnClickListener) {
            findView(id)?.setOnClickListener(listener)
        }
    }

    class FooterViewHolder(view: View, private val retryCallback: () -> Unit) : ViewHolder(view) {

        init {
            // The listener is wired once when the holder is created, so rebinding adds no extra
            // listeners.
            findView(R.id.retry_button)?.setOnClickListener {
                retryCallback()
            }
        }

        fun bind(loadState: RequestState<*>?) {
            // The progress bar and message show only while loading and the retry button only on
            // error; any other state hides all three.
            setGone(R.id.progress_bar, loadState!!.isLoading())
            setGone(R.id.retry_button, loadState.isError())
            setGone(R.id.msg, loadState.isLoading())
            setText(R.id.msg, "加载中...")
        }

        companion object {
            fun create(group: ViewGroup, retryCallback: () -> Unit): FooterViewHolder {
                return FooterViewHolder(LayoutInflater.from(group.context).inflate(R.layout.footer_item, group, false), retryCallback)
            }
        }
    }
}
