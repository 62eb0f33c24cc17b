/*
 * Shows the first page of tool shortcuts. onCreateView inflates the page, and onViewCreated routes
 * taps on its six tiles to this fragment's onClick, which picks a target by view id and opens that
 * tool's activity. Two tools, the equipment list and the LUT viewer, open only when
 * UserUtils.isLogin() is true; otherwise the login screen opens instead. Every launch casts the
 * fragment's context to AppCompatActivity.
 */
package com.talnolin.toolbox.toolpages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.common.base.utils.UserUtils
import com.talnolin.luts.activity.LutViewerActivity
import com.talnolin.toolbox.ChromaKeyActivity
import com.talnolin.toolbox.ClapStickActivity
import com.talnolin.toolbox.PhoneStormLightActivity
import com.talnolin.toolbox.R
import com.talnolin.toolbox.equipment.EquipmentListActivity
import com.talnolin.toolbox.evf.EVFActivity
import com.talnolin.toolbox.mine.LoginActivity

class ToolPageOneFragment : Fragment(), View.OnClickListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tool_page_one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView returns the view just created by onCreateView; all six tiles share this
        // fragment as listener and are told apart by id in onClick.
        requireView().findViewById<LinearLayout>(R.id.ll_tool_chroma_key).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_tool_clip_board).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_tool_equipment_list).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_tool_evf).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_tool_lut).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_tool_storm_phone_light).setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        // A null view yields a null id, which matches no branch, so the tap does nothing.
        when (v?.id) {
            R.id.ll_tool_evf -> {
                // The cast throws if the host is not an AppCompatActivity, or if the fragment is
                // detached and context is null.
                EVFActivity.start(context as AppCompatActivity)
            }
            R.id.ll_tool_equipment_list -> {
                // Login is checked on each tap, so logging in takes effect at the next tap with no
                // need to recreate this fragment.
                if (UserUtils.isLogin()) {
                    EquipmentListActivity.start(context as AppCompatActivity)
                } else {
                    LoginActivity.start(context as AppCompatActivity)
                }
            }
            R.id.ll_tool_chroma_key -> {
                ChromaKeyActivity.start(context as AppCompatActivity)
            }
            R.id.ll_tool_clip_board -> {
                ClapStickActivity.start(context as AppCompatActivity)
            }
            R.id.ll_tool_lut -> {
                // Same login gate as the equipment list: a logged-out user is sent to the login
                // screen rather than the LUT viewer.
                if (UserUtils.isLogin()) {
                    LutViewerActivity.start(context as AppCompatActivity)
                } else {
                    LoginActivity.start(context as AppCompatActivity)
                }
            }
            R.id.ll_tool_storm_phone_light -> {
                PhoneStormLightActivity.start(context as AppCompatActivity)
            }
        }
    }
}
