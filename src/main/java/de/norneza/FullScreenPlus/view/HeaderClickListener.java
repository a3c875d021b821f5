/*
 * Forwards a tap on the notification header to its callback's openSettings, so the header's
 * callback must be set first.
 */
package de.norneza.FullScreenPlus.view;

import android.view.View;

class HeaderClickListener implements View.OnClickListener
{
    final NotificationHeader header;

    HeaderClickListener(NotificationHeader header)
    {
        this.header = header;
    }

    @Override
    public void onClick(View view)
    {
        header.headerCallback.openSettings();
    }
}
