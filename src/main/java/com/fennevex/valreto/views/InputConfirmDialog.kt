/*
 * Shows a configurable dialog that either collects one line of text or, in student-info mode, a
 * name and a phone number, and reports the result through callback interfaces. A nested Builder
 * holds every setting, and build() hands that same Builder object to a new dialog. initView()
 * reads it to fill the title, tip, input, buttons, colors and length limits. All button clicks
 * arrive in onClick, which validates, invokes the matching callback and dismisses unless told not
 * to. On resume, a focused input has its soft keyboard hidden by a delayed one-shot task posted on
 * the main-thread handler.
 */
package com.fennevex.valreto.views

import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import app.util.KeyboardHelper
import app.util.PhoneValidator
import app.util.ToastHelper
import com.google.android.material.button.MaterialButton
import com.fennevex.valreto.R
import com.fennevex.valreto.base.RyBaseDialogFragment

/**
 * The Builder lives only in a field, not in fragment arguments, so a dialog re-created by the
 * fragment framework starts from a default Builder with no callbacks.
 */
class InputConfirmDialog : RyBaseDialogFragment(), View.OnClickListener {
    private var builder: Builder = Builder()
    private var layoutId: Int = R.layout.dialog_input_confirm

    /**
     * Bound to the main looper so the delayed keyboard task runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Created on the first scheduleHideKeyboard call and reused afterwards, keeping the view it
     * was first given.
     */
    private var hideKeyboardTask: HideKeyboardTask? = null

