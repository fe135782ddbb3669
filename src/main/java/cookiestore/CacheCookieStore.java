/*
 * Extends MemoryCookieStore by reading cookies.txt from the cache directory once in the
 * constructor and rewriting the whole file with dump() after each change. Read and write failures
 * are only logged, so the store keeps working in memory; Android may clear the cache directory,
 * which empties the store at the next start.
 */
package cookiestore;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Keeps cookies in a file under the app's cache directory. */
public class CacheCookieStore extends MemoryCookieStore {
    private final File file;

    public CacheCookieStore(Context context) {
        file = new File(context.getCacheDir(), "cookies.txt");
        try {
            if (file.exists()) {
                // The superclass constructor has already created the map that restore fills; a
                // missing file just leaves the store empty.
                restore(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            Log.w("CacheCookieStore", "cannot read " + file, e);
        }
    }

    @Override
    protected void onChanged() {
        try {
            // Files.write replaces the whole file; it is called from inside the synchronized
            // saveCookies or loadCookies, so writes don't overlap.
            Files.write(file.toPath(), dump().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w("CacheCookieStore", "cannot write " + file, e);
        }
    }
}
