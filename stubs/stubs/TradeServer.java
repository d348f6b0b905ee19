/*
 * STAND-IN: a small working replacement for the app's outside trade server, not part of the app.
 * Accounts (the demo account 1234 / 1234 and the accounts registration creates), orders filled at
 * the shared Market's current price, positions, funds, condition orders, stop-loss/take-profit,
 * follow trading and rankings, deposits and withdrawals. All state comes from the requests it
 * gets and the price walk. It answers a request with the request's type, in the shapes
 * StockMessageHandler mode 2 decodes, and pushes what changed to every connection of the account.
 */
package stubs;

import com.example.mystruct.JniStruct;
import com.example.mystruct.QHBangOwerInfo;
import com.example.mystruct.QHBankItem;
import com.example.mystruct.QHClich;
import com.example.mystruct.QHCond;
import com.example.mystruct.QHEntrust;
import com.example.mystruct.QHGit;
import com.example.mystruct.QHLogin;
import com.example.mystruct.QHOrder;
import com.example.mystruct.TUserFund;
import com.example.mystruct.TUserInfo;
import com.example.mystruct.TUserSetInfo;
import com.example.trade.AppGlobals.MessageType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TradeServer extends FrameServer {

    // Requests that share a number with the type their answer is handled under.
    /** Request 35, an order (JniStruct.GetOrder); answered with the updated QHEntrust. */
    static final MessageType ORDER = MessageType.VC_UentrustUpdate;
    /** Request 38, reverse a position (close it and open the other side); answered GitChange. */
    static final MessageType REVERSE = MessageType.GitChange;
    /** Request 36, cancel (JniStruct.GetClearOrder); answered EntrustChange. */
    static final MessageType CANCEL = MessageType.EntrustChange;
    /** Request 307, registration "usId|userId|name|pass|fundPass|ref|bankId|bankName|idNo|pic1|pic2|bankPic". */
    static final MessageType REGISTER = MessageType.DIY_EDITUSER;

    /** The text StockMessageHandler checks for after a failed login. */
    public static final String WRONG_LOGIN = "用户或者密码错误";

    static final int ORDERTYPE_MANUAL = 0;
    static final int ORDERTYPE_FORCED = 1;
    static final int ORDERTYPE_AUTO_STOP = 2;
    static final int ORDERTYPE_FOLLOW = 5;
    static final int ORDERTYPE_CONDITION = 11;
    static final int ORDERTYPE_STOP_COND = 12;

    static final int COND_DONE = 1;
    static final int COND_DELETED = 2;
    static final int COND_NO_POSITION = 3;
    static final int COND_FAILED = 4;

    static final int SET_TAKE_PROFIT = 0;
    static final int SET_STOP_LOSS = 1;

    // ---- model ----

    static final class Pay {
        final QHBankItem item = new QHBankItem();
        final long createdMs;
        final String orderId;

        Pay(long createdMs, String orderId) {
            this.createdMs = createdMs;
            this.orderId = orderId;
        }
    }

    static final class Position {
        final int id;
        final Market.Contract c;
        final int path;
        int num;
        int keyong;
        final double price;
        /** For a position opened by following: the leader's account and position. */
        int leaderAccount;
        int leaderPosition;

        Position(int id, Market.Contract c, int path, int num, double price) {
            this.id = id;
            this.c = c;
            this.path = path;
            this.num = num;
            this.keyong = num;
            this.price = price;
        }
    }

    static final class Order {
        final QHEntrust e = new QHEntrust();
        final Market.Contract c;
        final long createdMs;
        /** Close orders: the quantity taken from each position. */
        final LinkedHashMap<Position, Integer> reserve = new LinkedHashMap<>();
        int linkLeaderAccount;
        int linkLeaderPosition;

        Order(Market.Contract c, long createdMs) {
            this.c = c;
            this.createdMs = createdMs;
        }
    }

    static final class Fill {
        final QHClich x = new QHClich();
        final long timeMs;

        Fill(long timeMs) {
            this.timeMs = timeMs;
        }
    }

    static final class Follow {
        final int leader;
        final int path;
        final int num;

        Follow(int leader, int path, int num) {
            this.leader = leader;
            this.path = path;
            this.num = num;
        }
    }

    static final class Account {
        final int id;
        String user;
        String nick = "";
        String pass = "";
        String safePass = "";
        String idNo = "";
        String bankName = "";
        String bankId = "";
        int userType;
        int agentId;
        int pictures;
        double sysFunds;
        final List<Pay> pays = new ArrayList<>();
        final List<Position> positions = new ArrayList<>();
        final List<Order> orders = new ArrayList<>();
        final List<Fill> fills = new ArrayList<>();
        final List<QHCond> conds = new ArrayList<>();
        final List<QHCond> doneConds = new ArrayList<>();
        final List<TUserSetInfo> settings = new ArrayList<>();
        Follow follow;
        String osType = "";

        Account(int id, String user) {
            this.id = id;
            this.user = user;
        }
    }

    private static final class Session {
        final Account acct;

        Session(Account acct) {
            this.acct = acct;
        }
    }

    /** What changed for one account during one request or tick; flushed as pushes. */
    private static final class Touch {
        final List<Order> orders = new ArrayList<>();
        boolean gits;
        boolean fills;
        boolean conds;
        boolean payLog;
        final List<String> messages = new ArrayList<>();
    }

    /** A refused request; its message is the text the app is told. */
    public static final class Reject extends Exception {
        private static final long serialVersionUID = 1L;

        Reject(String message) {
            super(message);
        }
    }

    // ---- state ----

    private final Market market;
    private final Map<Integer, Account> byId = new LinkedHashMap<>();
    private final Map<String, Account> byName = new HashMap<>();
    private final Map<Account, Touch> touched = new LinkedHashMap<>();
    private int nextAccountId = 10001;
    private int nextOrderId = 1;
    private int nextPositionId = 1;
    private int nextFillId = 1;
    private int nextCondId = 1;
    private int nextPayId = 1;
    private double usdRate = 7.20;
    private int approvalSeconds = 5;
    private String notice;
    private String payUrl = "0";
    private String webBase = "";

    TradeServer(Market market) {
        super("trade");
        this.market = market;
        Account demo = new Account(1234, "1234");
        demo.nick = "演示用户";
        demo.pass = "1234";
        demo.safePass = "1234";
        demo.idNo = "110101199001011234";
        demo.bankName = "模拟银行";
        demo.bankId = "6222000012345678";
        demo.userType = 1;
        demo.agentId = 1;
        add(demo);
        Pay p = new Pay(Market.nowMillis(), "opening");
        p.item.creat_time = fmtTime(p.createdMs);
        p.item.tp = 0;
        p.item.pay_sta = 1;
        p.item.admin = 1;
        p.item.amount_usd = 10000;
        p.item.amount = round2(10000 * usdRate);
        demo.pays.add(p);
    }

    private void add(Account a) {
        byId.put(a.id, a);
        byName.put(a.user, a);
    }

    // ---- settings the stand-in's owner may change ----

    /** The PayUrl answer (the online pay gateway) and the base of the web pages, set by StubServers. */
    synchronized void setWeb(String base) {
        this.webBase = base;
        this.payUrl = base + "/pay";
    }

    /** CNY per USD: Get_XML ExchageUSD and the deposit/withdrawal conversion. */
    public synchronized void setUsdRate(double rate) {
        this.usdRate = rate;
    }

    /** Seconds until a deposit or withdrawal request is approved; negative = never. */
    public synchronized void setApprovalSeconds(int seconds) {
        this.approvalSeconds = seconds;
    }

    /** VC_Notice text sent after each login; null (the default) builds one from the account, "" sends none. */
    public synchronized void setNotice(String text) {
        this.notice = text;
    }

    /** Creates an account (as registration does) and returns its member id. */
    public synchronized int createAccount(String user, String pass, String fundPass, String nick) throws Reject {
        return register(user, nick, pass, fundPass, "0", "", "", "", 0).id;
    }

    /** Credits a completed deposit in CNY (the online gateway's confirmation). False when the member is unknown. */
    public synchronized boolean deposit(int memberId, double cny, String orderId) {
        Account a = byId.get(memberId);
        if (a == null || cny <= 0) {
            return false;
        }
        for (Pay p : a.pays) {
            if (orderId != null && orderId.equals(p.orderId)) {
                return true; // already credited
            }
        }
        Pay p = newPay(a, 0, cny, cny / usdRate, orderId);
        p.item.pay_sta = 1;
        p.item.admin = 1;
        touch(a).payLog = true;
        touch(a).messages.add("入金成功: " + String.format(Locale.ROOT, "%.2f", p.item.amount_usd) + " USD");
        flush();
        return true;
    }

    /** Member id of a login name, or -1. */
    public synchronized int memberId(String user) {
        Account a = byName.get(user);
        return a == null ? -1 : a.id;
    }

    // ---- frames ----

    @Override
    void onFrame(Link link, int type, byte[] data) {
        synchronized (this) {
            try {
                handle(link, type, data);
            } finally {
                flush();
            }
        }
    }

    private static MessageType typeOf(int type) {
        for (MessageType t : MessageType.values()) {
            if (t.getI() == type) {
                return t;
            }
        }
        return MessageType.NULL;
    }

    private void handle(Link link, int type, byte[] data) {
        if (type == MessageType.Ulogin.getI()) {
            login(link, data);
            return;
        }
        if (type == REGISTER.getI()) {
            registerRequest(link, JniStruct.ByteToUtf8(data));
            return;
        }
        if (type == MessageType.MarketDataAll.getI()) {
            link.send(type, JniStruct.NewTapAPIQuoteWholeToByte(market.newQuotes()));
            return;
        }
        Session s = (Session) link.session;
        if (s == null) {
            return; // nothing else before a login
        }
        Account a = s.acct;
        String text = JniStruct.ByteToUtf8(data).trim();
        MessageType t = typeOf(type);
        if (t == ORDER) {
            orderRequest(a, data);
            return;
        }
        if (t == REVERSE) {
            reverseRequest(a, data);
            return;
        }
        if (t == CANCEL) {
            cancelRequest(a, data);
            return;
        }
        switch (t) {
            case VC_Os_Type:
                a.osType = text;
                link.sendText(type, text);
                break;
            case VC_MarketSet:
                link.sendText(type, market.marketSetText());
                break;
            case VC_UContrct:
                link.send(type, JniStruct.QHContrctToByte(market.tradeContracts()));
                break;
            case UserSet:
                link.send(type, settingsBytes(a));
                break;
            case EditUserSet:
                // answered as UserSet: the app handles the settings list only under that type
                editUserSet(a, data);
                link.send(MessageType.UserSet.getI(), settingsBytes(a));
                break;
            case PayUrl:
                link.sendText(type, payUrl);
                break;
            case VC_UGit:
                link.send(type, gitBytes(a));
                break;
            case Ufunds:
                link.send(type, JniStruct.TUserFundToByte(funds(a)));
                break;
            case VC_Cond_List:
                link.send(type, condBytes(a.conds));
                break;
            case VC_Cond_List2:
                link.send(type, condBytes(a.doneConds));
                break;
            case VC_Cond_Add:
                condAdd(a, data);
                link.send(type, condBytes(a.conds));
                break;
            case VC_Cond_Del:
                link.sendText(type, condCommand(a, text));
                break;
            case BANKINFO:
                link.sendText(type, bankInfoJson(a));
                break;
            case Get_XML:
                link.sendText(type, text + "|" + xmlValue(text));
                break;
            case VC_Uentrust:
                link.send(type, entrustBytes(a));
                break;
            case VC_UClich:
                link.send(type, clichBytes(a));
                break;
            case VC_ClearLog:
                link.sendText(type, clearLog(a, text));
                break;
            case VC_UserPayLog:
                link.send(type, payLogBytes(a));
                break;
            case PayFunds:
                link.sendText(type, payFunds(a, text));
                break;
            case UserDraw:
                link.sendText(type, userDraw(a, text));
                break;
            case ReUserPass:
                reUserPass(link, a, data);
                break;
            case SetBang:
                setBang(a, data);
                link.send(type, data);
                break;
            case BangDan:
                link.send(type, JniStruct.QHBangOwerInfoToByte(ranking(parseInt(text, 0))));
                break;
            case BangDanInfo:
                bangDanInfo(link, a, text);
                break;
            default:
                break;
        }
    }

    // ---- login and registration ----

    private void login(Link link, byte[] data) {
        QHLogin q = JniStruct.ByteToQHLogin(data);
        Account a = q == null ? null : byName.get(q.company.trim());
        if (a == null || !a.pass.equals(q.account)) {
            link.sendText(MessageType.Message.getI(), WRONG_LOGIN);
            link.session = null;
            link.closeAfterFlush();
            return;
        }
        link.session = new Session(a);
        link.send(MessageType.Ulogin.getI(), JniStruct.TUserInfoToByte(info(a)));
        String n = noticeFor(a);
        if (n.length() > 0) {
            link.sendText(MessageType.VC_Notice.getI(), n);
        }
    }

    private String noticeFor(Account a) {
        if (notice != null) {
            return notice;
        }
        int lots = 0;
        for (Position p : a.positions) {
            lots += p.num;
        }
        TUserFund f = funds(a);
        return "公告: 欢迎 " + (a.nick.isEmpty() ? a.user : a.nick) + "。当前动态权益 "
                + String.format(Locale.ROOT, "%.2f", f.FloatFund) + " USD, 持仓 " + lots + " 手。";
    }

    TUserInfo info(Account a) {
        TUserInfo u = new TUserInfo();
        u.Id = a.id;
        u.UserName = a.user;
        u.UserNick = a.nick;
        u.UserPass = a.pass;
        u.safe_pass = a.safePass;
        u.FundPss = a.idNo;
        u.BankName = a.bankName;
        u.BankId = a.bankId;
        u.UserType = a.userType;
        u.AgentId = a.agentId;
        return u;
    }

    private void registerRequest(Link link, String text) {
        String[] f = text.split("\\|", -1);
        if (f.length < 9) {
            link.sendText(MessageType.Message.getI(), "注册数据错误");
            return;
        }
        int pictures = 0;
        for (int i = 9; i < f.length; i++) {
            if (f[i].length() > 0) {
                pictures++;
            }
        }
        Session s = (Session) link.session;
        int usId = parseInt(f[0], 0);
        if (s != null && usId == s.acct.id) {
            // completing the logged-in account's data
            Account a = s.acct;
            if (!f[2].trim().isEmpty()) {
                a.nick = f[2].trim();
            }
            if (!f[3].trim().isEmpty()) {
                a.pass = f[3].trim();
            }
            if (!f[4].trim().isEmpty()) {
                a.safePass = f[4].trim();
            }
            a.agentId = parseInt(f[5], a.agentId);
            a.bankId = f[6].trim();
            a.bankName = f[7].trim();
            a.idNo = f[8].trim();
            a.pictures = pictures;
            link.send(REGISTER.getI(), JniStruct.TUserInfoToByte(info(a)));
            link.sendText(MessageType.Message.getI(), "资料提交成功");
            return;
        }
        try {
            Account a = register(f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], pictures);
            if (s == null) {
                link.send(REGISTER.getI(), JniStruct.TUserInfoToByte(info(a)));
            }
            link.sendText(MessageType.Message.getI(), "注册成功, 账号: " + a.user);
        } catch (Reject e) {
            link.sendText(MessageType.Message.getI(), e.getMessage());
        }
    }

    /** New account from registration data (307 or the web form). */
    synchronized Account register(String user, String nick, String pass, String fundPass, String ref,
            String bankId, String bankName, String idNo, int pictures) throws Reject {
        user = user == null ? "" : user.trim();
        if (user.isEmpty()) {
            throw new Reject("请输入用户账号");
        }
        if (user.getBytes(StandardCharsets.UTF_8).length > JniStruct.NAME || user.contains("|")) {
            throw new Reject("用户账号格式错误");
        }
        if (byName.containsKey(user)) {
            throw new Reject("账号已存在");
        }
        if (pass == null || pass.trim().isEmpty()) {
            throw new Reject("请输入登录密码");
        }
        Account a = new Account(nextAccountId++, user);
        a.nick = nick == null || nick.trim().isEmpty() ? user : nick.trim();
        a.pass = pass.trim();
        a.safePass = fundPass == null ? "" : fundPass.trim();
        a.agentId = parseInt(ref, 0);
        a.bankId = bankId == null ? "" : bankId.trim();
        a.bankName = bankName == null ? "" : bankName.trim();
        a.idNo = idNo == null ? "" : idNo.trim();
        a.pictures = pictures;
        add(a);
        return a;
    }

    private void reUserPass(Link link, Account a, byte[] data) {
        if (data.length < 4 + JniStruct.PASS) {
            link.sendText(MessageType.Message.getI(), "密码数据错误");
            return;
        }
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int tag = b.getInt();
        JniStruct.Rec r = new JniStruct.Rec(Arrays.copyOfRange(data, 4, 4 + JniStruct.PASS));
        String pass = r.s("", JniStruct.PASS).trim();
        if (pass.isEmpty()) {
            link.sendText(MessageType.Message.getI(), "请输入新密码");
            return;
        }
        if (tag == 0) {
            a.pass = pass;
        } else {
            a.safePass = pass;
        }
        link.send(MessageType.ReUserPass.getI(), JniStruct.ReUserPassToByte(tag, pass));
    }

    // ---- settings ----

    private byte[] settingsBytes(Account a) {
        if (a.settings.isEmpty()) {
            return new byte[1];
        }
        return JniStruct.TUserSetInfoToByte(a.settings.toArray(new TUserSetInfo[0]));
    }

    private void editUserSet(Account a, byte[] data) {
        TUserSetInfo[] list = JniStruct.ByteToTUserSetInfo(data);
        if (list == null) {
            touch(a).messages.add("设置数据错误");
            return;
        }
        a.settings.clear();
        for (TUserSetInfo s : list) {
            if (s.type < 0) {
                a.settings.clear();
                break;
            }
            try {
                Double.parseDouble(s.values.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            s.member_id = a.id;
            a.settings.add(s);
        }
        touch(a).messages.add("设置成功");
    }

    private double setting(Account a, int type, int marketId) {
        for (TUserSetInfo s : a.settings) {
            if (s.type == type && s.market == marketId) {
                try {
                    return Double.parseDouble(s.values.trim());
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    // ---- funds ----

    TUserFund funds(Account a) {
        double in = 0;
        double out = 0;
        for (Pay p : a.pays) {
            if (p.item.tp == 0 && p.item.pay_sta == 1) {
                in += p.item.amount_usd;
            }
            if (p.item.tp == 1 && p.item.pay_sta != 2) {
                out += p.item.amount_usd;
            }
        }
        double pcyk = 0;
        double fees = 0;
        for (Fill f : a.fills) {
            pcyk += f.x.yk;
            fees += f.x.fees;
        }
        double gitFloat = 0;
        double margin = 0;
        for (Position p : a.positions) {
            gitFloat += floating(p);
            margin += p.c.margin * p.num;
        }
        double frozen = 0;
        for (Order o : a.orders) {
            if (o.e.status == 0 && o.e.open_close == 0) {
                frozen += (o.e.num - o.e.clienh_num) * (o.c.margin + o.c.fees);
            }
        }
        TUserFund f = new TUserFund();
        f.PayOut = round2(in - out);
        f.Pcyk = round2(pcyk);
        f.Fees = round2(fees);
        f.SysFunds = round2(a.sysFunds);
        f.Jc = round2(in - out + pcyk - fees + a.sysFunds);
        f.UserFunds = round2(in - out + pcyk - fees);
        f.GitFloat = round2(gitFloat);
        f.FloatFund = round2(f.Jc + gitFloat);
        f.ZyFunds = round2(margin);
        f.KyFunds = round2(f.FloatFund - margin - frozen);
        f.Fxd = f.FloatFund > 0 ? margin / f.FloatFund : (margin > 0 ? 1 : 0);
        return f;
    }

    private double floating(Position p) {
        return (p.c.last - p.price) * p.c.multiplier * p.num * (p.path == 0 ? 1 : -1) / p.c.usdRate;
    }

    // ---- positions and orders ----

    private byte[] gitBytes(Account a) {
        QHGit[] out = new QHGit[a.positions.size()];
        for (int i = 0; i < out.length; i++) {
            Position p = a.positions.get(i);
            QHGit g = new QHGit();
            g.id = p.id;
            g.contract_no = p.c.code;
            g.name = p.c.market.name;
            g.china_name = p.c.name;
            g.market_id = p.c.market.id;
            g.path = p.path;
            g.num = p.num;
            g.keyong = p.keyong;
            g.price = p.price;
            g.multiplier = p.c.multiplier;
            g.exchange_usd = p.c.usdRate;
            g.ykusd = round2(floating(p));
            out[i] = g;
        }
        return out.length == 0 ? new byte[1] : JniStruct.QHGitToByte(out);
    }

    private Position position(Account a, int id) {
        for (Position p : a.positions) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    private void orderRequest(Account a, byte[] data) {
        QHOrder q = JniStruct.ByteToQHOrder(data);
        if (q == null) {
            touch(a).messages.add("委托数据错误");
            return;
        }
        try {
            Order o = place(a, q.contract_no, q.git_id, q.path, q.open_close, q.tradetype, q.num, q.price, ORDERTYPE_MANUAL);
            touch(a).orders.add(o);
            if (o.e.status == 0) {
                touch(a).messages.add("委托已提交: " + describe(o));
            }
        } catch (Reject e) {
            touch(a).messages.add("委托失败: " + e.getMessage());
        }
    }

    /** 38: close the whole position (num) and open the same quantity on the other side, both at the market. */
    private void reverseRequest(Account a, byte[] data) {
        QHOrder q = JniStruct.ByteToQHOrder(data);
        if (q == null) {
            touch(a).messages.add("委托数据错误");
            return;
        }
        Position p = position(a, q.git_id);
        if (p == null) {
            touch(a).messages.add("反手失败: 持仓不存在");
            return;
        }
        int num = q.num > 0 ? Math.min(q.num, p.keyong) : p.keyong;
        try {
            Order close = place(a, p.c.code, p.id, 1 - p.path, 1, 1, num, 0, ORDERTYPE_MANUAL);
            touch(a).orders.add(close);
            Order open = place(a, p.c.code, 0, 1 - p.path, 0, 1, num, 0, ORDERTYPE_MANUAL);
            touch(a).orders.add(open);
        } catch (Reject e) {
            touch(a).messages.add("反手失败: " + e.getMessage());
        }
        touch(a).gits = true;
    }

    private void cancelRequest(Account a, byte[] data) {
        int[] ints = JniStruct.ByteToInts(data);
        int id = ints == null || ints.length == 0 ? -1 : ints[0];
        for (Order o : a.orders) {
            if (o.e.id == id) {
                if (o.e.status != 0) {
                    touch(a).messages.add("撤单失败: 委托已成交或已撤单");
                    return;
                }
                cancel(a, o);
                touch(a).messages.add("撤单成功");
                return;
            }
        }
        touch(a).messages.add("撤单失败: 委托不存在");
    }

    private void cancel(Account a, Order o) {
        o.e.status = 2;
        for (Map.Entry<Position, Integer> r : o.reserve.entrySet()) {
            r.getKey().keyong += r.getValue();
        }
        o.reserve.clear();
        touch(a).orders.add(o);
        touch(a).gits = true;
    }

    private static String describe(Order o) {
        return (o.e.open_close == 0 ? "开仓" : "平仓") + (o.e.path == 0 ? "买" : "卖") + " " + o.c.code + " " + o.e.num + "手";
    }

    /**
     * Places an order: checks it, reserves the positions a close takes from, and fills it at once
     * when it is a market order or a limit order the last price already reaches.
     */
    Order place(Account a, String code, int gitId, int path, int openClose, int tradeType, int num,
            double price, int orderType) throws Reject {
        Market.Contract c = market.contract(code);
        if (c == null) {
            throw new Reject("合约不存在");
        }
        if (num <= 0) {
            throw new Reject("委托数量错误");
        }
        if (path != 0 && path != 1) {
            throw new Reject("买卖方向错误");
        }
        if (tradeType == 0 && price <= 0) {
            throw new Reject("委托价格错误");
        }
        Order o = new Order(c, Market.nowMillis());
        if (openClose == 0) {
            double need = num * (c.margin + c.fees);
            if (need > funds(a).KyFunds + 1e-9) {
                throw new Reject("可用资金不足");
            }
        } else {
            int left = num;
            if (gitId > 0) {
                Position p = position(a, gitId);
                if (p == null) {
                    throw new Reject("持仓不存在");
                }
                if (p.path == path || !p.c.code.equals(c.code)) {
                    throw new Reject("平仓方向错误");
                }
                if (p.keyong < num) {
                    throw new Reject("可平数量不足");
                }
                o.reserve.put(p, num);
                left = 0;
            } else {
                for (Position p : a.positions) {
                    if (left > 0 && p.c == c && p.path == 1 - path && p.keyong > 0) {
                        int q = Math.min(left, p.keyong);
                        o.reserve.put(p, q);
                        left -= q;
                    }
                }
                if (left > 0) {
                    o.reserve.clear();
                    throw new Reject("可平数量不足");
                }
            }
            for (Map.Entry<Position, Integer> r : o.reserve.entrySet()) {
                r.getKey().keyong -= r.getValue();
            }
        }
        o.e.id = nextOrderId++;
        o.e.contract_no = c.code;
        o.e.time = fmtTime(o.createdMs);
        o.e.path = path;
        o.e.open_close = openClose == 0 ? 0 : 1;
        o.e.tradetype = tradeType == 0 ? 0 : 1;
        o.e.ordertype = orderType;
        o.e.status = 0;
        o.e.num = num;
        o.e.clienh_num = 0;
        o.e.price = tradeType == 0 ? c.round(price) : c.last;
        o.e.openprice = 0;
        a.orders.add(o);
        touch(a).orders.add(o);
        if (tradeType != 0 || reaches(o)) {
            fill(a, o, c.last);
        }
        return o;
    }

    private static boolean reaches(Order o) {
        return o.e.path == 0 ? o.c.last <= o.e.price : o.c.last >= o.e.price;
    }

    private void fill(Account a, Order o, double price) {
        Market.Contract c = o.c;
        long now = Market.nowMillis();
        o.e.status = 1;
        o.e.clienh_num = o.e.num;
        Touch t = touch(a);
        t.orders.add(o);
        t.gits = true;
        t.fills = true;
        if (o.e.open_close == 0) {
            Position p = new Position(nextPositionId++, c, o.e.path, o.e.num, price);
            p.leaderAccount = o.linkLeaderAccount;
            p.leaderPosition = o.linkLeaderPosition;
            a.positions.add(p);
            o.e.openprice = price;
            addFill(a, o, now, p.num, price, price, 0, p.num * c.fees);
            if (o.e.ordertype != ORDERTYPE_FOLLOW) {
                followOpen(a, o, p);
            }
        } else {
            double openSum = 0;
            int total = 0;
            for (Map.Entry<Position, Integer> r : o.reserve.entrySet()) {
                Position p = r.getKey();
                int q = r.getValue();
                int before = p.num;
                double yk = (price - p.price) * c.multiplier * q * (p.path == 0 ? 1 : -1) / c.usdRate;
                addFill(a, o, now, q, price, p.price, round2(yk), q * c.fees);
                openSum += p.price * q;
                total += q;
                p.num -= q;
                if (p.num <= 0) {
                    a.positions.remove(p);
                    dropPositionConds(a, p.id);
                }
                followClose(a, p, q, before);
            }
            o.reserve.clear();
            o.e.openprice = total > 0 ? c.round(openSum / total) : price;
        }
        t.messages.add("成交: " + describe(o) + " @ " + Market.fmt(price, c.digits));
    }

    private void addFill(Account a, Order o, long now, int num, double price, double openPrice, double yk, double fees) {
        Fill f = new Fill(now);
        f.x.id = nextFillId++;
        f.x.contract_no = o.c.code;
        f.x.time = fmtTime(now);
        f.x.path = o.e.path;
        f.x.open_close = o.e.open_close;
        f.x.num = num;
        f.x.price = price;
        f.x.openprice = openPrice;
        f.x.yk = yk;
        f.x.fees = round2(fees);
        a.fills.add(f);
    }

    private void dropPositionConds(Account a, int gitId) {
        for (Iterator<QHCond> it = a.conds.iterator(); it.hasNext();) {
            QHCond cd = it.next();
            if (cd.mode == 2 && cd.checkmode1 == gitId) {
                it.remove();
                finish(a, cd, COND_NO_POSITION);
            }
        }
    }

    // ---- follow trading ----

    private List<Account> followers(Account leader) {
        List<Account> out = new ArrayList<>();
        for (Account f : byId.values()) {
            if (f.follow != null && f.follow.leader == leader.id) {
                out.add(f);
            }
        }
        return out;
    }

    private void followOpen(Account leader, Order o, Position lp) {
        for (Account f : followers(leader)) {
            int path = f.follow.path == 0 ? o.e.path : 1 - o.e.path;
            int num = f.follow.num > 0 ? o.e.num * f.follow.num : -f.follow.num;
            try {
                // the link makes the follower's position close when the leader's does
                placeLinked(f, o.c.code, path, num, leader.id, lp.id);
            } catch (Reject e) {
                touch(f).messages.add("跟单失败: " + e.getMessage());
            }
        }
    }

    private Order placeLinked(Account f, String code, int path, int num, int leaderAcc, int leaderPos) throws Reject {
        // The order fills at once (market); its position takes the link at fill time.
        Market.Contract c = market.contract(code);
        if (c == null) {
            throw new Reject("合约不存在");
        }
        if (num * (c.margin + c.fees) > funds(f).KyFunds + 1e-9) {
            throw new Reject("可用资金不足");
        }
        Order o = new Order(c, Market.nowMillis());
        o.linkLeaderAccount = leaderAcc;
        o.linkLeaderPosition = leaderPos;
        o.e.id = nextOrderId++;
        o.e.contract_no = c.code;
        o.e.time = fmtTime(o.createdMs);
        o.e.path = path;
        o.e.open_close = 0;
        o.e.tradetype = 1;
        o.e.ordertype = ORDERTYPE_FOLLOW;
        o.e.num = num;
        o.e.price = c.last;
        f.orders.add(o);
        fill(f, o, c.last);
        return o;
    }

    private void followClose(Account leader, Position lp, int closed, int before) {
        for (Account f : followers(leader)) {
            for (Position fp : new ArrayList<>(f.positions)) {
                if (fp.leaderAccount != leader.id || fp.leaderPosition != lp.id || fp.keyong <= 0) {
                    continue;
                }
                int q = lp.num <= 0 ? fp.keyong : Math.min(fp.keyong, (int) Math.floor((double) fp.num * closed / before));
                if (q <= 0) {
                    continue;
                }
                try {
                    place(f, fp.c.code, fp.id, 1 - fp.path, 1, 1, q, 0, ORDERTYPE_FOLLOW);
                } catch (Reject e) {
                    touch(f).messages.add("跟单平仓失败: " + e.getMessage());
                }
            }
        }
    }

    private void setBang(Account a, byte[] data) {
        int[] v = JniStruct.ByteToInts(data);
        if (v == null || v.length < 3) {
            touch(a).messages.add("跟单数据错误");
            return;
        }
        if (v[0] == 0) {
            a.follow = null;
            touch(a).messages.add("已取消跟单");
            return;
        }
        Account leader = byId.get(v[0]);
        if (leader == null) {
            touch(a).messages.add("榜主不存在");
            return;
        }
        if (leader == a) {
            touch(a).messages.add("不能跟随自己");
            return;
        }
        if (v[2] == 0) {
            touch(a).messages.add("跟单数量错误");
            return;
        }
        a.follow = new Follow(leader.id, v[1] == 0 ? 0 : 1, v[2]);
        touch(a).messages.add("跟单成功: " + (leader.nick.isEmpty() ? leader.user : leader.nick));
    }

    /** Confirmed deposits in USD. */
    private static double deposits(Account a) {
        double in = 0;
        for (Pay p : a.pays) {
            if (p.item.tp == 0 && p.item.pay_sta == 1) {
                in += p.item.amount_usd;
            }
        }
        return in;
    }

    /** Return on deposits in percent. */
    private double yieldRate(Account a) {
        double in = deposits(a);
        TUserFund f = funds(a);
        return in > 0 ? round2((f.Pcyk - f.Fees + f.GitFloat) / in * 100) : 0;
    }

    private QHBangOwerInfo owner(Account a, int num) {
        QHBangOwerInfo b = new QHBangOwerInfo();
        b.member_id = a.id;
        b.UserName = a.user;
        b.UserNick = a.nick.isEmpty() ? a.user : a.nick;
        b.num = num;
        b.yk = yieldRate(a);
        return b;
    }

    /**
     * BangDan of the period rankType (0 today, 1 yesterday, 2 this week, 3 last week, 4 last month,
     * 5 the three months before this one; another value counts as today): every account by the
     * return on deposits, in percent, of the fills in the period (closed trades' profit less all
     * fees), best first; num = its followers.
     */
    private QHBangOwerInfo[] ranking(int rankType) {
        LocalDate today = LocalDate.now();
        LocalDate monday = today.minusDays(today.getDayOfWeek().getValue() - 1);
        LocalDate month = today.withDayOfMonth(1);
        LocalDate[] from = {today, today.minusDays(1), monday, monday.minusWeeks(1), month.minusMonths(1), month.minusMonths(3)};
        LocalDate[] to = {today.plusDays(1), today, today.plusDays(1), monday, month, month};
        int k = rankType < 0 || rankType >= from.length ? 0 : rankType;
        long fromMs = from[k].atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * 1000;
        long toMs = to[k].atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * 1000;
        List<QHBangOwerInfo> out = new ArrayList<>();
        for (Account a : byId.values()) {
            double result = 0;
            for (Fill f : a.fills) {
                if (f.timeMs >= fromMs && f.timeMs < toMs) {
                    result += f.x.yk - f.x.fees;
                }
            }
            double in = deposits(a);
            QHBangOwerInfo b = owner(a, followers(a).size());
            b.yk = in > 0 ? round2(result / in * 100) : 0;
            out.add(b);
        }
        out.sort(Comparator.comparingDouble((QHBangOwerInfo b) -> b.yk).reversed());
        return out.toArray(new QHBangOwerInfo[0]);
    }

    /** BangDanInfo: the member first (num = followers), then its followers (num = their follow quantity). */
    private void bangDanInfo(Link link, Account a, String text) {
        Account leader = byId.get(parseInt(text, -1));
        if (leader == null) {
            link.sendText(MessageType.Message.getI(), "榜主不存在");
            return;
        }
        List<Account> fs = followers(leader);
        List<QHBangOwerInfo> out = new ArrayList<>();
        out.add(owner(leader, fs.size()));
        for (Account f : fs) {
            out.add(owner(f, f.follow.num));
        }
        link.send(MessageType.BangDanInfo.getI(), JniStruct.QHBangOwerInfoToByte(out.toArray(new QHBangOwerInfo[0])));
    }

    // ---- entrust and fill lists ----

    private static boolean sameDay(long ms, LocalDate day) {
        return LocalDateTime.ofInstant(new Date(ms).toInstant(), ZoneId.systemDefault()).toLocalDate().equals(day);
    }

    /** VC_Uentrust: today's orders and any still open, newest first. */
    private byte[] entrustBytes(Account a) {
        LocalDate today = LocalDate.now();
        List<QHEntrust> out = new ArrayList<>();
        for (int i = a.orders.size() - 1; i >= 0; i--) {
            Order o = a.orders.get(i);
            if (sameDay(o.createdMs, today) || o.e.status == 0) {
                out.add(o.e);
            }
        }
        return out.isEmpty() ? new byte[1] : JniStruct.QHEntrustToByte(out.toArray(new QHEntrust[0]));
    }

    /** VC_UClich: today's fills, newest first. */
    private byte[] clichBytes(Account a) {
        LocalDate today = LocalDate.now();
        List<QHClich> out = new ArrayList<>();
        for (int i = a.fills.size() - 1; i >= 0; i--) {
            Fill f = a.fills.get(i);
            if (sameDay(f.timeMs, today)) {
                out.add(f.x);
            }
        }
        return out.isEmpty() ? new byte[1] : JniStruct.QHClichToByte(out.toArray(new QHClich[0]));
    }

    /** VC_ClearLog: statistics of the fills (and money in/out) since the date, as CRLF lines of up to four comma fields. */
    private String clearLog(Account a, String text) {
        LocalDate from;
        try {
            from = LocalDate.parse(text.trim());
        } catch (RuntimeException e) {
            from = LocalDate.now();
        }
        long fromMs = from.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * 1000;
        int fills = 0;
        int lots = 0;
        int openLots = 0;
        int closeLots = 0;
        int wins = 0;
        int losses = 0;
        double yk = 0;
        double fees = 0;
        double best = 0;
        double worst = 0;
        Map<String, double[]> byCode = new TreeMap<>();
        for (Fill f : a.fills) {
            if (f.timeMs < fromMs) {
                continue;
            }
            fills++;
            lots += f.x.num;
            fees += f.x.fees;
            double[] s = byCode.computeIfAbsent(f.x.contract_no, k -> new double[3]);
            s[0] += f.x.num;
            s[1] += f.x.yk;
            s[2] += f.x.fees;
            if (f.x.open_close == 0) {
                openLots += f.x.num;
            } else {
                closeLots += f.x.num;
                yk += f.x.yk;
                if (f.x.yk > 0) {
                    wins++;
                } else if (f.x.yk < 0) {
                    losses++;
                }
                best = Math.max(best, f.x.yk);
                worst = Math.min(worst, f.x.yk);
            }
        }
        double in = 0;
        double out = 0;
        for (Pay p : a.pays) {
            if (p.createdMs >= fromMs && p.item.pay_sta != 2) {
                if (p.item.tp == 0 && p.item.pay_sta == 1) {
                    in += p.item.amount_usd;
                } else if (p.item.tp == 1) {
                    out += p.item.amount_usd;
                }
            }
        }
        List<String> lines = new ArrayList<>();
        lines.add("起始日期," + from + ",截止日期," + LocalDate.now());
        lines.add("成交笔数," + fills + ",成交手数," + lots);
        lines.add("开仓手数," + openLots + ",平仓手数," + closeLots);
        lines.add("平仓盈亏," + money(yk) + ",手续费," + money(fees));
        lines.add("净盈亏," + money(yk - fees) + ",胜率," + (wins + losses == 0 ? "0.00%"
                : String.format(Locale.ROOT, "%.2f%%", wins * 100.0 / (wins + losses))));
        lines.add("盈利笔数," + wins + ",亏损笔数," + losses);
        lines.add("最大盈利," + money(best) + ",最大亏损," + money(worst));
        lines.add("入金," + money(in) + ",出金," + money(out));
        lines.add("合约,手数,盈亏,手续费");
        for (Map.Entry<String, double[]> e : byCode.entrySet()) {
            double[] s = e.getValue();
            lines.add(e.getKey() + "," + (int) s[0] + "," + money(s[1]) + "," + money(s[2]));
        }
        return String.join("\r\n", lines);
    }

    // ---- condition orders ----

    private byte[] condBytes(List<QHCond> list) {
        return list.isEmpty() ? new byte[1] : JniStruct.QHCondToByte(list.toArray(new QHCond[0]));
    }

    private QHCond cond(Account a, int id) {
        for (QHCond c : a.conds) {
            if (c.CondID == id) {
                return c;
            }
        }
        return null;
    }

    /** VC_Cond_Add: the 88-byte QHCond record; CondID 0 adds, another id replaces that condition. */
    private void condAdd(Account a, byte[] data) {
        QHCond[] list = JniStruct.ByteToQHCond(data);
        if (list.length == 0) {
            touch(a).messages.add("条件单数据错误");
            return;
        }
        for (QHCond in : list) {
            if (market.contract(in.ContractNoId) == null) {
                touch(a).messages.add("条件单失败: 合约不存在");
                continue;
            }
            if (in.num <= 0) {
                touch(a).messages.add("条件单失败: 数量错误");
                continue;
            }
            in.member_id = a.id;
            in.tradeprice = 0;
            QHCond old = in.CondID > 0 ? cond(a, in.CondID) : null;
            // the list shows when a condition was made: time of a price condition, checkmode1 of
            // a time condition (its time is the trigger)
            int made = old == null ? (int) appSeconds(Market.nowMillis()) : old.mode == 1 ? old.checkmode1 : old.time;
            if (in.mode == 1) {
                in.checkmode1 = made;
            } else {
                in.time = made;
            }
            if (old != null) {
                a.conds.set(a.conds.indexOf(old), in);
            } else {
                in.CondID = nextCondId++;
                a.conds.add(in);
            }
            touch(a).messages.add("条件单已保存");
        }
        touch(a).conds = true;
    }

    /** VC_Cond_Del text commands; returns the result text (the answer). */
    private String condCommand(Account a, String cmd) {
        touch(a).conds = true;
        if (cmd.startsWith("add:")) {
            return condSetPosition(a, cmd.substring(4));
        }
        int colon = cmd.indexOf(':');
        String verb = colon < 0 ? cmd : cmd.substring(0, colon);
        int id = colon < 0 ? 0 : parseInt(cmd.substring(colon + 1), 0);
        int n = 0;
        for (Iterator<QHCond> it = a.conds.iterator(); it.hasNext();) {
            QHCond c = it.next();
            boolean match;
            switch (verb) {
                case "delgit":
                    match = c.mode == 2 && c.checkmode1 == id;
                    break;
                case "stop":
                case "start":
                case "del":
                    match = c.CondID == id;
                    break;
                case "stopall":
                case "startall":
                case "delall":
                    match = true;
                    break;
                default:
                    return "unknown:" + cmd;
            }
            if (!match) {
                continue;
            }
            n++;
            if (verb.startsWith("stop")) {
                c.start = 0;
            } else if (verb.startsWith("start")) {
                c.start = 1;
            } else {
                it.remove();
                finish(a, c, COND_DELETED);
            }
        }
        return verb + ":" + n;
    }

    /** "add:gitId,path,stop,profit,num,True|False,CondID|..." sets the stop-loss/take-profit rows of positions. */
    private String condSetPosition(Account a, String rows) {
        List<QHCond> kept = new ArrayList<>();
        List<Integer> gits = new ArrayList<>();
        for (String row : rows.split("\\|")) {
            String[] f = row.split(",");
            if (f.length < 7) {
                continue;
            }
            int gitId = parseInt(f[0], 0);
            Position p = position(a, gitId);
            if (p == null) {
                touch(a).messages.add("止损止盈失败: 持仓不存在");
                continue;
            }
            QHCond c = null;
            int condId = parseInt(f[6], 0);
            if (condId > 0) {
                c = cond(a, condId);
            }
            if (c == null) {
                c = new QHCond();
                c.CondID = nextCondId++;
                c.time = (int) appSeconds(Market.nowMillis());
                a.conds.add(c);
            }
            c.member_id = a.id;
            c.ContractNoId = p.c.code;
            c.mode = 2;
            c.checkmode1 = gitId;
            c.path = p.path;
            c.price1 = parseDouble(f[2]);
            c.price2 = parseDouble(f[3]);
            c.num = Math.max(1, Math.min(parseInt(f[4], p.num), p.num));
            c.start = f[5].trim().equalsIgnoreCase("True") ? 1 : 0;
            c.flag = 1;
            c.tradeprice = 0;
            kept.add(c);
            if (!gits.contains(gitId)) {
                gits.add(gitId);
            }
        }
        // rows left out of the dialog's list are gone
        for (Iterator<QHCond> it = a.conds.iterator(); it.hasNext();) {
            QHCond c = it.next();
            if (c.mode == 2 && gits.contains(c.checkmode1) && !kept.contains(c)) {
                it.remove();
                finish(a, c, COND_DELETED);
            }
        }
        return "add:" + kept.size();
    }

    private void finish(Account a, QHCond c, int status) {
        QHCond d = copy(c);
        d.tradeprice = status;
        if (c.mode != 1) {
            d.time = (int) appSeconds(Market.nowMillis());
        }
        a.doneConds.add(0, d);
        touch(a).conds = true;
    }

    private static QHCond copy(QHCond c) {
        QHCond[] one = JniStruct.ByteToQHCond(JniStruct.QHCondToByte(new QHCond[] {c}));
        return one[0];
    }

    /** Seconds since the epoch: the clock ConditionOrderListener writes time conditions in and the app shows. */
    static long appSeconds(long nowMs) {
        return nowMs / 1000;
    }

    // ---- every second: limit orders, conditions, stops, risk, approvals ----

    /** Runs the matching for the current prices and pushes quotes to every connection. */
    void tick() {
        synchronized (this) {
            try {
                long now = Market.nowMillis();
                for (Account a : new ArrayList<>(byId.values())) {
                    matchOrders(a);
                    checkConds(a, now);
                    autoStops(a);
                    riskCheck(a);
                    approvals(a, now);
                }
            } finally {
                flush();
            }
        }
        byte[] quotes = JniStruct.NewTapAPIQuoteWholeToByte(market.newQuotes());
        for (Link l : links) {
            l.send(MessageType.MarketDataAll.getI(), quotes);
        }
    }

    private void matchOrders(Account a) {
        for (Order o : new ArrayList<>(a.orders)) {
            if (o.e.status == 0 && reaches(o)) {
                // an open limit order's margin and fees were set aside when it was placed
                fill(a, o, o.c.last);
            }
        }
    }

    private void checkConds(Account a, long now) {
        long appNow = appSeconds(now);
        for (QHCond cd : new ArrayList<>(a.conds)) {
            if (cd.start != 1 || !a.conds.contains(cd)) {
                continue;
            }
            Market.Contract c = market.contract(cd.ContractNoId);
            if (c == null) {
                continue;
            }
            double last = c.last;
            if (cd.mode == 0 || cd.mode == 1) {
                boolean hit = cd.mode == 0
                        ? (cd.checkmode1 == 0 ? last <= cd.price1 : last >= cd.price1)
                        : appNow >= cd.time;
                if (!hit) {
                    continue;
                }
                a.conds.remove(cd);
                int status = COND_DONE;
                try {
                    place(a, c.code, 0, cd.path, cd.flag == 0 ? 0 : 1, 1, cd.num, 0, ORDERTYPE_CONDITION);
                    touch(a).messages.add("条件单触发: " + c.code);
                } catch (Reject e) {
                    status = cd.flag != 0 && e.getMessage().equals("可平数量不足") ? COND_NO_POSITION : COND_FAILED;
                    touch(a).messages.add("条件单触发失败: " + e.getMessage());
                }
                finish(a, cd, status);
            } else if (cd.mode == 2) {
                Position p = position(a, cd.checkmode1);
                if (p == null) {
                    a.conds.remove(cd);
                    finish(a, cd, COND_NO_POSITION);
                    continue;
                }
                boolean stop = cd.price1 > 0.001 && (p.path == 0 ? last <= cd.price1 : last >= cd.price1);
                boolean profit = cd.price2 > 0.001 && (p.path == 0 ? last >= cd.price2 : last <= cd.price2);
                if (!stop && !profit) {
                    continue;
                }
                a.conds.remove(cd);
                int q = Math.min(cd.num, p.keyong);
                if (q <= 0) {
                    finish(a, cd, COND_FAILED);
                    continue;
                }
                try {
                    place(a, c.code, p.id, 1 - p.path, 1, 1, q, 0, ORDERTYPE_STOP_COND);
                    touch(a).messages.add((stop ? "止损触发: " : "止盈触发: ") + c.code);
                    finish(a, cd, COND_DONE);
                } catch (Reject e) {
                    finish(a, cd, COND_FAILED);
                }
            }
        }
    }

    /** The per-market UserSet distances: type 1 stop loss, type 0 take profit, in price units. */
    private void autoStops(Account a) {
        for (Position p : new ArrayList<>(a.positions)) {
            if (p.keyong <= 0) {
                continue;
            }
            double move = (p.c.last - p.price) * (p.path == 0 ? 1 : -1);
            double stop = setting(a, SET_STOP_LOSS, p.c.market.id);
            double take = setting(a, SET_TAKE_PROFIT, p.c.market.id);
            if ((stop > 0 && -move >= stop - 1e-9) || (take > 0 && move >= take - 1e-9)) {
                try {
                    place(a, p.c.code, p.id, 1 - p.path, 1, 1, p.keyong, 0, ORDERTYPE_AUTO_STOP);
                    touch(a).messages.add((move < 0 ? "自动止损: " : "自动止盈: ") + p.c.code);
                } catch (Reject e) {
                    // a position closing elsewhere meanwhile
                }
            }
        }
    }

    /** Dynamic equity at or below zero: cancel the open orders and close every position (forced). */
    private void riskCheck(Account a) {
        if (a.positions.isEmpty() || funds(a).FloatFund > 0) {
            return;
        }
        for (Order o : new ArrayList<>(a.orders)) {
            if (o.e.status == 0) {
                cancel(a, o);
            }
        }
        for (Position p : new ArrayList<>(a.positions)) {
            if (p.keyong > 0) {
                try {
                    place(a, p.c.code, p.id, 1 - p.path, 1, 1, p.keyong, 0, ORDERTYPE_FORCED);
                } catch (Reject e) {
                    // nothing left to close
                }
            }
        }
        touch(a).messages.add("风险度过高, 系统强平");
    }

    private void approvals(Account a, long now) {
        if (approvalSeconds < 0) {
            return;
        }
        for (Pay p : a.pays) {
            if (p.item.pay_sta == 0 && now - p.createdMs >= approvalSeconds * 1000L) {
                p.item.pay_sta = 1;
                p.item.admin = 1;
                touch(a).payLog = true;
                touch(a).messages.add((p.item.tp == 0 ? "入金成功: " : "出金成功: ")
                        + String.format(Locale.ROOT, "%.2f", p.item.amount_usd) + " USD");
            }
        }
    }

    // ---- money in and out ----

    private Pay newPay(Account a, int tp, double cny, double usd, String orderId) {
        long now = Market.nowMillis();
        Pay p = new Pay(now, orderId == null || orderId.isEmpty() ? "P" + (nextPayId++) : orderId);
        p.item.creat_time = fmtTime(now);
        p.item.tp = tp;
        p.item.pay_sta = 0;
        p.item.admin = 0;
        p.item.amount = round2(cny);
        p.item.amount_usd = round2(usd);
        a.pays.add(p);
        return p;
    }

    private byte[] payLogBytes(Account a) {
        List<QHBankItem> out = new ArrayList<>();
        for (int i = a.pays.size() - 1; i >= 0; i--) {
            out.add(a.pays.get(i).item);
        }
        return out.isEmpty() ? new byte[1] : JniStruct.QHBankItemToByte(out.toArray(new QHBankItem[0]));
    }

    private static String jsonField(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    /** PayFunds: {"mid","paymode","funds" (CNY),"orderid","msg"} -> a pending deposit in the pay log. */
    private String payFunds(Account a, String json) {
        double cny = parseDouble(jsonField(json, "funds"));
        if (cny <= 0) {
            touch(a).messages.add("入金金额错误");
            return "error";
        }
        Pay p = newPay(a, 0, cny, cny / usdRate, jsonField(json, "orderid"));
        touch(a).payLog = true;
        return "ok|" + p.orderId;
    }

    /** UserDraw: the amount in USD; needs that much available, taken at once (refunded only if it fails). */
    private String userDraw(Account a, String text) {
        double usd = parseDouble(text);
        if (usd < 0.01) {
            touch(a).messages.add("出金金额错误");
            return "error";
        }
        if (usd > funds(a).KyFunds + 1e-9) {
            touch(a).messages.add("出金失败: 可用资金不足");
            return "error";
        }
        Pay p = newPay(a, 1, usd * usdRate, usd, null);
        touch(a).payLog = true;
        touch(a).messages.add("出金申请已提交");
        return "ok|" + p.orderId;
    }

    private String bankInfoJson(Account a) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("BankInfo1", "6222 0200 0000 " + String.format(Locale.ROOT, "%04d", a.id % 10000));
        m.put("BankInfo2", "模拟银行 127.0.0.1 分行");
        m.put("BankInfo4", "本机回环地址 127.0.0.1");
        m.put("BankInfo10", "转账时请备注会员号 " + a.id);
        m.put("BankInfo11", "到账后约 " + Math.max(approvalSeconds, 0) + " 秒内审核入账");
        m.put("BankInfo2_tw", "模擬銀行 127.0.0.1 分行");
        m.put("BankInfo4_tw", "本機回環地址 127.0.0.1");
        m.put("BankInfo10_tw", "轉賬時請備註會員號 " + a.id);
        m.put("BankInfo11_tw", "到賬後約 " + Math.max(approvalSeconds, 0) + " 秒內審核入賬");
        m.put("BankInfo3", "Stand-in Bank, 127.0.0.1 branch");
        m.put("BankInfo5", "Loopback address 127.0.0.1");
        m.put("BankInfo12", "Write member id " + a.id + " in the transfer note");
        m.put("BankInfo13", "Credited about " + Math.max(approvalSeconds, 0) + " s after arrival");
        m.put("BankInfo7", "pay-" + a.id + "@stand-in");
        m.put("BankInfo8", "T" + Integer.toHexString(("usdt" + a.id).hashCode()) + Integer.toHexString(a.id * 7919));
        m.put("BankInfo20", "USDT (TRC20)");
        m.put("BankInfo21", "仅支持 TRC20 网络");
        m.put("BankInfo22", "");
        m.put("BankInfo23", "");
        m.put("BankInfo24", "");
        m.put("BankInfo25", "");
        m.put("BankInfo26", "");
        m.put("BankInfo27", "");
        m.put("pic1", Media.pngBase64("alipay:" + a.id, 84));
        m.put("pic2", "");
        m.put("pic3", Media.pngBase64("usdt:" + m.get("BankInfo8"), 84));
        m.put("pic31", Media.pngBase64("usdt-head", 42));
        m.put("pic4", "");
        m.put("pic41", "");
        m.put("pic5", "");
        m.put("pic51", "");
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : m.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append('"').append(e.getKey()).append("\":\"").append(jsonEscape(e.getValue())).append('"');
        }
        return sb.append('}').toString();
    }

    private static String jsonEscape(String s) {
        StringBuilder sb = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /** Get_XML values; the notes are escaped the way StockMessageHandler decodes them. */
    private String xmlValue(String key) {
        String rate = String.format(Locale.ROOT, "%.2f", usdRate);
        String secs = String.valueOf(Math.max(approvalSeconds, 0));
        switch (key) {
            case "ExchageUSD":
                return rate;
            case "PayOutNote_CN":
                return escapeNote("出金说明: 出金金额不超过可用资金, 按汇率 " + rate + " 折算人民币, 提交后约 " + secs
                        + " 秒内审核到账。收款账户为注册时填写的银行卡。");
            case "PayOutNote_EN":
                return escapeNote("Withdrawal: up to the available funds, paid in CNY at " + rate
                        + " per USD, approved about " + secs + " s after the request, to the bank card given at registration.");
            default:
                return "";
        }
    }

    static String escapeNote(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;").replace(",", "%dh;").replace("|", "/");
    }

    // ---- pushes ----

    private Touch touch(Account a) {
        return touched.computeIfAbsent(a, k -> new Touch());
    }

    private void toAccount(Account a, int type, byte[] payload) {
        for (Link l : links) {
            Session s = (Session) l.session;
            if (s != null && s.acct == a) {
                l.send(type, payload);
            }
        }
    }

    /** Sends what changed: updated entrusts, EntrustChange, GitChange, the fill list, condition list, funds, messages. */
    private void flush() {
        List<Map.Entry<Account, Touch>> all = new ArrayList<>(touched.entrySet());
        touched.clear();
        for (Map.Entry<Account, Touch> en : all) {
            Account a = en.getKey();
            Touch t = en.getValue();
            List<Order> seen = new ArrayList<>();
            for (Order o : t.orders) {
                if (!seen.contains(o)) {
                    seen.add(o);
                }
            }
            for (Order o : seen) {
                toAccount(a, ORDER.getI(), JniStruct.QHEntrustToByte(new QHEntrust[] {o.e}));
            }
            if (!seen.isEmpty()) {
                Order last = seen.get(seen.size() - 1);
                int mode = last.e.status == 1 ? 1 : last.e.status == 2 ? 2 : 0;
                toAccount(a, CANCEL.getI(), JniStruct.IntsToByte(0, mode, last.e.id));
            }
            if (t.gits) {
                toAccount(a, REVERSE.getI(), JniStruct.IntsToByte(a.positions.size()));
            }
            if (t.fills) {
                toAccount(a, MessageType.VC_UClich.getI(), clichBytes(a));
            }
            if (t.conds) {
                toAccount(a, MessageType.VC_Cond_List.getI(), condBytes(a.conds));
            }
            if (t.payLog) {
                toAccount(a, MessageType.VC_UserPayLog.getI(), payLogBytes(a));
            }
            if (!seen.isEmpty() || t.gits || t.fills || t.payLog) {
                toAccount(a, MessageType.Ufunds.getI(), JniStruct.TUserFundToByte(funds(a)));
            }
            for (String m : t.messages) {
                toAccount(a, MessageType.Message.getI(), JniStruct.StringToUtf8(m));
            }
        }
    }

    // ---- small helpers ----

    private static String fmtTime(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** For the web pages: "" when fine, else the reason. */
    synchronized String webRegister(String user, String nick, String pass, String fundPass, String ref) {
        try {
            register(user, nick, pass, fundPass, ref, "", "", "", 0);
            return "";
        } catch (Reject e) {
            return e.getMessage();
        }
    }

    String webBase() {
        return webBase;
    }

}
