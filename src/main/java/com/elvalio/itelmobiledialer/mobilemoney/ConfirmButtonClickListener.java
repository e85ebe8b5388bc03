/*
 * Handles the confirm button of the transfer confirmation screen. With a connected shared session
 * it opens the fragment's password dialog. Otherwise it shows an alert saying the app is not
 * connected to the server.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

final class ConfirmButtonClickListener implements View.OnClickListener {
    final MoneyTransferConfirmationFragment fragment;

    ConfirmButtonClickListener(MoneyTransferConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (MoneyTransferActivity.session.isConnected()) {
            fragment.passwordDialog.show();
            // Clearing the field, the error text and the background removes anything left from an
            // earlier wrong-password attempt.
            fragment.passwordEditText.setText("");
            fragment.errorMessageText.setText("");
            fragment.passwordEditText.setBackgroundResource(R.drawable.edit_text_background);
        } else {
            MoneyTransferConfirmationFragment.showAlert(fragment, fragment.getString(R.string.not_connected_to_server), true);
        }
    }
}
