/*
 * Signs the user in with a phone number and password over the user API. It checks that both fields
 * are non-empty, runs the request on the io scheduler and handles the answer on the main thread.
 * On success it stores the user together with the access token from the reply, then closes the
 * screen. Links on the screen open sign-up and password reset instead.
 */
package com.talnolin.toolbox.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.common.base.utils.ToastUtils
import com.common.base.utils.UserUtils
import com.talnolin.toolbox.R
import com.talnolin.toolbox.api.UserApiProvider
import com.talnolin.toolbox.base.BaseActivity
import com.talnolin.toolbox.request.UserSignInReq
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import kotlinx.android.synthetic.main.activity_login.*

// Sign-in screen: phone and password; keeps the user and token in UserUtils, then closes.
class LoginActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }
    }

    // Holds the sign-in subscription so that onDestroy can drop it.
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        btn_do_login.setOnClickListener { doLogin() }
        tv_login_sign_up.setOnClickListener { SignUpActivity.start(this) }
        tv_login_forget_pwd.setOnClickListener { ForgetPwdActivity.start(this) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes a request still in flight, so its onNext can no longer call finish on
        // a destroyed activity.
        compositeDisposable.clear()
    }

    private fun doLogin() {
        // Trimming means input made only of spaces counts as empty and shows the hint toast.
        val phone = et_login_phone.text.toString().trim()
        val password = et_login_pwd.text.toString().trim()
        // Only the first failing check shows a toast: an empty phone hides the password check.
        when {
            phone.isEmpty() -> ToastUtils.show(resources.getString(R.string.text_login_account_hint))
            password.isEmpty() -> ToastUtils.show(resources.getString(R.string.text_login_account_password))
            else -> UserApiProvider.getService().signIn(UserSignInReq().also {
                it.phone = phone
                it.password = password
            })
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = { if (it is IOException) ToastUtils.show(getString(R.string.lut_network_error)) }, onNext = {
                        UserUtils.saveUserInfo(it.user.also { user -> user.accessToken = it.token.accessToken })
                        finish()
                    })
                    .addTo(compositeDisposable)
        }
    }
}
