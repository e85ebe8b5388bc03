/*
 * Handles the OK button of the password dialog. With a connected session, the typed text is
 * compared to the string stored under "password" in the private MobileDialer preferences. A match
 * closes the dialog, shows the processing dialog, sets the processing flag, arms a timeout and
 * starts the submit task. A mismatch shows an error and the error background. Without a connection
 * it closes the dialog and alerts.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.view.View;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

final class PasswordConfirmClickListener implements View.OnClickListener {

    final MoneyTransferConfirmationFragment fragment;

    PasswordConfirmClickListener(MoneyTransferConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (MoneyTransferActivity.session.isConnected()) {
            if (fragment.passwordEditText.getText().toString().equals(fragment.getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("password", ""))) {
                fragment.passwordDialog.dismiss();
                MoneyTransferConfirmationFragment.showProgressDialog(fragment, fragment.getString(R.string.your_transaction_is_processing));
                MoneyTransferActivity.transactionProcessing = true;
                // postDelayed takes milliseconds, so the timeout fires after one minute. It is
                // armed before the submit task starts.
                fragment.handler.postDelayed(new TransactionProcessingTimeoutRunnable(this), 60000L);
                new SubmitMoneyTransferTask(fragment).execute();
            } else {
                fragment.errorMessageText.setText(R.string.password_is_not_correct);
                fragment.passwordEditText.setBackgroundResource(R.drawable.edit_text_background_error);
            }
        } else {
            fragment.passwordDialog.dismiss();
            MoneyTransferConfirmationFragment.showAlert(fragment, fragment.getString(R.string.not_connected_to_server), true);
        }
    }
}
