/*
 * Links the permission library's grant result back to the file chooser. Once the camera and
 * storage permissions are granted, the chooser parameters saved at construction are passed to
 * MainActivity.startFileChooser.
 */
package com.mellevia.yaodian.yuanzhilindayaofang;

import com.tencent.smtt.sdk.WebChromeClient;

import java.util.List;

import com.yanzhenjie.permission.Action;

class ChooserPermissionCallback implements Action<List<String>> {
    final MainActivity activity;
    final WebChromeClient.FileChooserParams params;

    @Override
    public void onAction(List<String> data) {
        onChooserPermissionGranted(data);
    }

    ChooserPermissionCallback(MainActivity mainActivity, WebChromeClient.FileChooserParams fileChooserParams) {
        activity = mainActivity;
        params = fileChooserParams;
    }

    public void onChooserPermissionGranted(List<String> permissions) {
        activity.startFileChooser(params);
    }
}
