/*
 * Keeps cookies in insertion order, keyed by name, domain and path, so a new cookie with the same
 * three replaces the old one. saveCookies, loadCookies, dump and restore all synchronize on the
 * store. Expired cookies are dropped on save, on load and on restore. Subclasses persist through
 * the onChanged hook, which fires after each save and after any load that pruned something.
 */
package cookiestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** Keeps cookies for the process; the stores that outlive it save dump() in onChanged() and restore() it. */
public class MemoryCookieStore implements CookieStore {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }

    private static boolean expired(Cookie cookie) {
        // A cookie whose expiry is exactly now still counts as valid; only strictly earlier times
        // expire.
        return cookie.expiresAt() < System.currentTimeMillis();
    }

    @Override
    public synchronized void saveCookies(HttpUrl url, List<Cookie> list) {
        for (Cookie cookie : list) {
            // An already-expired cookie in a response deletes the stored one with the same key,
            // which is how a server removes a cookie.
            if (expired(cookie)) {
                cookies.remove(key(cookie));
            } else {
                cookies.put(key(cookie), cookie);
            }
        }
        // This runs even for an empty list, so persistent subclasses rewrite their storage on
        // every response.
        onChanged();
    }

    @Override
    public synchronized List<Cookie> loadCookies(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        boolean changed = false;
        // The explicit iterator lets expired entries be removed while looping without a
        // ConcurrentModificationException.
        for (Iterator<Cookie> it = cookies.values().iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (expired(cookie)) {
                it.remove();
                changed = true;
            } else if (cookie.matches(url)) {
                // OkHttp's Cookie.matches has already checked domain, path and the secure flag
                // against the url.
                result.add(cookie);
            }
        }
        // Storage is rewritten only when something was pruned, so a plain load stays read-only.
        if (changed) {
            onChanged();
        }
        return result;
    }

    protected void onChanged() {
    }

    /** A line a cookie: its domain, a tab, its Set-Cookie form. */
    protected synchronized String dump() {
        StringBuilder sb = new StringBuilder();
        for (Cookie cookie : cookies.values()) {
            // Cookie.toString gives the Set-Cookie form with its attributes; the domain goes first
            // so restore can build a URL to parse it against.
            sb.append(cookie.domain()).append('\t').append(cookie).append('\n');
        }
        return sb.toString();
    }

    protected synchronized void restore(String text) {
        for (String line : text.split("\n")) {
            int tab = line.indexOf('\t');
            HttpUrl url = tab > 0 ? HttpUrl.parse("http://" + line.substring(0, tab) + "/") : null;
            // Cookie.parse returns null when the text doesn't fit that URL's domain or isn't a
            // cookie, and such lines are dropped.
            Cookie cookie = url == null ? null : Cookie.parse(url, line.substring(tab + 1));
            if (cookie != null && !expired(cookie)) {
                // restore doesn't call onChanged, so the pruned set is written back only on the
                // next change.
                cookies.put(key(cookie), cookie);
            }
        }
    }
}
