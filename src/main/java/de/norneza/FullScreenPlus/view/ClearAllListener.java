/*
 * Passes each click on the header's clear-all button to the header's callback, which must be set
 * before a click.
 */
package de.norneza.FullScreenPlus.view;

import android.view.View;

class ClearAllListener implements View.OnClickListener {

	final NotificationHeader notificationHeader;
    
	ClearAllListener(final NotificationHeader notificationHeader) {
    	this.notificationHeader = notificationHeader;
	}
	 
	@Override
	public void onClick(View view) {
		this.notificationHeader.headerCallback.clearAll();
	}
    
}
