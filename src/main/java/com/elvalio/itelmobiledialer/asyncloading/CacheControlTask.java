/*
 * Each run performs one cache operation, chosen by the first parameter; any other code does
 * nothing.
 */
package com.elvalio.itelmobiledialer.asyncloading;

/**
 * Cache upkeep off the main thread: 1 prepares the disk cache, 2 flushes it, 3 closes it.
 */
final class CacheControlTask extends AsyncTask<Integer, Void, Void> {
    final ImageWorker worker;

    CacheControlTask(ImageWorker worker) {
        this.worker = worker;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        switch (params[0].intValue()) {
            case 1:
                // Disk preparation is skipped when the worker has no cache.
                if (worker.cache != null) {
                    worker.cache.initDiskCache();
                }
                break;
            case 2:
                worker.flushCache();
                break;
            case 3:
                worker.closeCache();
                break;
        }
        return null;
    }
}
