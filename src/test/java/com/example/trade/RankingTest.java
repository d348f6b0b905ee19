/*
 * Drives the ranking tab of a contract's trade page end to end against the local trade server.
 * Helpers create accounts with unique login names and give one of them a loss by trading over a
 * raw socket. They then log a fresh account in and walk the UI to the ranking list. Row helpers
 * read each row's member id from its tag, find a user's row, and open its 查看 members dialog or its
 * 跟单 follow dialog with the confirmation behind it. The tests check sort order and masking, period
 * switching and the reverse box, the follow dialog's steppers and checks, and what following and
 * cancelling do to a leader's member list.
 */
package com.example.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.example.mystruct.JniStruct;
import com.example.trade.AppGlobals.AppState;
import com.example.trade.AppGlobals.MessageType;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Issue 9: the ranking tab of the trade page, a leader's members and following a leader. */
public class RankingTest extends AppTestBase {
    /**
     * Counter shared by every test in the JVM run; together with the nanosecond clock it keeps
     * login names apart within a run and across runs.
     */
    private static int seq;

    /** A new stand-in account with a login name no other test uses; password "pw". */
    private static String account(String prefix, String nick) throws Exception {
        // Example: prefix "rkl", seq becoming 1 and nanoTime ending in ...00042 give "rkl1x42",
        // which the tests expect masked as "***x42" (the last three characters).
        String user = prefix + (++seq) + "x" + (System.nanoTime() % 100000);
        // Both passwords are "pw"; the nick is what ranking and member rows show, its first letter
        // in the masked column.
        servers().trade().createAccount(user, "pw", "pw", nick);
        return user;
    }

    private static int id(String user) {
        return servers.trade().memberId(user);
    }

