/*
 * Reacts to three result callbacks by setting FullscreenService's static notRunning and apiLevel.
 * b also schedules license rechecks on a Timer with growing delays.
 */
package de.norneza.FullScreenPlus;

import java.util.Timer;

import a.a.a.a.a.m;

class RetryScheduler implements m {
  final FullscreenService service;
  private int retryCount;
  private Timer timer;

  RetryScheduler(final FullscreenService service) {
    this.service = service;
    retryCount = 0;
  }

  /**
   * notRunning is true only for status 273.
   */
  private void setState(int apiLevel, int status) {
    FullscreenService.notRunning = status == 273;
    FullscreenService.apiLevel = apiLevel;
  }

  @Override
  public void a(int apiLevel) {
    setState(apiLevel, 273);
  }

  @Override
  public void b(int apiLevel) {
    // retry maximal 3 times
    if(retryCount < 3 && apiLevel != 1911) {
      // The delay is retryCount squared, in minutes: counts 1, 2 and 3 give 60000, 240000 and
      // 540000 ms.
      retryCount++;
        
      // 1, 4, 9 minutes
      long retryDelay = 60 * 1000 * (retryCount * retryCount);
  
      // Cancelling the previous timer leaves at most one pending retry.
      if (timer != null) {
        timer.cancel();
      }
  
      timer = new Timer();
      timer.schedule(new RetryTask(this), retryDelay);
      setState(apiLevel, 273);
    } else { 
      // Once three retries are used, or the value is 1911, the count resets so a later b call
      // starts a new series.
      retryCount = 0;
      setState(apiLevel, 1911);
    }
  }

  @Override
  public void c(int apiLevel) {
    setState(apiLevel, 1911);
  }
}
