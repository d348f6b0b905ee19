package com.example.mystruct;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.IntFunction;
import java.util.function.Supplier;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * The codec that the native library StockLib held, in plain Java (no android.*), shared by the
 * app and the stand-in servers.
 *
 * <p>Frame (both directions, all integers little-endian): byte '<', int32 payload length as sent,
 * int32 message type, int32 source length (payload length before compression), payload, byte '>'.
 * PackByte builds it; QuoteRequester reads it and hands payload and source length to
 * uncompressByte.
 *
 * <p>Compression: the payload is deflated (java.util.zip, zlib format) when that makes it strictly
 * shorter, otherwise it is sent as it is. The receiver tells the two apart by the lengths: source
 * length == payload length means stored raw, anything else means deflated.
 *
 * <p>Structs: packed little-endian records, no padding, fields in the order the layouts below
 * list them: int = int32, float = float32, double = float64, strings = fixed-width UTF-8 fields
 * padded with NUL (a longer string is cut at a character boundary; a full-width field has no NUL).
 * Widths: contract codes 20, passwords 30, short texts (times, ids, values, country) 32, names 64,
 * long texts (trade_time, HqUserInfo.UserName) 128. Every record of one struct has the same size,
 * so an array is its records back to back with no count: n = length / size. A payload shorter
 * than one record (such as the single byte of an empty request) is an empty array; any other
 * length that is not a multiple of the size is a failure. The two records that app code already
 * builds by hand fit this: the 88-byte VC_Cond_Add record is a QHCond, and ReUserPass is
 * int tag + 30-byte password. Text messages are UTF-8 without a length or NUL (StringToUtf8 /
 * ByteToUtf8, which stops at the first NUL).
 */
public final class JniStruct {

    private JniStruct() {
    }

    public static final int CODE = 20;
    public static final int PASS = 30;
    public static final int SHORT = 32;
    public static final int NAME = 64;
    public static final int TEXT = 128;

    /**
     * Little-endian record writer/reader. Built with no argument it appends every value it is
     * given and returns it; built over bytes it returns the values read in turn. So one field list,
     * written as {@code x.f = r.i(x.f);}, serves both directions.
     */
    public static final class Rec {
        private byte[] buf;
        private int pos;
        private final boolean write;

        public Rec() {
            buf = new byte[256];
            write = true;
        }

        public Rec(byte[] data) {
            buf = data;
            write = false;
        }

        private void room(int n) {
            if (pos + n > buf.length) {
                if (!write) {
                    throw new IndexOutOfBoundsException("record ends at " + buf.length);
                }
                buf = Arrays.copyOf(buf, Math.max(buf.length * 2, pos + n));
            }
        }

        private void raw(long v, int n) {
            room(n);
            for (int k = 0; k < n; k++) {
                buf[pos + k] = (byte) (v >>> (8 * k));
            }
            pos += n;
        }

        private long raw(int n) {
            room(n);
            long v = 0;
            for (int k = 0; k < n; k++) {
                v |= (buf[pos + k] & 0xFFL) << (8 * k);
            }
            pos += n;
            return v;
        }

        public int i(int v) {
            if (write) {
                raw(v, 4);
                return v;
            }
            return (int) raw(4);
        }

        public float f(float v) {
            if (write) {
                raw(Float.floatToIntBits(v), 4);
                return v;
            }
            return Float.intBitsToFloat((int) raw(4));
        }

        public double d(double v) {
            if (write) {
                raw(Double.doubleToLongBits(v), 8);
                return v;
            }
            return Double.longBitsToDouble(raw(8));
        }

        public String s(String v, int width) {
            if (write) {
                byte[] b = StringToUtf8(v);
                int n = Math.min(b.length, width);
                // cut before a UTF-8 continuation byte so the field stays decodable
                while (n < b.length && n > 0 && (b[n] & 0xC0) == 0x80) {
                    n--;
                }
                room(width);
                System.arraycopy(b, 0, buf, pos, n);
                Arrays.fill(buf, pos + n, pos + width, (byte) 0);
                pos += width;
                return v;
            }
            room(width);
            int end = pos;
            while (end < pos + width && buf[end] != 0) {
                end++;
            }
            String s = new String(buf, pos, end - pos, StandardCharsets.UTF_8);
            pos += width;
            return s;
        }

        public int length() {
            return pos;
        }

        public byte[] toByteArray() {
            return Arrays.copyOf(buf, pos);
        }
    }

    private interface Layout<T> {
        void io(Rec r, T t);
    }

