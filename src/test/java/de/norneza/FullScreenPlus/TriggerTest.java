/*
 * Runs FullscreenService in Robolectric and presses its overlay trigger buttons with synthetic
 * touch sequences. Each test first writes button preferences, then calls startFullscreen and
 * records the length of suapi.log as a mark. It then checks what each gesture caused: the exact
 * lines appended to the log since the mark, click sounds counted by SoundShadow, the last
 * vibration length, and queued service and activity starts. Buttons and panels are found among the
 * views the shadow window manager holds. The @After method tears the service, root helper and
 * shell down so the next test starts clean.
 */
package de.norneza.FullScreenPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import de.norneza.FullScreenPlus.recent.RecentAppsContainerView;
import de.norneza.FullScreenPlus.view.ActionButtonView;
import de.norneza.FullScreenPlus.view.NotificationContainerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The trigger buttons, their gestures, actions and feedback. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TriggerTest.SoundShadow.class)
public class TriggerTest {
    /** Counts the click sounds played for feedback. */
    @Implements(AudioManager.class)
    public static class SoundShadow extends ShadowAudioManager {
        /**
         * Static, so the count does not depend on which AudioManager instance played the sound;
         * tests reset it to 0 right after startFullscreen.
         */
        static int clicks;

        @Implementation
        protected void playSoundEffect(int effect) {
            // Replaces playback with a count, so any effect type counts as one click.
            clicks++;
        }
    }

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Writes to these preferences must be committed before startFullscreen so the service reads
     * them; later writes are used to test that values are read again while running.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    static void waitFor(BooleanSupplier done) {
        // Polls up to 500 times, idling the main looper and sleeping 20 ms each time, so the wait
        // lasts about 10 s at most; the sleep lets work on other threads advance in real time.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { }
        }
        // Checks once more after the loop, so a condition that never held fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    static ServiceController<FullscreenService> service;

    /** Starts FullscreenService with command 300, as the activity does, until fullscreen is on. */
    static void startFullscreen() {
        // These service statics outlive a test, so they are reset before each start.
        FullscreenService.running = false;
        FullscreenService.pendingIntent = null;
        FullscreenService.currentState = 0;
        // as after the first start, so the sizes are not migrated
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("preferences_version", 3).commit();
        // The command 300 extra goes into the start intent; create runs before startCommand, with
        // flags 0 and start id 1.
        service = Robolectric.buildService(FullscreenService.class, new Intent().putExtra("command", 300))
                .create().startCommand(0, 1);
        // Both conditions must hold: the service state reaches 2 and the log's last line is "104
        // 1".
        waitFor(() -> FullscreenService.currentState == 2 && suLog().endsWith("104 1\n"));
    }

    /** The root helper and shell are static: each test starts its own in its own files dir. */
    static void stopFullscreen() throws Exception {
        // Guarded because a test can fail before startFullscreen assigns the controller.
        if (service != null) service.destroy();
        service = null;
        // Order: the service is destroyed first, then the root helper is closed, then the shell is
        // set to state 9 if it is not there yet, and finally posted callbacks run so none of them
        // leak into the next test.
        new SuApiManager(RuntimeEnvironment.getApplication()).close();
        if (ShellManager.state != 9) ShellManager.setState(9);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> List<T> windows(Class<T> type) {
        List<T> list = new ArrayList<>();
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // getViews holds only the views added through this WindowManager, so the result is the
        // overlay windows of the given type.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(v)) list.add(type.cast(v));
        }
        return list;
    }

    static View button(int gravity) {
        for (View v : windows(ActionButtonView.class)) {
            // Only visible buttons match, and the gravity must equal the combined flags exactly,
            // so BOTTOM|LEFT finds the LOWER_LEFT button but not a button at BOTTOM alone.
            if (v.getVisibility() == View.VISIBLE && ((WindowManager.LayoutParams) v.getLayoutParams()).gravity == gravity) return v;
        }
        throw new AssertionError("no button at " + gravity);
    }

    static void touch(View v, int action, float x, float y) {
        // Down time 0 and meta state 0; the event is recycled after dispatch and the looper is
        // idled so handlers posted by the view run before the next step.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap, or a swipe by dx. */
    static void swipe(View v, float dx) {
        // All three events share y = 5, so dx 0 gives a tap at one point and a nonzero dx a
        // horizontal move.
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_MOVE, 5 + dx, 5);
        touch(v, MotionEvent.ACTION_UP, 5 + dx, 5);
    }

    /** What the root helper has read so far. */
    static String suLog() {
        try {
            File dir = RuntimeEnvironment.getApplication().getFilesDir();
            // Reads the whole file each call; a missing file falls into the catch and reads as
            // empty, so waiting simply continues.
            return new String(Files.readAllBytes(new File(dir, "suapi.log").toPath()));
        } catch (Exception e) {
            return "";
        }
    }

