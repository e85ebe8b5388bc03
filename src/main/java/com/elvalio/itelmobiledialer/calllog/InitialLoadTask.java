/*
 * Runnable that calls initLoader with id 0 on whichever fragment it was built with, passing that
 * fragment as the loader callbacks.
 */
package com.elvalio.itelmobiledialer.calllog;

/**
 * Starts the first load of the all-calls or the access-number page.
 */
final class InitialLoadTask implements Runnable {
    final CallLogFragment fragment;
    final CallThroughLogFragment accessNumberFragment;

    InitialLoadTask(CallLogFragment fragment) {
        this.fragment = fragment;
        this.accessNumberFragment = null;
    }

    InitialLoadTask(CallThroughLogFragment fragment) {
        this.fragment = null;
        this.accessNumberFragment = fragment;
    }

    @Override
    public final void run() {
        // The constructor used leaves exactly one field non-null. initLoader reuses an existing
        // loader 0 rather than restarting it.
        if (fragment != null) {
            fragment.getLoaderManager().initLoader(0, null, fragment);
        } else {
            accessNumberFragment.getLoaderManager().initLoader(0, null, accessNumberFragment);
        }
    }
}
