/*
 * Drives FullScreenActivity, which the tests call the launcher, through Robolectric: start() waits
 * for the root check, then the tests find preference rows by key, click or change their widgets,
 * and check what lands in the default shared preferences. Other tests cover the preferences
 * migration, the start-up dialogs for an old API level, an old app and licence answers, the
 * warnings for accessibility and disabled buttons, and the menu's info and log dialogs. The
 * licence fields and logging are static, so reset() clears them around each test. Started services
 * and activities are read back from the shadows one at a time.
 */
package de.norneza.FullScreenPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import de.norneza.FullScreenPlus.notification.NotificationService;
import de.norneza.FullScreenPlus.view.ColorPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private FullScreenActivity activity;
    private SharedPreferences prefs;

    /** No licence answer and no logging, before and after each test. */
    @Before
    @After
    public void reset() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        FullscreenService.apiLevel = 0;
        FullscreenService.notRunning = false;
        DebugLog.setLoggingEnabled(false);
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms, which runs posted work that is due by then,
        // including short delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Starts the launcher and waits until the root shell has answered. */
    private void start() throws InterruptedException {
        activity = Robolectric.buildActivity(FullScreenActivity.class).setup().get();
        // Polls for up to 2000 rounds of 10 ms real time, about 20 s, idling each round so
        // main-looper work can close the dialog.
        for (int i = 0; i < 2000 && activity.rootDialog.isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(activity.rootDialog.isShowing());
    }

    private Intent nextService() {
        // Takes the next service start the application recorded, so each call consumes one; it is
        // null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private ListView list() {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private int position(String key) {
        ListAdapter adapter = list().getAdapter();
        // Only Preference items are matched and other adapter items are skipped; a missing key
        // fails with the key as the message.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey()))
                return i;
        }
        throw new AssertionError(key);
    }

    /** The bound row of a preference, scrolled into view. */
    private View row(String key) {
        int pos = position(key);
        // Selecting the position scrolls the list so the row is laid out; the child index is the
        // position minus the first visible one.
        list().setSelection(pos);
        idle();
        return list().getChildAt(pos - list().getFirstVisiblePosition());
    }

    private void click(String key) {
        // Clicking through the list runs the preference's own click handling, and idling lets what
        // it posts finish.
        list().performItemClick(null, position(key), 0);
        idle();
    }

    /**
     * Sets the row's spinner to a position and idles so the selection listener has run before the
     * stored value is read.
     */
    private void pick(String key, int item) {
        ((Spinner) row(key).findViewById(R.id.itemSpinner)).setSelection(item);
        idle();
    }

    /** The showing message dialog with this title, or null. */
    private AlertDialog dialog(CharSequence title) {
        // Every dialog shown so far is listed, so only one that is still showing with this title
        // is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog
                    && title.equals(((ShadowAlertDialog) shadowOf(d)).getTitle().toString()))
                return (AlertDialog) d;
        }
        return null;
    }

    private AlertDialog dialog(int titleRes) {
        return dialog(activity.getString(titleRes));
    }

    private static void press(AlertDialog d, int which) {
        // Also asserts that the button closed the dialog.
        d.getButton(which).performClick();
        idle();
        assertFalse(d.isShowing());
    }

    private static List<String> labels(ListView apps) {
        List<String> result = new ArrayList<String>();
        // getView with no recycled view builds each row, so rows off screen are included.
        for (int i = 0; i < apps.getAdapter().getCount(); i++)
            result.add(((TextView) apps.getAdapter().getView(i, null, apps).findViewById(R.id.text1)).getText().toString());
        return result;
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        // Depth-first: the first match in child order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    private static void install(String packageName, String label, long installTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Zeta, installed at 1L << 50 ms, comes first in the newest-first sort below.
        info.firstInstallTime = installTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void startWithRootStartsFullscreenAndWithoutShowsRootDialog() throws Exception {
        // After start the stored preferences version is 3, fullscreen was started with command
        // 300, and with root there is no root dialog.
        start();
        assertEquals(3, prefs.getInt("preferences_version", 0));
        Intent intent = nextService();
        assertEquals(FullscreenService.class.getName(), intent.getComponent().getClassName());
        assertEquals(300, intent.getIntExtra("command", 0));
        assertNull(dialog(R.string.dialog_no_root_title));

        // Root denied: the shared shell is closed first, so su is asked again, and it refuses.
        ShellManager.setState(9);
        File deny = new File(System.getenv("SU_DENY_FILE"));
        deny.createNewFile();
        try {
            start();
        } finally {
            deny.delete();
        }
        // With su refused, no service starts and the no-root dialog shows.
        assertNull(nextService());
        press(dialog(R.string.dialog_no_root_title), DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void migrationRunsItsStepsFromTheStoredVersion() {
        // With no version stored, every migration step runs on these old keys.
        prefs.edit().putInt("pref_btn_size", 3).putString("pref_btn_position", "UPPER_LEFT")
                .putString("pref_btn2_swipe_action_extra", "pie;1;100-a/b").putInt("pref_btn_opacity", 100)
                .putInt("pref_btn_color_pressed", 0x12345678).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("advert", 0).edit().putInt("clickctr", 7).commit();
        PrefsMigration.migratePreferences(RuntimeEnvironment.getApplication());
        // A size of 3 becomes 36.
        assertEquals(36, prefs.getInt("pref_btn_size", 0));
        // The click counter from the separate "advert" file is copied under
        // "advert_plus_clickctr".
        assertEquals(7, prefs.getInt("advert_plus_clickctr", 0));
        assertEquals("UPPER_LEFT", prefs.getString("pref_btn1_position", null));
        assertFalse(prefs.contains("pref_btn_position"));
        // The pie string's items after "pie" are numbered by place: "1" becomes "01-1" and
        // "100-a/b" becomes "02-100-a/b".
        assertEquals(new HashSet<String>(Arrays.asList("01-1", "02-100-a/b")),
                prefs.getStringSet("pref_btn2_swipe_action_extra_pie_actions", null));
        // The normal colour is the resource colour with its alpha forced to 0xFF, while the stored
        // pressed colour keeps its own alpha, 0x12.
        assertEquals(0xFF000000 | (0xFFFFFF & color(R.color.touch_area_normal)), prefs.getInt("pref_btn_color_normal", 0));
        assertEquals(0x12345678, prefs.getInt("pref_btn_color_pressed", 0));

        // From version 2 only the colour step runs; version 3 is left alone.
        prefs.edit().clear().putInt("preferences_version", 2).putInt("pref_btn_size", 3).commit();
        PrefsMigration.migratePreferences(RuntimeEnvironment.getApplication());
        // From version 2 the size stays 3, and only the colour step runs.
        assertEquals(3, prefs.getInt("pref_btn_size", 0));
        assertTrue(prefs.contains("pref_btn_color_normal"));
        prefs.edit().clear().putInt("preferences_version", 3).commit();
        PrefsMigration.migratePreferences(RuntimeEnvironment.getApplication());
        // At version 3 nothing is written.
        assertFalse(prefs.contains("pref_btn_color_normal"));
    }

    private static int color(int res) {
        return RuntimeEnvironment.getApplication().getResources().getColor(res);
    }

    @Test
    public void eachPreferenceStoresUnderItsKey() throws Exception {
        install("com.example.zeta", "Zeta", 1L << 50);
        start();
        nextService();

        // seek bars: a key press moves each one step
        String[] bars = {"pref_btn_size", "pref_btn_long_timeout", "pref_btn_feedback_vibe_time", "pref_tweak_wallpaper_delay"};
        // One DPAD_RIGHT step from each bar's starting value gives these stored values, in the
        // order of bars.
        int[] moved = {48, 550, 90, 100};
        for (int i = 0; i < bars.length; i++) {
            ((SeekBar) row(bars[i]).findViewById(R.id.seekbar))
                    .onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            assertEquals(bars[i], moved[i], prefs.getInt(bars[i], 0));
        }

        // spinners, two-state spinner and extra spinner
        pick("pref_btn1_position", 4);
        assertEquals("UPPER_RIGHT", prefs.getString("pref_btn1_position", null));
        pick("pref_btn2_position", 3);
        assertEquals("LOWER_RIGHT", prefs.getString("pref_btn2_position", null));
        // The two-state spinner starts false; position 0 stores true.
        assertFalse(prefs.getBoolean("pref_base_monitor_blacklist", true));
        pick("pref_base_monitor_blacklist", 0);
        assertTrue(prefs.getBoolean("pref_base_monitor_blacklist", false));
        String[] actions = {"pref_btn1_short_click_action", "pref_btn1_long_click_action", "pref_btn1_swipe_action",
                "pref_btn2_short_click_action", "pref_btn2_long_click_action", "pref_btn2_swipe_action"};
        // Position 9 in every action spinner stores "50", so positions and stored values differ.
        for (String key : actions) {
            pick(key, 9);
            assertEquals(key, "50", prefs.getString(key, null));
        }

        // multi check boxes: each label flips its bit
        String[] feedback = {"pref_btn_feedback_click", "pref_btn_feedback_longclick", "pref_btn_feedback_swipe"};
        // Child 1 is the second label, which flips bit 1 of the stored int.
        for (String key : feedback)
            ((ViewGroup) row(key).findViewById(android.R.id.widget_frame)).getChildAt(1).performClick();
        // Flipping bit 1 gives 3, 0 and 2, so the three started at 1, 2 and 0.
        assertEquals(3, prefs.getInt("pref_btn_feedback_click", 0));
        assertEquals(0, prefs.getInt("pref_btn_feedback_longclick", -1));
        assertEquals(2, prefs.getInt("pref_btn_feedback_swipe", 0));
        // each row shows just its two labels, ticked as stored
        for (String key : feedback) {
            ViewGroup items = (ViewGroup) row(key).findViewById(android.R.id.widget_frame);
            assertEquals(key, 2, items.getChildCount());
            // Bit n of the stored value decides whether label n is ticked.
            for (int bit = 0; bit < 2; bit++)
                assertEquals(key, (prefs.getInt(key, 0) >> bit & 1) == 1, ((CheckedTextView) items.getChildAt(bit)).isChecked());
        }

        // toggles; the three the service holds are re-applied with command 101
        String[] toggles = {"pref_base_notification", "pref_tweak_hide_notification_icon", "pref_base_monitor", "pref_tweak_alternative_mode"};
        // Each toggle starts false and a click stores true; alternative mode starts no service,
        // and the other three send 101.
        for (String key : toggles) {
            click(key);
            assertTrue(key, prefs.getBoolean(key, false));
            Intent intent = nextService();
            assertEquals(key, key.equals("pref_tweak_alternative_mode") ? null : (Integer) 101,
                    intent == null ? null : (Integer) intent.getIntExtra("command", 0));
        }

        // colour picker: the picked colour and the presets under the preset key
        click("pref_btn_color_pressed");
        // The latest dialog is the colour picker just opened.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView pickerView = find(picker.getWindow().getDecorView(), ColorPickerView.class);
        // a scrolling parent offers no height: the picker still lays out
        pickerView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(pickerView.getMeasuredHeight() > 0);
        pickerView.setCurrentColor(0xFF102030);
        // OK stores the picked colour, after which preset slot 2 holds the pressed colour from
        // resources.
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0xFF102030, prefs.getInt("pref_btn_color_pressed", 0));
        assertEquals(color(R.color.touch_area_pressed), prefs.getInt("pref_btn_color_preset2", 0));

        // app pickers: launchable apps and the lockscreen, all apps, newest first; package names
        click("pref_base_monitored_apps");
        AlertDialog apps = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView appList = (ListView) apps.findViewById(R.id.prefAppsListView);
        // At first only launchable apps, here this one, and the Lockscreen entry are listed; Zeta
        // has no launcher entry.
        assertEquals(Arrays.asList("FullScreenPlus", "Lockscreen"), labels(appList));
        // Switching to all apps adds Zeta.
        apps.findViewById(R.id.prefAppsListViewShowAppsSwitch).findViewById(R.id.textSelectEntry2).performClick();
        assertEquals(Arrays.asList("FullScreenPlus", "Lockscreen", "Zeta"), labels(appList));
        // Sorting newest first puts Zeta at the top.
        apps.findViewById(R.id.prefAppsListViewSortAppsSwitch).findViewById(R.id.textSelectEntry2).performClick();
        assertEquals("Zeta", labels(appList).get(0));
        appList.performItemClick(null, labels(appList).indexOf("Lockscreen"), 0);
        appList.performItemClick(null, labels(appList).indexOf("Zeta"), 0);
        press(apps, DialogInterface.BUTTON_POSITIVE);
        // The lockscreen is stored as "__LOCKSCREEN" and an app by its package name.
        assertEquals(new HashSet<String>(Arrays.asList("__LOCKSCREEN", "com.example.zeta")),
                prefs.getStringSet("pref_base_monitored_apps", null));
        // Row 0 of each of the other two pickers is this app, which is stored by package name.
        for (String key : new String[] {"pref_notification_blacklist", "pref_recent_blacklist"}) {
            click(key);
            apps = (AlertDialog) ShadowDialog.getLatestDialog();
            ((ListView) apps.findViewById(R.id.prefAppsListView)).performItemClick(null, 0, 0);
            press(apps, DialogInterface.BUTTON_POSITIVE);
            assertEquals(key, new HashSet<String>(Arrays.asList("de.norneza.FullScreenPlus")), prefs.getStringSet(key, null));
        }
    }

    @Test
    public void pieAndAppActionsOpenTheirExtraSettings() throws Exception {
        start();
        // the pie (7) opens the editor for this gesture at once, and again from the extra image
        pick("pref_btn2_long_click_action", 7);
        assertPieEditor(shadowOf(activity).getNextStartedActivity());
        View extra = row("pref_btn2_long_click_action").findViewById(R.id.extraImage);
        assertEquals(View.VISIBLE, extra.getVisibility());
        // The extra image, now visible, opens the same editor.
        extra.performClick();
        assertPieEditor(shadowOf(activity).getNextStartedActivity());

        // launch app (100) opens the app picker, which stores the key + "_extra_app"
        pick("pref_btn1_short_click_action", 20);
        AlertDialog apps = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ListView) apps.findViewById(R.id.prefAppsListView)).performItemClick(null, 0, 0);
        press(apps, DialogInterface.BUTTON_POSITIVE);
        assertEquals("de.norneza.FullScreenPlus/de.norneza.FullScreenPlus.FullScreenActivity",
                prefs.getString("pref_btn1_short_click_action_extra_app", null));

        // other actions have no extra
        pick("pref_btn2_long_click_action", 1);
        assertEquals(View.INVISIBLE, row("pref_btn2_long_click_action").findViewById(R.id.extraImage).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void assertPieEditor(Intent intent) {
        // keyPrefix is the gesture's key plus "_extra_", the prefix under which PieTest reads
        // pie_actions.
        assertEquals(PieSettingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("pref_btn2_long_click_action_extra_", intent.getStringExtra("keyPrefix"));
    }

    @Test
    public void startDialogsForOldApiOldAppAndLicence() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Faking SDK 10 through reflection makes start show the wrong-API dialog; finally restores
        // the real level so later code sees it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
        try {
            start();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        press(dialog(R.string.dialog_wrong_api_title), DialogInterface.BUTTON_NEGATIVE);
        // With a too-old API only that dialog shows.
        assertNull(dialog(R.string.dialog_uninstall_fullscreen_title));
        assertNull(dialog(R.string.dialog_license_invalid_title));

        // the old app installed, and the licence refused as not licensed (1911)
        install("com.example.FullScreen", "FullScreen", 0);
        // The answer is kept in static fields, so it carries into the next start.
        new RetryScheduler(null).b(1911);
        start();
        assertNull(dialog(R.string.dialog_wrong_api_title));
        // Uninstall opens the app details page for the old package.
        press(dialog(R.string.dialog_uninstall_fullscreen_title), DialogInterface.BUTTON_POSITIVE);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.FullScreen", details.getDataString());
        press(dialog(R.string.dialog_license_invalid_title), DialogInterface.BUTTON_POSITIVE);
        // The licence dialog's positive button opens the store page through a market URI.
        assertEquals("market://details?id=com.example.FullScreenPlus", shadowOf(activity).getNextStartedActivity().getDataString());

        // any other refusal is a licence error
        new RetryScheduler(null).c(5);
        // As the comment above says, 5 is some other refusal, so the error dialog shows in place
        // of the invalid-licence one.
        start();
        assertNull(dialog(R.string.dialog_license_invalid_title));
        press(dialog(R.string.dialog_license_error_title), DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void accessibilityAndKioskWarnings() throws Exception {
        // notifications (5) without the accessibility service (another test may have left one)
        Robolectric.setupService(NotificationService.class).onUnbind(null);
        start();
        // Swipe action position 5, notifications, needs the accessibility service, so a dialog
        // offers its settings.
        pick("pref_btn1_swipe_action", 5);
        press(dialog(R.string.dialog_accessibility_title), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // only a change that leaves both buttons disabled warns (button 2 starts disabled)
        pick("pref_btn2_position", 1);
        // Button 2 was enabled first, so disabling button 1 still leaves one button, and there is
        // no warning.
        pick("pref_btn1_position", 0);
        assertNull(dialog(R.string.dialog_kioskwarning_title));
        // Disabling button 2 as well warns; the negative button keeps the choice.
        pick("pref_btn2_position", 0);
        press(dialog(R.string.dialog_kioskwarning_title), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("DISABLED", prefs.getString("pref_btn2_position", null));
    }

    @Test
    public void menuOpensInfoDialogsAndTheLog() throws Exception {
        start();
        int[] titles = {R.string.dialog_info_title, R.string.dialog_contact_title, R.string.dialog_plus_info_title};
        for (int i = 0; i < titles.length; i++) {
            // Menu items 8 to 10 open the info, contact and plus-info dialogs.
            assertTrue(shadowOf(activity).clickMenuItem(8 + i));
            press(dialog(titles[i]), DialogInterface.BUTTON_NEGATIVE);
        }

        // logging on, then a new root shell: its output is in the log
        shadowOf(activity).clickMenuItem(0);
        // Item 0 opens the logging dialog; ticking its box turns logging on.
        AlertDialog log = dialog("Logging");
        ((CheckBox) log.findViewById(R.id.checkBox1)).performClick();
        press(log, DialogInterface.BUTTON_NEGATIVE);
        // Closing the shell makes start() open a new one, whose check is then logged.
        ShellManager.setState(9);
        start();
        shadowOf(activity).clickMenuItem(0);
        log = dialog("Logging");
        TextView text = (TextView) log.findViewById(R.id.textView1);
        // The log holds only the shell check line.
        assertEquals("ShellCheck\n", text.getText().toString());
        // button1 clears the log.
        log.findViewById(R.id.button1).performClick();
        assertEquals("", text.getText().toString());
        DebugLog.log("line");
        // The positive button shares the log through a chooser, whose inner intent's text contains
        // the line logged after clearing.
        press(log, DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("\nline\n"));
    }
}
