/*
 * Sends the user from the confirmation page back to the input page when the back button is tapped;
 * the fragment's host activity must be a MoneyTransferActivity, or the cast fails.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

final class BackButtonClickListener implements View.OnClickListener {
    final MoneyTransferConfirmationFragment fragment;

    BackButtonClickListener(MoneyTransferConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ((MoneyTransferActivity) fragment.getActivity()).showInputFragment();
    }
}
