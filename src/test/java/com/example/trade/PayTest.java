/*
 * Drives the account page's money screens through the running app against the servers behind the
 * test base: online and offline deposits, withdrawals, the pay log, and the registration web
 * dialog. Each test first makes a fresh account on the trade server, logs in, and waits until the
 * pay settings (pay URL, bank info, exchange rate) have arrived, because every expected amount is
 * computed from them. Pages are opened by clicking account buttons; the activity each click starts
 * is then built by hand from the started intent. The looper is idled after each click, and waits
 * poll for server-driven changes such as credited funds.
 */
package com.example.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.example.camera.RegisterActivity;
import com.example.mystruct.JniStruct;
import com.example.mystruct.QHBankItem;
import com.example.trade.AppGlobals.AppState;
import com.example.trade.AppGlobals.MessageType;
import com.example.zzktzb.QuoteRequester;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Issue 11: deposits (online and offline), withdrawals, the pay log and the in-app web page, opened
 * from the account page as the program opens them, against the stand-in servers.
 */
public class PayTest extends AppTestBase {
    /**
     * Fund password every test account is created with; the refusal tests use "1111" as the wrong
     * one.
     */
    private static final String FUND_PASS = "8888";
    /**
     * Static, so it keeps counting across tests; it keeps two accounts made in the same
     * millisecond apart.
     */
    private static int seq;
    /**
     * Name of the most recently made account, which the deposit pages are expected to show as the
     * user id.
     */
    private String user;

    // ---- the five jobs ----

    @Test
    public void onlineDepositOpensStandInPayPageInWebAndCreditsFunds() throws Exception {
        // Opening funds of 0, so the deposit credited later is the account's whole balance.
        int id = loginNewAccount(0);
        gp_tradepayin pay = openFromAccount(R.id.mainpage5_payin, gp_tradepayin.class);
        assertEquals(user, text(pay.userIdView));
        pay.passwordInput.setText(FUND_PASS);
        // Three decimals typed; the next line shows the field cuts to two, 700.125 becoming
        // 700.12, not rounding up.
        pay.fundsInput.setText("700.125");
        // the funds field keeps two decimals and shows the dollars at the server's rate
        assertEquals("700.12", pay.fundsInput.getText().toString());
        // Expected dollar text divides by the rate the server sent, so it is only right after
        // loginAndWaitForPaySettings has seen a rate other than 1.0.
        assertEquals("=" + String.format("%.2f", 700.12 / AppState.exchangeRate) + AppState.translate("美元"),
                text(pay.usdView));
        pay.findViewById(R.id.tradepayin_bs0).performClick();
        idle();
        // the stand-in offers both: an online gateway (PayUrl) and offline accounts (BANKINFO)
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button is the online choice; negative is the offline one, as offlinePage
        // uses.
        choice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // The app starts the web activity from main, so the intent is taken from main's shadow and
        // built here.
        web page = buildStarted(shadowOf(main).getNextStartedActivity(), web.class);
        String url = shadowOf(page.webView).getLastLoadedUrl();
        // The funds in the URL are the cut value 700.12 and member_id is the new account's id.
        assertEquals(AppState.payUrl + "?pay=4&funds=700.12&bank=ccb&member_id=" + id, url);
        // Both inputs are expected empty once the pay page is opened.
        assertEquals("", pay.passwordInput.getText().toString());
        assertEquals("", pay.fundsInput.getText().toString());

        // The page's confirm link stays in the WebView; the WebView's fetches are made here.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(httpGet(url));
        // Fails if the returned page holds no href at all.
        assertTrue(link.find());
        // Resolves a relative link against the pay URL, the way the browser would.
        String confirm = new URL(new URL(url), link.group(1)).toString();
        // True means the app's WebViewClient keeps the link inside its own WebView, and the next
        // line checks it loaded there.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, confirm));
        assertEquals(confirm, shadowOf(page.webView).getLastLoadedUrl());
        // The WebView in tests fetches nothing, so the confirm request is made by hand to make the
        // server credit the deposit.
        httpGet(confirm);
        // With a rate of 7.20, 700.12 / 7.20 = 97.2388..., rounded by usdOf to 97.24.
        double usd = usdOf(700.12);
        // Tolerance of half a cent absorbs floating error in the credited balance.
        waitFor("deposit credited", () -> Math.abs(AppState.userFund.UserFunds - usd) < 0.005);
        assertEquals(String.format("$ %.2f", usd), text(main.mainPage.accountPage.fundsText));

        // back walks the page history, then closes the page
        shadowOf(page.webView).setCanGoBack(true);
        // This page's key listener acts on ACTION_DOWN; the dialog test below uses ACTION_UP.
        assertTrue(pressBack(page.webView, KeyEvent.ACTION_DOWN));
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        shadowOf(page.webView).setCanGoBack(false);
        // With no history the listener returns false, leaving the key to the activity, which the
        // next line feeds directly.
        assertFalse(pressBack(page.webView, KeyEvent.ACTION_DOWN));
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }

    @Test
    public void offlineDepositShowsStandInAccountsSavesQrAndSubmitsPayFunds() throws Exception {
        // The returned id feeds the expected bank number and pay address below.
        int id = loginNewAccount(0);
        gp_tradepayin2 off = offlinePage("500");

        JSONObject info = AppState.bankInfo;
        // Empty language or one containing "zh_" picks BankInfo2 for the bank name; any other
        // picks BankInfo3.
        String nameKey = AppState.language.isEmpty() || AppState.language.contains("zh_") ? "BankInfo2" : "BankInfo3";
        assertEquals(info.getString(nameKey), text(off.bankNameView));
        // Only the last four digits of the id appear: id 12345 gives "6222 0200 0000 2345", id 7
        // gives "...0007".
        assertEquals(String.format("6222 0200 0000 %04d", id % 10000), text(off.bankNoView));
        assertEquals("pay-" + id + "@stand-in", text(off.zfbNoView));
        assertEquals(info.getString("BankInfo8"), text(off.findViewById(R.id.tradepayin_page3_addr_no)));
        assertEquals(user, text(off.userIdView));
        // The order id is expected as exactly twenty digits.
        assertTrue(text(off.orderIdView).matches("\\d{20}"));
        // Page 0 (bank) shows the amount with the yuan sign; page 3 below shows it with a dollar
        // sign.
        assertEquals("￥500", text(off.fundsText));
        // bank first; the stand-in has no WeChat picture and no second/third USDT page
        assertEquals(0, off.selectedIndex);
        assertEquals(View.VISIBLE, off.findViewById(R.id.tradepayin_page0).getVisibility());
        assertEquals(View.GONE, off.findViewById(R.id.qh_payin_mk2).getVisibility());
        assertEquals(View.GONE, off.findViewById(R.id.qh_payin_mk4).getVisibility());

        off.findViewById(R.id.tradepayin_copy_bankno).performClick();
        ClipboardManager clip = (ClipboardManager) off.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button must put exactly the shown bank number on the clipboard.
        assertEquals(text(off.bankNoView), clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(AppState.translate("已复制粘贴板"), lastToast());

        off.findViewById(R.id.qh_payin_mk3).performClick();
        // mk3 selects index 3, which swaps page0 out and page3 in.
        assertEquals(3, off.selectedIndex);
        assertEquals("$ 500", text(off.fundsText));
        assertEquals(View.GONE, off.findViewById(R.id.tradepayin_page0).getVisibility());
        assertEquals(View.VISIBLE, off.findViewById(R.id.tradepayin_page3).getVisibility());

        // the QR picture: storage permission first, then the picture goes to the gallery
        // (the gallery here: the activity's first MediaStore row; its bytes are kept in memory)
        ShadowContentResolver resolver = shadowOf(off.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The first inserted image row gets id 1, so its output stream is captured in memory
        // instead of written anywhere.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
        off.findViewById(R.id.tradepayin_page3_pic).performClick();
        // Nothing is saved before permission is granted; the click only asks for it.
        assertEquals(0, saved.size());
        String[] asked = shadowOf(off).getLastRequestedPermission().requestedPermissions;
        // The page must request with code 85, the same code fed back in the result below.
        assertEquals(85, shadowOf(off).getLastRequestedPermission().requestCode);
        // Granting on the application matters because the page may check permission again when the
        // result comes back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Two grant results, one per requested permission, as the page asked for two.
        off.onRequestPermissionsResult(85, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(AppState.translate("图片已保存到相册"), lastToast());
        assertEquals("pay_" + off.orderNo + "_3.png",
                resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        byte[] png = saved.toByteArray();
        // Bytes 1 to 3 of any PNG file spell "PNG", so this shows real PNG data was written.
        assertTrue(png.length > 8 && png[1] == 'P' && png[2] == 'N' && png[3] == 'G');

        // the request is JSON whatever the account text holds (here a quote and a backslash)
        AppState.bankInfo.put("BankInfo8", "T\"x\\y");
        off.findViewById(R.id.gp_tradepayin_ok).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppState.translate("我已通过USDT充值 500 USDT?"),
                shadowOf(confirm).getMessage().toString());
        QuoteRequester conn = AppState.tradeClient;
        // Never started, so frames queued on it stay in sendQueue where the test can read them.
        QuoteRequester capture = new QuoteRequester("127.0.0.1", 0, null);
        // Swapped in just for the confirm click, so the submit request lands in the capture queue.
        AppState.tradeClient = capture;
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Restored before forwarding, so later sends go over the real connection again.
        AppState.tradeClient = conn;
        String request = null;
        for (Object frame; (frame = capture.sendQueue.poll()) != null; ) {
            // Every captured frame is forwarded to the real connection, so the server still
            // records the deposit.
            conn.sendQueue.offer((byte[]) frame);
            String text = frameText((byte[]) frame);
            // Only JSON frames are kept; the last one starting with "{" is taken as the request.
            if (text.startsWith("{")) {
                request = text;
            }
        }
        // The msg field carries the wallet label joined to the account text, quote and backslash
        // intact after parsing.
        assertEquals("USDT钱包:T\"x\\y", new JSONObject(request).getString("msg"));
        assertTrue(off.isFinishing());
        assertEquals(AppState.translate("申请提交成功"), lastToast());
        // the stand-in records the deposit as pending and approves it a few seconds later
        double usd = usdOf(500);
        // Approval is delayed on the server side, so this waits instead of asserting at once.
        waitFor("deposit approved", () -> Math.abs(AppState.userFund.UserFunds - usd) < 0.005);
    }

    /** A payment picture that does not decode leaves its row and copy button working. */
    @Test
    public void offlineRowWithAnUnreadablePictureStillCopiesItsAccount() throws Exception {
        loginNewAccount(0);
        // Called only so the pay settings are fetched; the page it returns is not used.
        offlinePage("500");
        // the page again, with account settings whose picture (one base64 character) is none
        AppState.bankInfo.put("pic1", "A");
        // Built directly with no intent; the page must still set up from AppState alone.
        gp_tradepayin2 off = Robolectric.buildActivity(gp_tradepayin2.class).setup().get();
        off.findViewById(R.id.qh_payin_mk1).performClick();
        assertEquals(1, off.selectedIndex);
        // Passing means the bad picture did not stop row 1's copy button from working.
        off.findViewById(R.id.tradepayin_copy_zfb).performClick();
        assertEquals(AppState.translate("已复制粘贴板"), lastToast());
    }

    @Test
    public void withdrawalSendsUserDrawAndFundsDrop() throws Exception {
        // Registered with an ID number, because withdrawal without one opens registration instead,
        // as the refusal test shows.
        registerWithIdNo(7200);
        // With a rate of 7.20, 7200 CNY is 1000.00 USD.
        double funds = usdOf(7200);
        gp_tradepayout out = openFromAccount(R.id.mainpage5_payout, gp_tradepayout.class);
        assertEquals(String.format("%.2f", funds), text(out.kcFundsText));
        assertEquals(AppState.userInfo.BankName, text(out.bankNameText));
        // Disabled until both password and amount are filled.
        assertFalse(out.okButton.isEnabled());
        out.passwordEdit.setText(FUND_PASS);
        out.fundsEdit.setText("100");
        assertTrue(out.okButton.isEnabled());
        // The withdrawal page multiplies by the rate: 100 at 7.20 shows 720.00.
        assertEquals("=" + String.format("%.2f", 100 * AppState.exchangeRate) + AppState.translate("RMB"), text(out.usdText));
        out.okButton.performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(out.isFinishing());
        // Expected balance is the old dollar funds minus the 100 asked for.
        waitFor("funds after withdrawal", () -> Math.abs(AppState.userFund.UserFunds - (funds - 100)) < 0.005);
        assertEquals(String.format("$ %.2f", funds - 100), text(main.mainPage.accountPage.fundsText));
    }

    @Test
    public void payLogListsRecordsWithSumsAndButtonsRequery() throws Exception {
        // A seed deposit of 720 makes one log row: 720.00 CNY, 100.00 USD at 7.20.
        int id = loginNewAccount(720);
        gp_tradebank bank = openFromAccount(R.id.mainpage5_zzlist, gp_tradebank.class);
        waitFor("pay log", () -> bank.listLayout.getChildCount() == 1);
        List<String> row = rowTexts(bank, 0);
        // Columns are indexed from 0; the test checks 1 to 4: type, CNY amount, USD amount,
        // status.
        assertEquals(AppState.translate("入金"), row.get(1));
        assertEquals("720.00", row.get(2));
        assertEquals(String.format("%.2f", usdOf(720)), row.get(3));
        assertEquals(AppState.translate("入金成功"), row.get(4));
        // The four totals are checked in the order: system in, system out, user in, user out.
        assertSums(bank, "720.00", "0.00", "720.00", "0.00");

        // a second deposit arrives while the page is open; the query button asks again
        servers.trade().deposit(id, 1440, null);
        waitFor("pushed pay log", () -> bank.listLayout.getChildCount() == 2);
        // Both rows are from today, so the day range still shows both.
        bank.findViewById(R.id.gp_weitouhis_day).performClick();
        assertEquals(2, bank.listLayout.getChildCount());
        bank.findViewById(R.id.gp_chaxun).performClick();
        // The query button clears the list at once and refills it when the server answers.
        assertEquals(0, bank.listLayout.getChildCount());
        waitFor("queried pay log", () -> bank.listLayout.getChildCount() == 2);
        assertSums(bank, "2160.00", "0.00", "2160.00", "0.00");

        bank.findViewById(R.id.select_back).performClick();
        assertTrue(bank.isFinishing());
        // Closing the pay log returns to tab 3, the account tab it was opened from.
        assertEquals(3, main.mainPage.currentTab);
    }

    @Test
    public void webDialogLoadsStandInPageKeepsLinksWalksBackAndShowsAlerts() throws Exception {
        start();
        // Login dialog that start() shows; kept to check it reappears at the end.
        Dialog login = topDialog();
        click(R.id.login_Register);
        Dialog dialog = topDialog();
        // A new dialog on top, not the login one, holds the registration web page.
        assertTrue(dialog != login);
        WebView webView = (WebView) dialog.findViewById(R.id.qh_url_reg_web);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals(AppState.newRegLink, url);
        // The page must really be served, with a form field named userid.
        assertTrue(httpGet(url).contains("name=\"userid\""));

        String risk = new URL(new URL(url), "/risk_zh_cn").toString();
        // True: the dialog's client keeps the risk page link inside the same WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, risk));
        assertEquals(risk, shadowOf(webView).getLastLoadedUrl());

        JsResult result = Shadow.newInstanceOf(JsResult.class);
        // The chrome client handles the alert itself, returning true, cancelling the result, and
        // showing the message as a translated toast.
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, url, "注册成功", result));
        assertTrue(shadowOf(result).wasCancelled());
        assertEquals(AppState.translate("注册成功"), lastToast());

        shadowOf(webView).setCanGoBack(true);
        // Unlike the web activity, this listener acts on ACTION_UP and returns true in both cases.
        assertTrue(pressBack(webView, KeyEvent.ACTION_UP));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(dialog.isShowing());
        shadowOf(webView).setCanGoBack(false);
        assertTrue(pressBack(webView, KeyEvent.ACTION_UP));
        // With no history the back key closes the dialog instead.
        assertFalse(dialog.isShowing());
        assertTrue(login.isShowing());
    }

    // ---- rules and refusals ----

    @Test
    public void depositRefusalsBrowserModeAndPayoutWithoutIdOpensRegistration() throws Exception {
        // With androidinpay at 1 the online choice opens the system browser instead of the in-app
        // page.
        servers().config().set("androidinpay", "1");
        try {
            int id = loginNewAccount(0);
            gp_tradepayin pay = openFromAccount(R.id.mainpage5_payin, gp_tradepayin.class);
            View ok = pay.findViewById(R.id.tradepayin_bs0);
            pay.fundsInput.setText("10");
            ok.performClick();
            // No password at all gets the same message as a wrong one.
            assertEquals(AppState.translate("资金密码错误!"), lastToast());
            pay.passwordInput.setText("1111");
            ok.performClick();
            assertEquals(AppState.translate("资金密码错误!"), lastToast());
            pay.passwordInput.setText(FUND_PASS);
            pay.fundsInput.setText("");
            ok.performClick();
            assertEquals(AppState.translate("请输入金额!"), lastToast());
            pay.fundsInput.setText("0.001");
            // 0.001 is cut to 0.00, which is below the 0.01 minimum.
            assertEquals("0.00", pay.fundsInput.getText().toString());
            ok.performClick();
            assertEquals(AppState.translate("转入金额不能小于0.01"), lastToast());
            // A lone dot gets the same minimum-amount refusal, so it counts as zero, not as a
            // parse error.
            pay.fundsInput.setText(".");
            ok.performClick();
            assertEquals(AppState.translate("转入金额不能小于0.01"), lastToast());
            // None of the refusals started any activity.
            assertEquals(null, shadowOf(main).peekNextStartedActivity());

            // androidinpay 1: the online choice opens the pay page in the browser
            pay.fundsInput.setText("20");
            ok.performClick();
            idle();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            idle();
            Intent browser = shadowOf(pay).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            // Same URL the in-app page loads, only opened through an ACTION_VIEW intent.
            assertEquals(AppState.payUrl + "?pay=4&funds=20&bank=ccb&member_id=" + id, browser.getDataString());

            // no ID number on file: withdrawal sends the user to complete the registration
            click(R.id.mainpage5_payout);
            Intent reg = shadowOf(main).getNextStartedActivity();
            assertEquals(RegisterActivity.class.getName(), reg.getComponent().getClassName());
            // The flag records that registration was opened.
            assertTrue(AppState.registerOpened);
        } finally {
            // Reset to 0 so later tests, which share the servers, get the in-app page again.
            servers.config().set("androidinpay", "0");
        }
    }

    @Test
    public void withdrawalRefusedForWrongPasswordAndAboveAvailableFunds() throws Exception {
        // 720 CNY is 100 USD at 7.20, below the 150 asked later.
        registerWithIdNo(720);
        gp_tradepayout out = openFromAccount(R.id.mainpage5_payout, gp_tradepayout.class);
        out.passwordEdit.setText("1111");
        out.fundsEdit.setText("50");
        out.okButton.performClick();
        // A wrong password is refused before any confirm dialog.
        assertEquals(AppState.translate("资金密码错误!"), lastToast());
        out.passwordEdit.setText(FUND_PASS);
        out.fundsEdit.setText(".");
        out.okButton.performClick();
        assertEquals(AppState.translate("转入金额不能小于0.01"), lastToast());
        out.fundsEdit.setText("150.005");
        // 150.005 is cut to 150.00, matching the deposit field's two-decimal rule.
        assertEquals("150.00", out.fundsEdit.getText().toString());
        out.okButton.performClick();
        idle();
        // the connection gone when the withdrawal is confirmed: nothing sent, the page stays
        QuoteRequester conn = AppState.tradeClient;
        // Null connection for one confirm; per the comment above, nothing is sent and the page
        // stays open.
        AppState.tradeClient = null;
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Restored so the second confirm really sends.
        AppState.tradeClient = conn;
        assertFalse(out.isFinishing());
        out.okButton.performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The page closes on sending; the server's answer comes later.
        assertTrue(out.isFinishing());
        // 150 USD asked, 720 CNY (100 USD at 7.20) available: the stand-in refuses, the funds stay
        waitFor("refusal", () -> AppState.translate("出金失败: 可用资金不足").equals(lastToast()));
        // Balance unchanged: the refused withdrawal took nothing from the 100 USD.
        assertEquals(usdOf(720), AppState.userFund.UserFunds, 0.005);
    }

    @Test
    public void payLogDateButtonsShowRecordsInRangeWithTheirSumsAndStatus() throws Exception {
        loginNewAccount(720);
        gp_tradebank bank = openFromAccount(R.id.mainpage5_zzlist, gp_tradebank.class);
        waitFor("pay log", () -> bank.listLayout.getChildCount() == 1);
        // The stand-in dates each record when it is made; older records come here as the trade
        // connection delivers a pay log.
        List<QHBankItem> log = new ArrayList<>();
        // Arguments: days ago, type, pay status, admin, CNY. Rows with type 0 sum to 500 user-in,
        // type 1 rows to 2600 user-out.
        log.add(item(0, 0, 1, 1, 100));
        log.add(item(3, 1, 0, 0, 200));
        log.add(item(20, 0, 2, 9, 400));
        log.add(item(60, 1, 1, 1, 800));
        log.add(item(200, 1, 2, 1, 1600));
        // Replaces the listed log: five rows, not the seed row plus five.
        deliverPayLog(log);
        assertEquals(5, bank.listLayout.getChildCount());
        // System totals, per the expected values, count only the deposit with pay status 1 (100)
        // and the withdrawal with pay status 1 (800).
        assertSums(bank, "100.00", "800.00", "500.00", "2600.00");
        assertEquals(AppState.translate("入金成功"), rowTexts(bank, 0).get(4));
        assertEquals(AppState.translate("申请提交成功"), rowTexts(bank, 1).get(4));
        assertEquals(AppState.translate("入金失败"), rowTexts(bank, 2).get(4));
        assertEquals(AppState.translate("出金成功"), rowTexts(bank, 3).get(4));
        assertEquals(AppState.translate("出金失败"), rowTexts(bank, 4).get(4));

        bank.findViewById(R.id.gp_weitouhis_day).performClick();
        // Day range keeps only the record made today.
        assertEquals(1, bank.listLayout.getChildCount());
        assertSums(bank, "100.00", "0.00", "100.00", "0.00");
        bank.findViewById(R.id.gp_weitouhis_week).performClick();
        assertEquals(2, bank.listLayout.getChildCount());
        // Week adds the 3-day-old withdrawal of 200 to the user-out total only.
        assertSums(bank, "100.00", "0.00", "100.00", "200.00");
        bank.findViewById(R.id.gp_weitouhis_month).performClick();
        // Month adds the 20-day-old deposit of 400 as the third row.
        assertEquals(3, bank.listLayout.getChildCount());
        assertEquals("400.00", rowTexts(bank, 2).get(2));
        bank.findViewById(R.id.gp_weitouhis_month3).performClick();
        assertEquals(4, bank.listLayout.getChildCount());
        // Three months adds the 60-day-old 800; the 200-day-old 1600 stays out, so user-out is 200
        // + 800 = 1000.
        assertSums(bank, "100.00", "800.00", "500.00", "1000.00");
        // the query button drops the range and shows the server's log again
        bank.findViewById(R.id.gp_chaxun).performClick();
        // The server still has only the seed deposit, so one row returns.
        waitFor("queried pay log", () -> bank.listLayout.getChildCount() == 1);
    }

    // ---- helpers ----

    /** A new stand-in account (fund password FUND_PASS) with cny deposited, logged in. */
    private int loginNewAccount(double cny) throws Exception {
        // The millisecond clock modulo 100000000 plus the sequence number keeps names apart across
        // runs and calls.
        user = "pay" + (System.currentTimeMillis() % 100000000) + "x" + (seq++);
        // Every account gets login password pw1 and fund password FUND_PASS.
        int id = servers().trade().createAccount(user, "pw1", FUND_PASS, "payer");
        // No deposit for zero or less, so no seed row appears in the pay log.
        if (cny > 0) {
            servers.trade().deposit(id, cny, "seed-" + user);
        }
        loginAndWaitForPaySettings(id);
        return id;
    }

    /**
     * A new account registered the way the registration form sends it (307, with an ID number and
     * bank card, which withdrawals need), with cny deposited, logged in.
     */
    private int registerWithIdNo(double cny) throws Exception {
        user = "out" + (System.currentTimeMillis() % 100000000) + "x" + (seq++);
        // Pipe-separated registration fields, including bank card and the ID number withdrawals
        // need; the trailing empty fields are kept as sent.
        String form = "0|" + user + "|payer|pw1|" + FUND_PASS + "|0|6222000011112222|Stand-in Bank|ID" + user + "|||";
        // One-element array so the handler, written before the requester exists, can reach it once
        // assigned.
        QuoteRequester[] conn = new QuoteRequester[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The form is sent only on message -100 from the requester, not at construction.
                if (msg.what == -100) {
                    conn[0].sendString(MessageType.DIY_EDITUSER.getI(), form);
                }
            }
        };
        // Connects to the loopback address on the server's trade port.
        conn[0] = new QuoteRequester(InetAddress.getLoopbackAddress().getHostAddress(), servers().getTradePort(), handler);
        conn[0].start();
        try {
            // Polls until the server knows the name, so memberId below returns a real id.
            waitFor("registration", () -> servers.trade().memberId(user) > 0);
        } finally {
            // Closed even if the wait fails, so no connection leaks into later tests.
            conn[0].shutdown();
        }
        int id = servers.trade().memberId(user);
        // Called even for zero CNY, unlike loginNewAccount.
        servers.trade().deposit(id, cny, "seed-" + user);
        loginAndWaitForPaySettings(id);
        return id;
    }

