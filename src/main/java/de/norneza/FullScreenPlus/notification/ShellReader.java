/*
 * Thread that first checks the shell by echoing a marker, then turns the shell into a logcat
 * reader of the events buffer and parses notification lines into NotificationEvents posted through
 * ShellMonitor. The check loop skips blank lines and fails with NO_OUTPUT at end of stream or
 * CHECKSUM_FAILED on any other first line; on success the state becomes RUNNING. The main loop
 * ends at end of stream or when ShellMonitor.stopped is set. It then destroys the process and
 * reports DESTROYED, while any exception reports SHELL_EXCEPTION instead.
 */
package de.norneza.FullScreenPlus.notification;

import java.io.DataInputStream;
import java.io.DataOutputStream;

class ShellReader extends Thread
{
    private DataInputStream input;
    private DataOutputStream output;
    private Process process;
    final ShellMonitor owner;

    ShellReader(ShellMonitor owner, Process process, DataInputStream input, DataOutputStream output)
    {
        this.owner = owner;
        this.process = process;
        this.input = input;
        this.output = output;
    }

    @Override
    public void run()
    {
        try
        {
            output.write("echo ShellCheck\n".getBytes());
            output.flush();

            String line;
            while(true) {
                line = input.readLine();
                // Every raw line is posted, including null, but ShellHandler ignores them.
                owner.postLine(line);
                // Startup is abandoned if the state was changed elsewhere, for example by a
                // timeout.
                if (ShellMonitor.state != MessageTypes.SHELL_STARTING)
                    return;

                if (line == null)
                {
                    owner.setState(MessageTypes.SHELL_NO_OUTPUT);
                    return;
                } else if (!"".equals(line))
                    break;
            }

            if ("ShellCheck".equals(line))
            {
                output.write("export LD_LIBRARY_PATH=/vendor/lib:/system/lib\n".getBytes());
                output.flush();

                // Clears the events buffer first so old entries are not replayed as new
                // notifications.
                output.write("logcat -c -b events\n".getBytes());
                output.flush();

                // Without -d, logcat keeps running and streams new events, so the shell runs no
                // further commands.
                output.write("logcat -b events\n".getBytes());
                output.flush();
                owner.setState(MessageTypes.SHELL_RUNNING);
            }
            else {
                owner.setState(MessageTypes.SHELL_CHECKSUM_FAILED);
                return;
            }

            while(true)
            {
                String l = this.input.readLine();
                // The stream ended, e.g. because the shell was killed.
                if (l == null)
                    break;
                // Splits on '/', '(', '[' or ',' into at most 6 parts. For example,
                // "I/notification_enqueue( 123): [pkg,7,rest" gives tag
                // "notification_enqueue", package "pkg", id 7 and remainder "rest". Lines with
                // fewer parts, such as panel events, are passed over.
                String[] split = l.split("[/\\(\\[,]", 6);
                if (l.contains("notification_") && split.length == 6)
                {
                    long time = System.currentTimeMillis();
                    String tag = split[1];
                    int type;
                    // An enqueue line whose remainder contains "contentView=null" is treated as a
                    // cancel.
                    if (tag.equals("notification_cancel_all"))
                        type = NotificationEvent.NOTIFICATION_CANCEL_ALL;
                    else if (tag.equals("notification_cancel") || split[5].contains("contentView=null"))
                        type = NotificationEvent.NOTIFICATION_CANCEL;
                    else if (tag.equals("notification_enqueue"))
                        type = NotificationEvent.NOTIFICATION_QUEUE;
                    else
                        type = NotificationEvent.NOTIFICATION_NONE;

                    String pkg = split[3];
                    // A non-numeric id throws, which ends the reader with SHELL_EXCEPTION.
                    int id = Integer.parseInt(split[4]);
                    owner.postEvent(new NotificationEvent(pkg, time, id, type));
                }

                // stopped is checked only after a line arrives, so shutdown takes effect when the
                // next log line appears.
                if (ShellMonitor.stopped)
                    break;

            }
            // The shell's logcat keeps it from reading "exit 0", so it is ended here; DESTROYED
            // then closes the streams.
            process.destroy();
            // Waits for exit so that setState's closeShell acts on a finished process.
            process.waitFor();
            owner.setState(MessageTypes.SHELL_DESTROYED);
            return;
        }
        catch (Exception e)
        {
            // This also catches the IOException from readLine when closeShell closes the input
            // from another thread.
            owner.setState(MessageTypes.SHELL_EXCEPTION);
        }
    }
}
