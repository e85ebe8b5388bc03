/*
 * Builds three pager pages in a fixed order: the ImsHistoryFragment list, the HistoryFragment list
 * and a StatusChangeFragment. The three tab labels and the delete button route their taps through
 * onClick, so tab position and page index must stay aligned. IMSTabPageChangeListener reacts to
 * page changes, and the static helpers show the delete button for list pages and hide it for the
 * last page. onHistoryDeleted re-queries both lists after a deletion.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.util.ArrayList;

/**
 * The Messages tab: three pages behind three tabs, two history lists (the delete button starts
 * selection in the one shown) and the status page.
 */
public class IMSFragmentActivity extends FragmentActivity implements View.OnClickListener {
    TextView leftTab;
    TextView middleTab;
    TextView rightTab;
    ImsHistoryFragment firstPageFragment;
    HistoryFragment secondPageFragment;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_fragment_activity);
        leftTab = (TextView) findViewById(R.id.ims_left_tab);
        middleTab = (TextView) findViewById(R.id.ims_middle_tab);
        rightTab = (TextView) findViewById(R.id.ims_right_tab);
        firstPageFragment = new ImsHistoryFragment();
        // Typed as HistoryFragment, unlike the first page, so that HistoryCursorAdapter can read
        // its fields.
        secondPageFragment = new HistoryFragment();
        ArrayList pages = new ArrayList();
        pages.add(firstPageFragment);
        pages.add(secondPageFragment);
        // This order fixes the indices that onClick uses: 0 and 1 for the lists, 2 for status.
        pages.add(new StatusChangeFragment());
        pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(new IMSPagerAdapter(getSupportFragmentManager(), pages));
        IMSTabPageChangeListener listener = new IMSTabPageChangeListener(this);
        pager.setOnPageChangeListener(listener);
        // Called by hand because setting the listener does not report the page the pager starts
        // on.
        listener.onPageSelected(0);
    }

    static void onListTabSelected(IMSFragmentActivity activity) {
        activity.findViewById(R.id.delete_ims_log).setVisibility(View.VISIBLE);
    }

    static void onLastTabSelected(IMSFragmentActivity activity) {
        activity.findViewById(R.id.delete_ims_log).setVisibility(View.GONE);
    }

    void onHistoryDeleted() {
        // Restarts loader 0 in each fragment, with each fragment serving as its own callbacks, so
        // both lists query again from the start.
        firstPageFragment.getLoaderManager().restartLoader(0, null, firstPageFragment);
        secondPageFragment.getLoaderManager().restartLoader(0, null, secondPageFragment);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ims_left_tab:
                pager.setCurrentItem(0);
                break;
            case R.id.ims_middle_tab:
                pager.setCurrentItem(1);
                break;
            case R.id.ims_right_tab:
                pager.setCurrentItem(2);
                break;
            case R.id.delete_ims_log:
                (pager.getCurrentItem() == 0 ? firstPageFragment : secondPageFragment).enterSelectionMode();
                break;
        }
    }
}
