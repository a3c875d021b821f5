/*
 * Closes the clicked MessageDialog with no other action and is used as every type's negative
 * button.
 */
package de.norneza.FullScreenPlus;

import android.content.DialogInterface;

class MessageCloseListener implements android.content.DialogInterface.OnClickListener {
  final MessageDialog dialog;

  MessageCloseListener(final MessageDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(
    DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