    /** Waits until exactly these commands have reached the root helper since mark. */
    static void assertSent(int mark, String... lines) {
        // For "101 4" and "101 24" the expected text is "101 4\n101 24\n", 13 chars.
        String expected = lines.length == 0 ? "" : String.join("\n", lines) + "\n";
        // Waits until at least mark + 13 chars exist, then compares the exact suffix, so an extra
        // or different command fails the equality.
        waitFor(() -> suLog().length() >= mark + expected.length());
        assertEquals(expected, suLog().substring(mark));
    }

    static Intent lastStartedService() {
        Intent last = null;
        // Drains the queue of started services and keeps the last one, so the queue is empty
        // afterwards.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) last = i;
        return last;
    }

    @After
    public void stop() throws Exception {
        stopFullscreen();
    }

    @Test
    public void buttonsStandAtTheirCornersAndRunTheirActions() {
        // The recent tasks list this app's task first and previous second; the test expects the
        // last-app action to start previous.
        ComponentName previous = new ComponentName("org.example.prev", "org.example.prev.Main");
        ComponentName chosen = new ComponentName("org.example.app", "org.example.app.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(previous);
        ActivityManager.RecentTaskInfo current = new ActivityManager.RecentTaskInfo();
        current.baseIntent = new Intent().setComponent(new ComponentName(app, FullScreenActivity.class));
        ActivityManager.RecentTaskInfo last = new ActivityManager.RecentTaskInfo();
        last.baseIntent = new Intent().setComponent(previous);
        last.id = -1;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(Arrays.asList(current, last));
        prefs.edit().putInt("pref_btn_size", 40).putInt("pref_btn_long_timeout", 100)
                .putString("pref_btn1_position", "LOWER_LEFT").putString("pref_btn2_position", "UPPER_RIGHT")
                .putString("pref_btn1_short_click_action", "1").putString("pref_btn1_long_click_action", "58")
                .putString("pref_btn1_swipe_action", "4").putString("pref_btn2_short_click_action", "8")
                .putString("pref_btn2_long_click_action", "100").putString("pref_btn2_swipe_action", "3")
                .putString("pref_btn2_long_click_action_extra_app", chosen.flattenToString())
                .putInt("pref_btn_feedback_click", 1).putInt("pref_btn_feedback_longclick", 2)
                .putInt("pref_btn_feedback_vibe_time", 30).commit();
        startFullscreen();
        int mark = suLog().length();
        SoundShadow.clicks = 0;

        View b1 = button(Gravity.BOTTOM | Gravity.LEFT);
        View b2 = button(Gravity.TOP | Gravity.RIGHT);
        // 40 dp converted at the display density and rounded: at density 1.5, 60 + 0.5 truncates
        // to 60 px.
        assertEquals((int) (40 * app.getResources().getDisplayMetrics().density + 0.5f), b1.getLayoutParams().width);
        // tap: back, with a click sound
        swipe(b1, 0);
        assertSent(mark, "101 4");
        assertEquals(1, SoundShadow.clicks);
        // long press: volume up, with vibration
        touch(b1, MotionEvent.ACTION_DOWN, 5, 5);
        // "101 4\n" is 6 chars, so any further byte means the hold command, set to fire after 100
        // ms, has started to arrive.
        waitFor(() -> suLog().length() > mark + 6);
        touch(b1, MotionEvent.ACTION_UP, 5, 5);
        assertSent(mark, "101 4", "101 24");
        assertEquals(30, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Still 1: long-press feedback 2 vibrates without sound, while tap feedback 1 only plays a
        // sound.
        assertEquals(1, SoundShadow.clicks);
        // swipe: toggle fullscreen
        swipe(b1, 200);
        // The swipe action starts the service again with command 301 instead of writing to the
        // log.
        assertEquals(301, lastStartedService().getIntExtra("command", 0));

        // button 2: last app, launch app, recent apps at its corner
        shadowOf(app).clearNextStartedActivities();
        swipe(b2, 0);
        assertEquals(previous, shadowOf(app).getNextStartedActivity().getComponent());
        touch(b2, MotionEvent.ACTION_DOWN, 5, 5);
        // Peeking does not consume the start, so the assertion below still reads it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        touch(b2, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(chosen, shadowOf(app).getNextStartedActivity().getComponent());
        swipe(b2, -200);
        // Only one recents container is expected among the windows, so the first one is used.
        View recents = windows(RecentAppsContainerView.class).get(0);
        assertEquals(View.VISIBLE, recents.getVisibility());
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((WindowManager.LayoutParams) recents.getLayoutParams()).gravity);
        // with a panel open, a tap only closes it
        swipe(b1, 0);
        assertEquals(View.GONE, recents.getVisibility());
        // With the panel already closed, this second tap runs the back action again.
        swipe(b1, 0);
        assertSent(mark, "101 4", "101 24", "101 4");
        // Changed while running: the next swipe on button 2 opens notifications without restarting
        // the service.
        prefs.edit().putString("pref_btn2_swipe_action", "5").commit();
        swipe(b2, -200);
        View notifications = windows(NotificationContainerView.class).get(0);
        assertEquals(View.VISIBLE, notifications.getVisibility());
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((WindowManager.LayoutParams) notifications.getLayoutParams()).gravity);
        swipe(b1, 0);
        assertEquals(View.GONE, notifications.getVisibility());
        swipe(b1, 0);
        assertSent(mark, "101 4", "101 24", "101 4", "101 4");
    }

