/*
 * Builds and shows a non-cancelable logging dialog from the debug_dialog layout, with mail and
 * close as its positive and negative buttons. It then binds the layout's checkbox, text view and
 * clear button to DebugLog through the log listeners.
 */
package de.norneza.FullScreenPlus;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class LogDialog extends AlertDialog {
  Context context;
  
  protected LogDialog(Context context) {
    super(context);
    this.context = context;
    
    buildLayout();
  } 
 
  private void buildLayout() {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
      .setCancelable(false)
      .setTitle("Logging")
      .setView(inflater.inflate(R.layout.debug_dialog, null));
    
    dialogBuilder.setPositiveButton("Send by Mail", new LogMailListener(this));
    dialogBuilder.setNegativeButton("Close", new LogCloseListener(this));

    final AlertDialog dialog = dialogBuilder.show();
    
    // The views are looked up after show(), once the dialog's content exists.
    final CheckBox logEnabledButton = (CheckBox) dialog.findViewById(R.id.checkBox1);
    final TextView log = (TextView) dialog.findViewById(R.id.textView1);
    
    log.setText(DebugLog.getLog());
    // The checked state is set before the listener is attached. Otherwise a change here would call
    // setLoggingEnabled, and enabling would replace the buffer and lose the log just displayed.
    logEnabledButton.setChecked(DebugLog.isLoggingEnabled());    

    logEnabledButton.setOnCheckedChangeListener(new LogCheckListener(this, log));
    
    final Button clearButton = (Button) dialog.findViewById(R.id.button1);
    clearButton.setOnClickListener(new LogClearListener(this, log));
  }
}
