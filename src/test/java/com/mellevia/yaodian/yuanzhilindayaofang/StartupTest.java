/*
 * Robolectric tests for app start-up and cookie storage. A launch shows a privacy dialog first.
 * Agreeing then shows guide screens on the first run only, then a countdown that leads to
 * MainActivity. Some tests share the guide-version preference across launches. Other tests start
 * the SDKs, check the preload service and cookie expiry, and check that both cookie store kinds
 * keep cookies across new instances.
 */
package com.mellevia.yaodian.yuanzhilindayaofang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellevia.yaodian.yuanzhilindayaofang.service.X5CorePreLoadService;
import com.mellevia.yaoqi.xzzt.R;

import common.GuideDialog;
import cookiestore.CacheCookieStore;
import cookiestore.CookieStore;
import cookiestore.PersistentCookieStore;
import http.HttpManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the launcher intent, checks that the privacy dialog cannot be cancelled, then presses
     * agree or disagree.
     */
    private StartActivity launch(boolean agree) throws Exception {
        StartActivity start = (StartActivity) AppStart.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(privacy).isCancelable());
        privacy.getButton(agree ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work the click posted to the main thread, so the next dialog or finish has
        // happened before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return start;
    }

    /**
     * Returns the next started activity intent once the countdown runs out, or null if nothing was
     * started.
     */
    private Intent countdownToMain(StartActivity start) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView countdown = start.findViewById(R.id.tv_countdown);
        // Accepts one digit from 0 to 3 then "s跳过": "3s跳过" passes, "5s跳过" fails.
        assertTrue(countdown.getText().toString().matches("[0-3]s跳过"));
        // Moves the looper's fake clock five seconds so the countdown can finish without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void disagreeFinishesAndOpensNothing() throws Exception {
        StartActivity start = launch(false);
        // Declining must close the start screen and open nothing else.
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void firstLaunchShowsGuidesThenCountsDownAndLaterLaunchesSkipThem() throws Exception {
        StartActivity start = launch(true);
        Dialog guides = ShadowDialog.getLatestDialog();
        assertTrue(guides instanceof GuideDialog);
        // Two taps on the guide's root view close it, and it must still be showing before each
        // tap.
        for (int shown = 0; shown < 2; shown++) {
            assertTrue(guides.isShowing());
            ((ViewGroup) guides.findViewById(android.R.id.content)).getChildAt(0).performClick();
        }
        assertFalse(guides.isShowing());
        // Closing the guides stores "1.0.0" under the version key, so the second launch below
        // skips them.
        assertEquals("1.0.0", AppHelper.getStringPref(GuideDialog.getVersionKey(), app));
        assertEquals(MainActivity.class.getName(), countdownToMain(start).getComponent().getClassName());

        StartActivity again = launch(true);
        assertFalse(ShadowDialog.getLatestDialog() instanceof GuideDialog);
        assertEquals(MainActivity.class.getName(), countdownToMain(again).getComponent().getClassName());
    }

    @Test
    public void tapOnCountdownOpensMainAtOnce() throws Exception {
        // Setting the version key beforehand skips the guides, so only the privacy dialog appears.
        AppHelper.putStringPref(GuideDialog.getVersionKey(), "1.0.0", app);
        StartActivity start = launch(true);
        start.findViewById(R.id.tv_countdown).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void sdkStartRunsPreloadAndKeepsCookiesUntilTheyExpire() throws Exception {
        MyApplication.getInstance().initSdks();
        Intent preload = shadowOf(app).getNextStartedService();
        assertEquals(X5CorePreLoadService.class.getName(), preload.getComponent().getClassName());
        // Runs onCreate and then onStartCommand with flags 0 and start id 1. The service must stop
        // itself.
        X5CorePreLoadService service = Robolectric.buildService(X5CorePreLoadService.class, preload).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());

        CookieJar jar = HttpManager.getInstance().getOkHttpClient().cookieJar();
        HttpUrl url = HttpUrl.get("http://127.0.0.1:8080/login");
        // Max-Age=2 makes the cookie expire two seconds after it is parsed.
        jar.saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "sid=abc; Max-Age=2")));
        // Starting the SDKs again and fetching the jar anew checks that cookies survive the
        // re-init. A cookie from "/login" has no Path, so its path is "/" and it also matches
        // "/page".
        MyApplication.getInstance().initSdks();
        jar = HttpManager.getInstance().getOkHttpClient().cookieJar();
        assertEquals("abc", jar.loadForRequest(HttpUrl.get("http://127.0.0.1:8080/page")).get(0).value());
        // Cookie expiry uses the real clock, not the looper's, so a real sleep is needed, with a
        // 100 ms margin.
        Thread.sleep(2100);
        assertEquals(Collections.emptyList(), jar.loadForRequest(url));
    }

    @Test
    public void storedCookiesOutliveARestartUnlessExpired() {
        HttpUrl url = HttpUrl.get("https://localhost/app");
        Cookie kept = Cookie.parse(url, "token=t1; Max-Age=3600; Path=/; Secure");
        // expiresAt(1) puts expiry 1 ms after the epoch, so this cookie is already expired.
        Cookie expired = new Cookie.Builder().name("old").value("x").domain("localhost").expiresAt(1).build();
        // Runs the same checks for both stores: kind 0 is the cache store, kind 1 the persistent
        // one.
        for (int kind = 0; kind < 2; kind++) {
            CookieStore store = kind == 0 ? new CacheCookieStore(app) : new PersistentCookieStore(app);
            store.saveCookies(url, Arrays.asList(kept, expired));
            CookieStore restarted = kind == 0 ? new CacheCookieStore(app) : new PersistentCookieStore(app);
            // A new store made from the same app must give back only the cookie that has not
            // expired.
            assertEquals("[" + kept + "]", restarted.loadCookies(url).toString());
            // The kept cookie is Secure, so it is not sent over plain http.
            assertEquals(Collections.emptyList(), restarted.loadCookies(HttpUrl.get("http://localhost/app")));
        }
    }
}
