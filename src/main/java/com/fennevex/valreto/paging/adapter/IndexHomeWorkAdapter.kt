/*
 * Binds paged homework items into one of two grid layouts, picking the layout from hwType and the
 * visible sections from whether an item is local practice data or a server record. Each bound row
 * gets its own like and open-item click handlers, which hand the HomeWorkBean or its id and
 * position back to the caller through the constructor lambdas. The paging base class does the list
 * diffing through DIFF_CALLBACK. It also owns the footer that showBottomLine adds or removes, and
 * that method reuses one lazily inflated view.
 */
package com.fennevex.valreto.paging.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import app.util.DateUtils
import app.util.ImageLoader
import com.fennevex.valreto.R
import com.fennevex.valreto.adapter.recycle.CommonPagingAdapter
import com.fennevex.valreto.adapter.recycle.ViewHolder
import com.fennevex.valreto.model.HomeWorkBean

/**
 * 示范作业 & 练习作品
 */
class IndexHomeWorkAdapter(
    val context: Context,
    val hwType: String,
    retryCallback: () -> Unit,
    var displayFlowers: Boolean,
    private val onItemClickListener: (HomeWorkBean) -> Unit,
    private val onLikeClickListener: (String, Int, Boolean) -> Unit
) : CommonPagingAdapter<HomeWorkBean>(DIFF_CALLBACK, retryCallback) {

    /**
     * Loaded once per adapter from the app assets and applied only to the flower count text of
     * server records.
     */
    private var typeface: Typeface = Typeface.createFromAsset(context.assets, "fonts/FunCuteJelly.ttf")

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<HomeWorkBean>() {
            // Rows count as the same item when their homeworkId matches, and their content is
            // compared with ==, so any changed field triggers a rebind.
            override fun areItemsTheSame(oldHomeWorkBean: HomeWorkBean, newHomeWorkBean: HomeWorkBean): Boolean =
                oldHomeWorkBean.homeworkId == newHomeWorkBean.homeworkId

            override fun areContentsTheSame(oldHomeWorkBean: HomeWorkBean, newHomeWorkBean: HomeWorkBean): Boolean =
                oldHomeWorkBean == newHomeWorkBean
        }
    }

    /**
     * Cached footer view, so later add and remove calls pass the same instance.
     */
    internal var bottomLineView: View? = null

    override fun getItemLayoutId(position: Int): Int {
        // hwType values "3" and "4" use the one-word practice wall layout, and every other value,
        // including an empty one, uses the homework wall layout.
        return if (hwType == "3" || hwType == "4") R.layout.item_one_word_practice_works_wall else R.layout.item_home_works_wall
    }

    override fun convert(holder: ViewHolder, item: HomeWorkBean, position: Int) {
        item.apply {
            //本地练习作品
            if (isLocalData) {
                // Local practice items go through loadWithOptions, while server items use plain
                // loadImage.
                ImageLoader.loadWithOptions(context, imageUrl, holder.getView(R.id.iv_image) as ImageView)
            } else {
                ImageLoader.loadImage(context, imageUrl, holder.getView(R.id.iv_image) as ImageView)
            }
            // An empty head URL with gender 2 passes the female default drawable in place of a
            // URL. Every other case passes headUrl with the male default drawable.
            if (headUrl.isEmpty() && gender == 2) {
                ImageLoader.loadPlaceholder(context, R.drawable.ic_avatar_default_male, R.drawable.ic_avatar_default_female, holder.getView(R.id.iv_head) as ImageView)
            } else {
                ImageLoader.loadPlaceholder(context, R.drawable.ic_avatar_default_male, headUrl, holder.getView(R.id.iv_head) as ImageView)
            }

            // displayFlowers is a var, so a change shows only on rows bound after it.
            holder.setVisible(R.id.layout_flowers_trophy, displayFlowers)

            // Local items hide the author block and show the practice status and button, and
            // server items do the opposite. Both branches set all three views because holders are
            // reused.
            if (isLocalData) {
                holder.setVisible(R.id.layout_user_info, false)
                holder.setVisible(R.id.tv_status_practice, true)
                holder.setVisible(R.id.layout_to_practice, true)
            } else {
                holder.setVisible(R.id.tv_status_practice, false)
                holder.setVisible(R.id.layout_to_practice, false)
                holder.setVisible(R.id.layout_user_info, true)

                holder.setText(R.id.tv_flowers, starNum)
                val tvFlowers = holder.getView(R.id.tv_flowers) as TextView
                tvFlowers.typeface = typeface

                // The trophy text shows only when trophyNum parses to a non-zero number.
                holder.setVisible(R.id.tv_trophy, (trophyNum.toInt() != 0))

                //昵称
                if (name.isEmpty()) {
                    holder.setText(R.id.tv_nick_name, R.string.nickname_default)
                } else {
                    holder.setText(R.id.tv_nick_name, name)
                }
                // hwTime holds seconds, so it is scaled to milliseconds first, for example
                // "1700000000" becomes 1700000000000L.
                holder.setText(
                    R.id.tv_hw_time,
                    DateUtils.formatDate(hwTime.toLong() * 1000, "yyyy-MM-dd")
                )
                holder.setText(R.id.tv_likes, praiseNum)
            }

            // The like state is captured at bind time, and nothing here flips the icon on click,
            // so it changes only when the item is rebound.
            val myStatus = (praiseStatus == "1")
            if (myStatus) {
                holder.setImageResource(R.id.iv_like, R.drawable.ic_red_heart)
            } else {
                holder.setImageResource(R.id.iv_like, R.drawable.ic_red_heart_not)
            }

            holder.setOnClickListener(R.id.iv_like, View.OnClickListener {
                onLikeClickListener.invoke(homeworkId, position, myStatus)
            })

            // Null charName, charId and localFileUid are written back into the item as empty
            // strings before the callback. The practice button below does the same, so both paths
            // hand over identical data.
            holder.mConvertView.setOnClickListener(View.OnClickListener {
                //空字段先置为空字符串再回调
                if (charName == null) charName = ""
                if (charId == null) charId = ""
                if (localFileUid == null) localFileUid = ""
                onItemClickListener.invoke(item)
            })

            holder.setOnClickListener(R.id.btn_goto_practice, View.OnClickListener {
                if (charName == null) charName = ""
                if (charId == null) charId = ""
                if (localFileUid == null) localFileUid = ""
                onItemClickListener.invoke(item)
            })
        }
    }

    /**
     * Does nothing while the list is empty. Otherwise it inflates the footer once with no parent
     * and then adds or removes that same view.
     */
    @SuppressLint("InflateParams")
    fun showBottomLine(show: Boolean) {
        if (itemCount == 0) return
        if (bottomLineView == null) {
            bottomLineView = LayoutInflater.from(context).inflate(R.layout.item_bottom_line, null)
        }
        if (show) {
            addFooter(bottomLineView!!)
        } else {
            removeFooter(bottomLineView!!)
        }
    }
}
