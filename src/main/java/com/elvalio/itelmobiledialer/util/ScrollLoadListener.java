package com.elvalio.itelmobiledialer.util;

import android.support.v4.widget.CursorAdapter;
import android.widget.AbsListView;

// Keeps the list's scroll state; when a fling stops, the rows are bound again so that the
// pictures skipped while flinging appear.
public final class ScrollLoadListener implements AbsListView.OnScrollListener {
    private final CursorAdapter adapter;
    private int scrollState;

    public ScrollLoadListener(CursorAdapter adapter) {
        this.adapter = adapter;
    }

    public int getScrollState() {
        return scrollState;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        if (scrollState == SCROLL_STATE_FLING && state == SCROLL_STATE_IDLE) {
            adapter.notifyDataSetChanged();
        }
        scrollState = state;
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
    }
}
