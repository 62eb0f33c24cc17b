package com.talnolin.toolbox.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import core.library.common.ext.gone
import core.library.common.ext.visible
import core.library.common.utils.ImageUtils
import core.library.common.utils.UserUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.talnolin.toolbox.R
import com.talnolin.toolbox.api.UserServices
import com.talnolin.toolbox.equipment.EquipmentListActivity
import f.b.V.b_2
import f.b.f0.c_2
import f.b.f0.r

/**
 * Profile header and menu. What it shows follows UserUtils.isLogin() and is checked again on every
 * resume.
 */
class MineFragment : Fragment(), View.OnClickListener {
    private val disposables = b_2()
    private var loaded = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_mine, container, false)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.g()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a login or logout made on another screen shows here on return.
        // Logged in binds after the fetch ends; logged out binds at once.
        if (UserUtils.isLogin()) {
            loadUserInfo()
        } else {
            bindUserViews()
        }
        loaded = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Start in the logged-out look; onResume then binds the real state. The avatar keeps
        // whatever the layout sets.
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
            // When logged in, tapping the header does nothing.
            R.id.rl_mine_base_info -> {
                if (!UserUtils.isLogin()) {
                    LoginActivity.start(activity!!)
                }
            }
            // The settings and equipment rows are gone unless logged in, so these branches only
            // run for a logged-in user.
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
     * The logged-out branch must undo every field the logged-in branch sets, or after a logout the
     * previous nickname, position, avatar and rows would remain.
     */
    private fun bindUserViews() {
        if (UserUtils.isLogin()) {
            requireView().findViewById<LinearLayout>(R.id.ll_user_setting).visible()
            requireView().findViewById<LinearLayout>(R.id.ll_mine_equipment).visible()
            val avatar = requireView().findViewById<SimpleDraweeView>(R.id.sdv_mine_avatar)
            ImageUtils.loadImage(avatar, UserUtils.getUserInfo().avatar)
            requireView().findViewById<TextView>(R.id.text_mine_nickname).setText(UserUtils.getUserInfo().nickname)
            requireView().findViewById<TextView>(R.id.text_mine_position).setText(UserUtils.getUserInfo().position)
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_user_setting).gone()
            requireView().findViewById<LinearLayout>(R.id.ll_mine_equipment).gone()
            requireView().findViewById<SimpleDraweeView>(R.id.sdv_mine_avatar).setActualImageResource(R.drawable.ic_avatar_holder)
            requireView().findViewById<TextView>(R.id.text_mine_nickname).setText(requireContext().getString(R.string.text_no_login))
            requireView().findViewById<TextView>(R.id.text_mine_position).setText(requireContext().getString(R.string.text_need_login_for_more))
        }
    }

    private fun loadUserInfo() {

        // On error the header is rebound from the info already stored in UserUtils, not from the
        // server.
        val obs = UserServices.getInstance().getUser().L5(f.b.g0.b_2.e())
                .p7(f.b.g0.b_2.e())
                .d4(f.b.T.d.a_2.c())
        // the header is refreshed both on error and on completion; each received user is stored
        c_2.a(r.k(obs, { bindUserViews() }, { bindUserViews() }, { it2 ->
            UserUtils.saveUserInfo(it2)
        }), disposables)
    }
}
