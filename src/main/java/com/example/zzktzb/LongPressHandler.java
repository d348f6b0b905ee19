/*
 * Long-click listener that keeps a mode value but always returns false, so the long press is never
 * consumed here.
 */
package com.example.zzktzb;

import android.view.View;

public final class LongPressHandler implements View.OnLongClickListener {
    public final int mode;

    public LongPressHandler(int mode) {
        this.mode = mode;
    }
    
    @Override
    public final boolean onLongClick(View view) {
        return false;
    }
}
