package com.talnolin.toolbox.equipment

import android.app.Activity
import android.content.Intent
import com.talnolin.model.Constants
import com.talnolin.toolbox.base.BaseActivity

// The user's equipment by category: add, edit, delete, choose rows and export them as an image.
class EquipmentListActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity) {
            launch(activity, false)
        }

        fun launch(activity: Activity, isEditMode: Boolean) {
            val intent = Intent(activity, EquipmentListActivity::class.java)
            intent.putExtra(Constants.INTENT_EQUIPMENT_MODE, isEditMode)
            activity.startActivity(intent)
        }
    }
}
