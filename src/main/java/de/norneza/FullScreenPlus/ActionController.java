/*
 * Turns presses on the two trigger buttons and picks from the pie menu into actions. Triggers
 * report through ButtonActionListener and the pie through ActionDispatcher, and both end in
 * performAction. performAction plays the configured click or vibration feedback, then sends a key
 * through SuApiManager, opens a panel or the pie, switches task, toggles fullscreen or launches an
 * app. applyPreferences reads each button's position, size and per-press actions from the default
 * shared preferences. enable() registers the preference listener and applies settings; disable()
 * undoes this and hides every button, panel and the pie, and each call does nothing when the state
 * already matches.
 */
package de.norneza.FullScreenPlus;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Toast;

import de.norneza.FullScreenPlus.notification.NotificationPanel;
import de.norneza.FullScreenPlus.notification.NotificationService;
import de.norneza.FullScreenPlus.recent.RecentPanelWindow;

import java.util.List;

public class ActionController {

	private Context context;
    /**
     * Package-private, like the two panels below, because ButtonActionListener reads them to close
     * whatever is open.
     */
    PieController pieController;
	RecentPanelWindow recentPanel;
	NotificationPanel notificationPanel;
    private ActionList actionList;
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
    private PieActionListener actionCallback;
    /**
     * Guards enable/disable so the preference listener is registered at most once and each call
     * can report whether the state changed.
     */
    private boolean enabled = false;
    private TriggerActionListener clickListener;
    private PieTrigger button1;
    private PieTrigger button2;
    private SharedPreferences prefs;
    private SuApiManager suApi;

    public ActionController(Context context) {

        this.context = context;

        recentPanel = new RecentPanelWindow(this.context);
		notificationPanel = new NotificationPanel(this.context);
		actionList = new ActionList(this.context);
		// If construction throws, suApi stays null and every sendKey call fails inside its
		// own catch.
		try {
			suApi = new SuApiManager(this.context);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

        // Pie menu actions callback
        actionCallback = new ActionDispatcher(this);
        // The pie hands its chosen item to ActionDispatcher, which calls back into performAction.
        pieController = new PieController(context);
        pieController.setActionListener(actionCallback);

        // Read by applyPreferences and performAction; the listener built below is registered only
        // by enable(), so edits made while disabled take effect at the next enable().
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);


        // Button Actions
        clickListener = new ButtonActionListener(this);

        // Both triggers share one click listener and pass their touch events to the same pie
        // controller, so either button can drive the pie.
        button1 = new PieTrigger(this.context);
        button1.setActionListener(clickListener);
        button1.addTouchListener(pieController);
        button1.setButton(1);
        button2 = new PieTrigger(this.context);
        button2.setActionListener(clickListener);
        button2.addTouchListener(pieController);
        button2.setButton(2);

        // Preference listeners
        prefListener = new ButtonPrefListener(this);
    }
    

    
    /**
     * Looks up the action stored under base, falling back to defaultType as a string, e.g. default
     * 3 is looked up as "3". For app launch actions (type 100) the component name comes from base
     * + "_extra_app", matching the key + "app" naming of AppSelectPreference; it is null when no
     * app was picked, and launchApp then does nothing. findAction returns a fresh copy, so
     * setExtra does not alter the shared list.
     */
    private ActionItem loadAction(String base, int defaultType) {
    	String value = prefs.getString(base, Integer.toString(defaultType));
		ActionItem action = actionList.findAction(value);
		if(action.getType() == 100) {
			action.setExtra(prefs.getString(base + "_extra_" + "app", null));
		}
		return action;
    }
    

    
    
	/**
	 * Any failure is printed and swallowed, so a key that cannot be injected is dropped without
	 * notice.
	 */
	private void sendKey(int code) {
        	try{
        		suApi.sendKey(code);
        	}
        	catch(Exception e) {
        		e.printStackTrace();
        	}
	}
	
	private void showRecents(int gravity, int size) {
		recentPanel.show(gravity, size);
	}
	
	/**
	 * Picks the pie's preference prefix from button and press type (0 short click, 1 long click, 2
	 * swipe), e.g. button 2 with press type 1 gives "pref_btn2_long_click_action_extra_";
	 * PrefsMigration stores pie entries under such a prefix plus "pie_actions". Any other button
	 * or press type returns without showing anything.
	 */
	private void showPie(int button, int gravity, int pressType) {
		String prefBase;
		if(button == 1) {
			if(pressType == 0)
				prefBase = "pref_btn1_short_click_action_extra_";
			else if(pressType == 1)
				prefBase = "pref_btn1_long_click_action_extra_";
			else if(pressType == 2)
				prefBase = "pref_btn1_swipe_action_extra_";
            else
                return;
		}
		else if(button == 2) {
			if(pressType == 0)
				prefBase = "pref_btn2_short_click_action_extra_";
			else if(pressType == 1)
				prefBase = "pref_btn2_long_click_action_extra_";
			else if(pressType == 2)
				prefBase = "pref_btn2_swipe_action_extra_";
            else
                return;
		}
		else {
			return;
		}

		// Settings are reloaded on every open, so preference edits reach the pie without
		// recreating it.
		pieController.loadSettings(prefBase);
		pieController.setGravity(gravity);
		pieController.show();
	}

