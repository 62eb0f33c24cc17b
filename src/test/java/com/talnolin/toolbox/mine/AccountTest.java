/*
 * Robolectric tests that drive the account screens end to end: they open MainActivity's Mine tab,
 * follow each started Intent into the next screen and type into its fields. They then check the
 * header, toasts and settings after sign-up, login, nickname change, logout, password reset and
 * avatar cropping. Each test starts from setUp, which prepares the backend through TestSupport and
 * presets the agreement preference. Screens run on Robolectric's paused main looper, so the tests
 * either idle it or poll with TestSupport.await until the expected text or finishing state
 * appears.
 */
package com.talnolin.toolbox.mine;

import static com.talnolin.toolbox.R.id.*;
import static com.talnolin.toolbox.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.common.base.utils.SharedPrefs;
import com.common.base.utils.UserUtils;
import com.talnolin.model.Constants;
import com.talnolin.toolbox.MainActivity;
import com.talnolin.toolbox.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;


@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Controller of the MainActivity built by mine(), replaced on each call. Tests call
     * host.pause().resume() after another screen changed the account, then poll the Mine header
     * for the new state.
     */
    private ActivityController<MainActivity> host;

    /**
     * Runs before every test. It stores 1 under the agreement key before any activity is built, so
     * every screen here starts with that preference already set.
     */
    @Before
    public void setUp() {
        TestSupport.backend();
        SharedPrefs.putInt(Constants.SHAREDPREFS_AGREEMENT_AGREE, 1);
    }

    @Test
    public void signUpThenLogInShowsNickname() throws Exception {
        Activity main = mine();
        // Each next() call clicks a view and builds the activity from the Intent that click
        // started. The chain runs Mine header, then login screen, then sign-up screen.
        Activity login = next(main, rl_mine_base_info);
        Activity signUp = next(login, tv_login_sign_up);
        sendCode(signUp, "139500001", et_sign_up_phone, tv_sign_up_get_verify_code);
        // TestSupport.code returns the code issued for this phone by the sendCode call above. Both
        // password fields match, so sign-up should go through and finish the screen.
        fill(signUp, et_sign_up_verify_code, TestSupport.code("139500001"), et_sign_up_pwd, "pw1", et_sign_up_confirm_pwd, "pw1");
        click(signUp, btn_do_sign_up);
        await(signUp::isFinishing);
        // The login screen built earlier is still open under the finished sign-up screen, so the
        // new account logs in there.
        logIn(login, "139500001", "pw1");
        host.pause().resume();
        await(() -> "user0001".equals(text(main, text_mine_nickname)));
    }

    @Test
    public void emptyPhoneOrPasswordMismatchSendsNothing() {
        // Login with both fields empty must stop at the phone check and toast before any request
        // is made.
        click(Robolectric.setupActivity(LoginActivity.class), btn_do_login);
        assertEquals("请输入手机号", getTextOfLatestToast());
        Activity signUp = Robolectric.setupActivity(SignUpActivity.class);
        click(signUp, tv_sign_up_get_verify_code);
        assertEquals("请输入手机号", getTextOfLatestToast());
        // A code is really requested here, so the mismatch check below must reject the form
        // without using it.
        sendCode(signUp, "139500002", et_sign_up_phone, tv_sign_up_get_verify_code);
        // "pw1" and "pw2" differ, so the click below must toast the mismatch text instead of
        // submitting.
        fill(signUp, et_sign_up_verify_code, TestSupport.code("139500002"), et_sign_up_pwd, "pw1", et_sign_up_confirm_pwd, "pw2");
        click(signUp, btn_do_sign_up);
        assertEquals("两次输入的密码不一致", getTextOfLatestToast());
        // the single-use code still works: nothing was sent
        fill(signUp, et_sign_up_confirm_pwd, "pw1");
        click(signUp, btn_do_sign_up);
        await(signUp::isFinishing);
    }

    @Test
    public void changedNicknameShows() throws Exception {
        TestSupport.login("139500003", "pw1");
        Activity main = mine();
        Activity settings = next(main, ll_user_setting);
        click(settings, rl_user_setting_nickname);
        // The nickname dialog keeps its input inside the AppCompat custom container, and the
        // EditText is that container's first child.
        AlertDialog dialog = dialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Gaffer");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The settings row updates first. The Mine header only shows the change after settings
        // closes and host is paused and resumed.
        await(() -> "Gaffer".equals(text(settings, tv_user_setting_nickname)));
        settings.finish();
        host.pause().resume();
        await(() -> "Gaffer".equals(text(main, text_mine_nickname)));
    }

    @Test
    public void logoutRestoresLoggedOutHeader() throws Exception {
        TestSupport.login("139500004", "pw1");
        Activity main = mine();
        // Waits for the fetched nickname first, so the logout below clears a header that really
        // showed a signed-in user.
        await(() -> "user0004".equals(text(main, text_mine_nickname)));
        Activity settings = next(main, ll_user_setting);
        click(settings, tv_user_setting_logout);
        // Logout goes through a confirm dialog, and only its positive button logs out and finishes
        // settings.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(settings::isFinishing);
        host.pause().resume();
        assertEquals("未登录", text(main, text_mine_nickname));
        // Besides the logged-out text, the settings entry on Mine must be hidden again.
        assertEquals(View.GONE, main.findViewById(ll_user_setting).getVisibility());
    }

    @Test
    public void resetPasswordLogsIn() throws Exception {
        TestSupport.login("139500005", "old");
        // Logging out leaves the account on the backend with password "old", so the reset flow has
        // an existing phone to work on.
        UserUtils.logout();
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        Activity reset = next(login, tv_login_forget_pwd);
        sendCode(reset, "139500005", et_forget_pwd_phone, tv_forget_pwd_get_verify_code);
        // Moves the paused main looper 61 s ahead, one second past the 60 s countdown that
        // sendCode waited for. The label must then be back to the send-code text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("发送验证码", text(reset, tv_forget_pwd_get_verify_code));
        fill(reset, et_forget_pwd_verify_code, TestSupport.code("139500005"), et_forget_pwd_new_pwd, "new", et_forget_pwd_confirm_pwd, "new");
        click(reset, btn_do_forget_pwd);
        await(reset::isFinishing);
        // Logging in with "new" on the original login screen shows the reset replaced the old
        // password.
        logIn(login, "139500005", "new");
    }

    @Test
    public void wrongPasswordOrCodeToastsServerMessage() {
        TestSupport.login("139500006", "pw1");
        UserUtils.logout();
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        fill(login, et_login_phone, "139500006", et_login_pwd, "pw2");
        click(login, btn_do_login);
        await(() -> "wrong phone number or password".equals(getTextOfLatestToast()));
        // After the server rejects the password, the login screen must stay open and no user may
        // be stored.
        assertFalse(login.isFinishing() || UserUtils.isLogin());
        Activity signUp = Robolectric.setupActivity(SignUpActivity.class);
        // The code "x" was never issued, because sendCode is skipped, so the server answers with
        // its wrong-code message.
        fill(signUp, et_sign_up_phone, "139500007", et_sign_up_verify_code, "x", et_sign_up_pwd, "pw1", et_sign_up_confirm_pwd, "pw1");
        click(signUp, btn_do_sign_up);
        await(() -> "wrong verification code".equals(getTextOfLatestToast()));
    }

    @Test
    public void headerFetchOutlivingItsViewIsDroppedAndRunsAgainOnReattach() {
        TestSupport.login("139500008", "pw1");
        List<Throwable> crashes = new ArrayList<>();
        // Any RxJava error that can no longer be delivered goes into crashes instead of the
        // default handler. The finally block resets the plugins so other tests are unaffected.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            FragmentManager fm = ((FragmentActivity) mine()).getSupportFragmentManager();
            Fragment mine = fm.findFragmentById(fl_main_content);
            // Detach, attach, detach in a row starts a header fetch and then removes its view
            // while the request may still be running.
            fm.beginTransaction().detach(mine).commitNow();
            fm.beginTransaction().attach(mine).commitNow();
            fm.beginTransaction().detach(mine).commitNow();
            // Waits about one second of real time through await, so the pending fetch can return
            // while the fragment is detached.
            long until = System.currentTimeMillis() + 1000;
            await(() -> System.currentTimeMillis() > until);
            fm.beginTransaction().attach(mine).commitNow();
            // After the last attach the fetch must run again and fill the header, and the crashes
            // list must stay empty.
            await(() -> "user0008".equals(text(host.get(), text_mine_nickname)));
        } finally {
            RxJavaPlugins.reset();
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void emptyCropAfterRecreationKeepsSettingsOpen() throws Exception {
        TestSupport.login("139500009", "pw1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<UserSettingActivity> settings = Robolectric.buildActivity(UserSettingActivity.class).setup();
        click(settings.get(), rl_user_setting_avatar);
        // Picks the second item of the avatar chooser. The Intent it starts is then answered with
        // a media image URI.
        dialog().getListView().performItemClick(null, 1, 1);
        ShadowActivity shadow = shadowOf(settings.get());
        // getNextStartedActivity takes the picker Intent off the queue, so the next call returns
        // the crop Intent started after the result.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Uri output = shadow.getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Creates an empty file at the crop output path, so the crop result below points at a file
        // with no image in it.
        new File(output.getPath()).createNewFile();
        // Recreating destroys the settings instance, and the crop result goes to the new one with
        // null data.
        settings.recreate();
        shadowOf(settings.get()).callOnActivityResult(Constants.REQUEST_CODE_IMAGE_CROP, Activity.RESULT_OK, null);
        assertFalse(dialog().isShowing() || settings.get().isFinishing());
    }

    /**
     * Builds a fresh MainActivity into host and clicks the Mine tab. It then idles the main looper
     * so the fragment switch and its posted work run before returning.
     */
    private Activity mine() {
        host = Robolectric.buildActivity(MainActivity.class).setup();
        click(host.get(), rb_main_mine);
        shadowOf(Looper.getMainLooper()).idle();
        return host.get();
    }

    /**
     * Follows one navigation step: clicks id on from, takes the Intent it started and builds that
     * Intent's activity class through setup. Class.forName and the cast throw if the component is
     * not an Activity, hence throws Exception.
     */
    private static Activity next(Activity from, int id) throws Exception {
        click(from, id);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Types the phone and taps the send-code label. It returns only once the label reads "60 s",
     * meaning the countdown has started.
     */
    private static void sendCode(Activity activity, String phone, int phoneField, int label) {
        fill(activity, phoneField, phone);
        click(activity, label);
        await(() -> "60 s".equals(text(activity, label)));
    }

    /**
     * Waits for both conditions, because the login screen finishing alone does not prove that
     * UserUtils stored the user.
     */
    private static void logIn(Activity login, String phone, String password) {
        fill(login, et_login_phone, phone, et_login_pwd, password);
        click(login, btn_do_login);
        await(() -> login.isFinishing() && UserUtils.isLogin());
    }

    /**
     * Reads the arguments as id and text pairs, so fill(a, id1, "x", id2, "y") sets two EditTexts.
     * An odd count makes idsAndTexts[i + 1] throw, and a non-Integer id or non-String text fails
     * its cast.
     */
    private static void fill(Activity activity, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /**
     * Returns the dialog Robolectric recorded most recently, cast to AppCompat's AlertDialog. A
     * platform dialog would fail the cast.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Reads any TextView, which includes EditText and Button, so the same helper checks labels and
     * inputs.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
