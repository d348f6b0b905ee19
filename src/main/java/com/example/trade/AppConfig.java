package com.example.trade;

/**
 * The global state under its older name: AppConfig.AppState inherits AppGlobals.AppState's static
 * fields and methods, so AppConfig.AppState.x is the same storage as AppGlobals.AppState.x.
 */
public final class AppConfig {

    private AppConfig() {
    }

    public static final class AppState extends AppGlobals.AppState {

        private AppState() {
        }
    }
}
