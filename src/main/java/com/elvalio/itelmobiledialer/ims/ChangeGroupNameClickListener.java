/*
 * The same object listens both to the option's click and to the dialog's OK button. The view click
 * has to come first, because it creates the input field that the OK handler reads. Each click
 * builds a new field prefilled with the current group name.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks for the new group name under the option's own label; OK renames the group.
 */
final class ChangeGroupNameClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    final SendMessageActivity activity;
    EditText input;

    ChangeGroupNameClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.optionsLayout.setVisibility(View.GONE);
        input = new EditText(activity);
        input.setText(activity.groupName);
        // The title is the clicked view's own text, so this listener only works on a TextView.
        // Cancel has no listener and simply closes the dialog.
        new AlertDialog.Builder(activity).setTitle(((TextView) view).getText()).setView(input)
                .setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Whatever is in the field goes to changeGroupName, including an empty string.
        activity.changeGroupName(input.getText().toString());
    }
}
