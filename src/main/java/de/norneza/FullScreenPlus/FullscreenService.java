/*
 * Long-running service behind fullscreen mode. onCreate builds the root helper, the action,
 * monitor and wallpaper parts, starts the licence check, applies the monitor preference and opens
 * the root shell. Start commands that arrive before running is set are parked in pendingIntent and
 * replayed by ServiceCallback. The static fields are shared with the activity and other callbacks,
 * which read the licence result and currentState directly.
 */
package de.norneza.FullScreenPlus;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.IOException;

import a.a.a.a.a.k;

/**
 * Keeps fullscreen: hides the bars through the root helper and shows the trigger buttons. The
 * "command" extra selects 300 enable, 301 disable or 101 re-apply the settings. Until the root
 * shell is up, the last command waits in pendingIntent and ServiceCallback replays it.
 */
public class FullscreenService extends Service {
  /**
   * The licence check's reason code, 0 until it has answered.
   */
  static int apiLevel = 0;
  /**
   * The licence answer, true when allowed. Set only by RetryScheduler.
   */
  static boolean notRunning = false;
  /**
   * Not set true in this class; onDestroy clears it, so commands that arrive after that are parked
   * again.
   */
  static boolean running = false;
  /**
   * Holds only the latest command; a second start before the shell is up replaces the first.
   */
  static Intent pendingIntent = null;
  /**
   * 2 while fullscreen is on, else 0.
   */
  static int currentState = 0;

  AppMonitor monitorController;
  private ActionController actionController;
  WallpaperService wallpaperService;
  private SuApiManager suApi;
  /**
   * Kept for the service's lifetime, so the retries counted by it survive each new check.
   */
  private RetryScheduler licenseCallback;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    PrefsMigration.migratePreferences(this);
    NotificationHelper.start(this);
    try {
      suApi = new SuApiManager(this);
    } catch (IOException e) {
      e.printStackTrace();
    }
    actionController = new ActionController(this);
    monitorController = new AppMonitor(this);
    // The callback is attached before updateMonitor can start the monitor.
    monitorController.callback = new ServiceHandlerCallback(this);
    wallpaperService = new WallpaperService(this);
    // Created before checkLicense, which passes it on.
    licenseCallback = new RetryScheduler(this);
    checkLicense();
    updateMonitor();
    ShellManager.open(new ServiceCallback(this));
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (running) {
      handleCommand(intent);
    } else {
      pendingIntent = intent;
    }
    // After a kill the system recreates the service, so onCreate runs again and the null intent
    // that follows is ignored.
    return START_STICKY;
  }

  /**
   * A null intent (no command held, or a restart by the system) does nothing.
   */
  void handleCommand(Intent intent) {
    if (intent == null) {
      return;
    }
    switch (intent.getIntExtra("command", 0)) {
      case 300:
        enableFullscreen();
        break;
      case 301:
        disableFullscreen();
        break;
      case 101:
        // Re-applies settings: the notification is rebuilt and the monitor is started or stopped
        // from pref_base_monitor, which defaults to off.
        NotificationHelper.updateNotification(this);
        updateMonitor();
        break;
    }
  }

  private void updateMonitor() {
    if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_base_monitor", false)) {
      monitorController.start();
    } else {
      monitorController.stop();
    }
  }

  void enableFullscreen() {
    // Level 1 goes to the root helper here and level 0 in disableFullscreen; currentState is
    // updated before the notification and wallpaper refresh that follow.
    suApi.sendLevel(1);
    actionController.enable();
    currentState = 2;
    NotificationHelper.updateNotification(this);
    wallpaperService.applyWallpaper();
  }

  void disableFullscreen() {
    suApi.sendLevel(0);
    actionController.disable();
    currentState = 0;
    NotificationHelper.updateNotification(this);
    wallpaperService.applyWallpaper();
  }

  /**
   * Also called by RetryTask on its timer thread.
   */
  void checkLicense() {
    new k().a(licenseCallback);
  }

  /**
   * Restores the bars if they are hidden, since nothing is left to show them again.
   */
  @Override
  public void onDestroy() {
    monitorController.stop();
    if (currentState == 2) {
      disableFullscreen();
    }
    wallpaperService.stop();
    running = false;
    super.onDestroy();
  }
}
