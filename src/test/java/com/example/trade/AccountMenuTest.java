/*
 * Drives the app's account tab and system menu through a real StockMain under Robolectric, using
 * the inherited helpers to start, log in, click, and wait on the main looper for what the
 * background connections deliver. Each test logs in with a fixed account or one made by newAccount
 * on servers().trade(), taps views in the activity or in showing dialogs found by id, and checks
 * views, AppState fields, preferences, toasts and the next started activity. The private helpers
 * share no state apart from the static counter that keeps new login names distinct. Tests that
 * must begin without a trade login set login_mode to 1 in the served config and reset it to 0 once
 * the app is up.
 */
package com.example.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.example.camera.RegisterActivity;
import com.example.mystruct.QHMarket;
import com.example.trade.AppGlobals.AppState;
import com.example.zzktzb.QuoteRequester;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Issue 10: the account tab (MainPage4) and the system menu, through StockMain against the stand-ins. */
public class AccountMenuTest extends AppTestBase {

    /**
     * Static, so it keeps counting across every test in the class and each call to newAccount adds
     * a different suffix.
     */
    private static int accounts;

    /** A fresh account on the stand-in (login name, returned). */
    private static String newAccount(String pass, String fundPass) throws Exception {
        // The login name is the nanoTime remainder below 100000000 followed by the counter: for
        // example, a remainder of 12345678 with counter 0 gives "t10u123456780". The counter
        // separates two calls that land on the same remainder.
        String user = "t10u" + System.nanoTime() % 100000000 + "" + (accounts++);
        // The account gets both passwords; passing "" as the fund password makes an account with
        // none, which the pay-in test below relies on.
        servers().trade().createAccount(user, pass, fundPass, "t10");
        return user;
    }

    /** The newest showing dialog that holds a view with this id. */
    private static Dialog dialogWith(int id) {
        // The shown list can still hold dialogs that were dismissed, so each entry is checked with
        // isShowing before its views are searched.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The scan runs from newest to oldest, so when a menu is reopened and two dialogs carry
        // the same id, the most recent showing one is returned.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        // Null lets callers assert with a message, or lets waitFor poll until the dialog appears.
        return null;
    }

    private static void clickIn(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Runs the main looper for 20 ms so that handlers posted by the click have run before the
        // caller asserts.
        idle();
    }

    private static AlertDialog topAlert() {
        Dialog d = topDialog();
        // Only the newest showing dialog is looked at; if it is some other kind of dialog, the
        // result is null.
        return d instanceof AlertDialog ? (AlertDialog) d : null;
    }

    private void openMenu() {
        click(R.id.mainpage_menu);
        // The win/loss entry belongs to the menu dialog, so finding a showing dialog with it
        // proves the menu opened.
        assertNotNull("system menu", dialogWith(R.id.system_winlost));
    }

    private int rootColor(View page) {
        // The colour is read from the page's first child, not from the page itself; the cast works
        // only while that background is a plain ColorDrawable.
        View root = ((ViewGroup) page).getChildAt(0);
        return ((ColorDrawable) root.getBackground()).getColor();
    }

    private static String tr(String s) {
        // Expected texts pass through the app's own translation, so the assertions hold in
        // whatever language AppState is set to.
        return AppState.translate(s);
    }

    /** Starts with app.xml's login_mode 1: page 1 with quotes and no trade login. */
    private void startWithoutLogin() throws Exception {
        // The served config is changed before the activity starts, so onCreate reads login_mode 1
        // and opens page 1 without the login dialog.
        servers().config().set("login_mode", "1");
        try {
            startOnly(servers.appXmlUrl());
            waitFor("page 1 without login", () -> main.currentPage == 1);
        } finally {
            servers.config().set("login_mode", "0");
        }
    }

    // ---- job 1: the account page ----

