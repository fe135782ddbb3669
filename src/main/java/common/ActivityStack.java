/*
 * Process-wide singleton that records activities through weak references, so a listed activity can
 * still be garbage-collected once finished; entries are only added, and cleared references stay in
 * the list.
 */
package common;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void add(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }
}
