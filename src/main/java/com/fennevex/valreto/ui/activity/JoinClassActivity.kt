/*
 * Lets the user enter a class id and join that classroom. The join button is enabled only once the
 * id is long enough, and each click goes through DebouncedClickListener into onClick. A click
 * first asks the view model for the classroom's info. If the room has no password, the activity
 * joins at once; otherwise it opens a numeric password dialog whose confirmed input triggers the
 * join. Each request shows LoadingDialog while loading and closes it on success or error. A
 * successful join clears the stored member table and opens CloudClassActivity with the result.
 */
package com.fennevex.valreto.ui.activity

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.load.state.RequestState
import app.ui.dialog.LoadingDialog
import app.util.DebouncedClickListener
import app.util.KeyboardHelper
import app.util.ToastHelper
import app.util.ToolbarHelper
import app.util.ViewClickListener
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.ClassJoinBean
import com.fennevex.valreto.model.ClassroomInfo
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.viewmodels.ClassBeforeViewModel
import com.fennevex.valreto.views.InputConfirmDialog
import kotlinx.android.synthetic.main.activity_join_class.*

class JoinClassActivity : BaseActivity(), ViewClickListener {

    // Built on first use and scoped to this activity through ViewModelProvider, so both requests
    // go through the same view model instance.
    private val viewModel by lazy {
        ViewModelProvider(this).get(ClassBeforeViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.activity_join_class

    override fun initViews() {
        val titleStr = getString(R.string.home_class_join)
        ToolbarHelper.applyTitleOnly(this,titleStr)
        et_class_id.phoneInput = false
        et_class_id.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The join button is enabled once the class id has at least 9 characters
                btn_join_class.isEnabled = s!!.length >= 9
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        btn_join_class.setOnClickListener(DebouncedClickListener(btn_join_class,this))
    }

    override fun setupListeners() {

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btn_join_class ->{
                // The typed id is not joined directly; the classroom lookup decides whether a
                // password must be asked for first.
                checkClassPassword(et_class_id.text.toString())
            }
        }
    }
    // Kept in a field so the input callback can close the dialog itself, since it is built with
    // setDismissOnConfirm(false).
    private var confirmDialog: InputConfirmDialog? = null
    private fun showPasswordDialog(classId: String){
        val builder = InputConfirmDialog.Builder()
            .setDismissOnConfirm(false)
            .setInputType(InputType.TYPE_CLASS_NUMBER)
            .setTexts(
                getText(R.string.enter_class_pwd),
                "",
                "",
                getText(R.string.enter_class_pwd)
            )
            .setInputCallback(object : InputConfirmDialog.InputCallback{
                override fun onInput(input: String) {
                    // An empty entry only shows a toast and returns, so the dialog stays open for
                    // another try.
                    if(input.isEmpty()){
                        ToastHelper.showResource(R.string.enter_class_pwd)
                        return
                    }
                    if(confirmDialog != null){
                        confirmDialog?.dismiss()
                    }
                    joinClass(classId,input)
                }
            }, null)
        confirmDialog = builder.build()
        confirmDialog?.showDialog(supportFragmentManager)
    }
    private fun checkClassPassword(classId: String){
        // Each click observes a fresh request tied to this activity's lifecycle, and the observer
        // reacts to the loading, success and error states in turn.
        viewModel.getClassroomInfo(classId).observe(this, Observer<RequestState<ClassroomInfo>>{ response->
            if(response.isLoading){
                LoadingDialog.show(this)
            }else if(response.isSuccess){
                LoadingDialog.dismiss()
                val info = response.data
                if(info != null){
                    // A value of 0 means no password, so the join is sent with an empty password;
                    // any other value opens the dialog, for example 1 asks for a password.
                    if(info.isPasswordExist == 0){
                        joinClass(classId,"")
                    }else{
                        showPasswordDialog(classId)
                    }
                }else{
                    // When a success carries no info, the activity still asks for a password
                    // rather than joining blind.
                    showPasswordDialog(classId)

                }
            }else if(response.isError){
                // On error only the loading dialog is closed, and no message is shown here.
                LoadingDialog.dismiss()
            }
        })

    }



    private fun joinClass(classId: String,password: String){
        viewModel.joinClass(classId,password).observe(this, Observer<RequestState<ClassJoinBean>>{ response->
            if(response.isLoading){
                LoadingDialog.show(this)
            }else if(response.isSuccess){
                LoadingDialog.dismiss()
                // The soft keyboard is hidden only when some view still holds focus.
                val v: View? = this@JoinClassActivity.currentFocus
                if (v != null) {
                    KeyboardHelper.hideKeyboard(v)
                }
                // Member rows stored from any earlier classroom are cleared before the new one
                // opens.
                ValreToDatabase.getInstance(this).memberInfoDao().clearTable()
                // The `!!` throws if a success state arrives without data.
                val classJoinBean = response.data!!
                // The typed id is copied onto the result so CloudClassActivity receives the
                // classroom id together with the join data.
                classJoinBean.classroomId = classId
                CloudClassActivity.start(this, classJoinBean)
            }else if(response.isError){
                LoadingDialog.dismiss()
            }
        })
    }
}
