/*
 * Constants shared by ShellMonitor, ShellReader and ShellHandler. The first group is used as
 * Message.what, and the second group is the shell state carried by SHELL_STATE messages.
 */
package de.norneza.FullScreenPlus.notification;

// Handler message kinds and shell states used by ShellMonitor
final class MessageTypes
{
    static final int SHELL_STATE = 0;
    static final int SHELL_LINE = 1;
    static final int SHELL_EVENT = 2;

    static final int SHELL_RUNNING = 0;
    static final int SHELL_STARTING = 1;
    /**
     * ShellMonitor.setState closes the shell for DESTROYED and the four states from
     * SHELL_NO_OUTPUT up, but not for SHELL_IOEXCEPTION.
     */
    static final int SHELL_DESTROYED = 9;
    static final int SHELL_IOEXCEPTION = 257;
    static final int SHELL_NO_OUTPUT = 258;
    static final int SHELL_TIMEOUT = 259;
    static final int SHELL_CHECKSUM_FAILED = 260;
    static final int SHELL_EXCEPTION = 261;
}
