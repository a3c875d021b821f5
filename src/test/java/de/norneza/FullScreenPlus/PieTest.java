/*
 * Drives the pie menu under Robolectric in three ways: opened from a fullscreen button by a swipe,
 * built straight from saved preferences and drawn into a bitmap, and edited by drag and drop in
 * the pie settings activity. The helpers turn an angle and a radius in dp, measured from one
 * corner of a view, into coordinates, so each slice can be hit by touch or drag events without
 * knowing pixel sizes. Pie entries are stored as a string set of items shaped "NN-value" or
 * "NN-value-extra", and values() reads a pie back in display order so saved and shown lists can be
 * compared. Every test leaves fullscreen stopped through TriggerTest.
 */
package de.norneza.FullScreenPlus;

import static de.norneza.FullScreenPlus.TriggerTest.assertSent;
import static de.norneza.FullScreenPlus.TriggerTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import de.norneza.FullScreenPlus.view.PieMenuEditView;
import de.norneza.FullScreenPlus.view.PieMenuItem;
import de.norneza.FullScreenPlus.view.PieView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The pie menu and its editor. */
@RunWith(RobolectricTestRunner.class)
public class PieTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * A launchable activity that the tests register with the shadow package manager, so pie
     * entries pointing at it are kept while an unregistered component is dropped.
     */
    final ComponentName component = new ComponentName("org.example.app", "org.example.app.Main");

    /**
     * Builds the unordered string set that pie_actions is stored as; duplicate entries collapse
     * into one.
     */
    static Set<String> set(String... entries) {
        return new HashSet<>(Arrays.asList(entries));
    }

    /**
     * Reads each item's view tag as an ActionItem and collects its value in the pie's own order,
     * e.g. ["1", "100", "6"] for entries numbered 01, 02 and 03.
     */
    static List<String> values(PieView pie) {
        List<String> values = new ArrayList<>();
        for (Object item : pie.getItems()) values.add(((ActionItem) ((PieMenuItem) item).getView().getTag()).getValue());
        return values;
    }

    /** PieView's corner until setGravity moves it; the window pie's corner in the first test. */
    static final int LOWER_LEFT = Gravity.BOTTOM | Gravity.LEFT, LOWER_RIGHT = Gravity.BOTTOM | Gravity.RIGHT;

    /** The point at this angle and radius from the corner that the gravity names, in the view's coordinates. */
    static PointF at(View pie, int gravity, float angle, float radiusDp) {
        // Angles are degrees from the positive x axis, and screen y grows downwards, so 180 to 270
        // point up and left from a lower-right corner and 270 to 360 up and right from a
        // lower-left one. Example: a 400 by 400 view at density 1, LOWER_LEFT, angle 345, radius
        // 120 gives x = 0 + 120·cos 345° ≈ 115.9 and y = 400 + 120·sin 345° ≈ 368.9.
        float x = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? pie.getWidth() : 0;
        float y = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? pie.getHeight() : 0;
        // The radius is in dp, so the same call hits the same slice at any screen density.
        float r = radiusDp * pie.getResources().getDisplayMetrics().density;
        double a = Math.toRadians(angle);
        return new PointF(x + r * (float) Math.cos(a), y + r * (float) Math.sin(a));
    }

    static void touchPie(View v, View pie, int gravity, int action, float angle, float radiusDp) {
        int[] location = new int[2];
        // Adds the pie's on-screen offset so the point, computed relative to the pie, becomes a
        // screen position; this lets the touch go to another view, such as the button that opened
        // the pie.
        pie.getLocationOnScreen(location);
        PointF p = at(pie, gravity, angle, radiusDp);
        touch(v, action, p.x + location[0], p.y + location[1]);
    }

    static void drag(View target, int action, PointF p, Object localState) {
        // Every event of one drag carries the same local state: the view the drag started from, or
        // null.
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(p.x).setY(p.y)
                .setLocalState(localState).build());
    }

    /** Drags from whatever started the drag to the edit view, dropping when drop is set. */
    static void dragTo(PieMenuEditView edit, float angle, Object localState, boolean drop) {
        // All drag events aim 120 dp from the editor's lower-left corner, the radius the tests use
        // for item icons.
        PointF p = at(edit, LOWER_LEFT, angle, 120);
        drag(edit, DragEvent.ACTION_DRAG_STARTED, p, localState);
        drag(edit, DragEvent.ACTION_DRAG_LOCATION, p, localState);
        if (drop) {
            drag(edit, DragEvent.ACTION_DROP, p, localState);
        }
        else {
            // Without a drop, the last move goes to 10 dp from the corner and the drag then ends
            // with no ACTION_DROP at all; the removal case below depends on this.
            drag(edit, DragEvent.ACTION_DRAG_LOCATION, at(edit, LOWER_LEFT, angle, 10), localState);
        }
        drag(edit, DragEvent.ACTION_DRAG_ENDED, p, localState);
    }

    @After
    public void stop() throws Exception {
        // Keeps the next test from finding fullscreen still running.
        TriggerTest.stopFullscreen();
    }

    @Test
    public void pieOpensAtTheButtonWithItsItemsAndRunsTheOneTheSwipeEndsOn() {
        // Button 1's swipe settings live under this prefix; swipe action "7" is the pie, as
        // SettingsTest's pick of the pie also shows.
        String prefix = "pref_btn1_swipe_action_extra_";
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        // The numbers before the first dash order the entries: 01 is back ("1"), 02 the app
        // ("100", with the component after the second dash), and 03 menu ("6").
        prefs.edit().putString("pref_btn1_position", "LOWER_RIGHT").putString("pref_btn1_swipe_action", "7")
                .putStringSet(prefix + "pie_actions", set("02-100-" + component.flattenToString(), "01-1", "03-6"))
                .commit();
        TriggerTest.startFullscreen();
        // Marks the su log's current length; the assertSent calls below take it as their starting
        // point.
        int mark = TriggerTest.suLog().length();
        View b1 = TriggerTest.button(LOWER_RIGHT);
        PieView pie = TriggerTest.windows(PieView.class).get(0);

        // A press at (5, 5), then a move to x = -200, out of the button to the left, is the swipe
        // that opens the pie.
        touch(b1, MotionEvent.ACTION_DOWN, 5, 5);
        touch(b1, MotionEvent.ACTION_MOVE, -200, 5);
        assertEquals(View.VISIBLE, pie.getVisibility());
        // The pie window takes the button's corner, lower right, so its slices fan out up and to
        // the left.
        assertEquals(LOWER_RIGHT, ((WindowManager.LayoutParams) pie.getLayoutParams()).gravity);
        assertEquals(Arrays.asList("1", "100", "6"), values(pie));
        // Index 1 is the 02 entry; its extra is the component string kept from the stored entry.
        PieMenuItem appItem = (PieMenuItem) pie.getItems().get(1);
        assertEquals(component.flattenToString(), ((ActionItem) appItem.getView().getTag()).getExtra());
        touchPie(b1, pie, LOWER_RIGHT, MotionEvent.ACTION_MOVE, 260, 120);   // the third slice: menu
        assertTrue(((PieMenuItem) pie.getItems().get(2)).isSelected());
        // Lifting on the selected slice runs menu, logged as "101 82", and closes the pie because
        // keep-open is not set yet.
        touchPie(b1, pie, LOWER_RIGHT, MotionEvent.ACTION_UP, 260, 120);
        assertSent(mark, "101 82");
        assertEquals(View.GONE, pie.getVisibility());

        // kept open and at half size: an item still runs, a press on the button only closes it, and
        // lifting outside the smaller pie closes it
        prefs.edit().putBoolean(prefix + "pie_keep_open", true).putInt(prefix + "pie_scale", 50).commit();
        // At scale 50 the radius halves, so slices that sat at 120 dp are now hit at 60 dp.
        touch(b1, MotionEvent.ACTION_DOWN, 5, 5);
        touch(b1, MotionEvent.ACTION_MOVE, -200, 5);
        touchPie(b1, pie, LOWER_RIGHT, MotionEvent.ACTION_UP, 190, 60);      // the first slice: back
        assertSent(mark, "101 82", "101 4");
        assertEquals(View.VISIBLE, pie.getVisibility());
        TriggerTest.swipe(b1, 0);
        assertEquals(View.GONE, pie.getVisibility());
        touch(b1, MotionEvent.ACTION_DOWN, 5, 5);
        touch(b1, MotionEvent.ACTION_MOVE, -200, 5);
        // 120 dp is beyond the half-size pie, so this lift selects nothing and only closes it; the
        // later assertSent shows no extra line came from it.
        touchPie(b1, pie, LOWER_RIGHT, MotionEvent.ACTION_UP, 190, 120);
        assertEquals(View.GONE, pie.getVisibility());
        TriggerTest.swipe(b1, 0);                                   // closed: the tap runs back
        assertSent(mark, "101 82", "101 4", "101 4");
    }

    /**
     * Native graphics mode makes Canvas drawing produce real pixels, which the colour checks read
     * back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pieEntriesFollowTheirNumbersKeepTheirExtrasAndDrawInTheirColours() {
        // Built straight from the preferences under button 2's long-click prefix, without starting
        // fullscreen.
        String prefix = "pref_btn2_long_click_action_extra_";
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        // Sorted by their numbers the entries are 01, an app that is not registered; 02, the
        // registered app ("100"); 03, "50"; and 10, "2". The first is dropped, which leaves 100,
        // 50, 2.
        prefs.edit().putStringSet(prefix + "pie_actions", set("10-2", "03-50", "01-100-org.example.gone/.Main",
                "02-100-" + component.flattenToString())).putBoolean(prefix + "pie_grey_icons", true)
                .putInt(prefix + "pie_color_normal", Color.RED).putInt(prefix + "pie_color_selected", Color.BLUE)
                .commit();
        PieView pie = new PieView(app);
        PieController.loadPie(app, pie, prefix);
        // an app that is not installed is left out
        assertEquals(Arrays.asList("100", "50", "2"), values(pie));
        assertEquals(component.flattenToString(),
                ((ActionItem) ((PieMenuItem) pie.getItems().get(0)).getView().getTag()).getComponentString());

        // Lays the pie out as 400 by 400 at the origin, so at() and the bitmap share coordinates.
        pie.measure(400, 400);
        pie.layout(0, 0, 400, 400);
        // The angles used put 285° in the first slice and 345° in the last; this move selects the
        // last one.
        touchPie(pie, pie, LOWER_LEFT, MotionEvent.ACTION_MOVE, 345, 120);   // selects the last slice: home
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        pie.draw(new Canvas(bitmap));
        // At 80 dp a point lies in a slice's fill, away from its icon: the unselected first slice
        // shows the normal red, the selected last one the selected blue.
        assertEquals(Color.RED, pixel(bitmap, at(pie, LOWER_LEFT, 285, 80)));
        assertEquals(Color.BLUE, pixel(bitmap, at(pie, LOWER_LEFT, 345, 80)));
        // At 120 dp the pixel is on the last item's icon, which with grey icons on is opaque with
        // equal red, green and blue.
        int icon = pixel(bitmap, at(pie, LOWER_LEFT, 345, 120));
        assertTrue(Color.alpha(icon) == 255 && Color.red(icon) == Color.green(icon) && Color.green(icon) == Color.blue(icon));
    }

    /**
     * Truncates the float point to whole pixel indices.
     */
    static int pixel(Bitmap bitmap, PointF p) {
        return bitmap.getPixel((int) p.x, (int) p.y);
    }

    @Test
    public void editorInsertsDroppedActionsAndAppsRemovesDraggedOffItemsAndSaves() {
        String prefix = "pref_btn1_long_click_action_extra_";
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        // A MAIN/LAUNCHER filter makes the component appear in the editor's app list, where it is
        // found below by its tag.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, launcher);
        // The pie starts with one entry, back, and keep-open set, so the settings page has a
        // ticked box to clear.
        prefs.edit().putStringSet(prefix + "pie_actions", set("01-1")).putBoolean(prefix + "pie_keep_open", true)
                .commit();
        // keyPrefix tells the activity which gesture's pie to edit.
        PieSettingActivity activity = Robolectric.buildActivity(PieSettingActivity.class,
                new Intent(app, PieSettingActivity.class).putExtra("keyPrefix", prefix)).setup().get();
        // Idles the main looper so work the activity posted during setup has run before its views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        PieMenuEditView edit = activity.findViewById(R.id.pieMenuEditView);
        ViewPager pager = activity.findViewById(R.id.pieSettingPager);
        assertEquals(Arrays.asList("1"), values(edit));

        // the settings page shows and stores the values under the prefix
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pieSettingPager + ":0");
        // The fragment is found by the tag a pager adapter gives its page 0,
        // "android:switcher:<pager id>:0"; it shows the stored keep-open value.
        assertTrue(((CheckBoxPreference) settings.findPreference(prefix + "pie_keep_open")).isChecked());
        ListView settingsList = settings.getView().findViewById(android.R.id.list);
        // Row 0 of the settings list is the keep-open box; clicking it stores false.
        settingsList.performItemClick(null, 0, 0);
        assertFalse(prefs.getBoolean(prefix + "pie_keep_open", true));

        // an action dropped on the first half of the back slice goes before it
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1 lists the actions; row 2 is recents, which is stored as "3".
        ListView actions = activity.findViewById(R.id.prefActionListView);
        View recentsIcon = actions.getChildAt(2).findViewById(R.id.icon1);
        // A press on the icon starts a drag, which the shadow window manager records as clip data.
        touch(recentsIcon, MotionEvent.ACTION_DOWN, 1, 1);
        assertNotNull(org.robolectric.shadows.ShadowWindowManagerGlobal.getLastDragClipData());
        // With one item, back fills the quarter and 290° lies in its first half: recents goes
        // before back, and the entries are renumbered 01 and 02.
        dragTo(edit, 290, recentsIcon, true);
        assertEquals(set("01-3", "02-1"), prefs.getStringSet(prefix + "pie_actions", null));

        // an app dropped on the back slice's second half goes between
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 2 lists the apps.
        ListView apps = activity.findViewById(R.id.prefAppsListView);
        View appIcon = null;
        // Rows are matched by the icon's tag, which holds the flattened component.
        for (int i = 0; i < apps.getChildCount(); i++) {
            View icon = apps.getChildAt(i).findViewById(R.id.icon1);
            if (component.flattenToString().equals(icon.getTag())) appIcon = icon;
        }
        // Dropped at 350°, the app ends up between recents and back, and the entries are
        // renumbered 01 to 03.
        dragTo(edit, 350, appIcon, true);
        assertEquals(set("01-3", "02-100-" + component.flattenToString(), "03-1"),
                prefs.getStringSet(prefix + "pie_actions", null));

        // an item dragged off the pie is removed
        PointF back = at(edit, LOWER_LEFT, 345, 120);
        // With three items, back is now the last slice, so 345° at 120 dp is on its icon; pressing
        // there starts dragging it.
        touch(edit, MotionEvent.ACTION_DOWN, back.x, back.y);
        // A drag with null local state and no drop removes back; the other entries keep their
        // numbers.
        dragTo(edit, 345, null, false);
        assertEquals(set("01-3", "02-100-" + component.flattenToString()), prefs.getStringSet(prefix + "pie_actions", null));

        // what is saved is what the pie shows
        PieView pie = new PieView(app);
        // A fresh PieView loaded from the saved set shows the same order.
        PieController.loadPie(app, pie, prefix);
        assertEquals(Arrays.asList("3", "100"), values(pie));
    }
}
