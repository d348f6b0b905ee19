package com.example.gongsi;

/**
 * The app's delayed actions: {@code mode} picks the action, {@code target} is what it acts on.
 * Mode 19 is StockView's long press: posted on touch down and removed by a move or a tap-up, it
 * turns the crosshair and price box on at the touch point.
 */
public final class LongPressRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public LongPressRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        switch (mode) {
            case 19:
                ((StockView) target).setCrossEnabled(true);
                break;
            default:
                break;
        }
    }
}
