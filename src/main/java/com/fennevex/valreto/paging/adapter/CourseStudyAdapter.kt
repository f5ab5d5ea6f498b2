/*
 * Shows paged texts of a course, each row holding a nested grid of that text's characters.
 * isOneWordPractice chooses the row layout and a 5-column grid instead of 4, and skips loading the
 * text image. The row click and the character clicks both read charLocked when the tap happens, so
 * a character whose free is not 1 counts as locked only while charLocked is true. Row taps report
 * the text with its first character and an unlock flag. Character taps go to onCharClickListener
 * or, for locked characters, to onCharNotFreeClickListener.
 */
package com.fennevex.valreto.paging.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.ImageLoader
import com.fennevex.valreto.R
import com.fennevex.valreto.adapter.recycle.CommonAdapter
import com.fennevex.valreto.adapter.recycle.MultiItemTypeAdapter
import com.fennevex.valreto.base.paging.BasePagingAdapter
import com.fennevex.valreto.model.CharBean
import com.fennevex.valreto.model.TextBean

class CourseStudyAdapter(
        private val isOneWordPractice: Boolean,

        retryCallback: () -> Unit,
        private val onItemClickListener: (textId: String, textName: String, charId: String, textPage: String, unlocked: Int) -> Unit,
        private val onCharClickListener: (courseId: String, position: Int, charBean: CharBean) -> Unit,
        private val onCharNotFreeClickListener: () -> Unit

) : BasePagingAdapter<TextBean>(
        diffCallback = CourseStudyAdapter.diffCallback,
        retryCallback = retryCallback
) {

    /**
     * Read at click time rather than at bind time, so a change applies to the next tap without
     * rebinding; while false, no character is treated as locked.
     */
    var charLocked = false

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<TextBean>() {
            override fun areItemsTheSame(oldItem: TextBean, newItem: TextBean) = oldItem.textId == newItem.textId
            override fun areContentsTheSame(oldItem: TextBean, newItem: TextBean) = oldItem == newItem
        }
    }

    override fun getItemLayoutId(): Int = if (isOneWordPractice) R.layout.item_course_one_word_practice else R.layout.item_course_study

    override fun bindItem(holder: BasePagingAdapter.ViewHolder, item: TextBean, position: Int) {

        holder.setText(R.id.tv_text_name, item.textName)

        if (!isOneWordPractice) {
            ImageLoader.loadImage(context, item.textUrl, holder.findView(R.id.iv_image) as ImageView)
        }

        // With an empty charList the charId is the empty string and the flag is 1. If the first
        // character has free 0, the flag is 0 while charLocked is true and 1 once it is false;
        // free 1 always gives 1.
        holder.itemView.setOnClickListener{
            // last argument is 0 when the first character is locked, otherwise 1
            onItemClickListener.invoke(
                    item.textId, item.textName,
                    if (item.charList.isEmpty()) "" else item.charList[0].charId,
                    item.textPage,
                    (if (item.charList.size > 0 && item.charList[0].free != 1 && charLocked) 0 else 1))
        }

        val charRecyclerView = holder.findView(R.id.charRecyclerView) as RecyclerView
        var layoutManager = charRecyclerView.layoutManager
        // The grid layout manager is created only the first time this RecyclerView is bound and is
        // kept when the row is recycled, so the column count is fixed on first use.
        if (layoutManager == null) {
            layoutManager = GridLayoutManager(context, if (isOneWordPractice) 5 else 4)
            layoutManager.isAutoMeasureEnabled = true
            charRecyclerView.layoutManager = layoutManager
        }

        // The first bind creates the character adapter, and later binds of a recycled row reuse it
        // with the new charList. The click listener has to be rebound here because it captures the
        // TextBean it was made for; otherwise taps would index the previous text's charList.
        if (charRecyclerView.adapter == null) {
            charRecyclerView.adapter = createCharAdapter(item)
        } else {
            val charAdapter = charRecyclerView.adapter as CommonAdapter<CharBean>
            charAdapter.setDatas(item.charList)
            bindCharClicks(charAdapter, item)
            charAdapter.notifyDataSetChanged()
        }
    }

    /**
     * The listener closes over item and reads item.charList[position], so the list the grid shows
     * and item's charList must be the same.
     */
    private fun bindCharClicks(charAdapter: CommonAdapter<CharBean>, item: TextBean) {
        charAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            // Same lock rule as the row click: only free not equal to 1 combined with charLocked
            // true is blocked, and free 1 always passes.
            override fun onItemClick(view: View, holder: com.fennevex.valreto.adapter.recycle.ViewHolder, position: Int) {
                // 如果字有锁并且未解锁
                if (item.charList[position].free != 1 && charLocked) {
                    onCharNotFreeClickListener.invoke()
                } else {
                    onCharClickListener.invoke(item.courseId, position, item.charList[position])
                }
            }

            // Returning false leaves long presses unconsumed.
            override fun onItemLongClick(view: View, holder: com.fennevex.valreto.adapter.recycle.ViewHolder, position: Int): Boolean {
                return false
            }
        })
    }

    /**
     * Builds the grid adapter over bean.charList and attaches the click handling before returning,
     * so a fresh adapter is never left without a listener.
     */
    private fun createCharAdapter(bean: TextBean): CommonAdapter<CharBean> {
        val charAdapter = object : CommonAdapter<CharBean>(
                context,
                R.layout.item_course_study_char,
                bean.charList
        ) {
            override fun convert(
                    holder: com.fennevex.valreto.adapter.recycle.ViewHolder,
                    charBean: CharBean,
                    position: Int
            ) {
                holder.setText(R.id.tv_char, charBean.charName)
                // Only status 2 draws the learned shape; every other status draws the not-learned
                // one.
                if (charBean.status == 2) {
                    holder.setBackgroundRes(R.id.fl_char, R.drawable.shape_char_learned)
                } else {
                    holder.setBackgroundRes(R.id.fl_char, R.drawable.shape_char_learn_not)
                }
                // The free tag is set on every convert from whether free is 1, so a recycled cell
                // never keeps the tag state of the character it showed before.
                holder.setInvisible(R.id.iv_tag_char_free, charBean.free == 1)
            }
        }

        bindCharClicks(charAdapter, bean)

        return charAdapter
    }
}
