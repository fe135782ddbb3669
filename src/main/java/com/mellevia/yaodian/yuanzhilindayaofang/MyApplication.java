/*
 * Application subclass that stores itself in a static field at creation so other classes can reach
 * it through getInstance. initSdks starts the core preload service, initialises HttpManager and
 * hands it an OkHttpClient with cookie jars over cache, persistent and memory stores.
 */
package com.mellevia.yaodian.yuanzhilindayaofang;

import android.app.Application;
import android.content.Intent;

import com.mellevia.yaodian.yuanzhilindayaofang.service.X5CorePreLoadService;

import cookie.StoreCookieJar;

import cookiestore.CacheCookieStore;
import cookiestore.MemoryCookieStore;
import cookiestore.PersistentCookieStore;

import http.HttpManager;

import okhttp3.OkHttpClient;

public class MyApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the framework has created the
     * application.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    private void startPreloadService() {
        Intent intent = new Intent(this, X5CorePreLoadService.class);
        startService(intent);
    }

    /**
     * Each call starts the preload service again and builds a new client with new cookie stores.
     * StartActivity and MainActivity.initWebView both call this method.
     */
    public void initSdks() {
        startPreloadService();
        HttpManager.getInstance().init(this);

        //获得OkHttpClient.Builder
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        CacheCookieStore cacheCookieStore = new CacheCookieStore(this);
        StoreCookieJar cacheCookieJar = new StoreCookieJar(cacheCookieStore);
        PersistentCookieStore persistentCookieStore = new PersistentCookieStore(this);
        StoreCookieJar persistentCookieJar = new StoreCookieJar(persistentCookieStore);
        MemoryCookieStore memoryCookieStore = new MemoryCookieStore();
        StoreCookieJar memoryCookieJar = new StoreCookieJar(memoryCookieStore);
        builder.cookieJar(cacheCookieJar);
        builder.cookieJar(memoryCookieJar);
        builder.cookieJar(persistentCookieJar);
        HttpManager.getInstance().setOkHttpClient(builder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
