/*
 * Binds paged room-member rows showing the name, the parent icon and three per-member permission
 * toggles. Each entry in a member's authority list drives one toggle, chosen by authorityType 0, 1
 * or 2. Tapping a toggle reports the member uid, the type and the opposite value to the owner
 * through onClickListener. The adapter does not change the value itself.
 */
package com.fennevex.valreto.paging.adapter

import android.view.View
import androidx.recyclerview.widget.DiffUtil
import app.util.UserSession
import com.fennevex.valreto.R
import com.fennevex.valreto.base.paging.BasePagingAdapter
import com.fennevex.valreto.room.bean.MemberInfoEntity

/**
 * 房间成员列表展示adapter
 */
class MemberManageListAdapter(
    retryCallback: () -> Unit, private val onClickListener: (uid: String, type: Int, value: Int) -> Unit
) : BasePagingAdapter<MemberInfoEntity>(DIFF_CALLBACK, retryCallback) {

    companion object {
        /**
         * Rows match by uid, and content is compared with ==.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MemberInfoEntity>() {
            override fun areItemsTheSame(oldItem: MemberInfoEntity, newItem: MemberInfoEntity): Boolean =
                oldItem.uid == newItem.uid

            override fun areContentsTheSame(oldItem: MemberInfoEntity, newItem: MemberInfoEntity): Boolean =
                oldItem == newItem
        }
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_dialog_member_manage
    }

    override fun bindItem(holder: ViewHolder, entity: MemberInfoEntity, position: Int) {
        holder.setText(R.id.tv_nick_name, entity.userName.orEmpty())
        // The parent icon's visibility is driven by displayParent == 1 through setGone.
        holder.setGone(R.id.iv_parent_icon, entity.displayParent == 1)
        // A null authority list binds only the name and the parent icon, and entries with an
        // unknown authorityType are skipped.
        entity.authority?.forEach { info ->
            when (info.authorityType) {
                0 -> {
                    if (1 == info.authorityValue) {
                        holder.setImageRes(R.id.iv_pen_use, R.drawable.ic_pen_use_can)
                    } else {
                        holder.setImageRes(R.id.iv_pen_use, R.drawable.ic_pen_use_cannot)
                    }
                    //设置画笔权限
                    holder.setOnClickListener(R.id.iv_pen_use, View.OnClickListener {
                        // The target value is always the opposite of the current one, treating 1
                        // as on and anything else as off. For example, 1 gives 0, and 0 or 2 gives
                        // 1.
                        val toValue = if (1 == info.authorityValue) {
                            0
                        } else {
                            1
                        }
                        onClickListener.invoke(entity.uid!!, info.authorityType, toValue)
                    })
                    //自己已有画笔权限时不可点击
                    if (1 == info.authorityValue && UserSession.userId == entity.uid) {
                        holder.setEnabled(R.id.iv_pen_use, false)
                    } else {
                        holder.setEnabled(R.id.iv_pen_use, true)
                    }
                }

                1 -> {
                    // The mute toggle's setGone flag is false on the signed-in user's own row and
                    // true on everyone else's.
                    if (UserSession.userId == entity.uid)
                        holder.setGone(R.id.iv_mute_use, false)
                    else
                        holder.setGone(R.id.iv_mute_use, true)
                    if (1 == info.authorityValue) {
                        holder.setImageRes(R.id.iv_mute_use, R.drawable.ic_mute_use_can)
                    } else {
                        holder.setImageRes(R.id.iv_mute_use, R.drawable.ic_mute_use_cannot)
                    }
                    //设置声音权限
                    holder.setOnClickListener(R.id.iv_mute_use, View.OnClickListener {
                        val toValue = if (1 == info.authorityValue) {
                            0
                        } else {
                            1
                        }
                        onClickListener.invoke(entity.uid!!, info.authorityType, toValue)
                    })
                }

                2 -> {
                    if (1 == info.authorityValue) {
                        holder.setImageRes(R.id.iv_video_use, R.drawable.ic_video_use_can)
                    } else {
                        holder.setImageRes(R.id.iv_video_use, R.drawable.ic_video_use_cannot)
                    }
                    //设置视频权限
                    holder.setOnClickListener(R.id.iv_video_use, View.OnClickListener {
                        val toValue = if (1 == info.authorityValue) {
                            0
                        } else {
                            1
                        }
                        onClickListener.invoke(entity.uid!!, info.authorityType, toValue)
                    })
                }
                else -> {
                }
            }
        }
    }
}
