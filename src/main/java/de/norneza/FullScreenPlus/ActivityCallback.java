package de.norneza.FullScreenPlus;

/**
 * Reacts to shell state changes in the activity. State 0 enables fullscreen. A state with bit
 * 0x100 set shows the root-missing dialog. Any other state is ignored.
 */
class ActivityCallback implements ShellListener {
  final FullScreenActivity activity;

  ActivityCallback(final FullScreenActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onStateChanged(int state) {
    if (state == 0) {
      activity.rootDialog.dismiss();
      activity.enableFullscreen();
    } else if ((state & 0x100) == 256) {
      activity.rootDialog.dismiss();      
      activity.showNoRootDialog();
    }
  }

  @Override
  public void onOutput(CharSequence output) {
    DebugLog.log(output);
  }
}
