package com.example.trade;

import com.example.trade.AppGlobals.AppState;

/**
 * The start-up work StockMain.onCreate leaves to a thread once the start screen shows: installs
 * the crash handler, waits start_sleep milliseconds (known once an app.xml has been read in this
 * process) and starts the app.xml fetch, whose result reaches StockMain.startHandler.
 */
public final class InitRunnable implements Runnable {
    public final StockMain stockMain;

    public InitRunnable(StockMain stockMain) {
        this.stockMain = stockMain;
    }

    @Override
    public final void run() {
        CrashHandler.INSTANCE.init(stockMain);
        if (AppState.startSleep > 0) {
            try {
                Thread.sleep(AppState.startSleep);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        new UpdateCheckThread(stockMain).start();
        StockMain.initState = 1;
    }
}
