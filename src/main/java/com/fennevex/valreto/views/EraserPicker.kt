/*
 * Builds a horizontal row of three tappable eraser-size items, 12, 24 and 36 dp square, with 35 dp
 * between them. Every constructor builds the row and selects index 1. A tap reads the item's index
 * tag and calls selectItem, which highlights that item, stores the index and reports
 * selectEraserRadius through onEraserPicked. The constructor's selection happens before any
 * callback can be set, so the starting size is never reported; read selectEraserRadius to get it.
 */
package com.fennevex.valreto.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.fennevex.valreto.R
import app.util.AppHelper

class EraserPicker : LinearLayout, View.OnClickListener {
  companion object {
    private val itemSpacing: Int = AppHelper.dipToPx(35f).toInt()
  }

  private val eraserRadii: ArrayList<Float> = ArrayList<Float>()
  private var selectedIndex = 1

  var onEraserPicked: ((eraserRadius: Float) -> Unit)? = null
    set(value) {
      field = value

    }
  /**
   * Returns half of the stored size; for example, the default index 1 gives 24 / 2 = 12f. An
   * out-of-range index gives 0f.
   */
  val selectEraserRadius: Float
    get() {
      return if (selectedIndex >= 0 && selectedIndex < eraserRadii.size) {
        eraserRadii[selectedIndex] / 2
      } else {
        0f
      }
    }

  constructor(context: Context) : super(context) {
    orientation = HORIZONTAL
    gravity = Gravity.CENTER
    eraserRadii.add(12f)
    eraserRadii.add(24f)
    eraserRadii.add(36f)
    for (size in eraserRadii) {
      addEraserItem(size)
    }
    selectItem(selectedIndex)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    orientation = HORIZONTAL
    gravity = Gravity.CENTER
    eraserRadii.add(12f)
    eraserRadii.add(24f)
    eraserRadii.add(36f)
    for (size in eraserRadii) {
      addEraserItem(size)
    }
    selectItem(selectedIndex)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    orientation = HORIZONTAL
    gravity = Gravity.CENTER
    eraserRadii.add(12f)
    eraserRadii.add(24f)
    eraserRadii.add(36f)
    for (size in eraserRadii) {
      addEraserItem(size)
    }
    selectItem(selectedIndex)
  }

  fun addEraserItem(size: Float) {
    val view = LayoutInflater.from(context).inflate(R.layout.eraser_item_layout, this, false)
    val px = AppHelper.dipToPx(size).toInt()
    val layoutParams = LayoutParams(px, px)
    if (childCount != 0) {
      layoutParams.leftMargin = itemSpacing
    }
    // childCount before addView is this item's index (0, 1 or 2), stored under the layout id as
    // the tag key.
    view.setTag(R.layout.eraser_item_layout, childCount)
    view.setOnClickListener(this)
    this.addView(view, layoutParams)
  }

  override fun onClick(view: View?) {
    if (view != null) {
      val index = view.getTag(R.layout.eraser_item_layout) as Int
      selectItem(index)
    }
  }

  fun clearSelection() {
    for (i in 0 until childCount) {
      val child = getChildAt(i)
      child.background = null
      child.isSelected = false
    }
  }

  fun selectItem(index: Int) {
    if (index < 0 || index >= childCount) return
    selectedIndex = index
    var selected = getChildAt(index)
    // Selection is cleared first and the chosen item highlighted afterwards; in the other order,
    // clearing would wipe the new item's border.
    clearSelection()
    selected.setBackgroundResource(R.drawable.eraser_item_selected_border)
    selected.isSelected = true
    onEraserPicked?.invoke(this.selectEraserRadius)
  }
}
