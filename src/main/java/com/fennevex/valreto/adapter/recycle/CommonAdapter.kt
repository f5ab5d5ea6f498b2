/*
 * Base adapter for lists with a single layout. It registers one ItemBinder whose view type is
 * layoutId and which passes every bind to the abstract convert, so subclasses only fill the holder
 * for each item.
 */
package com.fennevex.valreto.adapter.recycle

import android.content.Context
import app.adapter.binder.ItemBinder

abstract class CommonAdapter<T>(mContext: Context,var layoutId:Int, dataList: List<T>) :
    MultiItemTypeAdapter<T>(mContext, dataList) {
    init {
        addItemBinder(object : ItemBinder<T> {
            override fun getViewType(position: Int): Int {
                return layoutId
            }

            override fun bind(holder: ViewHolder, item: T, position: Int) {
                if (shouldBind(item, position)) {
                    convert(holder, item, position)
                }
            }

            // This always returns true, so convert runs for every item.
            fun shouldBind(item:T, position:Int): Boolean= true
        })
    }

    abstract fun convert(holder: ViewHolder, item: T, position: Int)

}
