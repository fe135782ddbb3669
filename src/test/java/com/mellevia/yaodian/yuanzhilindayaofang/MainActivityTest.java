package com.mellevia.yaodian.yuanzhilindayaofang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mellevia.yaodian.yuanzhilindayaofang.bean.H5ToAPPCallBackEvent;
import com.mellevia.yaoqi.xzzt.R;

import common.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView system;
    private ShadowWebView web;

    @Before
    public void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        system = (WebView) activity.webView.getView();
        web = shadowOf(system);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String loaded() {
        return web.getLastLoadedUrl();
    }

    @Test
    public void opensTheSite() {
        LinearLayout container = activity.findViewById(R.id.viewContainer);
        assertSame(activity.webView, container.getChildAt(0));
        assertEquals(AppConfig.BASE_URL, loaded());
        assertTrue(activity.webView.getSettings().getUserAgentString().endsWith(";TWAPP:v1.0.0,apk"));
        assertNotNull(web.getJavascriptInterface("TWAPI"));
    }

    @Test
    public void pageProgressShowsAdvancesAndHidesTheBar() {
        ProgressBar bar = activity.findViewById(R.id.ProgressBar);
        web.getWebViewClient().onPageStarted(system, AppConfig.BASE_URL, null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        web.getWebChromeClient().onProgressChanged(system, 40);
        assertEquals(40, bar.getProgress());
        web.getWebChromeClient().onProgressChanged(system, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void loadErrorShowsTheFailPage() throws Exception {
        web.getWebViewClient().onReceivedError(system, -2, "host lookup", AppConfig.BASE_URL);
        assertEquals("file:///android_asset/fail.html", loaded());
        activity.getAssets().open("fail.html").close();
    }

    @Test
    public void sslErrorWithoutPinnedCertificateCancels() {
        boolean[] outcome = new boolean[2];
        web.getWebViewClient().onReceivedSslError(system, new SslErrorHandler() {
            @Override
            public void proceed() {
                outcome[0] = true;
            }

            @Override
            public void cancel() {
                outcome[1] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://localhost"));
        assertFalse(outcome[0]);
        assertTrue(outcome[1]);
    }

    @Test
    public void outsideLinksGoToViewIntentsAndHttpStays() {
        WebViewClient client = web.getWebViewClient();
        for (String url : new String[]{"http://localhost:8080/app.APK", "tel:10086", "weixin://pay"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(system, url));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        assertFalse(client.shouldOverrideUrlLoading(system, "https://localhost:8080/page"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void scan(String result) {
        activity.onActivityResult(9, Activity.RESULT_OK, new Intent().putExtra("result", result));
    }

    @Test
    public void scanResultLoadsSiteUrlsWarnsOfOthersAndDecodesText() {
        scan(AppConfig.BASE_URL + "/goods/1");
        assertEquals(AppConfig.BASE_URL + "/goods/1", loaded());
        scan("6901234567892");
        assertEquals(MainActivity.decodeUrl + "?code=6901234567892", loaded());

        scan("https://example.org/x");
        assertEquals(MainActivity.decodeUrl + "?code=6901234567892", loaded());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/x", intent.getDataString());
    }

    @Test
    public void payResultCallsThePage() {
        activity.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertEquals("javascript:unionpayCellback('success')", loaded());
    }

    @Test
    public void eventBusCallbackReachesThePage() {
        EventBus.getDefault().post(new H5ToAPPCallBackEvent("login", "ok"));
        assertEquals("javascript:H5ToAPPCallBack('login','ok')", loaded());
        controller.pause().stop().destroy();
    }

    @Test
    public void backKeyGoesBackThenToastsThenFinishes() {
        web.setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回键退出App", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void geolocationPromptAllowsTheOrigin() {
        String[] allowed = new String[1];
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost:8080", new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                if (allow) {
                    allowed[0] = origin;
                }
            }
        });
        assertEquals("http://localhost:8080", allowed[0]);
    }
}
