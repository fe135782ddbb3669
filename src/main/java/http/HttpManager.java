/*
 * Process-wide holder of one OkHttpClient, which callers such as UpdateService read through
 * getInstance().getOkHttpClient(). setOkHttpClient must run first, or the getter returns null;
 * init only keeps the Application.
 */
package http;

import android.app.Application;

import okhttp3.OkHttpClient;

public class HttpManager {
    private static final HttpManager instance = new HttpManager();
    private Application application;
    private OkHttpClient okHttpClient;

    public static HttpManager getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public void setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
