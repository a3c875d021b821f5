/*
 * Receives shell state codes and each output line from ShellManager.
 */
package de.norneza.FullScreenPlus;

interface ShellListener {
    void onStateChanged(int state);

    void onOutput(CharSequence str);
}
