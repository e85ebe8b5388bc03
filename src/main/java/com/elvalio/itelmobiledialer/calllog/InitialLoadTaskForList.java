/*
 * Runnable that calls initLoader with id 0 on the list fragment, with the fragment as callbacks.
 */
package com.elvalio.itelmobiledialer.calllog;

final class InitialLoadTaskForList implements Runnable {
    final CallLogListFragment fragment;

    InitialLoadTaskForList(CallLogListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.getLoaderManager().initLoader(0, null, fragment);
    }
}
