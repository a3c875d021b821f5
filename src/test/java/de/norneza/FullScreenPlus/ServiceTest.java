/*
 * Tests FullscreenService and its helpers under Robolectric: commands sent as an int "command"
 * extra, the notification they leave, the licence answer kept in static fields, the front-app
 * monitor and the wallpaper keeper. The service, its shell and its root helper hold static state,
 * so reset() clears it before and after each test, and stopService() also destroys the service and
 * closes the shared shell. Results that arrive asynchronously are awaited with TriggerTest.waitFor
 * on a condition, often a line in the su log. Main-looper work runs only when a test idles the
 * looper.
 */
package de.norneza.FullScreenPlus;

import static de.norneza.FullScreenPlus.TriggerTest.suLog;
import static de.norneza.FullScreenPlus.TriggerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import de.norneza.FullScreenPlus.view.ActionButtonView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The fullscreen service, app monitor, licence check and wallpaper keeper. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
  /**
   * The host's wallpaper manager keeps a wallpaper that is set, but gives no drawable of it and has
   * no default one: this gives the one set, else a plain default as a device has. Every test of the
   * package uses it (robolectric.properties there), since FullscreenService saves the wallpaper.
   */
  @Implements(WallpaperManager.class)
  public static class WallpaperShadow extends ShadowWallpaperManager {
    @Implementation
    protected Drawable getDrawable() {
      // Only the system wallpaper is read; when none was set, a solid black 4 by 4 bitmap is
      // returned.
      Bitmap b = getBitmap(WallpaperManager.FLAG_SYSTEM);
      return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), b != null ? b : solid(Color.BLACK));
    }
  }

  private final Application app = RuntimeEnvironment.getApplication();
  private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
  /**
   * Set by start(); it stays null when a test never starts the service, which stopService checks.
   */
  private ServiceController<FullscreenService> controller;

  /**
   * The service's state, root helper and shell are static: each test starts its own (the helper in
   * its own files dir) and leaves none behind.
   */
  @Before
  public void reset() throws Exception {
    FullscreenService.running = false;
    FullscreenService.pendingIntent = null;
    FullscreenService.currentState = 0;
    FullscreenService.apiLevel = 0;
    FullscreenService.notRunning = false;
    new SuApiManager(app).close();
  }

  @After
  public void stopService() throws Exception {
    if (controller != null) {
      // Runs onDestroy on the service this test started.
      controller.destroy();
    }
    // The test comments treat state 9 as the closed shared shell; closing it only when it is open
    // leaves the next test to open a fresh one.
    if (ShellManager.state != 9) {
      ShellManager.setState(9);
    }
    // Runs whatever the teardown posted before the statics are cleared again.
    shadowOf(Looper.getMainLooper()).idle();
    reset();
  }

  /** Starts the service as the system does, the main looper held until the test idles it. */
  private FullscreenService start(Intent intent) {
    // onCreate and onStartCommand are called directly with start id 1; later commands go through
    // controller.withIntent with ids 2 and 3.
    controller = Robolectric.buildService(FullscreenService.class);
    FullscreenService service = controller.get();
    service.onCreate();
    service.onStartCommand(intent, 0, 1);
    return service;
  }

  private static Intent command(int command) {
    return new Intent().putExtra("command", command);
  }

  /**
   * Counts the visible ActionButtonViews among the windows the shadow window manager holds; hidden
   * buttons are not counted.
   */
  private int shownButtons() {
    int shown = 0;
    WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
      if (v instanceof ActionButtonView && v.getVisibility() == View.VISIBLE) shown++;
    }
    return shown;
  }

  /**
   * Checks the last foreground notification's text against a string resource, and the command its
   * tap intent would send.
   */
  private static void assertNotification(FullscreenService service, int text, int tapCommand) {
    Notification n = shadowOf(service).getLastForegroundNotification();
    assertEquals(service.getString(text), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(tapCommand, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("command", 0));
  }

  private void setFrontApp(String pkg) {
    // Makes pkg the base activity of the only running task the shadow activity manager reports.
    ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
    task.baseActivity = new ComponentName(pkg, pkg + ".Main");
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
  }

  @Test
  public void commandWaitsForTheShellThenSwitchesFullscreen() {
    prefs.edit().putBoolean("pref_base_notification", true).putString("pref_btn2_position", "UPPER_RIGHT").commit();
    // Right after start, the state is still 0 and the command is held in pendingIntent, because
    // the shell has not answered yet.
    FullscreenService service = start(command(300));
    assertEquals(0, FullscreenService.currentState);
    assertNotNull(FullscreenService.pendingIntent);

    // Once the su log shows "104 1", the held command has run: state 2, two buttons shown, and a
    // notification whose tap sends 301.
    waitFor(() -> suLog().contains("104 1\n"));
    assertEquals(2, FullscreenService.currentState);
    assertEquals(2, shownButtons());
    assertNotification(service, R.string.notification_function_message_restore, 301);

    // 301 switches back: the log ends with "104 0", the buttons hide, and the tap now sends 300.
    controller.withIntent(command(301)).startCommand(0, 2);
    waitFor(() -> suLog().endsWith("104 0\n"));
    assertEquals(0, FullscreenService.currentState);
    assertEquals(0, shownButtons());
    assertNotification(service, R.string.notification_function_message_hide, 300);
  }

  @Test
  public void settingsCommandReappliesNotification() {
    // Command 0 only starts the service; waiting for running makes sure setup has finished before
    // the settings change.
    FullscreenService service = start(command(0));
    waitFor(() -> FullscreenService.running);

    prefs.edit().putBoolean("pref_base_notification", true).commit();
    // 101 re-reads the notification preference: when it is on the hide notification shows, and
    // when it is off the foreground state stops.
    controller.withIntent(command(101)).startCommand(0, 2);
    assertNotification(service, R.string.notification_function_message_hide, 300);

    prefs.edit().putBoolean("pref_base_notification", false).commit();
    controller.withIntent(command(101)).startCommand(0, 3);
    assertTrue(shadowOf(service).isForegroundStopped());
  }

  @Test
  public void failingShellStopsTheService() throws Exception {
    // Root denied: the shared shell is closed first, so su is asked again, and it refuses.
    ShellManager.setState(9);
    // SU_DENY_FILE names a file whose presence makes su refuse; finally removes it so later tests
    // get root again.
    File deny = new File(System.getenv("SU_DENY_FILE"));
    deny.createNewFile();
    try {
      FullscreenService service = start(command(300));
      // The service gives up by stopping itself.
      waitFor(() -> shadowOf(service).isStoppedBySelf());
    } finally {
      deny.delete();
      // The root helper's su was refused too: its process is gone.
      ReflectionHelpers.setStaticField(SuApiManager.class, "suApi", null);
    }
  }

  @Test
  public void licenceRefusalStopsMonitorAndRestoresBars() {
    // The front app is in the monitored list before the service starts.
    setFrontApp("org.sample.app");
    prefs.edit().putStringSet("pref_base_monitored_apps", new HashSet<>(Arrays.asList("org.sample.app"))).commit();
    FullscreenService service = start(command(300));
    // apiLevel 1911 with notRunning false is the licence refused as not licensed, as SettingsTest
    // names 1911.
    assertEquals(1911, FullscreenService.apiLevel);
    assertFalse(FullscreenService.notRunning);
    waitFor(() -> FullscreenService.currentState == 2);

    // Turning the monitor on and re-applying settings makes the service act on the refusal: the
    // monitor stops and fullscreen switches off, logged as "104 0".
    prefs.edit().putBoolean("pref_base_monitor", true).commit();
    controller.withIntent(command(101)).startCommand(0, 2);
    waitFor(() -> !service.monitorController.isMonitoring());
    assertEquals(0, FullscreenService.currentState);
    waitFor(() -> suLog().endsWith("104 0\n"));
  }

  @Test
  public void retriesThreeTimesUnlessNotLicensed() throws Exception {
    // After each call below, the test checks the static licence fields the call leaves.
    RetryScheduler scheduler = new RetryScheduler(null);
    try {
      // The first three calls with 291 leave notRunning set; the fourth clears it and stores 291
      // in apiLevel, and the fifth sets it again, so the count restarts.
      for (int i = 0; i < 3; i++) {
        scheduler.b(291);
        assertTrue(FullscreenService.notRunning);
      }
      scheduler.b(291);
      assertFalse(FullscreenService.notRunning);
      assertEquals(291, FullscreenService.apiLevel);
      scheduler.b(291);
      assertTrue("count starts again", FullscreenService.notRunning);
      // With 1911, notRunning clears on the first call, unlike with 291.
      scheduler.b(1911);
      assertFalse(FullscreenService.notRunning);
      scheduler.a(0);
      assertTrue(FullscreenService.notRunning);
      scheduler.c(561);
      assertFalse(FullscreenService.notRunning);
    } finally {
      // The scheduler's Timer is cancelled through reflection so its thread does not outlive the
      // test.
      Field timer = RetryScheduler.class.getDeclaredField("timer");
      timer.setAccessible(true);
      ((java.util.Timer) timer.get(scheduler)).cancel();
    }
  }

  /**
   * The monitor alone, its posts recorded: behind the licence, the service's callback stops it at
   * its first post (licenceRefusalStopsMonitorAndRestoresBars).
   */
  @Test
  public void monitorPostsFrontAppByListModeAndLockscreen() {
    List<Integer> posts = new ArrayList<>();
    AppMonitor monitor = new AppMonitor(app);
    // Records only each message's what: 1 when the front app counts as monitored, 0 when it does
    // not.
    monitor.callback = msg -> posts.add(msg.what);
    setFrontApp("org.sample.app");
    // "__LOCKSCREEN" in the list makes the locked screen count as a monitored app.
    prefs.edit().putStringSet("pref_base_monitored_apps", new HashSet<>(Arrays.asList("org.sample.app", "__LOCKSCREEN"))).commit();
    monitor.start();
    try {
      waitFor(() -> posts.equals(Arrays.asList(1)));
      setFrontApp("org.other");
      waitFor(() -> posts.equals(Arrays.asList(1, 0)));
      // Screen off posts 1 because the lockscreen is listed; user present posts 0, since the front
      // app is now unlisted.
      app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
      waitFor(() -> posts.equals(Arrays.asList(1, 0, 1)));
      app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
      waitFor(() -> posts.equals(Arrays.asList(1, 0, 1, 0)));

      // Blacklist mode inverts the list: unlocking onto the unlisted app posts 1, and screen off
      // posts 0.
      prefs.edit().putBoolean("pref_base_monitor_blacklist", true).commit();
      app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
      waitFor(() -> posts.equals(Arrays.asList(1, 0, 1, 0, 1)));
      app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
      waitFor(() -> posts.equals(Arrays.asList(1, 0, 1, 0, 1, 0)));
    } finally {
      monitor.stop();
    }
  }

  /**
   * A 4 by 4 bitmap of one colour, so any pixel tells which wallpaper is set.
   */
  private static Bitmap solid(int color) {
    Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    b.eraseColor(color);
    return b;
  }

  private int shownWallpaper(WallpaperManager wm) {
    // Reads the top-left pixel of the system wallpaper the shadow holds; a wallpaper must have
    // been set first.
    Bitmap b = ((ShadowWallpaperManager) Shadow.extract(wm)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    return b.getPixel(0, 0);
  }

  @Test
  public void wallpaperSavedReappliedAfterDelayAndOwnChangeKept() throws Exception {
    // The keepers of earlier tests' services may still be applying their own wallpaper.
    waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
        .anyMatch(frame -> frame.getClassName().equals(WallpaperHandler.class.getName()))));
    // Idling 12 s on the main looper passes the 11 s window of any wallpaper applied earlier, so
    // this test's changes are not taken as a keeper's own.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
    // The delay and alternative mode are stored before start so the service reads them.
    prefs.edit().putInt("pref_tweak_wallpaper_delay", 200).putBoolean("pref_tweak_alternative_mode", true).commit();
    WallpaperManager wm = WallpaperManager.getInstance(app);
    wm.setBitmap(solid(Color.RED));
    FullscreenService service = start(command(0));
    // wallpaperPath is the file where the service saves the current wallpaper; the first save
    // holds red.
    File saved = new File(service.wallpaperService.wallpaperPath);
    waitFor(() -> saved.exists() && BitmapFactory.decodeFile(saved.getPath()).getPixel(0, 0) == Color.RED);

    // An outside change announced by the broadcast updates the saved file to blue.
    wm.setBitmap(solid(Color.BLUE));
    app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    waitFor(() -> BitmapFactory.decodeFile(saved.getPath()).getPixel(0, 0) == Color.BLUE);

    waitFor(() -> FullscreenService.running);
    wm.setBitmap(solid(Color.GREEN));
    // Green, set before command 300, is replaced by the saved blue, and not sooner than 0.5 s
    // after the command.
    long begin = System.nanoTime();
    controller.withIntent(command(300)).startCommand(0, 2);
    waitFor(() -> shownWallpaper(wm) == Color.BLUE);
    assertTrue(System.nanoTime() - begin >= 500_000_000L);

    // A change within 11 s of applying is the keeper's own: the file keeps the applied wallpaper.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
    wm.setBitmap(solid(Color.GREEN));
    app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    shadowOf(Looper.getMainLooper()).idle();
    // 301 applies the saved wallpaper, and it is still blue.
    controller.withIntent(command(301)).startCommand(0, 3);
    waitFor(() -> shownWallpaper(wm) == Color.BLUE);
  }
}
