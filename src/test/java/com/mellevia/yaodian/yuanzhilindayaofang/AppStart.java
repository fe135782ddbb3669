/*
 * Walks through a cold start under Robolectric and prints what each screen shows instead of
 * asserting. It resolves the launcher activity from the manifest, agrees to the privacy dialog,
 * and taps through any guide dialog. It then advances the main looper one second at a time until
 * the launcher starts another activity, launches that as MainActivity, and prints its WebView URL
 * and user agent. Each step expects its screen to appear in that order.
 */
package com.mellevia.yaodian.yuanzhilindayaofang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellevia.yaoqi.xzzt.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The host's part of a start: launches the manifest's launcher, agrees, runs guides and countdown, prints each screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * The class is resolved through the package manager instead of being named in the test; if no
     * activity resolves, this throws a NullPointerException.
     */
    static Activity launch(Intent intent) throws ClassNotFoundException {
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // setup() runs the activity to the resumed, visible state, so dialogs shown during startup
        // already exist.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        Activity start = launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Expects the newest dialog to be the privacy AlertDialog; anything else showing first
        // fails the cast.
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println(start.getClass().getSimpleName() + " dialog: " + shadowOf(privacy).getMessage());
        privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work so the consent callback's effects, such as a guide
        // appearing, happen before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The loop ends when no new dialog appeared (the latest is still the dismissed privacy
        // dialog) or the guide dismissed itself. Each tap on the content view's first child, the
        // guide's ImageView, advances one image.
        for (Dialog guides = ShadowDialog.getLatestDialog(); guides != privacy && guides.isShowing(); ) {
            System.out.println("Guide shown");
            ((ViewGroup) guides.findViewById(android.R.id.content)).getChildAt(0).performClick();
        }
        Intent next;
        // Each pass moves the paused clock one second so countdown callbacks fire, and the loop
        // keeps stepping until the launcher has started its next activity.
        while ((next = shadowOf(start).getNextStartedActivity()) == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("Countdown: " + ((TextView) start.findViewById(R.id.tv_countdown)).getText());
        }
        // The started intent is expected to target MainActivity; anything else fails the cast.
        MainActivity main = (MainActivity) launch(next);
        System.out.println("MainActivity WebView URL: " + main.webView.getUrl());
        System.out.println("User agent: " + main.webView.getSettings().getUserAgentString());
    }
}
