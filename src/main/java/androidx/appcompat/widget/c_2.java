package androidx.appcompat.widget;

import android.view.View;

/**
 * The app's shared click listener for dialogs: {@code owner} built {@code dialog} (or the value
 * the buttons step), {@code mode} picks the dialog.
 */
public final class c_2 implements View.OnClickListener {
    public final Object owner;
    public final Object dialog;
    public final int mode;

    public c_2(Object owner, Object dialog, int mode) {
        this.owner = owner;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            default:
                break;
        }
    }
}
