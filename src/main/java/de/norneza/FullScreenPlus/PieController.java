/*
 * Hosts the pie menu as a full-screen overlay window and turns item selections into actions for a
 * listener. The constructor adds the pie view once, hidden, and show, hide and setGravity then
 * change that same view and its layout params. loadSettings clears the pie and refills it from
 * preferences stored under a key prefix, so calling it again replaces the items rather than adding
 * to them. Touches passed to onPieTouch reach the pie only while it is marked visible. A selected
 * item closes the pie unless keep-open is set, and is then handed to the action listener.
 */
package de.norneza.FullScreenPlus;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import de.norneza.FullScreenPlus.view.PieEventListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

public class PieController implements TouchEventListener, PieEventListener {
    private de.norneza.FullScreenPlus.view.PieView pieView;
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private final String tag = "PieControl";
    /**
     * Mirrors the view's visibility; only show and hide set it, and onPieTouch uses it to decide
     * whether events reach the pie.
     */
    private boolean visible;
    private final boolean debug = false;
    private PieActionListener actionListener;
    /**
     * Read in loadSettings; when true, a selection leaves the pie open.
     */
    private boolean keepOpen;
    /**
     * Last value passed to setGravity and reported with each dispatched action; it is 0 until
     * then.
     */
    private int gravity;

    public PieController(Context aContext) {
        context = aContext;
        addPieView();
    }

    /**
     * Items of type 0 are never dispatched. The pie passes -1 for button and press type and a fixed
     * size of 30, where PieTrigger passes its own values.
     */
    private void dispatchAction(ActionItem item) {
        if(actionListener != null && item.getType() != 0) {
            item.setTriggerInfo(-1, -1, gravity, 30);
            actionListener.onActionSelected(item);
        }
    }

    private void addPieView() {
        // The system alert window does not take focus and, being not touch modal, lets touches
        // outside it pass to windows below; adding it needs the system alert window permission.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                PixelFormat.TRANSLUCENT);

        // Fills the screen so the pie can draw and take touches anywhere.
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;

        // Showing the overlay leaves the soft keyboard state and the layout of other windows as
        // they were.
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;

        pieView = new de.norneza.FullScreenPlus.view.PieView(context);
        // Starts hidden, which matches visible being false until show is called.
        pieView.setVisibility(View.GONE);
        pieView.setOnPieEventListener(this);

        // The view stays attached for the controller's lifetime; later changes go through
        // updateViewLayout, which needs it already added.
        windowManager.addView(pieView, layoutParams);
    }

    private void updatePieLayout() {
        windowManager.updateViewLayout(pieView, layoutParams);

    }

    public void show() {
        visible = true;
        pieView.setVisibility(View.VISIBLE);
    }

    public void setGravity(int aGravity) {
        gravity = aGravity;

        // Both the window params and the pie view get the new gravity, and the window is laid out
        // again right away.
        layoutParams.gravity = gravity;
        pieView.setGravity(gravity);
        updatePieLayout();
    }

    @Override
    public void onPieItemSelected(View item) {
        // Hiding first means the pie is already gone when the listener acts on the item.
        if(!keepOpen)
            hide();
        // The cast expects each pie item view to carry its ActionItem as its tag.
        dispatchAction((ActionItem) item.getTag());
    }

    @Override
    public void onPieTouch(View view, MotionEvent event) {
        // Events that arrive while the pie is hidden are dropped.
        if(isVisible())
            pieView.onTouchEvent(event);
    }

    public void setActionListener(PieActionListener aActionListener) {
        actionListener = aActionListener;
    }

    public void loadSettings(String aKeyBase) {
        // Clearing first makes a reload replace the items instead of appending to them.
        resetPie();
        loadPie(context, pieView, aKeyBase);
        // keepOpen uses the same prefix, so each pie configuration keeps its own setting.
        keepOpen = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(aKeyBase + "pie_keep_open", false);
    }

    /**
     * Adds the items saved under aKeyBase to pieView and applies the look; the pie editor shows
     * its pie the same way.
     */
    static void loadPie(Context context, de.norneza.FullScreenPlus.view.PieView pieView, String aKeyBase) {
        ActionList mActions = new ActionList(context);

        // Preferences for precise button configuration
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Set functions for the pie buttons
        TreeSet sortedSet = new TreeSet(preferences.getStringSet(aKeyBase + "pie_actions", new HashSet<String>()));
        // Iterating a TreeSet visits entries in string order, which fixes the order of the pie
        // items.
        Iterator i = sortedSet.iterator();
        while(i.hasNext()) {
            String s = (String) i.next();
            // parts[1] is the action key; only an entry with exactly three parts, such as "a-b-c",
            // passes parts[2] as the item's extra.
            String[] parts = s.split("-");
            ActionItem item = mActions.findAction(parts[1]);
            if(parts.length == 3 && item != null)
                item.setExtra(parts[2]);

            // Entries that findAction does not know are skipped.
            if(item != null) {
                // Type 100 launches an app and is shown with the app's icon
                if(item.getType() == 100) {
                    try {
                        // A bad component string or a missing activity ends in the catch, so that
                        // entry is skipped and the rest still load.
                        ComponentName componentName = ComponentName.unflattenFromString(item.getComponentString());

                        Drawable appIcon = context.getPackageManager().getActivityIcon(componentName);
                        pieView.addIconItem(appIcon, item);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    int drawableId = item.getIconResId();

                    pieView.addItem(drawableId, item);
                }
            }
        }

        boolean greyIcons = preferences.getBoolean(aKeyBase + "pie_grey_icons", false);
        pieView.setDrawGreyIcons(greyIcons);
        // Each color falls back to an app resource color when none is stored.
        int colorNormal = preferences.getInt(aKeyBase + "pie_color_normal", context.getResources().getColor(R.color.pie_item_normal));
        int colorSelected = preferences.getInt(aKeyBase + "pie_color_selected", context.getResources().getColor(R.color.pie_item_selected));
        int colorOutline = preferences.getInt(aKeyBase + "pie_color_outline", context.getResources().getColor(R.color.pie_item_outline));
        pieView.setColors(colorNormal, colorSelected, colorOutline);
        // 100 is used when no scale is stored under this prefix.
        int scale = preferences.getInt(aKeyBase + "pie_scale", 100);
        pieView.setScale(scale);
    }

    public void hide() {
        visible = false;
        pieView.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return visible;
    }

    public void resetPie() {
        pieView.clearItems();
    }

    @Override
    public void onPieDismissed() {
        // A dismiss from the pie itself goes through hide so visible stays in step with the view.
        hide();
    }
}
