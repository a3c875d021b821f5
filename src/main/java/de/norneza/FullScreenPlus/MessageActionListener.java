/*
 * Handles a MessageDialog's positive button by switching on its type, then dismisses the clicked
 * dialog. Types without a case only dismiss.
 */
package de.norneza.FullScreenPlus;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MessageActionListener implements android.content.DialogInterface.OnClickListener {
  final MessageDialog dialog;

  MessageActionListener(final MessageDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(
    DialogInterface dialog, int which)
  {
    switch (this.dialog.type) {      
      case 4: // licence invalid
        // Type 4 opens a market: URI for a package listing.
        this.dialog.context.startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("market://details?id=com.example.FullScreenPlus")));
        break;
      
      case 5: // accessibility
        this.dialog.context.startActivity(new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS));
        break;
      case 7: // uninstall
        // Type 7 opens the system application details page for a separate package. The intent
        // carries FLAG_ACTIVITY_NEW_TASK.
        this.dialog.context.startActivity(new Intent(
          android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
          Uri.fromParts("package", "com.example.FullScreen", null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        break;
    }
    
    dialog.dismiss();
  }
}
