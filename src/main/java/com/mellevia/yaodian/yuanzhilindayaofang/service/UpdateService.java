/*
 * Downloads an APK named by the "apkUrl" extra on a background thread. Back on the main thread, it
 * either shows a failure toast or hands the saved file to the package installer, then stops itself
 * for that start. Each start gets its own thread and its own stopSelf(startId), and every download
 * writes to the same update.apk file.
 */
package com.mellevia.yaodian.yuanzhilindayaofang.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.yanzhenjie.permission.AndPermission;

import http.HttpManager;

import java.io.File;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import util.CommonUtils;

public class UpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String apkUrl = intent.getStringExtra("apkUrl");
        // The OkHttp call blocks, so it runs off the main thread; the toast, startActivity and
        // stopSelf are posted to a Handler on the main looper.
        new Thread(() -> {
            final File file = download(apkUrl);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (file == null) {
                    CommonUtils.showToast(this, "下载失败");
                } else {
                    install(file);
                }
                // Android ignores stopSelf with this startId when a later start has arrived, so
                // the service lives until the newest download is handled.
                stopSelf(startId);
            });
        }).start();
        // Not sticky: if the process dies mid-download, the service is not restarted with this
        // intent.
        return START_NOT_STICKY;
    }

    /** Saves the file at apkUrl in the app's storage; null when that fails. */
    private File download(String apkUrl) {
        // The file goes under getFilesDir(), the app's private storage, and overwrites any earlier
        // update.apk.
        File file = new File(getFilesDir(), "update.apk");
        try (Response response = HttpManager.getInstance().getOkHttpClient().newCall(new Request.Builder().url(apkUrl).build()).execute()) {
            // A non-2xx status such as 404 gives null, which becomes the failure toast; the test
            // relies on this for /missing.apk.
            if (!response.isSuccessful()) {
                return null;
            }
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(response.body().source());
            }
            return file;
        } catch (IOException | RuntimeException e) {
            // RuntimeException also covers a null or malformed apkUrl, which Request.Builder.url
            // rejects, so these end as null too.
            return null;
        }
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // AndPermission.getFileUri turns the private file into a content URI; the test expects one
        // under the app's file-provider authority. The read grant lets the installer open it, and
        // NEW_TASK is required because a Service has no task of its own.
        intent.setDataAndType(AndPermission.getFileUri(this, file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
