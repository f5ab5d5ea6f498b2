/*
 * Shows one course's details, fetched by id through CourseViewModel, and lets the user enter an
 * activation code, start a free trial or open the study screen. start() puts the course id and
 * learnType into the Intent; initViews reads them and routes five click targets to onClick, and
 * setupListeners triggers loadDetail, which fills the banner, title, price block and HTML
 * introduction. The activated flag and the coursePictures list are state shared between loadDetail
 * and the click handlers. Every activation path goes through activateCourse, whose success posts a
 * refresh event, reloads the detail and, when no code was entered, opens CourseStudyActivity.
 */
package com.fennevex.valreto.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Paint
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.ui.dialog.LoadingDialog
import app.util.AppHelper
import app.util.DebouncedClickListener
import app.util.ImageLoader
import app.util.ToastHelper
import app.util.ToolbarHelper
import app.util.UserSession
import app.util.ViewClickListener
import com.google.android.material.button.MaterialButton
import com.hwangjr.rxbus.RxBus
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.viewmodels.CourseViewModel
import com.fennevex.valreto.views.HtmlDetailWebView
import com.fennevex.valreto.views.InputConfirmDialog
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

class CourseDetailActivity : BaseActivity(), ViewClickListener {
    companion  object{
        /**
         * The extra keys "course_id" and "learnType" must match the keys initViews reads back;
         * loadDetail dereferences courseId with !!, so launching this screen without "course_id"
         * throws as soon as the detail is loaded.
         */
        fun start(context: Context, courseId: String, learnType: Int) {
            val intent = Intent(context, CourseDetailActivity::class.java)
            intent.putExtra("course_id", courseId)
            intent.putExtra("learnType", learnType)
            context.startActivity(intent)
        }
    }
    override fun getLayoutId(): Int = R.layout.activity_course_detail

    /**
     * Stays null only if the launching Intent lacked "course_id"; activateCourse and loadDetail
     * both assume it is set.
     */
    private var courseId: String? = null
    private var chargeable: Boolean = false
    private var activationDialog: InputConfirmDialog? = null
    /**
     * Set to true only in loadDetail's isChargeable==1 branch when isActivation==1, and never set
     * back to false here; it decides whether btn_start_learning_free opens the study screen or
     * activates first.
     */
    private var activated: Boolean = false

    private lateinit var banner: Banner<String, BannerImageAdapter<String>>
    /**
     * Falls back to 1 when the Intent has no "learnType" extra, and is passed unchanged to every
     * CourseStudyActivity.start call.
     */
    private var learnType = 1

    /**
     * The banner adapter is constructed with this list, so loadDetail refills it in place rather
     * than assigning a new list.
     */
    private val coursePictures = ArrayList<String>()
    private val courseViewModel: CourseViewModel by lazy {
        ViewModelProvider(this)[CourseViewModel::class.java]
    }

    /**
     * Needs to run before loadDetail, because loadDetail uses courseId and the banner set up here;
     * the toolbar title starts empty and is replaced with the course name once the detail arrives.
     */
    override fun initViews() {
        ToolbarHelper.applyTitle(this, "", R.color.colorPrimary)
        courseId = intent.getStringExtra("course_id")
        learnType = intent.getIntExtra("learnType", 1)
        // Each listener wraps the view together with this activity, so all five taps end up in
        // onClick, dispatched by view id.
        findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img)
            .let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        findViewById<MaterialButton>(R.id.btn_free_trial)
            .let { it.setOnClickListener(DebouncedClickListener(it, this)) }

        findViewById<MaterialButton>(R.id.btn_activation_code)
            .let { it.setOnClickListener(DebouncedClickListener(it, this)) }

        findViewById<MaterialButton>(R.id.btn_start_learning)
            .let { it.setOnClickListener(DebouncedClickListener(it, this)) }

