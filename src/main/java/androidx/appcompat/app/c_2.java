package androidx.appcompat.app;

import android.view.View;

/**
 * The app's shared click listener for page buttons: {@code mode} picks the page, {@code target}
 * is that page.
 */
public final class c_2 implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public c_2(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            default:
                break;
        }
    }
}
