/*
 * Connects the notification header's actions to the container. Clear-all dismisses clearable
 * notifications through the bridge and rebuilds the list, and settings opens system settings and
 * hides the overlay.
 */
package de.norneza.FullScreenPlus.view;

import android.content.Intent;
import android.provider.Settings;

class ContainerHeaderCallback implements HeaderCallback
{
    final NotificationContainerView container;

    ContainerHeaderCallback(NotificationContainerView container)
    {
        this.container = container;
    }

    @Override
    public void clearAll()
    {
        // false leaves notifications that cannot be cleared in place.
        NotificationServiceBridge.dismissAll(false);
        container.refresh();
    }

    @Override
    public void openSettings()
    {
        container.context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        container.hide();
    }
}
