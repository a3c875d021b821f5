/*
 * Closes the dialog whose button was pressed. The DialogInterface parameter shadows the stored
 * LogDialog field.
 */
package de.norneza.FullScreenPlus;

import android.content.DialogInterface;

class LogCloseListener implements android.content.DialogInterface.OnClickListener {
  final LogDialog dialog;

  LogCloseListener(final LogDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(
    DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
