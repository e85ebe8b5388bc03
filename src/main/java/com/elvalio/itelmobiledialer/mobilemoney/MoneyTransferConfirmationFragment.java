/*
 * Confirmation page of a money transfer. It fills its views from static fields of
 * MoneyTransferActivity (transaction data, transfer manager and session account) and wires the
 * confirm, back and password-dialog buttons to separate listener classes. Those listeners drive
 * the flow through this fragment's package-visible fields: the password dialog, its edit text and
 * error text, and the handler. The static progressDialog and showAlert are also used by the
 * processing timeout runnable. All the fields the listeners read are set in onCreateView, before
 * any click can arrive.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class MoneyTransferConfirmationFragment extends Fragment {
    private Button confirmButton;
    private Button backButton;
    private TextView countryNameText;
    private TextView transactionTypeText;
    private TextView accountTypeText;
    private TextView transactionNumberText;
    private TextView amountText;
    private TextView totalCostText;
    private LinearLayout smsCostHolder;
    private TextView smsCostText;
    private LinearLayout notificationNumberHolder;
    private TextView notificationNumberText;
    private TextView confirmationMessageText;
    /**
     * Built in onCreateView with a transparent theme. The confirm listener shows it, and the
     * password listener dismisses it.
     */
    Dialog passwordDialog;
    EditText passwordEditText;
    TextView errorMessageText;
    private Button passwordOkButton;
    /**
     * Created in onCreateView, so it is bound to the looper of the thread that builds the view.
     * The password listener schedules the processing timeout on it.
     */
    Handler handler;
    AlertDialog.Builder alertBuilder;
    /**
     * Static, so the timeout runnable can check and dismiss it without holding this fragment. Each
     * call to showProgressDialog overwrites it.
     */
    public static ProgressDialog progressDialog;
    private Context context;
    private TextView amountLabelText;

    // Shows a non-cancelable-by-default progress dialog carrying the given message
    static void showProgressDialog(MoneyTransferConfirmationFragment fragment, String message) {
        // The title and message start empty and the dialog is indeterminate. The real message is
        // set right after.
        progressDialog = ProgressDialog.show(fragment.getActivity(), "", "", true);
        progressDialog.setMessage(message);
    }

    /**
     * Builds a one-button alert that back and outside touches cannot dismiss, so the user must
     * press the positive button. The fragment and the flag go to DialogOkListener. Callers pass
     * true for connection problems and false after a processing timeout. The builder is kept in
     * alertBuilder and replaces any earlier one.
     */
    static void showAlert(MoneyTransferConfirmationFragment fragment, String message, boolean flag) {
        fragment.alertBuilder = new AlertDialog.Builder(fragment.getActivity()).setMessage(message).setPositiveButton(android.R.string.yes, new DialogOkListener(fragment, flag));
        fragment.alertBuilder.setCancelable(false);
        fragment.alertBuilder.show();
    }

    /**
     * Linear search of the activity's country list for an item whose code, read as text, equals
     * nativeCode, and returns that item's name. It returns an empty string for an empty list, a
     * null nativeCode or no match. Example: items with codes 1 and 44 and nativeCode "44" give the
     * second item's name. The cast means the fragment must be hosted by MoneyTransferActivity.
     */
    private String lookupLabel(String nativeCode) {
        int index = 0;
        while (true) {
            if (index < ((MoneyTransferActivity)getActivity()).countries.size()) {
                // Appending to a StringBuilder compares whatever getCode returns as text. A null
                // code becomes the text "null".
                if ((new StringBuilder()).append(((CountryItem)((MoneyTransferActivity)getActivity()).countries.get(index)).getCode()).toString().equals(nativeCode))
                    return ((CountryItem)((MoneyTransferActivity)getActivity()).countries.get(index)).getName();
                index++;
                continue;
            }
            return "";
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.elvalio.mobiledialer.veber_plus.apps_67092.R.layout.money_transfer_confirmation_page_layout, container, false);
        // This handler later receives the 60-second processing timeout from the password listener.
        handler = new Handler();
        countryNameText = (TextView) view.findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.country_name);
        confirmationMessageText = (TextView) view.findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.money_transfer_confirmation_message_holder);
        transactionTypeText = (TextView) view.findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.transaction_type);
        accountTypeText = (TextView) view.findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.account_type);
        transactionNumberText = (TextView) view.findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.transaction_number);
        amountText = (TextView) view.findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.amount);
        totalCostText = (TextView) view.findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.total_cost);
        smsCostText = (TextView) view.findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.sms_cost);
        smsCostHolder = (LinearLayout) view.findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.sms_cost_holder);
        notificationNumberText = (TextView) view.findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.notification_number);
        notificationNumberHolder = (LinearLayout) view.findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.notification_number_holder);
        confirmButton = (Button) view.findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.confirm_button);
        // Each listener keeps this fragment and reads its fields when clicked. Those fields are
        // all set before this method returns.
        confirmButton.setOnClickListener(new ConfirmButtonClickListener(this));
        backButton = (Button) view.findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.back_button);
        backButton.setOnClickListener(new BackButtonClickListener(this));
        passwordDialog = new Dialog(getActivity(), com.elvalio.mobiledialer.veber_plus.apps_67092.R.style.ThemeTransparent);
        // The content is inflated with no parent, and its child views are then looked up through
        // the dialog.
        passwordDialog.setContentView(getActivity().getLayoutInflater().inflate(com.elvalio.mobiledialer.veber_plus.apps_67092.R.layout.money_transfer_password_verfication_layout, null));
        // Back or an outside touch closes the password dialog without submitting anything.
        passwordDialog.setCancelable(true);
        passwordDialog.setCanceledOnTouchOutside(true);
        errorMessageText = (TextView) passwordDialog.findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.error_message_holder);
        passwordEditText = (EditText) passwordDialog.findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.confirmation_password);
        passwordOkButton = (Button) passwordDialog.findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.ok_button);
        passwordOkButton.setOnClickListener(new PasswordConfirmClickListener(this));
        amountLabelText = (TextView) view.findViewById(com.elvalio.mobiledialer.veber_plus.apps_67092.R.id.amount_label);
        // These values are read from static fields of MoneyTransferActivity, so the page shows
        // whatever those fields hold when the view is created.
        transactionTypeText.setText(MoneyTransferActivity.transactionData.transactionType);
        accountTypeText.setText(MoneyTransferActivity.transactionData.accountType);
        transactionNumberText.setText(MoneyTransferActivity.transactionData.extraOne);
        amountText.setText(MoneyTransferActivity.transactionData.amount);
        totalCostText.setText(MoneyTransferActivity.transferManager.totalCost);
        // A non-empty extraThree shows the notification number and SMS cost rows. An empty one
        // hides both holders. extraThree must not be null, because length() is called on it.
        if (MoneyTransferActivity.transactionData.extraThree.length() > 0) {
            notificationNumberText.setText(MoneyTransferActivity.transactionData.extraThree);
            smsCostText.setText(MoneyTransferActivity.transferManager.smsCost);
        } else {
            notificationNumberHolder.setVisibility(View.GONE);
            smsCostHolder.setVisibility(View.GONE);
        }
        confirmationMessageText.setText(MoneyTransferActivity.transferManager.confirmationMessage);
        // An unknown country code leaves the country name blank, because lookupLabel returns an
        // empty string.
        countryNameText.setText(lookupLabel(MoneyTransferActivity.transactionData.countryCode));
        // Puts the account currency in parentheses after the amount label. Example: label Amount
        // and currency USD give "Amount (USD)".
        amountLabelText.setText(String.format("%s (%s)", getString(com.elvalio.mobiledialer.veber_plus.apps_67092.R.string.amount), MoneyTransferActivity.session.account.currency));
        context = getActivity();
        return view;
    }
}
