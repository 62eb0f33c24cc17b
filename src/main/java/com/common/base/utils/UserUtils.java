package com.common.base.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.talnolin.model.Constants;
import com.talnolin.model.bean.UserBean;

/**
 * The signed-in user, kept in SharedPrefs as JSON under SHAREDPREFS_USER_INFO and its access token
 * under SHAREDPREFS_USER_TOKEN. Logged in means a user is stored.
 */
public class UserUtils {
    private static final Gson gson = new Gson();

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(SharedPrefs.getString(Constants.SHAREDPREFS_USER_INFO));
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    /**
     * The stored user with the stored token; when logged out, an empty user with token "".
     */
    public static UserBean getUser() {
        UserBean user = gson.fromJson(SharedPrefs.getString(Constants.SHAREDPREFS_USER_INFO), UserBean.class);
        if (user == null) user = new UserBean();
        if (TextUtils.isEmpty(user.getAccessToken())) {
            user.setAccessToken(SharedPrefs.getString(Constants.SHAREDPREFS_USER_TOKEN));
        }
        return user;
    }

    public static UserBean getUserInfo() {
        return getUser();
    }

    /**
     * Replaces the stored user. A user without a token, such as a refreshed profile, keeps the
     * token stored at login.
     */
    public static void saveUserInfo(UserBean user) {
        if (!TextUtils.isEmpty(user.getAccessToken())) {
            SharedPrefs.put(Constants.SHAREDPREFS_USER_TOKEN, user.getAccessToken());
        }
        SharedPrefs.put(Constants.SHAREDPREFS_USER_INFO, gson.toJson(user));
    }

    public static void logout() {
        SharedPrefs.put(Constants.SHAREDPREFS_USER_INFO, "");
        SharedPrefs.put(Constants.SHAREDPREFS_USER_TOKEN, "");
    }
}
