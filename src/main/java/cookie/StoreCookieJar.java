/*
 * Adapts a CookieStore to OkHttp's CookieJar: cookies from each response go to the store, and each
 * request gets whatever the store returns for its URL. Expiry and persistence are the store's job.
 */
package cookie;

import cookiestore.CookieStore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class StoreCookieJar implements CookieJar {
    private final CookieStore store;

    public StoreCookieJar(CookieStore store) {
        this.store = store;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        store.saveCookies(url, cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return store.loadCookies(url);
    }
}
