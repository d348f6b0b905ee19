/*
 * Main activity of the trading app, and it keeps its shared settings in static AppState fields.
 * onCreate reads saved preferences, the reverse translation table, the watch list, the screen
 * size, the saved trade server and the market list, then shows the First page and starts
 * InitRunnable on a background thread. applyPreferences loads the chosen language's translation
 * table and rebuilds the MainPage and WH_mainpage views. showPage then switches among the views in
 * pageList by index, so that list's order must stay First, MainPage, WH_mainpage. The remaining
 * methods build the login, selection, ranking, web and notice dialogs, and each passes a numeric
 * code to a shared listener class.
 */
package com.example.trade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;
import android.widget.ZoomControls;

import androidx.appcompat.app.AppCompatActivity;

import com.example.camera.RegisterActivity;
import com.example.mystruct.QHBangOwerInfo;
import com.example.zzktzb.QuoteRequester;
import com.example.zzktzb.RememberCheckListener;

import com.example.trade.AppGlobals.AppState;
import com.example.trade.AppGlobals.ContractInfo;

import java.util.ArrayList;

/**
 * The lint suppression covers calls such as Window.setStatusBarColor, which exists only from API
 * 21, and nothing here checks the API level before calling them.
 */
@SuppressLint("NewApi")
public class StockMain extends AppCompatActivity {
    /**
     * Root RelativeLayout from activity_main. Every page is added to it with AppState.fillParams
     * and removed from it again when applyPreferences rebuilds the pages.
     */
    public RelativeLayout mainLayout;
    public MainPage mainPage = null;
    public WH_mainpage whPage = null;
    public First firstPage = null;

    /**
     * Index order matters: onCreate adds First at index 0, and applyPreferences appends MainPage
     * at index 1 and WH_mainpage at index 2. showPage and onKeyDown rely on those indexes, and
     * showPage casts every entry to LinearLayout.
     */
    public final ArrayList pageList = new ArrayList();
    /**
     * Stays -1 until showPage accepts an index. onKeyDown treats 2 as the contract page, whose
     * back key goes to whPage.goBack.
     */
    public int currentPage = -1;
    public QuoteRequester tradeThread = null;
    public QuoteRequester quoteThread = null;
    /**
     * Set to the wall-clock milliseconds at onCreate.
     */
    public long startTime = 0L;
    public android.app.Dialog dialog = null;
    /**
     * Reset to 0 each time either login dialog is built.
     */
    public int loginState = 0;
    /**
     * Holds the mode passed to showLoginDialogAlt, set before the dialog exists. login passes 1.
     */
    public int gotoIndex = -1;
    /**
     * Status bar color that was in effect before showLoginDialogAlt switched the bar to
     * AppState.topColor.
     */
    public int savedColor = -1;
    /**
     * Three handlers that share one class and differ by code: 0 here, 1 for quote messages and 2
     * for trade messages. The matching QuoteRequester posts to the quote or trade handler.
     */
    public final StockMessageHandler startHandler = new StockMessageHandler(this, 0);
    /**
     * Permission prompt that onRequestPermissionsResult dismisses when the permission is refused.
     */
    public android.app.AlertDialog permDialog = null;
    public final StockMessageHandler quoteHandler = new StockMessageHandler(this, 1);
    public final StockMessageHandler tradeHandler = new StockMessageHandler(this, 2);
    /**
     * Time of the last back press that showed the exit toast. A second press within 2000 ms of it
     * exits.
     */
    public long lastBackTime = 0L;
    public static int initState;
    /** The update prompt shown when app.xml names a newer version. */
    public AlertDialog updDialog = null;
    /** 0 until the first VC_Notice has been shown; the notice shows once per run. */
    public static int noticeState = 0;

    // Used to load the 'StockLib' library on application startup.
    static {
        // UnsatisfiedLinkError is caught and only logged, so the class still loads when the native
        // library is absent.
        try {
            System.loadLibrary("StockLib");
            Log.d("StockLib", "StockLib library ok!");
        } catch (UnsatisfiedLinkError e) {
            Log.d("StockLib", "StockLib library not found!");
        }
        // Runs once per class load, after the library attempt, and sets initState to 0.
        initState = 0;
    }

    /**
     * Modal prompt that cannot be cancelled, so the user must press a button. Retry reports code 3
     * to StockMainClickListener, and the negative button, created with an empty label, reports
     * code 2. Both title and message pass through AppState.translate.
     */
    public static void showRetryDialog(StockMain activity, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(AppState.translate("\u63d0\u793a")); // "提示" (Prompt/Hint)
        String msg = AppState.translate(title);
        builder.setMessage(msg)
            .setCancelable(false)
            .setPositiveButton(AppState.translate("\u91cd\u8bd5"), new StockMainClickListener(activity, 3)) // "重试" (Retry)
            .setNegativeButton("", new StockMainClickListener(activity, 2));
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // getButton can only return the buttons after show() has built the dialog, so the text
        // colors are set here and not on the builder.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(AppState.textColor);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(AppState.textColor);
    }

