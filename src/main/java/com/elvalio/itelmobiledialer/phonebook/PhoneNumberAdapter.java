/*
 * Lists phone number strings for either the details activity or the details fragment, whichever
 * constructor was used. The adapter is also each row's click listener: a tap stores the number on
 * that owner and then changes views that are looked up in the host activity's window.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.util.ArrayList;

/**
 * The contact's phone numbers. Tapping one keeps it as the owner's phoneNumber and opens the
 * Call / SMS / IMS panel; Back closes the panel again.
 */
final class PhoneNumberAdapter extends ArrayAdapter implements View.OnClickListener {
    /**
     * Exactly one of activity and fragment is non-null, set by the constructor chosen; onClick
     * picks the owner by testing fragment.
     */
    final ShowDetailsActivity activity;
    final ShowDetailsFragment fragment;

    PhoneNumberAdapter(ShowDetailsActivity activity, Context context, ArrayList numbers) {
        super(context, android.R.layout.simple_list_item_1, numbers);
        this.activity = activity;
        this.fragment = null;
    }

    PhoneNumberAdapter(ShowDetailsFragment fragment, Context context, ArrayList numbers) {
        super(context, android.R.layout.simple_list_item_1, numbers);
        this.activity = null;
        this.fragment = fragment;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // With simple_list_item_1 the row is a single TextView, which onClick relies on when it
        // casts the clicked view.
        View view = super.getView(position, convertView, parent);
        // The listener is set on every call, so recycled rows keep it too.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public final void onClick(View v) {
        // The number is read back from the row's shown text, not from the adapter's list.
        String number = ((TextView) v).getText().toString();
        Activity host;
        if (fragment != null) {
            fragment.phoneNumber = number;
            // For the fragment the views are found through getActivity(), so the fragment must be
            // attached when a row is tapped.
            host = fragment.getActivity();
        } else {
            activity.phoneNumber = number;
            host = activity;
        }
        host.findViewById(R.id.show_options_layout).setVisibility(View.VISIBLE);
        // The view with id phoneno is no longer clickable while the panel is open.
        host.findViewById(R.id.phoneno).setClickable(false);
    }
}
