/*
 * Sends the current debug log through an app chooser as a mail with a fixed recipient and subject.
 * The stored LogDialog supplies the context, and the clicked dialog is dismissed afterwards.
 */
package de.norneza.FullScreenPlus;

import android.content.DialogInterface;
import android.content.Intent;

class LogMailListener implements android.content.DialogInterface.OnClickListener {
  final LogDialog dialog;

  LogMailListener(final LogDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(
    DialogInterface dialog, int which)
  {
    Intent mailIntent = new Intent(Intent.ACTION_SEND);
    mailIntent.setType("plain/text");
    mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"developer@mail.example"});
    mailIntent.putExtra(Intent.EXTRA_SUBJECT, "full!screen Log");
    // The log sits between two dashed separator lines; with logging off, the body holds only the
    // separators.
    mailIntent.putExtra(Intent.EXTRA_TEXT,
      "\n\n----------\n" + DebugLog.getLog() + "----------\n");
    this.dialog.context.startActivity
      (Intent.createChooser(mailIntent, "Send debug log ..."));
    dialog.dismiss();
  }
}
