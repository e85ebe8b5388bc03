/*
 * Hosts the phone book and the details of a selected contact. When the layout has a fragment
 * container, the phone book fragment is added on first creation only. showDetails updates a detail
 * fragment already in the layout, or else swaps the container to a new detail fragment on the back
 * stack. Back handling first hides a visible options panel, then may use the default back, and
 * otherwise hands control to the parent RootActivity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

public class PhoneBookContainerActivity extends FragmentActivity implements OnContactSelectedListener {
    private PhoneBookFrargment phoneBookFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_book_container);
        // Without a fragment_container nothing is added here, and the title view is hidden
        // instead.
        if(findViewById(R.id.fragment_container) != null) {
            // On recreation the fragment manager restores the earlier fragment, so adding another
            // would duplicate it.
            if(savedInstanceState != null) {
                return;
            }
            phoneBookFragment = new PhoneBookFrargment();
            // The launching intent's extras become the phone book fragment's arguments.
            phoneBookFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,phoneBookFragment).commit();
        } else {
            findViewById(R.id.title).setVisibility(View.GONE);
        }
    }

    @Override
    public final void showDetails(Bundle arguments){
        ShowDetailsFragment detailsFrag = (ShowDetailsFragment)getSupportFragmentManager().
                findFragmentById(R.id.showdetails_fragment);
        // A detail fragment found by id is part of the current layout, so it is updated in place
        // rather than replaced.
        if(detailsFrag != null){
            detailsFrag.showDetails(arguments);
        } else {
            detailsFrag = new ShowDetailsFragment();
            detailsFrag.setArguments(arguments);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The tag lets onBackPressed and closeDetailsOrGoBack find this fragment, and
            // addToBackStack lets back return to the list.
            transaction.replace(R.id.fragment_container,detailsFrag,"showDetailsFragment");
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed(){
        // True when a detail fragment exists, either by layout id or by the tag used in
        // showDetails.
        boolean isLandscapeMode = getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) !=null || getSupportFragmentManager().findFragmentByTag("showDetailsFragment") !=null;
        if(isLandscapeMode){
            View showOptionsLayout = findViewById(R.id.show_options_layout);
            ListView phoneNumberList = (ListView) findViewById(R.id.phoneno);
            if (showOptionsLayout != null) {
                // A visible options panel is hidden and the number list made clickable again, and
                // the back press ends there.
                if (showOptionsLayout.getVisibility() == View.VISIBLE){
                    showOptionsLayout.setVisibility(View.GONE);
                    phoneNumberList.setClickable(true);
                } else if (getFragmentManager().getBackStackEntryCount() > 0) {
                    super.onBackPressed();
                    return;
                } else {
                    ((RootActivity)this.getParent()).handleBackPressed();
                }

            } else {
                ((RootActivity)this.getParent()).handleBackPressed();
                return;
            }
        }else {
            ((RootActivity)this.getParent()).handleBackPressed();
            return;
        }


    }

    /**
     * Makes the same choices as onBackPressed but never falls back to the parent. It hides a
     * visible options panel, or else performs the default back. It does nothing when no detail
     * fragment or no options panel is found.
     */
    public final void closeDetailsOrGoBack(){
        boolean isLandscapeMode = getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null || getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null;
        if(isLandscapeMode){
            View showOptionsLayout = findViewById(R.id.show_options_layout);
            ListView phoneNumberList = (ListView) findViewById(R.id.phoneno);
            if (showOptionsLayout != null) {
                if (showOptionsLayout.getVisibility() == View.VISIBLE){
                    showOptionsLayout.setVisibility(View.GONE);
                    phoneNumberList.setClickable(true);
                } else {
                    super.onBackPressed();
                    return;
                }

            }
        }
    }

}
