/*
 * Watches which app is in front and reports to callback whether fullscreen should be active. While
 * monitoring, a Timer runs ForegroundAppTask every 500 ms on its own thread. The task posts what 1
 * or 0 through AppMonitorHandler, which passes the message to callback on the thread that built
 * this object and stops monitoring when callback returns false. The monitored set and blacklist
 * flag are shared with the task and kept current by MonitorPrefListener between start() and
 * stop().
 */
package de.norneza.FullScreenPlus;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

public class AppMonitor {
	    private final long initialDelay = 0;
	    private final long pollPeriod = 500;

	   	/**
	   	 * Must be set before start(), since every posted message is handed to it.
	   	 */
	   	public Handler.Callback callback;
	    private Handler handler = new AppMonitorHandler(this);

        private TaskHelper taskHelper;

        Context context;
	    private Timer timer;
	    private ForegroundAppTask pollTask;
        /**
         * Monitored entries as saved in preferences; the entry "__LOCKSCREEN" stands for the lock
         * screen.
         */
        Set monitoredApps = new HashSet();
        SharedPreferences prefs;
        private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
        /**
         * When true the set lists apps to exclude, which inverts every result.
         */
        boolean blacklistMode = false;
	    private boolean monitoring = false;


	
	    public AppMonitor(Context context) {
	        super();
            this.context = context;
	    }
	    
	    final void setMonitoring(boolean monitoring) {
	    	this.monitoring = monitoring;
	    	if(monitoring) {
	            // A java.util.Timer cannot be scheduled again after cancel(), so each start
	            // creates a new timer and task.
	            this.timer = new Timer();
	            this.pollTask = new ForegroundAppTask(this);
	        	this.timer.schedule(this.pollTask, this.initialDelay, this.pollPeriod);
	    	}
	    	else {
				if(timer != null)
		    		this.timer.cancel();
		    	if(pollTask != null)
		    		this.pollTask.cancel();
	    	}
	    }

	    final void postMonitorState(boolean fullscreenActive) {
		   // Called from the timer thread; the handler moves the result to its own thread, with
		   // what 1 for active and 0 for inactive.
		   this.handler.obtainMessage(fullscreenActive?1:0).sendToTarget();
	    }
	    
	    public void start() {
	    	if(!this.isMonitoring()){

                this.taskHelper = new TaskHelper(this).create();
                prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
                this.monitoredApps = prefs.getStringSet("pref_base_monitored_apps", this.monitoredApps);
                this.blacklistMode = prefs.getBoolean("pref_base_monitor_blacklist", false);

                prefListener = new MonitorPrefListener(this);
                prefs.registerOnSharedPreferenceChangeListener(prefListener);

                //Only start monitoring while not on the lockscreen
                KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                // On the lock screen no polling starts and a single state is posted, e.g. 1 when
                // "__LOCKSCREEN" is listed and blacklist mode is off. monitoring stays false in
                // this branch, so isMonitoring() reports false and a later start() runs this setup
                // again.
                if(km.inKeyguardRestrictedInputMode()) {
                    //When the lockscreen is active, only enable when the lockscreen setting is opted in
                    postMonitorState(monitoredApps.contains("__LOCKSCREEN") ^ blacklistMode);
                }
                else{
                    setMonitoring(true);
                }
	    	}
	    }
	    
	    public void stop() {
	    	if(this.isMonitoring()){
	    		this.setMonitoring(false);
                taskHelper.stop();
                prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
	    	}
	    }
	
	    public boolean isMonitoring() {
	    	return this.monitoring;
	    }
}
