/*
 * Carries one Context in a mutable field, shaped like ToastOwner.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;

final class ToastOwnerAlt {
    Context context;
}
