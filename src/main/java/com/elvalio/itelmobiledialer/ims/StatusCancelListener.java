/*
 * Cancel for the status dialog: it only dismisses the dialog, without changing the status text or
 * posting anything.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

final class StatusCancelListener implements DialogInterface.OnClickListener {
    final StatusChangeFragment fragment;

    StatusCancelListener(StatusChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
