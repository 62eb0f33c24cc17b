package com.talnolin.toolbox

import androidx.fragment.app.Fragment
import com.common.base.utils.SharedPrefs
import com.talnolin.model.Constants
import com.talnolin.toolbox.base.BaseActivity2
import com.talnolin.toolbox.mine.MineFragment
import com.talnolin.toolbox.toolpages.HomeFragment
import com.talnolin.toolbox.toolpages.ToolListFragment
import com.talnolin.toolbox.widget.AgreementDialog
import kotlinx.android.synthetic.main.activity_main.*

/**
 * Launcher: asks for the agreement on the first launch, then switches Home, Tools and Mine by tab.
 */
class MainActivity : BaseActivity2() {
    override fun getLayoutId(): Int = R.layout.activity_main

    override fun init() {
        rg_main_tabs.setOnCheckedChangeListener { _, checkedId -> showTab(checkedId) }
        rb_main_home.isChecked = true
        if (SharedPrefs.getInt(Constants.SHAREDPREFS_AGREEMENT_AGREE, 0) == 0) {
            AgreementDialog(this) { SharedPrefs.putInt(Constants.SHAREDPREFS_AGREEMENT_AGREE, 1) }.show()
        }
    }

    private fun showTab(checkedId: Int) {
        val fragment: Fragment = when (checkedId) {
            R.id.rb_main_tools -> ToolListFragment()
            R.id.rb_main_mine -> MineFragment()
            else -> HomeFragment()
        }
        supportFragmentManager.beginTransaction().replace(R.id.fl_main_content, fragment).commit()
    }
}
