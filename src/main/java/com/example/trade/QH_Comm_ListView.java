/*
 * A single-choice list view that creates its GenericListAdapter in the constructor and keeps it
 * public so callers can read its items. clear, add and replace change the adapter's items and then
 * notify it, so the list redraws. Every touch event goes through normal dispatch first and then to
 * a gesture detector, whose result is returned.
 */
package com.example.trade;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

public class QH_Comm_ListView extends ListView {
	public QH_Comm_ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		GestureListener gestureListener = new GestureListener(this,0);
		// The adapter is assigned inside the call, so the field is set before any later method
		// uses it.
		setAdapter(this.adapter = new GenericListAdapter(this));
		setChoiceMode(CHOICE_MODE_SINGLE);
		this.gestureDetector = new GestureDetector(context, gestureListener);
	}	

	private void setListViewPos(int position) {
		smoothScrollToPosition(position);
	}
	
	public final void clear() {
		adapter.items.clear();
		adapter.notifyDataSetChanged();
	}
	
	public final void add(Object item) {
		adapter.items.add(item);
		adapter.notifyDataSetChanged();
	}
	
    public final void replace(Object replacement) {
        // Only the first item the renderer matches is replaced; with no renderer or no match, the
        // list stays unchanged.
        for (int i = 0; i < adapter.items.size(); i++) {
            Object old = adapter.items.get(i);
            ItemRenderer renderer = adapter.itemRenderer;
            if (renderer != null && renderer.matches(old, replacement)) {
                adapter.items.set(i, replacement);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

	/**
	 * This initializer runs before the constructor body, so the adapter assigned there is not
	 * lost.
	 */
	public GenericListAdapter adapter=null;
	public final GestureDetector gestureDetector;
	
	@Override
	public final boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
		super.dispatchTouchEvent(paramMotionEvent);
		// The return value comes from the gesture detector and not from the default dispatch,
		// whose result is discarded.
		return this.gestureDetector.onTouchEvent(paramMotionEvent);
	}

}