    /**
     * Applies the saved display mode and language and then rebuilds MainPage and WH_mainpage, so
     * text and colors follow the new settings. show_mode defaults to 1. Mode 0 uses the r_aa
     * colors with gray text, and any other value uses the w_aa colors with black text.
     */
    public final void applyPreferences() {
        AppState.showMode = AppState.prefs.getInt("show_mode", 1);
        AppState.defaultTitleColor = getResources().getColor(R.color.w_aa_top);
        AppState.textColor = getResources().getColor(R.color.w_aa_top);
        if (AppState.showMode == 0) {
            AppState.topColor = getResources().getColor(R.color.r_aa_top);
            AppState.normalColor = Color.rgb(174, 174, 174);
        } else {
            AppState.topColor = getResources().getColor(R.color.w_aa_top);
            AppState.normalColor = Color.BLACK;
        }
        // Locale.toString lowercased, for example en_US becomes "en_us", which matches the
        // lowercase ini file names.
        String defaultLocale = java.util.Locale.getDefault().toString().toLowerCase();
        AppState.systemLocale = defaultLocale;
        // A non-empty saved "Language" replaces AppState.language, and an empty one leaves the
        // current value in place.
        String savedLang = AppState.prefs.getString("Language", "");
        if (savedLang.length() > 0) {
            AppState.language = savedLang;
        }
        // The table is cleared first, so when the language contains "zh_cn" it stays empty and no
        // ini file is read.
        AppState.translations.clear();
        ArrayList strings = new ArrayList();
        if (AppState.language.indexOf("zh_cn") == -1) {
            String lang = AppState.language;
            strings = AppState.readAssetLines(lang + ".ini");
            // The system locale fallback runs only when the chosen language's file gave no lines
            // and the system locale does not contain "zh_cn". In that other case the table stays
            // empty and AppState.language keeps the language that has no file.
            if (strings.size() == 0 && AppState.systemLocale.indexOf("zh_cn") == -1) {
                lang = AppState.systemLocale;
                // Only language and country are kept. For example "sr_rs_#latn" splits into "sr",
                // "rs" and "#latn" and becomes "sr_rs", while a bare "fr" stays "fr".
                String[] parts = lang.split("_", -1);
                if (parts.length > 1) {
                    lang = parts[0] + '_' + parts[1];
                }
                AppState.language = lang;
                strings = AppState.readAssetLines(lang + ".ini");
                // If the system locale's file is also empty, the language falls back to en_us.ini.
                if (strings.size() == 0) {
                    AppState.language = "en_us";
                    strings = AppState.readAssetLines("en_us.ini");
                }
            }
            int size = strings.size();
            for (int i = 0; i < size; i++) {
                String line = (String) strings.get(i);
                if (line != null) {
                    line = line.trim();
                    // Blank lines and lines starting with ";" are skipped. A line
                    // "KeyA,ValueA,more" gives key KeyA and value ValueA, and any fields after the
                    // second are ignored.
                    if (line.length() != 0 && line.indexOf(";") != 0) {
                        String[] parts = line.split(",", -1);
                        if (parts.length >= 2) {
                            String key = parts[0];
                            String value = parts[1];
                            // When a key appears twice, the first value wins.
                            if (!AppState.translations.containsKey(key)) {
                                AppState.translations.put(key, value);
                            }
                        }
                    }
                }
            }
        }
        // Removing the old pages from both pageList and the layout keeps the indexes at 1 and 2
        // when they are appended again below.
        if (mainPage != null) {
            pageList.remove(mainPage);
            mainLayout.removeView(mainPage);
            mainPage = null;
        }
        if (whPage != null) {
            pageList.remove(whPage);
            mainLayout.removeView(whPage);
            whPage = null;
        }
        // First is created here only when onCreate has not already made it, and it is never
        // rebuilt, so it keeps index 0.
        if (firstPage == null) {
            firstPage = new First(this);
            pageList.add(firstPage);
            mainLayout.addView(firstPage, AppState.fillParams);
        }
        mainPage = new MainPage(this);
        // 8 is View.GONE. The new pages stay hidden until showPage makes one visible.
        mainPage.setVisibility(8);
        pageList.add(mainPage);
        mainLayout.addView(mainPage, AppState.fillParams);
        whPage = new WH_mainpage(this);
        whPage.setVisibility(8);
        pageList.add(whPage);
        mainLayout.addView(whPage, AppState.fillParams);
        // In mode 1 the status bar color is set directly on the window. Unlike setStatusBarColor,
        // this does not record the color in AppState.statusBarColor.
        if (AppState.showMode == 1) {
            Window window = getWindow();
            window.clearFlags(0x4000000);
            window.addFlags(0x80000000);
            window.setStatusBarColor(Color.rgb(47, 147, 198));
        }
    }

    /**
     * Hides the quote status view, shows the connecting text on First with status code 1, then
     * starts a new requester that reports to quoteHandler. The field points to the newest
     * requester.
     */
    public final void startQuoteThread() {
        AppState.quoteStatusView.setVisibility(View.GONE);
        String message = AppState.translate("\u6b63\u5728\u884c\u60c5\u670d\u52a1\u5668"); // "正在行情服务器" (Connecting to quote server)
        firstPage.showStatus(1, message);
        int port = AppState.quotePort;
        quoteThread = new QuoteRequester(AppState.quoteHost, port, quoteHandler);
        quoteThread.start();
    }

    /**
     * Connects to the trade host and port currently in AppState. The login dialogs fill those in
     * from serverList when no port has been saved.
     */
    public final void startTradeThread() {
        int port = AppState.tradePort;
        tradeThread = new QuoteRequester(AppState.tradeHost, port, tradeHandler);
        tradeThread.start();
    }

