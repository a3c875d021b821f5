/*
 * Holds the recent apps list and turns row gestures into actions on tasks. Layout inflation must
 * finish first, since onFinishInflate binds the adapter to the list view that reloadApps uses.
 * applyGravity then picks stacking direction and row layout, and setPanelVisible(true) clears and
 * refills the adapter through RecentTasksLoader. Rows carry their RecentAppItem as tag, and
 * removal, launch and the popup menu all read it from there.
 */
package de.norneza.FullScreenPlus.recent;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import de.norneza.FullScreenPlus.R;
import de.norneza.FullScreenPlus.ViewTouchListener;
import de.norneza.FullScreenPlus.SuApiManager;
import de.norneza.FullScreenPlus.SwipeTouchListener;

/**
 * Panel listing recent tasks. Row gestures arrive through ViewTouchListener: a swipe removes the
 * row, a click launches it, and a long click opens its popup menu.
 */
public class RecentAppsContainerView extends RelativeLayout implements ViewTouchListener {

    /**
     * Package-visible so ItemMenuListener can read preferences and start activities with it.
     */
    Context context;
    private boolean panelVisible = false;
    /**
     * True when the vertical gravity is BOTTOM; it reverses the load order and makes reloadApps
     * select the last row instead of the first.
     */
    private boolean bottomStacked;
    /**
     * Only an exact LEFT horizontal gravity sets it; it picks the background and the row layout.
     */
    private boolean leftSide;

    private ListView listView;
    private RecentAppsAdapter appsAdapter;
    private SuApiManager taskKiller;
    private SwipeTouchListener itemTouchHandler;


    public RecentAppsContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentAppsContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        itemTouchHandler = new SwipeTouchListener(context, this);
        // Rows use the left layout until applyGravity chooses a side.
        appsAdapter = new RecentAppsAdapter(context, R.layout.recent_apps_item_left, itemTouchHandler);
        // If SuApiManager cannot be created, taskKiller stays null. removeItem then catches the
        // exception from sendRemoveTask and still drops the row.
        try {
            taskKiller = new SuApiManager(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reloadApps() {
        final RecentTasksLoader tasksLoader = new RecentTasksLoader(context);
        appsAdapter.clear();
        tasksLoader.load(appsAdapter, bottomStacked);
        // With bottom stacking the loader puts the newest task last, and selecting the last row
        // scrolls to it.
        if (bottomStacked) listView.setSelection(listView.getCount() - 1);
        else listView.setSelection(0);
    }

    /**
     * Package-private so ItemMenuListener can call it. A failing sendRemoveTask is only logged, and
     * the row is removed from the adapter either way.
     */
    final void removeItem(View v) {
        final RecentAppItem removal = (RecentAppItem) v.getTag();
        try {
            taskKiller.sendRemoveTask(removal.getPersistentId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        appsAdapter.remove(removal);
        appsAdapter.notifyDataSetChanged();
    }

    /**
     * Live tasks (id >= 0) are brought to the front; other items are started from their stored
     * intent. Any exception falls back to the package's launch intent, if it has one, and the
     * panel is then hidden.
     */
    private void launchItem(View v) {
        RecentAppItem item = (RecentAppItem) v.getTag();

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Zero or more means the task is live and can be moved to the front with the home
            // screen behind it.
            if (item.getTaskId() >= 0) {
                activityManager.moveTaskToFront(item.getTaskId(), ActivityManager.MOVE_TASK_WITH_HOME);
            } else {
                Intent defaultIntent = item.getIntent();
                defaultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                        | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                context.startActivity(defaultIntent);
                // Only items with task id -42 bump the integer stored under that key by one,
                // written with commit so it is saved before the method goes on.
                if (item.getTaskId() == -42) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    int ac = prefs.getInt("advert_plus_clickctr", 0);
                    ac++;
                    prefs.edit().putInt("advert_plus_clickctr", ac).commit();
                }
            }
        } catch (Exception e) {
            Intent defaultIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(item.getIntent().getComponent().getPackageName());
            // null once the app is gone or has no launcher activity: nothing is started.
            if (defaultIntent != null)
                context.startActivity(defaultIntent);
        }
        setPanelVisible(false);
    }

    private void showItemMenu(View v) {
        RecentAppItem item = (RecentAppItem) v.getTag();
        // A row without a tag is an error; an item with the menu disabled, such as the home screen
        // row, simply gets no popup.
        if (item == null)
            throw new IllegalStateException("Oops, no tag on view " + v);
        if (!item.isMenuEnabled()) return;

        v.setSelected(true);
        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.recent_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new ItemMenuListener(this,v,item));
        popup.show();
    }

    public void applyGravity(int gravity, int padding) {
        // For example, BOTTOM | LEFT makes bottomStacked and leftSide both true, while TOP | RIGHT
        // makes both false.
        bottomStacked = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
        leftSide = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;

        setBackgroundResource(leftSide ? R.drawable.recents_background_l : R.drawable.recents_background_r);
        appsAdapter.setLayoutResource(leftSide ? R.layout.recent_apps_item_left : R.layout.recent_apps_item_right);

        ListView recentList = (ListView) findViewById(R.id.appsListView);
        recentList.setStackFromBottom(bottomStacked);
    }

    public void setPanelVisible(boolean visible) {
        panelVisible = visible;
        setVisibility(visible ? VISIBLE : GONE);
        // Hiding only changes visibility; the list is rebuilt each time the panel is shown.
        if (visible) reloadApps();
    }

    public boolean isPanelVisible() {
        return panelVisible;
    }

    @Override
    protected void onFinishInflate() {
        // listView is null until this runs.
        listView = (ListView) findViewById(R.id.appsListView);
        listView.setAdapter(appsAdapter);
        super.onFinishInflate();
    }

    @Override
    public boolean isDismissable(View v) {
        // Swiping is allowed exactly when the popup menu is, so the home screen row cannot be
        // dismissed.
        return ((RecentAppItem)v.getTag()).isMenuEnabled();
    }

    @Override
    public void onDismiss(View v) {
        // The click sound plays before removeItem, which ends the task and drops the row.
        v.playSoundEffect(SoundEffectConstants.CLICK);
        removeItem(v);
    }

    @Override
    public void onItemClick(View v) {
        launchItem(v);
    }

    @Override
    public void onItemLongClick(View v) {
        showItemMenu(v);
    }
}
