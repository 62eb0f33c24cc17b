/*
 * Sign-up screen that collects a phone number, region code, verification code and password, then
 * calls UserApiProvider's service to request an SMS code or register. Both requests run on the IO
 * scheduler, deliver results on the main thread, and are added to compositeDisposable so onDestroy
 * can cancel them. After a code is sent, startCountDown posts a Runnable that lowers secondsLeft
 * once a second. Each tick sends a message that the same handler turns into a countdown label, and
 * the button stays unclickable until the count reaches zero. A TextWatcher makes sure a non-empty
 * country code field starts with "+".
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
import com.talnolin.model.Constants
import com.talnolin.toolbox.R
import com.talnolin.toolbox.api.UserApiProvider
import com.talnolin.toolbox.request.UserGetCodeReq
import com.talnolin.toolbox.request.UserSignUpReq
import com.talnolin.toolbox.base.BaseActivity
import com.common.base.utils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import kotlinx.android.synthetic.main.activity_sign_up.*

class SignUpActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Needs only a calling Activity; the screen takes no extras.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SignUpActivity::class.java))
        }
    }

    // Holds both network subscriptions, so clearing it in onDestroy stops their callbacks from
    // calling finish() or toasting after the screen is gone.
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    // 60s倒计时
    private val COUNT_DOWN_SECONDS = 60 + 1
    // 剩余秒数
    private var secondsLeft = 0

    // 处理发送验证码后，倒计时的问题
    private val handler: Handler = object : Handler() {
        // Reads secondsLeft at handling time. A value of 1 or more shows "N s" and blocks taps; 0
        // or below restores the label and clickability.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                Constants.MSG_CODE_COUNT_DOWN -> {
                    // COUNT_DOWN_SECONDS is 61 because the first run decrements before sending, so
                    // the label first shows "60 s".
                    if (secondsLeft > 0) {
                        // 剩余秒数
                        tv_sign_up_get_verify_code.text = "${secondsLeft} s"
                        tv_sign_up_get_verify_code.isClickable = false
                    } else {
                        tv_sign_up_get_verify_code.text = "发送验证码"
                        tv_sign_up_get_verify_code.isClickable = true
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        initView()
    }


    fun initView() {
        // 发送验证码
        tv_sign_up_get_verify_code.setOnClickListener(this)
        // 注册
        btn_do_sign_up.setOnClickListener(this)
        // 关闭页面
        ic_sign_up_close.setOnClickListener(this)
        // 国家代码编辑框
        val watcher: TextWatcher = object : TextWatcher {
            // Typing "8" becomes "+8" with the cursor at the end. The listener is removed around
            // setText so this callback isn't re-entered for its own change. An empty field is left
            // alone, so the user can delete the "+".
            override fun afterTextChanged(s: Editable?) {

                // 判空
                s ?: return
                if (s.isEmpty()) return
                if (s.startsWith("+")) {
                    return
                } else {
                    // 移除监听
                    et_sign_up_country_code.removeTextChangedListener(this)
                    et_sign_up_country_code.setText("+$s")
                    // 当前光标移到末尾
                    et_sign_up_country_code.setSelection(et_sign_up_country_code.length())
                    // 添加监听
                    et_sign_up_country_code.addTextChangedListener(this)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        et_sign_up_country_code.addTextChangedListener(watcher)
    }

    // Removing every handler message and callback stops a running countdown Runnable from
    // reposting itself after destroy.
    override fun onDestroy() {
        super.onDestroy()
        // 移除所有监听
        compositeDisposable.clear()
        // remove全部的发送消息和回调
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 非空判断后注册
     */
    private fun doSignUp() {
        val phone = et_sign_up_phone.text.toString().trim()
        val verifyCode = et_sign_up_verify_code.text.toString().trim()
        val password = et_sign_up_pwd.text.toString().trim()
        val confirmPassword = et_sign_up_confirm_pwd.text.toString().trim()
        // Checks run in order and only the first failure is toasted. Passwords are compared after
        // trim, so "abc " matches "abc". The region code is sent untrimmed here, but trimmed in
        // getVerifyCode.
        when {
            phone.isEmpty() -> ToastUtils.show(resources.getString(R.string.text_login_account_hint))
            verifyCode.isEmpty() -> ToastUtils.show(resources.getString(R.string.text_please_edit_code))
            password.isEmpty() -> ToastUtils.show(resources.getString(R.string.text_login_account_password))
            password != confirmPassword -> ToastUtils.show(resources.getString(R.string.text_please_confirm_pwd))
            else -> {
                val api = UserApiProvider.getService()
                val request = UserSignUpReq().also {
                    it.phone = phone
                    it.code = verifyCode
                    it.password = password
                    it.regionCode = et_sign_up_country_code.text.toString()
                }
                // On success, onNext shows a toast and closes the screen; a network IOException
                // only shows a toast.
                api.signUp(request)
                        .subscribeOn(Schedulers.io())
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(
                                onError = { if (it is IOException) ToastUtils.show(getString(R.string.lut_network_error)) },
                                onComplete = {},
                                onNext = {
                                    ToastUtils.show(resources.getString(R.string.text_sign_up_success))
                                    finish()
                                }
                        )
                        .addTo(compositeDisposable)
            }
        }
    }

    /**
     * 获取验证码
     */
    private fun getVerifyCode() {
        val phone = et_sign_up_phone.text.toString().trim()
        val regionCode = et_sign_up_country_code.text.toString().trim()
        // Only the exact trimmed text "+86" selects REGISTER; any other code, including an empty
        // one, selects GLOBAL_REGISTER.
        val registerScope = if (regionCode == "+86") {
            "REGISTER"
        } else {
            "GLOBAL_REGISTER"
        }
        if (phone.isEmpty()) {
            ToastUtils.show(resources.getString(R.string.text_login_account_hint))
        } else {
            // 获取发送验证码，手机号码、区号、Scope
            val api = UserApiProvider.getService()
            val request = UserGetCodeReq().also {
                it.phone = phone
                it.regionCode = regionCode
                it.action = registerScope
            }
            // The countdown starts only from onNext, so a failed request leaves the button
            // clickable for another try.
            api.getCode(request)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = { if (it is IOException) ToastUtils.show(getString(R.string.lut_network_error)) },
                            onComplete = {},
                            onNext = {
                                ToastUtils.show(resources.getString(R.string.text_send_success))
                                startCountDown()
                            }
                    ).addTo(compositeDisposable)
        }
    }

    /**
     * 开始倒计时
     */
    private fun startCountDown() {
        // 剩余秒数
        secondsLeft = COUNT_DOWN_SECONDS
        // A second tap before the first answer must not start a second chain of ticks.
        handler.removeCallbacksAndMessages(null)
        // Trace: 61→60 shows "60 s" and reposts. Later, 1→0 restores the label and, since 0 >= 0,
        // reposts once more. The run at −1 restores the label again and stops. Each message is
        // queued ahead of the delayed repost, so it is handled before the next decrement.
        handler.post(object : Runnable {
            override fun run() {
                // 递减秒数
                secondsLeft -= 1
                handler.sendEmptyMessage(Constants.MSG_CODE_COUNT_DOWN)
                if (secondsLeft >= 0) {
                    // 延迟1s
                    handler.postDelayed(this, 1000)
                }
            }
        })
    }

    // A null view gives a null id, which matches no branch and is ignored.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ic_sign_up_close -> finish()
            R.id.btn_do_sign_up -> doSignUp()
            R.id.tv_sign_up_get_verify_code -> getVerifyCode()
        }
    }
}
