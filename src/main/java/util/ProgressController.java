/*
 * Drives a ProgressBar through a page load: start resets it to 0 and shows it, and setProgress
 * updates it and hides the bar at 100. Every method reads progressBar, so after release the
 * controller can't be used again.
 */
package util;

import android.view.View;
import android.widget.ProgressBar;

public class ProgressController {
    private ProgressBar progressBar;

    public ProgressController(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void start() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // Any value of 100 or more hides the bar, and only start makes it visible again.
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void release() {
        progressBar = null;
    }
}
