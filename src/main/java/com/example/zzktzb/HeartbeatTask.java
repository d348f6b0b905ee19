/*
 * Timer task that, on each run, has its QuoteRequester post message id -5 with no payload to its
 * handler.
 */
package com.example.zzktzb;

import java.util.TimerTask;

public final class HeartbeatTask extends TimerTask {
    public final QuoteRequester requester;
    public HeartbeatTask(final QuoteRequester requester) {
        this.requester = requester;
    }
    @Override
    public final void run() {
        requester.dispatch(-5, null);
    }
}