    /**
     * Gives user a result below zero as another client would: a deposit, then one lot of HSI2604
     * bought and sold at the market (the fees are the loss), over the user's own trade connection.
     */
    private static void tradeOnce(String user) throws Exception {
        // The deposit gives the account funds to open the lot; the assert stops the test at once
        // if the server refuses it.
        assertTrue(servers.trade().deposit(id(user), 100000, user));
        // A connection of its own, so the trades count for this user while the app under test is
        // logged in as someone else.
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), servers.getTradePort())) {
            // Ten-second read timeout: if fewer than two fills come back, readFully throws instead
            // of blocking the test forever.
            s.setSoTimeout(10000);
            OutputStream out = s.getOutputStream();
            // Login and both orders are written back to back without waiting for the login answer.
            out.write(JniStruct.PackByte("", MessageType.Ulogin.getI(), JniStruct.LoginByte(user, "pw", 0, "")));
            out.write(JniStruct.PackByte("", MessageType.VC_UentrustUpdate.getI(),
                    JniStruct.GetOrder("HSI2604", 0, 0, 0, 1, 1, 0, id(user))));
            out.write(JniStruct.PackByte("", MessageType.VC_UentrustUpdate.getI(),
                    JniStruct.GetOrder("HSI2604", 0, 1, 1, 1, 1, 0, id(user))));
            out.flush();
            DataInputStream in = new DataInputStream(s.getInputStream());
            int fills = 0;
            // Every frame is read in full; only Message frames whose text starts with 成交 count, so
            // the login answer and any other pushes are consumed and dropped.
            while (fills < 2) {
                // The header is 13 bytes: the first is skipped, then three little-endian ints give
                // the compressed length, the message type and the uncompressed length.
                byte[] head = new byte[13];
                in.readFully(head);
                ByteBuffer b = ByteBuffer.wrap(head, 1, 12).order(ByteOrder.LITTLE_ENDIAN);
                int len = b.getInt();
                int type = b.getInt();
                int srcLen = b.getInt();
                // The body is read as len + 1 bytes to consume the byte after each payload; only
                // the first len bytes are decompressed, with srcLen as the expected output size.
                byte[] payload = new byte[len + 1];
                in.readFully(payload);
                String text = JniStruct.ByteToUtf8(JniStruct.uncompressByte("", java.util.Arrays.copyOf(payload, len), srcLen));
                if (type == MessageType.Message.getI() && text.startsWith("成交")) {
                    fills++;
                }
            }
        }
    }

    /** Logs in as user, opens the first contract of the market list, its trade tab, then the ranking tab. */
    private QHRanking openRanking(String user) throws Exception {
        login(user, "pw");
        QH_Comm_ListView quotes = main.mainPage.marketPage.quoteList;
        // The first market row exists only once quotes have arrived, so the click waits for it.
        waitFor("market rows", () -> quotes.getChildCount() > 0);
        quotes.getChildAt(0).performClick();
        // Page 2 is the contract page the row click opens; lay4 is its trade tab.
        waitFor("contract page", () -> main.currentPage == 2);
        click(R.id.wh_mainpage_lay4);
        WH_stock_trade trade = main.whPage.mPanel5;
        assertEquals(View.VISIBLE, trade.getVisibility());
        // Compared through AppState.translate so the check holds in any interface language.
        assertEquals(AppState.translate("排行"), text(find(R.id.qh_kline_ck71)));
        click(R.id.qh_kline_ranking);
        QHRanking ranking = trade.rankingPage;
        // in the chart board, below the chart
        assertTrue(ranking.isShown());
        // The list is filled from the server's answer after the tab opens; returning earlier would
        // hand the tests an empty list.
        waitFor("ranking rows", () -> ranking.rankList.getChildCount() > 0);
        return ranking;
    }

    /** The member ids of the rows, top to bottom (each row's tag). */
    private static List<Integer> rowIds(QHRanking ranking) {
        // Order follows the views in rankList; a row whose tag is not an Integer throws
        // ClassCastException here.
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < ranking.rankList.getChildCount(); i++) {
            ids.add((Integer) ranking.rankList.getChildAt(i).getTag());
        }
        return ids;
    }

    private static View row(QHRanking ranking, String user) {
        // Returns null when the user has no row; callers call findViewById on the result directly,
        // so a missing user fails with a NullPointerException.
        int i = rowIds(ranking).indexOf(id(user));
        return i < 0 ? null : ranking.rankList.getChildAt(i);
    }

    /** 查看 on user's row; returns the members dialog once it shows. */
    private Dialog members(QHRanking ranking, String user) {
        // Remembering the dialog on top before the click makes the wait demand a new one;
        // otherwise a members dialog left open by an earlier call would satisfy it at once.
        Dialog before = topDialog();
        row(ranking, user).findViewById(R.id.qh_cc4).performClick();
        waitFor("members dialog", () -> topDialog() != null && topDialog() != before
                && topDialog().findViewById(R.id.qh_rank_inf_list) != null);
        return topDialog();
    }

    /** The members dialog's rows as "rank|nick|result|num". */
    private static List<String> memberRows(Dialog d) {
        // Each member row has four cells qh_cc1 to qh_cc4; a leader nobody follows gives
        // "1|Victor|0.00|0".
        LinearLayout list = d.findViewById(R.id.qh_rank_inf_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            rows.add(text(r.findViewById(R.id.qh_cc1)) + "|" + text(r.findViewById(R.id.qh_cc2)) + "|"
                    + text(r.findViewById(R.id.qh_cc3)) + "|" + text(r.findViewById(R.id.qh_cc4)));
        }
        return rows;
    }

    /** 跟单 on user's row; returns the follow dialog. */
    private Dialog followDialog(QHRanking ranking, String user) {
        // qh_cc5 is the row's 跟单 cell, next to qh_cc4, which opens the members dialog.
        row(ranking, user).findViewById(R.id.qh_cc5).performClick();
        // The follow dialog opens without a server round trip, so one idle() is enough.
        idle();
        Dialog d = topDialog();
        assertNotNull(d);
        // The multiple field tells the follow dialog apart from any other dialog on top.
        assertNotNull(d.findViewById(R.id.hq_kline_num));
        return d;
    }

    /** OK on the follow dialog; returns the confirmation it asks for. */
    private static AlertDialog confirm(Dialog follow) {
        // zz_ok only asks for confirmation; nothing is sent before the confirmation's positive
        // button.
        follow.findViewById(R.id.zz_ok).performClick();
        idle();
        Dialog d = topDialog();
        // If OK is refused (as with an empty multiple) the follow dialog stays on top and this
        // assert fails.
        assertTrue(d instanceof AlertDialog);
        return (AlertDialog) d;
    }

    private static void press(AlertDialog d, int which) {
        // which is one of AlertDialog's BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL; idle()
        // lets the click's handlers run before the test looks at results.
        d.getButton(which).performClick();
        idle();
    }

    @Test
    public void periodAsksForRankingBestFirstAndBoxReversesIt() throws Exception {
        // The accounts exist before the viewer logs in, so the ranking fetched on opening already
        // includes them.
        String loser = account("rkl", "Lima");
        tradeOnce(loser);
        String flat = account("rkf", "Foxtrot");
        QHRanking ranking = openRanking(account("rkm", "Mike"));

        // Best first: the account without trades (0.00) above the one that paid fees.
        List<Integer> ids = rowIds(ranking);
        // One view per item: the list neither drops nor duplicates rows.
        assertEquals(ranking.items.size(), ids.size());
        // The flat account's 0.00 beats the loser's negative result, so best-first puts it higher.
        assertTrue(ids.indexOf(id(flat)) < ids.indexOf(id(loser)));
        View row = row(ranking, loser);
        // The login name is masked as "***" plus its last three characters, the nick as its first
        // letter plus "**" ("Lima" gives "L**").
        assertEquals("***" + loser.substring(loser.length() - 3), text(row.findViewById(R.id.qh_cc1)));
        assertEquals("L**", text(row.findViewById(R.id.qh_cc2)));
        assertTrue(Double.parseDouble(text(row.findViewById(R.id.qh_cc3))) < 0);
        assertEquals("0.00", text(row(ranking, flat).findViewById(R.id.qh_cc3)));

        // A period from the mode title asks again; the answer replaces the rows: yesterday the
        // account that traded only today has no result.
        click(R.id.qh_rank_mode);
        Dialog picker = topDialog();
        LinearLayout modes = picker.findViewById(R.id.qh_select_codelist);
        // One entry per mode title; entry 1 is the second title, and choosing it must set rankType
        // to 1.
        assertEquals(ranking.modeTitles.length, modes.getChildCount());
        assertEquals("2. 昨日排行", text(modes.getChildAt(1)));
        // Keeping the old top view lets the wait tell a rebuilt list from the rows still on
        // screen.
        View oldTop = ranking.rankList.getChildAt(0);
        modes.getChildAt(1).performClick();
        idle();
        // Choosing a period closes the picker at once, before the answer arrives.
        assertFalse(picker.isShowing());
        assertEquals(1, ranking.rankType);
        assertEquals(AppState.translate("昨日排行") + " ▼", text(ranking.rankMode));
        waitFor("new ranking", () -> ranking.rankList.getChildCount() > 0 && ranking.rankList.getChildAt(0) != oldTop);
        // Yesterday's ranking has no result for the loser, whose only trades were today, so it
        // reads 0.00.
        assertEquals("0.00", text(row(ranking, loser).findViewById(R.id.qh_cc3)));
        ids = rowIds(ranking);

        // The reverse-order box turns the same list upside down; a member without a nickname
        // shows the mask alone.
        int blank = ranking.items.get(0).member_id;
        ranking.items.get(0).UserNick = "";
        click(R.id.qh_rank1);
        List<Integer> reversed = new ArrayList<>(ids);
        Collections.reverse(reversed);
        // reversed is the order from before the click, turned over.
        assertEquals(reversed, rowIds(ranking));
        assertEquals("**", text(ranking.rankList.getChildAt(rowIds(ranking).indexOf(blank)).findViewById(R.id.qh_cc2)));
    }

    @Test
    public void tickedBoxKeepsNextAnswerReversed() throws Exception {
        String loser = account("rkl", "Lima");
        tradeOnce(loser);
        String flat = account("rkf", "Foxtrot");
        QHRanking ranking = openRanking(account("rkm", "Mike"));
        // Ticking the box before asking again checks that the reversal also applies to the next
        // answer, not only to the rows on screen.
        click(R.id.qh_rank1);
        assertTrue(((CheckBox) find(R.id.qh_rank1)).isChecked());
        View oldTop = ranking.rankList.getChildAt(0);
        click(R.id.qh_rank_mode);
        ((LinearLayout) topDialog().findViewById(R.id.qh_select_codelist)).getChildAt(0).performClick();
        // Entry 0 asks for the current period again; the wait needs the rows rebuilt before the
        // order is read.
        waitFor("new ranking", () -> ranking.rankList.getChildCount() > 0 && ranking.rankList.getChildAt(0) != oldTop);
        List<Integer> ids = rowIds(ranking);
        // With the box ticked the loser comes above the flat account, the reverse of best-first.
        assertTrue(ids.indexOf(id(loser)) < ids.indexOf(id(flat)));
        assertEquals(ids.size(), ranking.items.size());
        // items itself is kept in display order: its first element is the top row.
        assertEquals(ids.get(0), (Integer) ranking.items.get(0).member_id);
    }

    @Test
    public void viewShowsLeaderAndFollowers() throws Exception {
        // A new account that nobody follows yet.
        String leader = account("rkv", "Victor");
        QHRanking ranking = openRanking(account("rkm", "Mike"));
        Dialog d = members(ranking, leader);
        // The title names the leader, masked the same way as in the ranking row.
        assertEquals(AppState.translate("榜主: ") + "***" + leader.substring(leader.length() - 3), text(d.findViewById(R.id.zz_title1)));
        // The leader is listed as its own row 1 with 0 in the last column; without followers this
        // is the only row.
        assertEquals(Collections.singletonList("1|Victor|0.00|0"), memberRows(d));
        d.findViewById(R.id.zz_ok).performClick();
        idle();
        assertFalse(d.isShowing());
    }

    @Test
    public void followDialogStepsRefusesEmptyLinksRiskAndFollows() throws Exception {
        String leader = account("rkg", "Golf");
        String me = account("rkm", "Mike");
        QHRanking ranking = openRanking(me);
        Dialog follow = followDialog(ranking, leader);
        assertEquals(AppState.translate("榜主: ") + "***" + leader.substring(leader.length() - 3), text(follow.findViewById(R.id.zz_title1)));

        // Steppers: plus counts up, minus stops at 1.
        EditText times = follow.findViewById(R.id.hq_kline_num);
        // The multiple starts at 1: two presses of plus give 3, one press of minus gives 2.
        follow.findViewById(R.id.hq_bs_plus).performClick();
        follow.findViewById(R.id.hq_bs_plus).performClick();
        assertEquals("3", times.getText().toString());
        follow.findViewById(R.id.hq_bs_minus).performClick();
        assertEquals("2", times.getText().toString());
        EditText lots = follow.findViewById(R.id.hq_kline_num1);
        // Lots also start at 1, and minus does not go below it.
        follow.findViewById(R.id.hq_sl_minus).performClick();
        assertEquals("1", lots.getText().toString());
        follow.findViewById(R.id.hq_sl_plus).performClick();
        assertEquals("2", lots.getText().toString());

        // An empty multiple is refused: no confirmation, the dialog stays.
        times.setText("");
        // With the multiple empty, OK shows no confirmation and the follow dialog stays on top.
        follow.findViewById(R.id.zz_ok).performClick();
        idle();
        assertTrue(topDialog() == follow);
        // Refilled so the later confirmations pass the check.
        times.setText("2");

        // 风险提示 opens the risk-warning page.
        AlertDialog sure = confirm(follow);
        // The neutral button is 风险提示; it leaves the follow dialog open, so confirm can be asked
        // again below.
        press(sure, AlertDialog.BUTTON_NEUTRAL);
        Intent risk = shadowOf(main).getNextStartedActivity();
        assertNotNull(risk);
        assertEquals(Intent.ACTION_VIEW, risk.getAction());
        // The page address is the configured risk URL with "_" and the current language appended.
        assertEquals(AppState.riskWarningUrl + "_" + AppState.language, risk.getDataString());
        assertTrue(risk.getDataString().startsWith("http"));

        // 确定 sends SetBang: the stand-in records the follow (2 times, same direction).
        sure = confirm(follow);
        // The positive button sends the follow and closes the follow dialog straight away; the
        // server's answer arrives later as a toast naming the leader's nick.
        press(sure, AlertDialog.BUTTON_POSITIVE);
        assertFalse(follow.isShowing());
        waitFor("follow answer", () -> ("跟单成功: Golf").equals(lastToast()));
        Dialog d = members(ranking, leader);
        // The follower is added under the leader: row 2 holds Mike with 2, the multiple entered.
        assertEquals(2, memberRows(d).size());
        assertEquals("1|Golf|0.00|1", memberRows(d).get(0));
        assertEquals("2|Mike|0.00|2", memberRows(d).get(1));
    }

    @Test
    public void confirmationCancelZeroAndByLots() throws Exception {
        String leader = account("rkh", "Hotel");
        QHRanking ranking = openRanking(account("rkm", "Mike"));

        // 取消 on the confirmation closes the follow dialog too and sends nothing.
        Dialog follow = followDialog(ranking, leader);
        AlertDialog sure = confirm(follow);
        // The negative button dismisses the confirmation and the follow dialog behind it.
        press(sure, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(sure.isShowing());
        assertFalse(follow.isShowing());
        // Still only the leader's own row, so nothing was recorded.
        assertEquals(1, memberRows(members(ranking, leader)).size());
        // Closes the members dialog so it is not left on top for the steps that follow.
        topDialog().findViewById(R.id.zz_ok).performClick();

        // Zero times reaches the stand-in, which refuses it.
        follow = followDialog(ranking, leader);
        ((EditText) follow.findViewById(R.id.hq_kline_num)).setText("0");
        // Unlike an empty field, "0" passes the dialog's check and is sent; the refusal comes back
        // from the server as a toast.
        press(confirm(follow), AlertDialog.BUTTON_POSITIVE);
        waitFor("refusal", () -> "跟单数量错误".equals(lastToast()));

        // By lots (3), reversed: the lots go out negated.
        follow = followDialog(ranking, leader);
        // qh_dan_sl switches from multiple to lots; qh_dan_r2 picks the reverse direction.
        follow.findViewById(R.id.qh_dan_sl).performClick();
        follow.findViewById(R.id.qh_dan_r2).performClick();
        ((EditText) follow.findViewById(R.id.hq_kline_num1)).setText("3");
        press(confirm(follow), AlertDialog.BUTTON_POSITIVE);
        waitFor("follow answer", () -> "跟单成功: Hotel".equals(lastToast()));
        // Three lots in reverse show as -3 in Mike's row.
        assertEquals("2|Mike|0.00|-3", memberRows(members(ranking, leader)).get(1));
    }

    @Test
    public void cancelFollowingSendsZerosAndLeaderLosesFollower() throws Exception {
        String leader = account("rkc", "Charlie");
        QHRanking ranking = openRanking(account("rkm", "Mike"));
        // Follows with the dialog's default values.
        press(confirm(followDialog(ranking, leader)), AlertDialog.BUTTON_POSITIVE);
        waitFor("follow answer", () -> "跟单成功: Charlie".equals(lastToast()));
        // qh_cancel_dan sits on the ranking page, not in a row.
        click(R.id.qh_cancel_dan);
        waitFor("cancel answer", () -> "已取消跟单".equals(lastToast()));
        // The leader is back to its single own row.
        assertEquals(Collections.singletonList("1|Charlie|0.00|0"), memberRows(members(ranking, leader)));
    }
}
