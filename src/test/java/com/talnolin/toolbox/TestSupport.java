package com.talnolin.toolbox;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.base.utils.UserUtils;
import com.google.gson.JsonParser;
import com.talnolin.model.bean.UserBean;
import com.talnolin.toolbox.api.UserApiProvider;
import com.talnolin.toolbox.request.UserGetCodeReq;
import com.talnolin.toolbox.request.UserSignInReq;
import com.talnolin.toolbox.request.UserSignUpReq;
import com.talnolin.toolbox.response.UserSignInResp;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubs.backend.Backend;

/** Starts the backend replacement on the port that AppBuildConfig points at, and waits on the app. */
public final class TestSupport {
    public static void backend() {
        try {
            Backend.start(8765);
        } catch (IOException alreadyRunning) {
            // one backend serves the whole test run
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The code the backend last sent to the phone, asked over HTTP: its server may run in another sandbox. */
    public static String code(String phone) {
        try (Scanner in = new Scanner(new URL("http://127.0.0.1:8765/test/code?phone=" + phone).openStream())) {
            return JsonParser.parseString(in.useDelimiter("\\A").next()).getAsJsonObject().getAsJsonObject("data").get("code").getAsString();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs a new user up with the code that the backend issued, signs in and keeps the user. */
    public static UserBean login(String phone, String password) {
        backend();
        UserGetCodeReq code = new UserGetCodeReq();
        code.setPhone(phone);
        code.setRegionCode("86");
        code.setAction("REGISTER");
        UserApiProvider.getService().getCode(code).blockingSubscribe();
        UserSignUpReq signUp = new UserSignUpReq();
        signUp.setPhone(phone);
        signUp.setRegionCode("86");
        signUp.setPassword(password);
        signUp.setCode(code(phone));
        UserApiProvider.getService().signUp(signUp).blockingSubscribe();
        UserSignInReq signIn = new UserSignInReq();
        signIn.setPhone(phone);
        signIn.setPassword(password);
        UserSignInResp resp = UserApiProvider.getService().signIn(signIn).blockingFirst();
        resp.getUser().setAccessToken(resp.getToken().getAccessToken());
        UserUtils.saveUserInfo(resp.getUser());
        return resp.getUser();
    }
}
