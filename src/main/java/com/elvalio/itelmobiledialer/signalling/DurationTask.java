/*
 * Each run sends the service the time since provider.callStart, in whole seconds formatted by
 * DurationFormatter; connect schedules it every second and finishCall cancels it.
 */
package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.util.DurationFormatter;

import java.util.TimerTask;

final class DurationTask extends TimerTask {
    final SIPProvider provider;

    DurationTask(SIPProvider provider) {
        this.provider = provider;
    }

    public void run() {
        long seconds = (System.currentTimeMillis() - provider.callStart) / 1000;
        provider.service.sendDisplayDuration(DurationFormatter.formatDuration(seconds));
    }
}
