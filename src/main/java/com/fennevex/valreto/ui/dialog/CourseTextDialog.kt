/*
 * Shows a list of TextBean items, each with an image and a name, in a RecyclerView inside a dialog
 * placed at the bottom-right of the screen. initView sets the layout manager and then initAdapter,
 * which builds a CommonAdapter over textList and attaches an item click listener. Tapping an item
 * passes that item's textId and textName to dismissCallback and then dismisses the dialog.
 */
package com.fennevex.valreto.ui.dialog

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.ImageLoader
import com.fennevex.valreto.R
import com.fennevex.valreto.adapter.recycle.CommonAdapter
import com.fennevex.valreto.adapter.recycle.MultiItemTypeAdapter
import com.fennevex.valreto.adapter.recycle.ViewHolder
import com.fennevex.valreto.base.RyBaseDialogFragment
import com.fennevex.valreto.model.TextBean
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.utils.AutoSizeUtils

class CourseTextDialog(
    private val textList: MutableList<TextBean> = mutableListOf(),
    private val dismissCallback: ((String,String) -> Unit)? = null
) : RyBaseDialogFragment() {

    companion object {
        @JvmField
        val TAG: String = CourseTextDialog::class.java.simpleName
    }

    override fun getLayoutId(): Int = R.layout.dialog_course_text

    /**
     * Set only in initAdapter; stays null until initView has run.
     */
    private var adapter: CommonAdapter<TextBean>? = null
    /**
     * Runs the base placement first, then overrides gravity and size.
     */
    override fun centerWindow() {
        super.centerWindow()
        val window = dialog?.window
        val wlp = window?.attributes?.apply {
            gravity = Gravity.BOTTOM or Gravity.RIGHT
        }
        window?.attributes = wlp
        // The height leaves a 70dp gap on the screen. For example, with a screen height of 1920 px
        // and a density of 3, 70dp is 210 px, so the window is 1710 px tall.
        val height = AutoSizeConfig.getInstance().screenHeight - AutoSizeUtils.dp2px(
            context,
            70f
        )
        // The width wraps the content, so the list's item layout sets how far the window reaches
        // in from the right edge.
        window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, height)
    }

    override fun initView() {


        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        initAdapter()

    }


    private fun initAdapter() {
        adapter =
            object : CommonAdapter<TextBean>(requireContext(), R.layout.item_course_text, textList) {

                override fun convert(
                    holder: ViewHolder,
                    bean: TextBean,
                    i: Int
                ) {
                    // Called for each bound row, so the image view of a reused holder is loaded
                    // again with the current bean's textUrl.
                    ImageLoader.loadImage(requireContext(), bean.textUrl, holder.getView<ImageView>(R.id.iv_text))
                    holder.setText(R.id.tv_text_name,bean.textName)
                }

            }
        adapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(
                view: View,
                holder: ViewHolder,
                i: Int
            ) {
                // Here the callback runs before dismiss, and i is the clicked position, which
                // indexes textList directly.
                dismissCallback?.invoke(textList[i].textId,textList[i].textName)
            dismiss()
            }

            override fun onItemLongClick(
                view: View,
                holder: ViewHolder,
                i: Int
            ): Boolean {
                // Returning false leaves long presses unconsumed, so they have no effect here.
                return false
            }

        })
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
            adapter
    }

    override fun loadData() {
    }

    fun showDialog(fragmentManager: FragmentManager) {
        show(fragmentManager,
            TAG
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
