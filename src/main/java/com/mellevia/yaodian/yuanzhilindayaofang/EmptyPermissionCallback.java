package com.mellevia.yaodian.yuanzhilindayaofang;

import java.util.List;

import permission.PermissionAction;

class EmptyPermissionCallback implements PermissionAction<List<String>> {
    final MainActivity activity;

    @Override // permission.PermissionAction
    public void onAction(List<String> data) {
        onPermissionDenied(data);
    }

    EmptyPermissionCallback(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void onPermissionDenied(List<String> permissions) {
        //empty
    }
}
