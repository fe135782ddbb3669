/*
 * Robolectric tests of MainActivity's web shell. Each test builds a fresh resumed activity, takes
 * the platform WebView behind its webView and that view's shadow, then drives the WebViewClient,
 * WebChromeClient, download listener, JavaScript bridge, back key and onActivityResult directly.
 * Results show up as loaded URLs, started intents, toasts and dialogs. Work posted from other
 * threads is awaited with idleUntil, and AndPermission's prompts are answered by building its
 * BridgeActivity by hand. Two tests run real local servers: a TLS server for the certificate check
 * and an HTTP server for the APK download.
 */
package com.mellevia.yaodian.yuanzhilindayaofang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mellevia.yaodian.yuanzhilindayaofang.bean.H5ToAPPCallBackEvent;
import com.mellevia.yaodian.yuanzhilindayaofang.service.UpdateService;
import com.mellevia.yaoqi.xzzt.R;
import com.sun.net.httpserver.HttpServer;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import common.AppConfig;
import common.JsBridge;
import util.SslCertVerifier;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The camera and storage permissions the file chooser needs; tests grant or deny them as a
     * set.
     */
    private static final String[] CHOOSER_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private MainActivity activity;
    private WebView system;
    private ShadowWebView web;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // activity.webView wraps a platform WebView, reached through getView(), and that view is
        // what the shadow records and what client callbacks receive.
        system = (WebView) activity.webView.getView();
        web = shadowOf(system);
        // Drains tasks queued during setup so each test starts from a settled looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleUntil(BooleanSupplier done) {
        // Polls up to 500 times at 10 ms, about 5 seconds, running main-looper tasks each round so
        // posts from background threads are delivered. It returns quietly on timeout, leaving the
        // following assertion to fail.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(10_000_000);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static AlertDialog click(int button) {
        // Presses a button on the newest AlertDialog, runs the work it queues, and returns the
        // dialog so callers can read its message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void back() {
        // onKeyDown is called directly, so only the activity's own back handling runs.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Android's part of AndPermission's request: its BridgeActivity asks, the user grants or denies. */
    private void answerBridge(boolean grant, String... permissions) {
        // AndPermission starts BridgeActivity from the application context, possibly after a post,
        // so the test waits until the intent appears.
        idleUntil(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent bridge = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(BridgeActivity.class.getName(), bridge.getComponent().getClassName());
        if (grant) {
            // Granting through the shadow application makes later permission checks succeed;
            // without it the state stays as the test left it.
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        }
        // The bridge is handed an empty results array, so the outcome is decided by the permission
        // state set above.
        Robolectric.buildActivity(BridgeActivity.class, bridge).setup().get().onRequestPermissionsResult(1, permissions, new int[0]);
    }

    /** The next activity that MainActivity starts for a result, past the bridge and the system's permission requests. */
    private IntentForResult nextForResult() {
        List<IntentForResult> next = new ArrayList<>();
        idleUntil(() -> {
            IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // Entries with a negative request code (plain startActivity calls) and system
            // permission-request intents are skipped, leaving the real target such as a chooser,
            // the camera or a settings screen.
            if (started != null && started.requestCode >= 0 && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                next.add(started);
            }
            return !next.isEmpty();
        });
        // Throws IndexOutOfBoundsException if nothing arrived before idleUntil gave up.
        return next.get(0);
    }

    private void settingsDialogOpensSettings(int requestCode) {
        // Waits for the dialog whose positive button reads "去授权", the prompt leading to settings,
        // rather than an earlier rationale dialog.
        idleUntil(() -> "去授权".contentEquals(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText()));
        // The prompt's message must name Camera, the readable name of a denied permission.
        assertTrue(shadowOf(click(AlertDialog.BUTTON_POSITIVE)).getMessage().toString().contains("Camera"));
        IntentForResult settings = nextForResult();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        // The settings screen is started with the original request's code: 108 for the chooser and
        // 7 for the page's request.
        assertEquals(requestCode, settings.requestCode);
    }

    private static WebChromeClient.FileChooserParams params(boolean capture, String... acceptTypes) {
        // Minimal FileChooserParams that let a test choose the accept types and whether capture is
        // on; createIntent returns a plain GET_CONTENT intent.
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return acceptTypes; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };
    }

    @Test
    public void opensTheSite() {
        // The WebView must be the first child of viewContainer.
        assertEquals(activity.webView, ((LinearLayout) activity.findViewById(R.id.viewContainer)).getChildAt(0));
        // Startup loads AppConfig.BASE_URL.
        assertEquals(AppConfig.BASE_URL, web.getLastLoadedUrl());
        // The default user agent gets an app marker appended, which the page can look for.
        assertTrue(activity.webView.getSettings().getUserAgentString().endsWith(";TWAPP:v1.0.0,apk"));
        // The page reaches JsBridge under the name TWAPI.
        assertTrue(web.getJavascriptInterface("TWAPI") instanceof JsBridge);
    }

    @Test
    public void pageEventsMoveTheProgressBarAndErrorsShowFailPageOrCancel() throws Exception {
        ProgressBar bar = activity.findViewById(R.id.ProgressBar);
        // onPageStarted shows the bar; onProgressChanged sets its value and hides it at 100, as
        // ProgressController does.
        web.getWebViewClient().onPageStarted(system, AppConfig.BASE_URL, null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        web.getWebChromeClient().onProgressChanged(system, 40);
        assertEquals(40, bar.getProgress());
        web.getWebChromeClient().onProgressChanged(system, 100);
        assertEquals(View.GONE, bar.getVisibility());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP; a load error swaps in the bundled fail page.
        web.getWebViewClient().onReceivedError(system, -2, "host lookup", AppConfig.BASE_URL);
        assertEquals("file:///android_asset/fail.html", web.getLastLoadedUrl());
        // The shadow only records the URL, so opening the asset proves fail.html is actually
        // packaged.
        activity.getAssets().open("fail.html").close();
        StringBuilder outcome = new StringBuilder();
        web.getWebViewClient().onReceivedSslError(system, new SslErrorHandler() {
            public void proceed() { outcome.append("proceed"); }
            public void cancel() { outcome.append("cancel"); }
        }, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://localhost"));
        // Exactly one call is expected, and it is cancel.
        assertEquals("cancel", outcome.toString());
    }

    private static KeyStore newKeyStore(File dir, String alias) throws Exception {
        File file = new File(dir, alias + ".p12");
        // Runs the JDK's keytool to create a self-signed EC key pair for CN=localhost in a PKCS12
        // file; waitFor ensures the file exists before it is loaded.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC", "-alias", alias,
                "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", "secret").start().waitFor();
        // KeyStore.getInstance(File, char[]) detects the store type from the file itself.
        return KeyStore.getInstance(file, "secret".toCharArray());
    }

    private static String verifyPinned(String url, KeyStore pinned) throws Exception {
        // Wraps the certificate's DER in MIME Base64, which breaks lines at 76 characters, between
        // BEGIN and END lines, the PEM form parsePem reads.
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(
                pinned.getCertificate(pinned.aliases().nextElement()).getEncoded()) + "\n-----END CERTIFICATE-----\n";
        StringBuilder outcome = new StringBuilder();
        // Uses the X5 SslErrorHandler type that SslCertVerifier takes and records which method the
        // verifier calls.
        new SslCertVerifier().verify(new com.tencent.smtt.export.external.interfaces.SslErrorHandler() {
            public void proceed() { outcome.append("proceed"); }
            public void cancel() { outcome.append("cancel"); }
        }, url, RuntimeEnvironment.getApplication(), pem);
        // verify answers from its own thread through the main looper, so the looper runs until an
        // outcome arrives.
        idleUntil(() -> outcome.length() > 0);
        return outcome.toString();
    }

    @Test
    public void pinnedCertificateProceedsOnlyForTheServerThatPresentsIt() throws Exception {
        // The temporary directory holds the generated keystore files.
        File dir = Files.createTempDirectory("certs").toFile();
        KeyStore server = newKeyStore(dir, "server");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(server, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // The server presents its own self-signed certificate; no trust managers are needed
        // because no client certificate is requested.
        context.init(keys.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port.
        try (ServerSocket socket = context.getServerSocketFactory().createServerSocket(0)) {
            new Thread(() -> {
                // Completes a handshake for each connection so the verifier can read the
                // certificate. Errors are ignored, including the failed accept when the socket
                // closes, after which the loop ends.
                while (!socket.isClosed()) {
                    try (Socket client = socket.accept()) {
                        ((SSLSocket) client).startHandshake();
                    } catch (Exception ignored) {
                    }
                }
            }).start();
            String url = "https://127.0.0.1:" + socket.getLocalPort() + "/";
            // Pinning the server's own certificate proceeds; a newly generated certificate with
            // the same CN cancels, so the match is on the whole encoded certificate, not the
            // subject name.
            assertEquals("proceed", verifyPinned(url, server));
            assertEquals("cancel", verifyPinned(url, newKeyStore(dir, "other")));
        }
    }

    @Test
    public void outsideLinksGoToViewIntentsAndHttpStays() {
        // An upper-case .APK link and a tel: link are taken over: the method returns true and
        // starts ACTION_VIEW with exactly that URL.
        for (String url : new String[]{"http://localhost:8080/app.APK", "tel:10086"}) {
            assertTrue(url, web.getWebViewClient().shouldOverrideUrlLoading(system, url));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(url, intent.getDataString());
        }
        // An ordinary https page stays in the WebView: false is returned and no activity starts.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(system, "https://localhost:8080/page"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void scanResultLoadsSiteUrlsWarnsOfOthersAndDecodesText() {
        // Request code 9 carries a scan result in the "result" extra; a URL under BASE_URL is
        // loaded as is.
        activity.onActivityResult(9, Activity.RESULT_OK, new Intent().putExtra("result", AppConfig.BASE_URL + "/goods/1"));
        assertEquals(AppConfig.BASE_URL + "/goods/1", web.getLastLoadedUrl());
        // Text that isn't such a URL goes to decodeUrl as the code parameter.
        activity.onActivityResult(9, Activity.RESULT_OK, new Intent().putExtra("result", "6901234567892"));
        assertEquals(MainActivity.decodeUrl + "?code=6901234567892", web.getLastLoadedUrl());

        // BASE_URL followed by ".example.org/x" starts with the same characters but names another
        // host, so nothing new loads and the last URL stays the decode page.
        activity.onActivityResult(9, Activity.RESULT_OK, new Intent().putExtra("result", AppConfig.BASE_URL + ".example.org/x"));
        assertEquals(MainActivity.decodeUrl + "?code=6901234567892", web.getLastLoadedUrl());
        // Instead a dialog asks first, and its positive button opens the link outside the app with
        // ACTION_VIEW.
        click(AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(AppConfig.BASE_URL + ".example.org/x", intent.getDataString());
    }

    @Test
    public void payResultAndEventBusCallbackReachThePage() {
        // Request code 10 passes pay_result to the page's unionpayCellback as a quoted string.
        activity.onActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertEquals("javascript:unionpayCellback('success')", web.getLastLoadedUrl());
        // The assertion follows the post directly, so delivery to MainActivity happens
        // synchronously here; action and data reach H5ToAPPCallBack as quoted arguments.
        EventBus.getDefault().post(new H5ToAPPCallBackEvent("login", "ok"));
        assertEquals("javascript:H5ToAPPCallBack('login','ok')", web.getLastLoadedUrl());
    }

    @Test
    public void backKeyGoesBackThenToastsThenFinishes() {
        // With history, back steps back in the WebView. Without it, the first press only shows the
        // "press again to exit" toast, and the second press finishes the activity.
        web.setCanGoBack(true);
        back();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        back();
        assertEquals("再按一次返回键退出App", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void geolocationPromptAllowsTheOrigin() {
        List<String> allowed = new ArrayList<>();
        // The lambda stands in for GeolocationPermissions.Callback and records each allowed
        // origin.
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt(AppConfig.BASE_URL, (origin, allow, retain) -> {
            if (allow) {
                allowed.add(origin);
            }
        });
        // The site's origin is allowed.
        assertEquals(AppConfig.BASE_URL, allowed.get(0));
    }

    @Test
    public void downloadSavesTheApkAndOpensTheInstallerOrToastsOnFailure() throws Exception {
        // Local HTTP server on a free port: /app.apk answers 200 with the body "APK", and any
        // other path answers 404 with the same three bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/app.apk") ? 200 : 404, 3);
            exchange.getResponseBody().write("APK".getBytes());
            exchange.close();
        });
        server.start();
        // Clears services started during setup so getNextStartedService returns the one for each
        // download.
        shadowOf(activity).clearStartedServices();
        for (String path : new String[]{"/missing.apk", "/app.apk"}) {
            // Each download start is expected to start UpdateService; the test builds the service
            // from that intent and runs it with startId 1.
            web.getDownloadListener().onDownloadStart("http://127.0.0.1:" + server.getAddress().getPort() + path, "", "", "", 3);
            UpdateService service = Robolectric.buildService(UpdateService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1).get();
            // The service downloads on its own thread and stops itself from the main looper, so
            // the test idles until isStoppedBySelf.
            idleUntil(() -> shadowOf(service).isStoppedBySelf());
        }
        server.stop(0);
        // The 404 gives exactly one failure toast, and the successful download adds none.
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // The installer is started from the application context with a file-provider content URI
        // that names update.apk.
        Intent installer = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content://com.mellevia.yaoqi.xzzt.file.path.share/file_path/update.apk", installer.getDataString());
        // The saved bytes equal the server's body.
        assertEquals("APK", new String(Files.readAllBytes(new File(activity.getFilesDir(), "update.apk").toPath())));
        // Exactly one installer was started.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void fileChooserWithPermissionsOpensTypedChooserOrCamera() {
        // Permissions granted up front mean no prompt comes first.
        shadowOf(activity.getApplication()).grantPermissions(CHOOSER_PERMISSIONS);
        List<Uri[]> received = new ArrayList<>();
        // Accept types ".pdf" and ".none": the known extension maps to application/pdf, and the
        // unknown one doesn't change the type.
        web.getWebChromeClient().onShowFileChooser(system, received::add, params(false, ".pdf", ".none"));
        assertEquals("application/pdf", nextForResult().intent.getType());
        web.getWebChromeClient().onShowFileChooser(system, received::add, params(false, "image/png,image/jpeg"));
        IntentForResult chooser = nextForResult();
        assertEquals("*/*", chooser.intent.getType());
        assertEquals(100, chooser.requestCode);
        // received holds 2 entries, one callback call for each of the two choosers opened so far,
        // although only one result has been returned.
        activity.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals(2, received.size());

        // With capture on and an image type, the camera is started instead of a chooser.
        web.getWebChromeClient().onShowFileChooser(system, received::add, params(true, "image/*"));
        IntentForResult camera = nextForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        activity.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        // RESULT_OK with no data sends the callback the single URI that was passed as
        // EXTRA_OUTPUT.
        assertArrayEquals(new Uri[]{camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, received.get(2));
        web.getWebChromeClient().onShowFileChooser(system, received::add, params(true, "image/*"));
        // A cancelled result sends null, so the page's pending chooser is released.
        activity.onActivityResult(nextForResult().requestCode, Activity.RESULT_CANCELED, null);
        assertNull(received.get(3));
        // A result for an unrelated request code must not throw.
        activity.onActivityResult(99, Activity.RESULT_OK, null);
    }

    @Test
    public void fileChooserWithoutPermissionsAsksThenOpensOrLeadsToSettings() {
        // Without the permissions a dialog appears first, and its positive button starts
        // AndPermission's request.
        web.getWebChromeClient().onShowFileChooser(system, value -> { }, params(false, "image/png"));
        click(AlertDialog.BUTTON_POSITIVE);
        // Once the permissions are granted, the chooser opens with request code 100.
        answerBridge(true, CHOOSER_PERMISSIONS);
        assertEquals(100, nextForResult().requestCode);

        // After a denial, the flow ends in the settings prompt, and the settings screen opens with
        // request code 108.
        shadowOf(activity.getApplication()).denyPermissions(CHOOSER_PERMISSIONS);
        web.getWebChromeClient().onShowFileChooser(system, value -> { }, params(false, "image/png"));
        click(AlertDialog.BUTTON_POSITIVE);
        answerBridge(false, CHOOSER_PERMISSIONS);
        settingsDialogOpensSettings(108);
    }

    @Test
    public void oldFileChooserOpensImageContentChooser() {
        List<Uri> received = new ArrayList<>();
        web.getWebChromeClient().openFileChooser(received::add, "image/*", "");
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, chooser.requestCode);
        assertEquals("image/*", chooser.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        // The picked URI reaches the callback unchanged.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
        assertEquals(Uri.parse("content://media/2"), received.get(0));
    }

    @Test
    public void pageRequestsPermissionsThroughRationalesAndSettings() {
        ((JsBridge) web.getJavascriptInterface("TWAPI")).requestPermissions(7, Manifest.permission.CAMERA);
        // The page asked for CAMERA with code 7 through TWAPI; forcing the rationale flag makes a
        // rationale dialog part of the flow.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Two dialogs are answered in turn with their positive buttons, and the second must name
        // Camera.
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(click(AlertDialog.BUTTON_POSITIVE)).getMessage().toString().contains("Camera"));
        // The flag is cleared before the denial, and the flow then ends in the settings prompt for
        // code 7.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        answerBridge(false, Manifest.permission.CAMERA);
        settingsDialogOpensSettings(7);
    }

    @Test
    public void grantedQrPermissionsRunTheAnnotatedMethod() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Both permissions are reported as granted for code 666; the assertion checks that this
        // led to a permission request recorded with the same code.
        activity.onRequestPermissionsResult(666, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(666, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
