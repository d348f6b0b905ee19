package com.example.trade;

public interface TriIntCallback {
    void onChange(final int a, final int b, final int c);
}
