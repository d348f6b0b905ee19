package com.example.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.example.trade.GestureListener;

/**
 * CropImageUI's picture: the bitmap under a fixed crop frame of the upload's aspect ratio
 * (480:340). The picture always covers the frame: its smallest scale fills the frame, and it can
 * be dragged (GestureListener mode 2 calls {@link #g}) and zoomed in steps by double taps
 * (GestureListener posts a zoom.ZoomAnimator in {@link #zoomAnimator}); a double tap at the largest scale
 * goes back to the smallest. {@link #cropImage()} cuts out what the frame shows.
 */
public class GestureCropImageView extends ImageView {
    /** The running double-tap zoom; an animator that is no longer this one stops. */
    public Runnable zoomAnimator;
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final RectF frame = new RectF();
    private final RectF bounds = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint();
    private final GestureDetector gestureDetector;
    private final float frameRatio = 480f / 340f;
    private float minScale = 1f;
    private float maxScale = 1f;

    public GestureCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureListener(this));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToFrame();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitToFrame();
    }

    /** Places the frame in the middle of the view and the picture at its smallest scale on it. */
    private void fitToFrame() {
        Drawable drawable = getDrawable();
        int w = getWidth();
        int h = getHeight();
        if (drawable == null || w == 0 || h == 0) {
            return;
        }
        float frameWidth = w * 0.9f;
        float frameHeight = frameWidth / frameRatio;
        if (frameHeight > h * 0.8f) {
            frameHeight = h * 0.8f;
            frameWidth = frameHeight * frameRatio;
        }
        frame.set((w - frameWidth) / 2, (h - frameHeight) / 2, (w + frameWidth) / 2, (h + frameHeight) / 2);
        int bw = drawable.getIntrinsicWidth();
        int bh = drawable.getIntrinsicHeight();
        minScale = Math.max(frameWidth / bw, frameHeight / bh);
        maxScale = minScale * 10;
        matrix.reset();
        matrix.postScale(minScale, minScale);
        matrix.postTranslate(frame.centerX() - bw * minScale / 2, frame.centerY() - bh * minScale / 2);
        setImageMatrix(matrix);
    }

    public float getCurrentScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getMaxScale() {
        return maxScale;
    }

    /** One of five steps from the smallest to the largest scale; from the largest, the smallest. */
    public float getDoubleTapTargetScale() {
        float current = getCurrentScale();
        if (current >= maxScale * 0.999f) {
            return minScale;
        }
        return current * (float) Math.pow(maxScale / minScale, 1 / 5.0);
    }

    /** Scales the picture to {@code scale} about (px, py), keeping the frame covered. */
    public void zoomTo(float scale, float px, float py) {
        scale = Math.max(minScale, Math.min(maxScale, scale));
        float factor = scale / getCurrentScale();
        matrix.postScale(factor, factor, px, py);
        keepFrameCovered();
    }

    /** Moves the picture by (dx, dy), as far as the frame stays covered. */
    public void translateBy(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        keepFrameCovered();
    }

    private void keepFrameCovered() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(bounds);
        float dx = 0;
        float dy = 0;
        if (bounds.left > frame.left) {
            dx = frame.left - bounds.left;
        } else if (bounds.right < frame.right) {
            dx = frame.right - bounds.right;
        }
        if (bounds.top > frame.top) {
            dy = frame.top - bounds.top;
        } else if (bounds.bottom < frame.bottom) {
            dy = frame.bottom - bounds.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    /** The part of the bitmap inside the frame, in the bitmap's own pixels; null without a bitmap. */
    public Bitmap cropImage() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Not laid out yet: there is no frame, so the whole picture is taken.
        if (frame.isEmpty()) {
            return bitmap;
        }
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF area = new RectF(frame);
        inverse.mapRect(area);
        int left = Math.max(0, Math.round(area.left));
        int top = Math.max(0, Math.round(area.top));
        int right = Math.min(bitmap.getWidth(), Math.round(area.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(area.bottom));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, frame.top, dimPaint);
        canvas.drawRect(0, frame.bottom, w, h, dimPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, w, frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
    }
}
