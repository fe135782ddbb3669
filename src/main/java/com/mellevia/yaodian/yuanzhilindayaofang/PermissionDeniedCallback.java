/*
 * Denial callback for the file chooser permission request. It passes the denied permissions to
 * MainActivity's settings dialog with request code 108.
 */
package com.mellevia.yaodian.yuanzhilindayaofang;

import java.util.List;

import com.yanzhenjie.permission.Action;

class PermissionDeniedCallback implements Action<List<String>> {
    final MainActivity activity;

    @Override
    public void onAction(List<String> data) {
        onPermanentDenied(data);
    }

    PermissionDeniedCallback(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void onPermanentDenied(List<String> data) {
        activity.showPermissionDeniedDialog(activity, 108, data);
    }
}
