/*
 * Shows the characters of one course text as a list, with each row's learning status, and opens a
 * character's calligraphy screen on tap. initViews reads the intent extras and binds the adapter
 * to charList. setupListeners loads the unit's texts into textList for the text-picker dialog.
 * loadChars fills charList for the current textId and is called from onResume, pull-to-refresh and
 * the dialog's selection callback. The adapter renders charList in place, so every load refills
 * that list and then notifies the adapter.
 */
package com.fennevex.valreto.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.dialog.LoadingDialog
import app.util.DebouncedClickListener
import app.util.ImageLoader
import app.util.PlayAudioManager
import app.util.ToastHelper
import app.util.ViewClickListener
import com.google.android.material.button.MaterialButton
import com.fennevex.valreto.R
import com.fennevex.valreto.adapter.recycle.CommonAdapter
import com.fennevex.valreto.adapter.recycle.MultiItemTypeAdapter
import com.fennevex.valreto.adapter.recycle.ViewHolder
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.CharBean
import com.fennevex.valreto.model.TextBean
import com.fennevex.valreto.ui.dialog.CourseTextDialog
import com.fennevex.valreto.viewmodels.CourseViewModel
import kotlinx.android.synthetic.main.activity_word_video_list.*

class WordVideoListActivity : BaseActivity(), ViewClickListener {

  // Filled by setupListeners and handed to CourseTextDialog the first time the picker opens.
  private val textList = mutableListOf<TextBean>()
  private var adapter: CommonAdapter<CharBean>? = null
  private var dialog: CourseTextDialog? = null

  private var courseId: String? = null
  private var unitId: String? = null
  private var textId: String? = null

  private var isTrial: Boolean = false
  private val finishList = mutableListOf<String>()
  private val scheduleList = mutableListOf<String>()

  // Backing list given to the adapter in setupAdapter; loadChars clears and refills this same
  // object rather than replacing it.
  private val charList = mutableListOf<CharBean>()

  override fun getLayoutId(): Int {
    return R.layout.activity_word_video_list
  }

  private val courseViewModel: CourseViewModel by lazy {
    ViewModelProvider(this).get(CourseViewModel::class.java)
  }

  override fun initViews() {
    tv_toolbar_title.text = intent?.getStringExtra("textName")
    // courseId, unitId and textId are later read with !!, so a launch without these extras throws
    // NullPointerException in setupListeners or loadChars.
    courseId = intent?.getStringExtra("course_id")
    unitId = intent?.getStringExtra("unit_id")
    textId = intent?.getStringExtra("text_id")

    // When true, characters whose free field is 0 are locked in onItemClick.
    isTrial = intent.getBooleanExtra("isTry", false)

    iv_toolbar_back.setOnClickListener(DebouncedClickListener(iv_toolbar_back, this))
    tv_toolbar_right_title.setOnClickListener(DebouncedClickListener(tv_toolbar_right_title, this))

    swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
    swipeRefreshLayout.setOnRefreshListener {
      // Marks this load as user-started so loadChars keeps the refresh spinner visible for its
      // loading state.
      isPenHandled = true
      loadChars()
    }

    recyclerView.layoutManager = LinearLayoutManager(this)
    setupAdapter()
    recyclerView.adapter = adapter
  }

