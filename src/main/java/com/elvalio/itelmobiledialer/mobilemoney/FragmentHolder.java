/*
 * A mutable holder for one support-library Fragment reference.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.support.v4.app.Fragment;

final class FragmentHolder {
    Fragment fragment;
}
