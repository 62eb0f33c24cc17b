/*
 * Drives a Bluetooth LE lamp from one screen, and shares or restores its settings through a QR
 * code. A color wheel, ten preset color slots, brightness and color-temperature seek bars, and
 * twelve effect buttons each build a hex frame. Every frame goes through send, which does nothing
 * until a connected device comes back from PuddingConnectActivity. Color and CCT changes first
 * send an AAF3 frame when currentMode differs, then send the value frame 100 ms later. The last
 * sent values are kept in fields, so generateQrCodeString can encode them and processShare can
 * replay a scanned code.
 */
package com.talnolin.toolbox.pudding

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.Toast
import com.vise.baseble.common.PropertyType
import com.vise.baseble.utils.HexUtil
import com.talnolin.toolbox.base.BaseActivity
import com.appkit.core.ble.BleManager
import com.common.base.utils.ColorUtils
import com.common.base.utils.PermissionUtils
import app.lut.common.view.setGone
import app.lut.common.view.setShown
import com.google.gson.Gson
import com.talnolin.model.Constants
import com.talnolin.model.bean.PuddingStatusShareBean
import com.talnolin.toolbox.R
import com.talnolin.toolbox.widget.PuddingColorPicker
import com.talnolin.toolbox.widget.ImageSaveDialog
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.vise.baseble.model.BluetoothLeDevice
import kotlinx.android.synthetic.main.activity_pudding_control.*
import java.util.UUID

