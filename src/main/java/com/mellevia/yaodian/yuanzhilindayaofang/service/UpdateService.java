package com.mellevia.yaodian.yuanzhilindayaofang.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.yanzhenjie.permission.AndPermission;

import http.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import util.CommonUtils;

public class UpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String apkUrl = intent == null ? null : intent.getStringExtra("apkUrl");
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File apk;
            try {
                apk = download(apkUrl);
            } catch (IOException | RuntimeException e) {
                apk = null;
            }
            final File file = apk;
            mainHandler.post(() -> {
                if (file == null) {
                    CommonUtils.showToast(this, "下载失败");
                } else {
                    install(file);
                }
                stopSelf(startId);
            });
        }).start();
        return START_NOT_STICKY;
    }

    private File download(String apkUrl) throws IOException {
        Request request = new Request.Builder().url(apkUrl).build();
        try (Response response = HttpManager.getInstance().getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            File dir = new File(getFilesDir(), "download");
            dir.mkdirs();
            File file = new File(dir, "update.apk");
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        }
    }

    private void install(File file) {
        Uri uri = AndPermission.getFileUri(this, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