    /**
     * Rebuilds both triggers; called by enable() and by ButtonPrefListener on any pref_btn change.
     * Position names map to Gravity flags through PrefsMigration.positionCodes, and "DISABLED"
     * maps to -1, which hides the button instead of configuring it. Button 1 defaults to lower
     * left with back, recents and nothing for click, long click and swipe (types 1, 3, 0); button
     * 2 defaults to disabled, with home and fullscreen toggle (types 2, 4) ready.
     */
    final void applyPreferences() {
        int btnsize = prefs.getInt("pref_btn_size", 50);

        int pos1 = (Integer) PrefsMigration.positionCodes.get(prefs.getString("pref_btn1_position", "LOWER_LEFT"));
        ActionItem act1Click = loadAction("pref_btn1_short_click_action", 1);
        ActionItem act1LClick = loadAction("pref_btn1_long_click_action", 3);
        ActionItem act1Swipe = loadAction("pref_btn1_swipe_action", 0);
        if(pos1 == (Integer) PrefsMigration.positionCodes.get("DISABLED")) {
            button1.hide();
        }
        else {
            button1.configure(act1Click, act1LClick, act1Swipe, btnsize, pos1);
            button1.show();
        }

        int pos2 = (Integer) PrefsMigration.positionCodes.get(prefs.getString("pref_btn2_position", "DISABLED"));
        ActionItem act2Click = loadAction("pref_btn2_short_click_action", 2);
        ActionItem act2LClick = loadAction("pref_btn2_long_click_action", 4);
        ActionItem act2Swipe = loadAction("pref_btn2_swipe_action", 0);
        if(pos2 == (Integer) PrefsMigration.positionCodes.get("DISABLED")) {
            button2.hide();
        }
        else {
            button2.configure(act2Click, act2LClick, act2Swipe, btnsize, pos2);
            button2.show();
        }
    }

	private void showNotifications(int gravity, int size) {
		notificationPanel.show(gravity, size);
	}


	/** Core function, executes the configured action. **/
    final void performAction(ActionItem action) {
		// Type 0 is the empty action and returns before any feedback plays.
		if(action.getType() == 0)
			return;
		
		int feedback = 0;
		Vibrator v;
		AudioManager audioManager;
		
		// Feedback is a bit mask read per press type: bit 1 plays a click sound and bit 2
		// vibrates, so 3 does both and 0 nothing. Defaults are sound for a click, vibration for a
		// long click and none for a swipe; an unknown press type keeps 0.
		switch(action.getPressType()) {
			case 0: feedback = prefs.getInt("pref_btn_feedback_click", 1);break;
			case 1: feedback = prefs.getInt("pref_btn_feedback_longclick", 2);break;
			case 2: feedback = prefs.getInt("pref_btn_feedback_swipe", 0);break;
		}
		
		if((feedback & 0x1) == 0x1) { //sound feedback
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
		}
		if((feedback & 0x2) == 0x2) { //vibrate feedback
			// Vibration length in milliseconds, 80 unless configured.
			int feedbackTime = prefs.getInt("pref_btn_feedback_vibe_time", 80);
			//get system vibrator service
			v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(feedbackTime);
		}
		
		
		// Types not listed here, such as an unknown value from preferences, match no case and do
		// nothing.
		switch(action.getType()) {
			case 1: sendBack();break;
			case 2: sendKey(KeyEvent.KEYCODE_HOME);break;
			case 3: showRecents(action.getGravity(), action.getSize());break;
			case 4: toggleFullscreen();break;
			case 5: showNotifications(action.getGravity(), action.getSize());break;
			case 6: sendKey(KeyEvent.KEYCODE_MENU);break;
			case 7:
                // The pie needs the originating button and press type to find its own settings.
                showPie(action.getButton(), action.getGravity(), action.getPressType());
                break;
			case 8: switchToLastTask(); break;

			case 50: sendKey(KeyEvent.KEYCODE_MEDIA_PLAY);break;
			case 51: sendKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);break;
			case 52: sendKey(KeyEvent.KEYCODE_MEDIA_PAUSE);break;
			case 53: sendKey(KeyEvent.KEYCODE_MEDIA_STOP);break;
			case 54: sendKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);break;
			case 55: sendKey(KeyEvent.KEYCODE_MEDIA_NEXT);break;
			case 56: sendKey(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);break;
			case 57: sendKey(KeyEvent.KEYCODE_MEDIA_REWIND);break;
			case 58: sendKey(KeyEvent.KEYCODE_VOLUME_UP);break;
			case 59: sendKey(KeyEvent.KEYCODE_VOLUME_DOWN);break;
			case 60: sendKey(KeyEvent.KEYCODE_VOLUME_MUTE);break;

