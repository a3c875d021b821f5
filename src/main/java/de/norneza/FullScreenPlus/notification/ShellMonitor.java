/*
 * Runs a single "su" process whose output is read by a ShellReader thread, and reports its states
 * and parsed events through a ShellHandler to a static ShellListener. Nearly all state is static.
 * getInstance builds a new monitor unless one is starting or running. setState records the new
 * state, cancels the timeout timer, closes the shell on ending states and posts the change.
 * sendCommand writes to the shell only while it is running, and shutdown sets stopped and sends
 * "exit 0".
 */
package de.norneza.FullScreenPlus.notification;

import android.os.Handler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class ShellMonitor
{
    private static Process process = null;
    private static DataInputStream input = null;
    private static DataOutputStream output = null;
    /**
     * Guarded by its own monitor. sendCommand notifies waiters after each add and writes the
     * queue to the shell.
     */
    private static List pendingCommands = new ArrayList();

    static ShellListener listener;
    static boolean stopped = false;
    /**
     * Starts as SHELL_DESTROYED so that the first getInstance call builds a monitor.
     */
    static int state = MessageTypes.SHELL_DESTROYED;
    private static ShellMonitor instance = null;
    private static ShellReader reader;
    /**
     * Only a positive value schedules a TimeoutTask, and any setState call before it fires cancels
     * it.
     */
    private static long timeout = 0;
    private static Timer timer;
    private Handler handler;

    private ShellMonitor()
    {
        handler = new ShellHandler(this);
        // STARTING is set before the process starts, so getInstance calls made during the check
        // reuse this instance.
        setState(MessageTypes.SHELL_STARTING);

        try
        {
            // stderr is merged into stdout so the reader also sees error output, for example
            // during the marker check.
            process = new ProcessBuilder("su").redirectErrorStream(true).start();
            input = new DataInputStream(process.getInputStream());
            output = new DataOutputStream(process.getOutputStream());

            reader = new ShellReader(this, process, input, output);
            reader.start();

            if (timeout > 0)
            {
                timer = new Timer();
                timer.schedule(new TimeoutTask(this), timeout);
            }
        }
        catch (IOException e)
        {
            // This state does not close the shell, but because it is neither RUNNING nor STARTING,
            // the next getInstance call builds a new monitor.
            setState(MessageTypes.SHELL_IOEXCEPTION);
        }
    }

    public static ShellMonitor getInstance(ShellListener listener)
    {
        // The listener is replaced on every call, even when the instance is reused.
        ShellMonitor.listener = listener;
        // Examples: RUNNING with an instance reuses it, DESTROYED builds a new one, and STARTING
        // returns the current instance without building.
        if ((instance == null || state != MessageTypes.SHELL_RUNNING) && state != MessageTypes.SHELL_STARTING)
            instance = new ShellMonitor();

        return instance;
    }

    public static void shutdown()
    {
        // Does nothing unless the shell is running.
        if (instance == null || state != MessageTypes.SHELL_RUNNING)
            return;

        // The reader loop checks this flag after each line it reads.
        stopped = true;
        synchronized (pendingCommands)
        {
            sendCommand("exit 0");
        }
    }

    void setState(int newState)
    {
        state = newState;

        // Every state change, including RUNNING, cancels the pending timeout.
        if (timer != null)
            timer.cancel();

        switch (state)
        {
            case MessageTypes.SHELL_RUNNING:
                stopped = false;
                break;
            case MessageTypes.SHELL_DESTROYED:
            case MessageTypes.SHELL_NO_OUTPUT:
            case MessageTypes.SHELL_TIMEOUT:
            case MessageTypes.SHELL_CHECKSUM_FAILED:
            case MessageTypes.SHELL_EXCEPTION:
                // closeShell forces state back to DESTROYED, but the state posted below is still
                // newState, so listeners see the specific failure.
                closeShell();
                break;
        }


        // Callers include the reader thread and the timer thread; the handler moves delivery onto
        // its own thread.
        postState(newState);
    }

    void postEvent(NotificationEvent event)
    {
        handler.obtainMessage(MessageTypes.SHELL_EVENT, event).sendToTarget();
    }

    void postLine(CharSequence line)
    {
        handler.obtainMessage(MessageTypes.SHELL_LINE, line).sendToTarget();
    }

    /**
     * Returns false and drops the command unless the shell is running, or keeps it queued when
     * writing it to the shell fails. A newline is appended to each command.
     */
    public static boolean sendCommand(String command)
    {
        boolean sent = false;

        if (instance == null || state != MessageTypes.SHELL_RUNNING)
            return sent;

        synchronized (pendingCommands)
        {
            pendingCommands.add(command + "\n");
            pendingCommands.notifyAll();
            try
            {
                // Drains the queue in FIFO order, so commands left over from an earlier failed
                // write go out first. An item is removed only after it is flushed.
                while (!pendingCommands.isEmpty())
                {
                    output.write(((String) pendingCommands.get(0)).getBytes());
                    output.flush();
                    pendingCommands.remove(0);
                }
                sent = true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return sent;
    }

    private void postState(int state)
    {
        handler.obtainMessage(MessageTypes.SHELL_STATE, Integer.valueOf(state)).sendToTarget();
    }

    /**
     * Each resource is closed in its own try so that one failure does not skip the rest. Clearing
     * instance lets the next getInstance call rebuild the monitor. input, output and process must
     * already be set, which happens only after the process starts.
     */
    private static void closeShell()
    {
        try
        {
            input.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            output.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            process.destroy();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        stopped = true;
        instance = null;
        state = MessageTypes.SHELL_DESTROYED;
    }
}