    /** One struct's factory, array factory and field order; size is one record's length. */
    private static final class Kind<T> {
        final Supplier<T> make;
        final IntFunction<T[]> array;
        final Layout<T> layout;
        final int size;

        Kind(Supplier<T> make, IntFunction<T[]> array, Layout<T> layout) {
            this.make = make;
            this.array = array;
            this.layout = layout;
            Rec w = new Rec();
            layout.io(w, make.get());
            size = w.length();
        }

        T one(byte[] data) {
            if (data == null || data.length < size) {
                return null;
            }
            T t = make.get();
            layout.io(new Rec(data), t);
            return t;
        }

        T[] list(byte[] data) {
            if (data == null) {
                return null;
            }
            if (data.length < size) {
                return array.apply(0);
            }
            if (data.length % size != 0) {
                return null;
            }
            T[] out = array.apply(data.length / size);
            Rec r = new Rec(data);
            for (int k = 0; k < out.length; k++) {
                out[k] = make.get();
                layout.io(r, out[k]);
            }
            return out;
        }

        byte[] pack(T[] items) {
            Rec w = new Rec();
            if (items != null) {
                for (T t : items) {
                    layout.io(w, t);
                }
            }
            return w.toByteArray();
        }

        byte[] pack1(T t) {
            Rec w = new Rec();
            layout.io(w, t);
            return w.toByteArray();
        }
    }

    // ---- field order of every struct on the wire ----

    private static final Kind<HqUserInfo> HQUSER = new Kind<>(HqUserInfo::new, HqUserInfo[]::new, (r, x) -> {
        x.level = r.i(x.level);
        x.UserName = r.s(x.UserName, TEXT);
    });

    private static final Kind<TUserInfo> USER = new Kind<>(TUserInfo::new, TUserInfo[]::new, (r, x) -> {
        x.Id = r.i(x.Id);
        x.UserName = r.s(x.UserName, NAME);
        x.UserNick = r.s(x.UserNick, NAME);
        x.UserPass = r.s(x.UserPass, PASS);
        x.safe_pass = r.s(x.safe_pass, PASS);
        x.FundPss = r.s(x.FundPss, SHORT);
        x.BankName = r.s(x.BankName, NAME);
        x.BankId = r.s(x.BankId, SHORT);
        x.UserType = r.i(x.UserType);
        x.AgentId = r.i(x.AgentId);
    });

    private static final Kind<TUserFund> FUND = new Kind<>(TUserFund::new, TUserFund[]::new, (r, x) -> {
        x.UserFunds = r.d(x.UserFunds);
        x.KyFunds = r.d(x.KyFunds);
        x.ZyFunds = r.d(x.ZyFunds);
        x.FloatFund = r.d(x.FloatFund);
        x.GitFloat = r.d(x.GitFloat);
        x.Pcyk = r.d(x.Pcyk);
        x.Fees = r.d(x.Fees);
        x.PayOut = r.d(x.PayOut);
        x.SysFunds = r.d(x.SysFunds);
        x.Jc = r.d(x.Jc);
        x.Fxd = r.d(x.Fxd);
    });

    private static final Kind<TUserSetInfo> SET = new Kind<>(TUserSetInfo::new, TUserSetInfo[]::new, (r, x) -> {
        x.type = r.i(x.type);
        x.market = r.i(x.market);
        x.member_id = r.i(x.member_id);
        x.values = r.s(x.values, SHORT);
    });

    private static final Kind<QHStockBase> BASE = new Kind<>(QHStockBase::new, QHStockBase[]::new, (r, x) -> {
        x.symbol = r.s(x.symbol, CODE);
        x.symbol_name = r.s(x.symbol_name, NAME);
        x.Digit = r.i(x.Digit);
        x.LastClose = r.d(x.LastClose);
        x.trade_time = r.s(x.trade_time, TEXT);
    });