        findViewById<MaterialButton>(R.id.btn_start_learning_free)
            .let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        banner = findViewById(R.id.bannerLayout)
        banner.setAdapter(object :BannerImageAdapter<String>(coursePictures){
            override fun onBindView(
                holder: BannerImageHolder,
                data: String?,
                position: Int,
                size: Int
            ) {
                // A null entry in coursePictures would throw here because of the !!.
                ImageLoader.instance.loadImage(this@CourseDetailActivity,data!!,holder.imageView)
            }
        })
    }
    /**
     * Loading is started from here, so the detail is requested once per call of setupListeners.
     */
    override fun setupListeners() {
        loadDetail()
    }

    /**
     * When logged out it opens LoginActivity and returns false, and the caller drops the action;
     * the user has to tap again after logging in.
     */
    private fun checkLogin():Boolean{
        if (!UserSession.isLoggedIn()) {
            startActivity(Intent(this, LoginActivity::class.java))
            return false
        }
        return true
    }
    /**
     * The dialog is built on the first call only and cached in activationDialog, so later taps
     * reuse the same instance.
     */
    private fun showActivationDialog() {
        if (activationDialog == null) {

            val builder = InputConfirmDialog.Builder()
            // Keeps the dialog open after confirm, so a failed activation leaves it on screen;
            // activateCourse dismisses it only on success.
            builder.setDismissOnConfirm(false)
            builder.setTexts(
                getText(R.string.enter_activation_code),
                getText(R.string.activation_code_dialog_tip),
                "",
                getText(R.string.enter_activation_code)
            )
            // Numeric keyboard with at most 9 characters, so a 10-digit code cannot be typed.
            builder.setInputType(InputType.TYPE_CLASS_NUMBER)
            builder.setMaxLength(9)
            builder.setConfirmText(getText(R.string.activation_course))
            builder.setConfirmBackgroundTint(
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this,
                        R.color.colorFF8615
                    )
                )
            )
            builder.setInputCallback(object : InputConfirmDialog.InputCallback {
                override fun onInput(input: String) {
                    //激活课程
                    //提交验证码
                    if (input.isEmpty()) {
                        ToastHelper.showResource(R.string.enter_activation_code)
                        return
                    }
                    // A non-empty code with type 0 means success only refreshes the screen and
                    // does not navigate (see the code.isEmpty() check).
                    activateCourse(input, 0)
                }
            }, null)
            activationDialog = builder.build()
        }
        activationDialog?.showDialog(supportFragmentManager)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_activation_code -> {
                if (checkLogin()){
                    showActivationDialog()
                }
            }
            // Free trial submits an empty code with type 1; because the code is empty, success
            // goes straight to the study screen.
            R.id.btn_free_trial -> {
                if (checkLogin()) {
                    //开启免费试学
                    activateCourse("", 1)
                }
            }
            // Unlike the other buttons this one skips checkLogin and simply does nothing if
            // courseId is null.
            R.id.btn_start_learning -> {
                courseId?.let {
                    CourseStudyActivity.Companion.start(this, it, learnType)
                }
            }
            // For an already activated free course it opens study directly; otherwise it submits
            // an empty code with type 0, whose success also opens study.
            R.id.btn_start_learning_free -> {
                if (checkLogin()) {
                    if (activated) {
                        courseId?.let {
                            CourseStudyActivity.Companion.start(this, it, learnType)
                        }
                    } else {
                        activateCourse("", 0)
                    }
                }
            }
            R.id.iv_toolbar_right_img -> {

            }
        }
    }

    /**
     * Each call observes the result of a fresh submitCourseRecord call; loading shows the
     * LoadingDialog, an error only hides it, and success closes the dialogs, refreshes and
     * reloads.
     */
    private fun activateCourse(code: String, type: Int) {
        courseViewModel.submitCourseRecord(courseId!!, code, type)
            .observe(this, androidx.lifecycle.Observer { state ->
                if (state.isLoading) {
                    LoadingDialog.show(this)
                } else if (state.isSuccess) {
                    LoadingDialog.dismiss()
                    activationDialog?.dismiss()
                    // Posts the "refresh_course" tag on RxBus so other subscribers can reload
                    // their course data.
                    RxBus.get().post("refresh_course",this)
                    loadDetail()
                    // Example: free trial calls ("", 1), so after success the study screen opens;
                    // a typed code such as "123456789" only reloads the detail.
                    if (code.isEmpty()) {
                        courseId?.let {
                            CourseStudyActivity.Companion.start(this, it, learnType)
                        }
                    }
                } else if (state.isError) {
                    LoadingDialog.dismiss()
                }
            })
    }

    /**
     * Updates the banner, title and one of three layouts (ll_free, ll_buy_already, ll_buy_not)
     * from the fetched detail; a success with null data changes nothing besides hiding the loading
     * dialog.
     */
    @SuppressLint("SetTextI18n")
    private fun loadDetail(){
        courseViewModel.fetchCourseDetail(courseId!!).observe(this, androidx.lifecycle.Observer {
            if (it.isLoading){
                LoadingDialog.show(this)
            }else if(it.isSuccess){
                val data = it.data
                LoadingDialog.dismiss()
                if (data!=null){
                    // Clears and refills the list the adapter already holds, then notifies it, so
                    // a reload replaces the pictures instead of appending to them.
                    coursePictures.clear()
                    coursePictures.addAll(data.coursePicture)
                    banner.adapter.notifyDataSetChanged()
                    ToolbarHelper.applyTitle(this,data.courseName,R.color.colorPrimary)
                    findViewById<TextView>(R.id.tv_course_name).text = data.courseName
                    chargeable = data.isChargeable==1
                    // When isChargeable is 1, the course is shown with the free layout: prices
                    // hidden and only ll_free visible.
                    if (data.isChargeable==1){
                        findViewById<AppCompatTextView>(R.id.tv_originalPrice).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tv_currentPrice).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.tv_freeLimitedTime).setText(R.string.free)
                        findViewById<LinearLayout>(R.id.ll_free).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_buy_already).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_buy_not).visibility = View.GONE
                        // Only this free branch records activation in the activated field; the
                        // paid branch shows activation through layout visibility instead.
                        if (data.isActivation==1){
                            activated = true
                        }
                    }else{
                        //非免费课程
                        val money = AppHelper.parseMoney(data.currentPrice)
                        findViewById<AppCompatTextView>(R.id.tv_originalPrice).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_currentPrice).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_originalPrice).text = "￥"+data.originalPrice
                        // ORs the strike-through flag into the existing paint flags so the other
                        // flags are kept.
                        findViewById<AppCompatTextView>(R.id.tv_originalPrice).paint.flags = findViewById<AppCompatTextView>(R.id.tv_originalPrice).paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                        findViewById<AppCompatTextView>(R.id.tv_currentPrice).text = "￥"+data.currentPrice
                        //激活过
                        if (data.isActivation==1){
                            findViewById<LinearLayout>(R.id.ll_free).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_buy_already).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_buy_not).visibility = View.GONE
                        }else{
                            findViewById<LinearLayout>(R.id.ll_free).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_buy_not).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_buy_already).visibility = View.GONE
                        }
                        // The tag text depends on the parsed current price: a value of 0 (or less)
                        // shows freeLimitedTime, while 19.9 shows packageOffer.
                        if (money<=0){
                            findViewById<AppCompatTextView>(R.id.tv_freeLimitedTime).setText(R.string.freeLimitedTime)
                        }else{
                            findViewById<AppCompatTextView>(R.id.tv_freeLimitedTime).setText(R.string.packageOffer)
                        }
                    }
                    // introduceUrl is inserted as HTML inside the body div rather than loaded as a
                    // URL; the viewport meta and CSS limit the body and images to the view width,
                    // and the base URL is null.
                    findViewById<HtmlDetailWebView>(R.id.webView).loadDataWithBaseURL(
                        null,
                        "<html><head><meta name=\"viewport\" content=\"width=device-width,minimum-scale=0.1,maximum-scale=1.0\"/><style>body{max-width:100% !important;}</style><style>img{width:100%;max-width:100% !important;height:auto !important;}</style></head><body><div>${data.introduceUrl}</div></body></html>",
                        "text/html",
                        "UTF-8",
                        null
                    )
                }
            }else if(it.isError){
                // On error only the loading dialog is hidden; no message is shown and the views
                // keep their earlier content.
                LoadingDialog.dismiss()
            }
        })
    }
}
