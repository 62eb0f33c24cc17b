/*
 * Shows a list of hardware tools and opens the matching activity when a row is tapped. The
 * fragment itself is the click listener for both rows; it binds them in onViewCreated once the
 * view exists and dispatches by view id in onClick.
 */
package com.talnolin.toolbox.toolpages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.talnolin.toolbox.R
import com.talnolin.toolbox.anamorphic.AnamorphicActivity
import com.talnolin.toolbox.pudding.PuddingControlActivity

class ToolListFragment : Fragment(), View.OnClickListener {
    private fun bindClickListeners() {
        requireView().findViewById<RelativeLayout>(R.id.rl_tool_anamorphic).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_tool_pudding_light).setOnClickListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_hardware_list, container, false)
        return view
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindClickListeners()
    }

    /**
     * A null view or any other id does nothing. The cast throws a ClassCastException if the
     * hosting context is not an AppCompatActivity.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_tool_anamorphic -> {
                val activity = context as AppCompatActivity
                AnamorphicActivity.Starter.start(activity)
            }

            R.id.rl_tool_pudding_light -> {
                val activity = context as AppCompatActivity
                PuddingControlActivity.Starter.start(activity)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }
}
