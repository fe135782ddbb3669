/*
 * Full-screen dialog that shows a sequence of images from the app's assets, one per tap, and can't
 * be cancelled. After the last image it stores the current version name under getVersionKey()
 * through AppHelper, dismisses itself, and passes the tapped view to the optional finish listener.
 * A caller can compare the stored value with AppHelper.getVersionName to decide whether to show
 * the guide again.
 */
package common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.mellevia.yaodian.yuanzhilindayaofang.AppHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GuideDialog extends Dialog {
    private final List<String> assetPaths;
    private final ImageView imageView;
    /**
     * Position of the image currently shown in assetPaths.
     */
    private int index = 0;
    private View.OnClickListener onFinishListener;

    public GuideDialog(Context context, List<String> assetPaths) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.assetPaths = assetPaths;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(this::next);
        setContentView(imageView);
        // The dialog can't be cancelled, so tapping through every image is the only way to close
        // it.
        setCancelable(false);
        // The first image is shown at once, so an empty assetPaths list throws
        // IndexOutOfBoundsException from the constructor.
        showImage();
    }

    public static String getVersionKey() {
        return "guide_app_version";
    }

    public void setOnFinishListener(View.OnClickListener listener) {
        onFinishListener = listener;
    }

    private void showImage() {
        try (InputStream in = getContext().getAssets().open(assetPaths.get(index))) {
            imageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // An unreadable asset leaves a blank image instead of failing, and the next tap still
            // advances.
            imageView.setImageDrawable(null);
        }
    }

    private void next(View v) {
        // The index is pre-incremented: with 3 paths, taps move it 0→1→2 and show images, and the
        // third tap makes it 3, which ends the guide.
        if (++index < assetPaths.size()) {
            showImage();
            return;
        }
        // The stored version is what marks the guide as seen; leaving before the last tap stores
        // nothing.
        AppHelper.putStringPref(getVersionKey(), AppHelper.getVersionName(getContext()), getContext());
        dismiss();
        if (onFinishListener != null) {
            onFinishListener.onClick(v);
        }
    }
}
