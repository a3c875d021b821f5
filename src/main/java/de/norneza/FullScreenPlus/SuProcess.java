package de.norneza.FullScreenPlus;

import java.io.IOException;
import java.io.OutputStream;

class SuProcess {
    final SuApiManager owner;

    Process process;
    OutputStream output;

    /**
     * Sets the environment first, then exec replaces the su shell with app_process, so later lines
     * go to SuApi's standard input.
     */
    SuProcess(final SuApiManager aOwner, final String aCommand, final String aSuApiDir) throws IOException {
        owner = aOwner;

        process = Runtime.getRuntime().exec(aCommand);
        output = process.getOutputStream();

        writeLine("export LD_LIBRARY_PATH=/vendor/lib:/system/lib");
        writeLine("export CLASSPATH=" + aSuApiDir + "/" + aOwner.jarName);
        writeLine("exec app_process " + aSuApiDir + " de.norneza.libsuapi.SuApi");
    }

    /**
     * Appends the newline and flushes, so the helper gets each line as soon as it is written.
     */
    final void writeLine(final String aLine) throws IOException {
        output.write((aLine + "\n").getBytes("ASCII"));
        output.flush();
    }
}
