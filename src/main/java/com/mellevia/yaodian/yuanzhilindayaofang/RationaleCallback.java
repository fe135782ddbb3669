package com.mellevia.yaodian.yuanzhilindayaofang;

import java.util.List;

import permission.PermissionAction;
import permission.PermissionRequester;

class RationaleCallback implements PermissionAction<List<String>> {
    final MainActivity activity;
    final int requestCode;

    @Override // permission.PermissionAction
    public void onAction(List<String> data) {
        onRationaleGranted(data);
    }

    RationaleCallback(MainActivity mainActivity, int i) {
        activity = mainActivity;
        requestCode = i;
    }

    public void onRationaleGranted(List<String> permissions) {
        if (PermissionRequester.hasAlwaysDeniedPermission(activity, permissions)) {
            activity.showPermissionDeniedDialog(activity, requestCode, permissions);
        }
    }
}
