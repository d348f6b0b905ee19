/*
 * Robolectric tests that drive StockMain from start-up through the configuration fetch, the login
 * dialog, the main page's tabs and quote list, the back key, the trade notice and the reconnection
 * of the trade and quote connections. Each test starts the activity with the base class helpers
 * (start, startOnly, login), acts on views found by id in dialogs or the activity, then uses
 * waitFor and idle so handler messages and socket threads can settle before it checks AppState and
 * StockMain fields. AppState is static and shared by every test, so the @Before method resets the
 * language, and tests that change quotePort, watchList, the notice or login_mode put them back in
 * finally blocks. The private helpers at the end find views in the newest showing dialog, pick
 * rows in selection lists, and read codes and prices from the quote list.
 */
package com.example.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.mystruct.JniStruct;
import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.TUserFund;
import com.example.trade.AppGlobals.AppState;
import com.example.trade.AppGlobals.MessageType;
import com.example.zzktzb.QuoteComparator;
import com.example.zzktzb.QuoteRequester;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Issue 5: start-up, login, the main pages and the back key, through StockMain against the stand-ins. */
public class StartLoginTest extends AppTestBase {

    /**
     * Each test gets a fresh folder, removed afterwards, so the app.xml and broken.xml files
     * written by startWithAppXml and the config-failure test never meet a file left by another
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The language as a new run has it: none chosen, so the system's (en_US under Robolectric). */
    @Before
    public void newRunLanguage() {
        // AppState is static, so a language chosen in an earlier test (the language test ends on
        // en_us after zh_cn) would otherwise carry over and change the texts later tests expect.
        AppState.language = "";
        // Empties the loaded table so no string from an earlier test's language survives into this
        // run.
        AppState.translations.clear();
    }

    // ---- job 1: start ----

    @Test
    public void startShowsFirstPageThenLoginDialog() throws Exception {
        // start() returns once the login dialog is up, so the first page must still be the current
        // one underneath it.
        start();
        assertEquals(0, main.currentPage);
        assertEquals(View.VISIBLE, main.firstPage.getVisibility());
        // the status line reports the parsed configuration; it is set before the language table loads
        assertEquals("配置加载完成", text(main.firstPage.statusView));
        // The first entries of both server lists, and the chosen trade port, must be the ports the
        // test servers listen on, as parsed from the served app.xml.
        assertEquals(servers.getTradePort(), AppState.serverList.get(0).port);
        assertEquals(servers.getQuotePort(), AppState.quoteServers.get(0).port);
        assertEquals(servers.getTradePort(), AppState.tradePort);
        assertEquals("模拟期货 (stand-in)", text(find(R.id.login_title)));
        // With no language chosen the dialog is built in English.
        assertEquals("Login", text(find(R.id.login_link)));
    }

    /** An empty version in app.xml, and market lists ending in "|" (saved, then answered), start as usual. */
    @Test
    public void emptyVersionAndMarketListsEndingInASeparatorStartAsUsual() throws Exception {
        // A saved market list that ends in a separator is in the preferences before start-up, so
        // the start-up parse meets it.
        RuntimeEnvironment.getApplication().getSharedPreferences("Stock", 0).edit()
                .putString("marketstr", "3,黄金|").commit();
        // Only the text inside the version element is removed; the rest of the served app.xml is
        // kept.
        startWithAppXml(servers().config().appXml().replaceFirst("<version>[^<]*</version>", "<version></version>"));
        // Java's split drops the trailing empty piece, so the one saved market is parsed and the
        // list holds one entry beyond it.
        assertEquals(2, AppState.marketList.size());
        ((EditText) find(R.id.login_username)).setText("1234");
        ((EditText) find(R.id.login_userpass)).setText("1234");
        click(R.id.login_link);
        waitFor("page 1", () -> main.currentPage == 1 && AppState.quoteClient != null);
        String markets = AppState.prefs.getString("marketstr", "");
        // The message's obj is the current quote thread, so the handler treats it as an answer
        // from the live quote connection.
        Message answer = main.quoteHandler.obtainMessage(MessageType.ContrctList.getI(), main.quoteThread);
        Bundle data = new Bundle();
        // The saved list plus another "|" makes the answer end in a separator as well.
        data.putByteArray("recv", JniStruct.StringToUtf8(markets + "|"));
        answer.setData(data);
        main.quoteHandler.sendMessage(answer);
        idle();
        // The list must again hold one entry more than the parsed markets; with a saved "3,A|4,B"
        // the split gives 2 and the list must hold 3.
        assertEquals(markets.split("[|]").length + 1, AppState.marketList.size());
    }

