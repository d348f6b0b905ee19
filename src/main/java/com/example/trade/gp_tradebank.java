/*
 * Shows the user's deposit and withdrawal log as a list of rows with four totals above it, and
 * lets the user narrow the list to today or the last 7, 30 or 90 days. onCreate picks the layout
 * by AppState.showMode, publishes the activity in AppState.bankActivity and asks
 * AppState.tradeClient for VC_UserPayLog. renderItems takes a record array, keeps it in payLog,
 * refreshes the totals and rebuilds the rows. The date buttons only set rangeStart/rangeEnd and
 * re-render payLog through showRange, so they send no request, while the query button clears the
 * range and requests again. inRange is the one filter used by both the row loop and showSums, so
 * the totals always match the rows shown.
 */
package com.example.trade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.mystruct.QHBankItem;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.example.trade.AppGlobals.AppState;
import com.example.trade.AppGlobals.MessageType;

//出入金记录
@SuppressLint("NewApi")
public class gp_tradebank extends Activity implements View.OnClickListener {
    /**
     * Set to this in onCreate and used as the Context for every view renderItems builds; it is
     * null before onCreate, so renderItems must not run earlier.
     */
    public gp_tradebank currentActivity = null;
    /**
     * Both text lines in every cell use 12sp.
     */
    public final   int textSizeUnit = TypedValue.COMPLEX_UNIT_SP,textSize = 12;

