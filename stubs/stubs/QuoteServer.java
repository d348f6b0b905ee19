/*
 * STAND-IN: a small working replacement for the app's outside quote server, not part of the app.
 * Answers what StockMessageHandler mode 1 decodes: LOGIN (HqUserInfo), ContrctList, CLASSLIST,
 * STOCK_ALL (QHStockBase[]), STOCK_HISTORY (QHStockHistory header + QHDayInfo[]),
 * STOCK_MarketData (278) and MarketDataAll (1001) as MiniTapAPIQuoteWhole[]; every
 * second it pushes SERVER_TIME to every connection and MarketDataAll to logged-in connections that
 * did not poll 1001 lately, so the app's 15 s silence limit is never reached.
 */
package stubs;

import com.example.mystruct.HqUserInfo;
import com.example.mystruct.JniStruct;
import com.example.mystruct.QHDayInfo;
import com.example.mystruct.QHLogin;
import com.example.mystruct.QHStockHistory;
import com.example.trade.AppGlobals.MessageType;

import java.text.SimpleDateFormat;
import java.util.Date;

final class QuoteServer extends FrameServer {

    private final Market market;

    QuoteServer(Market market) {
        super("quote");
        this.market = market;
    }

    private static final class Session {
        final String user;

        Session(String user) {
            this.user = user;
        }
    }

    @Override
    void onFrame(Link link, int type, byte[] data) {
        if (type == MessageType.LOGIN.getI()) {
            QHLogin login = JniStruct.ByteToQHLogin(data);
            HqUserInfo info = new HqUserInfo();
            if (login == null) {
                info.level = -1;
                info.UserName = "登录数据错误";
            } else {
                info.level = 1;
                info.UserName = login.account;
                link.session = new Session(login.account);
            }
            link.send(type, JniStruct.HqUserInfoToByte(info));
            return;
        }
        if (link.session == null) {
            return; // nothing but LOGIN before a login
        }
        if (type == MessageType.ContrctList.getI()) {
            link.sendText(type, market.marketListText());
        } else if (type == MessageType.CLASSLIST.getI()) {
            link.sendText(type, market.classListText());
        } else if (type == MessageType.STOCK_ALL.getI()) {
            link.send(type, JniStruct.QHStockBaseToByte(market.stockBases()));
        } else if (type == MessageType.STOCK_HISTORY.getI()) {
            QHStockHistory req = JniStruct.ByteToQHStockHistory(data);
            if (req == null) {
                return;
            }
            QHDayInfo[] bars = market.history(req.stockcode, req.stocktype, req.time, req.len);
            QHStockHistory head = new QHStockHistory();
            head.overtime = 0;
            head.stockcode = req.stockcode;
            head.market = req.market;
            head.stocktype = req.stocktype;
            head.time = req.time;
            link.send(type, JniStruct.QHHistoryToByte(head, bars));
        } else if (type == MessageType.STOCK_MarketData.getI()) {
            String code = JniStruct.ByteToUtf8(data).trim();
            link.send(type, JniStruct.MiniTapAPIQuoteWholeToByte(market.quotes(code)));
        } else if (type == MessageType.MarketDataAll.getI()) {
            link.lastPoll = Market.nowMillis();
            link.send(type, JniStruct.MiniTapAPIQuoteWholeToByte(market.quotes(null)));
        }
    }

    /** Called each second after the prices moved. */
    void push() {
        long nowMs = Market.nowMillis();
        byte[] time = JniStruct.StringToUtf8(now());
        byte[] all = null;
        for (Link l : links) {
            l.send(MessageType.SERVER_TIME.getI(), time);
            if (l.session != null && nowMs - l.lastPoll > 2500) {
                if (all == null) {
                    all = JniStruct.MiniTapAPIQuoteWholeToByte(market.quotes(null));
                }
                l.send(MessageType.MarketDataAll.getI(), all);
            }
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
