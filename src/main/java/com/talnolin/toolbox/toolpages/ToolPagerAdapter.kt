package com.talnolin.toolbox.toolpages

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.l_2

class ToolPagerAdapter(val context: Context, fm: FragmentManager) :
    l_2(fm) {
    /**
     * Every position returns a new ToolPageOneFragment; only position 0 exists while getCount is
     * 1.
     */
    override fun a(position: Int): Fragment {
        return when (position) {

            0 -> ToolPageOneFragment()

            else -> ToolPageOneFragment()
        }
    }

    override fun getCount(): Int {
        return 1
    }
}
