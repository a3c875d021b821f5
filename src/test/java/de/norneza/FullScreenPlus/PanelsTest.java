/*
 * Drives the recent apps panel, the notification service, its presenter and the notification panel
 * end to end under Robolectric. Several things are shared across tests. TriggerTest supplies the
 * window lookup, touches, polling and the su command log. The events file feeds the notification
 * service's shell. The static shellUp flag lets later tests reuse the shell the first connect
 * started. Notification checks poll with waitListed, because event lines reach the service from
 * the shell's stream and not within the call that wrote them.
 */
package de.norneza.FullScreenPlus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RemoteViews;
import android.widget.TextView;

import de.norneza.FullScreenPlus.notification.NotificationEvent;
import de.norneza.FullScreenPlus.notification.NotificationInfo;
import de.norneza.FullScreenPlus.notification.NotificationPanel;
import de.norneza.FullScreenPlus.notification.NotificationPresenter;
import de.norneza.FullScreenPlus.notification.NotificationService;
import de.norneza.FullScreenPlus.notification.ShellMonitor;
import de.norneza.FullScreenPlus.recent.RecentAppItem;
import de.norneza.FullScreenPlus.recent.RecentAppsContainerView;
import de.norneza.FullScreenPlus.recent.RecentPanelWindow;
import de.norneza.FullScreenPlus.view.NotificationContainerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The recent apps panel, the notification service and its panel. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PanelsTest.TaskShadow.class)
public class PanelsTest {
    /** Records the task brought to the front. */
    @Implements(ActivityManager.class)
    public static class TaskShadow extends ShadowActivityManager {
        /**
         * Static so the test can read it without reaching the shadow instance. It is never reset,
         * so each test reads it only right after a tap that sets it.
         */
        static int front;

        @Implementation
        protected void moveTaskToFront(int taskId, int flags) {
            front = taskId;
        }
    }

    /** The events buffer the logcat stand-in streams (stubs/bin/logcat). */
    static final File EVENTS = new File(System.getenv("LOGCAT_EVENTS_FILE"));
    /** The root shell's monitor is one per process: it is started once and kept for every test. */
    static boolean shellUp;

    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void closeRootHelper() throws Exception {
        // JUnit runs this after every test, including failed ones, so the fullscreen stop is never
        // skipped.
        TriggerTest.stopFullscreen();
    }

    static <T extends View> T window(Class<T> type) {
        // Takes the newest window of the type. When none is open, get(-1) throws.
        List<T> all = TriggerTest.windows(type);
        return all.get(all.size() - 1);
    }

    /** The list's rows once its window has laid it out (a pending layout would replace them). */
    static List<View> rows(ViewGroup list) {
        // Posted work, such as adapter updates, runs before the measure. Otherwise a later layout
        // could swap the rows out.
        shadowOf(Looper.getMainLooper()).idle();
        View root = list.getRootView();
        // A ListView only has child rows after layout, so the root is measured and laid out at a
        // fixed 480 by 800.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        List<View> rows = new ArrayList<>();
        // This is a snapshot, so the tests call rows again after every change to the list.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static void swipe(View row, float dx) {
        TriggerTest.touch(row, MotionEvent.ACTION_DOWN, 10, 10);
        // With dx 150 the row sees moves at x 47.5 and 160 before the lift at 160.
        TriggerTest.touch(row, MotionEvent.ACTION_MOVE, 10 + dx / 4, 10);
        TriggerTest.touch(row, MotionEvent.ACTION_MOVE, 10 + dx, 10);
        TriggerTest.touch(row, MotionEvent.ACTION_UP, 10 + dx, 10);
    }

