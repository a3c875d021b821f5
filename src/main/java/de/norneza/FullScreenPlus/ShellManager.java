/*
 * Keeps one root shell process in static fields and reports its state and output to a single
 * listener through a handler. Opening starts su, arms a 15-second timeout and hands the streams to
 * a reader thread, which runs a handshake and then writes queued commands from pendingCommands.
 * Every state change cancels the timer and posts the new code. For closed and most failure codes
 * it also tears the process down and clears the instance, so the next open starts a new shell.
 */
package de.norneza.FullScreenPlus;

import android.os.Handler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class ShellManager {
    private static long timeoutMillis = 15000;

    static Process process = null;
    private static DataInputStream input = null;
    private static DataOutputStream output = null;
    private static Timer timer;

    /**
     * Commands are written exactly as queued, so each needs its own trailing newline; producers
     * must add under this list's lock and call notify, because the reader waits on it.
     */
    static List pendingCommands = new ArrayList();
    static ShellListener listener;
    /**
     * Set by cleanup; the reader checks it after each written command to leave its loop.
     */
    static boolean finished = false;

    // State codes: 0 open, 1 opening, 9 closed, 257 start error, 258 root denied,
    // 259 timeout, 260 unexpected reply, 261 error while running
    static int state = 9;
    private static ShellManager instance = null;

    private static Handler handler = new ShellMessageHandler();

    private ShellManager() {
        ShellManager.setState(1);
        try {
            process = new ProcessBuilder("su")
                    .redirectErrorStream(true)
                    .start();

            input = new DataInputStream(process.getInputStream());
            output = new DataOutputStream(process.getOutputStream());

            timer = new Timer();
            timer.schedule(new ShellTimeoutTask(this), timeoutMillis);
            new ShellReaderThread(this, process, input, output).start();
        } catch (IOException e) {
            ShellManager.setState(257);
        }
    }
    public static ShellManager open(ShellListener aListener) {
        listener = aListener;
        // A new shell starts when there is no instance or the last one is not open; with state 0
        // and an instance, the existing shell is returned and state 0 is posted again.
        if((instance == null || state != 0) && state != 1) {
            instance = new ShellManager();
        } else {
            ShellManager.setState(0);
        }

        return instance;
    }

    void postOutput(CharSequence output) {
        // Message code 1 carries an output line to the handler's thread.
        handler.obtainMessage(1, output).sendToTarget();
    }

    static void setState(int newState) {
        state = newState;

        // Any state change stops the pending timeout, so it fires only if the state has not
        // changed since the shell started opening.
        if(timer != null)
            timer.cancel();

        switch(state) {
            case 9:
            case 258:
            case 259:
            case 260:
            case 261:
                // cleanup sets state to 9, but the listener is still sent newState, so it sees the
                // reason for the close.
                cleanup();
                break;
            case 0:
                // Clears finished so the reader's command loop keeps running after a new open.
                ShellManager.finished = false;
                break;
        }

        ShellManager.postState(newState);
    }

    private static void postState(int newState) {
        handler.obtainMessage(0, newState).sendToTarget();
    }

    private static void cleanup() {
        // Lets a reader still in its command loop stop after its next write.
        finished = true;
        instance = null;
        state = 9;

        try {
            input.close();
        } catch(IOException e) {
            e.printStackTrace();
        }

        try {
            output.close();
        } catch(IOException e) {
            e.printStackTrace();
        }

        try {
            process.destroy();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