    private void loginAndWaitForPaySettings(int id) throws Exception {
        login(user, "pw1");
        // Each condition guards a value the tests compute from: a real URL, this account's bank
        // info, a rate other than the initial 1.0, and the English payout note.
        waitFor("pay settings", () -> AppState.payUrl.startsWith("http") && AppState.bankInfo != null
                && AppState.bankInfo.optString("BankInfo7").equals("pay-" + id + "@stand-in")
                && AppState.exchangeRate != 1.0 && AppState.payOutNoteEn.length() > 0);
    }

    /** The deposit page with funds, then its offline choice; returns the offline page. */
    private gp_tradepayin2 offlinePage(String funds) {
        // Clicks through the online page's button, so amount checks apply before the choice
        // appears.
        gp_tradepayin pay = openFromAccount(R.id.mainpage5_payin, gp_tradepayin.class);
        pay.passwordInput.setText(FUND_PASS);
        pay.fundsInput.setText(funds);
        pay.findViewById(R.id.tradepayin_bs0).performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        return buildStarted(shadowOf(main).getNextStartedActivity(), gp_tradepayin2.class);
    }

    /** The text carried by a frame the app queued to send. */
    private static String frameText(byte[] frame) {
        // Reads the 12 header bytes after the first byte as little-endian ints: compressed length,
        // an unused int, and uncompressed length.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(frame, 1, 12).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        int len = b.getInt();
        b.getInt();
        int srcLen = b.getInt();
        // Payload starts at byte 13; a frame with len 40 holds its data in bytes 13 to 52,
        // unpacked to srcLen bytes and decoded as UTF-8.
        return JniStruct.ByteToUtf8(JniStruct.uncompressByte("", java.util.Arrays.copyOfRange(frame, 13, 13 + len), srcLen));
    }

