/*
 * Extends an EditText with a clear icon on the right side. The icon is shown only while the field
 * is focused and not empty, and a touch released over it clears the text. The view registers
 * itself as its own focus and text listener in init. Each text change while focused updates the
 * icon and, when phoneInput is set, rebuilds the text with spaces and moves the cursor.
 */
package com.fennevex.valreto.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.fennevex.valreto.R

/**
 * @desc: 一个带有删除操作的输入控件
 */
class ClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs), View.OnFocusChangeListener, TextWatcher {

    /**
     * Kept here because setDrawableVisible removes the icon from the view while it is hidden.
     */
    private var clearIcon: Drawable? = null
    /**
     * Mirrors focus, so that text set while the field is unfocused leaves both the icon and the
     * formatting alone.
     */
    private var focused = false
    private var onLengthListener: ((len: Int) -> Unit)? = null

    // 设置这个value来决定是否开启手机号格式化输入
    var phoneInput = false

    private fun formatPhone(s: CharSequence?, start: Int, before: Int, count: Int) {
        // 开启手机号格式化时，按 3-4-4 的形式用空格分割
        if (!phoneInput) {
            return
        }

        // 通知当前输入长度
        onLengthListener?.invoke(s!!.length)

        if (s.isNullOrEmpty()) {
            return
        }

        val sp = StringBuilder()

        // 第3位和第8位保留原字符，其余位置跳过空格，并在第4位和第9位前补空格
        for (i in s.indices) {
            if (i == 3 || i == 8 || s[i] != ' ') {
                sp.append(s[i])
                if (sp.length == 4 || sp.length == 9) {
                    if (sp[sp.length - 1] != ' ') {
                        sp.insert(sp.length - 1, ' ')
                    }
                }
            }
        }

        // setText below fires onTextChanged again; on that pass the text is already formatted, so
        // this check stops the recursion.
        if (sp.toString() != s.toString()) {
            // For example, typing '1' after "138" gives start 3, before 0 and sp "138 1"; sp[3] is
            // a space, so index becomes 5, just after the '1'.
            var index = start + 1
            if (sp[start] == ' ') {
                if (before == 0) {
                    index++
                } else {
                    index--
                }
            } else {
                if (before == 1) {
                    index--
                }
            }

            setText(sp.toString())
            setSelection(index)
        }

    }

    init {
        clearIcon = if (compoundDrawables[2] != null) {
            // 如果手动设置就选用
            compoundDrawables[2]
        } else {
            // 默认图标
            resources.getDrawable(R.drawable.ic_clear_text, null)
        }
        // setCompoundDrawables draws using the drawable's existing bounds, so without this the
        // icon would have zero size.
        if (clearIcon != null) {
            val width = clearIcon!!.intrinsicWidth
            clearIcon!!.setBounds(0, 0, width, clearIcon!!.intrinsicHeight)
        }

        // A focus listener set later from outside would replace this one and stop the icon from
        // appearing and hiding.
        onFocusChangeListener = this
        addTextChangedListener(this)

        // 设置初始不可见
        setDrawableVisible(false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                // The right drawable is non-null only while the icon is shown, so taps on the
                // hidden icon do nothing.
                val useRight = compoundDrawables[2] != null
                if (useRight) {
                    // For example, with width 600, paddingRight 20 and a 48-wide icon, a release
                    // clears the text when x is above 532 and below 600.
                    val extraLeft = width - paddingRight - compoundDrawables[2]!!.intrinsicWidth
                    val extraRight = width
                    val extraOk = event.x > extraLeft && event.x < extraRight
                    if (extraOk) {
                        setText("")
                    }
                }
            }
        }
        // The event still reaches the superclass, so focus and cursor handling go on as usual.
        return super.onTouchEvent(event)
    }

    fun setDrawableVisible(visible: Boolean) {
        val rightDrawable = if (visible) {
            clearIcon
        } else {
            null
        }
        // Only the right slot changes; the left, top and bottom drawables are passed back
        // unchanged.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], rightDrawable, compoundDrawables[3])
    }

    fun setOnLengthListener(mOnLengthListener: ((len: Int) -> Unit)?) {
        onLengthListener = mOnLengthListener
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        focused = hasFocus
        if (hasFocus) {
            val empty = text!!.isEmpty()
            if (!empty) {
                setDrawableVisible(true)
            } else {
                setDrawableVisible(false)
            }
        } else {
            setDrawableVisible(false)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    /**
     * Clearing through the icon also passes through here, and the empty text then hides the icon.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (focused) {
            setDrawableVisible(s.isNotEmpty())

            // 对手机号输入方式进行特殊处理
            formatPhone(s, start, before, count)
        }
    }

    override fun afterTextChanged(s: Editable?) {

    }


}
