package com.example.trade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.mystruct.HqUserInfo;
import com.example.mystruct.JniStruct;
import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.NewTapAPIQuoteWhole;
import com.example.mystruct.QHBangOwerInfo;
import com.example.mystruct.QHBankItem;
import com.example.mystruct.QHClich;
import com.example.mystruct.QHCond;
import com.example.mystruct.QHContrct;
import com.example.mystruct.QHDayInfo;
import com.example.mystruct.QHEntrust;
import com.example.mystruct.QHGit;
import com.example.mystruct.QHMarket;
import com.example.mystruct.QHStockBase;
import com.example.mystruct.QHStockHistory;
import com.example.mystruct.TUserFund;
import com.example.mystruct.TUserInfo;
import com.example.mystruct.TUserSetInfo;
import com.example.trade.AppGlobals.MessageType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class StockMessageHandler extends Handler {
    public final StockMain stockMain;
    public final int mode;

    public StockMessageHandler(StockMain stockMain, int mode) {
        this.mode = mode;
        this.stockMain = stockMain;
    }

    // mode 0: server configuration, mode 1: quote connection, otherwise: trade connection
    @Override
    public void handleMessage(Message msg) {
        switch (mode) {
            case 0:
                handleConfigMessage(msg);
                break;
            case 1:
                handleQuoteMessage(msg);
                break;
            default:
                handleTradeMessage(msg);
                break;
        }
    }

    private void handleConfigMessage(Message msg) {
        Boolean readSucc;
        StockMain stockMain = this.stockMain;
        int what = msg.what;
        if (what == 1) {
            StockMain.showRetryDialog(stockMain, "网络故障，是否重试？");
        } else if (what == 2) {
            String xmlText = msg.obj.toString();
            NodeList nodes;
            try {
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(xmlText.getBytes())).getDocumentElement();
                nodes = root.getElementsByTagName("Server");
                if (nodes != null && nodes.getLength() > 0) {
                    Element el = (Element) nodes.item(0);
                    AppGlobals.AppState.serverList.clear();
                    AppGlobals.AppState.quoteServers.clear();
                    NodeList snodes = el.getChildNodes();
                    for (int i = 0; i < snodes.getLength(); i++) {
                        Node node = snodes.item(i);
                        if (node.getNodeType() != Node.ELEMENT_NODE) continue;
                        String tag = node.getNodeName().toLowerCase();
                        String str = node.getTextContent();
                        if (tag.equals("stockitem")) {
                            Element item = (Element) snodes.item(i);
                            AppGlobals.ContractInfo info = new AppGlobals.ContractInfo();
                            info.name = item.getAttribute("name");
                            info.host = item.getAttribute("server");
                            info.port = Integer.parseInt(item.getAttribute("port"));
                            AppGlobals.AppState.quoteServers.add(info);
                            continue;
                        }
                        if (tag.equals("tradeitem")) {
                            Element item = (Element) snodes.item(i);
                            String reg = item.getAttribute("reg");
                            AppGlobals.ContractInfo info = new AppGlobals.ContractInfo();
                            info.name = item.getAttribute("name");
                            info.host = item.getAttribute("server");
                            info.port = Integer.parseInt(item.getAttribute("port"));
                            info.regPort = reg;
                            AppGlobals.AppState.serverList.add(info);

                        } else if (tag.equals("language_name")) {
                            AppGlobals.AppState.language = str;
                        } else if (tag.equals("language")) {
                            AppGlobals.AppState.languageEnabled = str.equals("1");
                            if (!AppGlobals.AppState.languageEnabled){
                                AppGlobals.AppState.translations.clear();
                            }
                        } else if (tag.equals("start_sleep")) {
                            if (str.length() > 0) {
                                AppGlobals.AppState.startSleep = Integer.parseInt(str);
                            }
                        } else if (tag.equals("show_mode")) {
                            if (str.length() > 0) {
                                AppGlobals.AppState.showMode = Integer.parseInt(str);
                            }
                        } else if (tag.equals("login_mode")) {
                            if (str.length() > 0) {
                                AppGlobals.AppState.loginMode = Integer.parseInt(str);
                            }
                        } else if (tag.equals("androidinpay")) {
                            if (str.length() > 0) {
                                AppGlobals.AppState.androidInPay = Integer.parseInt(str);
                            }
                        } else if (tag.equals("register")) {
                            AppGlobals.AppState.registerEnabled = str.equals("1");
                        } else if (tag.equals("homeurl")) {
                            AppGlobals.AppState.homeUrl = str.toLowerCase().trim();
                        } else if (tag.equals("newreglink")) {
                            AppGlobals.AppState.newRegLink = str.toLowerCase().trim();
                        } else if (tag.equals("newreglinkmode")) {
                            String mode = str.toLowerCase().trim();
                            if (mode.length() > 0) {
                                AppGlobals.AppState.payUrlMode = Integer.parseInt(mode);
                            }
                        } else if (tag.equals("mainname")) {
                            AppGlobals.AppState.mainName = str;
                        } else if (tag.equals("servertel")) {
                            AppGlobals.AppState.serverTel = str;
                        } else if (tag.equals("version")) {
                            if (str.length() > 0) {
                                AppGlobals.AppState.version = Float.parseFloat(str);
                            }
                        } else if (tag.equals("maker")) {
                            AppGlobals.AppState.maker = str.toLowerCase();
                        } else if (tag.equals("androidurl")) {
                            AppGlobals.AppState.downloadUrl = str.toLowerCase();
                        } else if (tag.equals("riskwarningurl")) {
                            AppGlobals.AppState.riskWarningUrl = str.toLowerCase();
                        }
                    }
                    if (AppGlobals.AppState.quoteServers.size() > 0 && AppGlobals.AppState.quotePort == 0) {
                        AppGlobals.AppState.quoteServerIndex = 0;
                        AppGlobals.ContractInfo info = (AppGlobals.ContractInfo) AppGlobals.AppState.quoteServers.get(0);
                        AppGlobals.AppState.quoteHost = info.host;
                        AppGlobals.AppState.quotePort = info.port;
                    }
                    if (AppGlobals.AppState.serverList.size() > 0 && AppGlobals.AppState.tradePort == 0) {
                        AppGlobals.ContractInfo info = AppGlobals.AppState.serverList.get(0);
                        AppGlobals.AppState.tradeName = info.name;
                        AppGlobals.AppState.tradeHost = info.host;
                        AppGlobals.AppState.tradePort = info.port;
                        AppGlobals.AppState.tradeRegPort = info.regPort;
                    }
                }
                readSucc = true;
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                readSucc = false;
            } catch (IOException e) {
                e.printStackTrace();
                readSucc = false;
            } catch (SAXException e) {
                e.printStackTrace();
                readSucc = false;
            }
            if (readSucc) {
                stockMain.firstPage.showStatus(0, "配置加载完成");

                if (AppGlobals.AppState.loginMode == 1 && stockMain.firstPage != null) {
                    stockMain.firstPage.rootLayout.setBackgroundResource(R.drawable.first);
                }

                if (AppGlobals.AppState.version > 4.5) {
                    AlertDialog.Builder builder;
                    if (AppGlobals.AppState.showMode == 0) {
                        builder = new AlertDialog.Builder(AppGlobals.AppState.context,
                                AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                    } else {
                        builder = new AlertDialog.Builder(AppGlobals.AppState.context,
                                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    }

                    builder.setTitle(AppGlobals.AppState.translate("软件更新"))
                            .setMessage(AppGlobals.AppState.translate("检测到新版本，立即更新吗?"))
                            .setCancelable(false)
                            .setPositiveButton(AppGlobals.AppState.translate("确定"), new StockMainClickListener(stockMain, 1))
                            .setNegativeButton(AppGlobals.AppState.translate("取消"), new StockMainClickListener(stockMain, 0));

                    stockMain.updDialog = builder.create();
                    stockMain.updDialog.show();

                    stockMain.updDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(AppGlobals.AppState.textColor);
                    stockMain.updDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(AppGlobals.AppState.textColor);

                } else {
                    if (AppGlobals.AppState.loginMode == 1) {
                        stockMain.applyPreferences();
                        stockMain.showPage(0);
                        stockMain.startQuoteThread();
                    } else {
                        stockMain.applyPreferences();
                        stockMain.showPage(0);
                        stockMain.showLoginDialog();
                    }
                }

            } else {
                StockMain.showRetryDialog(stockMain, "配置文件错误, 是否重试");
            }
        }
    }

    private void handleQuoteMessage(Message msg) {
        super.handleMessage(msg);
        int packetId = msg.what;
        Bundle bundle = msg.getData();
        byte[] data = bundle.getByteArray("recv");

        StockMain stockMain = this.stockMain;
        if (packetId == -5) {
            if (AppGlobals.AppState.quoteClient != null) {
                if (AppGlobals.AppState.whMainPage != null) {
                    AppGlobals.AppState.whMainPage.refreshCurrent();
                    if (AppGlobals.AppState.tradeClient == null) {
                        AppGlobals.AppState.quoteClient.sendType(MessageType.MarketDataAll);
                    }
                } else {
                    AppGlobals.AppState.quoteClient.sendType(MessageType.MarketDataAll);
                }
            }
            return;
        }

        if (packetId==-1 || packetId==-2) {

            if (stockMain.dialog == null) {

                AppGlobals.AppState.quoteServerIndex = AppGlobals.AppState.quoteServerIndex + 1;
                if (AppGlobals.AppState.quoteServerIndex >= AppGlobals.AppState.quoteServers.size()) {
                    AppGlobals.AppState.quoteServerIndex = 0;
                }
                AppGlobals.ContractInfo info = (AppGlobals.ContractInfo) AppGlobals.AppState.quoteServers.get(AppGlobals.AppState.quoteServerIndex);
                AppGlobals.AppState.quoteHost = info.host;
                AppGlobals.AppState.quotePort = info.port;

                AppGlobals.AppState.quoteClient = null;
                // The next server is tried 2 s later, without holding up the main thread.
                postDelayed(stockMain::startQuoteThread, 2000);

            } else {
                if (stockMain.tradeThread != null) {
                    stockMain.tradeThread.shutdown();
                }

                stockMain.quoteThread = null;
                AppGlobals.AppState.quoteClient = null;
                AppGlobals.AppState.showToast("行情服务器连接失败");
            }
        } else if (packetId == -3) {

            if (stockMain.dialog != null) {
                if (stockMain.tradeThread != null) {
                    stockMain.tradeThread.shutdown();
                }
                stockMain.quoteThread = null;
                AppGlobals.AppState.quoteClient = null;
            } else {
                AppGlobals.AppState.quoteStatusView.setVisibility(View.VISIBLE);
                AppGlobals.AppState.quoteClient = null;
                stockMain.quoteThread = null;

                if (AppGlobals.AppState.quoteReconnect) {
                    postDelayed(stockMain::startQuoteThread, 3000);
                }
            }

        } else if (packetId==-100) {
            stockMain.firstPage.showStatus(1, AppGlobals.AppState.translate("行情连接成功"));

            if (AppGlobals.AppState.tradeHost.indexOf("192.168") > -1) {
                AppGlobals.ContractInfo info = AppGlobals.AppState.serverList.get(0);
                stockMain.quoteThread.login(259, info.host, info.host, 20170308, "0", 0);
            } else {
                stockMain.quoteThread.login(259, AppGlobals.AppState.tradeHost, AppGlobals.AppState.tradeHost, 20170308, "0", 0);
            }

        } else if (packetId >=0){

            MessageType packetType = MessageType.NULL;
            for (MessageType t : MessageType.values()) {
                if (t.getI() == packetId) {
                    packetType = t;
                    break;
                }
            }

            switch (packetType) {
                case STOCK_ALL: {
                    QHStockBase[] list = JniStruct.ByteToQHStockBaseList(data);
                    if (list == null) {
                        break;
                    }

                    if (AppGlobals.AppState.stockBases == null) {
                        AppGlobals.AppState.stockBases = list;
                    }
                    for (int index = 0; index < list.length; index++) {
                        QHStockBase base = list[index];
                        base.zx = false;
                        if (AppGlobals.AppState.watchList.contains(base.symbol)) {
                            list[index].zx = true;
                        }
                        AppGlobals.AppState.stockMap.put(list[index].symbol, list[index]);
                    }

                    if (AppGlobals.AppState.quotes != null) {
                        stockMain.mainPage.marketPage.updateQuotes(AppGlobals.AppState.quotes);
                        stockMain.mainPage.favoritePage.updateQuotes(AppGlobals.AppState.quotes);
                    }

                    stockMain.firstPage.showStatus(1, AppGlobals.AppState.translate("同步 合约信息成功"));
                    if (AppGlobals.AppState.whMainPage == null) {
                        stockMain.showPage(1);
                    }
                    break;
                }

                case STOCK_HISTORY: {
                    QHStockHistory sh = new QHStockHistory();
                    QHDayInfo[] slist = JniStruct.GetQHHistory(data, sh);
                    if (slist == null) {
                        break;
                    }
                    if (AppGlobals.AppState.whMainPage != null) {
                        AppGlobals.AppState.whMainPage.onHistory(sh, slist);
                    }
                    break;
                }

                case STOCK_MarketData: {
                    MiniTapAPIQuoteWhole[] wlist = JniStruct.ByteToMiniTapAPIQuoteWholeList(data);
                    if (wlist == null) {
                        break;
                    }
                    for (int wi = 0; wi < wlist.length; wi++) {
                        AppGlobals.AppState.quoteMap.put(wlist[wi].ContractNoId.hashCode(), wlist[wi]);
                    }
                    if (AppGlobals.AppState.whMainPage != null) {
                        AppGlobals.AppState.whMainPage.updateQuotes(wlist);
                    }
                    break;
                }

                case SERVER_TIME:
                    break;

                case MarketDataAll: {
                    MiniTapAPIQuoteWhole[] alist = JniStruct.ByteToMiniTapAPIQuoteWholeList(data);
                    if (alist == null) {
                        break;
                    }
                    AppGlobals.AppState.quotes = alist;
                    for (int ai = 0; ai < alist.length; ai++) {
                        AppGlobals.AppState.quoteMap.put(alist[ai].ContractNoId.hashCode(), alist[ai]);
                    }
                    if (AppGlobals.AppState.stockMap.size() > 0) {
                        if (stockMain.mainPage.currentTab == 1) {
                            stockMain.mainPage.marketPage.updateQuotes(alist);
                        }
                        if (stockMain.mainPage.currentTab == 2) {
                            stockMain.mainPage.favoritePage.updateQuotes(alist);
                        }
                        if (AppGlobals.AppState.whMainPage != null) {
                            AppGlobals.AppState.whMainPage.updateQuotes(alist);
                        }
                    }
                    break;
                }

                case LOGIN: {
                    HqUserInfo tUserQuoteInfo = JniStruct.ByteToHqUserInfo(data);
                    if (tUserQuoteInfo == null) {
                        Toast.makeText(stockMain, "账号不存在或者密码错误,请联系管理员", Toast.LENGTH_SHORT).show();
                        stockMain.quoteThread.shutdown();
                        break;
                    }
                    if (tUserQuoteInfo.level == -1) {
                        String result = tUserQuoteInfo.UserName;
                        if (result.length() > 0) {
                            Toast.makeText(stockMain, "系统返回信息:" + tUserQuoteInfo.UserName, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(stockMain, "账号不存在或者密码错误,请联系管理员", Toast.LENGTH_SHORT).show();
                        }
                        stockMain.quoteThread.shutdown();
                        break;
                    }
                    if (stockMain.dialog != null) {
                        stockMain.dialog.dismiss();
                        stockMain.dialog = null;
                    }
                    if (AppGlobals.AppState.marketList.size() > 0) {
                        stockMain.mainPage.marketPage.refreshMarkets();
                    }
                    AppGlobals.AppState.quoteClient = stockMain.quoteThread;
                    AppGlobals.AppState.quoteStatusView.setVisibility(View.GONE);
                    if (!AppGlobals.AppState.quoteReconnect && AppGlobals.AppState.loginMode == 0) {
                        AppGlobals.AppState.quoteReconnect = true;
                    }
                    stockMain.firstPage.showStatus(1, AppGlobals.AppState.translate("同步 分类信息"));
                    AppGlobals.AppState.quoteClient.sendType(MessageType.ContrctList);
                    break;
                }

                case ContrctList: {
                    String marketstr = JniStruct.ByteToUtf8(data);

                    SharedPreferences.Editor market = AppGlobals.AppState.prefs.edit();
                    market.putString("marketstr", marketstr);
                    market.commit();

                    AppGlobals.AppState.marketList.clear();
                    AppGlobals.ContractInfo ncl = new AppGlobals.ContractInfo();
                    ncl.name = "主力合约";
                    ncl.port = -1;
                    AppGlobals.AppState.marketList.add(ncl);
                    String[] ms = marketstr.split("[|]");
                    for (int i = 0; i < ms.length; i++) {
                        String[] ds = ms[i].split(",");
                        AppGlobals.ContractInfo nc = new AppGlobals.ContractInfo();
                        nc.port = Integer.parseInt(ds[0]);
                        nc.name = ds[1];
                        AppGlobals.AppState.marketList.add(nc);
                    }
                    stockMain.mainPage.marketPage.refreshMarkets();
                    stockMain.firstPage.showStatus(1, AppGlobals.AppState.translate("同步 市场信息"));
                    AppGlobals.AppState.quoteClient.sendType(MessageType.CLASSLIST);
                    break;
                }

                case CLASSLIST:
                    stockMain.firstPage.showStatus(1, AppGlobals.AppState.translate("同步 合约信息"));
                    AppGlobals.AppState.quoteClient.sendType(MessageType.STOCK_ALL);
                    break;

                default:
                    break;
            }
        }
    }

    private void handleTradeMessage(Message msg) {
        super.handleMessage(msg);
        int packetId = msg.what;
        Bundle bundle = msg.getData();
        byte[] data = bundle.getByteArray("recv");

        StockMain stockMain = this.stockMain;
        if (packetId==-5){
            if (AppGlobals.AppState.tradeClient != null) {
                AppGlobals.AppState.tradeClient.sendType(MessageType.Ufunds);
            }
            return;
        }

        if (packetId < 0 && packetId > -4) {
            // A connection already dropped (a rejected login ends up to 15 s later) leaves the
            // current one alone.
            if (msg.obj != stockMain.tradeThread) {
                return;
            }
            if (stockMain.mainPage != null) {
                stockMain.mainPage.accountPage.netStatusText.setText(AppGlobals.AppState.translate("已断开"));
            }

            if (stockMain.dialog != null) {
                if (packetId==-1) {
                    AppGlobals.AppState.showToast("交易服务连接失败");
                }
                AppGlobals.AppState.tradeClient = null;
                stockMain.tradeThread = null;

            } else {
                AppGlobals.AppState.tradeClient = null;
                stockMain.tradeThread = null;

                if (AppGlobals.AppState.tradeReconnect) {
                    postDelayed(stockMain::startTradeThread, 2000);
                }
            }

        } else if (packetId == -100) {
            stockMain.tradeThread.login(40, AppGlobals.AppState.userId, AppGlobals.AppState.userPass,
                    AppGlobals.AppState.clientVersion, AppGlobals.AppState.language.replace("_", "-"), 1);

        } else if (packetId >=0){

            MessageType packetType = MessageType.NULL;
            MessageType[] ts = MessageType.values();
            for (MessageType t : ts) {
                if (t.getI() == packetId) {
                    packetType = t;
                    break;
                }
            }

            int size = 0;
            if (data != null) {
                size = data.length;
            }

            switch (packetType) {

                case GitChange:
                    AppGlobals.AppState.tradeClient.sendTypeString(MessageType.VC_UGit, "0");
                    break;

                case EntrustChange: {
                    ByteBuffer entrustChanged = ByteBuffer.wrap(data);
                    entrustChanged.order(ByteOrder.LITTLE_ENDIAN);
                    int sendid = entrustChanged.getInt();
                    int changemode = entrustChanged.getInt();
                    int entrustno = entrustChanged.getInt();
                    AppGlobals.AppState.tradeClient.sendTypeString(MessageType.VC_Uentrust, sendid + "");
                    break;
                }

                case MarketDataAll: {
                    NewTapAPIQuoteWhole[] list = JniStruct.ByteToNewTapAPIQuoteWholeList(data);
                    if (list == null) {
                        break;
                    }
                    if (AppGlobals.AppState.whMainPage != null) {
                        AppGlobals.AppState.whMainPage.updateNewQuotes(list);
                    }
                    break;
                }

                case PayFunds:
                    break;

                case Message: {
                    String text = JniStruct.ByteToUtf8(data);
                    AppGlobals.AppState.showToast(text);
                    if (text.equals("用户或者密码错误")) {
                        stockMain.tradeThread = null;
                        AppGlobals.AppState.tradeClient = null;
                    }
                    break;
                }

                case VC_UentrustUpdate: {
                    QHEntrust[] elist = JniStruct.ByteToQHEntrust(data);
                    if (elist != null && AppGlobals.AppState.stockTrade != null) {
                        QHToDay toDayPage = AppGlobals.AppState.stockTrade.toDayPage;
                        QH_Comm_ListView listView = toDayPage.orderList;
                        toDayPage.items.addAll(Arrays.asList(elist));
                        for (int i = 0; i < elist.length; i++) {
                            QHEntrust entrust = elist[i];
                            QHEntrust find = (QHEntrust)listView.adapter.findItem(entrust);
                            if (find == null) {
                                GenericListAdapter adapter = listView.adapter;
                                adapter.items.add(0, entrust);
                                adapter.notifyDataSetChanged();
                            }else{
                                listView.replace(entrust);
                            }
                        }
                    }
                    break;
                }

                case VC_ClearLog: {
                    String clearlog = JniStruct.ByteToUtf8(data);
                    QHTongJi tongJi = AppGlobals.AppState.stockTrade.tongJiPage;
                    tongJi.dateText = clearlog;
                    QH_Comm_ListView listView = tongJi.statList;
                    listView.clear();
                    String[] cls = clearlog.split("\r\n");
                    for (int i = 0; i < cls.length; i++) {
                        listView.add(cls[i]);
                    }
                    break;
                }

                case VC_UClich: {
                    QHClich[] clist = JniStruct.ByteToQHClich(data);
                    if (AppGlobals.AppState.stockTrade != null) {
                        QH_Comm_ListView orderList = AppGlobals.AppState.stockTrade.chengjiaoPage.listView;
                        orderList.clear();
                        if (clist == null) {
                            break;
                        }
                        for (int i = 0; i < clist.length; i++) {
                            orderList.add(clist[i]);
                        }
                    }
                    break;
                }

                case Ufunds: {
                    TUserFund userfund = JniStruct.ByteToTUserFund(data);
                    if (userfund == null) {
                        break;
                    }
                    AppGlobals.AppState.userFund = userfund;

                    if (AppGlobals.AppState.stockTrade != null) {
                        AppGlobals.AppState.stockTrade.refreshAccountInfo();
                    }
                    stockMain.mainPage.accountPage.refresh();
                    break;
                }

                case VC_UContrct: {
                    QHContrct[] clist3 = JniStruct.ByteToQHContrct(data);
                    if (clist3 != null) {
                        for (int i = 0; i < clist3.length; i++) {
                            AppGlobals.AppState.contractMap.put(clist3[i].contract_no, clist3[i]);
                            AppGlobals.AppState.contractsById.put(clist3[i].id, clist3[i]);
                        }
                    }
                    break;
                }

                case VC_Cond_List: {
                    QHCond[] clist4 = JniStruct.ByteToQHCond(data);
                    AppGlobals.AppState.condOrders = clist4;
                    if (AppGlobals.AppState.stockTrade != null) {
                        AppGlobals.AppState.stockTrade.chiCangPage.listView.adapter.notifyDataSetChanged();
                        QH_Comm_ListView condList = AppGlobals.AppState.stockTrade.tiaoJianPage.conditionList;
                        condList.clear();
                        if (clist4 == null) {
                            break;
                        }
                        for (int i = 0; i < clist4.length; i++) {
                            condList.add(clist4[i]);
                        }
                    }
                    break;
                }

                case VC_Cond_List2: {
                    QHCond[] condList2 = JniStruct.ByteToQHCond(data);

                    Dialog dialog = new Dialog(stockMain, R.style.CustomDialog);

                    LayoutInflater inflater = dialog.getLayoutInflater();
                    if (AppGlobals.AppState.showMode == 0) {
                        int id = R.layout.qhtiaoend_b;
                        dialog.setContentView(id);
                    } else {
                        int id = R.layout.qhtiaoend_w;
                        dialog.setContentView(id);
                    }

                    Window dialogWindow = dialog.getWindow();
                    dialogWindow.setWindowAnimations(R.style.NoAnimationDialog);

                    stockMain.savedColor = AppGlobals.AppState.statusBarColor;
                    stockMain.setStatusBarColor(AppGlobals.AppState.defaultTitleColor);
                    AppGlobals.AppState.applyTheme(dialogWindow.getDecorView());

                    SelectClickListener listener = new SelectClickListener(stockMain, dialog, 11);
                    View okBtn = dialog.findViewById(R.id.qh_cond_end_ok);
                    okBtn.setOnClickListener(listener);

                    View backBtn = dialog.findViewById(R.id.qh_cond_end_back);
                    backBtn.setOnClickListener(listener);

                    LinearLayout condlist = dialog.findViewById(R.id.qh_cond_end_list);
                    if (condList2 != null && condList2.length > 0) {
                        for (int i = 0; i < condList2.length; i++) {
                            QHCond cond = condList2[i];
                            View condItem;
                            if (AppGlobals.AppState.showMode == 0) {
                                condItem = inflater.inflate(R.layout.qhtiaoenditem_b, null);
                            } else {
                                condItem = inflater.inflate(R.layout.qhtiaoenditem_w, null);
                            }
                            String number;
                            QHContrct contrct = (QHContrct) AppGlobals.AppState.contractMap.get(cond.ContractNoId);
                            if (contrct != null) {
                                number = "%." + contrct.digit + "f";
                            } else {
                                number = "%.2f";
                            }

                            TextView cd0 = condItem.findViewById(R.id.qh_end_cd1);
                            cd0.setText(cond.ContractNoId);

                            TextView cd1 = condItem.findViewById(R.id.qh_end_cd11);
                            CalendarDate date = new CalendarDate(cond.time);
                            if (cond.mode == 1) {
                                date = new CalendarDate(cond.checkmode1);
                            }
                            String tval = String.format("%04d%02d%02d %02d:%02d:%02d", date.calendar.get(Calendar.YEAR), date.calendar.get(Calendar.MONTH) + 1, date.calendar.get(Calendar.DAY_OF_MONTH), date.calendar.get(Calendar.HOUR_OF_DAY), date.calendar.get(Calendar.MINUTE), date.calendar.get(Calendar.SECOND));
                            cd1.setText(tval);

                            String strmode = "";

                            TextView cd2 = condItem.findViewById(R.id.qh_end_cd2);
                            if (cond.mode == 0) {
                                strmode = AppGlobals.AppState.translate("价格条件单");
                            }
                            if (cond.mode == 1) {
                                strmode = AppGlobals.AppState.translate("时间条件单");
                            }
                            if (cond.mode == 2) {
                                strmode = AppGlobals.AppState.translate("止损止盈");
                            }
                            cd2.setText(strmode);

                            TextView cd3 = condItem.findViewById(R.id.qh_end_cd12);
                            String path = "买";
                            if (cond.path != 0) {
                                path = "卖";
                            }
                            path = AppGlobals.AppState.translate(path);
                            String flag2 = "开仓";
                            if (cond.flag != 0) {
                                flag2 = "平仓";
                            }
                            flag2 = AppGlobals.AppState.translate(flag2);
                            cd3.setText(flag2 + " " + path + " " + cond.num);

                            TextView cd4 = condItem.findViewById(R.id.qh_end_cd3);
                            String ft = "";
                            String profitText = "";
                            if (cond.mode == 0) {
                                String fmt;
                                if (cond.checkmode1 == 0) {
                                    fmt = "<=" + number;
                                } else {
                                    fmt = ">=" + number;
                                }
                                ft = String.format(fmt, cond.price1);
                            }
                            if (cond.mode == 1) {
                                long tt = cond.time;
                                GregorianCalendar gc = new GregorianCalendar();
                                gc.setTime(new Date(tt * 1000));

                                ft = String.format("%04d%02d%02d %02d:%02d:%02d", gc.get(Calendar.YEAR), gc.get(Calendar.MONTH) + 1, gc.get(Calendar.DAY_OF_MONTH), gc.get(Calendar.HOUR_OF_DAY), gc.get(Calendar.MINUTE), gc.get(Calendar.SECOND));
                            }
                            if (cond.mode == 2) {
                                ft = "";
                                if (cond.price1 > 0.01f) {
                                    ft = ft + AppGlobals.AppState.translate("止损:") + String.format(number, cond.price1);
                                }
                                if (cond.price2 > 0.01f) {
                                    profitText = AppGlobals.AppState.translate("止盈:") + String.format(number, cond.price2);
                                }
                            }
                            cd4.setText(ft);

                            TextView cd5 = condItem.findViewById(R.id.qh_end_cd13);
                            cd5.setText(profitText);

                            TextView cd6 = condItem.findViewById(R.id.qh_end_cd4);
                            cd6.setText(AppGlobals.AppState.translate("触发价"));

                            TextView cd7 = condItem.findViewById(R.id.qh_end_cd14);
                            int tprice = (int)cond.tradeprice;
                            String status = "完成";
                            if (tprice == 2) {
                                status = "删除";
                            }
                            if (tprice == 3) {
                                status = "空仓失败";
                            }
                            if (tprice == 4) {
                                status = "失败";
                            }
                            cd7.setText(AppGlobals.AppState.translate(status));

                            condlist.addView(condItem);
                        }
                    }

                    Resources resources = AppGlobals.AppState.context.getResources();
                    int resId =  resources.getIdentifier("status_bar_height", "dimen", "android");
                    int statusBarHeight = resources.getDimensionPixelSize(resId);

                    WindowManager.LayoutParams clp = dialogWindow.getAttributes();
                    dialogWindow.setGravity(Gravity.CENTER);
                    int vs = 1;
                    clp.x = 0;
                    clp.y = 0;
                    clp.width = AppGlobals.AppState.screenWidth * vs;
                    clp.height = AppGlobals.AppState.screenHeight * vs - statusBarHeight;
                    clp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    clp.dimAmount = 1.0f;
                    dialogWindow.setAttributes(clp);

                    dialog.setOnKeyListener(new DialogBackKeyListener2(stockMain,dialog,6));
                    dialog.setOnCancelListener(new StockCancelListener(stockMain,dialog,3));
                    dialog.show();
                    break;
                }

                case VC_Notice:
                    if (StockMain.noticeState == 0) {
                        AppGlobals.AppState.notice = JniStruct.ByteToUtf8(data).trim();
                        if (stockMain.gotoIndex == -1 && AppGlobals.AppState.notice.length() > 0) {
                            stockMain.showNotice(AppGlobals.AppState.notice);
                        }
                        StockMain.noticeState = 1;
                    }
                    break;

                case VC_MarketSet: {
                    AppGlobals.AppState.marketSet = JniStruct.ByteToUtf8(data).split(",");
                    int index = 0;
                    for (int i = 0; i < AppGlobals.AppState.marketSet.length; i++) {
                        String[] ds = AppGlobals.AppState.marketSet[i].split("_");
                        if (ds.length == 4) {
                            QHMarket market = new QHMarket();
                            market.china_name = ds[0];
                            market.miniprice = Double.parseDouble(ds[1]);
                            market.id = Integer.parseInt(ds[2]);
                            market.digit = Integer.parseInt(ds[3]);
                            AppGlobals.AppState.markets.put(index, market);
                            index++;
                        }
                    }

                    if (stockMain.gotoIndex == 12) {
                        if (stockMain.gotoIndex == 12) {
                            AppGlobals.AppState.stockMain.whPage.showWinLostDialog();
                        }
                        stockMain.gotoIndex = -1;
                    }
                    break;
                }

                case VC_UGit: {
                    QHGit[] clist5 = JniStruct.ByteToQHGit(data);
                    AppGlobals.AppState.gits = clist5;

                    if (AppGlobals.AppState.stockTrade != null) {
                        AppGlobals.AppState.stockTrade.setGit(clist5);
                    }
                    break;
                }

                case VC_UserPayLog: {
                    QHBankItem[] blist = JniStruct.ByteToQHBankItem(data);
                    if (AppGlobals.AppState.bankActivity != null) {
                        AppGlobals.AppState.bankActivity.renderItems(blist);
                    }
                    break;
                }

                case DIY_EDITUSER: {
                    TUserInfo user2 = JniStruct.ByteToTUserInfo(data);
                    AppGlobals.AppState.userInfo = user2;
                    break;
                }

                case Ulogin: {
                    TUserInfo user = JniStruct.ByteToTUserInfo(data);
                    if (user == null) {
                        stockMain.tradeThread.shutdown();
                        break;
                    }
                    AppGlobals.AppState.loginTime = new Date();

                    AppGlobals.AppState.tradeStatusView.setVisibility(View.GONE);
                    AppGlobals.AppState.userInfo = user;
                    if (stockMain.mainPage != null) {
                        stockMain.mainPage.accountPage.netStatusText.setText(AppGlobals.AppState.translate("已连接"));
                    }

                    if (AppGlobals.AppState.userInfo != null && stockMain.dialog == null) {
                        AppGlobals.AppState.tradeClient = stockMain.tradeThread;
                        AppGlobals.AppState.tradeClient.sendTypeString(MessageType.VC_Os_Type, "1");
                        AppGlobals.AppState.tradeClient.sendType(MessageType.VC_MarketSet);
                        AppGlobals.AppState.tradeClient.sendType(MessageType.VC_UContrct);
                        AppGlobals.AppState.tradeClient.sendTypeString(MessageType.UserSet, user.Id + "");
                        AppGlobals.AppState.tradeClient.sendType(MessageType.PayUrl);
                        AppGlobals.AppState.tradeClient.sendTypeString(MessageType.VC_UGit, "0");
                        AppGlobals.AppState.tradeClient.sendType(MessageType.Ufunds);
                        AppGlobals.AppState.tradeClient.sendTypeString(MessageType.VC_Cond_List, "2");

                    } else {

                        AppGlobals.AppState.tradeReconnect = true;
                        AppGlobals.AppState.tradeClient = stockMain.tradeThread;

                        String name = "欢迎您: " + user.UserName;
                        AppGlobals.AppState.showToast(name);
                        if (AppGlobals.AppState.tradeHost.indexOf("192.168.1") == -1) {
                            SharedPreferences.Editor editor2 = AppGlobals.AppState.prefs.edit();
                            editor2.putString("trade_name", AppGlobals.AppState.tradeName);
                            editor2.putString("trade_host", AppGlobals.AppState.tradeHost);
                            editor2.putInt("trade_port", AppGlobals.AppState.tradePort);
                            editor2.commit();
                        }

                        if (AppGlobals.AppState.rememberMe) {
                            SharedPreferences.Editor edit2 = AppGlobals.AppState.prefs.edit();
                            edit2.putString("UserId", AppGlobals.AppState.userId);
                            edit2.commit();
                        }
                        if (AppGlobals.AppState.loginMode == 1) {
                            stockMain.mainPage.tabIcons[3].setImageResource(R.drawable.ix005);
                            stockMain.mainPage.tabLabels[3].setText(AppGlobals.AppState.translate("我的"));
                        }

                        if (stockMain.whPage != null) {
                            stockMain.whPage.mPanel5.refreshAccountInfo();
                        }
                        if (AppGlobals.AppState.quoteClient == null) {
                            stockMain.startQuoteThread();
                        }

                        String uid = "" + user.Id;
                        AppGlobals.AppState.tradeClient.sendTypeString(MessageType.VC_Os_Type, "1");
                        AppGlobals.AppState.tradeClient.sendType(MessageType.VC_MarketSet);
                        AppGlobals.AppState.tradeClient.sendType(MessageType.VC_UContrct);
                        AppGlobals.AppState.tradeClient.sendTypeString(MessageType.UserSet, uid);
                        AppGlobals.AppState.tradeClient.sendType(MessageType.PayUrl);
                        AppGlobals.AppState.tradeClient.sendTypeString(MessageType.VC_UGit, "0");
                        AppGlobals.AppState.tradeClient.sendType(MessageType.Ufunds);
                        AppGlobals.AppState.tradeClient.sendTypeString(MessageType.VC_Cond_List, "2");
                        AppGlobals.AppState.tradeClient.sendTypeString(MessageType.BANKINFO, "0");

                        AppGlobals.AppState.tradeClient.sendTypeString(MessageType.Get_XML, "PayOutNote_CN");
                        AppGlobals.AppState.tradeClient.sendString(MessageType.Get_XML.getI(),"ExchageUSD");
                        AppGlobals.AppState.tradeClient.sendString(MessageType.Get_XML.getI(),"PayOutNote_EN");

                        if (AppGlobals.AppState.loginMode == 1) {
                            if (stockMain.dialog == null) break;
                            if (AppGlobals.AppState.showMode == 1) {
                                stockMain.setStatusBarColor(stockMain.savedColor);
                            }
                            stockMain.dialog.dismiss();
                            stockMain.dialog = null;
                            if (stockMain.gotoIndex!=12) {
                                if (stockMain.gotoIndex == 1) {
                                    stockMain.mainPage.selectTab(3);
                                }
                                if (stockMain.gotoIndex == 2) {
                                    AppGlobals.AppState.stockMain.whPage.showTab(3);
                                }
                                if (stockMain.gotoIndex == 3) {
                                    AppGlobals.AppState.stockMain.whPage.mPanel1.orderButton.callOnClick();
                                }
                                if (stockMain.gotoIndex == 4) {
                                    AppGlobals.AppState.stockMain.whPage.mPanel2.orderButton.callOnClick();
                                }
                                if (stockMain.gotoIndex == 5) {
                                    AppGlobals.AppState.stockMain.whPage.mPanel4.orderButton.callOnClick();
                                }
                                if (stockMain.gotoIndex == 10) {
                                    AppGlobals.AppState.stockMain.openPayPage();
                                }

                                if (stockMain.gotoIndex ==11){
                                    AppGlobals.AppState.stockMain.whPage.showChangePassDialog();

                                }
                                if (stockMain.gotoIndex ==12){
                                    AppGlobals.AppState.stockMain.whPage.showWinLostDialog();

                                }
                                if (stockMain.gotoIndex ==13){
                                    AppGlobals.AppState.stockMain.whPage.showUserInfoDialog();

                                }

                                if (stockMain.gotoIndex > -1 && AppGlobals.AppState.notice.length() > 0) {
                                    stockMain.showNotice(AppGlobals.AppState.notice);
                                }
                                stockMain.gotoIndex = -1;
                            }
                        }
                    }
                    break;
                }

                case Get_XML: {
                    String temp = JniStruct.ByteToUtf8(data);

                    String[] ss = temp.split("\\|");
                    if (ss.length != 2) break;

                    if (ss[0].equals("ExchageUSD")){
                        temp = ss[1];
                        if (temp.length() == 0) break;
                        AppGlobals.AppState.exchangeRate = Double.parseDouble(temp);
                    }else if (ss[0].equals("PayOutNote_CN")){
                        temp = ss[1];
                        if (temp.length() == 0) break;

                        // decode the escaped characters sent by the server
                        String[] reps = {"<", "&lt;",
                                ">", "&gt;",
                                "\"", "&quot;",
                                "'", "&apos;",
                                "&", "&amp;",
                                ",", "%dh;"};
                        for (int i = 0; i < reps.length; i = i + 2) {
                            temp = temp.replace(reps[i + 1], reps[i]);
                        }

                        AppGlobals.AppState.payOutNoteCn = temp;
                    }
                    if (ss[0].equals("PayOutNote_EN")){
                        temp = ss[1];
                        if (temp.length() == 0) break;
                        String[] reps = {"<", "&lt;",
                                ">", "&gt;",
                                "\"", "&quot;",
                                "'", "&apos;",
                                "&", "&amp;",
                                ",", "%dh;"};
                        for (int i = 0; i < reps.length; i = i + 2) {
                            temp = temp.replace(reps[i + 1], reps[i]);
                        }
                        AppGlobals.AppState.payOutNoteEn = temp;
                    }
                    break;
                }

                case VC_Uentrust: {
                    QHEntrust[] elist2 = JniStruct.ByteToQHEntrust(data);
                    if (AppGlobals.AppState.stockTrade != null) {
                        QHToDay toDayPage2 = AppGlobals.AppState.stockTrade.toDayPage;
                        QH_Comm_ListView orderList = toDayPage2.orderList;
                        orderList.clear();
                        toDayPage2.items.clear();
                        if (elist2 == null) {
                            break;
                        }
                        toDayPage2.items.addAll(Arrays.asList(elist2));
                        for (int i = 0; i < elist2.length; i++) {
                            orderList.add(elist2[i]);
                        }
                    }
                    break;
                }

                case UserSet: {
                    int dlen = size;
                    if (dlen < 1) break;
                    if (dlen == 1) {
                        AppGlobals.AppState.ykFlagSettings.clear();
                        AppGlobals.AppState.kplossSettings.clear();
                        AppGlobals.AppState.kcSettings.clear();
                        AppGlobals.AppState.fcSettings.clear();
                        AppGlobals.AppState.ztjSettings.clear();
                        if (AppGlobals.AppState.gits == null || AppGlobals.AppState.stockTrade == null){
                            break;
                        }
                        AppGlobals.AppState.stockTrade.setGit(AppGlobals.AppState.gits);
                        break;
                    }
                    TUserSetInfo[] slist = JniStruct.ByteToTUserSetInfo(data);
                    if (slist == null) {
                        break;
                    }
                    AppGlobals.AppState.ykFlagSettings.clear();
                    AppGlobals.AppState.kplossSettings.clear();
                    AppGlobals.AppState.fcSettings.clear();
                    AppGlobals.AppState.kcSettings.clear();
                    AppGlobals.AppState.ztjSettings.clear();
                    for (int i = 0; i < slist.length; i++) {
                        TUserSetInfo seting = slist[i];
                        int type1 = seting.type;
                        int market = seting.market;
                        String value = seting.values;
                        if (type1 == 0) {
                            double fc = Double.parseDouble(value);
                            AppGlobals.AppState.fcSettings.put(market, fc);
                        }
                        if (type1 == 1) {
                            double kc = Double.parseDouble(value);
                            AppGlobals.AppState.kcSettings.put(market, kc);
                        }
                        if (type1 == 3) {
                            double ztj = Double.parseDouble(value);
                            AppGlobals.AppState.ztjSettings.put(market, ztj);
                        }
                        if (type1 == 5) {
                            double ykFlag = Double.parseDouble(value);
                            AppGlobals.AppState.ykFlagSettings.put(market, ykFlag);
                        }
                        if (type1 == 6) {
                            double kploss = Double.parseDouble(value);
                            AppGlobals.AppState.kplossSettings.put(market, kploss);
                        }
                    }
                    if (AppGlobals.AppState.gits == null || AppGlobals.AppState.stockTrade == null) {
                        break;
                    }
                    AppGlobals.AppState.stockTrade.setGit(AppGlobals.AppState.gits);
                    break;
                }

                case PayUrl:
                    AppGlobals.AppState.payUrl = JniStruct.ByteToUtf8(data);
                    break;

                case BANKINFO: {
                    String bankinfo = JniStruct.ByteToUtf8(data);
                    try {
                        AppGlobals.AppState.bankInfo = new JSONObject(bankinfo);
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                }

                case BangDan: {
                    QHBangOwerInfo[] rlist = JniStruct.ByteToQHBangOwerInfo(data);
                    if (AppGlobals.AppState.stockTrade != null) {
                        AppGlobals.AppState.stockTrade.rankingPage.setRankList(rlist);
                    }
                    break;
                }

                case BangDanInfo: {
                    QHBangOwerInfo[] binfo = JniStruct.ByteToQHBangOwerInfo(data);

                    if (binfo == null) {
                        break;
                    }
                    stockMain.showRankDialog(binfo);
                    break;
                }

                case ReUserPass: {
                    ByteBuffer pass = ByteBuffer.wrap(data);
                    pass.order(ByteOrder.LITTLE_ENDIAN);
                    int tag = pass.getInt();
                    byte[] b = new byte[30];
                    pass.get(b);
                    String newpass = new String(b);
                    newpass = newpass.replace('\u0000', ' ').trim();
                    if (tag == 0){
                        AppGlobals.AppState.userInfo.UserPass = newpass;
                        // the trade connection logs in again with userPass when it reconnects
                        AppGlobals.AppState.userPass = newpass;
                        AppGlobals.AppState.showToast("交易密码修改完成");
                    }else{
                        AppGlobals.AppState.userInfo.safe_pass = newpass;
                        AppGlobals.AppState.showToast("资金密码修改完成");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

}