  override fun setupListeners() {
    // The text list is fetched only here, once per setup, with 0 as the third argument; the dialog
    // sees it only after this succeeds.
    courseViewModel.fetchTextList(courseId!!, unitId!!, 0).observe(this, Observer { resource ->
      if (resource.isLoading) {
        LoadingDialog.show(this)
      } else if (resource.isSuccess) {
        LoadingDialog.dismiss()
        val data = resource.data
        data?.let {
          textList.clear()
          textList.addAll(it.textList)
        }
      } else if (resource.isError) {
        LoadingDialog.dismiss()
      }
    })
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.iv_toolbar_back -> finish()
      R.id.tv_toolbar_right_title -> {
        // The dialog is built once and reused; choosing a text switches textId, retitles the
        // toolbar and reloads the characters.
        if (dialog == null) {
          dialog = CourseTextDialog(textList) { id, name ->
            textId = id
            tv_toolbar_title.text = name
            loadChars()
          }
        }
        dialog?.showDialog(supportFragmentManager)
      }
      else -> {
      }
    }
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, including the first, so coming back from a character screen refetches
    // the statuses.
    loadChars()
  }

  private fun loadChars() {
    courseViewModel.fetchCharList(
      courseId!!,
      textId!!
    ).observe(this, Observer { resource ->
      swipeRefreshLayout.isRefreshing = false
      when {
        resource.isLoading -> {
          if (isPenHandled) {
            swipeRefreshLayout.isRefreshing = true
            isPenHandled = false
          }
        }

        resource.isSuccess -> {
          val data = resource.data
          data?.let {
            charList.clear()
            charList.addAll(it.charList)
            finishList.clear()
            scheduleList.clear()
            // Both lists are replaced together with charList from the same response.
            finishList.addAll(data.finishList)
            scheduleList.addAll(data.scheduleList)
            adapter?.notifyDataSetChanged()
          }
        }

        resource.isError -> {

        }
      }
    })
  }

  private fun setupAdapter() {
    adapter = object : CommonAdapter<CharBean>(this, R.layout.item_word_video, charList) {
      override fun convert(holder: ViewHolder, bean: CharBean, position: Int) {
        ImageLoader.instance.loadImage(
          this@WordVideoListActivity,
          bean.practiceImageUrl,
          holder.getView(R.id.iv_image)
        );
        // For a charName of A this shows 【A】 followed by the calligraphy_chinese string.
        holder.setText(R.id.tv_name, "【${bean.charName}】${getString(R.string.calligraphy_chinese)}")

        val btnLearn: Button = holder.getView<MaterialButton>(R.id.btn_learn)
        // Status 1 shows the in-progress tag and status 2 the completed tag; 0 and any unknown
        // value clear the tag and show the start label.
        when(bean.status) {
          0 -> {
            // Clears the tag image, because recycled rows may still hold an earlier tag.
            holder.setImageBitmap(R.id.iv_tag_learn, null as Bitmap?)
            btnLearn.setText(R.string.start_learning)
          }

          1 -> {
            holder.setImageResource(R.id.iv_tag_learn, R.mipmap.ic_tag_processing)
            btnLearn.setText(R.string.continue_studying)
          }

          2 -> {
            holder.setImageResource(R.id.iv_tag_learn, R.mipmap.ic_tag_completed)
            btnLearn.setText(R.string.study_again)
          }
          else -> {
            holder.setImageBitmap(R.id.iv_tag_learn, null as Bitmap?)
            btnLearn.setText(R.string.start_learning)
          }
        }
      }
    }
    adapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
      override fun onItemClick(
        view: View,
        holder: ViewHolder,
        position: Int
      ) {
        // Outside trial mode every character opens, whatever its free value.
        if (isTrial && charList[position].free == 0) {
          // 试听，并且该字未解锁
          PlayAudioManager.getInstance().playAsset("word_unlocked.mp3", this@WordVideoListActivity)
          ToastHelper.showResource(R.string.char_not_unlocked_tip)
        } else {
          CalligraphyActivity.start(
            this@WordVideoListActivity,
            courseId!!,
            charList[position].charId
          )
        }
      }

      override fun onItemLongClick(
        view: View,
        holder: ViewHolder,
        position: Int
      ): Boolean {
        // Returns false, so the long click is not consumed.
        return false
      }
    })
  }

  companion object {

    /**
     * The extra keys here must match those read in initViews; a null courseId, unitId or textId is
     * accepted here but fails once the screen loads.
     */
    fun start(context: Context, courseId: String?, unitId: String?, textId: String?, textName: String?, isTry: Boolean) {
      val intent = Intent(context, WordVideoListActivity::class.java)
      intent.putExtra("course_id", courseId)
      intent.putExtra("unit_id", unitId)
      intent.putExtra("text_id", textId)
      intent.putExtra("textName", textName)
      intent.putExtra("isTry", isTry)
      context.startActivity(intent)
    }
  }

}
