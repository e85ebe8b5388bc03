package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

// Stores the operator code typed in the dialog and has the service register with it.
final class OperatorCodeListener implements DialogInterface.OnClickListener {
    final RootActivity activity;
    final EditText input;

    OperatorCodeListener(RootActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("op_code", input.getText().toString().trim())
                .commit();
        activity.sendDialerIntent("register", "");
    }
}
