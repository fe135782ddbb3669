/*
 * Denial callback for MainActivity's general permission requests. It carries the caller's request
 * code through to the settings dialog.
 */
package com.mellevia.yaodian.yuanzhilindayaofang;

import java.util.List;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

class RationaleCallback implements Action<List<String>> {
    final MainActivity activity;
    final int requestCode;

    @Override
    public void onAction(List<String> data) {
        onPermissionDenied(data);
    }

    RationaleCallback(MainActivity mainActivity, int requestCode) {
        activity = mainActivity;
        this.requestCode = requestCode;
    }

    /**
     * The settings dialog appears only when the library reports a permission in the list as always
     * denied. An ordinary denial returns silently, so the next request can prompt again.
     */
    public void onPermissionDenied(List<String> permissions) {
        if (AndPermission.hasAlwaysDeniedPermission(activity, permissions)) {
            activity.showPermissionDeniedDialog(activity, requestCode, permissions);
        }
    }
}
