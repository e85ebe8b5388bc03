/*
 * Runs the app against TestBackend's Switch and builds the root activity. For each of the first
 * five tabs, it builds the tab's activity from the class named in the tab's intent, with the root
 * as parent, and sets it up. On the first tab it also starts the service the app asked for and
 * waits for a balance broadcast. After idling, each screen's visible texts are printed under the
 * tab tag and its drawing is saved as a PNG. The Switch is stopped at the end.
 */
package com.elvalio.itelmobiledialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The start example (README: mvn -B -ntp -Pstart test): the app against the switch stand-in on loopback, as user
 * alice. Each tab's activity is built with the root as parent (Robolectric does not embed it); its visible texts are
 * printed and its picture written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        TestBackend.start();
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        TabHost tabs = root.getTabHost();
        // The "screens" system property overrides the output directory.
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        for (int i = 0; i < 5; i++) {
            tabs.setCurrentTab(i);
            ShadowTabHost.ShadowTabSpec tab = Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
            ActivityController<Activity> child = Robolectric.buildActivity(
                    (Class<Activity>) Class.forName(tab.getContentAsIntent().getComponent().getClassName()));
            shadowOf(child.get()).setParent(root);
            child.setup();
            if (i == 0) {
                // The service intent the app started during setup, taken from Robolectric's queue
                // of started services.
                Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
                Robolectric.buildService(DialerService.class, service).create().startCommand(0, 1);
                // Fails with an AssertionError if no "update_balance=" broadcast arrives within
                // await's limit.
                TestBackend.await("update_balance=");
            }
            // 25 rounds, each of 20 ms of looper time and 20 ms of real sleep, give the screen
            // about half a second to settle.
            for (int n = 0; n < 25; n++) {
                TestBackend.idle();
            }
            View screen = child.get().getWindow().getDecorView();
            System.out.println("== " + tabs.getCurrentTabTag());
            print(screen);
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // i + 1 is added before the string is joined, so tab 0 with tag "x y" is saved as
            // "1-x_y.png".
            FileOutputStream out = new FileOutputStream(new File(dir, i + 1 + "-" + tabs.getCurrentTabTag().replace(' ', '_') + ".png"));
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        TestBackend.stop();
    }

    static void print(View v) {
        // A view that is not shown is skipped together with all its children.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
