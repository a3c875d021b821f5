/*
 * Runs a helper program as root and sends it numbered text commands. The constructor writes a
 * bundled jar asset into the app's files directory, flipping the stored bytes back, and then
 * starts or reuses one static su process that launches the helper from that jar. Each send method
 * formats a code and an argument into one line. If writing fails, execute closes the process and
 * tries once more on a new one.
 */
package de.norneza.FullScreenPlus;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SuApiManager {
    private Context context;
    String jarName;
    /**
     * Shared by every manager, so a close through one manager affects all of them.
     */
    private static SuProcess suApi = null;
    /**
     * Static, so the jar is extracted once per app process, and again only after a failed try, no
     * matter how many managers are created.
     */
    private static boolean initialized = false;


    public int level = 0;

    public SuApiManager(final Context aContext) throws IOException {
        context = aContext;
        jarName = "libsuapi.jar";
        // The constructor throws if copying the asset or starting su fails.
        suApi = ensureSuApi();
    }

    private void execute(final String aCommand) {

        try {
            suApi.writeLine(aCommand);
        } catch(Exception e) {
            e.printStackTrace();
            try {
                close();
            } catch(Exception exc) {
                exc.printStackTrace();
            }
            try {
                // The new process replaces the shared one; an error in this second try is caught
                // and the command is dropped.
                suApi = new SuProcess(this, "su", context.getFilesDir().getAbsolutePath());
                suApi.writeLine(aCommand);
            } catch(Exception ex) {
            }
        }
    }

    private SuProcess ensureSuApi() throws IOException {
        String suApiDir = context.getFilesDir().getAbsolutePath();
        if(!initialized) {
            File suApiJar = new File(suApiDir + "/" + jarName);
            InputStream in = context.getResources().getAssets().open(jarName);
            FileOutputStream out = new FileOutputStream(suApiJar);

            // Each chunk is stored with all bytes after the first 1024 inverted
            byte[] buffer = new byte[8192];
            byte xorKey = (byte) 0xff;
            int len;
            while((len = in.read(buffer)) != -1) {
                // Bytes before offset 1024 of each read are kept as they are: a 3000-byte read
                // flips bytes 1024 to 2999, and a read of 1024 bytes or fewer is written
                // unchanged.
                for(int i = 1024; i < len; i++) {
                    buffer[i] ^= xorKey;
                }
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            initialized = true;
        }

        // A running process is reused; only close clears it.
        if(suApi == null) {
            suApi = new SuProcess(this, "su", suApiDir);
        }

        return suApi;
    }

    public void sendStop() {
        execute("105");
    }

    public void sendKey(final int aKeyCode) {
        // Each command is a code, a space and a decimal argument, so sendKey(4) writes "101 4".
        execute("101 " + aKeyCode);
    }

    public void close() throws IOException {
        // Writes code 199, then closes the stream and ends the process; the shared reference is
        // cleared last.
        suApi.writeLine("199");
        suApi.output.flush();
        suApi.output.close();
        suApi.process.destroy();
        suApi = null;
    }

    public void sendRemoveTask(final int aTaskId) {
        execute("103 " + aTaskId);
    }

    public void sendLevel(final int aImmersiveState) {
        execute("104 " + aImmersiveState);
    }
}
