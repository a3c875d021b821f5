/*
 * Timer job for a held trigger: when the hold time passes, it marks the touch as consumed and
 * posts the hold dispatch to LongPressHandler.
 */
package de.norneza.FullScreenPlus;

import java.util.TimerTask;

class LongPressTask extends TimerTask {
	final TriggerTouchListener owner;
	
	LongPressTask(TriggerTouchListener owner) {
		super();
		this.owner = owner;
	}
	
	/**
	 * Runs on the Timer thread, so the dispatch is handed to the handler's looper through a
	 * message.
	 */
	public void run() {
		owner.cancelled = true;
		owner.moved = true;
		owner.handler.obtainMessage(1).sendToTarget();
		owner.longPressTimer = null;
	}
}
