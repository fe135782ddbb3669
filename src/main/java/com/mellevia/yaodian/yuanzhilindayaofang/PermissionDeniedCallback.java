package com.mellevia.yaodian.yuanzhilindayaofang;

import java.util.List;

import permission.PermissionAction;

class PermissionDeniedCallback implements PermissionAction<List<String>> {
    final MainActivity activity;

    @Override // permission.PermissionAction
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
