/*
 * Lets a user reset a password by phone: one tap requests a verification code, and the form submit
 * sends the phone, country code, code and new password to the server. Both requests run on an IO
 * thread and report back on the main thread. Their subscriptions are collected in one
 * CompositeDisposable that onDestroy clears. A successful code request starts a per-second
 * countdown, driven by a Handler and a reposting Runnable through the shared second field, that
 * keeps the code button disabled until it ends.
 */
package com.talnolin.toolbox.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.talnolin.toolbox.base.BaseActivity
import com.common.base.utils.ToastUtils

import com.talnolin.model.Constants
import com.talnolin.toolbox.R
import com.talnolin.toolbox.api.UserApiProvider
import com.talnolin.toolbox.request.ForgetPwdReq
import com.talnolin.toolbox.request.UserGetCodeReq

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.IOException

class ForgetPwdActivity : BaseActivity(), View.OnClickListener {

    /**
     * Starts one above the intended span because the first tick decrements before display, so the
     * button first shows 60 s.
     */
    private val COUNT_DOWN = 61

    /**
     * Remaining countdown seconds, written by the countdown runnable and read by the handler; both
     * run on the main looper, so no synchronization is used.
     */
    private var second: Int = 0

    /**
     * Holds every request subscription started here so onDestroy can cancel them all at once.
     */
    private val co = CompositeDisposable()

