/*
 * Turns a long-press timer firing into a hold action on the thread that built the handler, since
 * the implicit no-argument Handler constructor binds to that thread's looper.
 */
package de.norneza.FullScreenPlus;

import android.os.Handler;
import android.os.Message;

/**
 * Any message, whatever its what value, dispatches the trigger's hold item with argument 1.
 */
class LongPressHandler extends Handler {
	final TriggerTouchListener owner;
	
	LongPressHandler(TriggerTouchListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		owner.trigger.dispatchItem(owner.trigger.holdItem, 1);
	}
}
