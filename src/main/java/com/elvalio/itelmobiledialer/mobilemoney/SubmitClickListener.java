package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

/**
 * Asks the cost of the filled form. The spinner positions are kept in the activity, so that the
 * form comes back the same from the confirmation page.
 */
final class SubmitClickListener implements View.OnClickListener {
    final TransferInputFragment fragment;

    SubmitClickListener(TransferInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (fragment.transactionNumberEdit.length() == 0 || fragment.amountEdit.length() == 0) {
            fragment.showMessageDialog(fragment.getString(R.string.enter_number_and_amount));
            return;
        }
        fragment.extraOne = fragment.transactionNumberEdit.getText().toString();
        fragment.extraThree = fragment.notificationNumberEdit.getText().toString();
        MoneyTransferActivity activity = (MoneyTransferActivity) fragment.getActivity();
        activity.countryIndex = fragment.countrySpinner.getSelectedItemPosition();
        activity.transactionTypeIndex = fragment.transactionTypeSpinner.getSelectedItemPosition();
        activity.accountTypeIndex = fragment.accountTypeSpinner.getSelectedItemPosition();
        fragment.saveTransactionData();
        fragment.submitRequest();
    }
}
