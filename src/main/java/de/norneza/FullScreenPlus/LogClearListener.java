/*
 * Clears the debug log on a button click and redraws the view. With logging off, resetLog does
 * nothing and the view shows "".
 */
package de.norneza.FullScreenPlus;

import android.view.View;
import android.widget.TextView;

class LogClearListener implements android.view.View.OnClickListener {
  final LogDialog dialog;
  private final TextView logView;

  LogClearListener(final LogDialog dialog, final TextView logView) {
    this.dialog = dialog;
    this.logView = logView;
  }

  @Override
  public void onClick(View v) {
    DebugLog.resetLog();
    logView.setText(DebugLog.getLog());    
  }
}
