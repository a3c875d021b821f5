/*
 * Service-side shell listener. State 0 marks the service running, replays the stored pending
 * intent and then clears it. A state with bit 0x100 set, such as 257, stops the service.
 */
package de.norneza.FullScreenPlus;

class ServiceCallback implements ShellListener {
  final FullscreenService service;

  ServiceCallback(final FullscreenService service) {
    this.service = service;
  }

  @Override
  public void onStateChanged(int state) {
    if (state == 0) {
      FullscreenService.running = true;
      service.handleCommand(FullscreenService.pendingIntent);
      FullscreenService.pendingIntent = null;
    } else if ((state & 0x100) == 256) {
      service.stopSelf();
    }
  }

  @Override
  public void onOutput(CharSequence output) {
    DebugLog.log(output);
  }
}
