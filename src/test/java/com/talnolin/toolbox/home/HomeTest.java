/*
 * Checks the home screen of MainActivity against the test backend. The weather pager shows current
 * weather, then a forecast, then sun and moon arcs, and a row of dots marks the page. The tool
 * grid and the hardware list must start the right activities. Data arrives through the location
 * client and network, so launch and the GPS test advance the main looper in steps until the
 * temperature text is filled. Sun and moon bodies are detected by searching rendered bitmaps for
 * the exact BODY colour.
 */
package com.talnolin.toolbox.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.talnolin.toolbox.MainActivity;
import com.talnolin.toolbox.R;
import com.talnolin.toolbox.TestSupport;
import com.talnolin.toolbox.toolpages.ToolPageTwoFragment;
import com.talnolin.toolbox.widget.skyview.SunView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * The fill colour of the sun and moon bodies. Matching is exact, so only fully painted pixels
     * count.
     */
    private static final int BODY = 0xFFFFB300;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.backend();
    }

    /** Starts the app; AMap's client answers after its own delays, so the clock is moved on. */
    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Before data arrives the temperature text starts with "null", which marks it as not
            // yet filled.
            return !text(R.id.tv_home_weather_temp).startsWith("null");
        });
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ViewPager page(int position) {
        ViewPager pager = activity.findViewById(R.id.vp_home_weather);
        pager.setCurrentItem(position);
        // One second of idle time lets the page change settle before its views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return pager;
    }

    private String opens(int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only its own
        // click. A click that starts nothing fails with a NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void agreementThenLocationGrantThenGpsFixShowsTheWeatherOfTheNearestPlace() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No permission is asked before the agreement is accepted.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agreement_agree).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // A zero-filled array means every permission is granted, because
        // PackageManager.PERMISSION_GRANTED is 0.
        int[] granted = new int[request.requestedPermissions.length];
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.3);
        fix.setLatitude(39.8);
        fix.setAccuracy(5);
        TestSupport.await(() -> {
            // The fix is stamped again on every attempt so it stays current while the loop waits.
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return !text(R.id.tv_home_weather_temp).startsWith("null");
        });
        // These values are what the backend returns for the simulated position.
        assertEquals("19℃", text(R.id.tv_home_weather_temp));
        assertEquals("晴 北京", text(R.id.tv_home_weather_we_loc));
    }

    @Test
    public void mainPageShowsTheBackendsWeatherForTheLastCityWhenNoFix() {
        launch();
        assertEquals("24℃", text(R.id.tv_home_weather_temp));
        assertEquals("多云 杭州", text(R.id.tv_home_weather_we_loc));
    }

    @Test
    public void forecastPageShowsOneColumnPerDayAndTheDotsFollow() {
        launch();
        page(1);
        ViewGroup row = (ViewGroup) activity.findViewById(R.id.tv_feature_weather_date).getParent().getParent();
        // The date view's grandparent is the row of day columns. Four children means four forecast
        // days.
        assertEquals(4, row.getChildCount());
        String tomorrow = LocalDate.now(ZoneId.of("Asia/Shanghai")).plusDays(1).format(DateTimeFormatter.ofPattern("MM/dd"));
        // The first column is tomorrow, computed in the Asia/Shanghai zone in MM/dd form.
        assertEquals(tomorrow, text(R.id.tv_feature_weather_date));
        assertDotOnlyAt(1);
    }

    /**
     * Only the first three dots are checked. The selected dot must be 0xFF333333 and every other
     * dot 0xFFCCCCCC.
     */
    private void assertDotOnlyAt(int selected) {
        ViewGroup dots = activity.findViewById(R.id.ll_home_weather_dot);
        for (int i = 0; i < 3; i++) {
            int color = ((GradientDrawable) dots.getChildAt(i).getBackground()).getColor().getDefaultColor();
            assertEquals(i == selected ? 0xFF333333 : 0xFFCCCCCC, color);
        }
    }

    @Test
    public void dotsFollowThePagesWhenHomesViewIsRecreated() {
        launch();
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment home = fragments.findFragmentById(R.id.fl_main_content);
        // Detaching and attaching the home fragment destroys its view and creates it again.
        fragments.beginTransaction().detach(home).commitNow();
        fragments.beginTransaction().attach(home).commitNow();
        // After the view is recreated the dots start at page 0 and must still follow the pager, so
        // the page listener is attached to the new views.
        assertDotOnlyAt(0);
        page(1);
        assertDotOnlyAt(1);
    }

    private static boolean hasBody(Bitmap bitmap) {
        // Scans every pixel and stops at the first exact BODY match.
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == BODY) return true;
        return false;
    }

    @Test
    public void sunPageDrawsTheArcsAndBodies() {
        launch();
        page(2);
        for (int id : new int[] {R.id.sv_home_weather_sun, R.id.sv_home_weather_moon}) {
            View view = activity.findViewById(id);
            // Each view is drawn into a bitmap of its own laid-out size, so the page must be shown
            // for the size to be non-zero.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            assertTrue(hasBody(bitmap));
        }
    }

    @Test
    public void sunViewPlacesTheBodyByTheClockAcrossMidnightAndAtTheEnds() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SunView view = new SunView(activity, null);
        // A 240 x 130 layout gives fixed pixel positions for the ends and the top of the arc.
        view.layout(0, 0, 240, 130);
        // Each case is rise, set, now, then the x and y where the body must be. For 06:00–18:00 at
        // 12:00 the body is at the top (120, 11). Before rise it is at the left end (12, 119), and
        // after set at the right end (228, 119). For 20:00–08:00, 02:00 is the midpoint across
        // midnight (120, 11), and 10:00 is after set.
        String[][] cases = {
                {"06:00", "18:00", "12:00", "120", "11"}, {"06:00", "18:00", "05:00", "12", "119"},
                {"06:00", "18:00", "19:00", "228", "119"}, {"20:00", "08:00", "02:00", "120", "11"},
                {"20:00", "08:00", "10:00", "228", "119"}};
        for (String[] c : cases) {
            view.setTimes(c[0], c[1], c[2]);
            Bitmap bitmap = Bitmap.createBitmap(240, 130, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // The current time is the failure message, so a failing case names itself.
            assertEquals(c[2], BODY, bitmap.getPixel(Integer.parseInt(c[3]), Integer.parseInt(c[4])));
        }
    }

    @Test
    public void toolGridOpensEachToolAndTheLoginScreenForListsAndLutsWhenLoggedOut() {
        launch();
        assertEquals("com.talnolin.toolbox.evf.EVFActivity", opens(R.id.ll_tool_evf));
        // While logged out, the equipment-list and LUT tiles lead to the login screen.
        assertEquals("com.talnolin.toolbox.mine.LoginActivity", opens(R.id.ll_tool_equipment_list));
        assertEquals("com.talnolin.toolbox.ChromaKeyActivity", opens(R.id.ll_tool_chroma_key));
        assertEquals("com.talnolin.toolbox.ClapStickActivity", opens(R.id.ll_tool_clip_board));
        assertEquals("com.talnolin.toolbox.mine.LoginActivity", opens(R.id.ll_tool_lut));
        assertEquals("com.talnolin.toolbox.PhoneStormLightActivity", opens(R.id.ll_tool_storm_phone_light));
        // After logging in, the same two tiles must open their real screens.
        TestSupport.login("13900006006", "home6006");
        assertEquals("com.talnolin.toolbox.equipment.EquipmentListActivity", opens(R.id.ll_tool_equipment_list));
        assertEquals("com.talnolin.luts.activity.LutViewerActivity", opens(R.id.ll_tool_lut));
        // No adapter position gives page two, so it is hosted by hand.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ToolPageTwoFragment()).commitNow();
        assertEquals("com.talnolin.toolbox.PhoneStormLightActivity", opens(R.id.ll_tool_phone_storm_light));
    }

    @Test
    public void hardwareListOpensTheAnamorphicCameraAndThePuddingLight() {
        launch();
        // Switching to the tools tab and idling shows the hardware list before its rows are
        // clicked.
        activity.findViewById(R.id.rb_main_tools).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.talnolin.toolbox.anamorphic.AnamorphicActivity", opens(R.id.rl_tool_anamorphic));
        assertEquals("com.talnolin.toolbox.pudding.PuddingControlActivity", opens(R.id.rl_tool_pudding_light));
    }
}
