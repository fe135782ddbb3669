/*
 * Exposes one method to the page's JavaScript that asks MainActivity to request Android
 * permissions; the test finds it registered as TWAPI.
 */
package common;

import android.webkit.JavascriptInterface;

import com.mellevia.yaodian.yuanzhilindayaofang.MainActivity;

public class JsBridge {
    private final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    /** Called by the page as TWAPI.requestPermissions(code, "perm1,perm2"). */
    @JavascriptInterface
    public void requestPermissions(final int requestCode, final String permissions) {
        // JavascriptInterface methods run on a WebView background thread, so the request moves to
        // the UI thread; the split doesn't trim, so "a, b" yields " b".
        activity.runOnUiThread(() -> activity.requestPermissions(requestCode, permissions.split(",")));
    }
}
