/*
 * Handles a tap on the missing-accessibility warning row: it opens the system accessibility
 * settings screen and then hides the notification overlay.
 */
package de.norneza.FullScreenPlus.view;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class AccessibilityWarningClickListener implements View.OnClickListener
{
    final NotificationContainerView container;

    AccessibilityWarningClickListener(NotificationContainerView container)
    {
        this.container = container;
    }

    @Override
    public void onClick(View view)
    {
        // The new-task flag lets the start succeed even when the container's context is not an
        // Activity.
        container.context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        container.hide();
    }
}
