package zoom;

import android.os.SystemClock;

import com.example.camera.GestureCropImageView;

/**
 * The double-tap zoom of the crop picture: over 200 ms the scale goes from {@code startScale} to
 * {@code startScale + deltaScale} about (x, y), easing out. It re-posts itself on the view every
 * 16 ms (a frame) and stops once it is no longer the view's current animator {@code zoomAnimator}.
 */
public final class ZoomAnimator implements Runnable {
    private static final long DURATION = 200;
    private final GestureCropImageView view;
    private final float startScale;
    private final float deltaScale;
    private final float x;
    private final float y;
    private final long startTime = SystemClock.uptimeMillis();

    public ZoomAnimator(GestureCropImageView view, float startScale, float deltaScale, float x, float y) {
        this.view = view;
        this.startScale = startScale;
        this.deltaScale = deltaScale;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        if (view.zoomAnimator != this) {
            return;
        }
        long elapsed = Math.min(DURATION, SystemClock.uptimeMillis() - startTime);
        float t = (float) elapsed / DURATION;
        // cubic ease-out
        float eased = 1 - (1 - t) * (1 - t) * (1 - t);
        view.zoomTo(startScale + deltaScale * eased, x, y);
        if (elapsed < DURATION) {
            view.postDelayed(this, 16);
        } else {
            view.zoomAnimator = null;
        }
    }
}
