/*
 * Each share option keeps its list position, and a tap passes that position to the fragment's
 * optionListener.startAttachment.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class ShareOptionClickListener implements View.OnClickListener {
    final MultimediaShareAdapter adapter;
    final int position;

    ShareOptionClickListener(MultimediaShareAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        adapter.fragment.optionListener.startAttachment(position);
    }
}
