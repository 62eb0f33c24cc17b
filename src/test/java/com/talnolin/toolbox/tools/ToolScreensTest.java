/*
 * Robolectric tests drive three tool screens (chroma key, storm light and clapperboard) the way a
 * user reaches them. Each screen is opened by clicking its entry on a ToolPageOneFragment hosted
 * in a bare AppCompatActivity, and the intent that click starts is then built into the real
 * activity. The tests check that a choice survives the screen being destroyed and opened again,
 * and that a cancelled dialog leaves the screen unchanged. The main looper is idled after clicks
 * whose effects are posted rather than run at once.
 */
package com.talnolin.toolbox.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.flask.colorpicker.ColorPickerView;
import com.talnolin.toolbox.ChromaKeyActivity;
import com.talnolin.toolbox.ClapStickActivity;
import com.talnolin.toolbox.PhoneStormLightActivity;
import com.talnolin.toolbox.R;
import com.talnolin.toolbox.toolpages.ToolPageOneFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs on Robolectric's simulated Android, so activities, dialogs and MediaPlayer are shadows that
 * the tests inspect directly.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {

    /** Opens a tool the way a user does: its entry on the tool grid. */
    private static <T extends Activity> ActivityController<T> open(int entry, Class<T> screen) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so the entry's view exists before the
        // findViewById on the next line.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ToolPageOneFragment()).commitNow();
        host.findViewById(entry).performClick();
        // Gives the intent the click asked to start; nothing is launched, and a click that starts
        // nothing leaves null here, which fails on the next line.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built from that intent so any extras reach the screen; setup runs it up to resumed, and
        // the controller is returned so a test can later pause, stop and destroy it.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static int background(Activity a, int id) {
        // Works only for a plain colour background; any other drawable fails the cast.
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    /**
     * Depth-first search in child order that returns the first view of the given type, or null
     * when the tree has none.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Sends one event in which the third finger lands while two are already down, with the three
     * pointers at x 0, 10 and 20; no ACTION_DOWN comes before it and no up event after it.
     */
    private static void threeFingers(View v) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[3];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[3];
        for (int i = 0; i < 3; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 10 * i;
        }
        long now = SystemClock.uptimeMillis();
        // Pointer index 2 is packed above the action by shifting it 8 bits; the remaining
        // arguments are meta state, button state, x and y precision 1, then device, edge flags,
        // source and flags all 0.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (2 << 8),
                3, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void chromaKeyRemembersColourAndRestoresBrightness() {
        ActivityController<ChromaKeyActivity> first = open(R.id.ll_tool_chroma_key, ChromaKeyActivity.class);
        ChromaKeyActivity a = first.get();
        // Kept so the last check can show the screen puts back the window brightness it found.
        float start = a.getWindow().getAttributes().screenBrightness;
        a.findViewById(R.id.rb_chroma_blue).performClick();
        ((SeekBar) a.findViewById(R.id.seek_bar_brightness)).setProgress(128);
        assertEquals(0.5f, a.getWindow().getAttributes().screenBrightness, 0.01f);
        ((SeekBar) a.findViewById(R.id.seek_bar_size)).setProgress(25);
        // Size progress 25 is expected to give a width of 100 dp; at a density of 2 that is 200
        // px.
        int px = Math.round(100 * a.getResources().getDisplayMetrics().density);
        assertEquals(px, a.findViewById(R.id.iv_chrome_key_three).getLayoutParams().width);

        a.findViewById(R.id.iv_chroma_key_lock).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ll_chroma_setting).getVisibility());
        threeFingers(a.findViewById(R.id.container));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_chroma_setting).getVisibility());
        a.findViewById(R.id.iv_chroma_key_home).performClick();
        assertTrue(a.isFinishing());
        // The brightness must be restored by the time destroy has run, and it must equal the
        // starting value exactly.
        first.pause().stop().destroy();
        assertEquals(start, a.getWindow().getAttributes().screenBrightness, 0f);

        // A fresh launch from the grid must show blue, so the click at the start of the test has
        // to be stored beyond the first instance.
        ChromaKeyActivity again = open(R.id.ll_tool_chroma_key, ChromaKeyActivity.class).get();
        assertEquals(Color.BLUE, background(again, R.id.container));
    }

    @Test
    public void stormLightTakesPickedColourAndCancelKeepsIt() {
        PhoneStormLightActivity a = open(R.id.ll_tool_storm_phone_light, PhoneStormLightActivity.class).get();
        assertEquals(1f, a.getWindow().getAttributes().screenBrightness, 0f);
        a.findViewById(R.id.rb_phone_storm_light_color).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ColorPickerView wheel = (ColorPickerView) find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        // Gives the wheel a 400 by 400 size so that the touch below is read against known bounds:
        // 180 px right of the centre, on the vertical middle.
        wheel.layout(0, 0, 400, 400);
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 380, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 380, 200, 0));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the positive button posted before the background is read.
        shadowOf(Looper.getMainLooper()).idle();
        int picked = background(a, R.id.v_phone_storm_light_bg);
        // The touch must have changed the colour away from green, and the background must equal
        // what the wheel reports as selected.
        assertNotEquals(Color.GREEN, picked);
        assertEquals(wheel.getSelectedColor(), picked);

        a.findViewById(R.id.rb_phone_storm_light_color).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(picked, background(a, R.id.v_phone_storm_light_bg));
    }

    @Test
    public void clapperboardKeepsTypedFieldAndPlaysOnVolumeDown() {
        // Every data source gets a 200 ms duration and no preparation delay, so the shadow player
        // can prepare it at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // The one-element array lets the lambda hand out the player; if several are created, the
        // last one is kept.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        ActivityController<ClapStickActivity> first = open(R.id.ll_tool_clip_board, ClapStickActivity.class);
        ClapStickActivity a = first.get();
        a.findViewById(R.id.rl_clap_scene).performClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(edit.getWindow().getDecorView(), EditText.class)).setText("12A");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        a.findViewById(R.id.rl_clap_scene).performClick();
        AlertDialog cancelled = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(cancelled.getWindow().getDecorView(), EditText.class)).setText("99");
        // The text 99 is typed but cancelled, so the check after reopening shows that only the
        // confirmed 12A was stored.
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        first.pause().stop().destroy();

        ActivityController<ClapStickActivity> second = open(R.id.ll_tool_clip_board, ClapStickActivity.class);
        ClapStickActivity b = second.get();
        assertEquals("12A", ((TextView) b.findViewById(R.id.tv_clap_scene)).getText().toString());
        // The date must read as three dot-separated pairs of digits.
        assertTrue(((TextView) b.findViewById(R.id.tv_clap_date)).getText().toString().matches("\\d\\d\\.\\d\\d\\.\\d\\d"));
        // Called directly on the activity, so only this handler is tested, not key dispatch.
        b.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // Lets any posted prepare or start run before the player is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player[0].isPlaying());
    }
}