    /** The account tab, then one of its buttons; builds the activity the button starts. */
    private <T extends Activity> T openFromAccount(int buttonId, Class<T> cls) {
        // The account tab must be shown first, or its buttons cannot be clicked.
        click(R.id.mainpage_tab3);
        click(buttonId);
        // The intent is taken from main's shadow, so the activity must have been started from
        // main.
        return buildStarted(shadowOf(main).getNextStartedActivity(), cls);
    }

    private static <T extends Activity> T buildStarted(Intent intent, Class<T> cls) {
        // Fails with a readable message when the click started nothing.
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Built from the started intent so the page gets the same extras the app passed.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Idled so work the page posts during setup has run before the test looks.
        idle();
        return activity;
    }

    /**
     * A back key event handed to the WebView's key listener, as View.dispatchKeyEvent does (the
     * stand-in WebView of the test runtime hands key events to no listener).
     */
    private static boolean pressBack(WebView webView, int action) {
        // Reads View's private listener fields; the WebView here is expected to have an
        // OnKeyListener set, or the call fails.
        Object listeners = ReflectionHelpers.getField(webView, "mListenerInfo");
        View.OnKeyListener onKey = ReflectionHelpers.getField(listeners, "mOnKeyListener");
        return onKey.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(action, KeyEvent.KEYCODE_BACK));
    }

    private static String httpGet(String url) throws Exception {
        // getInputStream throws for error statuses, so a failing request ends the test before the
        // status check.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the whole body first; the status is asserted once the body is in.
            in.transferTo(out);
            assertEquals(200, c.getResponseCode());
            // Decoded as UTF-8, so regex and contains checks see the page text.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** Dollars the stand-in credits for cny at the rate it told the app. */
    private static double usdOf(double cny) {
        // Rounded to cents: 500 at 7.20 is 69.444..., so 6944.44 rounds to 6944, giving 69.44.
        return Math.round(cny / AppState.exchangeRate * 100) / 100.0;
    }

    private static QHBankItem item(int daysAgo, int tp, int paySta, int admin, double cny) {
        QHBankItem b = new QHBankItem();
        // US locale keeps the digits ASCII whatever the device locale.
        b.creat_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        b.tp = tp;
        b.pay_sta = paySta;
        b.admin = admin;
        b.amount = cny;
        // A fixed divisor of 8, so 800 CNY carries 100 USD regardless of the server rate.
        b.amount_usd = cny / 8;
        return b;
    }

    private void deliverPayLog(List<QHBankItem> log) {
        // Posted as the trade connection's pay log message, with the current client as its object,
        // the way a received frame arrives.
        Message msg = main.tradeHandler.obtainMessage(MessageType.VC_UserPayLog.getI(), AppState.tradeClient);
        Bundle data = new Bundle();
        // Packs the items into the byte form the handler reads from the "recv" key.
        data.putByteArray("recv", JniStruct.QHBankItemToByte(log.toArray(new QHBankItem[0])));
        msg.setData(data);
        // Handled on the main looper; the idle below runs it before any assertion.
        main.tradeHandler.sendMessage(msg);
        idle();
    }

    /** The five column texts of one pay log row. */
    private static List<String> rowTexts(gp_tradebank bank, int row) {
        // Each row is a group of column layouts, each holding its text view first.
        ViewGroup r = (ViewGroup) bank.listLayout.getChildAt(row);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < r.getChildCount(); i++) {
            // Only the first child of each column is read.
            out.add(text(((LinearLayout) r.getChildAt(i)).getChildAt(0)));
        }
        return out;
    }

    private static void assertSums(gp_tradebank bank, String sysIn, String sysOut, String userIn, String userOut) {
        // Texts are compared exactly, so totals must keep two decimals, as in "0.00".
        assertEquals(sysIn, text(bank.findViewById(R.id.gp_bank_sys_in)));
        assertEquals(sysOut, text(bank.findViewById(R.id.gp_bank_sys_out)));
        assertEquals(userIn, text(bank.findViewById(R.id.gp_bank_user_in)));
        assertEquals(userOut, text(bank.findViewById(R.id.gp_bank_user_out)));
    }
}
