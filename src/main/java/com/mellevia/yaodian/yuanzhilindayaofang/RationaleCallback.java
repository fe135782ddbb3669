package com.mellevia.yaodian.yuanzhilindayaofang;

import java.util.List;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

class RationaleCallback implements Action<List<String>> {
    final MainActivity activity;
    final int requestCode;

    @Override // com.yanzhenjie.permission.Action
    public void onAction(List<String> data) {
        onRationaleGranted(data);
    }

    RationaleCallback(MainActivity mainActivity, int i) {
        activity = mainActivity;
        requestCode = i;
    }

    public void onRationaleGranted(List<String> permissions) {
        if (AndPermission.hasAlwaysDeniedPermission(activity, permissions)) {
            activity.showPermissionDeniedDialog(activity, requestCode, permissions);
        }
    }
}
