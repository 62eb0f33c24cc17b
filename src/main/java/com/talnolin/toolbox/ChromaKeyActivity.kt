/*
 * Turns the screen into a solid chroma-key backdrop with resizable marker images, a brightness
 * slider and colour options, saving the chosen colour in SharedPrefs so the next launch restores
 * it. onCreate wires the listeners through initView, records the window brightness, then applies
 * the saved colour. The brightness slider writes straight to the window attributes, and onDestroy
 * puts the recorded value back. Colour radio buttons go through onClick: the custom option opens a
 * picker whose confirm saves the colour and whose cancel falls back to checkedId.
 */
package com.talnolin.toolbox

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.lut.common.view.setGone
import app.lut.common.view.setShown
import com.flask.colorpicker.ColorPickerView
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import com.common.base.utils.DisplayUtils
import com.common.base.utils.SharedPrefs
import com.talnolin.model.Constants
import com.talnolin.toolbox.analytics.AnalyticsManager
import com.talnolin.toolbox.base.BaseActivity
import kotlinx.android.synthetic.main.activity_chroma_key.*

class ChromaKeyActivity: BaseActivity(), View.OnClickListener {

    // The five marker views, kept together so the size slider resizes all of them at once.
    private lateinit var chromaKeyArray: Array<ImageView>
    private lateinit var alertDialog: AlertDialog
    // Holds the window's own brightness from onCreate so onDestroy can hand it back; the initial
    // value is overwritten before any use.
    private var userDefaultScreenBrightness: Float = 255f
    // Radio button id of the last confirmed colour. Only the green, blue or confirmed picker
    // choices set it, so opening the picker alone leaves it unchanged.
    private var checkedId = 0

    companion object {
        /**
         * Launches this screen from the given activity with no extras.
         */
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, ChromaKeyActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chroma_key)
        chromaKeyArray = arrayOf(iv_chrome_key_one, iv_chrome_key_two, iv_chrome_key_three, iv_chrome_key_four, iv_chrome_key_five)
        AnalyticsManager.getInstance().trackEvent(Constants.EVENT_TOOL_CHROMA_KEY)

        // Must run before the saved colour is applied, because initView checks green and paints
        // the background green, which would otherwise replace the saved colour.
        initView()
        // Runs before any slider event can change the brightness, so the captured value is the one
        // the window started with.
        captureUserScreenBrightness()
        val savedColor = SharedPrefs.getInt(Constants.INTENT_CHROMA_KEY_COLOR, Color.GREEN)
        container.setBackgroundColor(savedColor)
        // The saved colour's option is checked, and a cancelled picker goes back to it.
        checkedId = when (savedColor) {
            Color.GREEN -> R.id.rb_chroma_green
            Color.BLUE -> R.id.rb_chroma_blue
            else -> R.id.rb_chroma_color
        }
        rg_chrome_colors.check(checkedId)
    }

    private fun initView() {
        alertDialog = AlertDialog.Builder(this)
                .setMessage(resources.getString(R.string.text_chroma_notice))
                .setPositiveButton(resources.getString(R.string.text_confirm)) { dialog, _ -> dialog.dismiss() }
                .create()

        // A three-finger touch brings the hidden settings panel back.
        container.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                event?.let {
                    if (it.pointerCount == 3) {
                        ll_chroma_setting.setShown()
                    }
                }
                // Returning true consumes every touch on the backdrop, including single-finger
                // ones.
                return true
            }
        })

        seek_bar_brightness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                setWindowBrightness(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}

        })

        seek_bar_size.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                chromaKeyArray.forEach { setKeySize(it, progress) }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit
            override fun onStopTrackingTouch(seekBar: SeekBar?) = Unit
        })

        rg_chrome_colors.check(R.id.rb_chroma_green)
        container.setBackgroundColor(Color.GREEN)
        rb_chroma_color.setOnClickListener(this)
        rb_chroma_green.setOnClickListener(this)
        rb_chroma_blue.setOnClickListener(this)
        iv_chroma_key_lock.setOnClickListener(this)
        iv_chroma_key_home.setOnClickListener(this)
    }

    private fun captureUserScreenBrightness() {
        userDefaultScreenBrightness = window.attributes.screenBrightness
    }

    private fun resetUserScreenBrightness() {
        val lp = window.attributes
        lp.screenBrightness = userDefaultScreenBrightness
        window.attributes = lp
    }

    // Makes each marker a square of four dp per slider step, converted to pixels. For example,
    // progress 25 gives 100 dp on each side. Reassigning layoutParams makes the view lay out
    // again.
    private fun setKeySize(view: View, progress:Int) {
        val size = progress * 4
        val lp = view.layoutParams
        lp.width = DisplayUtils.dpToPx(this, size)
        lp.height = DisplayUtils.dpToPx(this, size)
        view.layoutParams = lp
    }


    private fun setWindowBrightness(value: Int) {
        val lp = window.attributes
        // Maps progress linearly onto the window's 0 to 1 brightness scale: 255 gives 1.0, 128
        // gives about 0.50 and 0 gives 0.
        lp.screenBrightness = value * (1f / 255f)
        window.attributes = lp
    }

    // Handles touches that no view consumed, using the same three-pointer check as the backdrop.
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            if (it.pointerCount == 3) {
                ll_chroma_setting.setShown()
            }
        }
        return true
    }

    override fun onClick(v: View?) {
        v ?: return

        when (v.id) {
            R.id.iv_chroma_key_lock -> {
                // Leaves only the colour and markers visible; the three-finger touch is the only
                // way here to bring the panel back.
                ll_chroma_setting.setGone()
                alertDialog.show()
            }
            R.id.iv_chroma_key_home -> finish()
            // Neither checkedId nor the saved colour changes here; both wait for the picker's
            // confirm button.
            R.id.rb_chroma_color -> showColorPicker()
            R.id.rb_chroma_green -> {
                checkedId = R.id.rb_chroma_green
                container.setBackgroundColor(Color.GREEN)
                SharedPrefs.putInt(Constants.INTENT_CHROMA_KEY_COLOR,
                        Color.GREEN)
            }
            R.id.rb_chroma_blue -> {
                checkedId = R.id.rb_chroma_blue
                container.setBackgroundColor(Color.BLUE)
                SharedPrefs.putInt(Constants.INTENT_CHROMA_KEY_COLOR,
                        Color.BLUE)
            }
        }
    }

    private fun showColorPicker() {
        ColorPickerDialogBuilder.with(this)
                .setTitle("Choose color")
                .initialColor( Color.GREEN)
                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density( 12)
                .setOnColorSelectedListener { }
                .setPositiveButton("ok") { dialog: DialogInterface?, lastSelectedColor: Int, allColors: Array<Int?>? ->
                    checkedId = R.id.rb_chroma_color
                    // Checks the custom option and records it in checkedId, so a later cancel
                    // returns to it.
                    rg_chrome_colors.check(R.id.rb_chroma_color)
                    container.setBackgroundColor(lastSelectedColor)
                    SharedPrefs.putInt(Constants.INTENT_CHROMA_KEY_COLOR,
                            lastSelectedColor)
                }
                .setNegativeButton("cancel") { dialog, _ ->
                    dialog.dismiss()
                    // Restore the previously selected radio button.
                    rg_chrome_colors.check(checkedId)
                }
                .build().show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Restores the brightness captured at start, undoing any slider changes.
        resetUserScreenBrightness()
    }


}
