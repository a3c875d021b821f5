/*
 * Holds the data for one row of the recent apps list. RecentTasksLoader fills it through setters
 * that each return the item so calls chain, and the adapter and container read it back from the
 * row view's tag.
 */
package de.norneza.FullScreenPlus.recent;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class RecentAppItem {
    private Drawable icon;
    private String label;
    private Intent intent;
    /**
     * Zero or more makes a click bring the live task to the front; a negative value makes it start
     * from the stored intent instead.
     */
    private int taskId;
    /**
     * Passed to SuApiManager.sendRemoveTask when the row is removed.
     */
    private int persistentId;
    private String description;
    private String packageName;
    /**
     * Defaults to true; false both suppresses the popup menu and stops the row from being swiped
     * away.
     */
    private boolean menuEnabled=true;

    public int getTaskId() {
        return taskId;
    }

    public RecentAppItem setTaskId(int taskId) {
        this.taskId = taskId;
        return this;
    }

    public RecentAppItem setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public RecentAppItem setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public RecentAppItem setLabel(String label) {
        this.label = label;
        return this;
    }

    public RecentAppItem setMenuEnabled(boolean menuEnabled) {
        this.menuEnabled = menuEnabled;
        return this;
    }

    public int getPersistentId() {
        return persistentId;
    }

    public RecentAppItem setPersistentId(int persistentId) {
        this.persistentId = persistentId;
        return this;
    }

    public RecentAppItem setDescription(String s) {
        this.description = s;
        return this;
    }

    public Intent getIntent() {
        return intent;
    }

    public RecentAppItem setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isMenuEnabled() {
        return menuEnabled;
    }
}
