/*
 * Forwards a menu tap to the activity's toggleOptions; the tapped view itself is not used.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    MenuClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.toggleOptions();
    }
}
