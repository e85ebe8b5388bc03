package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Opens the people picker; its result reaches the fragment as request 1001.
 */
final class CreateGroupClickListener implements View.OnClickListener {
    final ImsHistoryFragment fragment;

    CreateGroupClickListener(ImsHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), IMSPeopleSelectionActivity.class), 1001);
    }
}
