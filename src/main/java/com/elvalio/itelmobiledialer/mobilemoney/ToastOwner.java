/*
 * Carries the Context that the connection-closed toast uses; TransactionSender fills it before
 * posting that toast.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;

final class ToastOwner {
    Context context;
}