    private static final Kind<MiniTapAPIQuoteWhole> MINI = new Kind<>(MiniTapAPIQuoteWhole::new, MiniTapAPIQuoteWhole[]::new, (r, x) -> {
        x.ContractNoId = r.s(x.ContractNoId, CODE);
        x.market = r.i(x.market);
        x.QLastPrice = r.d(x.QLastPrice);
        x.QPreSettlePrice = r.d(x.QPreSettlePrice);
        x.QPreClosingPrice = r.d(x.QPreClosingPrice);
        x.QSettlePrice = r.d(x.QSettlePrice);
        x.QOpeningPrice = r.d(x.QOpeningPrice);
        x.QHighPrice = r.d(x.QHighPrice);
        x.QLowPrice = r.d(x.QLowPrice);
        x.QLimitUpPrice = r.d(x.QLimitUpPrice);
        x.QLimitDownPrice = r.d(x.QLimitDownPrice);
        x.QAskPrice = r.d(x.QAskPrice);
        x.QBidPrice = r.d(x.QBidPrice);
        x.QAskQty = r.i(x.QAskQty);
        x.QBidQty = r.i(x.QBidQty);
        x.QLastQty = r.i(x.QLastQty);
        x.QTotalQty = r.i(x.QTotalQty);
        x.QPositionQty = r.i(x.QPositionQty);
        x.QInsideQty = r.i(x.QInsideQty);
        x.QOutsideQty = r.i(x.QOutsideQty);
    });

    private static final Kind<NewTapAPIQuoteWhole> NEWQ = new Kind<>(NewTapAPIQuoteWhole::new, NewTapAPIQuoteWhole[]::new, (r, x) -> {
        x.ContractNoId = r.s(x.ContractNoId, CODE);
        x.QLastPrice = r.d(x.QLastPrice);
        x.QPreClosingPrice = r.d(x.QPreClosingPrice);
        x.QAskPrice = r.d(x.QAskPrice);
        x.QBidPrice = r.d(x.QBidPrice);
        x.QChangeValue = r.d(x.QChangeValue);
        x.QAskQty = r.i(x.QAskQty);
        x.QBidQty = r.i(x.QBidQty);
        x.QTotalQty = r.i(x.QTotalQty);
    });

    private static final Kind<QHStockHistory> HISTORY = new Kind<>(QHStockHistory::new, QHStockHistory[]::new, (r, x) -> {
        x.overtime = r.i(x.overtime);
        x.stockcode = r.s(x.stockcode, CODE);
        x.market = r.s(x.market, CODE);
        x.stocktype = r.i(x.stocktype);
        x.time = r.i(x.time);
        x.len = r.i(x.len);
    });

    private static final Kind<QHDayInfo> DAY = new Kind<>(QHDayInfo::new, QHDayInfo[]::new, (r, x) -> {
        x.time = r.i(x.time);
        x.open = r.f(x.open);
        x.high = r.f(x.high);
        x.low = r.f(x.low);
        x.close = r.f(x.close);
        x.volume = r.i(x.volume);
        x.amount = r.d(x.amount);
    });

    // 88 bytes, the record ConditionOrderListener builds for VC_Cond_Add
    private static final Kind<QHCond> COND = new Kind<>(QHCond::new, QHCond[]::new, (r, x) -> {
        x.member_id = r.i(x.member_id);
        x.ContractNoId = r.s(x.ContractNoId, CODE);
        x.CondID = r.i(x.CondID);
        x.mode = r.i(x.mode);
        x.time = r.i(x.time);
        x.checkmode1 = r.i(x.checkmode1);
        x.price1 = r.d(x.price1);
        x.checkmode2 = r.i(x.checkmode2);
        x.price2 = r.d(x.price2);
        x.path = r.i(x.path);
        x.flag = r.i(x.flag);
        r.i(1); // unnamed slot: the app always writes 1, no caller reads it
        x.tradeprice = r.d(x.tradeprice);
        x.num = r.i(x.num);
        x.start = r.i(x.start);
    });

    private static final Kind<QHGit> GIT = new Kind<>(QHGit::new, QHGit[]::new, (r, x) -> {
        x.id = r.i(x.id);
        x.contract_no = r.s(x.contract_no, CODE);
        x.name = r.s(x.name, NAME);
        x.china_name = r.s(x.china_name, NAME);
        x.market_id = r.i(x.market_id);
        x.path = r.i(x.path);
        x.num = r.i(x.num);
        x.keyong = r.i(x.keyong);
        x.price = r.d(x.price);
        x.multiplier = r.d(x.multiplier);
        x.exchange_usd = r.d(x.exchange_usd);
        x.ykusd = r.d(x.ykusd);
    });

    private static final Kind<QHContrct> CONTRCT = new Kind<>(QHContrct::new, QHContrct[]::new, (r, x) -> {
        x.id = r.i(x.id);
        x.contract_no = r.s(x.contract_no, CODE);
        x.china_name = r.s(x.china_name, NAME);
        x.market_id = r.i(x.market_id);
        x.digit = r.i(x.digit);
        x.fees = r.d(x.fees);
        x.ratio = r.d(x.ratio);
    });

