/*
 * A dialog that lists the classroom's members, lets the user search them and lets the current user
 * change member authorities or mute everyone. initView wires the views. Search text goes into
 * behaviorSubject, is debounced and then runs viewModel.searchMember. loadData registers observers
 * on the view model's two member lists before it starts loadMembers, so the first results are not
 * missed. Each authority change is broadcast through MqttManager before the view model is asked to
 * store it, and the mute-all switch does the same for everyone at once.
 */
package com.fennevex.valreto.ui.dialog

import android.annotation.SuppressLint
import app.util.CourseState
import app.util.MqttManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.fennevex.valreto.R
import com.fennevex.valreto.base.RyBaseDialogFragment
import com.fennevex.valreto.paging.adapter.MemberManageListAdapter
import com.fennevex.valreto.viewmodels.ClassResourceModelView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

class MemberManageDialog : RyBaseDialogFragment(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * The view model is scoped to this dialog through ViewModelProvider(this) and is created on
     * first access.
     */
    private val viewModel: ClassResourceModelView by lazy {
        ViewModelProvider(this).get(ClassResourceModelView::class.java)
    }

    /**
     * The first callback does nothing. The second gets the member uid, an authority type and its
     * new value s.
     */
    private val adapter: MemberManageListAdapter by lazy {

        MemberManageListAdapter({

        }, { uid, authorityType, s ->
            // Only the current user may change member authorities
            if (!CourseState.instance.isCurrentUser()) return@MemberManageListAdapter

            // Type 1 changes for a single member are dropped while voiceAuthority is 0. That is the
            // same state initView shows as the mute-all switch being on.
            if (1 == authorityType && CourseState.instance.voiceAuthority == 0) return@MemberManageListAdapter

            // The change is broadcast before anything is stored. Type 2 is broadcast only and is
            // never passed to setMemberAuthority.
            MqttManager.getInstance().sendAuthority(authorityType, s, uid)

            if (2 == authorityType) return@MemberManageListAdapter

            if (authorityType == 0) {
                if (s == 0) {
                    viewModel.setMemberAuthority(
                        CourseState.instance.sponsorId,
                        CourseState.instance.classroomId,
                        uid,
                        authorityType,
                        s
                    )
                } else {
                    viewModel.setMemberAuthority(
                        CourseState.instance.sponsorId,
                        CourseState.instance.classroomId,
                        uid,
                        authorityType,
                        s
                    )
                }
            } else {
                // Any other type, for example 1 while voiceAuthority is not 0, is stored with the
                // same arguments it was broadcast with.
                viewModel.setMemberAuthority(
                    CourseState.instance.sponsorId,
                    CourseState.instance.classroomId,
                    uid,
                    authorityType,
                    s
                )
            }

        })
    }


    @SuppressLint("CheckResult")
    override fun initView() {
        // The mute-all row keeps its layout visibility unless the current user is viewing the
        // dialog.
        if (CourseState.instance.isCurrentUser()) {
            requireView().findViewById<LinearLayout>(R.id.ll_all_voice_cannot).visibility =
                View.VISIBLE
        }


        requireView().findViewById<View>(R.id.view_left_line).setOnClickListener(this)

        requireView().findViewById<MaterialButton>(R.id.btn_invite).setOnClickListener(this)

        requireView().findViewById<RecyclerView>(R.id.rv_member).let {
            it.layoutManager = LinearLayoutManager(context)
        }

        requireView().findViewById<RecyclerView>(R.id.rv_member).let {
            it.adapter = adapter
        }

        // Each new query restarts the 500 ms timer, so typing "a", "ab", "abc" quickly leads to a
        // single searchMember("abc") call on the main thread.
        behaviorSubject
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                viewModel.searchMember(it)
            }.subscribe()



        requireView().findViewById<AppCompatEditText>(R.id.et_search)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                    // Each edit pushes the whole current text, not only the change.
                    behaviorSubject.onNext(p0.toString())
                }

                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {

                }

                override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {

                }

            })

        // Pressing the keyboard action also pushes the text and returns true to consume the
        // action. The query still passes through the debounce.
        requireView().findViewById<AppCompatEditText>(R.id.et_search)
            .setOnEditorActionListener { v, actionId, event ->
                behaviorSubject.onNext(v.text.toString())
                return@setOnEditorActionListener true
            }


        // The checked state is set before the listener is attached, so this initial value does not
        // trigger a broadcast in onCheckedChanged.
        requireView().findViewById<SwitchCompat>(R.id.switch_all_voice_cannot).isChecked =
            CourseState.instance.voiceAuthority == 0
        requireView().findViewById<SwitchCompat>(R.id.switch_all_voice_cannot)
            .setOnCheckedChangeListener(this)

    }

    override fun loadData() {
        // Search results replace the shown list, and the title shows their count, for example
        // "member_manage(3)" for three matches.
        viewModel.memberSearchList.observe(this, Observer {
            adapter.submitList(it)
            requireView().findViewById<AppCompatTextView>(R.id.tv_member_manage).text =
                "${getText(R.string.member_manage)}(${it.size})"
        })

        viewModel.memberList.observe(this, Observer {


            // A query that is only whitespace counts as empty here.
            if (requireView().findViewById<AppCompatEditText>(R.id.et_search).text.toString()
                    .trim().isEmpty()
            ) {
                adapter.submitList(it)
                requireView().findViewById<AppCompatTextView>(R.id.tv_member_manage).text =
                    "${getText(R.string.member_manage)}(${it.size})"
            } else {
                // A search is active, so refresh the filtered list instead
                viewModel.searchMember(
                    requireView().findViewById<AppCompatEditText>(R.id.et_search).text.toString()
                        .trim()
                )
            }

        })


        // This runs after both observers are registered, so the loaded list reaches the adapter or
        // the search refresh.
        viewModel.loadMembers(CourseState.instance.classroomId)

    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_member_manage
    }


    /**
     * The subject keeps only the latest query. It is created with the dialog, before initView
     * subscribes to it.
     */
    @SuppressLint("CheckResult")
    private val behaviorSubject: BehaviorSubject<String> = BehaviorSubject.create()


    override fun onCheckedChanged(button: CompoundButton?, b: Boolean) {
        when (button?.id) {
            R.id.switch_all_voice_cannot -> {
                // On maps to 0 and off maps to 1. This matches initView, which shows
                // voiceAuthority 0 as on.
                MqttManager.getInstance().sendAuthority(1, if (b) 0 else 1, "")
                viewModel.setAllVoiceAuthority(if (b) 0 else 1)
            }
        }
    }


    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.view_left_line -> {
                dismiss()
            }
            R.id.btn_invite -> {
                // The invite dialog is shown through parentFragmentManager, so it appears
                // alongside this one.
                ClassInviteDialog().showDialog(parentFragmentManager)
            }
        }
    }


    fun show(manager: FragmentManager) {
        // The class's simple name is used as the fragment tag.
        super.show(manager, TAG)
    }


    companion object {
        private val TAG: String = MemberManageDialog::class.java.simpleName
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
