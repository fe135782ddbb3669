/*
 * Hosts the site at AppConfig.BASE_URL in an X5 WebView and links the page to native features.
 * onCreate builds the layout and calls initWebView, which sets up the settings, the JavaScript
 * bridge and the clients for downloads, errors, external links, progress and uploads. Uploads pass
 * a permission check and a rationale dialog before startFileChooser or openCamera launches an
 * activity. The pending ValueCallback fields wait until onActivityResult answers them by request
 * code. EventBus events push data into the page as JavaScript calls, and the back key walks web
 * history before a double-press exit.
 */
package com.mellevia.yaodian.yuanzhilindayaofang;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mellevia.yaodian.yuanzhilindayaofang.bean.H5ToAPPCallBackEvent;
import com.mellevia.yaodian.yuanzhilindayaofang.service.UpdateService;
import com.mellevia.yaoqi.xzzt.R;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.MimeTypeMap;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import common.ActivityStack;
import common.AppConfig;
import common.JsBridge;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.ThreadMode;

import com.yanzhenjie.permission.runtime.Permission;
import com.yanzhenjie.permission.AndPermission;

import rationale.DefaultRationale;

import util.CommonUtils;
import util.ProgressController;
import util.SslCertVerifier;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends Activity implements EasyPermissions.PermissionCallbacks {

    /**
     * Any download the page starts, not only an APK, is handed to UpdateService with its URL in
     * the apkUrl extra.
     */
    private class ApkDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Intent intent = new Intent(MainActivity.this, UpdateService.class);
            intent.putExtra("apkUrl", url);
            MainActivity.this.startService(intent);
        }
    }

    private static boolean loaded = false;
    /**
     * Scanned text that is not a URL is sent here as the encoded code parameter (see the request
     * code 9 branch of onActivityResult).
     */
    public static final String decodeUrl = AppConfig.BASE_URL + "/xcode/decode";
    public WebView webView = null;
    /**
     * Pending callback for onShowFileChooser. It is answered by request codes 99 or 100, or when
     * the chooser fails. It is then set to null so each callback gets one answer.
     */
    public ValueCallback filePathCallback;
    /**
     * File URI given to the camera as its output and returned to the page when request 99
     * succeeds.
     */
    private Uri cameraImageUri;
    /**
     * Pending callback for the older openFileChooser flow, answered by request code 2.
     */
    private ValueCallback uploadCallback;
    private JsBridge jsBridge = null;
    private LinearLayout container;
    private ProgressController progressController;
    /**
     * Time of the last back press that showed the exit toast, in milliseconds. Zero means there
     * has been no such press yet.
     */
    private long lastBackPressTime = 0;

    /**
     * Turns the page's accept list into MIME types that MimeTypeMap knows. A single entry
     * containing commas is split, so {"image/png,.pdf"} becomes two entries. An entry starting
     * with a dot is looked up as an extension, so ".pdf" is looked up as "pdf". Other entries are
     * kept only if the map knows an extension for them. Unknown types are dropped and duplicates
     * are kept once, so the result can be empty.
     */
    private List<String> toMimeTypes(String[] acceptTypes) {
        List<String> mimeTypes = new ArrayList<>();
        List<String> types = (acceptTypes.length != 1 || !acceptTypes[0].contains(",")) ? Arrays.asList(acceptTypes) : Arrays.asList(acceptTypes[0].split(","));
        MimeTypeMap map = MimeTypeMap.getSingleton();
        for (String type : types) {
            if (type == null || !type.trim().startsWith(".")) {
                if (map.getExtensionFromMimeType(type) != null && !mimeTypes.contains(type)) {
                    mimeTypes.add(type);
                }
            } else {
                String mimeType = map.getMimeTypeFromExtension(type.trim().substring(1, type.trim().length()));
                if (mimeType != null && !mimeTypes.contains(mimeType)) {
                    mimeTypes.add(mimeType);
                }
            }
        }
        return mimeTypes;
    }

    private ProgressBar progressBar;
    private ClipDrawable progressDrawable;

    /**
     * Opens this app's details page in system settings, where the user can grant permissions the
     * system no longer prompts for. The request code comes from the denied dialog.
     */
    private void openAppSettings(int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, requestCode);
    }

    /**
     * Must run after onCreate has set container and progressController. The WebView is added to
     * container, and the page callbacks use progressController.
     */
    private void initWebView() {
        MyApplication.getInstance().initSdks();
        webView = new WebView(MainActivity.this);
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(webView);
        progressBar = new ProgressBar(MainActivity.this, null, android.R.attr.progressBarStyleHorizontal);
        // A bar 3 pixels high and full width, added to the WebView below. It is coloured orange
        // through a horizontal ClipDrawable.
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3));
        progressDrawable = new ClipDrawable(new ColorDrawable(Color.rgb(255, 165, 0)), Gravity.LEFT,
                ClipDrawable.HORIZONTAL);

        progressBar.setProgressDrawable(progressDrawable);


        // Appends ";TWAPP:v", the version name and ",apk" to the default user agent, so the page
        // can detect that it runs inside this app.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + ";TWAPP:v" + AppHelper.getVersionName(MainActivity.this) + ",apk");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        jsBridge = new JsBridge(this);
        // Page scripts reach the native bridge as window.TWAPI.
        webView.addJavascriptInterface(jsBridge, "TWAPI");

        ///加载用户页面
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(AppConfig.BASE_URL);

            }
        });


        webView.setDownloadListener(new ApkDownloadListener());
        webView.addView(progressBar);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String s) {
                MainActivity.this.webView.setVisibility(View.VISIBLE);
            }

            // Restarts the progress controller for each page load. onProgressChanged below then
            // feeds it values from 0 to 100.
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                progressController.start();
            }

            // Any reported load error replaces the page with the bundled fail.html asset.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.loadUrl("file:///android_asset/fail.html");
            }

            // If a pinned certificate is configured, SslCertVerifier decides whether the load
            // proceeds. Otherwise the default handling applies.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                String certPem = SslCertVerifier.getPinnedCert();
                if (!TextUtils.isEmpty(certPem)) {
                    new SslCertVerifier().verify(handler, view.getUrl(), view.getContext(), certPem);
                } else {
                    super.onReceivedSslError(view, handler, error);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.e("shouldOverrideUrl", url);
                // Links to .apk files, and any scheme other than http(s) or baidumap, go to
                // another app as a browsable VIEW intent. Clearing the component and selector
                // leaves the target to intent resolution. If no app can handle the link, it is
                // dropped. In both cases true is returned, so the WebView never loads these URLs.
                if (url.toLowerCase().contains(".apk") || (!url.startsWith("http") && !url.startsWith("baidumap"))) {
                    view.stopLoading();
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException ignored) {
                    }
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // Turns off the HTTP cache but keeps DOM storage, the database and an 8 MB (1024*1024*8
        // bytes) app cache in the app's cache directory.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDatabaseEnabled(true);

        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setDatabasePath(dir);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);

        String appCacheDir = this.getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCacheDir);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // always allow mixed content
            webView.getSettings().setMixedContentMode(0);
        }
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // Allows geolocation for every requesting origin without asking the user. The
                // false argument keeps this grant from being retained.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                progressController.setProgress(newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
                // A new chooser request first answers any still-pending callback with null, so the
                // earlier request is not left waiting.
                if (MainActivity.this.filePathCallback != null) {
                    MainActivity.this.filePathCallback.onReceiveValue(null);
                    MainActivity.this.filePathCallback = null;
                }

                MainActivity.this.filePathCallback = filePathCallback;
                // handleFileChooser always returns true, which tells the WebView the app will
                // answer filePathCallback itself.
                return handleFileChooser(fileChooserParams);
            }

            // Entry point for the older upload API. The accept type and capture hints are ignored,
            // and only images are offered.
            @Override
            public void openFileChooser(ValueCallback message, String acceptType, String capture) {
                openContentChooser(message);
            }
        });
    }

    /**
     * Requests camera and both storage permissions. A grant opens the chooser with the saved
     * params. A denial shows the settings dialog with request code 108.
     */
    @SuppressLint("CheckResult")
    private void requestChooserPermissions(final WebChromeClient.FileChooserParams params, View v) {
        AndPermission.with(this).runtime().permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).onGranted(new ChooserPermissionCallback(this, params)).onDenied(new PermissionDeniedCallback(this)).start();
    }

    /**
     * General request path. DefaultRationale handles the rationale, and a grant does nothing
     * further. A denial shows the settings dialog with requestCode, but only for permissions that
     * are always denied.
     */
    @SuppressLint("CheckResult")
    private void requestPermissionsThen(final String[] permissions, final int requestCode, final View view) {
        AndPermission.with(this).runtime().permission(permissions).rationale(new DefaultRationale()).onGranted(new EmptyPermissionCallback(this)).onDenied(new RationaleCallback(this, requestCode)).start();
    }

    /**
     * Capture-enabled requests go straight to the camera. Other requests open the params' intent,
     * limited to the accepted MIME types, or to PNG and JPEG when no accepted type is recognised.
     */
    final void startFileChooser(WebChromeClient.FileChooserParams params) {
        if (params.isCaptureEnabled()) {
            openCamera();
        } else {
            Intent intent = params.createIntent();

            List<String> mimeTypes = toMimeTypes(params.getAcceptTypes());
            String[] types = {"image/png", "image/jpeg"};
            if (!mimeTypes.isEmpty()) {
                types = mimeTypes.toArray(new String[0]);
                Log.i("openImageFileChooser", ("type=" + AppHelper.joinWithSeparator(mimeTypes, " ")));
            }

            intent.setType(types.length == 1 ? types[0] : "*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
            try {
                startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException ex) {
                // If no activity can handle the intent, the page gets null at once so it is not
                // left waiting.
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
                Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Stores the callback before launching, so request code 2 in onActivityResult can answer it.
     */
    private void openContentChooser(final ValueCallback message) {
        // Update message
        uploadCallback = message;

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        // Create file chooser intent
        Intent chooserIntent = Intent.createChooser(intent, "File Browser");

        // On select image call onActivityResult method of activity
        startActivityForResult
                (chooserIntent, 2);
    }

    /**
     * Before Android M, runtime permissions are not requested, so the chooser opens directly. From
     * M on, it opens directly only when all three permissions are held. Otherwise the request
     * starts after the rationale dialog's allow button is pressed. If the user refuses there,
     * filePathCallback stays pending until the next chooser request answers it with null.
     */
    private boolean handleFileChooser(final WebChromeClient.FileChooserParams fileChooserParams) {
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M || AndPermission.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))) {
            startFileChooser(fileChooserParams);
        } else {
            showRationaleDialog((view) -> requestChooserPermissions(fileChooserParams, view));

        }
        return true;
    }

    /**
     * Each capture writes to the same file, IMG_YD.jpg, in the shared Pictures directory, so a new
     * photo replaces the previous one. The file's URI is kept for request code 99.
     */
    private void openCamera() {
        String imageFileName = "IMG_YD.jpg";

        String storageDir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES
                + File.separator;

        // Create camera captured image file path and name
        File file = new File(
                storageDir + imageFileName);

        this.cameraImageUri = Uri.fromFile(file);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, this.cameraImageUri);
        startActivityForResult
                (intent, 99);
    }

    /**
     * Empty. EasyPermissions results forwarded by onRequestPermissionsResult land here and have no
     * effect.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Shows the rationale dialog and, when the user allows, runs the library request. The caller's
     * request code is later passed to the settings page.
     */
    public void requestPermissions(final int requestCode, final String... permissions) {
        showRationaleDialog((view) -> requestPermissionsThen(permissions, requestCode, view));
    }

    /**
     * The message is a string resource filled with the readable names of the denied permissions,
     * one per line. The positive button opens app settings with requestCode. The negative button
     * only closes the dialog.
     */
    @SuppressLint("StringFormatInvalid")
    public void showPermissionDeniedDialog(Context context, int requestCode, List<String> permissions) {
        String tips = context.getString(R.string.message_permission_always_failed, TextUtils.join("\n", Permission.transformText(context, permissions)));
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setMessage(tips);
        normalDialog.setTitle("提示：");
        normalDialog.setPositiveButton("去授权",
                (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    dialogInterface.cancel();
                    openAppSettings(requestCode);

                });
        normalDialog.setNegativeButton("取消",
                (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    dialogInterface.cancel();
                });
        normalDialog.create().show();

    }

    /**
     * The callback runs, with a null view, only when the positive button is pressed. Refusing just
     * closes the dialog.
     */
    public void showRationaleDialog(final View.OnClickListener callBack) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setMessage("用于在识别图片和视频等场景中读取和写入相册和文件内容");
        normalDialog.setTitle("申请权限");
        normalDialog.setPositiveButton("允许",
                (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    dialogInterface.cancel();
                    callBack.onClick(null);
                });
        normalDialog.setNegativeButton("拒绝",
                (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    dialogInterface.cancel();
                });
        normalDialog.create().show();
    }

    /**
     * EasyPermissions calls this method again once request code 666 is granted. If the permissions
     * are already held, it returns without making a request.
     */
    @AfterPermissionGranted(666)
    private void requestCodeQRCodePermissions() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "扫描二维码需要打开相机和散光灯的权限", 666, perms);
        }
    }

    /**
     * Runs on the main thread because it loads into the WebView. Each event becomes a call to the
     * page's H5ToAPPCallBack. For example, action "pay" and data "ok" give
     * javascript:H5ToAPPCallBack('pay','ok'). Delivery starts once onResume registers this
     * activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(H5ToAPPCallBackEvent event) {
        String url = String.format("javascript:H5ToAPPCallBack('%s','%s')", event.getAction(), event.getData());
        Log.i("H5ToAPPCallBackEvent", url);
        webView.loadUrl(url);
    }

    /**
     * Dispatches by request code. 2 answers the legacy upload, 99 the camera, 100 the file
     * chooser, and 9 a scan. Any other code with data is read as a payment result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {

            if (null == uploadCallback) return;
            // A cancelled result or missing data reaches the page as null.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;

        } else if (99 == requestCode) { // camera capture image

            if (filePathCallback == null) {
                return;
            }
            // On success the page gets the fixed camera file URI. Otherwise it gets null.
            filePathCallback.onReceiveValue(resultCode == RESULT_OK ? new Uri[]{cameraImageUri} : null);
            filePathCallback = null;

        } else if (100 == requestCode) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            if (filePathCallback == null) {
                return;
            }

            // parseResult turns the result intent into the selected URIs, or null if the user
            // cancelled.
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        } else if (9 == requestCode) {
            // A URL on the base site loads in the WebView. Any other URL must be confirmed in a
            // warning dialog before it opens in another app. Text that is not a URL goes to
            // decodeUrl.
            if (Activity.RESULT_OK == resultCode) {
                String scanResult = data.getStringExtra("result");
                Log.e("scanResult", ("scanResult=" + scanResult));

                if (CommonUtils.isUrl(scanResult)) {
                    // Quoting BASE_URL and requiring /, ? or # after it keeps look-alike hosts
                    // out. BASE_URL + "/a" matches, while BASE_URL + ".other.net/a" does not.
                    if (scanResult.matches(Pattern.quote(AppConfig.BASE_URL) + "([/?#].*)?")) {
                        this.webView.loadUrl(scanResult);
                        return;
                    } else {
                        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
                        normalDialog.setMessage("该链接将跳转到外部页面，可能存在风险\n" + scanResult);
                        normalDialog.setTitle("安全警告");
                        normalDialog.setPositiveButton("打开链接",
                                (dialogInterface, i) -> {
                                    dialogInterface.dismiss();
                                    dialogInterface.cancel();
                                    try {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(scanResult));
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException ignored) {
                                    }
                                });
                        normalDialog.setNegativeButton("取消",
                                (dialogInterface, i) -> {
                                    dialogInterface.dismiss();
                                    dialogInterface.cancel();
                                });
                        normalDialog.create().show();
                        return;

                    }
                }
                // Uri.encode percent-encodes the scan text so it stays inside the code parameter.
                // For example, "a b&c" becomes a%20b%26c.
                String codeUrl = decodeUrl + "?code=" + Uri.encode(scanResult);
                this.webView.loadUrl(codeUrl);
            }
        } else {

            // For any other request code, nothing happens without result data. Otherwise the
            // pay_result extra is passed to the page.
            if (data == null) {
                return;
            }

            Bundle bundle = data.getExtras();
            String msg = bundle.getString("pay_result");
            Log.e("pay_result", msg);
            this.webView.loadUrl("javascript:unionpayCellback('" + msg + "')");

            if (msg.equalsIgnoreCase("success")) {
            } else if (msg.equalsIgnoreCase("fail")) {
            } else if (msg.equalsIgnoreCase("cancel")) {
            }
        }

    }

    /**
     * Order matters here. requestWindowFeature must come before setContentView, and container and
     * progressController must exist before initWebView uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_main);
        ActivityStack.getInstance().add(this);

        container = findViewById(R.id.viewContainer);
        progressController = new ProgressController(findViewById(R.id.ProgressBar));

        initWebView();
    }

    /**
     * Destroys the WebView and releases the progress controller, nulling both. It then unregisters
     * from EventBus so events stop reaching this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != webView) {
            webView.destroy();
            webView = null;
        }

        if (null != progressController) {
            progressController.release();
            progressController = null;
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Back first walks the web history. On the first page, one press shows a toast, and a second
     * press within 2000 ms finishes the activity and moves the task to the back. Presses at 0 and
     * 1500 ms exit, while presses at 0 and 2500 ms show the toast twice.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                    CommonUtils.showToast(this, "再按一次返回键退出App");
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    finish();
                    moveTaskToBack(true);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The isRegistered guard is needed because EventBus rejects registering the same subscriber
     * twice, and onResume runs many times. Unregistering happens only in onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

}