    public LinearLayout listLayout;
    public final int textColorUp=Color.rgb(233, 48, 48), textColorDown = Color.rgb(44, 195, 58);
    /**
     * Rebuilds the list from scratch, so calling it twice never duplicates rows. A null array
     * leaves the list empty and all four totals at 0.00, and it also stores null in payLog, so
     * later date buttons have nothing to show.
     */
    public final void renderItems(QHBankItem[] records) {
         listLayout.removeAllViews();
        payLog = records;
        showSums(records);
        if (records == null) {
            return;
        }

        for (int i = 0; i < records.length; i++) {
            QHBankItem record = records[i];
            // inRange returns true for a null element, so a null entry still gets a row, but its
            // five cells stay blank because values are only set when record is non-null.
            if (!inRange(record)) continue;
            // Five columns in order: creation time, type, amount, USD amount, status.
            short colum_count=5;

            // 创建一行布局
            LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, AppState.dipToPx(currentActivity,23));
            // The 1-pixel bottom margin leaves a thin gap between rows; each row is 23dp high.
            rowParam.setMargins(0, 0, 0, 1);

            LinearLayout rowLayout =new LinearLayout(currentActivity);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            listLayout.addView(rowLayout, rowParam);

             // showMode 1 gives black text; every other mode gives white.
             int textColor= AppState.showMode == 1 ? Color.BLACK: Color.WHITE;

            // 创建每列的布局参数
            LinearLayout.LayoutParams colParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1);
            // colParam has weight 1 and is shared by every column and both text views, so the five
            // columns split the row width equally.
            for (int j = 0; j < colum_count; j++) {
                // 创建每列的布局
                LinearLayout colLayout = new LinearLayout(currentActivity);
                 colLayout.setPadding(3,3,3,3);
                colLayout.setGravity(Gravity.CENTER_VERTICAL);
                colLayout.setOrientation(LinearLayout.VERTICAL);

                // 在每列中添加两个 TextView
                TextView textView1 = new TextView(currentActivity);
                textView1.setGravity(Gravity.CENTER);
                textView1.setTextSize(textSizeUnit, textSize);
                textView1.setTextColor(textColor);
                // Each cell gets two TextViews, but every column below hides the second one, so
                // the first fills the cell.
                colLayout.addView(textView1, colParam);

                TextView textView2 = new TextView(currentActivity);
                textView2.setGravity(Gravity.CENTER);
                textView2.setTextSize(textSizeUnit, textSize);
                textView2.setTextColor(textColor);
                colLayout.addView(textView2, colParam);

                // 设置每列的值
                if(record != null) {
                    if (j == 0) { //创建时间
                        textView1.setText(record.creat_time);
                        textView2.setVisibility(View.GONE);
                    }
                    if (j == 1) { //类型
                        // tp 0 counts as a deposit and any other tp as a withdrawal, the same
                        // split showSums uses.
                        textView1.setText(AppState.translate(record.tp == 0?"入金":"出金"));
                        textView2.setVisibility(View.GONE);
                    }
                    if (j == 2) { //金额
                        // Always two decimals: an amount of 1234.5 shows as "1234.50".
                        textView1.setText(String.format("%.2f",record.amount));
                        textView2.setVisibility(View.GONE);
                    }
                    if (j == 3) { //美元金额
                        textView1.setText(String.format("%.2f",record.amount_usd));
                        textView2.setVisibility(View.GONE);
                    }
                    // Deposits: pay_sta 1 gives 入金成功, pay_sta 2 gives 入金失败 when admin is 8 to 11
                    // and otherwise 出金退回, and any other value gives 未受理. Withdrawals: pay_sta 0
                    // submitted, 1 succeeded, anything else failed. For example, a deposit with
                    // pay_sta 2 and admin 9 shows 入金失败, and with admin 12 it shows 出金退回.
                    if (j == 4) { //状态
                        String status;
                        if (record.tp == 0){//入金
                                if(record.pay_sta == 1){
                                    status = "入金成功";
                                }
                                else{
                                    status = "未受理";
                                }
                            // Runs after the if/else above, so for pay_sta 2 it replaces the 未受理
                            // set there.
                            if(record.pay_sta == 2){
                                if(record.admin > 7 && record.admin < 12)  status = "入金失败";
                                else status = "出金退回";
                            }
                        }
                        else{
                            if(record.pay_sta == 0){
                                status = "申请提交成功";
                            }
                            else{
                                if(record.pay_sta == 1){
                                    status = "出金成功";
                                }
                                else {
                                    status = "出金失败";
                                }
                            }
                        }
                        textView1.setText(AppState.translate(status));
                        textView2.setVisibility(View.GONE);
                    }
                }
                // 将每列的布局添加到当前行布局中
                rowLayout.addView(colLayout,colParam);
            }
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clears the range so the fresh log shows every record, and empties the rows at once. When
        // tradeClient is null nothing happens and the old list stays.
        if (id == R.id.gp_chaxun) {
            rangeStart = null;
            rangeEnd = null;
            if(AppState.tradeClient != null) {
                listLayout.removeAllViews();
                AppState.tradeClient.sendType(MessageType.VC_UserPayLog);
            }
        }
        // Clears the global reference and, if a main tab was recorded in onCreate, selects it
        // again before closing.
        if(id == R.id.select_back){
            AppState.bankActivity = null;
            if(selectedIndex != -1) AppState.stockMain.mainPage.selectTab(selectedIndex);
            finish();
            return;
        }
        // Builds today and today minus 90 days as unpadded "y-M-d" strings; single-digit months
        // and days are accepted by the "yyyy-M-d" pattern in inRange. Calendar is lenient by
        // default, so a day such as 10 − 90 rolls back across months and years.
        if(id == R.id.gp_weitouhis_month3){
            if (true) {
                Calendar calendar = Calendar.getInstance();
                int endYear = calendar.get(Calendar.YEAR);
                int endMonth = calendar.get(Calendar.MONTH) + 1; // Month is zero-indexed, add 1
                int endDay = calendar.get(Calendar.DATE);
                String endDate = endYear + "-" + endMonth + "-" + endDay;

                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 90);
                int startYear = calendar.get(Calendar.YEAR);
                int startMonth = calendar.get(Calendar.MONTH) + 1; // Month is zero-indexed, add 1
                int startDay = calendar.get(Calendar.DATE);
                String startDate = startYear + "-" + startMonth + "-" + startDay;
                showRange(startDate, endDate);
            }
        }
        // Same as the 90-day button with a 30-day span; because both ends are inclusive, the list
        // covers 31 calendar days.
        if(id == R.id.gp_weitouhis_month){
            if (true) {
                Calendar calendar = Calendar.getInstance();
                int endYear = calendar.get(Calendar.YEAR);
                int endMonth = calendar.get(Calendar.MONTH) + 1; // Month is zero-indexed, add 1
                int endDay = calendar.get(Calendar.DATE);
                String endDate = endYear + "-" + endMonth + "-" + endDay;

                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 30);
                int startYear = calendar.get(Calendar.YEAR);
                int startMonth = calendar.get(Calendar.MONTH) + 1; // Month is zero-indexed, add 1
                int startDay = calendar.get(Calendar.DATE);
                String startDate = startYear + "-" + startMonth + "-" + startDay;
                showRange(startDate, endDate);
                }
             return;
        }
        // A 7-day span; with both ends included, records from 8 calendar days show.
        if(id == R.id.gp_weitouhis_week){
            if ( true) {
                Calendar calendar = Calendar.getInstance();
                int endYear = calendar.get(Calendar.YEAR);
                int endMonth = calendar.get(Calendar.MONTH) + 1; // Month is zero-indexed, add 1
                int endDay = calendar.get(Calendar.DATE);
                String endDate = endYear + "-" + endMonth + "-" + endDay;

                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 7);
                int startYear = calendar.get(Calendar.YEAR);
                int startMonth = calendar.get(Calendar.MONTH) + 1; // Month is zero-indexed, add 1
                int startDay = calendar.get(Calendar.DATE);
                String startDate = startYear + "-" + startMonth + "-" + startDay;
                showRange(startDate, endDate);
            }
            return;
        }
        // Start and end are the same day, so only records dated today pass inRange.
        if(id == R.id.gp_weitouhis_day){
            if (true) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1; // Month is zero-indexed, add 1
                int day = calendar.get(Calendar.DATE);
                String date = year + "-" + month + "-" + day;
                showRange(date, date);
            }
            return;
        }
    }

    /**
     * Main-page tab index captured from AppState.currentTab in onCreate; -1 means no tab is
     * reselected on leaving.
     */
    public int selectedIndex = -1;

    /** The last pay log received (VC_UserPayLog), kept for the date buttons. */
    public QHBankItem[] payLog = null;
    /** The dates ("y-M-d") the list is limited to; null shows every record. */
    public String rangeStart = null;
    public String rangeEnd = null;

    /** Shows the kept pay log from start to end, both days included. */
    public final void showRange(String start, String end) {
        // No request is sent: this only re-filters the kept payLog. If no log has been stored yet,
        // the list stays empty and the totals read 0.00.
        rangeStart = start;
        rangeEnd = end;
        renderItems(payLog);
    }

    /** Whether a record's creat_time (its leading "y-M-d" date) lies in the range; undated records always show. */
    public final boolean inRange(QHBankItem record) {
        // With no range set, every record passes, which is how the query button shows the full
        // log.
        if (record == null || rangeStart == null || rangeEnd == null) {
            return true;
        }
        // Parsing with a ParsePosition reads only the leading date and ignores what follows, such
        // as a time of day, and it returns null instead of throwing when the text does not start
        // with a date. Locale.US keeps digit parsing independent of the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.US);
        Date day = format.parse(record.creat_time, new ParsePosition(0));
        Date start = format.parse(rangeStart, new ParsePosition(0));
        Date end = format.parse(rangeEnd, new ParsePosition(0));
        // If the record or either range end fails to parse, the record is shown rather than
        // hidden.
        if (day == null || start == null || end == null) {
            return true;
        }
        // Each parsed Date is midnight of its day, so this compares whole days with both ends
        // included.
        return !day.before(start) && !day.after(end);
    }

    /**
     * The four sums of the records shown: 系统入金/系统出金 the deposits (tp 0) / withdrawals the
     * system completed (pay_sta 1), 用户入金/用户出金 every deposit / withdrawal the user applied for.
     */
    public final void showSums(QHBankItem[] records) {
        // Example: deposits of 100 (pay_sta 1) and 50 (pay_sta 0) plus a withdrawal of 30 (pay_sta
        // 1) give 100.00 system in, 150.00 user in, and 30.00 for both outs.
        double sysIn = 0, sysOut = 0, userIn = 0, userOut = 0;
        if (records != null) {
            for (QHBankItem record : records) {
                // Same filter as the row loop, so the totals cover exactly the rows on screen.
                if (record == null || !inRange(record)) continue;
                if (record.tp == 0) {
                    userIn += record.amount;
                    if (record.pay_sta == 1) sysIn += record.amount;
                } else {
                    userOut += record.amount;
                    if (record.pay_sta == 1) sysOut += record.amount;
                }
            }
        }
        ((TextView) findViewById(R.id.gp_bank_sys_in)).setText(String.format("%.2f", sysIn));
        ((TextView) findViewById(R.id.gp_bank_sys_out)).setText(String.format("%.2f", sysOut));
        ((TextView) findViewById(R.id.gp_bank_user_in)).setText(String.format("%.2f", userIn));
        ((TextView) findViewById(R.id.gp_bank_user_out)).setText(String.format("%.2f", userOut));
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before anything else so leaving can return the main page to this tab.
        selectedIndex = AppState.currentTab;
        if(AppState.showMode == 0) {
            // showMode 0 uses the _b layout; every other mode uses _w.
            setContentView(R.layout.gp_tradebank_b);
        }else{
            setContentView(R.layout.gp_tradebank_w);
        }

        Window window =   getWindow();
        // 设置窗口的动画样式为 NoAnimationDialog
        window.setWindowAnimations(R.style.NoAnimationDialog);

        // 状态栏颜色处理
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Clearing the translucent flag and enabling system bar backgrounds is required by Android
        // for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(AppState.statusBarColor);
        currentActivity = this;

        View layout =  getWindow().getDecorView();
        AppState.applyTheme(layout);
        listLayout =  findViewById(R.id.qhbank_list);

        findViewById(R.id.select_back).setOnClickListener(this);
        findViewById(R.id.gp_chaxun).setOnClickListener(this);
        findViewById(R.id.gp_weitouhis_day).setOnClickListener(this);
        findViewById(R.id.gp_weitouhis_week).setOnClickListener(this);
        findViewById(R.id.gp_weitouhis_month).setOnClickListener(this);
        findViewById(R.id.gp_weitouhis_month3).setOnClickListener(this);
        // Each exit path (back button, back key, onPause while finishing, onDestroy) resets this
        // global to null.
        AppState.bankActivity = gp_tradebank.this;
        // Initial request; rows are cleared first so nothing stale shows while waiting.
        if(AppState.tradeClient != null) {
            listLayout.removeAllViews();
            AppState.tradeClient.sendType(MessageType.VC_UserPayLog);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // 检查页面是否正在结束
        if (isFinishing() && !cleaned) {
            // 执行页面结束时的清理工作
            AppState.bankActivity = null;
            cleaned = true;
        }
    }
    public boolean cleaned = false;

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (!cleaned) {
            // 执行页面销毁前的清理工作
            AppState.bankActivity = null;
            cleaned = true;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does the same as the select_back button: it restores the tab and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            AppState.bankActivity = null;
            if(selectedIndex != -1) AppState.stockMain.mainPage.selectTab(selectedIndex);
            finish();
            return true; // 返回 true 表示事件已被处理
        }
        return super.onKeyDown(keyCode, event);
    }
}