    @Test
    public void gestureThresholdsTellTapHoldAndSwipeApart() {
        prefs.edit().putInt("pref_btn_long_timeout", 400).putString("pref_btn1_short_click_action", "1")
                .putString("pref_btn1_long_click_action", "6").putString("pref_btn1_swipe_action", "2").commit();
        startFullscreen();
        int mark = suLog().length();
        View b1 = button(Gravity.BOTTOM | Gravity.LEFT);
        // Three touch slops; at a scaled slop of 8 that is 24 px, so dx 24 is a tap and dx 26 is
        // neither.
        int slop = ViewConfiguration.get(app).getScaledTouchSlop() * 3;

        swipe(b1, slop);                     // within the slop: still a tap
        swipe(b1, slop + 2);                 // past the slop: neither tap nor swipe
        touch(b1, MotionEvent.ACTION_DOWN, 5, 5);     // past twice the slop: one swipe
        // The first move is 2 + 2*slop down, past twice the slop; the second goes further, yet
        // only one swipe is sent.
        touch(b1, MotionEvent.ACTION_MOVE, 5, 7 + 2 * slop);
        touch(b1, MotionEvent.ACTION_MOVE, 5, 9 + 4 * slop);
        touch(b1, MotionEvent.ACTION_UP, 5, 9 + 4 * slop);
        // Only the tap at dx = slop and the vertical swipe are logged; the dx = slop + 2 gesture
        // sends nothing.
        assertSent(mark, "101 4", "101 3");
        touch(b1, MotionEvent.ACTION_DOWN, 5, 5);     // held: the hold action, and no tap on lift
        // "101 4\n101 3\n" is 12 chars, so any longer log means the hold action is arriving.
        waitFor(() -> suLog().length() > mark + 12);
        touch(b1, MotionEvent.ACTION_UP, 5, 5);
        // This tap is the last "101 4"; lifting the held finger above adds no tap.
        swipe(b1, 0);
        assertSent(mark, "101 4", "101 3", "101 82", "101 4");
    }

    @Test
    public void unknownActionsFallBackToNoneAndFeedbackFollowsItsBits() {
        ActionList actions = new ActionList(app);
        // An action id that is not known maps to type 0.
        assertEquals(0, actions.findAction("42").getType());
        prefs.edit().putString("pref_btn1_long_click_action", "42").putString("pref_btn1_swipe_action", "59")
                .putInt("pref_btn_feedback_click", 3).putInt("pref_btn_feedback_swipe", 2)
                .putInt("pref_btn_feedback_longclick", 3).putInt("pref_btn_feedback_vibe_time", 11)
                .putInt("pref_btn_long_timeout", 100).commit();
        startFullscreen();
        int mark = suLog().length();
        SoundShadow.clicks = 0;
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        View b1 = button(Gravity.BOTTOM | Gravity.LEFT);

        swipe(b1, 0);                        // unset tap: back; bits 1 and 2
        assertSent(mark, "101 4");
        assertEquals(1, SoundShadow.clicks);
        assertEquals(11, shadowOf(vibrator).getMilliseconds());
        // A new vibration time tells later vibrations apart from the earlier one of 11 ms.
        prefs.edit().putInt("pref_btn_feedback_vibe_time", 22).commit();
        touch(b1, MotionEvent.ACTION_DOWN, 5, 5);     // unknown hold action: nothing, no feedback
        // The unknown action writes nothing to wait on, so a fixed 300 ms sleep passes the 100 ms
        // hold timeout.
        try { Thread.sleep(300); } catch (InterruptedException e) { }
        touch(b1, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(1, SoundShadow.clicks);
        // Still 11 ms: the hold caused no vibration, even with hold feedback set to 3.
        assertEquals(11, shadowOf(vibrator).getMilliseconds());
        swipe(b1, 200);                      // swipe: volume down, bit 2 only
        assertSent(mark, "101 4", "101 25");
        assertEquals(1, SoundShadow.clicks);
        // 22 ms with no new click shows the swipe vibrated using the current time and played no
        // sound.
        assertEquals(22, shadowOf(vibrator).getMilliseconds());
    }
}
