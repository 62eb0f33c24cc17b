/*
 * Robolectric tests for app start and the main tabs. They launch MainActivity against the backend
 * prepared in setUp and idle the main looper after each launch. They check that the agreement
 * dialog appears only on first start, that disagreeing finishes the activity, and that each bottom
 * tab shows its fragment. They also follow About to its terms link and check that the link opens
 * in H5Activity's WebView.
 */
package com.talnolin.toolbox.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;

import com.talnolin.toolbox.H5Activity;
import com.talnolin.toolbox.MainActivity;
import com.talnolin.toolbox.R;
import com.talnolin.toolbox.TestSupport;
import com.talnolin.toolbox.mine.AboutActivity;
import com.talnolin.toolbox.mine.MineFragment;
import com.talnolin.toolbox.toolpages.HomeFragment;
import com.talnolin.toolbox.toolpages.ToolListFragment;
import com.talnolin.toolbox.widget.AgreementDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /**
     * Builds MainActivity through setup and idles the main looper so dialogs and fragments posted
     * during start exist before the test looks.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void agreementShowsOnFirstStartOnly() {
        launch();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof AgreementDialog && agreement.isShowing());
        agreement.findViewById(R.id.btn_agreement_agree).performClick();
        assertFalse(agreement.isShowing());
        launch();
        // After agreeing, the second launch shows no new dialog, so the latest recorded one is
        // still the same object.
        assertSame(agreement, ShadowDialog.getLatestDialog());
    }

    @Test
    public void disagreeFinishesTheApp() {
        MainActivity activity = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agreement_disagree).performClick();
        // The disagree button must finish the activity it was shown over.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachTabShowsItsFragment() {
        MainActivity activity = launch();
        // Home appears twice, so switching back to the first tab is also checked.
        int[] tabs = {R.id.rb_main_home, R.id.rb_main_tools, R.id.rb_main_mine, R.id.rb_main_home};
        Class<?>[] pages = {HomeFragment.class, ToolListFragment.class, MineFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fl_main_content);
            // The fragment must be of the expected class and its view shown on screen, not only
            // added.
            assertTrue(pages[i].isInstance(shown) && shown.requireView().isShown());
        }
    }

    @Test
    public void aboutTermsOpensWebPage() throws Exception {
        // ARouter keeps the first Application of this JVM in static fields: init it again on this one
        Field hasInit = ARouter.class.getDeclaredField("hasInit");
        hasInit.setAccessible(true);
        // The field is static, so set takes a null receiver. Clearing it lets ARouter.init run
        // again below.
        hasInit.set(null, false);
        ARouter.init(RuntimeEnvironment.getApplication());
        MainActivity main = launch();
        main.findViewById(R.id.rb_main_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_about_us).performClick();
        // Opening Mine and then the About row starts AboutActivity, which is built from that
        // Intent.
        Intent about = shadowOf(main).getNextStartedActivity();
        Robolectric.buildActivity(AboutActivity.class, about).setup().get().findViewById(R.id.about_terms).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The terms Intent is read from the application shadow rather than from main, because
        // AboutActivity started it.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, page).setup().get();
        // H5Activity's WebView is the first child of its content view, and its last loaded URL
        // must be the terms page.
        WebView web = (WebView) ((ViewGroup) h5.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://api.toolbox-app.example/other/terms.html", shadowOf(web).getLastLoadedUrl());
    }
}