    @Test
    public void accountPageShowsTheAccountAndOpensEachEntry() throws Exception {
        login("1234", "1234");
        click(R.id.mainpage_user);
        MainPage4 page = main.mainPage.accountPage;
        // With a trade login, the header's user button switches straight to tab 3 instead of
        // asking for a login.
        assertEquals(3, main.mainPage.currentTab);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.VISIBLE, page.login2Layout.getVisibility());
        assertEquals("1234", text(page.userIdText));
        assertEquals("演示用户", text(page.userNickText));
        // Funds are shown with two decimals after "$ ". For example, a UserFunds of 1000.5 reads
        // "$ 1000.50".
        assertEquals(String.format("$ %.2f", AppState.userFund.UserFunds), text(page.fundsText));
        assertEquals("V" + AppState.version, text(page.findViewById(R.id.mainpage5_version)));
        assertEquals(tr("已连接"), text(page.netStatusText));
        // Only the seconds suffix is checked, because the count itself changes over time.
        assertTrue(text(page.timesText), text(page.timesText).endsWith(" 秒"));

        page.findViewById(R.id.mainpage5_payin).performClick();
        // getNextStartedActivity takes the oldest intent not yet read, so each check here consumes
        // the intent from the click just before it.
        assertEquals(gp_tradepayin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.mainpage5_payout).performClick();
        assertEquals(gp_tradepayout.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.mainpage5_zzlist).performClick();
        assertEquals(gp_tradebank.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        page.findViewById(R.id.mainpage5_userinfo).performClick();
        // The user info dialog is recognised by its OK button, which also closes it.
        Dialog info = dialogWith(R.id.system_ok);
        assertNotNull("user info", info);
        clickIn(info, R.id.system_ok);
        assertFalse(info.isShowing());

        page.findViewById(R.id.mainpage5_pass).performClick();
        Dialog pass = dialogWith(R.id.m_curpass);
        assertNotNull("change password", pass);
        // The password dialog's cancel button closes it without any request.
        clickIn(pass, R.id.zz_cancel);
        assertFalse(pass.isShowing());

        page.findViewById(R.id.mainpage5_exit).performClick();
        AlertDialog exit = topAlert();
        assertNotNull("exit prompt", exit);
        assertEquals(tr("您确定要退出吗?"), shadowOf(exit).getMessage().toString());
        // The negative button of the exit prompt dismisses it and leaves the activity running, as
        // the isFinishing check shows.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void withoutTradeLoginTheAccountEntriesAskForLoginThenShowTheAccount() throws Exception {
        // Empty fund password: later, once logged in, pay-in treats the account as incomplete.
        String user = newAccount("pw1", "");
        startWithoutLogin();
        // Before a trade login, the fourth tab is labelled as a login entry rather than as the
        // account.
        assertEquals(tr("登录"), text(main.mainPage.tabLabels[3]));
        click(R.id.mainpage_tab3);
        MainPage4 page = main.mainPage.accountPage;
        assertEquals(View.VISIBLE, page.login1Layout.getVisibility());
        assertEquals(View.GONE, page.login2Layout.getVisibility());
        assertEquals(tr("已断开"), text(page.netStatusText));
        // With no userFund, the funds line shows the zero amount in the same "$ %.2f" form.
        assertEquals("$ 0.00", text(page.fundsText));

        // an entry that needs the trade login asks for it instead; back closes that
        page.findViewById(R.id.mainpage5_payin).performClick();
        idle();
        // No intent was started, so pay-in was blocked; the login dialog shown instead is the
        // proof that it asked for a login.
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog login = dialogWith(R.id.login_link);
        assertNotNull("login dialog", login);
        clickIn(login, R.id.select_back);
        assertFalse(login.isShowing());

        // the header's user button logs in, then the account tab shows the account
        click(R.id.mainpage_user);
        Dialog login2 = dialogWith(R.id.login_link);
        assertNotNull("login dialog", login2);
        ((EditText) login2.findViewById(R.id.login_username)).setText(user);
        ((EditText) login2.findViewById(R.id.login_userpass)).setText("pw1");
        clickIn(login2, R.id.login_link);
        // Polls until both account objects have arrived and the login dialog has closed, because
        // the login finishes on a background connection.
        waitFor("trade login", () -> AppState.userInfo != null && AppState.userFund != null && !login2.isShowing());
        // The account tab is still selected after the login.
        assertEquals(3, main.mainPage.currentTab);
        assertEquals(View.VISIBLE, page.login2Layout.getVisibility());
        assertEquals(user, text(page.userIdText));
        assertEquals(tr("已连接"), text(page.netStatusText));
        assertEquals(tr("我的"), text(main.mainPage.tabLabels[3]));

        // no fund password yet: pay-in opens the registration form to complete the account
        page.findViewById(R.id.mainpage5_payin).performClick();
        // With no fund password, pay-in starts RegisterActivity instead of the pay-in screen, and
        // sets the registerOpened flag.
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppState.registerOpened);
    }

    @Test
    public void payOutWithoutIdNumberOpensRegistrationWhilePayInOpens() throws Exception {
        String user = newAccount("pw2", "fp2");
        login(user, "pw2");
        click(R.id.mainpage_user);
        MainPage4 page = main.mainPage.accountPage;
        // The flag is cleared first, so the assertFalse after pay-in shows that pay-in did not set
        // it.
        AppState.registerOpened = false;
        page.findViewById(R.id.mainpage5_payin).performClick();
        assertEquals(gp_tradepayin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppState.registerOpened);
        // newAccount gives this account passwords only, so pay-out finds no id number and opens
        // registration, while pay-in goes through.
        page.findViewById(R.id.mainpage5_payout).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppState.registerOpened);
    }

    // ---- job 2: the system menu ----

    @Test
    public void systemMenuSwitchesSkinTradeModeLanguageAndOpensRegister() throws Exception {
        login("1234", "1234");
        click(R.id.mainpage_user);
        // The default skin's colour is captured here and later checked to be opaque white.
        int white = rootColor(main.mainPage.accountPage);

        openMenu();
        // Choosing the black skin stores show_mode 0 and rebuilds the page; the checks below show
        // the rebuilt account page is still on page 1, visible and filled.
        clickIn(dialogWith(R.id.w_qh_black), R.id.w_qh_black);
        assertEquals(0, AppState.prefs.getInt("show_mode", -1));
        assertEquals(1, main.currentPage);
        assertEquals(0xFF101010, rootColor(main.mainPage.accountPage));
        assertEquals(View.VISIBLE, main.mainPage.accountPage.getVisibility());
        assertEquals("1234", text(main.mainPage.accountPage.userIdText));
        // the rebuilt account page shows the connection's state
        assertEquals(tr("已连接"), text(main.mainPage.accountPage.netStatusText));
        openMenu();
        clickIn(dialogWith(R.id.w_qh_white), R.id.w_qh_white);
        assertEquals(1, AppState.prefs.getInt("show_mode", -1));
        // Switching back to white (show_mode 1) restores the colour captured at the start.
        assertEquals(white, rootColor(main.mainPage.accountPage));
        assertEquals(0xFFFFFFFF, white);

        openMenu();
        clickIn(dialogWith(R.id.w_qh_trade2), R.id.w_qh_trade2);
        // Trade mode 2 is stored as trade_mode 2 and shows pc2Panel on the contract page's fifth
        // panel.
        assertEquals(2, AppState.prefs.getInt("trade_mode", -1));
        assertEquals(View.VISIBLE, main.whPage.mPanel5.pc2Panel.getVisibility());
        openMenu();
        clickIn(dialogWith(R.id.w_qh_trade1), R.id.w_qh_trade1);
        assertEquals(1, AppState.prefs.getInt("trade_mode", -1));
        // Trade mode 1 shows modeBoard and hides pc2Panel again.
        assertEquals(View.VISIBLE, main.whPage.mPanel5.modeBoard.getVisibility());
        assertEquals(View.GONE, main.whPage.mPanel5.pc2Panel.getVisibility());

        openMenu();
        clickIn(dialogWith(R.id.system_register), R.id.system_register);
        Dialog web = dialogWith(R.id.qh_url_reg_web);
        assertNotNull("register page", web);
        // The register entry opens a web view dialog that loads AppState.newRegLink; its back
        // button closes it.
        assertEquals(AppState.newRegLink, shadowOf((android.webkit.WebView) web.findViewById(R.id.qh_url_reg_web)).getLastLoadedUrl());
        clickIn(web, R.id.qh_url_reg_back);
        assertFalse(web.isShowing());

        openMenu();
        clickIn(dialogWith(R.id.system_lang), R.id.system_lang);
        Dialog lang = dialogWith(R.id.qh_select_codelist);
        LinearLayout rows = (LinearLayout) lang.findViewById(R.id.qh_select_codelist);
        // The language dialog has one row per entry of languageList, numbered from "1. ".
        assertEquals(AppState.languageList.size(), rows.getChildCount());
        assertEquals("1. 简体中文", text(rows.getChildAt(0)));
        String before = AppState.language;
        // References to both clients are kept so that identity checks can tell a reconnection from
        // a connection that went on.
        QuoteRequester quote = AppState.quoteClient;
        QuoteRequester trade = AppState.tradeClient;
        rows.getChildAt(0).performClick();
        idle();
        // Row 0 stores "zh_cn" under the "Language" key, and the tab label changes with it.
        assertEquals("zh_cn", AppState.prefs.getString("Language", ""));
        // The raw literal is expected here because the chosen language shows these texts as they
        // are written.
        assertEquals("我的", text(main.mainPage.tabLabels[3]));
        // after login the pick stays on page 1: no login dialog; the trade connection logs in
        // again in the new language and the quote connection goes on
        assertEquals(1, main.currentPage);
        assertNull(find(R.id.login_link));
        // A new trade client object proves the trade connection logged in again after the language
        // change.
        waitFor("trade login in the new language", () -> AppState.tradeClient != null && AppState.tradeClient != trade);
        // The quote client is the same object and still connected, so only the trade side was
        // redone.
        assertSame(quote, AppState.quoteClient);
        assertTrue(quote.connected);
        assertNull(find(R.id.login_link));
        assertEquals("已连接", text(main.mainPage.accountPage.netStatusText));
        // back to the language the run started in
        openMenu();
        clickIn(dialogWith(R.id.system_lang), R.id.system_lang);
        lang = dialogWith(R.id.qh_select_codelist);
        ((LinearLayout) lang.findViewById(R.id.qh_select_codelist)).getChildAt(1).performClick();
        idle();
        assertEquals(before, AppState.language);
        // Waits for the trade client to exist again after the change back.
        waitFor("trade login again", () -> AppState.tradeClient != null);
    }

    @Test
    public void selectContractFiltersByMarketTabAndOpensTheTappedContract() throws Exception {
        login("1234", "1234");
        // Contracts and quotes must have arrived first, or the selection list would have no rows.
        waitFor("contracts", () -> AppState.contractMap.size() > 0 && AppState.quotes != null);
        openMenu();
        clickIn(dialogWith(R.id.system_select_code), R.id.system_select_code);
        Dialog d = dialogWith(R.id.qh_select_codelist);
        LinearLayout list = (LinearLayout) d.findViewById(R.id.qh_select_codelist);
        assertTrue(list.getChildCount() > 0);
        WH_mainpage wh = main.whPage;
        // a market past the four tabs is picked from the board that "more" opens
        View board = d.findViewById(R.id.qh_select_markboard);
        int last = AppState.marketList.size() - 1;
        // At least five markets are needed, so the last one lies beyond the four tab buttons.
        assertTrue(last >= 4);
        // The "more" view of the contract page opens the market board inside the selection dialog,
        // which shows that the dialog follows the page's market tabs.
        wh.mLayOthers.performClick();
        assertEquals(View.VISIBLE, board.getVisibility());
        ((LinearLayout) d.findViewById(R.id.qh_select_marklist)).getChildAt(last).performClick();
        assertEquals(View.GONE, board.getVisibility());
        // Picking a row on the board closes it, sets marketId to that row's index, and refilters
        // the list.
        assertEquals(last, wh.marketId);
        assertOnlyMarket(list, AppState.marketList.get(last).port);

        // Tab button 2 selects market index 2 directly, with no board.
        wh.mMenuBut.get(2).performClick();
        idle();
        assertEquals(2, wh.marketId);
        assertOnlyMarket(list, AppState.marketList.get(2).port);
        View row = list.getChildAt(list.getChildCount() - 1);
        // Each row's tag is an index into mQuoteWholes, which gives the contract code that the
        // row's text must contain.
        String code = wh.mQuoteWholes[(Integer) row.getTag()].ContractNoId;
        assertTrue(text(row), text(row).contains(code));
        row.performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals(2, main.currentPage);
        // Tapping a row closes the dialog, opens page 2 on that contract, and registers the page
        // in AppState.whMainPage.
        assertEquals(code, wh.contractNo);
        assertEquals(wh, AppState.whMainPage);
        // The back key returns to page 1 and clears AppState.whMainPage.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, main.currentPage);
        assertNull(AppState.whMainPage);
    }

    /**
     * Each row is checked: its Integer tag indexes mQuoteWholes, and that quote's market must
     * equal the given port.
     */
    private void assertOnlyMarket(LinearLayout list, int market) {
        // An empty list fails here, so a filter that drops every row cannot pass.
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            int q = (Integer) list.getChildAt(i).getTag();
            assertEquals(market, main.whPage.mQuoteWholes[q].market);
        }
    }

    // ---- job 3: change password ----

    @Test
    public void changeTradePasswordThenTheAppLogsInWithTheNewOne() throws Exception {
        String user = newAccount("old3", "fund3");
        login(user, "old3");
        click(R.id.mainpage_user);
        main.mainPage.accountPage.findViewById(R.id.mainpage5_pass).performClick();
        Dialog d = dialogWith(R.id.m_curpass);
        ((EditText) d.findViewById(R.id.m_curpass)).setText("old3");
        ((EditText) d.findViewById(R.id.m_newpass)).setText("new3");
        ((EditText) d.findViewById(R.id.m_repass)).setText("new3");
        // OK with valid fields closes the form and raises a confirmation alert; the request is
        // sent only when the positive button is pressed.
        clickIn(d, R.id.zz_ok);
        assertFalse(d.isShowing());
        AlertDialog confirm = topAlert();
        assertEquals(tr("您确定要修改交易密码吗?"), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stored trade password changes only when the reply arrives, so the test polls for it.
        waitFor("ReUserPass", () -> "new3".equals(AppState.userInfo.UserPass));
        assertEquals(tr("交易密码修改完成"), lastToast());

        // the connection drops: the app logs in again by itself, now with the new password
        Object old = main.tradeThread;
        // Shutting down the trade thread simulates a dropped connection; the client is cleared and
        // the status shows disconnected.
        main.tradeThread.shutdown();
        waitFor("disconnected", () -> AppState.tradeClient == null);
        assertEquals(tr("已断开"), text(main.mainPage.accountPage.netStatusText));
        waitFor("logged in again", () -> AppState.tradeClient != null && AppState.tradeClient != old
                && text(main.mainPage.accountPage.netStatusText).equals(tr("已连接")));
        // The same user is logged in again after the reconnection.
        assertEquals(user, AppState.userInfo.UserName);
    }

    @Test
    public void changePasswordChecksEachFieldAndTheFundPasswordAgainstItsOwn() throws Exception {
        String user = newAccount("old4", "fund4");
        login(user, "old4");
        openMenu();
        // The menu's change-password entry opens the same dialog as the account page's entry.
        clickIn(dialogWith(R.id.system_changepass), R.id.system_changepass);
        Dialog d = dialogWith(R.id.m_curpass);
        EditText cur = (EditText) d.findViewById(R.id.m_curpass);
        EditText nw = (EditText) d.findViewById(R.id.m_newpass);
        EditText re = (EditText) d.findViewById(R.id.m_repass);
        // Each row holds the current, new and repeated password and the expected toast. The rows
        // fail one check at a time, in order: for example, {"old4", "a", "b"} passes the first
        // four checks and stops on the mismatch.
        String[][] cases = {
            {"", "a", "a", "请输入当前密码"},
            {"fund4", "a", "a", "当前密码错误"},
            {"old4", "", "a", "请输入新密码"},
            {"old4", "a", "", "请输入确认新密码"},
            {"old4", "a", "b", "两次新密码不相同"},
        };
        for (String[] c : cases) {
            cur.setText(c[0]);
            nw.setText(c[1]);
            re.setText(c[2]);
            clickIn(d, R.id.zz_ok);
            assertEquals(c[3], tr(c[3]), lastToast());
            // Every failed check leaves the dialog open so the user can correct the fields.
            assertTrue(d.isShowing());
        }
        // the fund password is checked against the fund password, not the trade one
        ((RadioButton) d.findViewById(R.id.qh_dan_r1)).setChecked(true);
        cur.setText("old4");
        nw.setText("f2");
        re.setText("f2");
        clickIn(d, R.id.zz_ok);
        assertEquals(tr("当前密码错误"), lastToast());
        // Only the current field changes; the new and repeated fields still hold "f2".
        cur.setText("fund4");
        clickIn(d, R.id.zz_ok);
        AlertDialog confirm = topAlert();
        assertEquals(tr("您确定要修改资金密码吗?"), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("ReUserPass", () -> "f2".equals(AppState.userInfo.safe_pass));
        assertEquals(tr("资金密码修改完成"), lastToast());
        // Changing the fund password leaves the trade password as it was.
        assertEquals("old4", AppState.userInfo.UserPass);
    }

    // ---- job 4: take-profit and stop-loss settings ----

    @Test
    public void winLostSettingsStepSaveAndComeBackAsUserSet() throws Exception {
        String user = newAccount("pw5", "fp5");
        login(user, "pw5");
        // Two markets are needed because the test sets a value on one row and a different value on
        // another.
        waitFor("markets", () -> AppState.markets.size() > 1);
        openMenu();
        clickIn(dialogWith(R.id.system_winlost), R.id.system_winlost);
        Dialog d = dialogWith(R.id.qh_userset_list);
        LinearLayout rows = (LinearLayout) d.findViewById(R.id.qh_userset_list);
        assertEquals(AppState.markets.size(), rows.getChildCount());
        QHMarket m0 = (QHMarket) AppState.markets.get(0);
        QHMarket m1 = (QHMarket) AppState.markets.get(1);
        View r0 = rows.getChildAt(0);
        View r1 = rows.getChildAt(1);
        r0.findViewById(R.id.qh_win_p).performClick();
        r0.findViewById(R.id.qh_win_p).performClick();
        r0.findViewById(R.id.qh_win_p).performClick();
        // Three plus steps and one minus step from zero leave 2 × miniprice. For example, a
        // miniprice of 0.5 with digit 1 reads "1.0".
        r0.findViewById(R.id.qh_win_m).performClick();
        r1.findViewById(R.id.qh_lost_p).performClick();
        // Values are formatted with each market's own digit count, as the dialog shows them.
        String win = String.format("%." + m0.digit + "f", 2 * m0.miniprice);
        String loss = String.format("%." + m1.digit + "f", m1.miniprice);
        assertEquals(win, text(r0.findViewById(R.id.hq_win_num)));
        assertEquals(loss, text(r1.findViewById(R.id.hq_lost_num)));
        // a lone "." is no value: it steps from 0 and is not saved
        EditText dot = r1.findViewById(R.id.hq_win_num);
        dot.setText(".");
        r1.findViewById(R.id.qh_win_m).performClick();
        // A lone "." counts as zero, and a minus step from zero stays at zero, formatted with the
        // market's digits.
        assertEquals(String.format("%." + m1.digit + "f", 0.0), text(dot));
        // The "." is entered again before OK, so that row's win value is not saved; that is why
        // each map ends with exactly one entry.
        dot.setText(".");
        clickIn(d, R.id.qh_win_ok);
        assertFalse(d.isShowing());
        waitFor("UserSet", () -> AppState.fcSettings.size() == 1 && AppState.kcSettings.size() == 1);
        // Saved values are keyed by the market id: fcSettings holds the win values and kcSettings
        // holds the loss values.
        assertEquals(Double.parseDouble(win), (Double) AppState.fcSettings.get(m0.id), 1e-9);
        assertEquals(Double.parseDouble(loss), (Double) AppState.kcSettings.get(m1.id), 1e-9);

        // opened again, the dialog shows the saved values
        openMenu();
        clickIn(dialogWith(R.id.system_winlost), R.id.system_winlost);
        d = dialogWith(R.id.qh_userset_list);
        rows = (LinearLayout) d.findViewById(R.id.qh_userset_list);
        // On reopening, the rows are filled from the saved maps.
        assertEquals(win, text(rows.getChildAt(0).findViewById(R.id.hq_win_num)));
        assertEquals(loss, text(rows.getChildAt(1).findViewById(R.id.hq_lost_num)));
    }

    @Test
    public void winLostResetToZeroClearsTheSettingsAndStepsStopAtZero() throws Exception {
        String user = newAccount("pw6", "fp6");
        login(user, "pw6");
        waitFor("markets", () -> AppState.markets.size() > 0);
        openMenu();
        clickIn(dialogWith(R.id.system_winlost), R.id.system_winlost);
        Dialog d = dialogWith(R.id.qh_userset_list);
        View r0 = ((LinearLayout) d.findViewById(R.id.qh_userset_list)).getChildAt(0);
        QHMarket m0 = (QHMarket) AppState.markets.get(0);
        String zero = String.format("%." + m0.digit + "f", 0.0);
        // Stepping down from zero stays at zero.
        r0.findViewById(R.id.qh_lost_m).performClick();
        assertEquals(zero, text(r0.findViewById(R.id.hq_lost_num)));
        // One plus step gives a nonzero loss, so there is something to save and then clear.
        r0.findViewById(R.id.qh_lost_p).performClick();
        clickIn(d, R.id.qh_win_ok);
        waitFor("saved", () -> AppState.kcSettings.size() == 1);

        openMenu();
        clickIn(dialogWith(R.id.system_winlost), R.id.system_winlost);
        d = dialogWith(R.id.qh_userset_list);
        // Reset sets every field to zero; the row is then looked up again to read the value.
        clickIn(d, R.id.qh_win_reset);
        r0 = ((LinearLayout) d.findViewById(R.id.qh_userset_list)).getChildAt(0);
        assertEquals(zero, text(r0.findViewById(R.id.hq_lost_num)));
        clickIn(d, R.id.qh_win_ok);
        // Saving all zeros removes the entries instead of storing zero, so both maps end up empty.
        waitFor("cleared", () -> AppState.kcSettings.isEmpty() && AppState.fcSettings.isEmpty());
    }

    @Test
    public void winLostFromTheMenuWithoutLoginOpensOnceTheMarketsArrive() throws Exception {
        String user = newAccount("pw7", "fp7");
        startWithoutLogin();
        openMenu();
        // Without a trade login, the win/loss entry first asks for a login.
        clickIn(dialogWith(R.id.system_winlost), R.id.system_winlost);
        Dialog login = dialogWith(R.id.login_link);
        assertNotNull("login dialog", login);
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_userpass)).setText("pw7");
        clickIn(login, R.id.login_link);
        // After the login, the win/loss dialog opens by itself once the markets have arrived, so
        // the test polls for it.
        waitFor("win/loss dialog", () -> dialogWith(R.id.qh_userset_list) != null);
        assertFalse(login.isShowing());
        LinearLayout rows = (LinearLayout) dialogWith(R.id.qh_userset_list).findViewById(R.id.qh_userset_list);
        assertTrue(AppState.markets.size() > 0);
        // The dialog has one row per market.
        assertEquals(AppState.markets.size(), rows.getChildCount());
    }

    // ---- job 5: user info ----

    @Test
    public void userInfoShowsTheAccountData() throws Exception {
        login("1234", "1234");
        // The status bar colour is recorded to check that showing and closing the info dialog
        // leaves it unchanged.
        int before = AppState.statusBarColor;
        openMenu();
        clickIn(dialogWith(R.id.system_userinfo), R.id.system_userinfo);
        Dialog d = dialogWith(R.id.system_ok);
        // The info dialog's text lines use the same ids as the menu entries, so each id here reads
        // an account field, not a button.
        assertEquals(tr("账号:  1234"), text(d.findViewById(R.id.system_register)));
        assertEquals(tr("姓名:  演示用户"), text(d.findViewById(R.id.system_changepass)));
        assertEquals(tr("身份证号码:  110101199001011234"), text(d.findViewById(R.id.system_winlost)));
        assertEquals(tr("开户行名称:  模拟银行"), text(d.findViewById(R.id.system_select_code)));
        assertEquals(tr("银行卡号:  6222000012345678"), text(d.findViewById(R.id.system_userinfo)));
        clickIn(d, R.id.system_ok);
        assertFalse(d.isShowing());
        assertEquals(before, AppState.statusBarColor);
    }

    // ---- job 6: call service ----

    @Test
    public void callServiceDialsTheServerTelOfAppXml() throws Exception {
        // start() stops at the login dialog; no login is needed to call the service.
        start();
        // callService is called directly on the activity rather than through a view.
        main.callService();
        Intent call = shadowOf(main).getNextStartedActivity();
        // the dialer, which needs no call permission
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The number comes from the server tel of the served app.xml.
        assertEquals("tel:4000000000", call.getDataString());
    }
}
