/*
 * Launches the app's launcher activity in Robolectric and checks that its screen shows text and a
 * list view. The visible texts are printed one per line. The whole window is then rendered into a
 * 480x800 bitmap and written as a PNG into the directory named by the buildDirectory system
 * property.
 */
package de.norneza.FullScreenPlus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the launcher activity from the manifest, as README's start command runs it. It prints
 * the texts the screen shows and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void launcherShowsSettings() throws Exception {
        // The launch intent is resolved from the manifest's launcher entry and is null if there is
        // none, so the check below fails before any activity is built.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("de.norneza.FullScreenPlus");
        assertNotNull(launch);
        // The activity class is given directly, and the launch intent becomes its intent; setup()
        // runs it through create, start and resume.
        Activity activity = Robolectric.buildActivity(FullScreenActivity.class, launch).setup().get();
        // Runs work the activity posted to the main looper, so lists and texts are filled before
        // the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        View content = activity.findViewById(android.R.id.content);
        StringBuilder texts = new StringBuilder();
        collectTexts(content, texts);
        System.out.println(texts);
        // Each collected text is non-empty and ends in a newline, so the first newline lies past
        // index 0 exactly when at least one text was found; the message prints what was collected.
        assertTrue(texts.toString(), texts.indexOf("\n") > 0);
        assertNotNull(activity.findViewById(android.R.id.list));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Measuring and laying out at exactly the bitmap's size gives the views real bounds;
        // without it the draw would render at whatever size the views were last given.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        // If buildDirectory is unset, the parent is null and the file name resolves against the
        // working directory.
        try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("buildDirectory"), "FullScreenActivity.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown also checks every ancestor, so text inside hidden containers is skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        // Children are visited in order, depth first, so the texts keep the on-screen tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