    static void menu(View row, int itemId) {
        // Clearing the latest popup first means a long click that opens no menu leaves null, not
        // an earlier popup.
        ShadowPopupMenu.setLatestPopupMenu(null);
        row.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        // The item click listener is invoked directly, so the popup never has to be shown.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    // ---- recent apps panel

    static ActivityManager.RecentTaskInfo task(ComponentName c, int id, int persistentId) {
        ActivityManager.RecentTaskInfo t = new ActivityManager.RecentTaskInfo();
        t.baseIntent = new Intent().setComponent(c);
        // Traced through the test, id is what a tap passes to moveTaskToFront (5 for live), and -1
        // marks a task that is started instead. persistentId is what the removal commands carry
        // (55, 66, 77).
        t.id = id;
        t.persistentId = persistentId;
        return t;
    }

    static ComponentName app(String name) {
        // For example, "live" becomes org.example.live/org.example.live.Main.
        return new ComponentName("org.example." + name, "org.example." + name + ".Main");
    }

    /** Reports, newest first: this app, live, home, dead, other, hidden (blacklisted). */
    void recentTasks() throws Exception {
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        // MAIN with the HOME and DEFAULT categories lets "home" resolve as a home activity, so the
        // panel labels it as the home screen.
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        for (String name : Arrays.asList("live", "home", "dead", "other", "hidden")) {
            // The activities are registered so the components resolve. A row whose package has
            // gone fails to start, as the end of the first test shows.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(app(name));
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(app("home"), home);
        // commit writes synchronously, so the panel reads the blacklist at once.
        prefs.edit().putStringSet("pref_recent_blacklist", Collections.singleton("org.example.hidden")).commit();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(Arrays.asList(
                task(new ComponentName(app, FullScreenActivity.class), 1, 11), task(app("live"), 5, 55),
                task(app("home"), 2, 22), task(app("dead"), -1, 66), task(app("other"), -1, 77),
                task(app("hidden"), 9, 99)));
    }

    static List<String> packages(ListView list) {
        List<String> names = new ArrayList<>();
        // Reads the adapter, not the rows, so items not yet laid out still count.
        for (int i = 0; i < list.getCount(); i++) names.add(((RecentAppItem) list.getItemAtPosition(i)).getPackageName());
        return names;
    }

    @Test
    public void recentPanelListsLaunchesRemovesAndBlacklistsTasks() throws Exception {
        recentTasks();
        RecentPanelWindow window = new RecentPanelWindow(app);
        window.show(Gravity.BOTTOM | Gravity.LEFT, 48);
        RecentAppsContainerView panel = window(RecentAppsContainerView.class);
        ListView list = panel.findViewById(R.id.appsListView);
        // newest at the button's end, the home screen beyond it, menu-less
        assertEquals(Arrays.asList("org.example.other", "org.example.dead", "org.example.live", "org.example.home"), packages(list));
        RecentAppItem home = (RecentAppItem) list.getItemAtPosition(3);
        assertEquals(app.getString(R.string.special_app_homescreen), home.getLabel());
        assertFalse(home.isMenuEnabled());

        // a tap brings a live task to the front, starts a dead one, and closes the panel
        rows(list).get(2).performClick();
        assertEquals(5, TaskShadow.front);
        assertFalse(window.isShowing());
        // Every tap closes the panel, so it is shown again before each step.
        window.show(Gravity.BOTTOM | Gravity.LEFT, 48);
        // Row 0 is other, whose id is -1, so its component is started instead.
        rows(list).get(0).performClick();
        assertEquals(app("other"), shadowOf(app).getNextStartedActivity().getComponent());
        assertFalse(window.isShowing());
        // menu: app info
        window.show(Gravity.BOTTOM | Gravity.LEFT, 48);
        menu(rows(list).get(0), R.id.menu_recent_item_inspect);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:org.example.other", details.getDataString());
        assertFalse(window.isShowing());

        window.show(Gravity.BOTTOM | Gravity.LEFT, 48);
        // Only commands logged after this mark are checked.
        int mark = TriggerTest.suLog().length();
        swipe(rows(list).get(2), 150);                                   // live: removed
        // Once live is gone the rows read other, dead, home, so dead is row 1 and other is row 0.
        menu(rows(list).get(1), R.id.menu_recent_item_remove);           // dead
        menu(rows(list).get(0), R.id.menu_recent_item_blacklist);        // other
        // Each item sends one removal command with its persistentId, and blacklisting removes the
        // task as well.
        TriggerTest.assertSent(mark, "103 55", "103 66", "103 77");
        assertTrue(prefs.getStringSet("pref_recent_blacklist", null).contains("org.example.other"));
        // the home screen can neither be swiped away nor has a menu
        ShadowPopupMenu.setLatestPopupMenu(null);
        // After the three removals only home is left, at row 0.
        rows(list).get(0).performLongClick();
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        swipe(rows(list).get(0), 150);
        assertEquals(Arrays.asList("org.example.home"), packages(list));
        // the next show reloads what the system reports, less the blacklist
        window.hide();
        window.show(Gravity.BOTTOM | Gravity.LEFT, 48);
        // The reload drops other, which is now blacklisted. The system still reports live and
        // dead, so both come back.
        assertEquals(Arrays.asList("org.example.dead", "org.example.live", "org.example.home"), packages(list));
        swipe(rows(list).get(0), 60);                                    // short of the remove distance
        assertEquals(3, list.getCount());
        // The short swipe sent nothing: the log since the mark still holds only the three
        // commands.
        TriggerTest.assertSent(mark, "103 55", "103 66", "103 77");
        // an app removed since the panel opened: nothing starts, and the panel closes
        shadowOf(app.getPackageManager()).removePackage("org.example.dead");
        // With activity checking on, starting a component that no longer resolves fails rather
        // than being recorded.
        shadowOf(app).checkActivities(true);
        rows(list).get(0).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(window.isShowing());
    }

    @Test
    public void panelsFollowTheirGravity() throws Exception {
        recentTasks();
        RecentPanelWindow window = new RecentPanelWindow(app);
        window.show(Gravity.TOP | Gravity.RIGHT, 48);
        RecentAppsContainerView panel = window(RecentAppsContainerView.class);
        ListView list = panel.findViewById(R.id.appsListView);
        // The window takes the given gravity and the list's top padding takes the given offset of
        // 48.
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((WindowManager.LayoutParams) panel.getLayoutParams()).gravity);
        assertEquals(48, panel.getPaddingTop());
        assertFalse(list.isStackFromBottom());
        // from the top: the home screen first, then the newest
        assertEquals(Arrays.asList("org.example.home", "org.example.live", "org.example.dead", "org.example.other"), packages(list));
        // right-hand rows end with the icon
        ViewGroup row = (ViewGroup) rows(list).get(1);
        // Row 1 is live. On the right-hand side the icon is the row's last child.
        assertEquals(R.id.app_icon, row.getChildAt(row.getChildCount() - 1).getId());

        NotificationPanel notifications = new NotificationPanel(app);
        notifications.show(Gravity.TOP | Gravity.LEFT, 70);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window(NotificationContainerView.class).getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
        assertEquals(20, params.x);
        // y carries the offset of 70 passed to show.
        assertEquals(70, params.y);
    }

    // ---- notifications

    static void log(String line) throws Exception {
        // The file is opened in append mode, so each line adds to what the shell streams. Closing
        // the writer flushes the line at once.
        try (FileWriter w = new FileWriter(EVENTS, true)) {
            w.write(line + "\n");
        }
    }

    NotificationService connect() {
        NotificationService service = Robolectric.setupService(NotificationService.class);
        // Only the first connect in the process deletes the file and waits for it to reappear.
        // Later tests reuse the shell that is already running.
        if (!shellUp) EVENTS.delete();
        // setupService does not connect the service, so it is connected here by hand.
        service.onServiceConnected();
        // the shell has cleared the buffer ("logcat -c") and streams it from then on
        if (!shellUp) TriggerTest.waitFor(EVENTS::exists);
        shellUp = true;
        return service;
    }

    Notification notification(int id, int flags) {
        Notification n = new Notification();
        // A content view is needed: an enqueue line with contentView=null counts as a cancel.
        n.contentView = new RemoteViews(app.getPackageName(), R.layout.notification_template);
        n.flags = flags;
        n.defaults = Notification.DEFAULT_SOUND;                     // heard once a test turns the volume up
        // The request code is the id, and the actions are "content." or "delete." plus the id, so
        // each assert can tell which notification's intent fired.
        n.contentIntent = PendingIntent.getActivity(app, id, new Intent("content." + id), 0);
        n.deleteIntent = PendingIntent.getActivity(app, id, new Intent("delete." + id), 0);
        return n;
    }

    /** What the system does for one notification: its event line, then its accessibility event. */
    void post(NotificationService service, String pkg, int id, int flags) throws Exception {
        // The enqueue line is written before the accessibility event is sent, in the order the
        // comment above gives.
        log("I/notification_enqueue(  512): [" + pkg + "," + id + ",null,Notification(contentView=" + pkg + "/0x1090087 vibrate=null)]");
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setParcelableData(notification(id, flags));
        service.onAccessibilityEvent(event);
    }

    static List<String> listed(NotificationService service) {
        List<String> keys = new ArrayList<>();
        for (Object o : service.getNotifications()) keys.add(((NotificationInfo) o).packageName + "/" + ((NotificationInfo) o).id);
        // Sorted keys of package and id make the comparison independent of the service's order.
        Collections.sort(keys);
        return keys;
    }

    static void waitListed(NotificationService service, String... keys) {
        TriggerTest.waitFor(() -> listed(service).equals(Arrays.asList(keys)));
    }

    @Test
    public void notificationServiceListsPairedNotificationsUntilCancelled() throws Exception {
        NotificationService service = connect();
        // The service's info is read through reflection to check that it subscribes to
        // notification state changes only.
        AccessibilityServiceInfo info = ReflectionHelpers.getField(service, "mInfo");
        assertEquals(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, info.eventTypes);
        assertTrue(NotificationService.getInstance() == service);
        prefs.edit().putStringSet("pref_notification_blacklist", Collections.singleton("org.example.blocked")).commit();

        // The blocked package is blacklisted, so its notification never appears in the list.
        post(service, "org.example.blocked", 1, 0);
        post(service, "org.example.a", 1, 0);
        post(service, "org.example.a", 2, Notification.FLAG_ONGOING_EVENT);
        post(service, "org.example.b", 3, 0);
        // A process start line changes no notification, so the list stays at three.
        log("I/am_proc_start(  512): [0,1234,10001,org.example.c,activity,org.example.c/.Main]");
        waitListed(service, "org.example.a/1", "org.example.a/2", "org.example.b/3");

        log("I/notification_panel_revealed(  512): 1");                   // too few parts: passed over
        // Cancelling a/1 leaves a/2, which is ongoing, and b/3.
        log("I/notification_cancel(  512): [org.example.a,1,null,0,0]");
        waitListed(service, "org.example.a/2", "org.example.b/3");
        // an update without a content view counts as a cancel
        log("I/notification_enqueue(  512): [org.example.b,3,null,Notification(contentView=null vibrate=null)]");
        waitListed(service, "org.example.a/2");
        // cancel all takes the ongoing ones too
        log("I/notification_cancel_all(  512): [org.example.a,0,0]");
        waitListed(service);

        // unbinding shuts the shell down at its next line
        service.onUnbind(null);
        // Resetting the flag makes the next connect wait for a fresh shell.
        shellUp = false;
        // The line gives the shell something to read, which is when it acts on the unbind.
        log("I/am_proc_start(  512): [0,1234,10001,org.example.c,activity,org.example.c/.Main]");
        TriggerTest.waitFor(() -> (int) ReflectionHelpers.getStaticField(ShellMonitor.class, "state") == 9);
    }

    NotificationInfo info(String pkg, int id, int flags, long postTime) {
        NotificationInfo info = new NotificationInfo();
        info.packageName = pkg;
        info.notification = notification(id, flags);
        info.postTime = postTime;
        return info;
    }

    @Test
    public void pairingWindowAndClearableFlagsRule() {
        NotificationPresenter presenter = new NotificationPresenter(app);
        long now = System.currentTimeMillis();
        // too old to pair: dropped; the event waits for the next notification of its own package
        presenter.addNotification(info("org.example.a", 0, 0, now - 1100));
        presenter.addEvent(new NotificationEvent("org.example.a", now, 1, 1));
        // The notification was posted 1100 ms before its event and is dropped. The event for a
        // keeps waiting.
        assertEquals(0, presenter.getAllNotifications().size());
        presenter.addNotification(info("org.example.b", 0, 0, now));
        // b's notification has no event for b yet, so nothing is listed.
        assertEquals(0, presenter.getAllNotifications().size());
        // This notification for a pairs with a's waiting event, and b's event then pairs with b's
        // notification.
        presenter.addNotification(info("org.example.a", 0, Notification.FLAG_NO_CLEAR, now));
        presenter.addEvent(new NotificationEvent("org.example.b", now, 2, 1));
        presenter.addNotification(info("org.example.c", 0, Notification.FLAG_ONGOING_EVENT, now));
        presenter.addEvent(new NotificationEvent("org.example.c", now, 3, 1));
        assertEquals(3, presenter.getAllNotifications().size());

        // only clearable ones go on clear all; a tap on an unclearable one sends its intent, keeps it
        presenter.dismissAll(false);
        // a has FLAG_NO_CLEAR and c is ongoing, so only b is dismissed, leaving two.
        assertEquals(2, presenter.getAllNotifications().size());
        NotificationInfo kept = (NotificationInfo) presenter.getAllNotifications().get(0);
        presenter.onNotificationClicked(kept);
        // Every notification here has id 0, so the content action is content.0.
        assertEquals("content.0", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(2, presenter.getAllNotifications().size());
        // Passing true clears the unclearable ones too.
        presenter.dismissAll(true);
        assertEquals(0, presenter.getAllNotifications().size());

        // a full-screen intent fires on arrival, paired or not
        NotificationInfo urgent = info("org.example.d", 0, 0, now);
        urgent.notification.fullScreenIntent = PendingIntent.getActivity(app, 9, new Intent("full"), 0);
        presenter.addNotification(urgent);
        // The intent fires with no event for d, so pairing plays no part in it.
        assertEquals("full", shadowOf(app).getNextStartedActivity().getAction());
    }

    static View row(NotificationContainerView container, String pkg) {
        for (View row : rows(container.findViewById(R.id.notificationScrollView))) {
            // Rows are found by the NotificationInfo each row carries as its tag, because the
            // rows' order is not fixed here.
            if (((NotificationInfo) row.getTag()).packageName.equals(pkg)) return row;
        }
        throw new AssertionError("no row for " + pkg);
    }

    @Test
    public void notificationPanelTapsSwipesMenusAndClearsAll() throws Exception {
        NotificationService service = connect();
        TriggerTest.startFullscreen();                                     // which enables the service
        post(service, "org.example.a", 1, 0);
        post(service, "org.example.b", 2, Notification.FLAG_ONGOING_EVENT);
        post(service, "org.example.c", 3, 0);
        post(service, "org.example.d", 4, 0);
        waitListed(service, "org.example.a/1", "org.example.b/2", "org.example.c/3", "org.example.d/4");
        NotificationPanel panel = new NotificationPanel(app);
        panel.show(Gravity.BOTTOM | Gravity.RIGHT, 60);
        NotificationContainerView container = window(NotificationContainerView.class);
        ViewGroup scroll = container.findViewById(R.id.notificationScrollView);
        assertEquals(4, scroll.getChildCount());
        // Clearable notifications are present, so the clear all button shows.
        assertEquals(View.VISIBLE, container.findViewById(R.id.clear_all_button).getVisibility());

        // header: clock and date, then the battery, wifi and bluetooth state it is sent
        assertFalse(((TextView) container.findViewById(R.id.clock)).getText().toString().isEmpty());
        assertTrue(((TextView) container.findViewById(R.id.date)).getText().toString().contains("\n"));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42));
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // The idle lets the broadcast receivers run on the main looper before the header is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42%", ((TextView) container.findViewById(R.id.battery_label)).getText().toString());
        TextView ssid = container.findViewById(R.id.wifi_ssid);
        assertEquals(View.VISIBLE, ssid.getVisibility());
        // Wi-Fi enabled with no connection shows the no connection text.
        assertEquals(app.getString(R.string.notification_header_wifi_no_connection), ssid.getText().toString());
        assertEquals(View.VISIBLE, container.findViewById(R.id.bluetooth_icon).getVisibility());
        // a device's connection broadcast has no adapter state: the adapter tells it
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, container.findViewById(R.id.bluetooth_icon).getVisibility());

