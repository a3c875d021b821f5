/*
 * Shows one of ten fixed modal messages chosen by an int type. The constructor stores context and
 * type, then setupContent fills the message plus the title and button resource ids. showDialog
 * must run after it, because it reads those fields to build and show an AlertDialog. The positive
 * button goes to MessageActionListener, which switches on type, and the negative button goes to
 * MessageCloseListener. Types 8 to 10 load HTML text from raw resources through readRawResource.
 */
package de.norneza.FullScreenPlus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Custom modal dialogs for various purposes.
 */
public class MessageDialog extends AlertDialog {
  /**
   * context and type are package-private so MessageActionListener can start activities with this
   * context and pick its action by type.
   */
  Context context;
  int type;
  /**
   * Zero means no resource, and a button is added only when its id is above zero. Types 1, 2, 3,
   * 6, 8, 9 and 10 therefore show only a close button. A type outside 1 to 10 leaves every id at 0
   * and the message null.
   */
  private int titleRes, positiveRes, negativeRes;
  private CharSequence message;
  
  protected MessageDialog(Context context, int type) {
    super(context);
    this.context = context;
    this.type = type;
    
    setupContent();
    showDialog();
  } 
 
  private void setupContent() {
    Resources resources = context.getResources();
    switch (type) {
      case 1: // root
        message = resources.getString(R.string.dialog_no_root_message);
        titleRes = R.string.dialog_no_root_title;
        negativeRes = R.string.dialog_no_root_button_close;
        break;
        
      case 2: // old API
        // The release string and the SDK_INT integer fill the resource's placeholders in that
        // order.
        message = String.format(resources.getString(R.string.dialog_wrong_api_message), 
          Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
        titleRes = R.string.dialog_wrong_api_title;
        negativeRes = R.string.dialog_wrong_api_button_close;
        break;
        
      case 3: // license error
        message = String.format(resources.getString(R.string.dialog_license_error_message), 
          FullscreenService.apiLevel);
        titleRes = R.string.dialog_license_error_title;
        negativeRes = R.string.dialog_license_error_button_close;
        break;
        
      case 4: // invalid
        message = resources.getString(R.string.dialog_license_invalid_message);
        titleRes = R.string.dialog_license_invalid_title;
        positiveRes = R.string.dialog_license_invalid_button_positive;
        // Type 4 reuses the license error close text for its negative button.
        negativeRes = R.string.dialog_license_error_button_close;
        break;

      case 5: // accessibility
        message = String.format(resources.getString(R.string.dialog_accessibility_message), 
          resources.getString(R.string.accessibility_service_description));
        titleRes = R.string.dialog_accessibility_title;
        positiveRes = R.string.dialog_accessibility_button_positive;
        negativeRes = R.string.dialog_accessibility_button_close;
        break;

      case 6: // kiosk warning
        message = resources.getString(R.string.dialog_kioskwarning_message);
        titleRes = R.string.dialog_kioskwarning_title;
        negativeRes = R.string.dialog_kioskwarning_button_close;
        break;
        
      case 7: // uninstall
        message = resources.getString(R.string.dialog_uninstall_fullscreen_message);
        titleRes = R.string.dialog_uninstall_fullscreen_title;
        positiveRes = R.string.dialog_uninstall_fullscreen_button_positive;
        negativeRes = R.string.dialog_uninstall_fullscreen_button_close;
        break;
        
      case 8: // info
        // Html.fromHtml turns the raw file's markup into styled text. Its links become tappable
        // through the movement method set in showDialog.
        message = Html.fromHtml(readRawResource(R.raw.info));
        titleRes = R.string.dialog_info_title;
        negativeRes = R.string.dialog_info_button_close;
        break;
               
      case 9: // contact
        message = Html.fromHtml(readRawResource(R.raw.contact));
        titleRes = R.string.dialog_contact_title;
        negativeRes = R.string.dialog_contact_button_close;
        break;    
  
      case 10: // plus info
        message = Html.fromHtml(readRawResource(R.raw.plus_info));
        titleRes = R.string.dialog_plus_info_title;
        negativeRes = R.string.dialog_plus_info_button_close;
        break;    
    }
  }
  
  private void showDialog() {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
      .setCancelable(false)
      .setTitle(titleRes)
      .setMessage(message);
    
    if(positiveRes > 0) {
      dialogBuilder.setPositiveButton(positiveRes, new MessageActionListener(this));
    }
    if(negativeRes > 0) {
      dialogBuilder.setNegativeButton(negativeRes, new MessageCloseListener(this));
    }
    
    AlertDialog dialog = dialogBuilder.show();
    TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
    // LinkMovementMethod makes links in the message open on tap. The message view is fetched after
    // show(), since it exists only then.
    messageView.setMovementMethod(LinkMovementMethod.getInstance());
  }
  
  /**
   * Reads the whole raw resource line by line and ends each line with '\n', so an empty resource
   * gives "".
   */
  public String readRawResource(int resourceId) {
    InputStream inputStream = context.getResources().openRawResource(resourceId);
    InputStreamReader inputreader = new InputStreamReader(inputStream);
    BufferedReader buffreader = new BufferedReader(inputreader);
    StringBuilder text = new StringBuilder();
    String line;

    try {
      while (( line = buffreader.readLine()) != null) {
        text.append(line + '\n');
      }
    } catch (IOException e) {
      // On a read error, this fixed text is shown instead; the finally block still closes the
      // reader.
      return "Error loading message content!";
    } finally {
      try {
        // An error on close is swallowed, so the text or error result already chosen is still
        // returned.
        buffreader.close();
      } catch (IOException e) {
      }
    }
    return text.toString();
  }
}
