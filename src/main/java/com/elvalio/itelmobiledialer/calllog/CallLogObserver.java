package com.elvalio.itelmobiledialer.calllog;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;

import com.elvalio.itelmobiledialer.data.RecentCall;
import com.elvalio.itelmobiledialer.database.CallLogStore;
import com.elvalio.itelmobiledialer.service.DialerService;

/**
 * Watches the system call log. Once the outgoing call placed for a call-through dial appears
 * there, the call is recorded in the app's log as type 3 with that call's duration.
 */
public final class CallLogObserver extends ContentObserver {
    final DialerService service;
    final RecentCall recentCall;

    public CallLogObserver(Handler handler, DialerService service, RecentCall recentCall) {
        super(handler);
        this.service = service;
        this.recentCall = recentCall;
    }

    @Override
    public final void onChange(boolean selfChange) {
        if (recentCall.type != 3) {
            return;
        }
        Cursor cursor = service.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.DURATION },
                CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.DATE + ">=?",
                new String[] { "" + CallLog.Calls.OUTGOING_TYPE, "" + recentCall.time }, CallLog.Calls.DATE + " DESC");
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            CallLogStore.getInstance(service).addCallLog(recentCall.number, 3, recentCall.time, cursor.getLong(0));
            recentCall.type = 0;
        }
        cursor.close();
    }
}
