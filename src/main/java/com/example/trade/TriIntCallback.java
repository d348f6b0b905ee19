/*
 * Receives a time as its hour, minute and second in one call.
 */
package com.example.trade;

public interface TriIntCallback {
    void onChange(final int hour, final int minute, final int second);
}