            // The extra holds the flattened component name set by loadAction.
            case 100: launchApp(action.getExtra());break;
		}
	}

	/**
	 * Starts the launcher activity named by a flattened "package/class" string.
	 * FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is not an
	 * activity. Null returns at once, and any start failure is printed and ignored.
	 */
	private void launchApp(String appname) {
		if(appname == null)
			return;
		try{
			ComponentName cn = ComponentName.unflattenFromString(appname);
		    Intent i = new Intent(Intent.ACTION_MAIN);
		    i.addCategory(Intent.CATEGORY_LAUNCHER);
		    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
		    i.setComponent(cn);
		    context.startActivity(i);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Switches to the last task.
     */
    private void switchToLastTask() {
        final PackageManager pm = context.getPackageManager();
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most five recent tasks, newest first, skipping unavailable ones; index 0 is the task
        // now in front, so the search below starts at 1.
        List<RecentTaskInfo> recentTasks = am.getRecentTasks(5, ActivityManager.RECENT_IGNORE_UNAVAILABLE);

        int numTasks = recentTasks.size();
        RecentTaskInfo recentInfo = null;

        int taskIdx = 0;
        // starting from the last task, find first whose component is resolvable and it's not home
        Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Resolved once to recognise home screen tasks; when it is null, no task counts as home.
        ActivityInfo homeInfo = homeIntent.resolveActivityInfo(pm, 0);


        // With one task or none there is nothing to switch to, and it returns without the toast.
        if(numTasks <= 1) {
        	return;
        }
        
        // Unresolvable tasks are skipped without touching taskIdx. For example, with tasks
        // [current, home, app], i=1 is resolvable but home, so taskIdx becomes 1 and the loop goes
        // on; i=2 sets taskIdx to 2 and breaks.
        for (int i = 1; i < numTasks; ++i) {
            final RecentTaskInfo info = recentTasks.get(i);
            final Intent intent = info.baseIntent;
            final ComponentName component = intent.getComponent();

            if (pm.resolveActivity(intent, 0) == null) {
                continue;
            }
            // otherwise the last resolvable home task is used
            taskIdx = i;
            if (homeInfo == null || !homeInfo.packageName.equals(component.getPackageName())
                    || !homeInfo.name.equals(component.getClassName())) {
                break;
            }
        }

		// taskIdx stays 0 only when no task after the first resolved.
		if(taskIdx > 0) {
            recentInfo = recentTasks.get(taskIdx);
        }
        else
        {
        	Toast.makeText(context, "Could not determine last used Task", Toast.LENGTH_SHORT).show();
        	return;
        }


        // A copy of the base intent, aimed at the activity that first started the task when known;
        // used to relaunch the task and by the fallback below.
        Intent intent = new Intent(recentInfo.baseIntent);
        if(recentInfo.origActivity != null) {
            intent.setComponent(recentInfo.origActivity);
        }

        // Drops RESET_TASK_IF_NEEDED and marks the launch as coming from history, so a relaunched
        // task is resumed as it was instead of being reset.
        intent.setFlags((intent.getFlags()&~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                | Intent.FLAG_ACTIVITY_TASK_ON_HOME
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // A non-negative id means the task is still running and can be brought forward with
            // home behind it; otherwise it is started from the intent.
            if(recentInfo.id >= 0) {
                am.moveTaskToFront(recentInfo.id, ActivityManager.MOVE_TASK_WITH_HOME);
            }
            else {
                context.startActivity(intent);
            }
		} catch (Exception e) {
			//Couldn't start or switch to the task, open fallback instead
			Intent openIntent = context.getPackageManager().getLaunchIntentForPackage(intent.getComponent().getPackageName());
            context.startActivity(openIntent);
		}

    }

    private void toggleFullscreen() {
        Intent fsIntent = new Intent(context, FullscreenService.class);
        // Command 301 is interpreted by FullscreenService.
        fsIntent.putExtra("command", 301);
        context.startService(fsIntent);
    }

	private void sendBack() {
		sendKey(KeyEvent.KEYCODE_BACK);
	}

    /**
     * Returns true only when the state changed. The notification service may not be running, so
     * its instance is checked for null before use.
     */
    public boolean enable() {
        if(!enabled) {
            if(NotificationService.getInstance() != null) {
                NotificationService.getInstance().setEnabled(true);
            }
            prefs.registerOnSharedPreferenceChangeListener(prefListener);
            applyPreferences();
            enabled = true;
            return true;
        }
        return false;
    }

    /**
     * Mirrors enable() and also hides both triggers, both panels and the pie, so nothing stays on
     * screen.
     */
    public boolean disable() {
        if(enabled) {
            if(NotificationService.getInstance() != null) {
                NotificationService.getInstance().setEnabled(false);
            }
            prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
            button1.hide();
            button2.hide();
            notificationPanel.dismiss();
            recentPanel.hide();
            pieController.hide();
            enabled = false;
            return true;
        }
        return false;
    }
}
