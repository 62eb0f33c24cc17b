/*
 * Connects to a device through the device SDK as soon as the screen initializes, and hands the
 * result back to the activity that opened it. start launches it for a result under the pudding
 * request code. When the device connects, the status icon and text switch to connected on the UI
 * thread, the device data goes into the result intent, and the activity finishes with RESULT_OK.
 */
package com.talnolin.toolbox.pudding

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.talnolin.model.Constants
import com.talnolin.toolbox.R
import com.talnolin.toolbox.base.BaseActivity2
import device.connect.sdk.DeviceManager
import device.connect.sdk.callback.ConnectCallback
import device.connect.sdk.error.ConnectError
import device.connect.sdk.model.Device

class PuddingConnectActivity : BaseActivity2() {
    companion object {
        fun start(activity: Activity) {
            // The caller receives the outcome in onActivityResult under
            // REQUEST_CODE_PUDDING_CONNECT and reads the device data from INTENT_PUDDING_DEVICE.
            activity.startActivityForResult(Intent(activity, PuddingConnectActivity::class.java), Constants.REQUEST_CODE_PUDDING_CONNECT)

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pudding_connect

    }

    override fun init() {
        // once the device is connected, its data is returned to the caller and the screen closes
        DeviceManager.getInstance().connect("YConion", object : ConnectCallback {
            override fun onConnected(device: Device?) {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        findViewById<ImageView>(R.id.iv_pudding_status).setImageResource(R.drawable.ic_pudding_status_connected)
                        findViewById<TextView>(R.id.tv_pudding_connect_status).setText(resources.getString(R.string.text_pudding_connected))
                    }
                })
                val data = Intent()
                // If the device is null, the extra is stored as null while the result is still
                // RESULT_OK.
                data.putExtra(Constants.INTENT_PUDDING_DEVICE, device?.getDeviceData())
                setResult(RESULT_OK, data)
                finish()
            }

            // Failures and status changes leave the screen unchanged, so a result is set only when
            // a connection succeeds.
            override fun onFailed(error: ConnectError?) {

            }

            override fun onStatusChanged(enabled: Boolean) {

            }
        })
    }


}
