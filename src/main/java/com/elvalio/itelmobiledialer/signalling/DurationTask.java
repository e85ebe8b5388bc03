package com.elvalio.itelmobiledialer.signalling;

import java.util.TimerTask;

final class DurationTask extends TimerTask {
    final SIPProvider provider;

    DurationTask(SIPProvider provider) {
        this.provider = provider;
    }

    public void run() {
        long seconds = (System.currentTimeMillis() - provider.callStart) / 1000;
        provider.service.sendDisplayDuration(String.format("%02d:%02d", seconds / 60, seconds % 60));
    }
}
