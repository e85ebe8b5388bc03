package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

/**
 * At the top of a full page (50 rows per page loaded), asks for the next page of older messages.
 * Thumbnails wait while the list flings.
 */
final class ScrollListener implements AbsListView.OnScrollListener {
    final SendMessageActivity activity;

    ScrollListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int state) {
        activity.thumbLoader.setPaused(state == SCROLL_STATE_FLING);
    }

    @Override
    public final void onScroll(AbsListView view, int first, int visible, int total) {
        if (first == 0 && total > 0 && !activity.atEnd && activity.currentCount == 50 * activity.currentPosition) {
            activity.currentPosition++;
            activity.loadRequested = true;
            activity.getLoaderManager().restartLoader(0, null, activity);
        }
    }
}
