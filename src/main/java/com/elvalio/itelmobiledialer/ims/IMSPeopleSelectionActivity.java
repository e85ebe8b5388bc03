/*
 * The activity serves as both its own loader callbacks and the Done button's listener. onCreate
 * builds the image loader before the adapter: it sets a placeholder picture, adds a thumbnail
 * cache named "propicthumbs", and initialises the cache in that order. Loader 0 creates a
 * ContactSelectionLoader, which reads the "numbers" extra itself. Each result replaces the
 * adapter's cursor, and a reset clears it. Pressing Done returns RESULT_OK even when nothing is
 * ticked, with the group name just as typed.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.asyncloading.ImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.ThumbnailConfig;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Picks people: ticked rows and the group name go back as "selectednumbers" (ArrayList) and
 * "groupname". The "numbers" extra limits the rows to those numbers.
 */
public class IMSPeopleSelectionActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks,
        View.OnClickListener {
    // Numbers whose picture is loaded afresh on their next bind.
    public static Set numbersToRefresh = new HashSet();
    ImageLoader imageLoader;
    ContactSelectionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_people_selection);
        imageLoader = new ImageLoader(this);
        // This picture appears for rows whose photo is missing or still loading.
        imageLoader.setPlaceholder(BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image));
        imageLoader.addImageCache(getFragmentManager(), new ThumbnailConfig(this, "propicthumbs"));
        // Called after addImageCache, so the cache being initialised is the thumbnail cache.
        imageLoader.initCache();
        adapter = new ContactSelectionAdapter(this);
        ((ListView) findViewById(R.id.people_list)).setAdapter(adapter);
        findViewById(R.id.people_done).setOnClickListener(this);
        // Passes no arguments, because the loader reads the filter from this activity's intent.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final void onClick(View view) {
        Intent result = new Intent();
        result.putStringArrayListExtra("selectednumbers", adapter.getSelectedNumbers());
        // Sent even when empty, so the caller sees "" rather than a missing extra.
        result.putExtra("groupname", ((EditText) findViewById(R.id.group_name)).getText().toString());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        return new ContactSelectionLoader(this);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        // swapCursor does not close the old cursor. That is left to the loader, which owns the
        // cursors it delivers.
        adapter.swapCursor((Cursor) data);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // Drops the adapter's cursor so that the list stops reading data the loader is about to
        // release.
        adapter.swapCursor(null);
    }
}
