/*
 * Turns three events into messages for WallpaperHandler on a private HandlerThread: 1 at
 * construction, 2 from applyWallpaper and 3 from the wallpaper-changed broadcast. The handler and
 * the two locks are shared with WallpaperHandler. stop ends both the receiver and the thread.
 */
package de.norneza.FullScreenPlus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;

/**
 * Keeps the static wallpaper: saves it to wallpaperPath at start and when the system reports a
 * change, and applies that file again after each fullscreen change. WallpaperHandler does the work
 * on its own thread.
 */
public class WallpaperService extends BroadcastReceiver {
    Context context;
    /**
     * WallpaperHandler waits on these before applying. A notify ends its wait early.
     */
    final Object sleepLock = new Object();
    final Object syncLock = new Object();
    String wallpaperPath;
    private HandlerThread thread;
    private WallpaperHandler handler;

    public WallpaperService(Context context) {
        this.context = context;
        wallpaperPath = context.getFilesDir().getAbsolutePath() + "/wallpaper.png";
        thread = new HandlerThread("WallpaperService");
        thread.start();
        // getLooper blocks until the started thread has its looper, and the handler exists before
        // the receiver is registered, so onReceive always finds one.
        handler = new WallpaperHandler(this, thread.getLooper());
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        handler.sendEmptyMessage(1);
    }

    /**
     * Applies the saved wallpaper again. FullscreenService calls it after each state change.
     */
    void applyWallpaper() {
        handler.sendEmptyMessage(2);
    }

    /**
     * Messages not yet handled are dropped.
     */
    void stop() {
        // Must be called only once: a second unregisterReceiver throws IllegalArgumentException.
        context.unregisterReceiver(this);
        thread.quit();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handler.sendEmptyMessage(3);
    }
}
