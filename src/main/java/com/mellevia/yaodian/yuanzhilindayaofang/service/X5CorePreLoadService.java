/*
 * Starts initialisation of the X5 web core through QbSdk and logs whether the X5 core, rather than
 * the system WebView, ended up in use.
 */
package com.mellevia.yaodian.yuanzhilindayaofang.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

public class X5CorePreLoadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.i("X5CorePreLoadService", "x5 core: " + isX5);
            }
        });
        // The service stops right after starting initialisation; the callbacks don't depend on the
        // service staying alive.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
