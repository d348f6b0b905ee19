package com.example.trade;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.QHCond;
import com.example.mystruct.QHGit;
import com.example.mystruct.QHStockBase;
import com.example.mystruct.TUserFund;
import com.example.mystruct.TUserInfo;
import com.example.zzktzb.QuoteRequester;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The app's globals: the one global state (AppState), the message types of both server
 * connections (MessageType) and a server or market entry (ContractInfo).
 */
public final class AppGlobals {

    private AppGlobals() {
    }

    /**
     * A server from app.xml (stockitem: name, host, port; tradeitem adds regPort), or a market in
     * marketList, where port holds the market index.
     */
    public static class ContractInfo {
        public String name = "";
        public String host = "";
        public int port;
        public String regPort = "";
    }

    /**
     * Message types of the quote and trade connections. A reply carries the type of its request.
     * NULL stands for a type the client does not know.
     */
    public enum MessageType {
        NULL(-1),
        // quote connection
        ContrctList(22),
        LOGIN(259),
        SERVER_TIME(261),
        STOCK_HISTORY(263),
        CLASSLIST(267),
        STOCK_ALL(269),
        STOCK_MarketData(278),
        MarketDataAll(1001),
        // trade connection
        VC_UentrustUpdate(35),
        EntrustChange(36),
        GitChange(38),
        Ulogin(40),
        Message(41),
        Ufunds(42),
        VC_Os_Type(43),
        VC_MarketSet(44),
        VC_UContrct(45),
        UserSet(46),
        PayUrl(47),
        VC_UGit(48),
        VC_Cond_List(49),
        BANKINFO(50),
        Get_XML(51),
        VC_Notice(52),
        VC_Uentrust(53),
        VC_UClich(54),
        VC_Cond_List2(55),
        VC_Cond_Add(56),
        VC_Cond_Del(57),
        VC_ClearLog(58),
        VC_UserPayLog(59),
        EditUserSet(60),
        ReUserPass(61),
        SetBang(62),
        BangDan(63),
        BangDanInfo(64),
        PayFunds(65),
        UserDraw(66),
        DIY_EDITUSER(307);

        private final int i;

        MessageType(int i) {
            this.i = i;
        }

        public final int getI() {
            return i;
        }
    }

    /** The one global state of the app. */
    public static class AppState {

        // ---- display ----
        /** 0 is the dark scheme (the _b layouts), any other value the light one (_w). */
        public static int showMode = 1;
        public static int screenWidth;
        public static int screenHeight;
        public static float density = 1.0f;
        /** Match-parent size for the pages and panels added to their parents. */
        public static ViewGroup.LayoutParams fillParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        /** Last colour given to the status bar (StockMain.setStatusBarColor). */
        public static int statusBarColor;
        /** Status bar colour of the pages in the current show mode. */
        public static int topColor;
        /** Status bar colour while a full-screen dialog is open. */
        public static int defaultTitleColor;
        /** Text colour of the alert dialogs' buttons. */
        public static int textColor = Color.BLACK;
        /** Text colour of unselected tabs and items. */
        public static int normalColor = Color.BLACK;
        /** Colour of the selected tab or item. */
        public static int selectedColor = Color.rgb(216, 107, 42);
        /** Price above its reference. */
        public static int riseColor = Color.RED;
        /** Price at or below its reference. */
        public static int flatColor = Color.rgb(0, 128, 0);
        public static View quoteStatusView;
        public static View tradeStatusView;
        /** The stop-loss dialog while it is open. */
        public static Dialog pendingDialog;
        public static Dialog activePopup;
        /** Last price view of the stop-loss dialog while it is open. */
        public static TextView currentPriceView;

        // ---- language ----
        /** Language file name without ".ini", for example "en_us"; empty until one is chosen. */
        public static String language = "";
        public static String systemLocale = "";
        public static boolean languageEnabled;
        /** The lines of langlist.txt, "Label,xx_yy.ini". */
        public static ArrayList<String> languageList = new ArrayList<String>();
        /** Source text to the text of the current language. */
        public static final HashMap<String, String> translations = new HashMap<String, String>();
        /** Second column of zh_cn.ini back to its first. */
        public static final HashMap<String, String> reverseTranslations = new HashMap<String, String>();

        // ---- the app ----
        public static Context context;
        public static StockMain stockMain;
        /** The contract page while it shows a contract. */
        public static WH_mainpage whMainPage;
        public static WH_stock_trade stockTrade;
        public static gp_tradebank bankActivity;
        public static gp_tradepayin payInActivity;
        public static SharedPreferences prefs;
        public static String logTag = "StockLib";
        public static final ReentrantLock dataLock = new ReentrantLock();
        public static String appDir = "";

        // ---- app.xml ----
        public static final ArrayList<ContractInfo> quoteServers = new ArrayList<ContractInfo>();
        public static final ArrayList<ContractInfo> serverList = new ArrayList<ContractInfo>();
        public static int quoteServerIndex;
        public static String quoteHost = "";
        public static int quotePort;
        public static String tradeName = "";
        public static String tradeHost = "";
        public static int tradePort;
        public static String tradeRegPort = "";
        /** 0 shows the login dialog at start, 1 starts the quote connection straight away. */
        public static int loginMode;
        public static int startSleep;
        /** 1 opens the pay page outside the app, 0 inside it. */
        public static int androidInPay;
        public static boolean registerEnabled;
        public static String homeUrl = "";
        public static String newRegLink = "";
        /** 1 opens newRegLink outside the app, 0 in the web dialog. */
        public static int payUrlMode;
        public static String mainName = "";
        public static String serverTel = "";
        public static String maker = "";
        public static String downloadUrl = "";
        public static String riskWarningUrl = "";
        public static float version;
        public static int clientVersion = 20170308;
        public static String appVersion = "4.5";