    private static final Kind<QHEntrust> ENTRUST = new Kind<>(QHEntrust::new, QHEntrust[]::new, (r, x) -> {
        x.id = r.i(x.id);
        x.contract_no = r.s(x.contract_no, CODE);
        x.time = r.s(x.time, SHORT);
        x.path = r.i(x.path);
        x.open_close = r.i(x.open_close);
        x.tradetype = r.i(x.tradetype);
        x.ordertype = r.i(x.ordertype);
        x.status = r.i(x.status);
        x.num = r.i(x.num);
        x.clienh_num = r.i(x.clienh_num);
        x.price = r.d(x.price);
        x.openprice = r.d(x.openprice);
    });

    private static final Kind<QHClich> CLICH = new Kind<>(QHClich::new, QHClich[]::new, (r, x) -> {
        x.id = r.i(x.id);
        x.contract_no = r.s(x.contract_no, CODE);
        x.time = r.s(x.time, SHORT);
        x.path = r.i(x.path);
        x.open_close = r.i(x.open_close);
        x.num = r.i(x.num);
        x.price = r.d(x.price);
        x.openprice = r.d(x.openprice);
        x.yk = r.d(x.yk);
        x.fees = r.d(x.fees);
    });

    private static final Kind<QHBankItem> BANK = new Kind<>(QHBankItem::new, QHBankItem[]::new, (r, x) -> {
        x.creat_time = r.s(x.creat_time, SHORT);
        x.tp = r.i(x.tp);
        x.pay_sta = r.i(x.pay_sta);
        x.admin = r.i(x.admin);
        x.amount = r.d(x.amount);
        x.amount_usd = r.d(x.amount_usd);
    });

    private static final Kind<QHBangOwerInfo> BANG = new Kind<>(QHBangOwerInfo::new, QHBangOwerInfo[]::new, (r, x) -> {
        x.member_id = r.i(x.member_id);
        x.UserName = r.s(x.UserName, NAME);
        x.UserNick = r.s(x.UserNick, NAME);
        x.num = r.i(x.num);
        x.yk = r.d(x.yk);
    });

    private static final Kind<QHOrder> ORDER = new Kind<>(QHOrder::new, QHOrder[]::new, (r, x) -> {
        x.contract_no = r.s(x.contract_no, CODE);
        x.git_id = r.i(x.git_id);
        x.path = r.i(x.path);
        x.open_close = r.i(x.open_close);
        x.tradetype = r.i(x.tradetype);
        x.num = r.i(x.num);
        x.price = r.d(x.price);
        x.member_id = r.i(x.member_id);
    });

    private static final Kind<QHLogin> LOGIN = new Kind<>(QHLogin::new, QHLogin[]::new, (r, x) -> {
        x.kind = r.i(x.kind);
        x.company = r.s(x.company, NAME);
        x.account = r.s(x.account, NAME);
        x.port = r.i(x.port);
        x.country = r.s(x.country, SHORT);
    });

    // ---- frames ----

    /** Whole frame for one message; address (the connection) is not needed by this codec. */
    public static byte[] PackByte(String address, int type, byte[] payload) {
        byte[] src = payload == null ? new byte[0] : payload;
        byte[] body = src;
        Deflater deflater = new Deflater();
        deflater.setInput(src);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        while (!deflater.finished()) {
            out.write(chunk, 0, deflater.deflate(chunk));
        }
        deflater.end();
        if (out.size() < src.length) {
            body = out.toByteArray();
        }
        ByteBuffer frame = ByteBuffer.allocate(14 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        frame.put((byte) '<').putInt(body.length).putInt(type).putInt(src.length).put(body).put((byte) '>');
        return frame.array();
    }

    /** The payload of a received frame restored to srcLen bytes; null when it cannot be. */
    public static byte[] uncompressByte(String address, byte[] payload, int srcLen) {
        if (payload == null || srcLen < 0) {
            return null;
        }
        if (srcLen == payload.length) {
            return payload;
        }
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(payload);
            byte[] out = new byte[srcLen];
            int n = 0;
            while (n < srcLen && !inflater.finished()) {
                int k = inflater.inflate(out, n, srcLen - n);
                if (k == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                n += k;
            }
            return n == srcLen && inflater.finished() ? out : null;
        } catch (DataFormatException e) {
            return null;
        } finally {
            inflater.end();
        }
    }

    // ---- text ----

    public static byte[] StringToUtf8(String str) {
        return str == null ? new byte[0] : str.getBytes(StandardCharsets.UTF_8);
    }

    /** UTF-8 text up to the first NUL ("" for null). */
    public static String ByteToUtf8(byte[] data) {
        return text(data, StandardCharsets.UTF_8);
    }

    /** ASCII text (SERVER_TIME) up to the first NUL. */
    public static String AscToUtf8(byte[] data) {
        return text(data, StandardCharsets.US_ASCII);
    }

    private static String text(byte[] data, Charset cs) {
        if (data == null) {
            return "";
        }
        int end = 0;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, 0, end, cs);
    }