    /**
     * Compact login dialog, 80% of the screen width, with username and password fields, a password
     * eye toggle, a remember box, optional register and language links and a server picker. The
     * login button (login_link) reports code 3 to LoginClickListener, and a tap on the title
     * reports code 0.
     */
    public final void showLoginDialog() {
        android.app.Dialog dialog = new android.app.Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.qhlogin);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.NoAnimationDialog);
        loginState = 0;
        EditText usernameInput = (EditText) dialog.findViewById(R.id.login_username);
        usernameInput.setText(AppState.userId);
        EditText passwordInput = (EditText) dialog.findViewById(R.id.login_userpass);
        if (AppState.userId.equals("1234")) {
            passwordInput.setText("1234");
        }
        // When a user id is already known, focus goes to the password field, so typing starts
        // there.
        if (AppState.userId.length() > 0) {
            passwordInput.requestFocus();
        }
        LoginClickListener loginHandler = new LoginClickListener(this, usernameInput, passwordInput, dialog, 3);
        ImageView togglePassword = (ImageView) dialog.findViewById(R.id.login_eye);
        PasswordVisibilityListener eyeToggle = new PasswordVisibilityListener(this, togglePassword, passwordInput, 1);
        togglePassword.setOnClickListener(eyeToggle);
        // Hides First's loading view while the dialog is up.
        firstPage.loadingView.setVisibility(8);
        CheckBox rememberCheckbox = (CheckBox) dialog.findViewById(R.id.login_remember);
        rememberCheckbox.setChecked(AppState.rememberMe);
        RememberCheckListener rememberListener = new RememberCheckListener(rememberCheckbox, 0);
        rememberCheckbox.setOnClickListener(rememberListener);
        TextView titleText = (TextView) dialog.findViewById(R.id.login_title);
        String title = AppState.mainName;
        titleText.setText(title);
        titleText.setOnClickListener(new LoginClickListener(this, usernameInput, passwordInput, dialog, 0));
        LinearLayout registerLayout = (LinearLayout) dialog.findViewById(R.id.login_Register);
        // The register link shows only when AppState.registerEnabled is set. Otherwise 8 (GONE)
        // removes it from the layout.
        if (AppState.registerEnabled) {
            registerLayout.setVisibility(0);
            registerLayout.setOnClickListener(new RegisterClickListener(this, 0));
        } else {
            registerLayout.setVisibility(8);
        }
        TextView languageText = (TextView) dialog.findViewById(R.id.login_language);
        if (AppState.languageEnabled) {
            languageText.setVisibility(0);
            languageText.setOnClickListener(new SelectClickListener(this, dialog, 0));
        } else {
            languageText.setVisibility(8);
        }
        TextView linkText = (TextView) dialog.findViewById(R.id.login_link);
        linkText.setOnClickListener(loginHandler);
        LinearLayout serverListLayout = (LinearLayout) dialog.findViewById(R.id.qh_server_list);
        // A trade port of 0 means none was saved, so the first listed server becomes the trade
        // server. The same happens when the list has exactly one server. serverList.get(0) throws
        // if the list is empty.
        if (AppState.tradePort == 0 || AppState.serverList.size() == 1) {
            ContractInfo marketInfo0 = AppState.serverList.get(0);
            AppState.tradeName = marketInfo0.name;
            AppState.tradeHost = marketInfo0.host;
            AppState.tradePort = marketInfo0.port;
            AppState.tradeRegPort = marketInfo0.regPort;
        }
        // The server picker appears only when there are two or more servers. Its name opens code 1
        // and its button opens code 2.
        if (AppState.serverList.size() < 2) {
            serverListLayout.setVisibility(8);
        } else {
            TextView currentServerName = (TextView) dialog.findViewById(R.id.qh_trade_name);
            currentServerName.setOnClickListener(new SelectClickListener(this, dialog, 1));
            String serverName = AppState.tradeName;
            currentServerName.setText(serverName);
            TextView selectServerBtn = (TextView) dialog.findViewById(R.id.qh_select_server);
            selectServerBtn.setOnClickListener(new SelectClickListener(this, dialog, 2));
        }
        View decorView = window.getDecorView();
        AppState.applyTheme(decorView);
        // The width is 80% of the screen in pixels, for example 1080 gives 864. Assigning flags =
        // 2 (FLAG_DIM_BEHIND) replaces every other window flag, and the dim amount 0.5 then
        // darkens the page behind.
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.x = 0;
        attrs.y = 0;
        double width = AppState.screenWidth * 0.8;
        attrs.width = (int) width;
        attrs.flags = 2;
        attrs.dimAmount = 0.5f;
        window.setAttributes(attrs);
        // The back key goes to DialogBackKeyListener2 with code 0. Cancel does nothing, and
        // touches outside are ignored, so the dialog stays until a listener closes it.
        dialog.setOnKeyListener(new DialogBackKeyListener2(this, dialog, 0));
        dialog.setOnCancelListener(new NoOpCancelListener(0));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Clearing FLAG_TRANSLUCENT_STATUS (0x4000000) and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
     * (0x80000000) is required for Window.setStatusBarColor to take effect. The color is also kept
     * in AppState.statusBarColor, which showLoginDialogAlt reads.
     */
    public final void setStatusBarColor(int color) {
        Window window = getWindow();
        window.clearFlags(0x4000000);
        window.addFlags(0x80000000);
        window.setStatusBarColor(color);
        AppState.statusBarColor = color;
    }

    /**
     * Shows the page at pageIndex and hides the others. Indexes outside 0..size-1 are ignored and
     * leave currentPage unchanged.
     */
    public final void showPage(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= pageList.size()) {
            return;
        }
        // currentPage and the tab refresh below happen before the visibility check, so calling
        // again for an already visible MainPage still redraws its current tab.
        currentPage = pageIndex;
        // Index 1 is assumed to be MainPage, and showTab re-applies the tab it already has.
        if (pageIndex == 1) {
            MainPage mainPage = this.mainPage;
            int mode = mainPage.currentTab;
            mainPage.showTab(mode);
        }
        ArrayList pages = pageList;
        LinearLayout firstPage = (LinearLayout) pages.get(pageIndex);
        // 0 is View.VISIBLE. An already visible page returns here, so the other pages and the
        // status bar color are left unchanged.
        if (firstPage.getVisibility() == 0) {
            return;
        }
        int pageCount = pages.size();
        for (int i = 0; i < pageCount; i++) {
            if (i != pageIndex) {
                LinearLayout page = (LinearLayout) pages.get(i);
                page.setVisibility(8);
            }
        }
        LinearLayout targetPage = (LinearLayout) pages.get(pageIndex);
        targetPage.setVisibility(0);
        LinearLayout targetPage2 = (LinearLayout) pages.get(pageIndex);
        targetPage2.invalidate();
        // The First page gets color 0, which is fully transparent. Every other page uses
        // AppState.topColor.
        if (pageIndex == 0) {
            setStatusBarColor(0);
        } else {
            int statusBarColor = AppState.topColor;
            setStatusBarColor(statusBarColor);
        }
    }

    /** Opens the full-screen login; after the trade login the account tab is shown. */
    public final void login() {
        // Mode 1 is stored in gotoIndex by showLoginDialogAlt.
        showLoginDialogAlt(1);
    }

    /** Shows the account tab of the main page. */
    public final void showUserCenter() {
        mainPage.selectTab(3);
    }

    /** Opens the system menu (the one the contract page shows). */
    public final void showMenu() {
        whPage.showSystemMenu();
    }

    /**
     * Themes 4 and 5 are AlertDialog.THEME_DEVICE_DEFAULT_DARK and THEME_DEVICE_DEFAULT_LIGHT,
     * chosen by showMode. The dialog uses AppState.context, which onCreate sets to this activity.
     */
    public final void showNotice(String message) {
        AlertDialog.Builder builder;
        if (AppState.showMode == 0) {
            Context context = AppState.context;
            builder = new AlertDialog.Builder(context, 4);
        } else {
            Context context = AppState.context;
            builder = new AlertDialog.Builder(context, 5);
        }
        String noticeTitle = AppState.translate("\u516c\u544a"); // "公告" (Notice)
        // There is only one button, the OK button, which is placed as the negative button and
        // reports code 4.
        builder.setTitle(noticeTitle).setMessage(message).setNegativeButton(AppState.translate("\u786e\u5b9a"), new StockMainClickListener(this, 4)); // "确定" (OK)
        AlertDialog alertDialog = builder.create();
        Window window = alertDialog.getWindow();
        if (AppState.showMode == 0) {
            // The window background is set before show() so the dialog first appears in the mode's
            // color.
            window.setBackgroundDrawableResource(R.color.r_aa_back);
        } else {
            window.setBackgroundDrawableResource(R.color.w_aa_back);
        }
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(AppState.textColor);
    }

    /**
     * Despite its name, this lists AppState.languageList, one numbered row per entry showing the
     * text before the first comma. For example "English,en_us" as the first entry shows "1.
     * English". Rows and the OK button share one SelectItemClickListener with code 1, which gets
     * both this dialog and parentDialog.
     */
    public final void showServerSelectDialog(final android.app.Dialog parentDialog) {
        final android.app.Dialog dialog = new android.app.Dialog(AppState.context, R.style.CustomDialog);
        if (AppState.showMode == 0) {
            dialog.setContentView(R.layout.qh_select_server_dialog_b);
        } else {
            dialog.setContentView(R.layout.qh_select_server_dialog_w);
        }
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.NoAnimationDialog);
        TextView titleText = (TextView) dialog.findViewById(R.id.qh_code_title);
        String selectLang = "Select Languages";
        titleText.setText(selectLang);
        View decorView = window.getDecorView();
        AppState.applyTheme(decorView);
        SelectItemClickListener serverClickHandler = new SelectItemClickListener(this, dialog, parentDialog, 1);
        Button okButton = (Button) dialog.findViewById(R.id.qh_select_code_ok);
        okButton.setOnClickListener(serverClickHandler);
        TextView backButton = (TextView) dialog.findViewById(R.id.select_back);
        if (backButton != null) {
            // Not every layout has a back view, so a null check guards it. When present it reports
            // code 9.
            backButton.setOnClickListener(new SelectClickListener(this, dialog, 9));
        }
        View listParent = dialog.findViewById(R.id.qh_select_codelist);
        LinearLayout linearListParent = (LinearLayout) listParent;
        int itemHeight = AppState.dipToPx(AppState.context, 35.0f);
        // Width -1 is MATCH_PARENT and the height is 35 dp converted by dipToPx. One params object
        // is shared by every row, and LinearLayout converts it to its own params type when each
        // row is added.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, itemHeight);
        
        int count = AppState.languageList.size();
        for (int i = 0; i < count; i++) {
            String item = (String) AppState.languageList.get(i);
            String[] parts = item.split(",", -1);
            TextView itemView = new TextView(AppState.context);
            String itemText = (i + 1) + ". " + parts[0];
            itemView.setText(itemText);
            if (AppState.showMode == 0) {
                itemView.setTextColor(0xFFFFFFFF);
            } else {
                itemView.setTextColor(0xFF000000);
            }
            // The row's id is its list index, which is how the item listener tells languages
            // apart. The trade server dialog uses tags instead.
            itemView.setId(i);
            // Gravity 19 is CENTER_VERTICAL (16) combined with LEFT (3).
            itemView.setGravity(19);
            itemView.setOnClickListener(serverClickHandler);
            linearListParent.addView(itemView, layoutParams);
        }
        WindowManager.LayoutParams attrs = window.getAttributes();
        window.setGravity(17);
        attrs.x = 0;
        attrs.y = 0;
        attrs.width = (int) (AppState.screenWidth * 0.8);
        // The dialog height is a fixed 350 dp, regardless of the screen height and of how many
        // languages are listed.
        int dialogHeight = AppState.dipToPx(AppState.context, 350);
        attrs.height = dialogHeight;
        attrs.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        attrs.dimAmount = 0.5f;
        window.setAttributes(attrs);
        dialog.setOnKeyListener(new DialogBackKeyListener2(this, dialog, 3));
        // Cancelling reports code 1 to StockCancelListener, and the back key reports code 3.
        dialog.setOnCancelListener(new StockCancelListener(this, dialog, 1));
        dialog.show();
    }

    /**
     * Lists AppState.serverList with translated names, numbered from 1. Each row carries its index
     * as an Integer tag, which SelectItemClickListener with code 0 reads. The dialog is 80% of the
     * screen wide, 60% high and dimmed by 0.6. The back view reports code 8, the back key code 2
     * and cancel code 0.
     */
    public final void showTradeServerDialog(final android.app.Dialog parentDialog) {
        final android.app.Dialog dialog = new android.app.Dialog(AppState.context, R.style.CustomDialog);
        if (AppState.showMode == 0) {
            dialog.setContentView(R.layout.qh_select_server_dialog_b);
        } else {
            dialog.setContentView(R.layout.qh_select_server_dialog_w);
        }
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.NoAnimationDialog);
        TextView titleText = (TextView) dialog.findViewById(R.id.qh_code_title);
        String selectServerText = "\u9009\u62e9\u4ea4\u6613\u670d\u52a1\u5668"; // "选择交易服务器" (Select Trading Server)
        titleText.setText(selectServerText);
        View decorView = window.getDecorView();
        AppState.applyTheme(decorView);
        SelectItemClickListener serverClickHandler = new SelectItemClickListener(this, dialog, parentDialog, 0);
        Button okButton = (Button) dialog.findViewById(R.id.qh_select_code_ok);
        okButton.setOnClickListener(serverClickHandler);
        TextView backButton = (TextView) dialog.findViewById(R.id.select_back);
        if (backButton != null) {
            backButton.setOnClickListener(new SelectClickListener(this, dialog, 8));
        }
        View listParent = dialog.findViewById(R.id.qh_select_codelist);
        LinearLayout linearListParent = (LinearLayout) listParent;
        int itemHeight = AppState.dipToPx(AppState.context, 35.0f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, itemHeight);
        
        ArrayList serverList = AppState.serverList;
        int serverCount = serverList.size();
        for (int i = 0; i < serverCount; i++) {
            ContractInfo marketInfo = (ContractInfo) AppState.serverList.get(i);
            TextView itemView = new TextView(AppState.context);
            String serverName = AppState.translate(marketInfo.name);
            String itemText = (i + 1) + ". " + serverName;
            itemView.setText(itemText);
            if (AppState.showMode == 0) {
                itemView.setTextColor(0xFFFFFFFF);
            } else {
                itemView.setTextColor(0xFF000000);
            }
            Integer tag = i;
            itemView.setTag(tag);
            itemView.setGravity(19);
            itemView.setOnClickListener(serverClickHandler);
            linearListParent.addView(itemView, layoutParams);
        }
        WindowManager.LayoutParams attrs = window.getAttributes();
        window.setGravity(17);
        attrs.x = 0;
        attrs.y = 0;
        attrs.width = (int) (AppState.screenWidth * 0.8);
        attrs.height = (int) (AppState.screenHeight * 0.6);
        attrs.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        attrs.dimAmount = 0.6f;
        window.setAttributes(attrs);
        dialog.setOnKeyListener(new DialogBackKeyListener2(this, dialog, 2));
        dialog.setOnCancelListener(new StockCancelListener(this, dialog, 0));
        dialog.show();
    }

    /**
     * Shows a ranking list, one inflated row per entry with the rank number (i+1), nickname, yk
     * formatted to two decimals and num. data must hold at least one entry, because data[0] is
     * read for the leader line.
     */
    public final void showRankDialog(QHBangOwerInfo[] data) {
        android.app.Dialog dialog = new android.app.Dialog(this, R.style.CustomDialog);
        android.view.LayoutInflater inflater = dialog.getLayoutInflater();
        dialog.setContentView(R.layout.qhbanlist);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.NoAnimationDialog);
        View decorView = window.getDecorView();
        AppState.applyTheme(decorView);
        SelectClickListener closeHandler = new SelectClickListener(this, dialog, 10);
        Button closeButton = (Button) dialog.findViewById(R.id.zz_ok);
        closeButton.setOnClickListener(closeHandler);
        TextView topRankName = (TextView) dialog.findViewById(R.id.zz_title1);
        String userName = data[0].UserName;
        // Names longer than three characters keep only their last three behind "***", so "abcdef"
        // shows as "***def". Names of three or fewer characters are shown as they are.
        if (userName.length() > 0) {
            int nameLen = userName.length();
            if (userName.length() > 3) {
                userName = "***" + userName.substring(nameLen - 3);
            }
        }
        String rankPrefix = AppState.translate("\u699c\u4e3b: "); // "榜主: " (Leader: )
        topRankName.setText(rankPrefix + userName);
        View listParent = dialog.findViewById(R.id.qh_rank_inf_list);
        LinearLayout linearListParent = (LinearLayout) listParent;
        int rankCount = 0;
        int dataLen = data.length;
        // The loop steps i by one through rankCount, which is set to i+1 at the end of each pass.
        for (int i = 0; i < dataLen; i = rankCount) {
            int currentRank = i + 1;
            QHBangOwerInfo rankInfo = data[i];
            // The row is inflated without a parent, so layout_ attributes on the row's root view
            // are not applied, and addView gives it default LinearLayout params.
            View itemLayout = inflater.inflate(R.layout.qhbanitem, null);
            TextView rankText = (TextView) itemLayout.findViewById(R.id.qh_cc1);
            String rankNumber = String.valueOf(currentRank);
            rankText.setText(rankNumber);
            TextView nicknameText = (TextView) itemLayout.findViewById(R.id.qh_cc2);
            String nickname = rankInfo.UserNick;
            nicknameText.setText(nickname);
            TextView yieldRateText = (TextView) itemLayout.findViewById(R.id.qh_cc3);
            double yieldRate = rankInfo.yk;
            // String.format uses the default locale, so 3.14159 shows as "3.14" in most locales
            // but as "3,14" where a comma is the decimal mark.
            String yieldStr = String.format("%.2f", yieldRate);
            yieldRateText.setText(yieldStr);
            TextView reputationText = (TextView) itemLayout.findViewById(R.id.qh_cc4);
            String reputationStr = "" + rankInfo.num;
            reputationText.setText(reputationStr);
            linearListParent.addView(itemLayout);
            rankCount = currentRank;
        }
        WindowManager.LayoutParams attrs = window.getAttributes();
        window.setGravity(17);
        attrs.x = 0;
        attrs.y = 0;
        // The dialog is 90% of the screen wide. The close button reports code 10, the back key
        // code 5 and cancel code 2.
        attrs.width = (int) (AppState.screenWidth * 0.9);
        attrs.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        attrs.dimAmount = 0.5f;
        window.setAttributes(attrs);
        dialog.setOnKeyListener(new DialogBackKeyListener2(this, dialog, 5));
        dialog.setOnCancelListener(new StockCancelListener(this, dialog, 2));
        dialog.show();
    }

    /**
     * mode is stored in gotoIndex before the dialog is built.
     */
    public final void showLoginDialogAlt(int mode) {
        gotoIndex = mode;
        android.app.Dialog dialog = new android.app.Dialog(this, R.style.CustomDialog);
        if (AppState.showMode == 0) {
            dialog.setContentView(R.layout.qhlogin2_b);
        } else {
            dialog.setContentView(R.layout.qhlogin2_w);
        }
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.NoAnimationDialog);
        // The current status bar color is kept in savedColor before setStatusBarColor overwrites
        // AppState.statusBarColor with topColor.
        savedColor = AppState.statusBarColor;
        int darkColor = AppState.topColor;
        setStatusBarColor(darkColor);
        loginState = 0;
        EditText usernameInput = (EditText) dialog.findViewById(R.id.login_username);
        usernameInput.setText(AppState.userId);
        EditText passwordInput = (EditText) dialog.findViewById(R.id.login_userpass);
        // The user id and password fields are pre-filled the same way as in showLoginDialog.
        if (AppState.userId.equals("1234")) {
            passwordInput.setText("1234");
        }
        if (AppState.userId.length() > 0) {
            passwordInput.requestFocus();
        }
        LoginClickListener loginHandler = new LoginClickListener(this, usernameInput, passwordInput, dialog, 1);
        // This layout uses an image for the remember state. It shows the unchecked drawable only
        // when rememberMe is false, and otherwise keeps the layout's image. Both the image (code
        // 0) and its label (code 1) toggle the same image.
        ImageView rememberCheckbox = (ImageView) dialog.findViewById(R.id.login_ji);
        if (!AppState.rememberMe) {
            rememberCheckbox.setImageResource(R.drawable.pb_trade_login_save_unchecked);
        }
        RememberToggleListener saveToggle1 = new RememberToggleListener(rememberCheckbox, 0);
        rememberCheckbox.setOnClickListener(saveToggle1);
        TextView rememberText = (TextView) dialog.findViewById(R.id.login_ji1);
        RememberToggleListener saveToggle2 = new RememberToggleListener(rememberCheckbox, 1);
        rememberText.setOnClickListener(saveToggle2);
        ImageView togglePassword = (ImageView) dialog.findViewById(R.id.login_eye);
        PasswordVisibilityListener eyeToggle = new PasswordVisibilityListener(this, togglePassword, passwordInput, 0);
        togglePassword.setOnClickListener(eyeToggle);
        // A CheckBox with the same remember meaning is also bound, seeded from
        // AppState.rememberMe, with RememberCheckListener code 1.
        CheckBox rememberCheckbox2 = (CheckBox) dialog.findViewById(R.id.login_remember);
        rememberCheckbox2.setChecked(AppState.rememberMe);
        RememberCheckListener rememberListener = new RememberCheckListener(rememberCheckbox2, 1);
        rememberCheckbox2.setOnClickListener(rememberListener);
        TextView titleText = (TextView) dialog.findViewById(R.id.login_title);
        titleText.setOnClickListener(new LoginClickListener(this, usernameInput, passwordInput, dialog, 2));
        TextView backButton = (TextView) dialog.findViewById(R.id.select_back);
        backButton.setOnClickListener(new SelectClickListener(this, dialog, 4));
        LinearLayout registerLayout = (LinearLayout) dialog.findViewById(R.id.login_Register);
        if (AppState.registerEnabled) {
            registerLayout.setVisibility(0);
            registerLayout.setOnClickListener(new RegisterClickListener(this, 1));
        } else {
            registerLayout.setVisibility(8);
        }
        TextView languageText = (TextView) dialog.findViewById(R.id.login_language);
        if (AppState.languageEnabled) {
            languageText.setVisibility(0);
            languageText.setOnClickListener(new SelectClickListener(this, dialog, 5));
        } else {
            languageText.setVisibility(8);
        }
        TextView linkText = (TextView) dialog.findViewById(R.id.login_link);
        linkText.setOnClickListener(loginHandler);
        LinearLayout serverListLayout = (LinearLayout) dialog.findViewById(R.id.qh_server_list);
        // With no saved trade port, or a single server, the first server is chosen, exactly as in
        // showLoginDialog.
        if (AppState.tradePort == 0 || AppState.serverList.size() == 1) {
            ContractInfo marketInfo0 = AppState.serverList.get(0);
            AppState.tradeName = marketInfo0.name;
            AppState.tradeHost = marketInfo0.host;
            AppState.tradePort = marketInfo0.port;
            AppState.tradeRegPort = marketInfo0.regPort;
        }
        // With fewer than two servers the name is shown but cannot be tapped. The picker is only
        // wired when there are two or more.
        if (AppState.serverList.size() < 2) {
            TextView currentServerName = (TextView) dialog.findViewById(R.id.qh_trade_name);
            String serverName1 = AppState.tradeName;
            currentServerName.setText(serverName1);
        } else {
            TextView currentServerName = (TextView) dialog.findViewById(R.id.qh_trade_name);
            currentServerName.setOnClickListener(new SelectClickListener(this, dialog, 6));
            String serverName2 = AppState.tradeName;
            currentServerName.setText(serverName2);
            TextView selectServerBtn = (TextView) dialog.findViewById(R.id.qh_select_server);
            selectServerBtn.setOnClickListener(new SelectClickListener(this, dialog, 7));
        }
        View decorView = window.getDecorView();
        AppState.applyTheme(decorView);
        WindowManager.LayoutParams attrs = window.getAttributes();
        // Gravity 48 is TOP. Width and height are the full screen size measured in onCreate.
        window.setGravity(48);
        attrs.x = 0;
        attrs.y = 0;
        attrs.width = AppState.screenWidth;
        attrs.height = AppState.screenHeight;
        attrs.dimAmount = 1.0f;
        window.setAttributes(attrs);
        // The back key reports code 1, cancel does nothing, and touches outside are ignored.
        dialog.setOnKeyListener(new DialogBackKeyListener2(this, dialog, 1));
        dialog.setOnCancelListener(new NoOpCancelListener(1));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Opens the payment or registration page. A newRegLink longer than 5 characters is used as it
     * is: payUrlMode 1 opens it in an external app and 0 opens it in showWebDialog, and any other
     * mode does nothing. Otherwise, an empty tradeRegPort starts RegisterActivity, and a non-empty
     * one builds a URL on the trade host.
     */
    public final void openPayPage() {
        int urlLen = AppState.newRegLink.length();
        if (urlLen > 5) {
            // payUrlMode is an Integer, so intValue throws NullPointerException when it is null.
            Integer val = AppState.payUrlMode;
            int flag = val.intValue();
            if (flag == 1) {
                Intent intent = new Intent();
                String action = "android.intent.action.VIEW";
                intent.setAction(action);
                String url = AppState.newRegLink;
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // VIEW intent.
                startActivity(intent);
            }
            val = AppState.payUrlMode;
            flag = val.intValue();
            if (flag == 0) {
                String url = AppState.newRegLink;
                showWebDialog(url);
            }
        } else {
            boolean flag = AppState.tradeRegPort.isEmpty();
            if (flag) {
                // registerOpened is cleared before RegisterActivity starts.
                AppState.registerOpened = false;
                Context context = AppState.context;
                Intent intent = new Intent(context, RegisterActivity.class);
                startActivity(intent);
            } else {
                showWebDialog("http://" + AppState.tradeHost + ":" + AppState.tradeRegPort + "/pay=mob&lang=" + AppState.language);
            }
        }
    }

    /**
     * Full-screen dialog holding a WebView with JavaScript and pinch zoom on. The on-screen zoom
     * buttons are hidden via setZoomControlGone, and links are handled by UrlLoadingClient. The
     * back view reports code 3, and key presses in the WebView go to WebBackKeyListener.
     */
    public final void showWebDialog(String url) {
        final android.app.Dialog dialog = new android.app.Dialog(this, R.style.CustomDialog);
        android.view.LayoutInflater inflater = dialog.getLayoutInflater();
        if (AppState.showMode == 0) {
            dialog.setContentView(R.layout.qh_url_reg_b);
        } else {
            dialog.setContentView(R.layout.qh_url_reg_w);
        }
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.NoAnimationDialog);
        View decorView = window.getDecorView();
        AppState.applyTheme(decorView);
        SelectClickListener backHandler = new SelectClickListener(this, dialog, 3);
        TextView backButton = (TextView) dialog.findViewById(R.id.qh_url_reg_back);
        backButton.setOnClickListener(backHandler);
        WebView webView = (WebView) dialog.findViewById(R.id.qh_url_reg_web);
        // Style 0 is SCROLLBARS_INSIDE_OVERLAY, so the scrollbars take no layout space.
        webView.setScrollBarStyle(0);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        webView.loadUrl(url);
        setZoomControlGone(webView);
        UrlLoadingClient webViewClient = new UrlLoadingClient(this);
        webView.setWebViewClient(webViewClient);
        AlertWebChromeClient chromeClient = new AlertWebChromeClient();
        webView.setWebChromeClient(chromeClient);
        WebBackKeyListener keyListener = new WebBackKeyListener(webView, dialog);
        webView.setOnKeyListener(keyListener);
        WindowManager.LayoutParams attrs = window.getAttributes();
        window.setGravity(17);
        attrs.x = 0;
        attrs.y = 0;
        attrs.width = AppState.screenWidth;
        attrs.height = AppState.screenHeight;
        attrs.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        attrs.dimAmount = 0.5f;
        window.setAttributes(attrs);
        // Because the dialog cannot be cancelled, the back key does not dismiss it by default.
        // Only the back view and the WebView's key listener can act on it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Only forwards to the superclass. No request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long currentTime = System.currentTimeMillis();
        startTime = currentTime;
        AppState.context = this;
        AppState.stockMain = this;
        SharedPreferences prefs = getSharedPreferences("Stock", 0);
        AppState.prefs = prefs;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        AppState.density = density;
        AppState.languageList = AppState.readAssetLines("langlist.txt");
        // zh_cn.ini lines have the form "chinese,english". They are stored reversed, english to
        // chinese, in reverseTranslations, and the first entry wins on duplicates. Comment lines
        // starting with ";" and blank lines are skipped.
        ArrayList zhcnLines = AppState.readAssetLines("zh_cn.ini");
        int lineCount = zhcnLines.size();
        for (int i = 0; i < lineCount; i++) {
            String line = (String) zhcnLines.get(i);
            if (line != null) {
                line = line.trim();
                if (line.length() != 0 && line.indexOf(";") != 0) {
                    String[] parts = line.split(",", -1);
                    if (parts.length >= 2) {
                        String chinese = parts[0];
                        String english = parts[1];
                        if (!AppState.reverseTranslations.containsKey(english)) {
                            AppState.reverseTranslations.put(english, chinese);
                        }
                    }
                }
            }
        }
        Window window = getWindow();
        int screenFlags = android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // FLAG_KEEP_SCREEN_ON keeps the display awake while this activity's window is visible.
        window.setFlags(screenFlags, android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main1);
        this.mainLayout = mainLayout;
        // The watch list is stored as zxCount plus keys zxList0 to zxList(n-1). Empty codes are
        // skipped, so zxCount 3 with an empty zxList1 adds two codes. The codes are appended to
        // AppState.watchList without clearing it first.
        String selfChoiceKey = "zxCount";
        int zxCount = AppState.prefs.getInt(selfChoiceKey, 0);
        int i = 0;
        while (i < zxCount) {
            String zxKey = "zxList" + i;
            String zxCode = AppState.prefs.getString(zxKey, "");
            if (zxCode.length() > 0) {
                AppState.watchList.add(zxCode);
            }
            i++;
        }
        DisplayMetrics metrics2 = new DisplayMetrics();
        android.view.Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics2);
        // Pixel size of the default display. The dialogs size themselves from these values.
        int screenHeight = metrics2.heightPixels;
        AppState.screenHeight = screenHeight;
        int screenWidth = metrics2.widthPixels;
        AppState.screenWidth = screenWidth;
        java.io.File externalDir = android.os.Environment.getExternalStorageDirectory();
        String externalPath = externalDir.getPath();
        String downloadPath = "/DownLoad";
        String downloadDir = externalPath + downloadPath;
        boolean dirExists = false;
        java.io.File downloadFolder = new java.io.File(downloadDir);
        // mkdir creates only the last path level. appDir is set only when the folder already
        // existed or was created, so otherwise it keeps its previous value.
        if (downloadFolder.exists()) {
            dirExists = true;
        } else {
            boolean created = downloadFolder.mkdir();
            dirExists = created;
        }
        if (dirExists) {
            String updatePath = externalPath + downloadPath;
            AppState.appDir = updatePath;
        }
        String tradeModeKey2 = "trade_mode";
        // trade_mode falls back to the value AppState.tradeMode already holds.
        int tradeMode = AppState.prefs.getInt(tradeModeKey2, AppState.tradeMode);
        AppState.tradeMode = tradeMode;
        boolean rememberLogin = true;
        String rememberMeKey = "ReMember";
        // ReMember defaults to true when it was never saved.
        boolean rememberMe = AppState.prefs.getBoolean(rememberMeKey, rememberLogin);
        AppState.rememberMe = rememberMe;
        String tradeNameKey = "trade_name";
        String emptyStr = "";
        String tradeName = AppState.prefs.getString(tradeNameKey, emptyStr);
        AppState.tradeName = tradeName;
        String tradeHostKey = "trade_host";
        String tradeHost = AppState.prefs.getString(tradeHostKey, emptyStr);
        AppState.tradeHost = tradeHost;
        String tradePortKey = "trade_port";
        // 0 means no trade port was saved, and the login dialogs then fall back to the first
        // server.
        int tradePort = AppState.prefs.getInt(tradePortKey, 0);
        AppState.tradePort = tradePort;
        String tradeRegPortKey = "trade_regport";
        String tradeRegPort = AppState.prefs.getString(tradeRegPortKey, emptyStr);
        AppState.tradeRegPort = tradeRegPort;
        String userIdKey = "UserId";
        boolean shouldLoadUserId = AppState.rememberMe;
        // The saved user id is read only when remember is on. Otherwise AppState.userId keeps its
        // current value.
        if (shouldLoadUserId) {
            String userId = AppState.prefs.getString(userIdKey, emptyStr);
            AppState.userId = userId;
        }
        String marketStrKey = "marketstr";
        String marketStr = AppState.prefs.getString(marketStrKey, emptyStr);
        int marketStrLen = marketStr.length();
        if (marketStrLen > 0) {
            // The pattern "[|]" matches a literal bar. A bare "|" is an empty regex alternation
            // and would split between every character. Trailing empty entries are dropped.
            String delimiter = "[|]";
            String[] markets = marketStr.split(delimiter);
            // marketList is rebuilt from scratch. Entry 0 is always the main contract with port 0,
            // followed by the parsed entries, so "1,A|2,B" gives three entries with ports 0, 1 and
            // 2. The port field holds the market index.
            ArrayList marketList = AppState.marketList;
            marketList.clear();
            ContractInfo mainMarket = new ContractInfo();
            String mainMarketName = "\u4e3b\u529b\u5408\u7ea6"; // "主力合约" (Main contract)
            mainMarket.name = mainMarketName;
            int mainMarketIndex = 0;
            mainMarket.port = mainMarketIndex;
            AppState.marketList.add(mainMarket);
            int marketCount = markets.length;
            for (int j = 0; j < marketCount; j++) {
                String marketEntry = markets[j];
                String commaDelim = ",";
                // Each entry must look like "index,name", for example "3,Gold", which gives port 3
                // and name "Gold". An entry with no comma throws ArrayIndexOutOfBoundsException. A
                // non-numeric index throws NumberFormatException.
                String[] marketParts = marketEntry.split(commaDelim);
                ContractInfo market = new ContractInfo();
                String marketName = marketParts[1];
                market.name = marketName;
                String marketIndexStr = marketParts[0];
                int marketIndex = Integer.parseInt(marketIndexStr);
                market.port = marketIndex;
                AppState.marketList.add(market);
            }
        }
        // First becomes pageList index 0 and is visible at once, before the background
        // initialisation starts.
        First firstView = new First(this);
        this.firstPage = firstView;
        pageList.add(firstPage);
        mainLayout.addView(firstPage, AppState.fillParams);
        firstPage.setVisibility(0);
        InitRunnable initRunnable = new InitRunnable(this);
        new Thread(initRunnable).start();
    }

    @Override
    public final boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Returns true without adding items, so the options menu is empty.
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        boolean returnValue = false;
        // Every key or action other than the back key going down goes to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            returnValue = super.onKeyDown(keyCode, event);
            return returnValue;
        }
        // Only the down event acts, so a single press is not counted twice.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            returnValue = super.onKeyDown(keyCode, event);
            return returnValue;
        }
        int currentPageIndex = currentPage;
        if (currentPageIndex == 2) {
            whPage.goBack();
            returnValue = true;
            return returnValue;
        }
        // lastBackTime starts at 0, so the first press ever always shows the toast.
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - lastBackTime;
        if (elapsedTime > 2000L) {
            String message = "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f"; // "再按一次退出程序" (Press again to exit)
            AppState.showToast(message);
            long newTime = System.currentTimeMillis();
            lastBackTime = newTime;
            returnValue = true;
            return returnValue;
        }
        // The quote and trade clients are shut down, each when present, before the activity
        // finishes.
        if (AppState.quoteClient != null) {
            AppState.quoteClient.shutdown();
        }
        if (AppState.tradeClient != null) {
            AppState.tradeClient.shutdown();
        }
        finish();
        // System.exit ends the whole process right after finish, so no further lifecycle callbacks
        // of this activity run.
        System.exit(0);
        returnValue = true;
        return returnValue;
    }

    @Override
    public final void onPause() {
        // Only forwards to the superclass.
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 111) {
            int resultLen = grantResults.length;
            if (resultLen > 0) {
                int firstResult = grantResults[0];
                int granted = 0;
                if (firstResult == granted) {
                    ApkDownloader downloader = new ApkDownloader(AppState.stockMain, AppState.downloadUrl);
                    downloader.start();
                    return;
                }
            }
            if (permDialog != null) {
                permDialog.dismiss();
            }
        }
    }

    /**
     * Hides WebView's on-screen zoom buttons by reflection. The private field
     * mZoomButtonsController is made accessible and replaced with a controller whose ZoomControls
     * are GONE. Where the field does not exist or access is refused, the exception is printed and
     * the WebView is left unchanged.
     */
    public void setZoomControlGone(View wb) {
        try {
            Class webView = WebView.class;
            String fieldName = "mZoomButtonsController";
            java.lang.reflect.Field field = webView.getDeclaredField(fieldName);
            boolean accessible = true;
            field.setAccessible(accessible);
            // The controller is built around the view passed in, so its hidden controls belong to
            // that view.
            ZoomButtonsController zoomButtonsController = new ZoomButtonsController(wb);
            ZoomControls zoomControls = (ZoomControls) zoomButtonsController.getZoomControls();
            int viewState = View.GONE;
            zoomControls.setVisibility(viewState);
            try {
                field.set(wb, zoomButtonsController);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
            }
        } catch (NoSuchFieldException e3) {
            e3.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public final void callService() {
        // The service number comes from AppState.serverTel and is placed in a tel: URI.
        String serviceNumber = AppState.serverTel;
        String uriStr = "tel:" + serviceNumber;
        Uri phoneUri = Uri.parse(uriStr);
        
        // ACTION_DIAL opens the dialer with the number and needs no permission.
        Intent dialIntent = new Intent("android.intent.action.DIAL", phoneUri);
        
        startActivity(dialIntent);
    }

    /**
     * Exit confirmation that cannot be cancelled, so a button must be pressed. OK reports code 6
     * and Cancel code 5 to StockMainClickListener. Themes 4 and 5 are THEME_DEVICE_DEFAULT_DARK
     * and THEME_DEVICE_DEFAULT_LIGHT, chosen by showMode.
     */
    public final void confirmExit() {
        AlertDialog.Builder builder;
        if (AppState.showMode == 0) {
            Context context = AppState.context;
            builder = new AlertDialog.Builder(context, 4);
        } else {
            Context context = AppState.context;
            builder = new AlertDialog.Builder(context, 5);
        }
        String confirmText = AppState.translate("\u60a8\u786e\u5b9a\u8981\u9000\u51fa\u5417?"); // "您确定要退出吗?" (Are you sure you want to exit?)
        String promptTitle = AppState.translate("\u63d0\u793a"); // "提示" (Prompt)

        builder.setTitle(promptTitle)
            .setMessage(confirmText)
            .setCancelable(false)
            .setPositiveButton(AppState.translate("\u786e\u5b9a"), new StockMainClickListener(this, 6)) // "确定" (OK)
            .setNegativeButton(AppState.translate("\u53d6\u6d88"), new StockMainClickListener(this, 5)); // "取消" (Cancel)

        AlertDialog alertDialog = builder.create();
        Window window = alertDialog.getWindow();

        // The background is set by showMode before show(), the same way as in showNotice.
        if (AppState.showMode == 0) {
            int bgColor = R.color.r_aa_back;
            window.setBackgroundDrawableResource(bgColor);
        } else {
            int bgColor = R.color.w_aa_back;
            window.setBackgroundDrawableResource(bgColor);
        }

        // The button colors can only be set after show(), because getButton returns the buttons
        // only once the dialog is built.
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(AppState.textColor);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(AppState.textColor);
    }
}
