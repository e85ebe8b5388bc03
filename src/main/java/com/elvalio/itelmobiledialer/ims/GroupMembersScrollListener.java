/*
 * Pauses the fragment's image loader only while the list is in the fling state. Idle and touch
 * scrolling both unpause it, so avatars start loading as soon as a fling ends.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

/**
 * Avatars wait while the list flings.
 */
final class GroupMembersScrollListener implements AbsListView.OnScrollListener {
    final GroupMembersFragment fragment;

    GroupMembersScrollListener(GroupMembersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int state) {
        fragment.imageLoader.setPaused(state == SCROLL_STATE_FLING);
    }

    @Override
    public final void onScroll(AbsListView view, int first, int visible, int total) {
    }
}
