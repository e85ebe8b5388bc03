/*
 * Hides the chat's options panel, then opens the people picker under request code 1001. The picker
 * returns "selectednumbers" and "groupname".
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

final class AddPeopleClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    AddPeopleClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.optionsLayout.setVisibility(View.GONE);
        activity.startActivityForResult(new Intent(activity, IMSPeopleSelectionActivity.class), 1001);
    }
}
