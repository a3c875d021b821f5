/*
 * Saves the current static wallpaper to a file and later sets it back from that file, on the
 * looper given to the constructor. Message 1 saves, 2 applies, and 3 saves only when more than 11
 * seconds have passed since the last apply. Nothing happens while a live wallpaper is set. The
 * waits in the apply path block this looper's thread and use service.sleepLock and
 * service.syncLock, which other code can notify to end them early.
 */
package de.norneza.FullScreenPlus;

import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class WallpaperHandler extends Handler {
    final WallpaperService service;
    /**
     * Uptime in ms of the last apply attempt, set even when setting the wallpaper fails; 0 before
     * the first.
     */
    private long lastUpdate = 0;
    private Bitmap wallpaperBitmap;

    WallpaperHandler(WallpaperService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    private boolean applyWallpaperFile() {
        boolean result = false;
        if (hasNoLiveWallpaper()) {
            // Reuses an existing file and captures the wallpaper only when none exists.
            if (wallpaperFileExists() || saveWallpaper()) {
                try {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service.context);
                    int pause = prefs.getInt("pref_tweak_wallpaper_delay", 0);
                    if (prefs.getBoolean("pref_tweak_alternative_mode", false)) {
                        // Alternative mode adds 300 ms, e.g. a delay of 200 becomes 500.
                        pause += 300;
                    }
                    synchronized (service.sleepLock) {
                        // Within 10 s of the previous apply, it first waits up to 3 s more.
                        if (lastUpdate + 10000 > SystemClock.uptimeMillis()) {
                            service.sleepLock.wait(3000);
                        }
                    }
                    synchronized (service.syncLock) {
                        // The +1 matters because wait(0) would wait with no timeout until
                        // notified.
                        service.syncLock.wait(pause + 1);
                    }
                } catch (InterruptedException ex) {
                }
                WallpaperManager manager = WallpaperManager.getInstance(service.context);
                try {
                    FileInputStream stream = new FileInputStream(service.wallpaperPath);
                    try {
                        // The stream is closed whether or not setStream throws; failures are
                        // printed and result stays false.
                        manager.setStream(stream);
                    } finally {
                        stream.close();
                    }
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lastUpdate = SystemClock.uptimeMillis();
            }
        }
        return result;
    }

    private boolean saveWallpaper() {
        if (hasNoLiveWallpaper()) {
            WallpaperManager manager = WallpaperManager.getInstance(service.context);
            Drawable d = manager.getDrawable();
            // A static wallpaper is expected to come back as a BitmapDrawable; its bitmap is kept
            // in the field.
            wallpaperBitmap = ((BitmapDrawable) d).getBitmap();
            try {
                FileOutputStream out = new FileOutputStream(service.wallpaperPath);
                // PNG is lossless, so the quality value 90 has no effect.
                wallpaperBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean hasNoLiveWallpaper() {
        WallpaperManager manager = WallpaperManager.getInstance(service.context);
        return manager.getWallpaperInfo() == null;
    }

    private boolean wallpaperFileExists() {
        File f = new File(service.wallpaperPath);
        return f.exists();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                saveWallpaper();
                break;
            case 2:
                applyWallpaperFile();
                break;
            case 3:
                // Saves only if the last apply was more than 11 s ago, e.g. after an apply at
                // uptime 20000 ms a save happens only after 31000 ms.
                if (lastUpdate + 10000 + 1000 < SystemClock.uptimeMillis()) {
                    saveWallpaper();
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
