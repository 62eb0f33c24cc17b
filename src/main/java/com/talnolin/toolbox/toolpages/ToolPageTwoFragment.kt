/*
 * Shows the second page of tool shortcuts: one tile that opens PhoneStormLightActivity, using the
 * same click-by-id dispatch as the first page.
 */
package com.talnolin.toolbox.toolpages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.talnolin.toolbox.PhoneStormLightActivity
import com.talnolin.toolbox.R

class ToolPageTwoFragment : Fragment(), View.OnClickListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tool_page_two, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only this tile is wired to the listener, so it is the only id onClick can receive from
        // this page.
        requireView().findViewById<LinearLayout>(R.id.ll_tool_phone_storm_light).setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        // A null view, or any id other than this tile, matches no branch and is ignored.
        when (v?.id) {
            R.id.ll_tool_phone_storm_light -> {
                // The cast requires the host to be an AppCompatActivity and the fragment to be
                // attached.
                PhoneStormLightActivity.start(context as AppCompatActivity)
            }
        }
    }
}
