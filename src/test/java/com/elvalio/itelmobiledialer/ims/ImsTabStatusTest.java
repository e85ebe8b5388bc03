package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestBackend;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.veber_plus.apps_67092.R;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// The status page of the Messages tab: state, note and picture.
@RunWith(RobolectricTestRunner.class)
public class ImsTabStatusTest {
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("MobileDialer", 0);
    final List<String> sent = new ArrayList<String>();
    ServiceController<DialerService> service;

    @After
    public void tearDown() throws Exception {
        service.destroy();
        TestBackend.stop();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postsStateAndNoteAndShowsTheUploadedPicture() throws Exception {
        service = ImsTabHistoryTest.startService();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent intent) {
                sent.addAll(intent.getExtras().keySet());
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        IMSFragmentActivity tab = Robolectric.buildActivity(IMSFragmentActivity.class).setup().get();
        idle();
        tab.findViewById(R.id.ims_right_tab).performClick();
        assertEquals(View.GONE, tab.findViewById(R.id.delete_ims_log).getVisibility());

        tab.findViewById(R.id.ims_status_busy_chek).performClick();
        idle();
        assertEquals("busy [changestatus]", prefs.getString("presence_status", "") + " " + sent);
        assertEquals("Busy", ((TextView) tab.findViewById(R.id.ims_status_current_state)).getText().toString());
        assertEquals(app.getString(R.string.status_posted), ShadowToast.getTextOfLatestToast());

        tab.findViewById(R.id.ims_status_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(new String(new char[600]).replace('\0', 'x'));
        assertEquals(500, input.getText().length());
        input.setText("out to lunch");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("out to lunch", prefs.getString("presence_note", ""));
        assertEquals("[changestatus, changestatus]", sent.toString());

        FileOutputStream out = new FileOutputStream(AvatarLoader.getProfileImageFile(app, null));
        Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("uploadComplete"));
        idle();
        ImageView owner = (ImageView) tab.findViewById(R.id.ownerImage);
        assertEquals(7, ((BitmapDrawable) owner.getDrawable()).getBitmap().getWidth());
        assertTrue(tab.findViewById(R.id.upload_image).getVisibility() == View.GONE);
    }
}
