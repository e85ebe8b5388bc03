/*
 * Hosts the call history as a paged view: an all-calls page always, plus two more pages only when
 * the SIPProvider configuration has both VOIP and CALLTHROUGH set. onCreate builds the fragment
 * list, hands it to CallLogPagerAdapter, and shows either a single title or the tab strip
 * depending on the page count. The delete button starts edit mode in the page currently shown, and
 * the back key is passed up to the parent RootActivity.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.util.ArrayList;

public class CallLogActivity extends FragmentActivity implements View.OnClickListener {
    
    private ViewPager pager;
    private android.support.v4.app.FragmentPagerAdapter pagerAdapter;
    TextView tabLeft;
    TextView tabMiddle;

    TextView tabRight;
    private Button deleteButton;
    CallLogListFragment voipFragment = null;
    CallThroughLogFragment accessNumberFragment = null;
    CallLogFragment allCallsFragment = null;
    /**
     * Page order matters: onClick treats index 0 as all calls, 1 as the VoIP list and anything
     * else as the access-number list, matching the order in which fragments are added.
     */
    ArrayList fragments = new ArrayList();

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calllog_activity_layout);
       
        tabLeft = (TextView) findViewById(R.id.all_tab);
        tabMiddle = (TextView) findViewById(R.id.voip_call_tab);
        tabRight = (TextView) findViewById(R.id.access_number_tab);
        deleteButton = (Button)findViewById(R.id.delete_call_log);
        deleteButton.setOnClickListener(this);
        
        
        pager = (ViewPager)findViewById(R.id.viewPager);
        
        allCallsFragment = new CallLogFragment();
        fragments.add(allCallsFragment);
        // Both extra pages use the same condition, so the list holds either one or three
        // fragments.
        if (com.elvalio.itelmobiledialer.signalling.SIPProvider.getConfiguration().VOIP && com.elvalio.itelmobiledialer.signalling.SIPProvider.getConfiguration().CALLTHROUGH) {
            voipFragment = new CallLogListFragment();
            fragments.add(voipFragment);
        }
        if (com.elvalio.itelmobiledialer.signalling.SIPProvider.getConfiguration().VOIP && com.elvalio.itelmobiledialer.signalling.SIPProvider.getConfiguration().CALLTHROUGH) {
            accessNumberFragment = new CallThroughLogFragment();
            fragments.add(accessNumberFragment);
        }
        
        pagerAdapter = new CallLogPagerAdapter( getSupportFragmentManager(), fragments );
        
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        
        // One page shows the plain call_history header. Otherwise the tab strip appears with the
        // all tab drawn as selected, because the pager was just put on index 0.
        if (fragments.size() == 1) {
            findViewById(R.id.call_history).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.calllog_tabs).setVisibility(View.VISIBLE);
            tabLeft.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
            tabLeft.setTextColor(getResources().getColor(R.color.white));
        }
        
        // The page-change listener is attached only when the extra pages exist. Otherwise the tab
        // strip is hidden again, even if it was made visible above.
        if (com.elvalio.itelmobiledialer.signalling.SIPProvider.getConfiguration().VOIP && com.elvalio.itelmobiledialer.signalling.SIPProvider.getConfiguration().CALLTHROUGH) {
            pager.setOnPageChangeListener(new CallLogPageChangeListener(this));
        }
        else
        {
            findViewById(R.id.calllog_tabs).setVisibility(View.GONE);
        }
    }
    
    
    @Override
    protected void onResume() {
        // The resume is reported before the superclass runs.
        com.elvalio.itelmobiledialer.util.ResumeTracker.getInstance(this).notifyResumed();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.all_tab:{
                pager.setCurrentItem(0);
                break;
            }
            case R.id.voip_call_tab:{
                pager.setCurrentItem(1);
                break;                
            }
            case R.id.access_number_tab: {
                pager.setCurrentItem(2);
                break;
                
            }
            
            case R.id.delete_call_log:{
                // pager.getCurrentItem() decides the target: 0 goes to allCallsFragment, or to voipFragment if
                // the former is null; 1 goes to voipFragment; any other value toggles the
                // access-number page, which can also leave edit mode.
                int currentItem=pager.getCurrentItem();
                if (currentItem == 0 ) {
                    if (allCallsFragment != null) {
                        allCallsFragment.startEditMode();
                    }
                    else {
                        voipFragment.startEditMode();
                    }
                } else if ( currentItem == 1) {
                    voipFragment.startEditMode();
                }
                else {
                    accessNumberFragment.toggleEditMode();
                }
                break;
            }
        }
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and handled by the parent RootActivity. Other keys return false without
        // reaching the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            
            ((RootActivity) getParent()).handleBackKey();
            return true;
        }
        return false;
    }

}