        // a tap sends the content intent, removes a clearable one and closes the panel
        row(container, "org.example.a").performClick();
        assertEquals("content.1", shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(panel.isShowing());
        // a was clearable, so the tap removes it from the service as well.
        waitListed(service, "org.example.b/2", "org.example.c/3", "org.example.d/4");

        panel.show(Gravity.BOTTOM | Gravity.RIGHT, 60);
        swipe(row(container, "org.example.b"), 150);                       // ongoing: stays
        swipe(row(container, "org.example.c"), 150);                       // swiped: deleted
        // Had b's swipe sent an intent, delete.2 would come first. So the ongoing row sent
        // nothing.
        assertEquals("delete.3", shadowOf(app).getNextStartedActivity().getAction());
        menu(row(container, "org.example.b"), R.id.menu_notification_item_remove);
        // The menu removes even the ongoing b and sends its delete intent.
        assertEquals("delete.2", shadowOf(app).getNextStartedActivity().getAction());
        menu(row(container, "org.example.d"), R.id.menu_notification_item_blacklist);
        assertTrue(prefs.getStringSet("pref_notification_blacklist", null).contains("org.example.d"));
        // d is blacklisted and gone, so no rows remain.
        assertEquals(0, scroll.getChildCount());

        // new arrivals show at once and sound; clear all keeps the ongoing one
        List<MediaPlayer> sounds = new ArrayList<>();
        // Every MediaPlayer created is counted, one for each sound played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        post(service, "org.example.d", 5, 0);
        post(service, "org.example.e", 6, 0);
        // d is blacklisted, so it neither lists nor sounds. e alone accounts for the one player.
        TriggerTest.waitFor(() -> sounds.size() == 1);
        post(service, "org.example.f", 7, Notification.FLAG_ONGOING_EVENT);
        waitListed(service, "org.example.e/6", "org.example.f/7");
        assertEquals(2, scroll.getChildCount());
        container.findViewById(R.id.clear_all_button).performClick();
        waitListed(service, "org.example.f/7");
        assertEquals(1, scroll.getChildCount());
        // Clear all removes e and keeps the ongoing f, so with nothing clearable left the button
        // hides.
        assertEquals(View.GONE, container.findViewById(R.id.clear_all_button).getVisibility());
        // the settings button opens the settings and closes the panel
        container.findViewById(R.id.settings_button).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(panel.isShowing());
    }

    @Test
    public void withoutTheServiceAWarningRowLeadsToAccessibilitySettings() {
        // The service is unbound without ever being connected, so the panel has no running
        // service.
        Robolectric.setupService(NotificationService.class).onUnbind(null);
        NotificationPanel panel = new NotificationPanel(app);
        panel.show(Gravity.BOTTOM | Gravity.RIGHT, 60);
        ViewGroup scroll = window(NotificationContainerView.class).findViewById(R.id.notificationScrollView);
        // In place of notifications the list holds a single warning row.
        assertEquals(1, scroll.getChildCount());
        View warning = scroll.getChildAt(0);
        assertEquals(app.getString(R.string.notification_warn_no_accessibility_title),
                ((TextView) warning.findViewById(R.id.noti_title)).getText().toString());
        warning.performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(panel.isShowing());
    }
}
