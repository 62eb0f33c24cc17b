/*
 * Turns the screen into a full-window light whose color and brightness the user can set. On
 * creation it records the window's own brightness, forces it to full, and restores the saved
 * color. On destroy it puts the recorded brightness back. Radio buttons or a color-picker dialog
 * pick the color, which is saved to SharedPrefs. The lock button hides the settings panel, and a
 * three-finger touch shows it again.
 */
package com.talnolin.toolbox

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import app.lut.common.view.setGone
import app.lut.common.view.setShown
import com.common.base.utils.SharedPrefs
import com.talnolin.model.Constants
import com.talnolin.toolbox.analytics.AnalyticsManager
import com.talnolin.toolbox.base.BaseActivity
import kotlinx.android.synthetic.main.activity_phone_storm_light.*

class PhoneStormLightActivity : BaseActivity(), View.OnClickListener {

    // Radio id of the last confirmed color; a cancelled picker re-checks it.
    private var checkedId = 0
    // The 255f start value is replaced in onCreate by the window's real value, which is what
    // onDestroy restores.
    private var userDefaultScreenBrightness = 255f
    // Built once in initView and shown each time the lock button is pressed, so initView must run
    // before any click.
    private lateinit var alertDialog: AlertDialog

    companion object {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, PhoneStormLightActivity::class.java))
        }
    }

    private fun captureUserScreenBrightness() {
        // Must run before setScreenBrightness in onCreate, or it would record the forced full
        // brightness.
        userDefaultScreenBrightness = window.attributes.screenBrightness
    }

    private fun initView() {
        alertDialog = AlertDialog.Builder(this).setMessage(resources.getString(R.string.text_chroma_notice))
            .setPositiveButton(resources.getString(R.string.text_confirm)) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
        // A three-finger touch brings the hidden settings back
        v_phone_storm_light_bg.setOnTouchListener { _, event ->
            if (event != null) {
                // Counts the fingers currently down, so this fires as soon as a third finger
                // touches.
                if (event.pointerCount == 3) {
                    ll_chroma_setting.setShown()
                }
            }

            // Consuming every event keeps the rest of the gesture coming here, so a third finger
            // added later is still seen.
            true
        }

        sb_phone_storm_light_brightness.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Runs for programmatic changes too, since fromUser is not checked.
                setScreenBrightness(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })

        // Green is only the initial default; onCreate later applies the saved color and its radio
        // button.
        rg_phone_storm_light_color.check(R.id.rb_phone_storm_light_green)
        v_phone_storm_light_bg.setBackgroundColor(Color.GREEN)

        rb_phone_storm_light_green.setOnClickListener(this)
        rb_phone_storm_light_blue.setOnClickListener(this)
        rb_phone_storm_light_color.setOnClickListener(this)

        iv_phone_storm_light_lock.setOnClickListener(this)
        iv_phone_storm_light_home.setOnClickListener(this)
    }


    private fun resetUserScreenBrightness() {
        val layoutParams: WindowManager.LayoutParams = window.attributes
        layoutParams.screenBrightness = userDefaultScreenBrightness
        // Changing the attributes object alone does nothing; assigning it back to the window
        // applies it.
        window.attributes = layoutParams
    }


    private fun setScreenBrightness(brightness: Int) {
        // Maps the 0..255 progress onto the window's 0..1 brightness range
        val layoutParams: WindowManager.LayoutParams = window.attributes
        // Progress 128 gives about 0.502, 255 gives 1.0 and 0 gives 0.
        layoutParams.screenBrightness = brightness * (1 / 255.0f)
        window.attributes = layoutParams
    }


    private fun showPicker() {
        // The wheel always opens at green, not at the current background color.
        ColorPickerDialogBuilder.with(this).setTitle("Choose color").initialColor(Color.GREEN).wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE).density(12).setOnColorSelectedListener { }
            .setPositiveButton("ok") { _, selectedColor, _ ->
                checkedId = R.id.rb_phone_storm_light_color
                // Records the custom radio as the confirmed choice and persists the picked color.
                rg_phone_storm_light_color.check(R.id.rb_phone_storm_light_color)
                v_phone_storm_light_bg.setBackgroundColor(selectedColor)
                SharedPrefs.putInt(Constants.INTENT_STORM_PHONE_LIGHT_COLOR, selectedColor)
            }.setNegativeButton("cancel") { dialog, _ ->
                dialog.dismiss()
                // The click already checked the custom radio, so cancelling moves the check back
                // to the earlier choice.
                rg_phone_storm_light_color.check(checkedId)
            }.build().show()
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            // Nothing is saved here; the color changes only when the picker's ok button is
            // pressed.
            R.id.rb_phone_storm_light_color -> {
                showPicker()
            }
            R.id.rb_phone_storm_light_green -> {
                checkedId = R.id.rb_phone_storm_light_green
                v_phone_storm_light_bg.setBackgroundColor(Color.GREEN)
                SharedPrefs.putInt(Constants.INTENT_STORM_PHONE_LIGHT_COLOR, Color.GREEN)

            }
            R.id.rb_phone_storm_light_blue -> {
                checkedId = R.id.rb_phone_storm_light_blue
                v_phone_storm_light_bg.setBackgroundColor(Color.BLUE)
                SharedPrefs.putInt(Constants.INTENT_STORM_PHONE_LIGHT_COLOR, Color.BLUE)
            }
            R.id.iv_phone_storm_light_lock -> {
                // Hides the panel so only the colored view is left.
                ll_chroma_setting.setGone()
                alertDialog.show()
            }
            R.id.iv_phone_storm_light_home -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_storm_light)
        AnalyticsManager.getInstance().trackEvent(Constants.EVENT_TOOL_PHONE_STORM_LIGHT)
        initView()
        captureUserScreenBrightness()
        // Progress 255 maps to brightness 1.0, the maximum.
        setScreenBrightness(255)
        val savedColor = SharedPrefs.getInt(
            Constants.INTENT_STORM_PHONE_LIGHT_COLOR,
            Color.GREEN
        )
        v_phone_storm_light_bg.setBackgroundColor(savedColor)
        // The saved color's button is checked, and a cancelled picker goes back to it.
        checkedId = when (savedColor) {
            // A picked color equal to Color.GREEN or Color.BLUE also maps to that preset's button.
            Color.GREEN -> R.id.rb_phone_storm_light_green
            Color.BLUE -> R.id.rb_phone_storm_light_blue
            else -> R.id.rb_phone_storm_light_color
        }
        rg_phone_storm_light_color.check(checkedId)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Puts back the brightness captured in onCreate.
        resetUserScreenBrightness()
    }

    // Handles touches that reach the activity itself, with the same three-finger rule as the
    // background view.
    override fun onTouchEvent(event: MotionEvent?): Boolean {

        if (event != null) {
            if (event.pointerCount == 3) {
                ll_chroma_setting.setShown()
            }
        }

        return true
    }


}
