/*
 * Shows the members of an online class as a grid of tiles in a RecyclerView. Each tile holds a
 * user name, a parent marker, a zoom button and, when the user has one, a camera surface view.
 * Callers keep the list current through updateItem, addItem and removeItem, which match entries by
 * mUserId and let the caller decide whether the view is notified. Clicks are reported through
 * OnUserItemListener, and a tile click toggles that tile's display type and rebinds it. Tile sizes
 * come from the context saved in onCreateViewHolder.
 */
package com.fennevex.valreto.adapter.recycle

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.pen.time.DisplayUtil
import app.util.AppHelper
import com.fennevex.valreto.R
import com.fennevex.valreto.model.ChartUserBean
import java.util.Random

class OnlineClassMemberAdapter(flag:Boolean,listener:OnUserItemListener): RecyclerView.Adapter<OnlineClassMemberAdapter.ViewHolder>() {
    /**
     * Set by onCreateViewHolder; layoutItem reads it, so sizing a tile before any holder exists
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mContext:Context;
    private val mData = ArrayList<ChartUserBean>()
    /**
     * Tiles per row plus the dp spacing that layoutItem subtracts from the screen width before
     * dividing it among tiles.
     */
    private var spanCount = 4
    private val margin = 10.00f
    private val sidePadding = 80.00f
    private val listener:OnUserItemListener;

    // Five random lowercase letters, used as a placeholder user id
    private fun randomString(): String {
        val random = Random()
        val builder = StringBuilder()
        for (i in 0..4) {
            val number = (Math.random() * 26 + 97).toInt()
            builder.append(number.toChar())
        }
        return builder.toString();
    }