    /** CLASSLIST answer: class names joined by '|'. */
    public static String[] ByteToStockClassList(byte[] data) {
        String s = ByteToUtf8(data);
        return s.length() == 0 ? new String[0] : s.split("\\|");
    }

    public static byte[] IntsToByte(int... values) {
        Rec w = new Rec();
        for (int v : values) {
            w.i(v);
        }
        return w.toByteArray();
    }

    /** All whole int32 values of data (GetClearOrder, GetBangInfo, EntrustChange). */
    public static int[] ByteToInts(byte[] data) {
        if (data == null) {
            return null;
        }
        int[] out = new int[data.length / 4];
        Rec r = new Rec(data);
        for (int k = 0; k < out.length; k++) {
            out[k] = r.i(0);
        }
        return out;
    }

    // ---- requests the app builds ----

    public static byte[] LoginByte(String company, String hq_account, int hq_port, String country) {
        return login(1, company, hq_account, hq_port, country);
    }

    public static byte[] LoginByteV2(String company, String hq_account, int hq_port, String country) {
        return login(2, company, hq_account, hq_port, country);
    }

    private static byte[] login(int kind, String company, String account, int port, String country) {
        QHLogin x = new QHLogin();
        x.kind = kind;
        x.company = company;
        x.account = account;
        x.port = port;
        x.country = country;
        return LOGIN.pack1(x);
    }

    public static QHLogin ByteToQHLogin(byte[] data) {
        return LOGIN.one(data);
    }

    /** STOCK_HISTORY request: a QHStockHistory record (time 0 = newest, len 0 = default count). */
    public static byte[] GetQHStockHistory(int overtime, String stockcode, String market, int stocktype, int time, int len) {
        QHStockHistory x = new QHStockHistory();
        x.overtime = overtime;
        x.stockcode = stockcode;
        x.market = market;
        x.stocktype = stocktype;
        x.time = time;
        x.len = len;
        return HISTORY.pack1(x);
    }

    public static QHStockHistory ByteToQHStockHistory(byte[] data) {
        return HISTORY.one(data);
    }

    /** Order request (35, 38): git_id is the position closed, tradetype 1 market / 0 limit. */
    public static byte[] GetOrder(String contract_no, int git_id, int path, int open_close, int tradetype, int num, double price, int member_id) {
        QHOrder x = new QHOrder();
        x.contract_no = contract_no;
        x.git_id = git_id;
        x.path = path;
        x.open_close = open_close;
        x.tradetype = tradetype;
        x.num = num;
        x.price = price;
        x.member_id = member_id;
        return ORDER.pack1(x);
    }

    public static QHOrder ByteToQHOrder(byte[] data) {
        return ORDER.one(data);
    }

    /** Cancel request (36): four int32, the first the QHEntrust id. */
    public static byte[] GetClearOrder(int id, int arg1, int arg2, int arg3) {
        return IntsToByte(id, arg1, arg2, arg3);
    }

    /** SetBang request: int32 member_id (0 = stop following), path, num (negative = the second value). */
    public static byte[] GetBangInfo(int member_id, int path, int num) {
        return IntsToByte(member_id, path, num);
    }

    /** One TUserSetInfo record; EditUserSet sends several back to back. */
    public static byte[] GetUserSetInfo(int type, int market, int member_id, String values) {
        TUserSetInfo x = new TUserSetInfo();
        x.type = type;
        x.market = market;
        x.member_id = member_id;
        x.values = values;
        return SET.pack1(x);
    }

    /** ReUserPass layout (request and answer): int32 tag (0 trade, else fund password), 30-byte password. */
    public static byte[] ReUserPassToByte(int tag, String pass) {
        Rec w = new Rec();
        w.i(tag);
        w.s(pass, PASS);
        return w.toByteArray();
    }

    // ---- answers: decoders (app) and encoders (servers) ----

    public static HqUserInfo ByteToHqUserInfo(byte[] data) {
        return HQUSER.one(data);
    }

