/*
 * Binds paged smart-pen records into list rows and wires their bind, unbind and delete taps to
 * callbacks supplied by the owner. Each row is styled by comparing its MAC with the pen that
 * PenManager reports as connected. Only that row shows battery and can toggle binding, while other
 * rows can show a delete icon when deleteMode is on. Callbacks receive the entity and the position
 * captured when the row was bound.
 */
package com.fennevex.valreto.paging.adapter

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import app.bluetooth.scan.PenManager
import com.fennevex.valreto.R
import com.fennevex.valreto.base.paging.BasePagingAdapter
import com.fennevex.valreto.room.bean.PenEntity

class SmartPenAdapter(
    retryCallback: () -> Unit,
    private val onDelete: (Int, PenEntity) -> Unit,
    private val onBind: (Int, PenEntity) -> Unit,
    private val onUnBind: (Int, PenEntity) -> Unit
) : BasePagingAdapter<PenEntity>(diffCallback, retryCallback) {

    /**
     * This is read only while binding, so rows already on screen keep their old delete-icon and
     * enabled state until they are bound again.
     */
    var deleteMode: Boolean = false

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<PenEntity>() {
            override fun areItemsTheSame(oldEntity: PenEntity, newEntity: PenEntity): Boolean {
                return oldEntity.penId == newEntity.penId
            }

            override fun areContentsTheSame(oldEntity: PenEntity, newEntity: PenEntity): Boolean {
                return oldEntity == newEntity
            }
        }
    }


    override fun bindItem(holder: ViewHolder, entity: PenEntity, position: Int) {
        holder.setText(R.id.tv_pen_name, entity.penName!!)
        holder.setText(R.id.tv_pen_mac, "MAC:" + entity.penMac)

        // Only 0 counts as unbound; any other value shows the unbind label.
        if (entity.isBound == 0) {
            holder.setText(R.id.tv_unbind_smart_pen, context.getString(R.string.bind))
        } else {
            holder.setText(R.id.tv_unbind_smart_pen, context.getString(R.string.unbind))
        }
        // The bind toggle binds an unbound pen and unbinds a bound one. It is enabled only on the
        // connected pen's row and outside delete mode.
        val bindToggle = View.OnClickListener {
            if (entity.isBound == 0) onBind(position, entity) else onUnBind(position, entity)
        }
        // The label and the status icon share one listener, so tapping either one toggles the same
        // way.
        holder.setOnClickListener(R.id.tv_unbind_smart_pen, bindToggle)
        holder.setOnClickListener(R.id.iv_bind_status, bindToggle)
        // With no connected pen this is null, and every row takes the not-connected branch.
        val penInfo = PenManager.getInstance().connectedPen
        if (penInfo != null && penInfo.macAddress == entity.penMac) {
            holder.setVisible(R.id.iv_delete, false)
            holder.setEnabled(R.id.tv_unbind_smart_pen, true)
            holder.setEnabled(R.id.iv_bind_status, true)
            // Delete mode disables the connected row's toggle, and its delete icon stays hidden,
            // so the connected pen cannot be removed from the list.
            if (deleteMode) {
                holder.setEnabled(R.id.tv_unbind_smart_pen, false)
                holder.setEnabled(R.id.iv_bind_status, false)
            } else {
                holder.setEnabled(R.id.tv_unbind_smart_pen, true)
                holder.setEnabled(R.id.iv_bind_status, true)
            }
            holder.setTextColor(
                R.id.tv_connect_status,
                ContextCompat.getColor(context, R.color.colorPrimary)
            )
            holder.setText(R.id.tv_connect_status, context.getString(R.string.connected))
            holder.setImageRes(R.id.iv_pen_connected_status, R.drawable.ic_smart_pen_connected)
            holder.setVisible(R.id.iv_battery_power, true)
            holder.setVisible(R.id.tv_battery_power, true)
            // batteryLevel is multiplied by ten for display, so a level of 7 shows as 70%.
            holder.setText(R.id.tv_battery_power, (penInfo.batteryLevel * 10).toString() + "%")
            holder.setTextColor(
                R.id.tv_unbind_smart_pen,
                ContextCompat.getColor(context, R.color.color4D3D2E)
            )
            if (entity.isBound == 0)
                holder.setImageRes(R.id.iv_bind_status, R.drawable.ic_smart_pen_unbound)
            else
                holder.setImageRes(R.id.iv_bind_status, R.drawable.ic_smart_pen_bound)
        } else {

            holder.setVisible(R.id.iv_delete, false)

            // Toggles on rows other than the connected pen are disabled, so bind and unbind only
            // reach the connected pen.
            holder.setEnabled(R.id.tv_unbind_smart_pen, false)
            holder.setEnabled(R.id.iv_bind_status, false)

            // The delete icon shows on non-connected rows only while deleteMode is true.
            holder.setVisible(R.id.iv_delete, deleteMode)
            holder.setOnClickListener(R.id.iv_delete) {
                onDelete(position, entity)
            }
            holder.setTextColor(
                R.id.tv_connect_status,
                ContextCompat.getColor(context, R.color.colorDBDBDB)
            )
            holder.setText(R.id.tv_connect_status, context.getString(R.string.not_connected))
            holder.setImageRes(R.id.iv_pen_connected_status, R.drawable.ic_smart_pen_not_connected)
            holder.setVisible(R.id.iv_battery_power, false)
            holder.setVisible(R.id.tv_battery_power, false)
            holder.setTextColor(
                R.id.tv_unbind_smart_pen,
                ContextCompat.getColor(context, R.color.colorDBDBDB)
            )
            // This icon shows unbound whatever isBound holds, while the label above still follows
            // isBound.
            holder.setImageRes(R.id.iv_bind_status, R.drawable.ic_smart_pen_unbound)
        }
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_smart_pen
    }
}
