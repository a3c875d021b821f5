/*
 * Runs on the Timer's background thread and asks the service to check the license again.
 */
package de.norneza.FullScreenPlus;

import java.util.TimerTask;

class RetryTask extends TimerTask {
  final RetryScheduler outer;
  
  RetryTask(final RetryScheduler outer) {
    this.outer = outer;
  }

  @Override
  public void run() {
    outer.service.checkLicense();
  }
}
