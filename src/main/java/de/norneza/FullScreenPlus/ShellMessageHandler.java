/*
 * Delivers shell messages on the thread whose looper the handler was created on. Message code 0
 * carries an Integer state and code 1 an output line, and both go to ShellManager's current
 * listener.
 */
package de.norneza.FullScreenPlus;

import android.os.Handler;
import android.os.Message;

class ShellMessageHandler extends Handler { ShellMessageHandler() {
}

    @Override public void handleMessage(Message m) {
        switch(m.what) {
            case 0:
                ShellManager.listener.onStateChanged(((Integer) m.obj).intValue());
                break;
            case 1:
                ShellManager.listener.onOutput((CharSequence) m.obj);
                break;
        }
    }
}
