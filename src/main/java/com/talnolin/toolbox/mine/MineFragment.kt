/*
 * Shows the user's profile header and menu entries, switching between a logged-in and a logged-out
 * look. onViewCreated starts in the logged-out state and routes taps on all four entries to
 * onClick, which opens the login, settings, equipment list or about screens. Each onResume either
 * fetches the user again from UserServices when UserUtils reports a login, or binds the logged-out
 * state directly. The fetch runs on an IO thread, saves each user it receives, and rebinds the
 * header on the main thread when the request ends. Its subscription is held in disposables, which
 * is cleared when the view is destroyed.
 */
package com.talnolin.toolbox.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.lut.common.view.gone
import app.lut.common.view.visible
import com.common.base.utils.ImageLoader
import com.common.base.utils.UserUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.talnolin.toolbox.R
import com.talnolin.toolbox.api.UserServices
import com.talnolin.toolbox.equipment.EquipmentListActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class MineFragment : Fragment(), View.OnClickListener {
    /**
     * Holds the user-fetch subscription so onDestroyView can dispose it, stopping callbacks that
     * call requireView() after the view is gone.
     */
    private val disposables = CompositeDisposable()
    private var loaded = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes pending requests but keeps the container usable, so a view created
        // later by this same fragment can still add new subscriptions.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        // When logged in, the header is bound only after the fetch ends. Until then it keeps its
        // earlier state, for example the logged-out text set in onViewCreated on first display.
        if (UserUtils.isLogin()) {
            loadUserInfo()
        } else {
            bindUserViews()
        }
        loaded = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Settings and equipment stay hidden until bindUserViews sees a login. The base-info row
        // stays visible and acts as the entry point to login.
        requireView().findViewById<LinearLayout>(R.id.ll_user_setting).gone()
        requireView().findViewById<LinearLayout>(R.id.ll_mine_equipment).gone()
        requireView().findViewById<TextView>(R.id.text_mine_nickname).setText(requireContext().getString(R.string.text_no_login))
        requireView().findViewById<TextView>(R.id.text_mine_position).setText(requireContext().getString(R.string.text_need_login_for_more))
        requireView().findViewById<RelativeLayout>(R.id.rl_mine_base_info).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_user_setting).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_mine_equipment).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_about_us).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_mine_base_info -> {
                // Tapping the header opens login only when logged out. For a logged-in user the
                // tap does nothing.
                if (!UserUtils.isLogin()) {
                    LoginActivity.start(activity!!)
                }
            }
            R.id.ll_user_setting -> {
                UserSettingActivity.start(activity!!)
            }
            R.id.ll_mine_equipment -> {
                EquipmentListActivity.launch(activity!!, true)
            }
            R.id.ll_about_us -> {
                AboutActivity.start(activity!!)
            }
        }
    }


    /**
     * Reads the login state and stored user info from UserUtils on every call, so it reflects
     * whatever loadUserInfo saved last.
     */
    private fun bindUserViews() {
        if (UserUtils.isLogin()) {
            requireView().findViewById<LinearLayout>(R.id.ll_user_setting).visible()
            requireView().findViewById<LinearLayout>(R.id.ll_mine_equipment).visible()
            val avatar = requireView().findViewById<SimpleDraweeView>(R.id.sdv_mine_avatar)
            // Avatar, nickname and position come from the stored user. After a failed fetch they
            // show whatever was saved before.
            ImageLoader.loadImage(avatar, UserUtils.getUserInfo().avatar)
            requireView().findViewById<TextView>(R.id.text_mine_nickname).setText(UserUtils.getUserInfo().nickname)
            requireView().findViewById<TextView>(R.id.text_mine_position).setText(UserUtils.getUserInfo().position)
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_user_setting).gone()
            requireView().findViewById<LinearLayout>(R.id.ll_mine_equipment).gone()
            // Resets the avatar to the placeholder so a previous user's picture does not remain
            // after logout.
            requireView().findViewById<SimpleDraweeView>(R.id.sdv_mine_avatar).setActualImageResource(R.drawable.ic_avatar_holder)
            requireView().findViewById<TextView>(R.id.text_mine_nickname).setText(requireContext().getString(R.string.text_no_login))
            requireView().findViewById<TextView>(R.id.text_mine_position).setText(requireContext().getString(R.string.text_need_login_for_more))
        }
    }

    private fun loadUserInfo() {

        // unsubscribeOn keeps disposal work on the IO scheduler. observeOn moves the callbacks to
        // the main thread because they update views.
        val obs = UserServices.getInstance().getUser().subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // the header is refreshed both on error and on completion; each received user is stored
        obs.subscribeBy(onError = { bindUserViews() }, onComplete = { bindUserViews() }, onNext = { user ->
            UserUtils.saveUserInfo(user)
        }).addTo(disposables)
    }
}
