package com.elvalio.itelmobiledialer.util;

import android.content.Context;

// The AppState tracker under the name CallLogActivity uses.
public final class ResumeTracker {
    private static final ResumeTracker instance = new ResumeTracker();

    public static ResumeTracker getInstance(Context context) {
        return instance;
    }

    public void notifyResumed() {
        AppState.activityResumed();
    }
}
