package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

/**
 * Flips the contact's favourite (starred) flag, as FavoriteButtonListener does, and redraws the star.
 */
final class FavouriteClickListener implements View.OnClickListener {
    final ShowDetailsActivity activity;

    FavouriteClickListener(ShowDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FavoriteButtonListener.toggle(activity, "" + activity.contactId);
        activity.updateFavouriteIcon();
    }
}
