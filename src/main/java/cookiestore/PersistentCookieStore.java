/*
 * Extends MemoryCookieStore by saving dump() as one string under "cookies" in a private
 * "cookie_store" preferences file and restoring it in the constructor; an absent value restores
 * nothing, and each change is written with apply().
 */
package cookiestore;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps cookies in the app's SharedPreferences. */
public class PersistentCookieStore extends MemoryCookieStore {
    private static final String KEY = "cookies";
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences("cookie_store", Context.MODE_PRIVATE);
        restore(prefs.getString(KEY, ""));
    }

    @Override
    protected void onChanged() {
        prefs.edit().putString(KEY, dump()).apply();
    }
}
