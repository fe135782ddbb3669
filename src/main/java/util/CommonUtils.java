/*
 * Small static helpers: a check for absolute http or https URLs and a short toast.
 */
package util;

import android.content.Context;
import android.widget.Toast;

import java.util.regex.Pattern;

public class CommonUtils {
    private static final Pattern URL = Pattern.compile("^https?://[^\\s/?#]+\\S*$", Pattern.CASE_INSENSITIVE);

    public static boolean isUrl(String text) {
        return text != null && URL.matcher(text.trim()).matches();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
