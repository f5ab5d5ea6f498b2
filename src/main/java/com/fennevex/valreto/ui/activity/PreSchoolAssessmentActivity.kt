/*
 * Shows a two-column grid of pre-school assessments, with search, pull-to-refresh and a button
 * that starts a new assessment. The view model supplies a paged list, a refresh state and a
 * network state. setupListeners passes these to the adapter, the swipe spinner, the loading dialog
 * and the status view. Each resume and each clear calls requestAssess with an empty query, and a
 * search calls it with the typed text. Pull-to-refresh and a RESULT_OK from the share launcher
 * call refresh instead. The searching flag is set by a search and cleared by those other paths,
 * and it decides whether the no-result panel shows after a load succeeds.
 */
package com.fennevex.valreto.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.load.state.RequestState
import app.ui.dialog.LoadingDialog
import app.util.AppHelper
import app.util.DebouncedClickListener
import app.util.KeyboardHelper
import app.util.ToolbarHelper
import app.util.ViewClickListener
import com.google.android.material.button.MaterialButton
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.paging.adapter.PreSchoolAssessmentAdapter
import com.fennevex.valreto.viewmodels.PreSchoolAssessViewModel
import com.fennevex.valreto.views.GridDividerItemDecoration
import me.jessyan.autosize.utils.AutoSizeUtils

class PreSchoolAssessmentActivity : BaseActivity(), ViewClickListener {

    companion object {

        fun launch(context: Context){
            val intent = Intent(context, PreSchoolAssessmentActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * True only after a search with a non-empty query. The refresh-state observer reads it to hide
     * the keyboard and to show the no-result panel.
     */
    private var searching: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_pre_school_assessment
    }

    private val viewModel by lazy { ViewModelProvider(this)[PreSchoolAssessViewModel::class.java] }

    /**
     * The retry callback reads viewModel lazily, so the adapter can be built before the view
     * model is used.
     */
    private val adapter by lazy {
        PreSchoolAssessmentAdapter(this, {viewModel.retry()},{ ex ->
            AssessDetailsActivity.start(this, ex)
        })
    }

    /**
     * Registered while the activity is being constructed, which the Activity Result API requires.
     * On RESULT_OK it leaves search mode and refreshes; any other result code leaves the list
     * untouched.
     */
    private val shareLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            searching = false
            viewModel.refresh()
        }
    }

    override fun setupListeners() {
        viewModel.assessPagedList.observe(this) {
            adapter.submitList(it)
        }

        viewModel.refreshState.observe(this) { state: RequestState<Boolean> ->
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            if(state.isLoading){
                LoadingDialog.show(this)
                // isPenHandled is set by the swipe listener, so a pull shows the swipe spinner
                // instead of the status view's loading screen. It is reset here so that later
                // loads use statusView again. LoadingDialog.show runs in both cases.
                if (isPenHandled) {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
                    isPenHandled = false
                } else {
                    statusView?.showLoading()
                }
            } else if (state.isSuccess) {
                if(this.searching) {
                    KeyboardHelper.hideKeyboard(findViewById(R.id.edt_search))
                }
                // A successful state must carry non-null data: true when the list came back empty,
                // which shows the no-result panel after a search.
                if(state.data!!){
                    statusView?.showContent()
                    findViewById<FrameLayout>(R.id.layout_no_search_result).visibility = if(searching) View.VISIBLE else View.GONE
                } else {
                    // False data shows the empty state and hides the no-result panel, whether a
                    // search is active or not.
                    statusView?.showEmpty()
                    findViewById<FrameLayout>(R.id.layout_no_search_result).visibility = View.GONE
                }
                LoadingDialog.dismiss()
            }
            else if (state.isError) {
                statusView?.showError()
                LoadingDialog.dismiss()
            }
        }
        viewModel.networkState.observe(this) {
            // The per-page load state goes to the adapter, which pairs with the retry callback
            // given to it at construction.
            this.adapter.setLoadState(it)
        }
    }

    private fun openSmallWordFun() {
        // Every argument is fixed, so the new assessment does not depend on anything in the list.
        val ex = AppHelper.createHomeworkDetailEx(1012,0, "","","SmallWordFun")
        SmallWordFunActivity.start(this, "SmallWordFun","","", 1, ex)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Clears the text, the keyboard and search mode, then reloads the list with an empty
            // query.
            R.id.btn_clear -> {
                findViewById<AppCompatEditText>(R.id.edt_search).setText("")
                KeyboardHelper.hideKeyboard(findViewById(R.id.edt_search))
                this.searching = false
                viewModel.requestAssess(10, "")
            }
            R.id.layout_search -> {
                // With an empty field a tap does nothing, so searching only becomes true with real
                // text.
                if (findViewById<AppCompatEditText>(R.id.edt_search).text.toString().isNotEmpty()) {
                    this.searching = true
                    viewModel.requestAssess(10, findViewById<AppCompatEditText>(R.id.edt_search).text.toString())
                }
            }
            R.id.btn_right -> {
                openSmallWordFun()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after creation and each return from a
        // detail screen. It always requests with an empty query, but the searching flag and the
        // field's text stay as they are.
        viewModel.requestAssess(10, "")
    }

    override fun initViews() {
        ToolbarHelper.applyTitleRes(this, R.string.pre_school_assessment)
        findViewById<MaterialButton>(R.id.btn_right).visibility = View.VISIBLE
        findViewById<MaterialButton>(R.id.btn_right).setText(R.string.start_assessment)
        findViewById<MaterialButton>(R.id.btn_right).setOnClickListener(DebouncedClickListener(findViewById(R.id.btn_right),this))
        findViewById<FrameLayout>(R.id.layout_search).setOnClickListener(DebouncedClickListener(findViewById(R.id.layout_search),this))
        findViewById<AppCompatImageView>(R.id.btn_clear).setOnClickListener(DebouncedClickListener(findViewById(R.id.btn_clear),this))
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.colorPrimary)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // isPenHandled is set before refresh so that the observer sends the loading display to
            // the swipe spinner.
            isPenHandled = true
            searching = false
            viewModel.refresh()
        }

        val spanCount = 2
        val layoutManager= GridLayoutManager(this,spanCount)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager

        // 36dp converted to pixels through AutoSizeUtils, then passed to the divider decoration
        // together with 0 and -1.
        val spacing = AutoSizeUtils.dp2px(this, 36f)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            GridDividerItemDecoration(spacing,0, -1)
        )

        findViewById<RecyclerView>(R.id.recyclerView).adapter = this@PreSchoolAssessmentActivity.adapter



        findViewById<AppCompatEditText>(R.id.edt_search).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(ed: Editable?) {
                // Deleting the text by hand hides the clear button and the no-result panel but
                // sends no request. Only the clear button or a search tap reloads the list.
                if(ed.isNullOrEmpty()){
                    findViewById<AppCompatImageView>(R.id.btn_clear).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.layout_no_search_result).visibility = View.GONE
                }
                else{
                    findViewById<AppCompatImageView>(R.id.btn_clear).visibility = View.VISIBLE
                }
            }

        })
    }


}