    companion object {
        @JvmField
        val TAG: String = InputConfirmDialog::class.java.simpleName
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * Stretches the window to full width and lets its height follow the content; calling it after
     * the base centering makes this layout the one applied last.
     */
    override fun centerWindow() {
        super.centerWindow()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Null or empty texts hide their views instead of showing blanks: the title, tip and each
     * button disappear when unset, while an unset hint keeps the layout's hint.
     */
    override fun initView() {
        if (!TextUtils.isEmpty(builder.getTitle())) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_title).text = builder.getTitle()
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(builder.getHint())) {
            requireView().findViewById<AppCompatEditText>(R.id.et_input).hint = builder.getHint()
        }
        if (!TextUtils.isEmpty(builder.getTip())) {
            requireView().findViewById<AppCompatTextView>(R.id.tv_dialog_tip).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.tv_dialog_tip).text = builder.getTip()
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_dialog_tip).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(builder.getCancelText())) {
            requireView().findViewById<MaterialButton>(R.id.btn_cancel).visibility = View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.btn_cancel).text = builder.getCancelText()
        } else {
            requireView().findViewById<MaterialButton>(R.id.btn_cancel).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(builder.getConfirmText())) {
            requireView().findViewById<MaterialButton>(R.id.btn_confirm).visibility = View.VISIBLE
            requireView().findViewById<MaterialButton>(R.id.btn_confirm).text = builder.getConfirmText()
        } else {
            requireView().findViewById<MaterialButton>(R.id.btn_confirm).visibility = View.GONE
        }

        // Zero marks an unset color, so the layout's text color stays; a fully transparent color,
        // whose int is zero, cannot be applied this way.
        if (builder.getCancelTextColor() != 0) {
            requireView().findViewById<MaterialButton>(R.id.btn_cancel)
                .setTextColor(builder.getCancelTextColor())
        }
        if (builder.getConfirmTextColor() != 0) {
            requireView().findViewById<MaterialButton>(R.id.btn_confirm)
                .setTextColor(builder.getConfirmTextColor())
        }
        // Without a tint from the Builder, both buttons fall back to the White color resource
        // rather than the layout's own tint.
        if (builder.getCancelBackgroundTint() == null) {
            requireView().findViewById<MaterialButton>(R.id.btn_cancel).backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.White))
        } else {
            requireView().findViewById<MaterialButton>(R.id.btn_cancel).backgroundTintList =
                builder.getCancelBackgroundTint()
        }
        if (builder.getConfirmBackgroundTint() == null) {
            requireView().findViewById<MaterialButton>(R.id.btn_confirm).backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.White))
        } else {
            requireView().findViewById<MaterialButton>(R.id.btn_confirm).backgroundTintList =
                builder.getConfirmBackgroundTint()
        }
        // The prefill goes in before the length filter below is installed, so it is not cut to
        // maxLength, and the cursor is moved to its end.
        if (!TextUtils.isEmpty(builder.getInputText())) {
            requireView().findViewById<AppCompatEditText>(R.id.et_input).setText(builder.getInputText())
            builder.getInputText()?.let { requireView().findViewById<AppCompatEditText>(R.id.et_input).setSelection(it.length) }
        }
        // inputType and the length filter are applied only when the field is shown; a hidden field
        // keeps the layout's settings.
        if (builder.isInputVisible()) {
            requireView().findViewById<AppCompatEditText>(R.id.et_input).visibility = View.VISIBLE
            requireView().findViewById<AppCompatEditText>(R.id.et_input).inputType = builder.getInputType()
            requireView().findViewById<AppCompatEditText>(R.id.et_input).filters =
                arrayOf<InputFilter>(InputFilter.LengthFilter(builder.getMaxLength()))
        } else {
            requireView().findViewById<AppCompatEditText>(R.id.et_input).visibility = View.GONE
        }
        // Both student fields share the single maxLength with the plain input, so with the default
        // they each accept 100 characters.
        if (builder.isStudentInfo()) {
            requireView().findViewById<LinearLayout>(R.id.ll_assessment_student_info).visibility = View.VISIBLE
            requireView().findViewById<ClearEditText>(R.id.et_student_name).filters =
                arrayOf<InputFilter>(InputFilter.LengthFilter(builder.getMaxLength()))
            requireView().findViewById<ClearEditText>(R.id.et_commit_phone).filters =
                arrayOf<InputFilter>(InputFilter.LengthFilter(builder.getMaxLength()))
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_assessment_student_info).visibility = View.GONE
        }

        // All three controls route to onClick, which switches on the view id.
        requireView().findViewById<AppCompatImageView>(R.id.iv_dialog_close).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.btn_cancel).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.btn_confirm).setOnClickListener(this)
    }

    override fun loadData() {
    }

    fun hideKeyboard() {
        // The field is looked up through the nullable view, so a call made without a view passes
        // null to KeyboardHelper.
        KeyboardHelper.hideKeyboard(view?.findViewById<AppCompatEditText>(R.id.et_input))
    }

    /**
     * Hides the keyboard first, while the input is still attached, then dismisses; every button
     * path that closes the dialog ends here.
     */
    override fun dismiss() {
        KeyboardHelper.hideKeyboard(view?.findViewById<AppCompatEditText>(R.id.et_input))
        super.dismiss()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Cancel runs its callback before dismissing; the close icon below dismisses without
            // any callback.
            R.id.btn_cancel -> {
                builder.getCancelCallback()?.onCancel()
                dismiss()
            }

            R.id.btn_confirm -> {
                // Student mode validates before reporting: the name is trimmed and spaces are
                // stripped from the phone, so "123 4567" becomes "1234567". A blank name or a
                // phone rejected by PhoneValidator shows a toast and returns with the dialog still
                // open and no callback fired.
                if (builder.isStudentInfo()) {
                    val studentName = requireView().findViewById<ClearEditText>(R.id.et_student_name).text.toString().trim()
                    val commitPhone = requireView().findViewById<ClearEditText>(R.id.et_commit_phone).text.toString().replace(" ", "")
                    if (studentName.isEmpty()) {
                        ToastHelper.showResource(R.string.assessment_student_name_not_null)
                        return
                    }
                    if (!PhoneValidator.isValidPhone("+86", commitPhone)) {
                        ToastHelper.showResource(R.string.phone_error_tip)
                        return
                    }
                    // Only ConfirmCallback is used in this mode; any InputCallback is ignored.
                    builder.getConfirmCallback()?.onConfirm(studentName, commitPhone)
                    // With dismissOnConfirm false the dialog stays open after the callback.
                    if (builder.isDismissOnConfirm()) {
                        dismiss()
                    }
                } else {
                    // Plain mode reports the trimmed input text even when the field is hidden or
                    // empty, and never calls ConfirmCallback.
                    builder.getInputCallback()
                        ?.onInput(requireView().findViewById<AppCompatEditText>(R.id.et_input).text.toString().trim())
                    if (builder.isDismissOnConfirm()) {
                        dismiss()
                    }
                }
            }

            R.id.iv_dialog_close -> {
                dismiss()
            }
        }
    }

    /**
     * When the input is visible, it is made focusable and focused, and the keyboard that focus may
     * raise is hidden 10 ms later.
     */
    override fun onResume() {
        super.onResume()
        if (builder.isInputVisible() && builder.isAutoFocus()) {
            requireView().findViewById<AppCompatEditText>(R.id.et_input).isFocusable = true
            requireView().findViewById<AppCompatEditText>(R.id.et_input).isFocusableInTouchMode = true
            requireView().findViewById<AppCompatEditText>(R.id.et_input).requestFocus()
            scheduleHideKeyboard(requireView().findViewById(R.id.et_input))
        }
    }

    /**
     * Shows the dialog under TAG, the class's simple name.
     */
    fun showDialog(manager: FragmentManager) {
        show(manager, TAG)
    }

    /**
     * Repeat calls cancel any pending run and re-post the same task. Because the task runs only
     * once and keeps its first view, only the first resume hides the keyboard at 10 ms; later
     * resumes post the task again but it does nothing.
     */
    fun scheduleHideKeyboard(view: View?) {
        if (builder.isAutoFocus()) {
            // 使用单例 Runnable 避免重复创建
            if (hideKeyboardTask == null) {
                hideKeyboardTask = HideKeyboardTask(view)
            } else {
                handler.removeCallbacks(hideKeyboardTask!!)
            }
            // 延迟10毫秒后执行
            handler.postDelayed(hideKeyboardTask!!, 10)
        }
    }

    // Runs its keyboard call at most once
    class HideKeyboardTask(private val view: View?) : Runnable {
        /**
         * Set only when view is non-null, so a task built with null never marks itself done.
         */
        private var hasRun = false

        override fun run() {
            if (view != null && !hasRun) {
                hasRun = true
                KeyboardHelper.hideKeyboard(view)
            }
        }
    }
    /**
     * Mutable settings holder. build() passes this same object to the dialog, so setters called
     * after build() but before the view is created still take effect.
     */
    class Builder {
        private var title: CharSequence? = null
        private var tip: CharSequence? = null
        private var cancelText: CharSequence? = null
        private var confirmText: CharSequence? = null
        /**
         * 0 is the unset marker that initView checks, here and for confirmTextColor.
         */
        private var cancelTextColor: Int = 0
        private var confirmTextColor: Int = 0
        private var inputText: CharSequence? = null
        private var hint: CharSequence? = null
        /**
         * null here and for confirmBackgroundTint selects the White fallback in initView.
         */
        private var cancelBackgroundTint: ColorStateList? = null
        private var confirmBackgroundTint: ColorStateList? = null
        private var inputType = InputType.TYPE_CLASS_TEXT
        /**
         * Limits the plain input and both student fields alike.
         */
        private var maxLength: Int = 100
        private var inputVisible: Boolean = true
        /**
         * Starts true and is only read here; it gates focusing in onResume and scheduling in
         * scheduleHideKeyboard.
         */
        private var autoFocus: Boolean = true
        /**
         * Switches confirm handling from InputCallback to validated name and phone reported
         * through ConfirmCallback.
         */
        private var studentInfo: Boolean = false
        private var confirmCallback: ConfirmCallback? = null
        private var cancelCallback: CancelCallback? = null
        private var inputCallback: InputCallback? = null
        private var dismissOnConfirm: Boolean = true

        /**
         * Overwrites all four texts, including with nulls, so passing null clears an earlier
         * value.
         */
        fun setTexts(title: CharSequence?, tip: CharSequence?, inputText: CharSequence?, hint: CharSequence?): Builder {
            this.title = title
            this.tip = tip
            this.inputText = inputText
            this.hint = hint
            return this
        }

        /**
         * setCallbacks and setInputCallback both assign cancelCallback, so whichever runs last
         * decides it.
         */
        fun setCallbacks(confirmCallback: ConfirmCallback?, cancelCallback: CancelCallback?): Builder {
            this.confirmCallback = confirmCallback
            this.cancelCallback = cancelCallback
            return this
        }

        fun setInputCallback(inputCallback: InputCallback?, cancelCallback: CancelCallback?): Builder {
            this.inputCallback = inputCallback
            this.cancelCallback = cancelCallback
            return this
        }

        fun setInputType(inputType: Int): Builder {
            this.inputType = inputType
            return this
        }

        fun setDismissOnConfirm(dismiss: Boolean): Builder {
            this.dismissOnConfirm = dismiss
            return this
        }

        /**
         * Returns a fresh dialog on each call, but every one shares this Builder, so dialogs built
         * from it see the same settings.
         */
        fun build(): InputConfirmDialog {
            val dialog = InputConfirmDialog()
            dialog.builder = this
            return dialog
        }

        fun setCancelText(cancelText: CharSequence?): Builder {
            this.cancelText = cancelText
            return this
        }

        fun setConfirmText(confirmText: CharSequence?): Builder {
            this.confirmText = confirmText
            return this
        }

        fun setCancelTextColor(cancelTextColor: Int): Builder {
            this.cancelTextColor = cancelTextColor
            return this
        }

        fun setConfirmTextColor(confirmTextColor: Int): Builder {
            this.confirmTextColor = confirmTextColor
            return this
        }

        fun setConfirmBackgroundTint(confirmBackgroundTint: ColorStateList?): Builder {
            this.confirmBackgroundTint = confirmBackgroundTint
            return this
        }

        fun setMaxLength(maxLength: Int): Builder {
            this.maxLength = maxLength
            return this
        }

        fun setInputVisible(inputVisible: Boolean): Builder {
            this.inputVisible = inputVisible
            return this
        }

        /**
         * Uses apply, so it returns this Builder like the other setters.
         */
        fun setStudentInfo(studentInfo: Boolean) = apply { this.studentInfo = studentInfo }

        // Getter methods
        fun getTitle(): CharSequence? = title
        fun getTip(): CharSequence? = tip
        fun getCancelText(): CharSequence? = cancelText
        fun getConfirmText(): CharSequence? = confirmText
        fun getInputText(): CharSequence? = inputText
        fun getHint(): CharSequence? = hint
        fun getCancelTextColor(): Int = cancelTextColor
        fun getConfirmTextColor(): Int = confirmTextColor
        fun getCancelBackgroundTint(): ColorStateList? = cancelBackgroundTint
        fun getConfirmBackgroundTint(): ColorStateList? = confirmBackgroundTint
        fun getInputType(): Int = inputType
        fun getMaxLength(): Int = maxLength
        fun isInputVisible(): Boolean = inputVisible
        fun isAutoFocus(): Boolean = autoFocus
        fun isStudentInfo(): Boolean = studentInfo
        fun getConfirmCallback(): ConfirmCallback? = confirmCallback
        fun getCancelCallback(): CancelCallback? = cancelCallback
        fun getInputCallback(): InputCallback? = inputCallback
        fun isDismissOnConfirm(): Boolean = dismissOnConfirm
    }

    /**
     * Receives the trimmed name and the phone with spaces removed, only after both pass
     * validation.
     */
    interface ConfirmCallback {
        fun onConfirm(name: String, phoneNumber: String)
    }

    interface CancelCallback {
        fun onCancel()
    }

    interface InputCallback {
        /**
         * Receives the trimmed input text when confirm is pressed.
         */
        fun onInput(input: String)
    }
}
