/*
 * Runs the handshake and command loop for one su process. It echoes a marker and reads replies
 * while the state is opening. When the marker comes back, it sets the state to open and then
 * blocks on the shared queue, writing each queued command to the shell. A closed stream means su
 * never replied, any other non-empty reply counts as unexpected, and the loop ends once
 * ShellManager marks the shell finished.
 */
package de.norneza.FullScreenPlus;

import java.io.DataInputStream;
import java.io.DataOutputStream;

class ShellReaderThread extends Thread { final ShellManager shell;

    private Process process;
    private DataInputStream input;
    private DataOutputStream output;

    ShellReaderThread(final ShellManager aShell, final Process aProcess,
                      final DataInputStream aInput, final DataOutputStream aOutput) {
        super();
        shell = aShell;
        process = aProcess;
        input = aInput;
        output = aOutput;
    }

    @Override
    public void run() {
        try {
            // The shell echoes this marker back only if it is running commands, which makes it the
            // handshake.
            output.write("echo ShellCheck\n".getBytes());
            output.flush();

            String line;

            while(true) {
                line = input.readLine();

                // Every line, including the null at end of stream, is posted before the checks, so
                // the listener sees everything the shell printed.
                shell.postOutput(line);

                // stop if no longer opening
                if(ShellManager.state != 1)
                    return;

                // The stream closed before any reply, which is reported as code 258.
                if(line == null) {
                    ShellManager.setState(258);
                    return;
                }

                if("".equals(line)) {
                    continue;
                }

                if("ShellCheck".equals(line)) {
                    // Sets the library path in the shell before the state becomes open.
                    output.write("export LD_LIBRARY_PATH=/vendor/lib:/system/lib\n".getBytes());
                    output.flush();
                    ShellManager.setState(0);

                    while(true) {
                        String cmd;
                        synchronized(ShellManager.pendingCommands) {
                            while(ShellManager.pendingCommands.size() == 0) {
                                // wait releases the lock, so a producer can add a command and
                                // notify.
                                ShellManager.pendingCommands.wait();
                            }
                            cmd = (String) ShellManager.pendingCommands.remove(0);
                        }

                        output.write(cmd.getBytes());
                        output.flush();

                        // finished is checked only after a write, so the loop notices it only once
                        // one more command has been written.
                        if(ShellManager.finished) {
                            break;
                        }
                    }

                    // Waits for the shell to exit before reporting it closed.
                    process.waitFor();
                    ShellManager.setState(9);
                    return;
                } else {
                    ShellManager.setState(260);
                    return;
                }
            }
        } catch(Exception e) {
            // Any I/O failure or interrupt during the handshake or while writing commands ends in
            // state 261, unless a newer shell has replaced this one.
            if(ShellManager.process == process)
                ShellManager.setState(261);
        }
    }
}
