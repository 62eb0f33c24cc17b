/*
 * Supplies HomeFragment's tool pager with exactly one page. Every position yields a new
 * ToolPageOneFragment.
 */
package com.talnolin.toolbox.toolpages

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ToolPagerAdapter(val context: Context, fm: FragmentManager) :
    FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return when (position) {

            0 -> ToolPageOneFragment()

            else -> ToolPageOneFragment()
        }
    }

    override fun getCount(): Int {
        return 1
    }
}
