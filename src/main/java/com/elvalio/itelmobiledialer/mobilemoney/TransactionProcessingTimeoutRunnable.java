/*
 * Runs a minute after a confirmed submit starts. If the processing dialog is still showing, it
 * closes it, tells the user to check the status later, clears the processing flag and resets the
 * activity's TransferState.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

final class TransactionProcessingTimeoutRunnable implements Runnable {
    final PasswordConfirmClickListener owner;

    TransactionProcessingTimeoutRunnable(PasswordConfirmClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // If the dialog is already gone, or was never created, the runnable does nothing.
        if (MoneyTransferConfirmationFragment.progressDialog != null && MoneyTransferConfirmationFragment.progressDialog.isShowing()) {
            MoneyTransferConfirmationFragment.progressDialog.dismiss();
            MoneyTransferConfirmationFragment.showAlert(owner.fragment, owner.fragment.getString(R.string.your_transaction_is_processing_check_status_later), false);
            MoneyTransferActivity.transactionProcessing = false;
            TransferState.from(owner.fragment.getActivity()).reset();
        }
    }
}
