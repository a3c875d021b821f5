/*
 * Timer task that sets state 259 when it fires, which tears down the shell.
 */
package de.norneza.FullScreenPlus;

import java.util.TimerTask;

class ShellTimeoutTask extends TimerTask {
    final ShellManager shell;

    ShellTimeoutTask(final ShellManager aShell) {
        super();
        shell = aShell;
    }

    @Override public void run() {
        // timeout
        ShellManager.setState(259);
    }
}
