/*
 * Hides the options panel before opening the picker.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Opens the people picker on the group's members only.
 */
final class RemovePeopleClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    RemovePeopleClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.optionsLayout.setVisibility(View.GONE);
        Intent intent = new Intent(activity, IMSPeopleSelectionActivity.class);
        intent.putExtra("numbers", activity.selectedNumbers);
        // The picker's answer returns to the activity's onActivityResult under request code 1002.
        // Passing selectedNumbers as "numbers" limits the picker to the group's members.
        activity.startActivityForResult(intent, 1002);
    }
}
