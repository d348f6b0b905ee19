/*
 * A single-choice list view like QH_Comm_ListView, but its GestureListener uses code 1 and its
 * adapter is not kept in a field. Touch events go through normal dispatch, then to the gesture
 * detector, whose result is returned.
 */
package com.example.trade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class QH_Comm_ListView2 extends ListView {
	
	public QH_Comm_ListView2(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		
		GestureListener gestureListener = new GestureListener(this,1);
		setAdapter(new GenericListAdapter(this));
		setChoiceMode(CHOICE_MODE_SINGLE);
		this.gestureDetector = new GestureDetector(context, gestureListener);
	}

	private void setListViewPos(int paramInt) {
		smoothScrollToPosition(paramInt);
	}

	public final GestureDetector gestureDetector;

	@Override
	public final boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
		super.dispatchTouchEvent(paramMotionEvent);
		// The return value comes from the detector; the default dispatch result is discarded.
		return this.gestureDetector.onTouchEvent(paramMotionEvent);
	}

}
