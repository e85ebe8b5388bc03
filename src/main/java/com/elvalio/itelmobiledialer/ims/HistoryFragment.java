package com.elvalio.itelmobiledialer.ims;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ImsHistoryFragment under the name HistoryCursorAdapter uses, with the fields that
 * adapter reads under its own names.
 */
public final class HistoryFragment extends ImsHistoryFragment {
    HashMap nameCache;
    HashMap imageCache;
    ListView listView;
    int firstVisibleTop;
    int loadedCount;
    boolean allLoaded;
    ArrayList selectedNumbers = new ArrayList();
    ArrayList selectedGroups = new ArrayList();
}