class PuddingControlActivity : BaseActivity(), View.OnClickListener {
    /**
     * Null until the connect result arrives in onActivityResult; send checks it before every
     * write, so controls work offline but send nothing.
     */
    private var puddingDevice: BluetoothLeDevice? = null
    /**
     * Holds "rgb" or "cct" and is changed only inside the delayed runnables in controlColor and
     * controlCCT, so during those 100 ms it still holds the old mode.
     */
    private var currentMode = "rgb"
    /**
     * Lookup table for byteToHex; its index must stay in 0..15.
     */
    private val hexArray = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f")
    /**
     * mRed, mGreen, mBlue, mCCT and mLight keep the last values sent, and are read only when
     * building the share JSON.
     */
    private var mRed = 0
    private var mGreen = 0
    private var mBlue = 0
    private var mCCT = 0
    private var mLight = 0
    private lateinit var shareDialog: ImageSaveDialog
    /**
     * True while a user slot waits for the next wheel color; pickingPicker is that slot, and
     * clearAllPickerStatus resets both.
     */
    private var pickingColor = false
    private var pickingPicker: PuddingColorPicker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pudding_control)
        initView()
        initColorPicker()
    }

    /**
     * Resets picker states across the grid: "picking" goes back to "empty" and "selected" becomes
     * "picked", so at most one slot looks selected afterward.
     */
    private fun clearAllPickerStatus() {
        pickingColor = false
        pickingPicker = null
        // Assumes the grid's first ten children are all PuddingColorPicker; any other view type
        // here throws ClassCastException on the cast.
        for (i in 0..9) {
            val picker = gl_pudding_color_picker.getChildAt(i) as PuddingColorPicker
            if (picker.stateName == "picking") {
                picker.applyState("empty")
            } else if (picker.stateName == "selected") {
                picker.applyState("picked")
            }
        }
    }

    private fun initView() {
        shareDialog = ImageSaveDialog(this)
        // Seeds brightness and CCT from the bars' layout progress, so sharing or reconnecting
        // before any drag still uses real values.
        mLight = sb_pudding_control_light.progress
        mCCT = sb_pudding_control_cct.progress
        pct_color.setTabText("颜色")
        pct_mode.setTabText("模式")
        pct_color.isTabSelected = true
        pct_mode.setOnClickListener(this)
        pct_color.setOnClickListener(this)
        iv_pudding_control_share.setOnClickListener(this)
        iv_pudding_control_home.setOnClickListener(this)
        iv_pudding_control_scan.setOnClickListener(this)
        iv_pudding_control_connect.setOnClickListener {
            PuddingConnectActivity.start(this@PuddingControlActivity)
        }
        // Each wheel change updates the preview and RGB text, sends the color to the lamp, and
        // fills the waiting user slot if one is armed.
        color_picker_view.setColorListener(object : com.skydoves.colorpickerview.listeners.ColorListener {
            override fun onColorSelected(color: Int, fromUser: Boolean) {
                iv_pudding_color_select_preview.setBackgroundColor(color)
                showRGB(color)
                controlColor(color)
                if (pickingColor) {
                    pickingPicker?.setPickedColor(color)
                    pickingPicker?.applyState("selected")
                }
            }
        })
        // onProgressChanged runs for every step, whether or not the user made it, and each step
        // sends one frame.
        sb_pudding_control_light.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {
                controlLight(i)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        sb_pudding_control_cct.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {
                controlCCT(i)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        // Each effect card has three sub-modes. A tap sends that mode's two-digit code through
        // controlMode and clears the other three cards' sub-modes, so only one selection shows
        // across the cards.
        val white = pcm_white
        white.setModeInfo("白闪", R.drawable.ic_pudding_mode_white_flash)
        white.setSubModeOne("快闪") {
            controlMode("01")
            pcm_rgb.clearSubModes()
            pcm_police.clearSubModes()
            pcm_color_gradient.clearSubModes()
        }
        white.setSubModeTwo("慢闪") {
            controlMode("02")
            pcm_rgb.clearSubModes()
            pcm_police.clearSubModes()
            pcm_color_gradient.clearSubModes()
        }
        white.setSubModeThree("呼吸") {
            controlMode("03")
            pcm_rgb.clearSubModes()
            pcm_police.clearSubModes()
            pcm_color_gradient.clearSubModes()
        }
        val rgb = pcm_rgb
        rgb.setModeInfo("RGB", R.drawable.ic_pudding_mode_rgb)
        rgb.setSubModeOne("快变") {
            controlMode("04")
            pcm_white.clearSubModes()
            pcm_police.clearSubModes()
            pcm_color_gradient.clearSubModes()
        }
        rgb.setSubModeTwo("慢变") {
            controlMode("05")
            pcm_white.clearSubModes()
            pcm_police.clearSubModes()
            pcm_color_gradient.clearSubModes()
        }
        rgb.setSubModeThree("烛光闪烁") {
            controlMode("06")
            pcm_white.clearSubModes()
            pcm_police.clearSubModes()
            pcm_color_gradient.clearSubModes()
        }
        val police = pcm_police
        police.setModeInfo("警灯", R.drawable.ic_pudding_mode_police)
        police.setSubModeOne("红蓝闪") {
            controlMode("07")
            pcm_white.clearSubModes()
            pcm_rgb.clearSubModes()
            pcm_color_gradient.clearSubModes()
        }
        police.setSubModeTwo("红闪") {
            controlMode("09")
            pcm_white.clearSubModes()
            pcm_rgb.clearSubModes()
            pcm_color_gradient.clearSubModes()
        }
        police.setSubModeThree("蓝闪") {
            controlMode("08")
            pcm_white.clearSubModes()
            pcm_rgb.clearSubModes()
            pcm_color_gradient.clearSubModes()
        }
        val colorGradient = pcm_color_gradient
        colorGradient.setModeInfo("颜色渐变", R.drawable.ic_pudding_mode_color_gradient)
        colorGradient.setSubModeOne("红色渐变") {
            controlMode("0A")
            pcm_white.clearSubModes()
            pcm_rgb.clearSubModes()
            pcm_police.clearSubModes()
        }
        colorGradient.setSubModeTwo("绿色渐变") {
            controlMode("0B")
            pcm_white.clearSubModes()
            pcm_rgb.clearSubModes()
            pcm_police.clearSubModes()
        }
        colorGradient.setSubModeThree("蓝色渐变") {
            controlMode("0C")
            pcm_white.clearSubModes()
            pcm_rgb.clearSubModes()
            pcm_police.clearSubModes()
        }
    }

    /**
     * The two tabs toggle each other and swap between the mode scroll view and the RGB panel, so
     * exactly one panel is visible.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.pct_color -> {
                pct_mode.isTabSelected = false
                pct_color.isTabSelected = true
                nsv_pudding_mode.setGone()
                rl_pudding_rgb.setShown()
            }
            R.id.pct_mode -> {
                pct_color.isTabSelected = false
                pct_mode.isTabSelected = true
                nsv_pudding_mode.setShown()
                rl_pudding_rgb.setGone()
            }
            // The scanner opens only after camera and storage permissions are granted, and its
            // result returns under REQUEST_CODE_PUDDING_SCAN.
            R.id.iv_pudding_control_scan ->
                checkPermissions(
                    resources.getString(R.string.text_attention),
                    resources.getString(R.string.text_camera_request),
                    object : PermissionUtils.Callback {
                        override fun onRationale(result: PermissionUtils.Result?) {}

                        override fun onGranted() {
                            val intent = Intent(this@PuddingControlActivity, CaptureActivity::class.java)
                            startActivityForResult(intent, Constants.REQUEST_CODE_PUDDING_SCAN)
                        }

                        // Denial closes the whole control screen, not just the scan.
                        override fun onDenied() {
                            finish()
                        }
                    },
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            R.id.iv_pudding_control_share -> {
                shareDialog.build()
                // Encodes the current state JSON as a 144×144 image; the result is nullable and is
                // passed to the dialog as it is.
                val bitmap: Bitmap? = CodeUtils.createImage(generateQrCodeString(), 144, 144, null)
                shareDialog.setBitmap(bitmap)
                shareDialog.show()
            }
            R.id.iv_pudding_control_home -> finish()
        }
    }

    // 生成二维码内容json字符串
    private fun generateQrCodeString(): String {
        // Every number is stored as a decimal string, for example red 255 becomes "255".
        // processShare parses them back with toInt.
        val puddingStatusShareBean = PuddingStatusShareBean()
        puddingStatusShareBean.blue = mBlue.toString()
        puddingStatusShareBean.red = mRed.toString()
        puddingStatusShareBean.green = mGreen.toString()
        puddingStatusShareBean.cct = mCCT.toString()
        puddingStatusShareBean.brightness = mLight.toString()
        puddingStatusShareBean.mode = currentMode
        val gson = Gson()
        return gson.toJson(puddingStatusShareBean)
    }

    //初始化圆角色彩选择器系统预设颜色
    private fun initSystemColorPicker(picker: PuddingColorPicker, color: Int) {
        // System slots start active with a fixed color and are never armed for picking; a tap
        // clears the others, sends the slot's state and marks it selected.
        picker.setPickedColor(color)
        picker.setActive(true)
        picker.setOnClickListener {
            clearAllPickerStatus()
            controlColor(picker.state)
            picker.applyState("selected")
        }
    }

    //初始化圆角色彩选择器自定义预设颜色
    private fun initUserColorPicker(picker: PuddingColorPicker) {
        // User slots start inactive and empty. Their click handler moves them through empty →
        // picking → (wheel color) selected → picked.
        picker.setActive(false)
        picker.setOnClickListener { v: View ->
            clearAllPickerStatus()
            val view: PuddingColorPicker = v as PuddingColorPicker
            // An "empty" slot arms itself as the wheel target. A "picked" slot replays its color,
            // and if it still reports inactive it also re-arms, so the next wheel color overwrites
            // it. Other states do nothing after the reset.
            when (view.stateName) {
                "empty" -> {
                    view.applyState("picking")
                    pickingColor = true
                    pickingPicker = view
                }
                "picked" -> {
                    controlColor(picker.state)
                    view.applyState("selected")
                    if (!view.isActive()) {
                        pickingColor = true
                        pickingPicker = view
                    }
                }
            }
        }
    }

    /**
     * Five fixed colors and five user slots; together they are the ten grid children that
     * clearAllPickerStatus walks.
     */
    private fun initColorPicker() {
        initSystemColorPicker(pcp_red, Color.RED)
        initSystemColorPicker(pcp_yellow, Color.YELLOW)
        initSystemColorPicker(pcp_green, Color.GREEN)
        initSystemColorPicker(pcp_blue, Color.parseColor("#00d3ff"))
        initSystemColorPicker(pcp_pink, Color.parseColor("#ff00f0"))
        initUserColorPicker(pcp_pick_1)
        initUserColorPicker(pcp_pick_2)
        initUserColorPicker(pcp_pick_3)
        initUserColorPicker(pcp_pick_4)
        initUserColorPicker(pcp_pick_5)
    }

    /**
     * Registers the notify and write characteristics on the same service. Notify is then turned
     * off, and writeData in send uses the write property. It must run before any frame is sent.
     */
    private fun initPuddingDeviceControl() {
        BleManager.getInstance().registerProperty(
            puddingDevice!!,
            PropertyType.PROPERTY_NOTIFY,
            UUID.fromString("0000ae00-0000-1000-8000-00805ffbb44b"),
            UUID.fromString("0000ae01-0000-1000-8000-00805ffbb44b"),
            null
        )
        BleManager.getInstance().setNotify(puddingDevice!!, false)
        BleManager.getInstance().registerProperty(
            puddingDevice!!,
            PropertyType.PROPERTY_WRITE,
            UUID.fromString("0000ae00-0000-1000-8000-00805ffbb44b"),
            UUID.fromString("0000ae02-0000-1000-8000-00805ffbb44b"),
            null
        )
    }

    /**
     * Sent once per connection: 18 hex characters, which decode to 9 bytes ending in FF.
     */
    private fun openDevice() {
        val builder = StringBuilder()
        builder.append("AAF2")
        builder.append("01")
        builder.append("0000")
        builder.append("0000")
        builder.append("00")
        builder.append("FF")
        send(builder.toString())
    }

    /**
     * Records the RGB channels, then builds the AAF1 frame from the color's hex form. When the
     * lamp is not in "rgb" mode, an AAF3 frame goes out first and the color frame follows 100 ms
     * later.
     */
    private fun controlColor(color: Int) {
        mRed = Color.red(color)
        mGreen = Color.green(color)
        mBlue = Color.blue(color)
        val builder = StringBuilder()
        builder.append("AAF1")
        builder.append(ColorUtils.toHex(color))
        builder.append("0000")
        builder.append("0000")
        builder.append("FF")
        if (currentMode != "rgb") {
            val builder2 = StringBuilder()
            builder2.append("AAF3")
            builder2.append("0200")
            builder2.append("0000")
            builder2.append("00")
            builder2.append("FF")
            send(builder2.toString())
            // The 100 ms gap comes before the color frame, and currentMode flips only at that
            // point. A second color change inside the gap therefore sends another AAF3 frame.
            Handler().postDelayed({
                currentMode = "rgb"
                send(builder.toString())
            }, 100L)
        } else {
            send(builder.toString())
        }
    }

    /**
     * Formats a value as two lowercase hex digits. For example, 200 gives q = 12 and r = 8, so
     * "c8". A negative byte such as -56 is first shifted by 256 to 200.
     */
    private fun byteToHex(dec: Int): String {
        var mDec = dec
        if (mDec < 0) {
            mDec += 256
        }
        val q = mDec / 16
        val r = mDec - q * 16
        return hexArray[q] + hexArray[r]
    }

    /**
     * Light frame: AAF4, the level as two hex digits (for example, 100 becomes "64"), padding,
     * then FF.
     */
    private fun controlLight(light: Int) {
        mLight = light
        val builder = StringBuilder()
        builder.append("AAF4")
        builder.append(byteToHex(light))
        builder.append("0000")
        builder.append("0000")
        builder.append("00")
        builder.append("FF")
        send(builder.toString())
    }

    /**
     * Effect frame. The mode string must be two hex digits to keep the 18-character layout, and
     * currentMode is left unchanged.
     */
    private fun controlMode(mode: String) {
        val builder = StringBuilder()
        builder.append("AAF6")
        builder.append(mode)
        builder.append("0000")
        builder.append("0000")
        builder.append("00")
        builder.append("FF")
        send(builder.toString())
    }

    private fun controlCCT(cct: Int) {
        mCCT = cct
        // Maps the bar position to kelvin in 60 K steps from 2500. For example, position 10 gives
        // 10 × 60 + 2500 = 3100 K.
        val cctNum = cct * 60 + 2500
        val hexCct = cctHex(cctNum)
        val builder = StringBuilder()
        builder.append("AAF5")
        builder.append(hexCct)
        builder.append("0000")
        builder.append("0000")
        builder.append("00")
        builder.append("FF")
        // Same pattern as controlColor: an AAF3 frame, then the value frame 100 ms later, after
        // which currentMode becomes "cct".
        if (currentMode != "cct") {
            val builder2 = StringBuilder()
            builder2.append("AAF3")
            builder2.append("0100")
            builder2.append("0000")
            builder2.append("0000")
            builder2.append("FF")
            send(builder2.toString())
            Handler().postDelayed({
                currentMode = "cct"
                send(builder.toString())
            }, 100L)
        } else {
            send(builder.toString())
        }
        // The label shows the computed kelvin value, not the bar position.
        tv_pudding_control_cct_num.text = "色温：" + cctNum + "k"
    }

    /**
     * Pads a three-digit hex value to four digits. For example, 3100 is "c1c", which becomes
     * "0c1c", and 2500 is "9c4", which becomes "09c4". Four-digit values pass through unchanged.
     */
    private fun cctHex(cctNum: Int): String {
        val hexCCTNum = Integer.toHexString(cctNum)
        return if (hexCCTNum.length != 4) {
            "0$hexCCTNum"
        } else {
            hexCCTNum
        }
    }

    /**
     * Central write path for every frame; it quietly drops frames while no device is connected.
     */
    private fun send(msg: String) {
        if (puddingDevice == null) return
        // decodeHex turns each pair of hex characters into one byte, so each frame string must
        // have an even length.
        BleManager.getInstance().writeData(puddingDevice!!, HexUtil.decodeHex(msg.toCharArray()))
    }

    /**
     * Only updates the channel fields and the preview text; controlColor, called right after,
     * sends the frame.
     */
    private fun showRGB(color: Int) {
        mRed = Color.red(color)
        mGreen = Color.green(color)
        mBlue = Color.blue(color)
        tv_pudding_color_select_preview_rgb.text = "R:" + mRed + "\n" + "G:" + mGreen + "\n" + "B:" + mBlue
    }

    /**
     * Handles two results: a device chosen in the connect screen, and a QR scan. Both apply only
     * when the result is RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Constants.REQUEST_CODE_PUDDING_CONNECT && resultCode == RESULT_OK) {
            runOnUiThread {
                iv_pudding_control_connect.setImageResource(R.drawable.ic_pudding_status_small_connected)
                iv_pudding_control_connect.isClickable = false
            }
            // The connect icon is switched to connected before the device is read, so it shows as
            // connected even when the extra is missing.
            puddingDevice =
                data?.getParcelableExtra(Constants.INTENT_PUDDING_DEVICE)
            if (puddingDevice != null) {
                initPuddingDeviceControl()
                openDevice()
                // After the open frame, brightness is resent 100 ms later, so the lamp matches the
                // current bar value.
                Handler().postDelayed({ controlLight(mLight) }, 100L)
            }
        } else if (requestCode == Constants.REQUEST_CODE_PUDDING_SCAN && resultCode == RESULT_OK) {
            // A missing intent or extras bundle is ignored quietly. Only RESULT_SUCCESS reaches
            // processShare, and RESULT_FAILED shows the same failure toast as a parse error.
            if (data != null) {
                val bundle = data.extras ?: return
                if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                    val result = bundle.getString(CodeUtils.RESULT_STRING) ?: ""
                    try {
                        processShare(result)
                    } catch (e: RuntimeException) {
                        // Not this app's share JSON, or a field missing or not a number.
                        Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show()
                    }
                    Log.d("jdoe", "解析结果:$result")
                } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                    Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    //这里开始是二维码读取展的方法
    private fun processShare(result: String) {
        // Rebuilds state from scanned share JSON. It parses brightness first, so a bad brightness
        // field stops the method before any frame is sent.
        val gson = Gson()
        val puddingStatusShare =
            gson.fromJson(result, PuddingStatusShareBean::class.java)
        val brightness = puddingStatusShare.brightness.toInt()
        // Only "rgb" and "cct" restore a color. Any other mode value sends nothing here except the
        // later brightness frame.
        when (puddingStatusShare.mode) {
            "rgb" -> controlColor(
                Color.rgb(
                    puddingStatusShare.red.toInt(),
                    puddingStatusShare.green.toInt(),
                    puddingStatusShare.blue.toInt()
                )
            )
            "cct" -> controlCCT(puddingStatusShare.cct.toInt())
        }
        // Posted after the color or CCT call, so when that call also delays its own value frame by
        // 100 ms, both run in post order: the value frame first, then brightness.
        Handler().postDelayed({ controlLight(brightness) }, 100)
    }

    /**
     * Opens the control screen from any Context; nothing is passed in, and the device arrives
     * later through onActivityResult.
     */
    companion object Starter {
        fun start(context: Context) {
            context.startActivity(Intent(context, PuddingControlActivity::class.java))
        }
    }
}
