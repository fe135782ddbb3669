/*
 * Gathers small app-wide helpers: a modal consent dialog for the user agreement and privacy
 * policy, whose answer reaches the caller through ConsentCallback; string reads and writes on one
 * private SharedPreferences file; the installed version name; and list joining. GuideDialog uses
 * the preference and version helpers together, storing the version name under its key once the
 * guide has been tapped through.
 */
package com.mellevia.yaodian.yuanzhilindayaofang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

public class AppHelper {
    private static final String PREFS_NAME = "app_prefs";

    public interface ConsentCallback {
        void onResult(boolean agreed);
    }

    public static void showPrivacyDialog(Activity activity, final ConsentCallback callback) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(activity);
        normalDialog.setTitle("隐私政策");
        normalDialog.setMessage("请阅读并同意《用户协议》和《隐私政策》后继续使用本App。");
        // The dialog can't be cancelled, so back or an outside tap can't close it; the callback
        // fires only from one of the two buttons, once per dialog.
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("同意",
                (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    callback.onResult(true);
                });
        normalDialog.setNegativeButton("不同意",
                (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    callback.onResult(false);
                });
        normalDialog.create().show();
    }

    /**
     * Every string pref shares the "app_prefs" file, so keys from different callers must not
     * clash.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringPref(String key, Context context) {
        // A key that was never written reads as an empty string rather than null.
        return prefs(context).getString(key, "");
    }

    public static void putStringPref(String key, String value, Context context) {
        // apply() writes to disk asynchronously but updates the in-memory prefs at once, so a
        // following getStringPref already sees the value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getVersionName(Context context) {
        try {
            // Flags 0 requests no extra package data, since only versionName is read; the package
            // name is this app's own, and a NameNotFoundException maps to an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String joinWithSeparator(List<String> list, String separator) {
        // The separator goes only between elements: ["a","b"] with "," gives "a,b", and an empty
        // list gives "".
        return TextUtils.join(separator, list);
    }
}
