/*
 * Timer task that reads the package of the front task's base activity and, only when it differs
 * from the previous run, tells the monitor whether that package is listed.
 */
package de.norneza.FullScreenPlus;

import android.app.ActivityManager;
import android.content.Context;

import java.util.TimerTask;

class ForegroundAppTask extends TimerTask {
        final AppMonitor monitor;
        private ActivityManager activityManager;
        /**
         * Null until the first run, so the first check always posts a state.
         */
        private String lastPackage;
        private boolean blacklistMode = false;

        ForegroundAppTask(AppMonitor monitor) {
            super();
            this.monitor = monitor;
            this.activityManager = (ActivityManager)monitor.context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        private String getForegroundPackage() {
            return activityManager.getRunningTasks(1).get(0)
                    .baseActivity.getPackageName();
        }

        public void checkForegroundApp() {
            String fgPackage = getForegroundPackage();
            if(!fgPackage.equals(lastPackage)) {
                boolean active = false;
                for(Object pkg : monitor.monitoredApps) {
                    // Prefix match: an entry counts when it begins with the foreground package
                    // name.
                    if(((String)pkg).startsWith(fgPackage)) {
                        active = true;
                        break;
                    }
                }
                // XOR with blacklist mode, e.g. a listed app posts 1 normally and 0 in blacklist
                // mode, and an unlisted app posts the reverse.
                monitor.postMonitorState(active ^ monitor.blacklistMode);
                lastPackage = fgPackage;
            }
        }

        @Override
        public void run() {
            this.checkForegroundApp();
        }
    }