    init {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return mData.size

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if(this.mData.isEmpty()){
            return;
        }
        val chartUserBean:ChartUserBean? = this.mData.get(position)
        // The container is emptied before the null check so a recycled holder never keeps the
        // surface of the row it showed before.
        holder!!.surfaceContainer.removeAllViews()
        if(chartUserBean == null){
            return
        }
        holder.userName.setText(chartUserBean.mUserName)
        // The parent marker is shown only when mParentId is neither null nor empty.
        holder.parentIcon.setVisibility(if (!chartUserBean.mParentId.isNullOrEmpty()) View.VISIBLE else View.GONE)
        holder.zoomLayout.setVisibility(if (chartUserBean.mShowZoomIcon) View.VISIBLE else View.GONE)
        if(chartUserBean.mCameraSurface != null){
            // A view can have only one parent, and addView throws IllegalStateException otherwise.
            // Surfaces move between holders as rows recycle, so this detaches the surface from a
            // FrameLayout or LinearLayout parent first.
            val parent: ViewParent? = chartUserBean.mCameraSurface!!.getParent()
            if (parent != null) {
                if (parent is FrameLayout) {
                    (parent as FrameLayout).removeAllViews()
                } else if (parent is LinearLayout) {
                    (parent as LinearLayout).removeAllViews()
                }
                holder.surfaceContainer.removeAllViews()
            }
            // Both branches size the tile, so a recycled holder always gets this position's size
            // whether or not a surface is added.
            this.layoutItem(holder!!.videoLayout,position);
            holder.surfaceContainer.addView(chartUserBean.mCameraSurface, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ))
        }else{
            this.layoutItem(holder!!.videoLayout,position);
        }
        // Both click lambdas capture the bean from this bind and read the holder's current position.
        holder.zoomLayout.setOnClickListener {
            val currentPosition = holder.adapterPosition
            if (currentPosition != RecyclerView.NO_POSITION && !chartUserBean.mIsDefaultItem) {
                listener.onUserItemClick(holder.surfaceContainer, chartUserBean, currentPosition, false)
            }
        }
        holder.itemView.setOnClickListener({ view: View? ->
            if (!chartUserBean.mIsDefaultItem && listener.canSelect(chartUserBean!!,false)) {
                // Flips between 0 and 1; any value other than 0 becomes 0.
                if (chartUserBean!!.mViewDisplayType == 0) {
                    chartUserBean!!.mViewDisplayType = 1
                } else {
                    chartUserBean!!.mViewDisplayType = 0
                }
                val currentPosition = holder.adapterPosition
                if (currentPosition != RecyclerView.NO_POSITION) {
                    // Rebinds the row so the new display type is drawn.
                    notifyItemChanged(currentPosition)
                }
            }
        })
    }

    override fun onCreateViewHolder(parentRoot: ViewGroup, viewType: Int): ViewHolder {
        val view:View = LayoutInflater.from(parentRoot.context).inflate(R.layout.item_chart_content_user,parentRoot,false)
        this.mContext = parentRoot.context;
        return  ViewHolder(view);
    }

    /**
     * Replaces the entry whose mUserId matches (first match only) at the same index, or appends
     * the bean through addItem when there is no match.
     */
    fun updateItem(bean: ChartUserBean, notifyChange: Boolean) {
        var find = false
        val size = mData.size
        var updateIndex = 0
        for(i in 0 until size){
            if(bean.mUserId == this.mData!!.get(i)!!.mUserId){
                find = true
                updateIndex = i
                // The incoming bean takes over the stored parent id, so the parent marker survives
                // the update.
                bean.mParentId = this.mData!!.get(i)!!.mParentId
                break
            }
        }
        if(find){
            // Removing and inserting at one index keeps the row's position, which is why a change
            // event, not a move, is sent.
            this.mData!!.removeAt(updateIndex)
            this.mData!!.add(updateIndex,bean)
            if(notifyChange)
                notifyItemChanged(updateIndex)
        }else{
            this.addItem(bean,notifyChange)
        }
    }

    // Sizes a tile so that spanCount tiles fit across the screen width
    fun layoutItem(container:FrameLayout,position: Int){
        val screenWidth = DisplayUtil.getScreenWidth(this.mContext)
        val itemWidth = ((screenWidth - AppHelper.dipToPx(margin*spanCount + sidePadding)) / spanCount).toInt()
        // Example: a 1080 px screen where dipToPx(120) gives 360 yields (1080-360)/4 = 180 px wide
        // and 180*87/162 = 96 px tall.
        val itemHeight = itemWidth * 87 / 162
        val layoutParams = FrameLayout.LayoutParams(itemWidth,itemHeight)
        // Positions 0, 4, 8 and so on start a row of four and get an extra left margin.
        if(position%4 == 0){
            layoutParams.leftMargin = AppHelper.dipToPx(margin).toInt()
        }
        layoutParams.topMargin = AppHelper.dipToPx(margin).toInt()
        container.layoutParams = layoutParams
    }

    fun addItem(bean: ChartUserBean?, notifyChange: Boolean) {
        // A null bean throws here. Appending makes the new row's index size-1.
        this.mData!!.add(bean!!)
        if (notifyChange)
            notifyItemInserted(mData.size - 1)
    }

    fun getFirstItem(): ChartUserBean {
        // Throws IndexOutOfBoundsException when the list is empty.
        return this.mData.get(0)
    }

    fun removeItem(userId: String, notifyChange: Boolean) {
        val size = mData!!.size
        for (i in 0 until size) {
            if (userId != mData!!.get(i)!!.mUserId)
                continue
            // Only the first match is removed, and the return stops the loop before it indexes
            // past the now shorter list.
            this.mData!!.removeAt(i)
            if (notifyChange)
                notifyItemRemoved(i)
            return
        }
    }


    /**
     * Never returns null: an empty id or a miss yields a new bean with a random id, so callers can
     * detect a miss only by that id.
     */
    fun findUser(userId: String): ChartUserBean {
        var result: ChartUserBean = ChartUserBean("")
        var notFound = true
        if (!TextUtils.isEmpty(userId)) {
            for (chartUserBean in this.mData) {
                if (chartUserBean.mUserId != userId) {
                    continue
                }
                result = chartUserBean
                notFound = false
                break
            }
        }
        return if (notFound) ChartUserBean(randomString()) else result
    }

    public interface OnUserItemListener {
        /**
         * canSelect gates the tile toggle. onUserItemClick receives the surface container from the
         * zoom button. This adapter passes false as flag to both.
         */
        public abstract fun canSelect(bean: ChartUserBean,flag:Boolean): Boolean
        public abstract fun onUserItemClick(view: View,  bean:ChartUserBean, position: Int,flag:Boolean): Unit
    }


    inner class ViewHolder(view:View):RecyclerView.ViewHolder(view){
        /**
         * videoLayout is the tile frame sized by layoutItem, and surfaceContainer holds the camera
         * surface.
         */
        var videoLayout: FrameLayout = view.findViewById(R.id.chart_content_userlist_item_video_layout)
        var surfaceContainer: FrameLayout = view.findViewById(R.id.chart_content_userlist_item_surface_container)
        var userName: TextView = view.findViewById(R.id.user_name)
        var zoomLayout: FrameLayout = view.findViewById(R.id.zoom_layout)
        var parentIcon: AppCompatImageView = view.findViewById(R.id.parent_icon)
    }
}