        // ---- connections ----
        public static QuoteRequester quoteClient;
        public static QuoteRequester tradeClient;
        public static boolean quoteReconnect;
        public static boolean tradeReconnect;

        // ---- user ----
        public static String userId = "";
        public static String userPass = "";
        public static boolean rememberMe = true;
        public static int tradeMode = 1;
        public static TUserInfo userInfo;
        public static TUserFund userFund;
        public static Date loginTime;
        /** RegisterActivity completes the logged-in user's data instead of registering anew. */
        public static boolean registerOpened;
        public static boolean useSignature;
        public static int requestId = -1;
        public static NotificationManager requestQueue;
        public static String notice = "";
        /** The server's pay address (PayUrl). */
        public static String payUrl = "";
        /** The address the web activity opens. */
        public static String url = "";
        public static String payAmount = "";
        public static double exchangeRate = 1.0;
        public static JSONObject bankInfo;
        public static String payOutNoteCn = "";
        public static String payOutNoteEn = "";
        /** Main page tab to select again when the bank page closes; -1 for none. */
        public static int currentTab = -1;

        // ---- markets, contracts and quotes ----
        /** Slot 0 is the main-contract entry; the others carry the market index in port. */
        public static final ArrayList<ContractInfo> marketList = new ArrayList<ContractInfo>();
        /** QHMarket by its index in VC_MarketSet. */
        public static final HashMap markets = new HashMap();
        public static String[] marketSet;
        /** QHContrct by contract_no. */
        public static final HashMap contractMap = new HashMap();
        /** QHContrct by id. */
        public static final HashMap contractsById = new HashMap();
        public static QHStockBase[] stockBases;
        public static final HashMap<String, QHStockBase> stockMap = new HashMap<String, QHStockBase>();
        /** Quotes by ContractNoId.hashCode(). */
        public static final HashMap<Integer, MiniTapAPIQuoteWhole> quoteMap = new HashMap<Integer, MiniTapAPIQuoteWhole>();
        public static MiniTapAPIQuoteWhole[] quotes;
        /** Codes of the favourite contracts, saved as zxCount and zxList0.. */
        public static final ArrayList<String> watchList = new ArrayList<String>();
        public static QHGit[] gits;
        public static QHCond[] condOrders;
        /** User settings by market id: type 0 take-profit points, type 1 stop-loss points. */
        public static final HashMap fcSettings = new HashMap();
        public static final HashMap kcSettings = new HashMap();
        public static final HashMap ztjSettings = new HashMap();
        public static final HashMap ykFlagSettings = new HashMap();
        public static final HashMap kplossSettings = new HashMap();
        /** By market id, each overriding the contract's own value. */
        public static final HashMap multiplierMap = new HashMap();
        public static final HashMap feeMap = new HashMap();
        public static final HashMap ratioMap = new HashMap();

        /**
         * The text of the current language for a source text. Not in the table, a text is looked
         * up in the reverse zh_cn table when the language is zh_cn, else it is returned as is.
         */
        public static String translate(String text) {
            String value = translations.get(text);
            if (value != null) {
                return value;
            }
            if (language.indexOf("zh_cn") > -1) {
                value = reverseTranslations.get(text);
                if (value != null) {
                    return value;
                }
            }
            return text;
        }

        /** Translates the texts and hints of a view and of all views inside it. */
        public static void applyTheme(View view) {
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    applyTheme(group.getChildAt(i));
                }
            } else if (view instanceof TextView) {
                TextView textView = (TextView) view;
                CharSequence text = textView.getText();
                if (text != null && text.length() > 0) {
                    textView.setText(translate(text.toString()));
                }
                CharSequence hint = textView.getHint();
                if (hint != null && hint.length() > 0) {
                    textView.setHint(translate(hint.toString()));
                }
            }
        }

        /** The lines of an asset file; empty when it is missing. */
        public static ArrayList<String> readAssetLines(String name) {
            ArrayList<String> lines = new ArrayList<String>();
            try {
                InputStream in = context.getAssets().open(name);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
                reader.close();
            } catch (IOException e) {
                lines.clear();
            }
            return lines;
        }

        /** The number a field's text holds, or 0 when it holds none (empty, a lone "." or "-"). */
        public static double toNumber(String text) {
            try {
                return Double.parseDouble(text);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public static int dipToPx(Context context, float dip) {
            return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        /** Drops the trailing zeros of a decimal price text, and then a trailing dot. */
        public static String formatPrice(String price) {
            if (price.indexOf(".") > 0) {
                return price.replaceAll("0+?$", "").replaceAll("[.]$", "");
            }
            return price;
        }

        public static void showToast(String text) {
            showToast(context, text);
        }

        public static void showToast(Context context, String text) {
            Toast.makeText(context, translate(text), Toast.LENGTH_SHORT).show();
        }

        public static void showMessage(String text) {
            showMessage(context, text);
        }

        public static void showMessage(Context context, String text) {
            Toast.makeText(context, translate(text), Toast.LENGTH_LONG).show();
        }

        /** Stores the watch list in the preferences StockMain reads it from. */
        public static void save() {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("zxCount", watchList.size());
            for (int i = 0; i < watchList.size(); i++) {
                editor.putString("zxList" + i, watchList.get(i));
            }
            editor.commit();
        }
    }
}
