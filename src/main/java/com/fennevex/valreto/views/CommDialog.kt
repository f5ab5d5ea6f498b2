/*
 * Shows a configurable dialog fragment. A Builder collects the title, message, button texts and
 * listeners, colors and tip-image options, and build() hands that Builder to a new CommDialog.
 * onCreateView inflates the layout and prepares the window, and bindViews runs from every onResume
 * to copy the Builder's state into the views and attach the shared button click handler. Button
 * taps go through buttonClickListener to the caller's DialogInterface.OnClickListener, with the
 * dialog itself passed as the DialogInterface, so cancel() from a listener maps to dismiss().
 */
package com.fennevex.valreto.views

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.google.android.material.button.MaterialButton
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseDialogFragment
import app.util.ImageLoader

class CommDialog : BaseDialogFragment(), DialogInterface {

  /**
   * build() replaces this instance. The builder lives only in this field, so an instance recreated
   * through the no-arg constructor starts from an empty Builder, and closes (BaseDialogFragment).
   */
  var builder = Builder()

  /**
   * Each setter stores its value and returns this same Builder for chaining; unset values stay
   * null, 0 or false, except that both buttons start enabled.
   */
  class Builder {
    private var customView: View? = null
    private var title: String? = null
    private var message: String? = null
    private var leftButtonText: String? = null
    private var rightButtonText: String? = null
    // 0 means no text color override, so bindViews leaves the layout's own button color in place.
    private var rightButtonColor = 0
    private var leftButtonColor = 0
    private var leftButtonListener: DialogInterface.OnClickListener? = null
    private var rightButtonListener: DialogInterface.OnClickListener? = null
    // When true, bindViews hides the left button whatever its text and gives the right button the
    // single-button background.
    private var singleButton = false
    private var useImageLoader = false
    // Drawable resource for the tip image; 0 keeps the image hidden.
    private var tipImageRes = 0
    private var closeButtonVisible = false
    private var tipImageParams: LinearLayout.LayoutParams? = null
    private var leftButtonEnabled = true
    private var rightButtonEnabled = true

    fun getTitle(): String? {
      return title
    }

    fun setTitle(title: String?): Builder {
      this.title = title
      return this
    }

    fun getMessage(): String? {
      return message
    }

    fun setMessage(message: String?): Builder {
      this.message = message
      return this
    }

    fun getCustomView(): View? {
      return customView
    }



    fun getTipImageParams(): LinearLayout.LayoutParams? {
      return tipImageParams
    }

    fun isLeftButtonEnabled(): Boolean {
      return leftButtonEnabled
    }

    fun getLeftButtonListener(): DialogInterface.OnClickListener? {
      return leftButtonListener
    }

    fun isRightButtonEnabled(): Boolean {
      return rightButtonEnabled
    }

    fun getLeftButtonText(): String? {
      return leftButtonText
    }

    fun getLeftButtonColor(): Int {
      return leftButtonColor
    }

    fun getRightButtonListener(): DialogInterface.OnClickListener? {
      return rightButtonListener
    }

    fun getRightButtonText(): String? {
      return rightButtonText
    }

    fun getRightButtonColor(): Int {
      return rightButtonColor
    }

    fun isSingleButton(): Boolean {
      return singleButton
    }

    fun isCloseButtonVisible(): Boolean {
      return closeButtonVisible
    }

    fun getTipImageRes(): Int {
      return tipImageRes
    }

    fun isUseImageLoader(): Boolean {
      return useImageLoader
    }


    // Text and listener are set together; a null listener makes this button just dismiss the
    // dialog.
    fun setLeftButton(text: String?, listener: DialogInterface.OnClickListener?): Builder {
      leftButtonText = text
      leftButtonListener = listener
      return this
    }

    fun setRightButton(text: String?, listener: DialogInterface.OnClickListener?): Builder {
      rightButtonText = text
      rightButtonListener = listener
      return this
    }

    fun setRightButtonColor(color: Int): Builder {
      rightButtonColor = color
      return this
    }

    fun setCloseButtonVisible(visible: Boolean): Builder {
      closeButtonVisible = visible
      return this
    }

    fun setTipImageParams(params: LinearLayout.LayoutParams?): Builder {
      tipImageParams = params
      return this
    }

    fun setUseImageLoader(use: Boolean): Builder {
      useImageLoader = use
      return this
    }

