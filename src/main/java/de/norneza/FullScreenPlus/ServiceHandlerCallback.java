/*
 * Handles service messages by the static notRunning flag. When it is false, monitoring stops and
 * fullscreen is turned off. When it is true, what 1 enables fullscreen unless currentState is 2,
 * and any other what disables it.
 */
package de.norneza.FullScreenPlus;

import android.os.Handler;
import android.os.Message;

class ServiceHandlerCallback implements Handler.Callback {
  final FullscreenService service;

  ServiceHandlerCallback(final FullscreenService service) {
    this.service = service;
  }

  @Override
  public boolean handleMessage(Message msg) {
    if (!FullscreenService.notRunning) {
      service.monitorController.stop();
      service.disableFullscreen();
    } else {
      if (msg.what == 1) {
        if (FullscreenService.currentState != 2) {
          service.enableFullscreen();
        }
      } else {
        service.disableFullscreen();
      }
    }

    // The flag also serves as the handled result.
    return FullscreenService.notRunning;
  }
}
