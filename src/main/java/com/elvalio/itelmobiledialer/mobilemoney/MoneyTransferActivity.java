/*
 * Hosts the mobile money flow in one container, swapping between report, input and confirmation
 * fragments and recording the current and previous fragment tags so a fragment can tell where the
 * user came from. onCreate rebuilds the shared state: the static transferManager, session and
 * transactionData, the countries list, and the selection indices that TransferInputFragment reads
 * and restores. The dialpad and splash receivers are registered locally for the activity's whole
 * life, from onCreate to onDestroy. The action receiver is registered system-wide only between
 * onResume and onPause. Background tasks for service lists and dialer login are created afresh on
 * each request.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.util.ArrayList;

public class MoneyTransferActivity extends FragmentActivity {
    private MoneyTransferReportFragment reportFragment;
    private TransferInputFragment inputFragment;
    private MoneyTransferConfirmationFragment confirmFragment;

    /**
     * These are static, and each onCreate reassigns them, so a newer activity instance replaces
     * the state an older one sees; onDestroy releases the manager.
     */
    public static MoneyTransferManager transferManager;
    public static SessionState session;
    public static TransactionData transactionData;
    Handler handler;
    /**
     * The tags change only when a show method actually replaces the content. Going report to input
     * to confirm leaves previousTag as the input tag, which TransferInputFragment reads when it is
     * created.
     */
    public String previousTag = "";
    public String currentTag = "";
    public static boolean loaded = false;
    public static boolean transactionProcessing;
    /**
     * showReportFragment resets these to 0. TransferInputFragment restores its spinners from them
     * when it is reopened from the confirmation screen.
     */
    public int countryIndex;
    public int transactionTypeIndex;
    public int accountTypeIndex;
    /**
     * Holds CountryItem entries; TransferInputFragment builds its country spinner from this list
     * in the same order.
     */
    public ArrayList countries;

    FragmentTransaction fragmentTransaction;
    AlertDialog.Builder confirmDialogBuilder;
    AlertDialog.Builder messageDialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        transferManager = MoneyTransferManager.getInstance(this);
        session = new SessionState();
        transactionData = new TransactionData();
        handler = new Handler();
        countries = new ArrayList();
        setContentView(R.layout.money_transfer_container);

        reportFragment = new MoneyTransferReportFragment();
        inputFragment = new TransferInputFragment();
        confirmFragment = new MoneyTransferConfirmationFragment();

        // The report screen is always the first one shown.
        showReportFragment();

        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver,
                new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
        LocalBroadcastManager.getInstance(this).registerReceiver(splashReceiver,
                new IntentFilter("splash_intent"));

        // updating dialer registration status
        TextView infoView = (TextView) findViewById(R.id.info);
        infoView.setText(ITelMobileDialerGUI.infoText);

        setRegistrationStatus(SIPProvider.registered);
        // INVISIBLE rather than GONE keeps the indicator's space in the layout when VoIP is off.
        if (!SIPProvider.getFeatures().VOIP) {
            findViewById(R.id.registration_status).setVisibility(
                    View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("counrty_list_action");
        filter.addAction("login_success_action");
        filter.addAction("amount_action");
        filter.addAction("money_transfer_action");
        // Uses a system-wide registration, unlike the local receivers; onPause unregisters it.
        registerReceiver(actionReceiver, filter);

        Log.v("LogMobileMoney", "onResume-Activity");

    }

    /**
     * Field initializers run before onCreate, so these receivers and tasks are bound to this
     * activity instance from construction.
     */
    private BroadcastReceiver actionReceiver = new ActionReceiver(
            this);
    private TransactionRequestTask transactionRequest = new TransactionRequestTask(
            this);
    private RegistrationTask registrationTask = new RegistrationTask(this);

    private BroadcastReceiver dialpadReceiver = new DialpadReceiver(this);

    BroadcastReceiver splashReceiver = new SplashReceiver(this);

    // on destroy of activity
    @Override
    protected void onDestroy() {
        super.onDestroy();
        transferManager.release();
        // The catch absorbs the IllegalArgumentException thrown when a receiver is not registered.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(splashReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            unregisterReceiver(actionReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public final void showReportFragment() {
        Log.v("LogMobileMoney",
                "switchToMoneyTransferReportFragment: "
                        + reportFragment.isAdded());
        try {
            // The indices are reset on every call, even when the report is already showing.
            countryIndex = 0;
            transactionTypeIndex = 0;
            accountTypeIndex = 0;
            // Skipping a switch to a fragment that is already added leaves both tags unchanged.
            if (!reportFragment.isAdded()) {
                previousTag = currentTag;
                currentTag = "MoneyTransferReportFragment";
                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.mobile_money_page_container, reportFragment,
                                "MoneyTransferReportFragment");
                // commit is asynchronous; any exception, such as the IllegalStateException from
                // committing after state was saved, is logged and the switch is skipped.
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void showInputFragment() {
        Log.v("LogMobileMoney",
                "switchToMoneyTransferInputFragment: "
                        + inputFragment.isAdded());
        try {
            if (!inputFragment.isAdded()) {
                previousTag = currentTag;
                currentTag = "MoneyTransferInputFragment";
                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.mobile_money_page_container, inputFragment,
                                "MoneyTransferInputFragment");
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showConfirmFragment() {
        Log.v("LogMobileMoney",
                "switchToMoneyTransferConfirmFragment: "
                        + confirmFragment.isAdded());
        try {
            if (!confirmFragment.isAdded()) {
                previousTag = currentTag;
                currentTag = "MoneyTransferConfirmFragment";
                fragmentTransaction = getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.mobile_money_page_container, confirmFragment,
                                "MoneyTransferConfirmFragment");
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void requestServices(String[] serviceList) {
        ServiceFetchTask fetchTask = new ServiceFetchTask(
                this, serviceList);
        // The service names go to the constructor, and execute receives a single empty string.
        fetchTask.execute("");
    }

    public final void sendDialerLoginRequest() {
        Log.v("MobileMoneyActivity", "sendDialerLoginRequest");
        FetchMoneyTransferDataTask fetchTask = new FetchMoneyTransferDataTask(
                this);
        fetchTask.execute();
    }

    @Override
    public void onBackPressed() {
        Fragment currentF = getSupportFragmentManager().findFragmentByTag("MoneyTransferConfirmFragment");
        if ((currentF != null && currentF.isVisible())) {
            showInputFragment();

        } else {
            currentF = getSupportFragmentManager().findFragmentByTag("MoneyTransferInputFragment");
            if ((currentF != null && currentF.isVisible())) {
                showReportFragment();
            } else {

                currentF = getSupportFragmentManager().findFragmentByTag("MoneyTransferReportFragment");
                if ((currentF != null && currentF.isVisible())) {
                    super.onBackPressed();
                }
            }
        }
    }

    public final void setInfoText(String info) {
        TextView infoView = (TextView) findViewById(R.id.info);
        infoView.setText(info);
    }

    public final void setRegistrationStatus(boolean registered) {
        int drawableId;
        if (registered) {
            drawableId = R.drawable.active;
        } else {
            drawableId = R.drawable.inactive;
        }
        // The indicator shows the active drawable when registered and the inactive one otherwise.
        findViewById(R.id.registration_status).setBackgroundResource(drawableId);
    }

    void showMessageDialog(String message) {
        messageDialogBuilder = new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.yes, new ActivityMessageListener(this));
        messageDialogBuilder.show();
    }

    /**
     * A static entry point that shows the message dialog on the given activity.
     */
    static void showMessage(MoneyTransferActivity activity, String message) {
        activity.showMessageDialog(message);
    }

    // Non-cancelable dialog whose button handler receives the flag
    void showConfirmDialog(String message, boolean success) {
        confirmDialogBuilder = new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.yes, new ActivityConfirmListener(this, success));
        // Because the dialog cannot be cancelled, only the positive button closes it, so
        // ActivityConfirmListener always sees the success flag.
        confirmDialogBuilder.setCancelable(false);
        confirmDialogBuilder.show();
    }
}