    fun setTipImageRes(res: Int): Builder {
      tipImageRes = res
      return this
    }

    // The dialog holds this Builder by reference, so changes made after build() still appear at
    // the next onResume.
    fun build(): CommDialog {
      val commDialog = CommDialog()
      commDialog.builder = this
      return commDialog
    }
  }

  // Buttons carry their DialogInterface button id as tag; without a listener the dialog just closes
  private val buttonClickListener: View.OnClickListener = object : View.OnClickListener {
    override fun onClick(view: View) {
      // bindViews sets the tags before it attaches this listener, so the cast sees only
      // BUTTON_LEFT or BUTTON_RIGHT.
      val buttonType = view.tag as Int
      when (buttonType) {
        BUTTON_LEFT -> {
          val leftListener: DialogInterface.OnClickListener? = builder.getLeftButtonListener()
          // onClick returns Unit, which is non-null, so the elvis branch runs only when no
          // listener is set; a listener that is set must dismiss the dialog itself if the dialog
          // should close.
          leftListener?.onClick(this@CommDialog, BUTTON_LEFT) ?: dismiss()
        }

        BUTTON_RIGHT -> {
          val rightListener: DialogInterface.OnClickListener? = builder.getRightButtonListener()
          rightListener?.onClick(this@CommDialog, BUTTON_RIGHT) ?: dismiss()
        }
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Removes the platform title bar, ignores taps outside the dialog, and clears the window
    // background so that only the inflated layout is drawn.
    val dialog = dialog
    dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
    val dialog1 = dialog
    dialog1?.setCanceledOnTouchOutside(false)
    val dialog2 = dialog
    if (dialog2 != null) {
      val window = dialog2.window
      window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    // attachToRoot is false because the fragment adds the returned view itself.
    return inflater.inflate(R.layout.comm_dialog_layout, container, false)
  }


  /**
   * Because onResume calls this each time the dialog returns to the foreground, it must be
   * repeatable; that is why most branches set visibility explicitly rather than relying on the
   * previous state.
   */
  fun bindViews() {
    requireView().findViewById<MaterialButton>(R.id.comm_dialog_left_btn).tag = BUTTON_LEFT
    requireView().findViewById<MaterialButton>(R.id.comm_dialog_right_btn).tag = BUTTON_RIGHT
    requireView().findViewById<MaterialButton>(R.id.comm_dialog_left_btn).setOnClickListener(buttonClickListener)
    requireView().findViewById<MaterialButton>(R.id.comm_dialog_right_btn).setOnClickListener(buttonClickListener)
    // With a title, the message uses the normal message color; without one, it uses a separate
    // no-title color.
    if (!TextUtils.isEmpty(builder.getTitle())) {
      requireView().findViewById<TextView>(R.id.comm_dialog_title).visibility = View.VISIBLE
      requireView().findViewById<TextView>(R.id.comm_dialog_title).text = builder.getTitle()
      requireView().findViewById<TextView>(R.id.comm_dialog_message).setTextColor(ContextCompat.getColor(requireContext(), R.color.comm_dialog_message_color))
    } else {
      requireView().findViewById<TextView>(R.id.comm_dialog_title).visibility = View.GONE
      requireView().findViewById<TextView>(R.id.comm_dialog_message).setTextColor(ContextCompat.getColor(requireContext(), R.color.comm_dialog_message_no_title_color))
    }
    // A non-empty message takes precedence over a custom view, and the custom container is then
    // hidden.
    if (!TextUtils.isEmpty(builder.getMessage())) {
      requireView().findViewById<TextView>(R.id.comm_dialog_message).visibility = View.VISIBLE
      requireView().findViewById<FrameLayout>(R.id.comm_dialog_custom_container).visibility = View.GONE
      requireView().findViewById<TextView>(R.id.comm_dialog_message).text = builder.getMessage()
    } else {
      if (builder.getCustomView() != null) {
        requireView().findViewById<TextView>(R.id.comm_dialog_message).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.comm_dialog_custom_container).visibility = View.VISIBLE
        // bindViews runs on every resume, so detach the custom view before adding it again
        requireView().findViewById<FrameLayout>(R.id.comm_dialog_custom_container).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.comm_dialog_custom_container).addView(builder.getCustomView())
      } else {
        requireView().findViewById<TextView>(R.id.comm_dialog_message).visibility = View.GONE
      }
    }
    if (!TextUtils.isEmpty(builder.getLeftButtonText())) {
      requireView().findViewById<MaterialButton>(R.id.comm_dialog_left_btn).visibility = View.VISIBLE
      requireView().findViewById<MaterialButton>(R.id.comm_dialog_left_btn).text = builder.getLeftButtonText()
      requireView().findViewById<MaterialButton>(R.id.comm_dialog_left_btn).isEnabled = builder.isLeftButtonEnabled()
    } else {
      requireView().findViewById<MaterialButton>(R.id.comm_dialog_left_btn).visibility = View.GONE
    }
    if (!TextUtils.isEmpty(builder.getRightButtonText())) {
      requireView().findViewById<MaterialButton>(R.id.comm_dialog_right_btn).visibility = View.VISIBLE
      requireView().findViewById<MaterialButton>(R.id.comm_dialog_right_btn).text = builder.getRightButtonText()
      requireView().findViewById<MaterialButton>(R.id.comm_dialog_right_btn).isEnabled = builder.isRightButtonEnabled()
    } else {
      requireView().findViewById<MaterialButton>(R.id.comm_dialog_right_btn).visibility = View.GONE
    }
    // This runs after the button text checks, so single-button mode hides the left button even
    // when it has text.
    if (builder.isSingleButton()) {
      requireView().findViewById<MaterialButton>(R.id.comm_dialog_left_btn).visibility = View.GONE
      requireView().findViewById<MaterialButton>(R.id.comm_dialog_right_btn).setBackgroundResource(R.drawable.comm_dialog_single_btn_bg_shape)
    }
    // The close icon is only ever made visible here, never hidden, so without this flag it keeps
    // its visibility from the layout.
    if (builder.isCloseButtonVisible()) {
      requireView().findViewById<AppCompatImageView>(R.id.iv_dialog_close).visibility = View.VISIBLE
      requireView().findViewById<AppCompatImageView>(R.id.iv_dialog_close).setOnClickListener { v -> dismiss() }
    }
    if (builder.getTipImageParams() != null) {
      requireView().findViewById<AppCompatImageView>(R.id.iv_tip_image).layoutParams = builder.getTipImageParams()
    }
    // A resource of 0 hides the tip image; otherwise the image is loaded through ImageLoader or
    // set directly, depending on the flag.
    if (builder.getTipImageRes() != 0) {
      requireView().findViewById<AppCompatImageView>(R.id.iv_tip_image).visibility = View.VISIBLE
      if (builder.isUseImageLoader()) {
        ImageLoader.instance.loadImage(requireContext(), builder.getTipImageRes(), requireView().findViewById<AppCompatImageView>(R.id.iv_tip_image))
      } else {
        requireView().findViewById<AppCompatImageView>(R.id.iv_tip_image).setImageResource(builder.getTipImageRes())
      }
    } else {
      requireView().findViewById<AppCompatImageView>(R.id.iv_tip_image).visibility = View.GONE
    }
    // Because 0 means no override, a fully transparent text color (value 0) cannot be chosen for
    // either button.
    if (builder.getLeftButtonColor() != 0) {
      requireView().findViewById<MaterialButton>(R.id.comm_dialog_left_btn).setTextColor(builder.getLeftButtonColor())
    }
    if (builder.getRightButtonColor() != 0) {
      requireView().findViewById<MaterialButton>(R.id.comm_dialog_right_btn).setTextColor(builder.getRightButtonColor())
    }
    requireView().findViewById<LinearLayout>(R.id.comm_dialog_bottom_ll).visibility = View.VISIBLE
  }

  /**
   * Listeners receive this dialog as a DialogInterface, so calling cancel() on it dismisses the
   * fragment.
   */
  override fun cancel() {
    dismiss()
  }

  fun showDialog(manager: FragmentManager) {
    // The fixed tag means every CommDialog is added under the same fragment tag.
    show(manager, "CommDialog")
  }


  override fun onResume() {
    super.onResume()
    bindViews()
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    val dialog = dialog
    val window = dialog?.window
    // Makes the dialog fill the screen width while its height wraps the content; this is done
    // here, where the dialog window exists.
    window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object {
    /**
     * These match DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE and are passed as the which
     * argument to the listeners.
     */
    private const val BUTTON_LEFT = -2
    private const val BUTTON_RIGHT = -1
  }
}
