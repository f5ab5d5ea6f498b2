/*
 * Shows text centered in a bundled asset font over a grid drawable, so a single character sits
 * inside its practice box.
 */
package com.fennevex.valreto.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.fennevex.valreto.R

class StandardTextView : AppCompatTextView {
    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The font is loaded from assets on every construction, and a missing font file makes the
        // constructor throw.
        typeface = Typeface.createFromAsset(context.assets, "fonts/StandardWord.ttf")
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.ic_tian_zi_ge)
    }
}
