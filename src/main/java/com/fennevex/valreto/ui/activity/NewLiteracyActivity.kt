/*
 * Shows a paged four-column grid of literacy characters with their pinyin, loaded one page at a
 * time from CourseViewModel; tapping a cell opens PlayVideoActivity with that word's snapshot and
 * video. initViews wires the toolbar, the page buttons, pull-to-refresh and the adapter, and
 * setupListeners then starts the first load. Each load observes the result for currentPage,
 * refills the shared words list in place and tells the adapter, which holds that same list, to
 * redraw. The previous and next taps move currentPage between 1 and totalPages before reloading.
 */
package com.fennevex.valreto.ui.activity

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import app.util.DebouncedClickListener
import app.util.ToolbarHelper
import app.util.ViewClickListener
import com.fennevex.valreto.R
import com.fennevex.valreto.adapter.recycle.CommonAdapter
import com.fennevex.valreto.adapter.recycle.MultiItemTypeAdapter
import com.fennevex.valreto.adapter.recycle.ViewHolder
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.LearnWordBean
import com.fennevex.valreto.viewmodels.CourseViewModel
import com.fennevex.valreto.views.GridDividerItemDecoration
import kotlinx.android.synthetic.main.activity_new_literacy.*
import me.jessyan.autosize.utils.AutoSizeUtils

class NewLiteracyActivity : BaseActivity(), ViewClickListener {
    private var currentPage = 1
    /**
     * Starts at 1, so next is blocked until a successful response sets it from data.count.
     */
    private var totalPages = 1
    /**
     * The adapter is built over this exact list instance, so its contents must be changed in place
     * rather than the property being reassigned.
     */
    private val words = mutableListOf<LearnWordBean>()
    private var wordAdapter: CommonAdapter<LearnWordBean>? = null
    override fun getLayoutId(): Int = R.layout.activity_new_literacy

    private val courseViewModel: CourseViewModel by lazy { ViewModelProvider(this).get(CourseViewModel::class.java) }

    override fun initViews() {
        ToolbarHelper.applyTitleRes(this, R.string.literacy_course)
        layout_page_preview.setOnClickListener(DebouncedClickListener(layout_page_preview, this))
        layout_page_next.setOnClickListener(DebouncedClickListener(layout_page_next, this))
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener {
            // Tells the loading branch in loadWords to show the spinner for this pull; that branch
            // clears the flag once it has done so.
            isPenHandled = true
            loadWords()
        }
        /// 设置网格布局和适配器
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.addItemDecoration(
            GridDividerItemDecoration(
                AutoSizeUtils.dp2px(this, 28f),
                AutoSizeUtils.dp2px(this, 0f),
                Color.WHITE
            )
        )
        // Must run before the next line, or a null adapter would be attached.
        setupAdapter()
        recyclerView.adapter = wordAdapter
    }

    override fun setupListeners() {
        loadWords()
    }

    private fun setupAdapter() {
        // The font is loaded once here and reused by every bound cell instead of on each bind.
        val wordMode = Typeface.createFromAsset(assets, "fonts/StandardWord.ttf")
        wordAdapter = object : CommonAdapter<LearnWordBean>(this, R.layout.item_literacy, words) {
            override fun convert(holder: ViewHolder, model: LearnWordBean, position: Int) {
                val lpChar = holder.getView(R.id.tv_char) as TextView
                lpChar.typeface = wordMode
                lpChar.text = model.charName
                holder.setText(R.id.tv_char_pinyin, model.charSpell)
            }
        }
        wordAdapter?.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, holder: ViewHolder?, position: Int) {
                // The position indexes words directly, which stays in step with the grid because
                // the adapter shares that list.
                PlayVideoActivity.start(
                    this@NewLiteracyActivity,
                    words[position].snapshot,
                    words[position].learnVideo,
                    false
                )
            }

            override fun onItemLongClick(view: View?, holder: ViewHolder?, position: Int): Boolean {
                return false
            }
        })
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.layout_page_preview -> {
                    // On page 1 the tap is ignored; return@let leaves only the lambda.
                    if (currentPage == 1) return@let
                    currentPage--
                    loadWords()
                }
                R.id.layout_page_next -> {
                    // With totalPages 5 and currentPage 5, the tap is ignored.
                    if (currentPage >= totalPages) return@let
                    currentPage++
                    loadWords()
                }
            }
        }
    }

    private fun loadWords() {
        // The observer is bound to this activity's lifecycle.
        courseViewModel.fetchLearnWords(currentPage).observe(this,
            Observer { resource ->
                swipeRefreshLayout.setRefreshing(false)
                // The spinner is cleared on every emission and shown again only for a loading
                // state that follows a user pull.
                when {
                    resource.isLoading -> if (isPenHandled) {
                        swipeRefreshLayout.isRefreshing = true
                        isPenHandled = false
                    }
                    // data.count is used as the page total, and the label's format string is
                    // filled with currentPage and totalPages.
                    resource.isSuccess -> resource.data?.let { data ->
                        totalPages = data.count
                        tv_current_and_total_page.text = String.format(
                            getString(R.string.literacy_current_and_total_page),
                            currentPage,
                            totalPages
                        )
                        // Clearing and refilling keeps the list instance the adapter holds, so
                        // notifyDataSetChanged redraws the new page.
                        words.clear()
                        words.addAll(data.list)
                        wordAdapter?.notifyDataSetChanged()
                    }
                    else -> resource.handleError()
                }
            })
    }
}
