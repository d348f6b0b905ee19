/*
 * Routes gesture callbacks to one of three kinds of target chosen by mode. Modes 0 and 1 are list
 * views that re-layout on scroll and ignore flings. Any other value treats the target as a crop
 * image view that pans on scroll, and mode 2 also zooms it on double tap.
 */
package com.example.trade;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.example.camera.GestureCropImageView;

import zoom.ZoomAnimator;

public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
	
	public int mode;
	
	public final View target;
	
	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		switch (this.mode) {
		case 2:
			GestureCropImageView imageView = (GestureCropImageView)target;
			float scale;
			float x = e.getX();
			float y = e.getY();
			// The zoom target is capped at the view's maximum scale and animated as a change from
			// the current scale. For example, current 1, target 3 and max 2.5 give ZoomAnimator a
			// delta of 1.5. Posting runs the animator on the view's UI thread.
			float targetScale = imageView.getDoubleTapTargetScale();
			if (targetScale > imageView.getMaxScale()) {
				scale = imageView.getMaxScale();
			}
			else {
				scale = targetScale;
			}
			float currentScale = imageView.getCurrentScale();
			imageView.zoomAnimator = new ZoomAnimator(imageView, currentScale, scale - currentScale, x, y);
			imageView.post(imageView.zoomAnimator);
			return super.onDoubleTap(e);
		default:
			return super.onDoubleTap(e);
		}
	}
	
	@Override
	public final boolean onDown(MotionEvent e) {
		switch (this.mode) {
		// Returning true for the list modes claims the down event, so the detector's result tells
		// the caller the gesture is being handled.
		case 0:
			return true;
		case 1:
			return true;
		default:
			return super.onDown(e);
		}
	}
	
	@Override
	public final boolean onFling(MotionEvent event, MotionEvent e, float velocityX, float velocityY) {
		switch (this.mode) {
		case 0:
			return false;
		case 1:
			return false;
		default:
			return super.onFling(event, e, velocityX, velocityY);
		}
	}
	
	@Override
	public final boolean onScroll(MotionEvent event, MotionEvent e, float distanceX, float distanceY) {
		switch (this.mode) {
		case 0:
			QH_Comm_ListView localListView=((QH_Comm_ListView)target);
			// waits until no other thread holds the list's lock
			synchronized (localListView) {
			}
			localListView.requestLayout();
			return true;
		case 1:			
			QH_Comm_ListView2 localListView2=((QH_Comm_ListView2)target);
			synchronized (localListView2) {
			}
			localListView2.requestLayout();
			return true;
		default:
			GestureCropImageView localGestureCropImageView = (GestureCropImageView)target;
			// GestureDetector reports distance as the last position minus the current one, so
			// negating it moves the image with the finger. A 10 px drag to the right gives
			// distanceX -10 and translateBy(10, 0).
			float distX = -distanceX;
			float distY = -distanceY;			
			localGestureCropImageView.translateBy(distX, distY);
			return true;
		}
	}
	
	public GestureListener(GestureCropImageView imageView) { 
		this(imageView, 2);
	}
	
	public GestureListener(View view, int mode) {
		super();
		this.mode = mode;
		this.target = view;
	}
}
