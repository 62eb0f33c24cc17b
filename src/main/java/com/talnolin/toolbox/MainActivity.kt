/*
 * Hosts the three main tabs in one container and holds back the location request until the
 * agreement has been accepted once. init sets the radio group's listener before checking Home, so
 * that check goes through showTab and loads the first HomeFragment. The agreement flag in
 * SharedPrefs reads 0 until the dialog's callback stores 1; from then on location is asked for
 * straight away. Each tab change builds a new fragment and swaps it in.
 */
package com.talnolin.toolbox

import android.Manifest
import androidx.fragment.app.Fragment
import com.common.base.utils.PermissionUtils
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
        // A missing key reads as 0, so a first launch shows the dialog; if its callback never
        // runs, the flag stays 0 and the dialog shows again next launch.
        if (SharedPrefs.getInt(Constants.SHAREDPREFS_AGREEMENT_AGREE, 0) == 0) {
            AgreementDialog(this) {
                SharedPrefs.putInt(Constants.SHAREDPREFS_AGREEMENT_AGREE, 1)
                requestLocation()
            }.show()
        } else {
            requestLocation()
        }
    }

    /**
     * The Home tab's location client needs the permission: on a new grant the shown Home tab
     * starts again; a refusal leaves the weather on the city.
     */
    private fun requestLocation() {
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Read before asking so onGranted can tell a new grant from one already held; when both
        // are already held, onGranted runs at once and Home is left alone.
        val grantedBefore = PermissionUtils.hasPermissions(this, *permissions)
        requestPermission(
            getString(R.string.text_attention),
            getString(R.string.text_location_request),
            object : PermissionUtils.PermissionCallback {
                override fun onRationale() {
                }

                override fun onGranted() {
                    // A new HomeFragment replaces the shown one so Home starts again with the
                    // permission; nothing happens if another tab is showing.
                    if (!grantedBefore && rb_main_home.isChecked) showTab(R.id.rb_main_home)
                }

                override fun onDenied(permissionDenied: PermissionUtils.PermissionDenied?) {
                }
            },
            *permissions
        )
    }

    private fun showTab(checkedId: Int) {
        val fragment: Fragment = when (checkedId) {
            R.id.rb_main_tools -> ToolListFragment()
            R.id.rb_main_mine -> MineFragment()
            else -> HomeFragment()
        }
        // No back stack is added, so each replace removes the previous tab's fragment instead of
        // keeping it for Back.
        supportFragmentManager.beginTransaction().replace(R.id.fl_main_content, fragment).commit()
    }
}
