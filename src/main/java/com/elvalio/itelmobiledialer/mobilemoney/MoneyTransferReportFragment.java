/*
 * Inflates the report page and wires its new-transfer button back to this fragment. On every
 * resume it starts a dialer login when the session is down and then reloads the report into the
 * kept TextView.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

/**
 * The first page of the money screen: logs in when the session is not connected, lists the user's
 * transfers and starts a new one.
 */
public final class MoneyTransferReportFragment extends Fragment implements View.OnClickListener {
    /**
     * Filled by ReportLoadTask.onPostExecute; it is null until onCreateView has run.
     */
    TextView reportText;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.money_transfer_report_layout, container, false);
        view.findViewById(R.id.new_transfer).setOnClickListener(this);
        reportText = (TextView) view.findViewById(R.id.report);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        MoneyTransferActivity activity = (MoneyTransferActivity) getActivity();
        if (!MoneyTransferActivity.session.isConnected()) {
            // TransferState is set back to the countries request before the login is sent, so the
            // request that follows the login starts again from the country list.
            TransferState.from(activity).reset();
            activity.sendDialerLoginRequest();
        }
        // The report task starts without waiting for the login. If the session is still down when
        // the task runs, it returns null and the old text stays.
        new ReportLoadTask(this).execute();
    }

    @Override
    public final void onClick(View v) {
        ((MoneyTransferActivity) getActivity()).showInputFragment();
    }
}
