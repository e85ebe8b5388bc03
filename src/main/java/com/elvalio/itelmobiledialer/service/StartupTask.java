/*
 * Runs the service's addAccount on an AsyncTask background thread, off the main thread, and
 * returns no result.
 */
package com.elvalio.itelmobiledialer.service;

import android.os.AsyncTask;

final class StartupTask extends AsyncTask<Void, Void, Void> {
    final DialerService service;

    StartupTask(DialerService service) {
        this.service = service;
    }

    @Override
    protected Void doInBackground(Void... params) {
        service.addAccount();
        return null;
    }
}
