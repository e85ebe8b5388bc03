/*
 * Shows a two-line list per presence row: the number on top and the presence note below. The
 * fragment builds its own ListView and adapter, and then fills the adapter with a fresh cursor on
 * each resume.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.elvalio.itelmobiledialer.database.CallLogStore;

/**
 * The app's users among the contacts (those whose presence is known), each with its presence
 * note; read again whenever the page resumes.
 */
public final class SubscribedNumbersFragment extends Fragment {
    /**
     * Created in onCreateView, which the fragment lifecycle runs before onResume uses it.
     */
    private SimpleCursorAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        // Starts with no cursor; flag 0 turns off the adapter's automatic requery, so the data
        // changes only on the next resume.
        adapter = new SimpleCursorAdapter(inflater.getContext(), android.R.layout.simple_list_item_2, null,
                new String[] { "number", "presencenote" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // changeCursor closes the previous cursor, so each resume replaces the data without
        // leaking the old query.
        adapter.changeCursor(CallLogStore.getInstance(getActivity()).getPresence());
    }
}
