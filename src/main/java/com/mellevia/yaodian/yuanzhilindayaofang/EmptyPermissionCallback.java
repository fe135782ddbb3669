/*
 * Grant callback for MainActivity's general permission requests. It ignores the granted list, so a
 * grant ends the flow with nothing further happening.
 */
package com.mellevia.yaodian.yuanzhilindayaofang;

import java.util.List;

import com.yanzhenjie.permission.Action;

class EmptyPermissionCallback implements Action<List<String>> {
    final MainActivity activity;

    @Override
    public void onAction(List<String> data) {
        onPermissionGranted(data);
    }

    EmptyPermissionCallback(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void onPermissionGranted(List<String> permissions) {
        //empty
    }
}
