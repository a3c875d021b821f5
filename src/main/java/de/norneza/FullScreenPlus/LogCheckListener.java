/*
 * Copies the log checkbox into DebugLog and refreshes the shown text. Enabling starts an empty
 * buffer and disabling makes getLog return "", so the view is cleared on every toggle.
 */
package de.norneza.FullScreenPlus;

import android.widget.CompoundButton;
import android.widget.TextView;

class LogCheckListener implements CompoundButton.OnCheckedChangeListener {
  final LogDialog dialog;
  private final TextView logView;

  LogCheckListener(final LogDialog dialog, final TextView logView) {
    this.dialog = dialog;
    this.logView = logView;
  }

  @Override
  public void onCheckedChanged(
    CompoundButton buttonView, boolean isChecked)
  {
    DebugLog.setLoggingEnabled(isChecked);
    logView.setText(DebugLog.getLog());    
  }
}
