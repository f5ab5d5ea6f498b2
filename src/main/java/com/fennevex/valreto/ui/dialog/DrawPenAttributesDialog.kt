/*
 * Shows a bottom-anchored picker for a whiteboard tool that offers a stroke colour, one of three
 * stroke widths, or a clear action. The current BoardOperation decides which of the colour row,
 * width row and clear icon are visible. updateVisibility applies that choice and can be called
 * again after setOperation once the view exists. Each tap on a recognised option passes the
 * matching StrokeOption to the listener from setAttributeListener and then closes the dialog.
 */
package com.fennevex.valreto.ui.dialog

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import app.util.AppHelper
import app.whiteboard.model.BoardOperation
import app.whiteboard.model.StrokeOption
import com.fennevex.valreto.R
import com.fennevex.valreto.base.RyBaseDialogFragment

/**
 * The only parameter has a default, so Kotlin also emits a parameterless constructor; a fragment
 * recreated through it starts again from OPERATION_PEN.
 */
class DrawPenAttributesDialog(operation: BoardOperation = BoardOperation.OPERATION_PEN) : RyBaseDialogFragment(), View.OnClickListener {
    /**
     * getLayoutId returns this value, so a replacement layout must hold every id looked up in
     * initView and updateVisibility.
     */
    var layoutRes = R.layout.dialog_draw_pen_attributes
    private var operation: BoardOperation = operation
    /**
     * Null by default, in which case a tap only dismisses the dialog.
     */
    private var attributeListener: ((strokeOption: StrokeOption) -> Unit)? = null


    /**
     * Only stores the value; the visible rows change when updateVisibility next runs.
     */
    fun setOperation(operation: BoardOperation) {
        this.operation = operation
    }

    fun setAttributeListener(listener: ((strokeOption: StrokeOption) -> Unit)?) {
        this.attributeListener = listener
    }

    /**
     * Does not call the base implementation. It anchors the window to the bottom, raises it by 65
     * dp (y counts up from the bottom edge under Gravity.BOTTOM), turns off the dim behind it and
     * sizes it to its content.
     */
    public override fun centerWindow() {
        val window: Window? = dialog?.window
        val lp = window?.attributes
        lp?.gravity = Gravity.BOTTOM
        lp?.dimAmount = 0f
        lp?.y = AppHelper.dipToPx(65f).toInt()
        window?.attributes = lp
        window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }


    override fun initView() {
        requireView().findViewById<AppCompatImageView>(R.id.color_black).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.color_purple).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.color_lake_blue).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.color_sky_blue).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.color_green).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.color_yellow).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.color_orange).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.color_red).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.draw_clear_img).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iv_width_first).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iv_width_second).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iv_width_third).setOnClickListener(this)

        // Shows the rows for the operation given to the constructor or set before the view was
        // built.
        updateVisibility()
    }

    /**
     * Uses requireView, so calling it before the view exists or after it is destroyed throws
     * IllegalStateException. Each branch sets all three views, so switching operations leaves no
     * row over from the previous state.
     */
    fun updateVisibility() {
        // Mark shows colours only; eraser shows width and clear; every other operation, including
        // the default pen, shows colour and width without clear.
        when (operation) {
            BoardOperation.OPERATION_MARK -> {
                requireView().findViewById<LinearLayout>(R.id.draw_width_layout).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.draw_clear_img).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.draw_color_layout).visibility = View.VISIBLE
            }
            BoardOperation.OPERATION_ERASER -> {
                requireView().findViewById<LinearLayout>(R.id.draw_color_layout).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.draw_clear_img).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.draw_width_layout).visibility = View.VISIBLE

            }
            else -> {
                requireView().findViewById<LinearLayout>(R.id.draw_width_layout).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.draw_clear_img).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.draw_color_layout).visibility = View.VISIBLE
            }
        }
    }

    override fun onClick(v: View?) {
        // A null view or an unrecognised id matches no branch, so nothing is reported and the
        // dialog stays open.
        when (v?.id) {
            R.id.color_black -> {
                // The listener runs before dismiss is requested.
                attributeListener?.invoke(StrokeOption.COLOR_BLACK)
                dismiss()
            }
            R.id.color_purple -> {
                attributeListener?.invoke(StrokeOption.COLOR_PURPLE)
                dismiss()
            }
            R.id.color_lake_blue -> {
                attributeListener?.invoke(StrokeOption.COLOR_LAKE_BLUE)
                dismiss()
            }
            R.id.color_sky_blue -> {
                attributeListener?.invoke(StrokeOption.COLOR_SKY_BLUE)
                dismiss()
            }
            R.id.color_green -> {
                attributeListener?.invoke(StrokeOption.COLOR_GREEN)
                dismiss()
            }
            R.id.color_yellow -> {
                attributeListener?.invoke(StrokeOption.COLOR_YELLOW)
                dismiss()
            }
            R.id.color_orange -> {
                attributeListener?.invoke(StrokeOption.COLOR_ORANGE)
                dismiss()
            }
            R.id.color_red -> {
                attributeListener?.invoke(StrokeOption.COLOR_RED)
                dismiss()
            }
            R.id.draw_clear_img -> {
                // Only reachable in eraser mode, since updateVisibility hides this icon for every
                // other operation.
                attributeListener?.invoke(StrokeOption.CLEAR_STROKE)
                dismiss()
            }
            R.id.iv_width_first -> {
                // The three width icons map in order to WIDTH_FIRST, WIDTH_SECOND and WIDTH_THIRD;
                // they are hidden while marking.
                attributeListener?.invoke(StrokeOption.WIDTH_FIRST)
                dismiss()
            }
            R.id.iv_width_second -> {
                attributeListener?.invoke(StrokeOption.WIDTH_SECOND)
                dismiss()
            }
            R.id.iv_width_third -> {
                attributeListener?.invoke(StrokeOption.WIDTH_THIRD)
                dismiss()
            }
        }
    }

    override fun getLayoutId(): Int = layoutRes

    override fun loadData() {
    }

    fun show(manager: FragmentManager) {
        super.show(manager, simpleClassName)
    }

    companion object {
        private val simpleClassName = DrawPenAttributesDialog::class.java.simpleName
    }

}