    companion object {
        // Plain launch with no extras; the screen reads everything it needs from its own inputs.
        fun start(activity: Activity) {
            val intent = Intent(activity, ForgetPwdActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pwd)
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.tv_forget_pwd_get_verify_code).setOnClickListener(this)
        findViewById<Button>(R.id.btn_do_forget_pwd).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_forget_pwd_finish).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_forget_pwd_login).setOnClickListener(this)
        // Keeps a leading "+" in front of the country code
        findViewById<EditText>(R.id.et_forget_pwd_country_code).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Leaving an empty field alone lets the user clear it completely instead of being
                // stuck with a lone plus sign.
                if (s == null || s.isEmpty()) {
                    return
                }
                if (s.startsWith("+")) {
                    return
                }
                val editText = findViewById<EditText>(R.id.et_forget_pwd_country_code)
                // The watcher is detached while rewriting, otherwise setText would fire
                // afterTextChanged again on its own edit; typing 8 into an empty field becomes +8
                // with the cursor moved to the end.
                editText.removeTextChangedListener(this)
                editText.setText("+${s}")
                editText.setSelection(editText.length())
                editText.addTextChangedListener(this)
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

    }

    override fun onClick(view: View?) {
        // Both the close icon and the login link just finish this screen, returning to whatever
        // launched it.
        when (view?.id) {
            R.id.tv_forget_pwd_get_verify_code -> {
                getVerifyCode()
            }
            R.id.btn_do_forget_pwd -> {
                doForgetPwd()
            }
            R.id.iv_forget_pwd_finish -> {
                finish()
            }
            R.id.tv_forget_pwd_login -> {
                finish()
            }
        }
    }

    private fun doForgetPwd() {
        val phone = findViewById<EditText>(R.id.et_forget_pwd_phone)
            .text
            .trim()
            .toString()
        val code = findViewById<EditText>(R.id.et_forget_pwd_verify_code)
            .text
            .trim()
            .toString()
        val pwd = findViewById<EditText>(R.id.et_forget_pwd_new_pwd)
            .text
            .trim()
            .toString()
        val confirmPwd = findViewById<EditText>(R.id.et_forget_pwd_confirm_pwd)
            .text
            .trim()
            .toString()
        val countryCode = findViewById<EditText>(R.id.et_forget_pwd_country_code)
            .text
            .trim()
            .toString()
        // Checks stop at the first failure with a single toast, so with the phone filled, the code
        // empty and the passwords mismatched, only the code prompt appears.
        if (phone.isEmpty()) {
            ToastUtils.show(resources.getString(R.string.text_login_account_hint))
            return
        }
        if (countryCode.isEmpty()) {
            ToastUtils.show("请输入国家代码")
            return
        }
        if (code.isEmpty()) {
            ToastUtils.show(resources.getString(R.string.text_please_edit_code))
            return
        }
        if (pwd.isEmpty()) {
            ToastUtils.show(resources.getString(R.string.text_login_account_password))
            return
        }
        // Compared after trimming, so passwords that differ only in outer spaces count as equal,
        // and the trimmed value is what gets sent.
        if (pwd != confirmPwd) {
            ToastUtils.show(resources.getString(R.string.text_please_confirm_pwd))
            return
        }
        val api = UserApiProvider.getService()
        val req = ForgetPwdReq()
        req.newPassword = pwd
        req.phone = phone
        req.code = code
        req.regionCode = countryCode
        // Network work subscribes on the IO scheduler and delivers results on the main thread, so
        // the toast and finish calls touch the UI from the right thread.
        val obs = api.resetPassword(req)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // On success it shows a toast and closes the screen; a server refusal is toasted by the
        // response parser, a network failure here.
        val disposable = obs.subscribeBy(
            {
                if (it is IOException) ToastUtils.show(getString(R.string.lut_network_error))
            },
            {

            }
        ) {
            ToastUtils.show(resources.getString(R.string.text_reset_success))
            finish()
        }
        // Registering with co lets onDestroy cancel the request so its callbacks do not run after
        // the screen is gone.
        disposable.addTo(co)

    }

    private fun getVerifyCode() {
        val phone = findViewById<EditText>(R.id.et_forget_pwd_phone)
            .text
            .trim()
            .toString()
        // The exact match below includes the plus sign the watcher inserts, so a user who types 86
        // still ends up with +86 and the domestic action.
        val countryCode = findViewById<EditText>(R.id.et_forget_pwd_country_code)
            .text
            .toString()
            .trim()
        // Mainland China numbers use a different code action than international ones
        val action = if (countryCode == "+86") {
            "CHANGE_PASSWORD"
        } else {
            "GLOBAL_CHANGE_PASSWORD"
        }
        if (phone.isEmpty()) {
            ToastUtils.show(resources.getString(R.string.text_login_account_hint))
            return
        }
        val api = UserApiProvider.getService()
        val req = UserGetCodeReq()
        req.phone = phone
        req.regionCode = countryCode
        req.action = action
        val obs = api.getCode(req)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val disposable = obs.subscribeBy(
            {
                if (it is IOException) ToastUtils.show(getString(R.string.lut_network_error))
            },
            {

            }
        ) {
            ToastUtils.show(resources.getString(R.string.text_send_success))
            // The countdown only starts after the server accepts the request, so a failed send
            // leaves the button clickable for a retry.
            startCountDown()
        }
        disposable.addTo(co)
    }

    private fun startCountDown() {
        second = COUNT_DOWN
        // Cancels any countdown left from an earlier send; without this, two runnables would each
        // decrement second and the display would drop two per second.
        handler.removeCallbacksAndMessages(null)
        val runnable = object : Runnable {
            override fun run() {
                // Trace from 61: the first run shows 60, and reposting continues while second is
                // at least 0. The run that reaches 0 resets the button, and one more run at -1
                // sends a final reset and stops reposting.
                second--
                handler.sendEmptyMessage(Constants.MSG_CODE_COUNT_DOWN)
                if (second >= 0) {
                    handler.postDelayed(this, 1000)
                }
            }
        }
        handler.post(runnable)
    }

    /**
     * The no-argument constructor binds to the looper of the thread building the activity, which
     * is the main thread, so it shares a looper with the countdown runnable.
     */
    private val handler = object: Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                Constants.MSG_CODE_COUNT_DOWN -> {
                    // Any value of zero or below restores the button, which covers both the 0 and
                    // -1 ticks.
                    if (second > 0) {
                        findViewById<TextView>(R.id.tv_forget_pwd_get_verify_code).apply {
                            text = "$second s"
                            isClickable = false
                        }
                    } else {
                        findViewById<TextView>(R.id.tv_forget_pwd_get_verify_code).apply {
                            text = "发送验证码"
                            isClickable = true
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        co.dispose()
        // Removing queued callbacks stops the reposting countdown runnable, which would otherwise
        // keep running on the main looper after the screen is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

}