    public static byte[] HqUserInfoToByte(HqUserInfo x) {
        return HQUSER.pack1(x);
    }

    public static TUserInfo ByteToTUserInfo(byte[] data) {
        return USER.one(data);
    }

    public static byte[] TUserInfoToByte(TUserInfo x) {
        return USER.pack1(x);
    }

    public static TUserFund ByteToTUserFund(byte[] data) {
        return FUND.one(data);
    }

    public static byte[] TUserFundToByte(TUserFund x) {
        return FUND.pack1(x);
    }

    public static TUserSetInfo[] ByteToTUserSetInfo(byte[] data) {
        return SET.list(data);
    }

    public static byte[] TUserSetInfoToByte(TUserSetInfo[] list) {
        return SET.pack(list);
    }

    public static QHStockBase[] ByteToQHStockBaseList(byte[] data) {
        return BASE.list(data);
    }

    public static byte[] QHStockBaseToByte(QHStockBase[] list) {
        return BASE.pack(list);
    }

    public static MiniTapAPIQuoteWhole[] ByteToMiniTapAPIQuoteWholeList(byte[] data) {
        return MINI.list(data);
    }

    public static byte[] MiniTapAPIQuoteWholeToByte(MiniTapAPIQuoteWhole[] list) {
        return MINI.pack(list);
    }

    public static NewTapAPIQuoteWhole[] ByteToNewTapAPIQuoteWholeList(byte[] data) {
        return NEWQ.list(data);
    }

    public static byte[] NewTapAPIQuoteWholeToByte(NewTapAPIQuoteWhole[] list) {
        return NEWQ.pack(list);
    }

    /** STOCK_HISTORY answer: fills out from the header and returns the bars; null on failure. */
    public static QHDayInfo[] GetQHHistory(byte[] data, QHStockHistory out) {
        if (data == null || data.length < HISTORY.size) {
            return null;
        }
        HISTORY.layout.io(new Rec(data), out);
        return DAY.list(Arrays.copyOfRange(data, HISTORY.size, data.length));
    }

    /** STOCK_HISTORY answer: header (its len set to days.length) then the bars. */
    public static byte[] QHHistoryToByte(QHStockHistory header, QHDayInfo[] days) {
        header.len = days.length;
        Rec w = new Rec();
        HISTORY.layout.io(w, header);
        for (QHDayInfo d : days) {
            DAY.layout.io(w, d);
        }
        return w.toByteArray();
    }

    /** Callers do not all check for null, so failure gives an empty array. */
    public static QHEntrust[] ByteToQHEntrust(byte[] data) {
        QHEntrust[] list = ENTRUST.list(data);
        return list != null ? list : new QHEntrust[0];
    }

    public static byte[] QHEntrustToByte(QHEntrust[] list) {
        return ENTRUST.pack(list);
    }

    public static QHClich[] ByteToQHClich(byte[] data) {
        return CLICH.list(data);
    }

    public static byte[] QHClichToByte(QHClich[] list) {
        return CLICH.pack(list);
    }

    public static QHContrct[] ByteToQHContrct(byte[] data) {
        return CONTRCT.list(data);
    }

    public static byte[] QHContrctToByte(QHContrct[] list) {
        return CONTRCT.pack(list);
    }

    /** Callers do not all check for null, so failure gives an empty array. */
    public static QHCond[] ByteToQHCond(byte[] data) {
        QHCond[] list = COND.list(data);
        return list != null ? list : new QHCond[0];
    }

    public static byte[] QHCondToByte(QHCond[] list) {
        return COND.pack(list);
    }

    /** Callers do not all check for null, so failure gives an empty array. */
    public static QHGit[] ByteToQHGit(byte[] data) {
        QHGit[] list = GIT.list(data);
        return list != null ? list : new QHGit[0];
    }

    public static byte[] QHGitToByte(QHGit[] list) {
        return GIT.pack(list);
    }

    /** Callers do not all check for null, so failure gives an empty array. */
    public static QHBankItem[] ByteToQHBankItem(byte[] data) {
        QHBankItem[] list = BANK.list(data);
        return list != null ? list : new QHBankItem[0];
    }

    public static byte[] QHBankItemToByte(QHBankItem[] list) {
        return BANK.pack(list);
    }

    public static QHBangOwerInfo[] ByteToQHBangOwerInfo(byte[] data) {
        return BANG.list(data);
    }

    public static byte[] QHBangOwerInfoToByte(QHBangOwerInfo[] list) {
        return BANG.pack(list);
    }
}
