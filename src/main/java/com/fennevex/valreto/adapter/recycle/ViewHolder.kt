/*
 * Provides a general RecyclerView holder that caches child views by id and offers chainable
 * setters for common view properties. Each setter looks up its view through getView, which finds
 * the view once and then reuses it. Instances come from either create overload, one of which
 * inflates the layout itself.
 */
package com.fennevex.valreto.adapter.recycle

import android.content.Context
import android.graphics.Bitmap
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

open class ViewHolder(mContext:Context,val mConvertView:View):RecyclerView.ViewHolder(mConvertView) {

    /**
     * Maps view ids to views already found, so findViewById runs once per id.
     */
    private val views:SparseArray<View> = SparseArray()

    /**
     * The first call for an id searches mConvertView and stores the result; later calls return the
     * stored view.
     */
    fun <T: View?> getView(viewId: Int): T {
        var view = views.get(viewId)
        if (view == null) {
            view = mConvertView.findViewById(viewId)
            views.put(viewId, view)
        }
        // The cast is unchecked, so asking for the wrong type fails with ClassCastException where
        // the result is used.
        return view as T
    }

    /**
     * GONE removes the view from layout, and every setter returns this so calls can be chained.
     */
    fun setVisible(viewId: Int, visible: Boolean): com.fennevex.valreto.adapter.recycle.ViewHolder {
        val view = this.getView<View>(viewId)
        view.visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    /**
     * INVISIBLE hides the view but keeps its space in the layout.
     */
    fun setInvisible(viewId: Int, visible: Boolean): com.fennevex.valreto.adapter.recycle.ViewHolder {
        val view = this.getView<View>(viewId)
        view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        return this
    }

    /**
     * Takes a string resource id; the overload below takes text directly.
     */
    fun setText(viewId: Int, @StringRes stringId: Int): com.fennevex.valreto.adapter.recycle.ViewHolder {
        val textView = this.getView<TextView>(viewId)
        textView.setText(stringId)
        return this
    }

    fun setText(viewId: Int, string: CharSequence): com.fennevex.valreto.adapter.recycle.ViewHolder {
        val textView = this.getView<TextView>(viewId)
        textView.text = string
        return this
    }

    fun setImageResource(viewId: Int, resId: Int): com.fennevex.valreto.adapter.recycle.ViewHolder {
        val imageView = this.getView<ImageView>(viewId)
        imageView.setImageResource(resId)
        return this
    }

    fun setImageBitmap(viewId: Int, bitmap: Bitmap?): com.fennevex.valreto.adapter.recycle.ViewHolder {
        val imageView = this.getView<ImageView>(viewId)
        imageView.setImageBitmap(bitmap)
        return this
    }

    fun setBackgroundRes(viewId: Int, backgroundRes: Int): com.fennevex.valreto.adapter.recycle.ViewHolder {
        val view = this.getView<View>(viewId)
        view.setBackgroundResource(backgroundRes)
        return this
    }

    /**
     * Passing null removes any existing listener.
     */
    fun setOnClickListener(viewId: Int, onClickListener: View.OnClickListener?): com.fennevex.valreto.adapter.recycle.ViewHolder {
        val view = this.getView<View>(viewId)
        view.setOnClickListener(onClickListener)
        return this
    }

    companion object {
        /**
         * A null context or view throws NullPointerException.
         */
        fun create(context: Context?, itemView: View?): com.fennevex.valreto.adapter.recycle.ViewHolder {
            return ViewHolder(context!!, itemView!!)
        }

        fun create(context: Context?, parent: ViewGroup, @LayoutRes layoutId: Int): com.fennevex.valreto.adapter.recycle.ViewHolder {
            // attachToRoot is false because RecyclerView adds the item view itself.
            val itemView = LayoutInflater.from(context).inflate(layoutId, parent, false)
            return ViewHolder(context!!, itemView)
        }
    }
}
