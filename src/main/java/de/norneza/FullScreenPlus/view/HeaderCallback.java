/*
 * Declares the actions a notification header can trigger: clearing all notifications and opening
 * settings.
 */
package de.norneza.FullScreenPlus.view;

public interface HeaderCallback
{
    void clearAll();

    void openSettings();
}
