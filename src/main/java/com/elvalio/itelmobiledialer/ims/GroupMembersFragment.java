/*
 * Shows the members of one group in a dialog. newInstance stores the member numbers, the group
 * name and the group id as arguments, and onCreate reads them back and decides whether the user
 * may remove members. It also decodes the avatar placeholder and starts loader 0, whose cursor the
 * loader callbacks swap into a GroupMembersAdapter. onCreateView builds the list and the image
 * loader that the adapter uses, and the lifecycle methods pause, resume, flush and close that
 * loader. The remaining helpers broadcast values to the dialer GUI or open the system contact
 * editor.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.asyncloading.ThumbnailConfig;
import com.elvalio.itelmobiledialer.database.CallLogStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public final class GroupMembersFragment extends DialogFragment implements
        LoaderManager.LoaderCallbacks {
    CallLogStore imsDatabase;

    private GroupMembersAdapter adapter;

    /**
     * Created in onCreateView rather than onCreate, yet onResume, onPause, onDestroy and the
     * adapter's bindView all call it, so the view must exist before they run.
     */
    com.elvalio.itelmobiledialer.asyncloading.ImageLoader imageLoader;

    private Bitmap placeholderBitmap;
    private String groupName;
    /**
     * A growable copy of the member numbers; when it has exactly one entry, the group name header
     * is hidden.
     */
    ArrayList numbers;
    String groupId;
    /**
     * True only when the group's owner flag and active flag in CallLogStore both equal 1; the
     * adapter hides remove buttons when it is false.
     */
    boolean canManageMembers;

    /**
     * Static, so every instance of the fragment shares it. markForReload adds numbers, and the
     * adapter removes each one after forcing a single avatar reload.
     */
    static HashSet reloadNumbers = new HashSet();

    /**
     * Packs the member numbers, group name and group id into the arguments bundle that is read
     * back in onCreate(Bundle).
     */
    public static GroupMembersFragment newInstance(String[] numbersArray, String groupname,
                                                   String groupid) {
        GroupMembersFragment dialogFragment = new GroupMembersFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArray("numbersArray", numbersArray);
        bundle.putString("groupname", groupname);
        bundle.putString("groupid", groupid);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a();
        c();
        imsDatabase = CallLogStore.getInstance(getActivity());
        // Arrays.asList returns a fixed-size view, so the list is copied into an ArrayList to
        // allow it to change size; the arguments must contain numbersArray.
        numbers = new ArrayList(Arrays.asList(getArguments().getStringArray("numbersArray")));
        groupName = getArguments().getString("groupname");
        groupId = getArguments().getString("groupid");
        canManageMembers = CallLogStore.getInstance(getActivity()).getOwnerFlag(groupId) == 1
                && CallLogStore.getInstance(getActivity()).getActiveFlag(groupId) == 1;
        placeholderBitmap = BitmapFactory.decodeResource(getResources(),
                com.elvalio.mobiledialer.veber_plus.apps_67092.R.drawable.pic_phonebook_no_image);

        // Uses loader id 0; onCreateLoader answers it with a GroupMembersLoader for this fragment.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View enclosingView = inflater.inflate(
                com.elvalio.mobiledialer.veber_plus.apps_67092.R.layout.ims_group_members_dialog_fragment, container, false);

        TextView textView = (TextView) enclosingView
                .findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.textViewGroupname);
        textView.setText(groupName);
        // A one-member list hides the group name header.
        if (numbers.size() == 1)
            textView.setVisibility(View.GONE);

        ListView listView = (ListView) enclosingView.findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.listViewContacts);
        adapter = new GroupMembersAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new GroupMembersScrollListener(this));

        // The placeholder and the cache are attached to the loader before initCache is called.
        final ThumbnailConfig config = new ThumbnailConfig(getActivity(),
                "propicthumbs");
        imageLoader = new com.elvalio.itelmobiledialer.asyncloading.ImageLoader(
                getActivity());
        imageLoader.setPlaceholder(placeholderBitmap);
        imageLoader.addImageCache(getFragmentManager(), config);
        imageLoader.initCache();

        return enclosingView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebinding on resume makes rows pick up numbers marked for reload while the fragment was
        // paused.
        adapter.notifyDataSetChanged();
        imageLoader.setPaused(false);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Loading is paused and the cache flushed while the fragment is not in front. onResume() turns
        // loading back on with setPaused(false).
        imageLoader.setExitEarly(false);
        imageLoader.setPaused(true);
        imageLoader.flushCache();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        imageLoader.closeCache();
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        return new GroupMembersLoader(this,
                getActivity());
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        // swapCursor does not close the old cursor, which stays owned by the loader.
        adapter.swapCursor((Cursor) data);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // Clearing the cursor drops the adapter's reference before the loader releases the old
        // data.
        adapter.swapCursor(null);
    }

    /**
     * The next bind of this number forces its avatar to reload.
     */
    public static void markForReload(String number) {
        reloadNumbers.add(number);
    }

    // Sends a single value to the dialer GUI through a local broadcast
    void sendDialerIntent(String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    // Sends a pair of values to the dialer GUI through a local broadcast
    void sendDialerIntentPair(String key, String first, String second) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // Both values travel as a single String[] extra under the key.
        intent.putExtra(key, new String[]{first, second});
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    // Opens the system contact editor prefilled with the number
    void addToContacts(String number) {
        // On API levels above 7 (ECLAIR_MR1) it uses the insert-or-edit contact picker; older
        // levels use the legacy People content URI and its number extra.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
            intent.setType("vnd.android.cursor.item/contact");
            intent.putExtra("phone", number);
            startActivity(intent);
        } else {
            Intent intent = new Intent("android.intent.action.INSERT");
            intent.setData(Contacts.People.CONTENT_URI);
            intent.putExtra("number", number);
            startActivity(intent);
        }
    }
}
