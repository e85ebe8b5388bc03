/*
 * Receiver for screen state: turning off schedules a pause of registration, and any other action
 * cancels that pause and resumes.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenStateReceiver extends BroadcastReceiver {
    final DialerService service;

    ScreenStateReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only SCREEN_OFF is tested, so every other action this receiver gets counts as the screen
        // coming on.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            DialerService.screenOff = true;
            service.schedulePauseRegistration();
        } else {
            DialerService.screenOff = false;
            // A pause still waiting on its alarm is cancelled before the resume task is posted.
            service.alarmManager.cancel(service.pauseIntent);
            service.serviceHandler.post(service.resumeTask);
        }
    }
}