    /** Unreachable config, then an unreadable one, each offer 重试; the retry reads the address again. */
    @Test
    public void configFailureShowsRetryAndRetryFetchesAgain() throws Exception {
        // A port with no listener makes the fetch fail at once with a refused connection.
        startOnly("http://127.0.0.1:" + closedPort() + "/app.xml");
        AlertDialog retry = waitForAlert("网络故障，是否重试？");
        assertEquals("重试", retry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // A cut-off document that cannot be parsed, which must lead to the second, different retry
        // message.
        File broken = tmp.newFile("broken.xml");
        Files.write(broken.toPath(), "<config><Server>".getBytes(StandardCharsets.UTF_8));
        // The retry reads the address from the preferences again, so changing it here sends the
        // next attempt to the broken file.
        setConfigUrl(broken.toURI().toString());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The first dialog must be gone before the second one is looked for, or waitForAlert could
        // match a stale dialog.
        assertFalse(retry.isShowing());
        retry = waitForAlert("配置文件错误, 是否重试");

        // Points the next retry back at the working configuration.
        setConfigUrl(servers().appXmlUrl());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("login dialog after retry", () -> find(R.id.login_link) != null);
        assertEquals(servers.getTradePort(), AppState.serverList.get(0).port);
        assertEquals("配置加载完成", text(main.firstPage.statusView));
        assertEquals("Login", text(find(R.id.login_link)));
    }

    // ---- job 2: login dialog ----

    @Test
    public void loginDialogEyeRememberRegisterAndLanguage() throws Exception {
        start();
        // Kept to check that it is still up after the web dialog closes and gone after a language
        // change.
        Dialog login = topDialog();
        EditText pass = (EditText) find(R.id.login_userpass);
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(R.id.login_eye);
        assertFalse("password shown", pass.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(R.id.login_eye);
        assertTrue("password hidden", pass.getTransformationMethod() instanceof PasswordTransformationMethod);

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Stock", 0);
        CheckBox remember = (CheckBox) find(R.id.login_remember);
        // Remember is on by default.
        assertTrue(remember.isChecked());
        click(R.id.login_remember);
        // The default passed is true, so reading false proves the click wrote false.
        assertFalse(prefs.getBoolean("ReMember", true));
        click(R.id.login_remember);
        // The default is now false, so reading true proves the second click wrote true.
        assertTrue(prefs.getBoolean("ReMember", false));

        // the register link opens app.xml's newreglink in the web dialog
        click(R.id.login_Register);
        WebView web = (WebView) find(R.id.qh_url_reg_web);
        assertNotNull(web);
        // The URL loaded must be the configuration's base address followed by /register.
        assertEquals(servers.config().base() + "/register", shadowOf(web).getLastLoadedUrl());
        tap(R.id.qh_url_reg_back);
        assertTrue(login.isShowing());

        // 简体中文, then English: each choice rebuilds the login dialog in that language
        chooseLanguage(0);
        // Choosing a language dismisses the old dialog; view() then finds the rebuilt one's views.
        assertFalse(login.isShowing());
        assertEquals("zh_cn", prefs.getString("Language", ""));
        assertEquals("登录", text(view(R.id.login_link)));
        assertEquals("记住账号", text(view(R.id.login_remember)));
        chooseLanguage(1);
        assertEquals("en_us", prefs.getString("Language", ""));
        assertEquals("Login", text(view(R.id.login_link)));
        assertEquals("Remember account", text(view(R.id.login_remember)));

        // logged in, English reaches the main page and the contract page's order dialog
        ((EditText) view(R.id.login_username)).setText("1234");
        ((EditText) view(R.id.login_userpass)).setText("1234");
        // tap rather than click, since find looks only in the newest dialog and the language
        // picker has just closed.
        tap(R.id.login_link);
        // userFund set means the trade login completed, not only the page change.
        waitFor("page 1 and trade login", () -> main.currentPage == 1 && AppState.userFund != null);
        assertEquals("Menu", text(main.findViewById(R.id.mainpage_menu)));
        MainPage2 markets = main.mainPage.marketPage;
        main.findViewById(R.id.mainpage_tab1).performClick();
        waitFor("market rows", () -> rows(markets).size() > 0);
        rows(markets).get(0).performClick();
        idle();
        // Opens the order panel on the contract page, whose buy button then shows the order dialog
        // built in the chosen language.
        main.whPage.mPanel2.orderButton.performClick();
        main.whPage.findViewById(R.id.wh_main_buy).performClick();
        idle();
        assertEquals("Buy Order", text(topDialog().findViewById(R.id.buy_title)));
        assertEquals("OK Buy", text(topDialog().findViewById(R.id.buy_ok)));
    }

    /**
     * The login helper starts the app, enters the account and waits for the main page.
     */
    @Test
    public void loginReachesMainPageWithAccount() throws Exception {
        login("1234", "1234");
        assertNotNull(AppState.stockBases);
        assertTrue(AppState.stockBases.length > 0);
        // The numeric id comes from the account name typed in.
        assertEquals(1234, AppState.userInfo.Id);
        // The global clients must be the very threads StockMain holds, not copies.
        assertSame(main.quoteThread, AppState.quoteClient);
        assertSame(main.tradeThread, AppState.tradeClient);
        // No dialog remains open once the main page shows.
        assertNull(main.dialog);
    }

    @Test
    public void loginRejectsEmptyFieldsAndWrongPasswordThenAcceptsRetry() throws Exception {
        // Empty fields are checked before any connection is made.
        start();
        EditText user = (EditText) find(R.id.login_username);
        EditText pass = (EditText) find(R.id.login_userpass);
        user.setText("");
        pass.setText("1234");
        click(R.id.login_link);
        assertEquals("Enter account", lastToast());
        user.setText("1234");
        pass.setText("");
        click(R.id.login_link);
        assertEquals("Enter password", lastToast());
        // No trade thread yet: neither rejected attempt opened a connection.
        assertNull(main.tradeThread);

        pass.setText("wrong");
        click(R.id.login_link);
        // The thread of the attempt that will be rejected, kept to follow its end.
        QuoteRequester rejected = main.tradeThread;
        waitFor("wrong password message", () -> "Wrong user or password".equals(lastToast()));
        // A rejected login leaves no client and no user behind, and the page does not change.
        assertNull(AppState.tradeClient);
        assertNull(AppState.userInfo);
        assertEquals(0, main.currentPage);
        assertNotNull("login dialog stays up", find(R.id.login_link));

        // at once, as a person retyping would: the rejected connection must not end the new one
        pass.setText("1234");
        // Clicked with no wait, while the rejected thread may still be closing.
        click(R.id.login_link);
        waitFor("page 1 after the retry", () -> main.currentPage == 1 && AppState.userFund != null);
        assertEquals("1234", AppState.userInfo.UserName);
        QuoteRequester loggedIn = AppState.tradeClient;
        // The accepted login runs on a new thread.
        assertNotSame(rejected, loggedIn);
        // Once the rejected thread has ended, its ending must not have cleared or replaced the new
        // client; both fields must still point at it.
        waitFor("rejected connection ended", () -> !rejected.isAlive());
        idle();
        assertSame(loggedIn, AppState.tradeClient);
        assertSame(loggedIn, main.tradeThread);
    }

    /** app.xml with two trade servers: the picker switches between them; an unreachable one says so. */
    @Test
    public void tradeServerPickerSwitchesServerAndReportsUnreachableOne() throws Exception {
        // A port nobody listens on, for the second trade server.
        int closed = closedPort();
        // The $1 back-reference keeps the first tradeitem and adds a second one after it, giving
        // two trade servers.
        String xml = servers().config().appXml().replaceFirst("(<tradeitem[^>]*/>)",
                "$1\n  <tradeitem name=\"备用交易服务器\" server=\"127.0.0.1\" port=\"" + closed + "\" reg=\"\"/>");
        startWithAppXml(xml);
        TextView name = (TextView) view(R.id.qh_trade_name);
        // With two trade servers the server row is shown; it names the first.
        assertEquals(View.VISIBLE, view(R.id.qh_server_list).getVisibility());
        assertEquals("交易服务器 (stand-in)", text(name));

        // Row 1 is the unreachable server; picking it sets the trade port at once.
        pickTradeServer(R.id.qh_select_server, 1);
        assertEquals("备用交易服务器", text(name));
        assertEquals(closed, AppState.tradePort);
        ((EditText) view(R.id.login_username)).setText("1234");
        ((EditText) view(R.id.login_userpass)).setText("1234");
        tap(R.id.login_link);
        waitFor("trade connection failure", () -> "Trade server connection failed".equals(lastToast()));
        // A failed connect leaves no trade thread and keeps the login dialog.
        assertNull(main.tradeThread);
        assertNotNull("login dialog stays up", view(R.id.login_link));

        // The server name itself also opens the picker; row 0 returns to the live server.
        pickTradeServer(R.id.qh_trade_name, 0);
        assertEquals(servers.getTradePort(), AppState.tradePort);
        tap(R.id.login_link);
        waitFor("page 1", () -> main.currentPage == 1 && AppState.userFund != null);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Stock", 0);
        // A successful login stores the chosen trade port in the preferences.
        assertEquals(servers.getTradePort(), prefs.getInt("trade_port", 0));
    }

    /** login_mode 1: quotes without a login; the header's user button opens the full-screen login, which ends on the account tab. */
    @Test
    public void loginMode1ShowsQuotesFirstThenFullScreenLoginOpensAccount() throws Exception {
        // The configuration object is shared by every test, so finally sets the mode back to 0.
        servers().config().set("login_mode", "1");
        try {
            // startOnly, since in this mode no login dialog appears to wait for.
            startOnly(servers.appXmlUrl());
            // Quotes connect without any trade thread.
            waitFor("page 1 without a login", () -> main.currentPage == 1 && AppState.quoteClient != null);
            assertNull(main.tradeThread);
            MainPage page = main.mainPage;
            // Before a login the fourth tab is labelled Login.
            assertEquals("Login", text(page.tabLabels[3]));

            page.findViewById(R.id.mainpage_user).performClick();
            idle();
            Dialog login = topDialog();
            // The header's user button gives the full-screen login layout, which has this view.
            assertNotNull(login.findViewById(R.id.login_ji));
            // gotoIndex 1 is recorded when the login is opened this way; it is reset to -1 once
            // the login has taken the user to the account tab.
            assertEquals(1, main.gotoIndex);
            ((EditText) login.findViewById(R.id.login_username)).setText("1234");
            ((EditText) login.findViewById(R.id.login_userpass)).setText("1234");
            login.findViewById(R.id.login_link).performClick();
            waitFor("account tab after the login", () -> !login.isShowing() && page.currentTab == 3);
            assertEquals(View.VISIBLE, page.accountPage.getVisibility());
            assertEquals("1234", text(page.accountPage.userIdText));
            assertEquals("Me", text(page.tabLabels[3]));
            assertSame(main.tradeThread, AppState.tradeClient);
            assertEquals(-1, main.gotoIndex);
        } finally {
            servers.config().set("login_mode", "0");
        }
    }

    // ---- job 3: main page ----

    @Test
    public void mainPageTabsShowLiveQuotesFavouritesAccountAndOpenContract() throws Exception {
        // The last listed contract is made a favourite, saved under zxCount and zxList0 before
        // login so the app reads it at start-up.
        String favourite = servers().market().contracts().get(servers.market().contracts().size() - 1).code;
        RuntimeEnvironment.getApplication().getSharedPreferences("Stock", 0).edit()
                .putInt("zxCount", 1).putString("zxList0", favourite).commit();
        // watchList is static, so the favourite is removed even when an assertion fails.
        try {
            login("1234", "1234");
            MainPage page = main.mainPage;
            MainPage2 markets = page.marketPage;
            page.findViewById(R.id.mainpage_tab1).performClick();
            assertEquals(View.VISIBLE, markets.getVisibility());
            waitFor("market rows", () -> rows(markets).size() >= 2);
            // The adapter counts every contract even when fewer rows are laid out.
            assertEquals(servers.market().contracts().size(), markets.quoteList.adapter.getCount());
            View first = rows(markets).get(0);
            String code = text(first.findViewById(R.id.mainpage2_item_code));
            String price = text(first.findViewById(R.id.mainpage2_item_price));
            // The row is looked up again on each poll, since rows can be rebuilt when quotes
            // arrive; a changed price proves pushed quotes reach the list.
            waitFor("a price that moved", () -> {
                View row = rowOf(markets, code);
                return row != null && !text(row.findViewById(R.id.mainpage2_item_price)).equals(price);
            });
            // A favourite's name ends in a star.
            assertTrue(text(rowOf(markets, favourite).findViewById(R.id.mainpage2_item_name)).endsWith(" ★"));

            page.findViewById(R.id.mainpage_tab2).performClick();
            assertEquals(View.VISIBLE, page.favoritePage.getVisibility());
            // Tabs are exclusive: showing favourites hides the market page.
            assertEquals(View.GONE, markets.getVisibility());
            waitFor("favourite rows", () -> rows(page.favoritePage).size() > 0);
            HashSet<String> shown = new HashSet<String>(codes(page.favoritePage));
            assertTrue(shown.contains(favourite));
            // Every favourite row shown must be in the watch list.
            assertTrue(AppState.watchList.containsAll(shown));

            page.findViewById(R.id.mainpage_tab3).performClick();
            idle();
            assertEquals(View.VISIBLE, page.accountPage.getVisibility());
            assertEquals("1234", text(page.accountPage.userIdText));
            // Funds are shown with two decimals, so 1000.5 appears as "$ 1000.50".
            assertEquals(String.format("$ %.2f", AppState.userFund.UserFunds), text(page.accountPage.fundsText));
            assertEquals("Connected", text(page.accountPage.netStatusText));

            page.findViewById(R.id.mainpage_tab1).performClick();
            waitFor("market rows again", () -> rowOf(markets, code) != null);
            // Tapping a row opens that contract on page 2.
            rowOf(markets, code).performClick();
            idle();
            assertEquals(2, main.currentPage);
            assertEquals(code, main.whPage.contractNo);
            assertEquals(servers.market().contract(code).name, text(main.whPage.findViewById(R.id.wh_base_code)));
        } finally {
            AppState.watchList.remove(favourite);
        }
    }

    /** Column titles sort (a second tap reverses), pages of pageSize, a market tab filters and starts on page 1. */
    @Test
    public void quoteListSortsPagesAndFiltersByMarket() throws Exception {
        login("1234", "1234");
        MainPage2 markets = main.mainPage.marketPage;
        main.mainPage.findViewById(R.id.mainpage_tab1).performClick();
        waitFor("market rows", () -> rows(markets).size() >= 2);

        // The first tap on the price title sorts descending, a second tap ascending.
        markets.findViewById(R.id.mainpage2_sort_price).performClick();
        idle();
        List<Double> prices = prices(markets);
        for (int i = 1; i < prices.size(); i++) {
            assertTrue("descending " + prices, prices.get(i - 1) >= prices.get(i));
        }
        markets.findViewById(R.id.mainpage2_sort_price).performClick();
        idle();
        prices = prices(markets);
        for (int i = 1; i < prices.size(); i++) {
            assertTrue("ascending " + prices, prices.get(i - 1) <= prices.get(i));
        }
        markets.findViewById(R.id.mainpage2_sort_code).performClick();
        idle();
        List<String> codes = codes(markets);
        for (int i = 1; i < codes.size(); i++) {
            // Strictly less, so no code may appear twice in the list.
            assertTrue("codes ascending " + codes, codes.get(i - 1).compareToIgnoreCase(codes.get(i)) < 0);
        }
        // two quotes of one price (the settle price 0) compare as equal in the price and change orders
        MiniTapAPIQuoteWhole a = new MiniTapAPIQuoteWhole();
        MiniTapAPIQuoteWhole b = new MiniTapAPIQuoteWhole();
        // Chained assignment gives both quotes price 70; every other field keeps its default.
        a.QLastPrice = b.QLastPrice = 70;
        // Each of the comparator's sort modes 3 to 6 must rank the pair as equal.
        for (int sort = 3; sort < 7; sort++) {
            assertEquals("sort " + sort, 0, new QuoteComparator(sort).compare(a, b));
        }

        // the stand-in lists fewer contracts than a page of 20: pages of 5 give several
        int total = servers.market().contracts().size();
        // Ceiling division: 12 contracts give (12 + 4) / 5 = 3 pages.
        int pages = (total + 4) / 5;
        // The new page size shows only after the next quote refresh, hence the wait on the page
        // number.
        markets.pageSize = 5;
        TextView pageNo = (TextView) markets.findViewById(R.id.mainpage2_pageno);
        View next = markets.findViewById(R.id.mainpage2_next);
        View prev = markets.findViewById(R.id.mainpage2_prev);
        waitFor("pages of 5 on the next quotes", () -> ("1/" + pages).equals(text(pageNo)));
        HashSet<String> seen = new HashSet<String>(codes(markets));
        // seen.add returns false on a duplicate, so a contract on two pages fails the check.
        for (int p = 2; p <= pages; p++) {
            next.performClick();
            idle();
            assertEquals(p + "/" + pages, text(pageNo));
            for (String c : codes(markets)) {
                assertTrue("each contract on one page only: " + c, seen.add(c));
            }
        }
        // Together the pages must show every contract exactly once.
        assertEquals(total, seen.size());
        next.performClick();
        idle();
        // Next on the last page leaves the page number as it was.
        assertEquals("past the last page stays there", pages + "/" + pages, text(pageNo));
        prev.performClick();
        idle();
        assertEquals((pages - 1) + "/" + pages, text(pageNo));

        // market tab 2: only that market's contracts, from page 1
        ViewGroup bar = markets.marketBar;
        // Index 2 of the market list matches child 2 of the market bar.
        AppGlobals.ContractInfo market = AppState.marketList.get(2);
        bar.getChildAt(2).performClick();
        idle();
        // That market's contracts fit on one page of 5.
        assertEquals("1/1", text(pageNo));
        List<String> inMarket = codes(markets);
        assertFalse(inMarket.isEmpty());
        for (String c : inMarket) {
            // Each contract shown must belong to the chosen market, compared against the market
            // data the test servers hold.
            assertEquals(c, market.port, servers.market().contract(c).market.id);
        }
        // Child 0 shows all contracts again, so the page count returns to the full number.
        bar.getChildAt(0).performClick();
        idle();
        assertEquals("1/" + pages, text(pageNo));
    }

    // ---- job 4: back key, notice, connections ----

    @Test
    public void backKeyLeavesContractPageThenOnlyHintsBeforeExit() throws Exception {
        login("1234", "1234");
        MainPage2 markets = main.mainPage.marketPage;
        main.mainPage.findViewById(R.id.mainpage_tab1).performClick();
        waitFor("market rows", () -> rows(markets).size() > 0);
        rows(markets).get(0).performClick();
        idle();
        assertEquals(2, main.currentPage);

        // onKeyDown returns true, so the back key is consumed rather than passed on.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertEquals(1, main.currentPage);
        assertEquals(View.VISIBLE, main.mainPage.getVisibility());
        // Leaving the contract page clears its global reference.
        assertNull(AppState.whMainPage);

        // one press only: a second one within 2 s would exit the process
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        // The first press on page 1 only shows a hint; the page stays and the activity is not
        // finishing.
        assertEquals("Press back again to exit", lastToast());
        assertEquals(1, main.currentPage);
        assertFalse(main.isFinishing());
    }

    /** The notice shows on the first login of the run only: not again when the trade connection logs in anew. */
    @Test
    public void noticeShowsOnceAndTradeConnectionReconnects() throws Exception {
        servers().trade().setNotice("公告: t5 测试公告");
        // noticeState is static; an earlier test may already have shown the notice.
        StockMain.noticeState = 0; // a new run
        try {
            login("1234", "1234");
            waitFor("notice", () -> noticeDialog() != null);
            AlertDialog notice = noticeDialog();
            assertEquals("Notice", shadowOf(notice).getTitle().toString());
            // The negative button dismisses the notice.
            notice.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertNull(noticeDialog());
            // The number of dialogs ever shown, to prove no new one appears after the reconnect.
            int shown = ShadowDialog.getShownDialogs().size();

            QuoteRequester old = main.tradeThread;
            // Closing the old thread's socket makes the trade connection log in again.
            old.socket.close();
            waitFor("trade reconnect", () -> AppState.tradeClient != null && AppState.tradeClient != old);
            // slowestIdleMs is the longest single idle; the reconnect must not run on the main
            // thread.
            assertTrue("the reconnect held up the main thread " + slowestIdleMs + " ms", slowestIdleMs < 1000);
            assertSame(main.tradeThread, AppState.tradeClient);
            TUserFund before = AppState.userFund;
            // the server sends the notice right after the login answer, before any funds answer
            waitFor("funds on the new connection", () -> AppState.userFund != before);
            assertNull("notice shown again", noticeDialog());
            assertEquals(shown, ShadowDialog.getShownDialogs().size());
            assertEquals("Connected", text(main.mainPage.accountPage.netStatusText));
        } finally {
            servers.trade().setNotice(null);
        }
    }

    /** app.xml with quote servers [live, unreachable, live]: a lost connection moves on, skipping the dead one, and wraps. */
    @Test
    public void lostQuoteConnectionMovesToNextQuoteServer() throws Exception {
        int closed = closedPort();
        // Two items after the first quote server: one on a closed port, then the live port again,
        // giving three servers at indices 0, 1 and 2.
        String xml = servers().config().appXml().replaceFirst("(<stockitem[^>]*/>)",
                "$1\n  <stockitem name=\"备用行情 1\" server=\"127.0.0.1\" port=\"" + closed + "\"/>"
                        + "\n  <stockitem name=\"备用行情 2\" server=\"127.0.0.1\" port=\"" + servers.getQuotePort() + "\"/>");
        // With quotePort 0 the start picks the first quote server of app.xml.
        AppState.quotePort = 0; // a new run: the first quote server of app.xml
        try {
            startWithAppXml(xml);
            assertEquals(3, AppState.quoteServers.size());
            ((EditText) find(R.id.login_username)).setText("1234");
            ((EditText) find(R.id.login_userpass)).setText("1234");
            click(R.id.login_link);
            waitFor("page 1", () -> main.currentPage == 1 && AppState.quoteClient != null);
            assertEquals(0, AppState.quoteServerIndex);

            QuoteRequester first = main.quoteThread;
            first.socket.close();
            waitFor("quote reconnect", () -> AppState.quoteClient != null && AppState.quoteClient != first);
            assertTrue("the reconnect held up the main thread " + slowestIdleMs + " ms", slowestIdleMs < 1000);
            // From index 0 the next is 1, which refuses, so the connection moves on to 2.
            assertEquals("skipped the unreachable server", 2, AppState.quoteServerIndex);
            assertEquals(servers.getQuotePort(), AppState.quotePort);
            // The quotes object before the reconnect, to see it replaced by the new connection's
            // data.
            Object quotes = AppState.quotes;
            waitFor("quotes on the new connection", () -> AppState.quotes != quotes);

            QuoteRequester second = main.quoteThread;
            second.socket.close();
            waitFor("second reconnect", () -> AppState.quoteClient != null && AppState.quoteClient != second);
            // After index 2, the last, the next server is index 0.
            assertEquals("wrapped to the first server", 0, AppState.quoteServerIndex);
            assertNotSame(second, main.quoteThread);
        } finally {
            AppState.quotePort = 0; // a later start takes the first quote server again
        }
    }

    // ---- helpers ----

    private static void setConfigUrl(String url) {
        // The start-up fetch and its retry read the configuration address from this preference.
        RuntimeEnvironment.getApplication().getSharedPreferences("Stock", 0).edit()
                .putString("config_url", url).commit();
    }

    /** Starts with this app.xml text (read from a file: address) and waits for the login dialog. */
    private void startWithAppXml(String xml) throws IOException {
        // Written to the test's own folder and read back through a file: URI.
        File f = tmp.newFile("app.xml");
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        startOnly(f.toURI().toString());
        waitFor("login dialog", () -> find(R.id.login_link) != null);
    }

    /** A port on 127.0.0.1 that nothing listens on. */
    private static int closedPort() throws IOException {
        // Binding port 0 on loopback takes a free port; the socket closes at the end of the try,
        // so the port returned has no listener.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /**
     * Polls until the newest dialog is an AlertDialog whose message is exactly this text, then
     * returns that dialog.
     */
    private static AlertDialog waitForAlert(String message) {
        waitFor("dialog " + message, () -> {
            Dialog d = topDialog();
            if (!(d instanceof AlertDialog)) {
                return false;
            }
            View m = d.findViewById(android.R.id.message);
            return m != null && message.equals(text(m));
        });
        return (AlertDialog) topDialog();
    }

    /** The showing dialog whose message is the trade server's notice, or null. */
    private static AlertDialog noticeDialog() {
        // Looks through every shown dialog, not only the newest, since other dialogs can open over
        // the notice; the text matched is the one set in the notice test.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                View m = d.findViewById(android.R.id.message);
                if (m != null && text(m).equals("公告: t5 测试公告")) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }

    /**
     * A view of the newest showing dialog that has it, else of the activity (find() looks only in
     * the newest dialog, which is gone once a picker over the login dialog closes).
     */
    private View view(int id) {
        // Newest first, skipping dismissed dialogs, so a closed picker's views are never returned.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (v != null) {
                return v;
            }
        }
        // No showing dialog has the view, so the activity's is used.
        return main.findViewById(id);
    }

    private void tap(int id) {
        View v = view(id);
        // Fails with the id when nothing has the view, instead of a NullPointerException.
        assertNotNull("no view " + id, v);
        v.performClick();
        idle();
    }

    private void chooseLanguage(int row) {
        // Opens the language list; its rows are the languages in order, and choosing one rebuilds
        // the login dialog, which the wait covers.
        tap(R.id.login_language);
        ViewGroup list = (ViewGroup) view(R.id.qh_select_codelist);
        list.getChildAt(row).performClick();
        idle();
        waitFor("login dialog", () -> view(R.id.login_link) != null);
    }

    private void pickTradeServer(int opener, int row) {
        // Opens the trade server list; exactly two rows are expected, one per trade server in the
        // calling test.
        tap(opener);
        ViewGroup list = (ViewGroup) view(R.id.qh_select_codelist);
        assertEquals(2, list.getChildCount());
        list.getChildAt(row).performClick();
        idle();
    }

    /** The quote rows the list shows. */
    private static List<View> rows(MainPage2 page) {
        // Children without a code view are left out, so only quote rows are returned, in display
        // order.
        List<View> out = new ArrayList<View>();
        for (int i = 0; i < page.quoteList.getChildCount(); i++) {
            View row = page.quoteList.getChildAt(i);
            if (row.findViewById(R.id.mainpage2_item_code) != null) {
                out.add(row);
            }
        }
        return out;
    }

    /**
     * Null when no visible row has this code, for example when it is on another page.
     */
    private static View rowOf(MainPage2 page, String code) {
        for (View row : rows(page)) {
            if (code.equals(text(row.findViewById(R.id.mainpage2_item_code)))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Codes in the order the list shows them.
     */
    private static List<String> codes(MainPage2 page) {
        List<String> out = new ArrayList<String>();
        for (View row : rows(page)) {
            out.add(text(row.findViewById(R.id.mainpage2_item_code)));
        }
        return out;
    }

    /**
     * Each price text is parsed as a double and in list order, so a non-numeric price fails the
     * test.
     */
    private static List<Double> prices(MainPage2 page) {
        List<Double> out = new ArrayList<Double>();
        for (View row : rows(page)) {
            out.add(Double.parseDouble(text(row.findViewById(R.id.mainpage2_item_price))));
        }
        return out;
    }
}
