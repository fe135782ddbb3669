package com.mellevia.yaodian.yuanzhilindayaofang;

import java.util.List;

import com.yanzhenjie.permission.Action;

class EmptyPermissionCallback implements Action<List<String>> {
    final MainActivity activity;

    @Override // com.yanzhenjie.permission.Action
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
