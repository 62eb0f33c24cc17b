/*
 * Shows an editable film clapperboard and plays a clap sound from the app's assets when the
 * volume-down key is pressed. All field values live in one ClapStickBean held in clapData.
 * Confirming an edit dialog updates that bean and the matching TextView, then stores the whole
 * bean as JSON in SharedPrefs under Constants.INTENT_CLAP_STICK. onResume reads that JSON back and
 * refills the views, so values persist across visits. A single MediaPlayer is reused for every
 * clap and released in onDestroy.
 */
package com.talnolin.toolbox

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.talnolin.model.Constants
import com.talnolin.model.bean.ClapStickBean
import com.talnolin.toolbox.analytics.AnalyticsManager
import com.talnolin.toolbox.base.BaseActivity
import com.common.base.utils.DateUtils
import com.common.base.utils.SharedPrefs
import java.io.IOException

class ClapStickActivity : BaseActivity(), View.OnClickListener {

    private var gson = Gson()
    /**
     * Starts as an empty bean in onCreate and is replaced by the stored bean in onResume when one
     * exists. Every edit writes into it before it is saved.
     */
    private lateinit var clapData: ClapStickBean
    /**
     * One player serves all claps: playClap resets it before setting each new data source, and
     * onDestroy releases it, after which it must not be used again.
     */
    private val mediaPlayer = MediaPlayer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clap_stick)
        AnalyticsManager.getInstance().trackEvent(Constants.EVENT_TOOL_CLAP_STICK)
        clapData = ClapStickBean()
        initView()
    }


    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer.release()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes volume-down, so the key triggers a clap instead of reaching the
        // default key handling. Every other key is passed to super.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            playClap()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // When nothing has been saved yet, the empty bean from onCreate is kept and the layout's
        // initial texts stay as they are.
        if (TextUtils.isEmpty(SharedPrefs.getString(Constants.INTENT_CLAP_STICK))) return
        // This replaces clapData outright rather than merging into it, so only values already
        // saved by a confirmed dialog come back.
        clapData = gson.fromJson(SharedPrefs.getString(Constants.INTENT_CLAP_STICK), ClapStickBean::class.java)
        setStoreData(clapData)
    }

    private fun editDialog(str: String, callback: (String) -> Unit) {
        val editText = EditText(this)
        editText.setText(str)
        AlertDialog.Builder(this)
                .setTitle("请输入")
                .setView(editText)
                .setPositiveButton("确定") { dialog, _ ->
                    callback.invoke(editText.text.toString())
                    // This runs after the callback has changed clapData, so the stored JSON
                    // already holds the new value. Cancelling the dialog stores nothing.
                    SharedPrefs.put(Constants.INTENT_CLAP_STICK, gson.toJson(clapData))
                    dialog.dismiss()
                }
                .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
                .show()
    }


    private fun initView() {
        // The text comes from DateUtils.format with the pattern yy.MM.dd. It is not part of the
        // bean, so it is neither saved nor restored.
        findViewById<TextView>(R.id.tv_clap_date).text = DateUtils.format("yy.MM.dd")
        findViewById<RelativeLayout>(R.id.rl_clap_roll).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_clap_scene).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_clap_take).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_clap_shot).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_clap_director).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_clap_camera).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_clap_production).setOnClickListener(this)
        // The home icon is an ImageView, but it is routed through the same onClick, where it
        // closes the screen.
        findViewById<ImageView>(R.id.tv_clap_home).setOnClickListener(this)
    }

    private fun playClap() {
        try {
            val afd = assets.openFd("assets_clap.wav")
            // reset returns the reused player to its idle state, so a new data source can be set
            // even after an earlier clap was prepared or played.
            mediaPlayer.reset()
            mediaPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            afd.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Playback starts from the prepared callback because prepareAsync returns before the
        // player is ready.
        mediaPlayer.setOnPreparedListener { it.start() }
        mediaPlayer.prepareAsync()
    }

    /**
     * Copies each bean field into its TextView; cameraMan goes to tv_clap_camera. It is called
     * only from onResume, with the bean read from SharedPrefs.
     */
    private fun setStoreData(clapBean: ClapStickBean) {
        findViewById<TextView>(R.id.tv_clap_roll).text = clapBean.roll
        findViewById<TextView>(R.id.tv_clap_scene).text = clapBean.scene
        findViewById<TextView>(R.id.tv_clap_take).text = clapBean.take
        findViewById<TextView>(R.id.tv_clap_shot).text = clapBean.shot
        findViewById<TextView>(R.id.tv_clap_production).text = clapBean.production
        findViewById<TextView>(R.id.tv_clap_director).text = clapBean.director
        findViewById<TextView>(R.id.tv_clap_camera).text = clapBean.cameraMan
    }

    /**
     * Each row opens editDialog prefilled with that row's current text. On confirm, the callback
     * writes the text into the matching clapData field and TextView, and editDialog then saves the
     * bean.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_clap_roll -> {
                val temp = findViewById<TextView>(R.id.tv_clap_roll).text.toString()
                editDialog(temp, {
                    clapData.roll = it
                    findViewById<TextView>(R.id.tv_clap_roll).text = it
                })
            }
            R.id.rl_clap_scene -> {
                val temp = findViewById<TextView>(R.id.tv_clap_scene).text.toString()
                editDialog(temp, {
                    clapData.scene = it
                    findViewById<TextView>(R.id.tv_clap_scene).text = it
                })
            }
            R.id.rl_clap_take -> {
                val temp = findViewById<TextView>(R.id.tv_clap_take).text.toString()
                editDialog(temp, {
                    clapData.take = it
                    findViewById<TextView>(R.id.tv_clap_take).text = it
                })
            }
            R.id.rl_clap_shot -> {
                val temp = findViewById<TextView>(R.id.tv_clap_shot).text.toString()
                editDialog(temp, {
                    clapData.shot = it
                    findViewById<TextView>(R.id.tv_clap_shot).text = it
                })
            }
            R.id.rl_clap_director -> {
                val temp = findViewById<TextView>(R.id.tv_clap_director).text.toString()
                editDialog(temp, {
                    clapData.director = it
                    findViewById<TextView>(R.id.tv_clap_director).text = it
                })
            }
            R.id.rl_clap_camera -> {
                val temp = findViewById<TextView>(R.id.tv_clap_camera).text.toString()
                editDialog(temp, {
                    clapData.cameraMan = it
                    findViewById<TextView>(R.id.tv_clap_camera).text = it
                })
            }
            R.id.rl_clap_production -> {
                val temp = findViewById<TextView>(R.id.tv_clap_production).text.toString()
                editDialog(temp, {
                    clapData.production = it
                    findViewById<TextView>(R.id.tv_clap_production).text = it
                })
            }
            R.id.tv_clap_home -> finish()
        }
    }

    companion object {

        /**
         * Opens this screen with no extras; its field values come from SharedPrefs, not from the
         * intent.
         */
        fun start(activity: AppCompatActivity) {
            val intent = Intent(activity, ClapStickActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
