package com.elvalio.itelmobiledialer.ims;

import android.content.CursorLoader;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogStore;

/**
 * The people to pick from: the numbers of the "numbers" extra, else every user whose presence is
 * known.
 */
final class ContactSelectionLoader extends CursorLoader {
    final IMSPeopleSelectionActivity activity;
    final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    ContactSelectionLoader(IMSPeopleSelectionActivity activity) {
        super(activity);
        this.activity = activity;
    }


    @Override
    public final Cursor loadInBackground() {
        String[] numbers = activity.getIntent().getStringArrayExtra("numbers");
        CallLogStore store = CallLogStore.getInstance(getContext());
        Cursor cursor = numbers == null ? store.getPresence() : store.getPresence(numbers);
        // reloads when a presence changes
        cursor.setNotificationUri(getContext().getContentResolver(), CallLogStore.PRESENCE_URI);
        cursor.registerContentObserver(observer);
        return cursor;
    }
}
