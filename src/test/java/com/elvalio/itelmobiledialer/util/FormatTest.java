/*
 * Checks DurationFormatter and CallThroughUtils.buildNumber: 65 s (1 min 5 s) becomes 01:05, and
 * 3665 s (1 h 1 min 5 s) becomes 1:01:05.
 */
package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FormatTest {
    @Test
    public void durations() {
        assertEquals("01:05", DurationFormatter.formatDuration(65).toString());
        assertEquals("1:01:05", DurationFormatter.formatDuration(3665).toString());
        assertEquals("1 min 5 sec", DurationFormatter.formatCallThroughDuration(65).toString());
        assertEquals("111;222", DurationFormatter.join(";", new String[] {"111", "222"}));
    }

    @Test
    public void callThroughDialsTheAccessNumberThenTheNumber() {
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0);
        // buildNumber reads the access number from this key and puts it before the dialled number,
        // with a comma between them.
        preferences.edit().putString("access", "0800123").commit();
        assertEquals("0800123,5550101", CallThroughUtils.buildNumber("5550101", preferences));
    }
}
