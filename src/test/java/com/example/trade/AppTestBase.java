package com.example.trade;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.trade.AppGlobals.AppState;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.StubServers;

/**
 * Starts StockMain as the program does, against the stand-in servers (started once for the test
 * run), and waits on the main looper for what the background connections deliver.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServers servers;
    protected StockMain main;

    protected static StubServers servers() throws IOException {
        if (servers == null) {
            servers = StubServers.start(0, 0, 0);
        }
        return servers;
    }

    /** onCreate with the config address pointed at the stand-in; returns once the login dialog shows. */
    protected StockMain start() throws IOException {
        startOnly(servers().appXmlUrl());
        waitFor("login dialog", () -> find(R.id.login_link) != null);
        return main;
    }

    protected StockMain startOnly(String configUrl) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Stock", 0).edit()
                .putString("config_url", configUrl).commit();
        main = Robolectric.buildActivity(StockMain.class).setup().get();
        return main;
    }

    /** Logs in with the login dialog's own button and waits for page 1 and the account. */
    protected StockMain login(String user, String pass) throws IOException {
        start();
        ((EditText) find(R.id.login_username)).setText(user);
        ((EditText) find(R.id.login_userpass)).setText(pass);
        click(R.id.login_link);
        waitFor("page 1 and trade login", () -> main.currentPage == 1 && AppState.userInfo != null
                && AppState.userFund != null && AppState.gits != null);
        return main;
    }

    @After
    public void closeConnections() throws InterruptedException {
        if (main != null) {
            if (main.quoteThread != null) {
                main.quoteThread.shutdown();
                main.quoteThread.join(5000);
            }
            if (main.tradeThread != null) {
                main.tradeThread.shutdown();
                main.tradeThread.join(5000);
            }
            // their last "closed" (-2) would otherwise reach the next test and reconnect this activity
            main.quoteHandler.removeCallbacksAndMessages(null);
            main.tradeHandler.removeCallbacksAndMessages(null);
        }
        AppState.quoteClient = null;
        AppState.tradeClient = null;
        AppState.userInfo = null;
        AppState.userFund = null;
        AppState.gits = null;
        // a contract page left open would keep the next start from showing page 1
        AppState.whMainPage = null;
        AppState.stockTrade = null;
        // the next start opens the markets tab, as a new process would
        AppState.currentTab = -1;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The longest idle() of the last waitFor, in ms: a handler holding up the main thread shows here. */
    protected static long slowestIdleMs;

    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        slowestIdleMs = 0;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            long start = System.currentTimeMillis();
            idle();
            slowestIdleMs = Math.max(slowestIdleMs, System.currentTimeMillis() - start);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The newest dialog that is showing, or null. */
    protected static Dialog topDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** A view of the showing dialog, else of the activity. */
    protected View find(int id) {
        Dialog d = topDialog();
        View v = d != null ? d.findViewById(id) : null;
        return v != null ? v : main.findViewById(id);
    }

    protected void click(int id) {
        View v = find(id);
        assertTrue("no view " + id, v != null);
        v.performClick();
        idle();
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
