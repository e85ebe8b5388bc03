/*
 * Each row gets its own listener that holds the favourite's name, id and row position, all fixed
 * when the row is bound.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.view.View;

/**
 * Shows the tapped favourite's details and, in the two-pane layout, checks its row.
 */
final class FavoriteRowClickListener implements View.OnClickListener {
    final FavoriteAdapter adapter;
    final String name;
    final long id;
    final int position;

    FavoriteRowClickListener(FavoriteAdapter adapter, String name, long id, int position) {
        this.adapter = adapter;
        this.name = name;
        this.id = id;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        Bundle arguments = new Bundle();
        arguments.putString("name", name);
        arguments.putLong("_id", id);
        // The bundle keys "name" and "_id" are the ones showDetails reads.
        adapter.fragment.selectionListener.showDetails(arguments);
        // Page 2 is the favourites value of onPageSelected.
        adapter.fragment.clickListener.onPageSelected(2);
        // Row checking only shows where the list is in a choice mode.
        adapter.fragment.favoriteList.setItemChecked(position, true);
    }
}
