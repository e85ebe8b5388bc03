/*
 * Collects the details of a transfer: country, transaction type and account type spinners, plus
 * account number, amount and notification number fields with contact pickers. Country names come
 * from the activity's countries list, and transaction and account types come from the transfer
 * manager's serviceData. Choosing a country starts CountryDataTask, while refreshServiceTypes and
 * refreshAccountTypes rebuild the dependent spinners. When the fragment is created after the
 * confirmation screen, each spinner restores the activity's stored index; after the report screen,
 * the fields are cleared. saveTransactionData copies the choices into the activity's static
 * transactionData, and a receiver registered in onResume handles list, login and retry broadcasts.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.util.UriResolver;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.util.ArrayList;

public final class TransferInputFragment extends Fragment {
    Spinner countrySpinner;
    ArrayAdapter countryAdapter;
    private ArrayList countryNames;

    Spinner transactionTypeSpinner;
    private ArrayAdapter transactionTypeAdapter;
    ArrayList transactionTypes;
    ArrayList serviceTypes;

    Spinner accountTypeSpinner;
    private ArrayAdapter accountTypeAdapter;
    private ArrayList accountTypeItems;
    ArrayList accountTypesByService;
    private ArrayList accountTypeCache;
    /**
     * A country code taken from the selected CountryItem, not a spinner position; it is 0 until a
     * country is chosen.
     */
    int selectedCountryCode = 0;
    /**
     * These are reset on return from the report screen; refreshAccountTypes uses a local variable
     * of the same name, not this field.
     */
    private int serviceIndex = 0;
    private int accountIndex = 0;
    /**
     * All three are cleared on return from the report screen; saveTransactionData copies only
     * extraOne and extraThree.
     */
    String extraOne = "";
    String extraTwo = "";
    String extraThree = "";
    TextView amountLabel;
    LinearLayout accountNumberHolder;
    private LinearLayout notificationNumberHolder;
    private ImageButton contactPickerButton;
    private ImageButton notificationContactPickerButton;

    private Button submitButton;
    EditText transactionNumberEdit;
    EditText amountEdit;
    EditText notificationNumberEdit;
    private ScrollView inputHolder;

    private boolean initialized = false;
    /**
     * Computed once in onCreate; when true, each refresh selects the activity's stored index
     * instead of 0.
     */
    boolean isConfirmFragment = false;
    String previousTag;
    boolean reloadOnResume;
    boolean pendingRetry = false;
    int pendingIndex;
    int pendingSelection;
    Handler handler;

    AlertDialog.Builder confirmDialogBuilder;

    /**
     * Static, so they are shared by every instance; refreshing is volatile so a write on one
     * thread is visible on another.
     */
    public static ProgressDialog progressDialog;
    public static volatile boolean refreshing = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts true so the first onResume() loads data. onPause() sets it false, so the next onResume() skips one
        // reload and then sets it back.
        reloadOnResume = true;
        // Read when the fragment is created, after the activity has already updated its
        // previousTag during the switch, so it names the screen the user left.
        previousTag = ((MoneyTransferActivity) getActivity()).previousTag;
        isConfirmFragment = "MoneyTransferConfirmFragment"
                .equals(previousTag);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // The lists are rebuilt with every view, and each adapter wraps its list directly, so code
        // must change a list and then call notifyDataSetChanged.
        View view = inflater.inflate(R.layout.money_transfer_input_layout,
                container, false);
        countryNames = new ArrayList();
        transactionTypes = new ArrayList();
        accountTypeItems = new ArrayList();
        accountTypeCache = new ArrayList();
        serviceTypes = new ArrayList();
        accountTypesByService = new ArrayList();

        inputHolder = (ScrollView) view.findViewById(R.id.input_holder);
        accountNumberHolder = (LinearLayout) view
                .findViewById(R.id.account_number_holder);
        notificationNumberHolder = (LinearLayout) view
                .findViewById(R.id.notification_number_holder);

        contactPickerButton = (ImageButton) view
                .findViewById(R.id.contact_picker);
        contactPickerButton.setOnClickListener(new ContactPickerListener(this));

        notificationContactPickerButton = (ImageButton) view
                .findViewById(R.id.notification_contact_picker);
        notificationContactPickerButton
                .setOnClickListener(new NotificationPickerListener(this));

        amountLabel = (TextView) view.findViewById(R.id.amount_label);
        transactionNumberEdit = (EditText) view
                .findViewById(R.id.transaction_number);
        amountEdit = (EditText) view.findViewById(R.id.amount);
        notificationNumberEdit = (EditText) view
                .findViewById(R.id.notification_number);

        countrySpinner = (Spinner) view.findViewById(R.id.country_name);
        countrySpinner
                .setOnItemSelectedListener(new CountrySelectedListener(this));
        countryAdapter = new ArrayAdapter(getActivity(),
                R.layout.simple_spinner_item, countryNames);

        countrySpinner.setAdapter(countryAdapter);

        transactionTypeSpinner = (Spinner) view
                .findViewById(R.id.transaction_type);
        transactionTypeAdapter = new ArrayAdapter(getActivity(),
                R.layout.simple_spinner_item, transactionTypes);
        transactionTypeSpinner.setAdapter(transactionTypeAdapter);

        accountTypeSpinner = (Spinner) view.findViewById(R.id.account_type);
        accountTypeAdapter = new ArrayAdapter(getActivity(),
                R.layout.simple_spinner_item, accountTypeItems);
        accountTypeSpinner.setAdapter(accountTypeAdapter);

        transactionTypeSpinner
                .setOnItemSelectedListener(new TransactionTypeSelectedListener(
                        this));

        submitButton = (Button) view.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new SubmitClickListener(this));

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        handler = new Handler();
        IntentFilter filter = new IntentFilter();
        filter.addAction("bank_list_action");
        filter.addAction("counrty_list_action");
        filter.addAction("login_success_action");
        filter.addAction("retry_amount_request_action");
        // The matching unregister in onDestroy() ignores the exception thrown when this receiver is not
        // registered.
        getActivity().registerReceiver(dataReceiver, filter);
        // From the report screen the form is reset; from the confirmation screen the service types
        // are rebuilt with restored indices; any other previous tag only refreshes the countries.
        if (reloadOnResume) {
            // The argument 0 is overridden by the stored countryIndex when returning from the
            // confirmation screen.
            refreshCountries(0);
            if (previousTag.equals("MoneyTransferReportFragment")) {

                selectedCountryCode = 0;
                serviceIndex = 0;
                accountIndex = 0;
                extraOne = "";
                extraTwo = "";
                extraThree = "";

                transactionNumberEdit.setText("");
                amountEdit.setText("");
                notificationNumberEdit.setText("");
            } else if (previousTag.equals("MoneyTransferConfirmFragment")) {
                refreshServiceTypes();

            }
        } else {
            reloadOnResume = true;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        reloadOnResume = false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(dataReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    // Stores the chosen country's code and loads its data
    final void selectCountry(int position) {
        // The spinner position indexes the activity's countries directly, which works because
        // refreshCountries builds the names in the same order.
        selectedCountryCode = ((CountryItem) ((MoneyTransferActivity) getActivity()).countries
                .get(position)).getCode();
        // Each selection starts its own CountryDataTask.
        new CountryDataTask(this).execute();
    }

    final void showMessageDialog(String message) {
        confirmDialogBuilder = new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(android.R.string.yes, new InputMessageListener(this));
        confirmDialogBuilder.show();
    }

    final void submitRequest() {
        new SubmitRequestTask(this).execute();
    }

    // Copies the current selections into the shared transaction data
    final void saveTransactionData() {
        // Nothing is copied unless both spinners have a selection, so transactionData keeps its
        // previous values in that case.
        if (transactionTypeSpinner.getSelectedItem() != null
                && accountTypeSpinner.getSelectedItem() != null) {
            // The code is stored as text, so 880 becomes "880".
            MoneyTransferActivity.transactionData.countryCode = "" + selectedCountryCode;
            MoneyTransferActivity.transactionData.accountType = accountTypeSpinner
                    .getSelectedItem().toString();
            MoneyTransferActivity.transactionData.transactionType = transactionTypeSpinner
                    .getSelectedItem().toString();
            MoneyTransferActivity.transactionData.amount = amountEdit.getText().toString();
            MoneyTransferActivity.transactionData.extraOne = extraOne;
            MoneyTransferActivity.transactionData.extraThree = extraThree;
        }
    }

    void refreshCountries(int selection) {

        // The names are rebuilt from the activity's current countries in list order.
        countryNames.clear();
        for (int index = 0; index < ((MoneyTransferActivity) getActivity()).countries.size(); ++index) {
            countryNames
                    .add(((CountryItem) ((MoneyTransferActivity) getActivity()).countries
                            .get(index)).getName());
        }
        countryAdapter.notifyDataSetChanged();
        if (isConfirmFragment) {
            selection = ((MoneyTransferActivity) getActivity()).countryIndex;
        }
        countrySpinner.setSelection(selection);

    }

    final void refreshServiceTypes() {
        transactionTypes.clear();
        accountTypeItems.clear();
        accountTypeCache.clear();
        // The field now refers to the manager's own list; only transactionTypes receives copies of
        // its elements.
        serviceTypes = MoneyTransferActivity.transferManager.serviceData.serviceTypes;
        if (serviceTypes != null && serviceTypes.size() > 0) {
            for (int index = 0; index < serviceTypes.size(); ++index) {
                transactionTypes
                        .add(serviceTypes.get(index));
            }
        }

        transactionTypeAdapter.notifyDataSetChanged();
        accountTypeAdapter.notifyDataSetChanged();

        // The chosen index also picks the service code for account types: with index 2,
        // serviceTypes.get(2) is passed to refreshAccountTypes.
        int selection = 0;
        if (isConfirmFragment) {
            selection = ((MoneyTransferActivity) getActivity()).transactionTypeIndex;
        }

        transactionTypeSpinner.setSelection(selection);
        // With no services, the account list stays empty after being cleared.
        if (serviceTypes != null && serviceTypes.size() > 0) {
            refreshAccountTypes((String) serviceTypes.get(selection));
        }

    }

    void refreshAccountTypes(String transactionCode) {
        accountTypeItems.clear();
        accountTypeCache.clear();
        serviceTypes = MoneyTransferActivity.transferManager.serviceData.serviceTypes;
        accountTypesByService = MoneyTransferActivity.transferManager.serviceData.accountTypesByService;

        // A linear search for the matching code; a result of -1 leaves the account spinner empty
        // and shows a toast.
        int serviceIndex = -1;
        for (int index = 0; index < serviceTypes.size(); ++index) {
            if (((String) serviceTypes.get(index))
                    .equals(transactionCode)) {
                serviceIndex = index;
                break;
            }
        }
        if (serviceIndex == -1) {
            accountTypeAdapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), R.string.no_service_type_found,
                    Toast.LENGTH_SHORT).show();
        } else {
            if (accountTypesByService != null
                    && accountTypesByService.size() > 0) {
                // accountTypesByService runs parallel to serviceTypes: entry i is the list of
                // account types for service i.
                ArrayList accountList = (ArrayList) accountTypesByService
                        .get(serviceIndex);
                if (accountList.size() > 0) {
                    for (int index = 0; index < accountList.size(); ++index) {
                        accountTypeItems
                                .add(accountList.get(index));
                    }
                }
            }

            accountTypeAdapter.notifyDataSetChanged();
            int selection = 0;
            // Returning from the confirmation screen restores the stored account type index, as
            // the other spinners do.
            if (isConfirmFragment) {
                selection = ((MoneyTransferActivity) getActivity()).accountTypeIndex;
            }
            accountTypeSpinner.setSelection(selection);
        }
    }

    /**
     * Created with the fragment, so the same instance is registered in onResume and unregistered
     * in onDestroy.
     */
    private BroadcastReceiver dataReceiver = new DataReceiver(
            this);

    public final void requestServiceList() {
        new ServiceListLoadTask(this).execute();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only successful results are handled. Request code 12321 fills the account number and
        // 12323 fills the notification number, and replaceAll strips every non-digit, so "+44
        // 20-7946" becomes "44207946".
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 12321) {
                Uri contactUri = intent.getData();
                String selectedContactNumber;
                selectedContactNumber = UriResolver.getInstance().resolveNumber(
                        getActivity().getApplicationContext(), contactUri);
                if (selectedContactNumber != null) {
                    selectedContactNumber = selectedContactNumber.replaceAll(
                            "\\D", "");
                    transactionNumberEdit.setText(selectedContactNumber);
                }
            } else if (requestCode == 12323) {
                Uri contactUri = intent.getData();
                String selectedContactNumber;
                selectedContactNumber = UriResolver.getInstance().resolveNumber(
                        getActivity().getApplicationContext(), contactUri);
                if (selectedContactNumber != null) {
                    selectedContactNumber = selectedContactNumber.replaceAll(
                            "\\D", "");
                    notificationNumberEdit.setText(selectedContactNumber);
                }
            }
        }
    }
}
