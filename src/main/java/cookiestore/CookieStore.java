package cookiestore;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {
    /**
     * Receives every cookie list OkHttp parsed from a response, with the response's URL.
     */
    void saveCookies(HttpUrl url, List<Cookie> cookies);

    /** The unexpired cookies that match the url. */
    List<Cookie> loadCookies(HttpUrl url);
}
