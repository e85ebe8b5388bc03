/*
 * A tap opens the image chooser through StatusChangeFragment's static helper, which receives the
 * owning fragment.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class UploadImageClickListener implements View.OnClickListener {
    final StatusChangeFragment fragment;

    UploadImageClickListener(StatusChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        StatusChangeFragment.openImageChooser(fragment);
    }
}
