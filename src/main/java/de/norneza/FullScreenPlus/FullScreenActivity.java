/*
 * Entry screen: it migrates old preferences, shows the settings fragment and raises any warning
 * dialogs. It then opens the root shell with a progress dialog up. ActivityCallback learns the
 * result and calls back into enableFullscreen or showNoRootDialog, so onCreate must have set
 * rootDialog before the shell is opened. Menu choices open message or log dialogs by item id.
 */
package de.norneza.FullScreenPlus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher: shows the settings and asks for root, which starts fullscreen or shows the
 * root-missing dialog.
 */
public class FullScreenActivity extends Activity {
    /**
     * Shown while the root shell opens. ActivityCallback dismisses it.
     */
    ProgressDialog rootDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefsMigration.migratePreferences(this);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new PrefsFragment())
                .commit();

        if(!PrefsMigration.isHoneycombOrLater()) {
            new MessageDialog(this, 2);
        }
        try {
            // The old app is still installed
            getPackageManager().getPackageInfo("com.example.FullScreen", 0);
            new MessageDialog(this, 7);
        } catch(PackageManager.NameNotFoundException e) {
        }
        // apiLevel stays 0 until the licence check has answered; notRunning false is a refusal.
        if(FullscreenService.apiLevel != 0 && !FullscreenService.notRunning) {
            // Reason code 1911 picks dialog 4; any other code picks dialog 3.
            new MessageDialog(this, FullscreenService.apiLevel == 1911 ? 4 : 3);
        }

        // Indeterminate and, with this overload, not cancelable, so it stays up until the callback
        // dismisses it.
        rootDialog = ProgressDialog.show(this, getString(R.string.app_name), "Requesting root access ...", true);
        ShellManager.open(new ActivityCallback(this));
    }

    void enableFullscreen() {
        // Command 300 goes through the service's onStartCommand; if its root shell is not up yet,
        // the service holds the intent in pendingIntent and runs it later.
        Intent intent = new Intent(this, FullscreenService.class);
        intent.putExtra("command", 300);
        startService(intent);
    }

    void showNoRootDialog() {
        new MessageDialog(this, 1);
    }

    /**
     * Each item's id is the type of the message dialog it opens; item 0 opens the log.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 8, Menu.NONE, R.string.dialog_info_title);
        menu.add(Menu.NONE, 9, Menu.NONE, R.string.dialog_contact_title);
        menu.add(Menu.NONE, 10, Menu.NONE, R.string.dialog_plus_info_title);
        menu.add(Menu.NONE, 0, Menu.NONE, "Logging");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 0 is the Logging item; ids 8, 9 and 10 go straight to MessageDialog as its type.
        if(item.getItemId() == 0) {
            new LogDialog(this);
        } else {
            new MessageDialog(this, item.getItemId());
        }
        return true;
    }
}
