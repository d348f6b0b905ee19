/*
 * STAND-IN: a small working replacement for the app's outside quote feed. It is not part of the
 * app. It keeps one random-walk price per contract that moves every second, records every move,
 * and builds day, minute, time-share and tick bars from those records plus a deterministic
 * synthetic past generated at start. Shared in-process by the quote and trade stand-ins.
 */
package stubs;

import com.example.mystruct.MiniTapAPIQuoteWhole;
import com.example.mystruct.NewTapAPIQuoteWhole;
import com.example.mystruct.QHContrct;
import com.example.mystruct.QHDayInfo;
import com.example.mystruct.QHStockBase;
import com.example.mystruct.QHStockType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Contracts, markets and the price walk with its recorded history. Thread-safe (synchronized). */
public final class Market {

    /** Minutes of synthetic 1-minute history before start: this many whole days plus today. */
    static final int MINUTE_DAYS = 9;
    /** Synthetic daily bars (trading days) before the minute window. */
    static final int SYNTH_DAYS = 300;
    static final int MAX_TICKS = 20000;
    static final int DEFAULT_BARS = 300;
    static final int DEFAULT_TICKS = 100;
    static final int MAX_BARS = 5000;

    /** A market (product group): ContrctList index, VC_MarketSet entry, QHContrct.market_id. */
    public static final class MarketInfo {
        public final int id;
        public final String name;
        public final String className;
        double miniprice;
        int digit;

        MarketInfo(int id, String name, String className) {
            this.id = id;
            this.name = name;
            this.className = className;
        }
    }

    /** One bar; for ticks open = high = low = close. */
    static final class Bar {
        int time;
        double open, high, low, close;
        long volume;
        double amount;

        Bar(int time, double price) {
            this.time = time;
            open = high = low = close = price;
        }

        void add(double price, long vol) {
            if (price > high) {
                high = price;
            }
            if (price < low) {
                low = price;
            }
            close = price;
            volume += vol;
            amount += price * vol;
        }

        QHDayInfo toInfo() {
            QHDayInfo d = new QHDayInfo();
            d.time = time;
            d.open = (float) open;
            d.high = (float) high;
            d.low = (float) low;
            d.close = (float) close;
            d.volume = (int) Math.min(Integer.MAX_VALUE, volume);
            d.amount = amount;
            return d;
        }
    }

    /** One contract, its walk state and its recorded history. */
    public static final class Contract {
        public final String code;
        public final String name;
        public final MarketInfo market;
        public final int digits;
        public final double tick;
        public final double multiplier;
        public final double fees;
        public final double margin;
        public final double usdRate;
        public final double volatility;
        public final String tradeTime;
        final double anchor;
        final int sessionStartHm;
        final Random rnd;

        double last;
        int lastQty;
        int askQty;
        int bidQty;
        long insideQty;
        long outsideQty;
        long openInterest;
        /** Oldest first; a day bar is stamped at local 00:00 of its trading day (see dayStamp). */
        final ArrayList<Bar> days = new ArrayList<>();
        final ArrayList<Bar> minutes = new ArrayList<>();
        final ArrayDeque<Bar> ticks = new ArrayDeque<>();
        /** Index in minutes of the first bar recorded live (before it: synthetic). */
        int firstLiveMinute;

        Contract(String code, String name, MarketInfo market, int digits, double price, double tick,
                double multiplier, double fees, double margin, double usdRate, double volatility,
                String tradeTime) {
            this.code = code;
            this.name = name;
            this.market = market;
            this.digits = digits;
            this.tick = tick;
            this.multiplier = multiplier;
            this.fees = fees;
            this.margin = margin;
            this.usdRate = usdRate;
            this.volatility = volatility;
            this.tradeTime = tradeTime;
            this.anchor = price;
            this.last = price;
            this.sessionStartHm = sessionStart(tradeTime);
            this.rnd = new Random(code.hashCode() * 1000003L + 17);
        }

        double round(double p) {
            double t = Math.round(p / tick) * tick;
            double f = Math.pow(10, digits);
            return Math.round(t * f) / f;
        }

        /** Price of the previous trading day's last bar (the pre-settle), else the first price. */
        double preSettle() {
            return days.size() > 1 ? days.get(days.size() - 2).close : anchor;
        }

        Bar today() {
            return days.isEmpty() ? null : days.get(days.size() - 1);
        }
    }

    private final ZoneId zone;
    private final Map<Integer, MarketInfo> markets = new LinkedHashMap<>();
    private final Map<String, Contract> contracts = new LinkedHashMap<>();
    private final int startTime;

    /** Reads the data file (see stubs/contracts.txt) and generates the synthetic past before now. */
    public Market(Reader data, long nowMillis) throws IOException {
        this.zone = ZoneId.systemDefault();
        this.startTime = (int) (nowMillis / 1000);
        parse(data);
        for (Contract c : contracts.values()) {
            synthesize(c);
        }
    }

    /** The data file: system property stubs.contracts, else stubs/contracts.txt near the working or class directory. */
    public static Reader openDataFile() throws IOException {
        List<File> tries = new ArrayList<>();
        String prop = System.getProperty("stubs.contracts");
        if (prop != null) {
            tries.add(new File(prop));
        }
        tries.add(new File("stubs/contracts.txt"));
        tries.add(new File("../stubs/contracts.txt"));
        tries.add(new File("contracts.txt"));
        try {
            URL where = Market.class.getProtectionDomain().getCodeSource().getLocation();
            File dir = new File(where.toURI());
            for (int i = 0; i < 4 && dir != null; i++) {
                tries.add(new File(dir, "stubs/contracts.txt"));
                dir = dir.getParentFile();
            }
        } catch (Exception e) {
            // no code source: only the paths above
        }
        for (File f : tries) {
            if (f.isFile()) {
                return new StringReader(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            }
        }
        java.io.InputStream in = Market.class.getResourceAsStream("/stubs/contracts.txt");
        if (in == null) {
            in = Market.class.getResourceAsStream("contracts.txt");
        }
        if (in != null) {
            return new InputStreamReader(in, StandardCharsets.UTF_8);
        }
        throw new IOException("stubs/contracts.txt not found (set -Dstubs.contracts=PATH)");
    }

    private void parse(Reader data) throws IOException {
        BufferedReader r = new BufferedReader(data);
        String line;
        int n = 0;
        while ((line = r.readLine()) != null) {
            n++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\s*,\\s*");
            try {
                if (f[0].equals("market")) {
                    int id = Integer.parseInt(f[1]);
                    markets.put(id, new MarketInfo(id, f[2], f.length > 3 ? f[3] : f[2]));
                    continue;
                }
                MarketInfo m = markets.get(Integer.parseInt(f[2]));
                if (m == null) {
                    throw new IOException("contracts.txt line " + n + ": unknown market " + f[2]);
                }
                Contract c = new Contract(f[0], f[1], m, Integer.parseInt(f[3]), Double.parseDouble(f[4]),
                        Double.parseDouble(f[5]), Double.parseDouble(f[6]), Double.parseDouble(f[7]),
                        Double.parseDouble(f[8]), Double.parseDouble(f[9]), Double.parseDouble(f[10]),
                        f.length > 11 ? f[11] : "24x7");
                contracts.put(c.code, c);
                if (m.miniprice == 0 || c.tick < m.miniprice) {
                    m.miniprice = c.tick;
                }
                m.digit = Math.max(m.digit, c.digits);
            } catch (RuntimeException e) {
                throw new IOException("contracts.txt line " + n + ": " + e, e);
            }
        }
        if (contracts.isEmpty()) {
            throw new IOException("contracts.txt has no contract");
        }
    }

    static int sessionStart(String tradeTime) {
        if (tradeTime == null || tradeTime.isEmpty() || tradeTime.equals("24x7")) {
            return 600;
        }
        try {
            return Integer.parseInt(tradeTime.split(",")[0].split("-")[0].trim());
        } catch (RuntimeException e) {
            return 600;
        }
    }

    /** Start (epoch second) of the trading day holding t: the session start time, on t's day or the day before. */
    int tradingDayStart(Contract c, long t) {
        ZonedDateTime z = Instant.ofEpochSecond(t).atZone(zone);
        LocalTime begin = LocalTime.of(c.sessionStartHm / 100, c.sessionStartHm % 100);
        ZonedDateTime s = z.toLocalDate().atTime(begin).atZone(zone);
        if (s.isAfter(z)) {
            s = z.toLocalDate().minusDays(1).atTime(begin).atZone(zone);
        }
        return (int) s.toEpochSecond();
    }

    /**
     * Local 00:00 of the trading day holding t: the date its session began, Saturday and Sunday
     * (the walk runs around the clock) counted to the Friday before.
     */
    int dayStamp(Contract c, long t) {
        LocalDate d = Instant.ofEpochSecond(tradingDayStart(c, t)).atZone(zone).toLocalDate();
        while (d.getDayOfWeek().getValue() > 5) {
            d = d.minusDays(1);
        }
        return (int) d.atStartOfDay(zone).toEpochSecond();
    }

    private int shiftDays(Contract c, int dayStart, int days) {
        ZonedDateTime z = Instant.ofEpochSecond(dayStart).atZone(zone);
        LocalTime begin = LocalTime.of(c.sessionStartHm / 100, c.sessionStartHm % 100);
        return (int) z.toLocalDate().plusDays(days).atTime(begin).atZone(zone).toEpochSecond();
    }

    /**
     * Deterministic past: 1-minute bars walked backwards from the start price, then daily bars
     * before them, both pulled back towards the contract's price.
     */
    private void synthesize(Contract c) {
        Random g = new Random(c.code.hashCode() * 31L + 7);
        int startMinute = startTime - Math.floorMod(startTime, 60);
        int windowStart = shiftDays(c, tradingDayStart(c, startTime), -MINUTE_DAYS);
        int n = (startMinute - windowStart) / 60;
        Bar[] bars = new Bar[Math.max(n, 0)];
        double sigma = c.volatility * Math.sqrt(60) * c.anchor;
        double p = c.last;
        for (int i = n - 1; i >= 0; i--) {
            double close = p;
            double open = c.round(close - g.nextGaussian() * sigma - (close - c.anchor) * 0.002);
            if (open < c.tick * 10) {
                open = c.round(close + Math.abs(g.nextGaussian() * sigma));
            }
            Bar b = new Bar(windowStart + 60 * i, open);
            b.high = c.round(Math.max(open, close) + Math.abs(g.nextGaussian()) * sigma * 0.4);
            b.low = c.round(Math.min(open, close) - Math.abs(g.nextGaussian()) * sigma * 0.4);
            b.close = close;
            b.volume = 5 + g.nextInt(60);
            b.amount = b.volume * (open + close) / 2;
            bars[i] = b;
            p = open;
        }
        // daily bars of the trading days before the window, walked backwards from the window's
        // first open
        double dsigma = c.volatility * Math.sqrt(86400) * c.anchor;
        LocalDate date = Instant.ofEpochSecond(dayStamp(c, windowStart)).atZone(zone).toLocalDate();
        Bar[] older = new Bar[SYNTH_DAYS];
        for (int i = SYNTH_DAYS - 1; i >= 0; i--) {
            do {
                date = date.minusDays(1);
            } while (date.getDayOfWeek().getValue() > 5);
            double close = p;
            double open = c.round(close - g.nextGaussian() * dsigma - (close - c.anchor) * 0.05);
            if (open < c.tick * 10) {
                open = c.round(close + Math.abs(g.nextGaussian() * dsigma));
            }
            Bar b = new Bar((int) date.atStartOfDay(zone).toEpochSecond(), open);
            b.high = c.round(Math.max(open, close) + Math.abs(g.nextGaussian()) * dsigma * 0.5);
            b.low = c.round(Math.min(open, close) - Math.abs(g.nextGaussian()) * dsigma * 0.5);
            b.close = close;
            b.volume = 40000 + g.nextInt(40000);
            b.amount = b.volume * (open + close) / 2;
            older[i] = b;
            p = open;
        }
        for (Bar b : older) {
            c.days.add(b);
        }
        // days inside the window are built from its minute bars
        Bar day = null;
        for (Bar b : bars) {
            c.minutes.add(b);
            int ds = dayStamp(c, b.time);
            if (day == null || day.time != ds) {
                day = new Bar(ds, b.open);
                day.volume = 0;
                c.days.add(day);
            }
            day.high = Math.max(day.high, b.high);
            day.low = Math.min(day.low, b.low);
            day.close = b.close;
            day.volume += b.volume;
            day.amount += b.amount;
        }
        c.firstLiveMinute = c.minutes.size();
        c.openInterest = 20000 + Math.floorMod(c.code.hashCode(), 30000);
        c.askQty = 1 + c.rnd.nextInt(50);
        c.bidQty = 1 + c.rnd.nextInt(50);
        record(c, startTime, c.last, 0);
    }

    /** Adds one traded price to the minute, day and tick records. */
    private void record(Contract c, int now, double price, int vol) {
        int minute = now - Math.floorMod(now, 60);
        Bar m = c.minutes.isEmpty() ? null : c.minutes.get(c.minutes.size() - 1);
        if (m == null || m.time != minute) {
            m = new Bar(minute, price);
            c.minutes.add(m);
        }
        m.add(price, vol);
        int ds = dayStamp(c, now);
        Bar d = c.today();
        if (d == null || d.time != ds) {
            d = new Bar(ds, price);
            c.days.add(d);
        }
        d.add(price, vol);
        Bar t = new Bar(now, price);
        t.volume = vol;
        t.amount = price * vol;
        c.ticks.addLast(t);
        while (c.ticks.size() > MAX_TICKS) {
            c.ticks.removeFirst();
        }
    }

    /** One second of the walk: every contract's price moves (by whole ticks, possibly zero) and is recorded. */
    public synchronized void step(long nowMillis) {
        int now = (int) (nowMillis / 1000);
        for (Contract c : contracts.values()) {
            double sigmaTicks = c.volatility * c.last / c.tick;
            double pull = -(c.last - c.anchor) / c.anchor * 0.002 * c.last / c.tick;
            // Moves come from the contract's own generator, seeded from its code, not from
            // exchange trades. With the same contracts, the same sequence of step calls gives the
            // same prices, unlike a live feed.
            double move = c.rnd.nextGaussian() * sigmaTicks + pull;
            long ticks = (long) Math.floor(move + c.rnd.nextDouble());
            double price = c.round(c.last + ticks * c.tick);
            if (price < c.tick * 10) {
                price = c.round(c.last + Math.abs(ticks) * c.tick);
            }
            int vol = 1 + c.rnd.nextInt(20);
            if (price < c.last) {
                c.insideQty += vol;
            } else {
                c.outsideQty += vol;
            }
            c.openInterest = Math.max(0, c.openInterest + c.rnd.nextInt(7) - 3);
            c.askQty = Math.max(1, c.askQty + c.rnd.nextInt(11) - 5);
            c.bidQty = Math.max(1, c.bidQty + c.rnd.nextInt(11) - 5);
            c.last = price;
            c.lastQty = vol;
            record(c, now, price, vol);
        }
    }

    // ---- lookups ----

    public synchronized List<Contract> contracts() {
        return new ArrayList<>(contracts.values());
    }

    public synchronized List<MarketInfo> markets() {
        return new ArrayList<>(markets.values());
    }

    public synchronized Contract contract(String code) {
        return code == null ? null : contracts.get(code.trim());
    }

    public synchronized double last(String code) {
        Contract c = contract(code);
        return c == null ? 0 : c.last;
    }

    /** ContrctList answer: "id,name|id,name". */
    public synchronized String marketListText() {
        StringBuilder sb = new StringBuilder();
        for (MarketInfo m : markets.values()) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(m.id).append(',').append(m.name);
        }
        return sb.toString();
    }

    /** VC_MarketSet answer: "name_miniprice_id_digit,...". */
    public synchronized String marketSetText() {
        StringBuilder sb = new StringBuilder();
        for (MarketInfo m : markets.values()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(m.name).append('_').append(fmt(m.miniprice, m.digit)).append('_').append(m.id).append('_').append(m.digit);
        }
        return sb.toString();
    }

    /** CLASSLIST answer: the distinct classes of the markets joined by '|'. */
    public synchronized String classListText() {
        List<String> names = new ArrayList<>();
        for (MarketInfo m : markets.values()) {
            if (!names.contains(m.className)) {
                names.add(m.className);
            }
        }
        return String.join("|", names);
    }

    static String fmt(double v, int digits) {
        return String.format(java.util.Locale.ROOT, "%." + digits + "f", v);
    }

    public synchronized QHStockBase[] stockBases() {
        QHStockBase[] out = new QHStockBase[contracts.size()];
        int i = 0;
        for (Contract c : contracts.values()) {
            QHStockBase b = new QHStockBase();
            b.symbol = c.code;
            b.symbol_name = c.name;
            b.Digit = c.digits;
            b.LastClose = c.preSettle();
            b.trade_time = c.tradeTime;
            out[i++] = b;
        }
        return out;
    }

    public synchronized QHContrct[] tradeContracts() {
        QHContrct[] out = new QHContrct[contracts.size()];
        int i = 0;
        for (Contract c : contracts.values()) {
            QHContrct q = new QHContrct();
            q.id = i + 1;
            q.contract_no = c.code;
            q.china_name = c.name;
            q.market_id = c.market.id;
            q.digit = c.digits;
            q.fees = c.fees;
            q.ratio = c.margin;
            out[i++] = q;
        }
        return out;
    }

    /** Snapshots of all contracts, or of one code (empty when unknown). */
    public synchronized MiniTapAPIQuoteWhole[] quotes(String onlyCode) {
        List<MiniTapAPIQuoteWhole> out = new ArrayList<>();
        for (Contract c : contracts.values()) {
            if (onlyCode != null && !c.code.equals(onlyCode.trim())) {
                continue;
            }
            Bar d = c.today();
            double pre = c.preSettle();
            MiniTapAPIQuoteWhole q = new MiniTapAPIQuoteWhole();
            q.ContractNoId = c.code;
            q.market = c.market.id;
            q.QLastPrice = c.last;
            q.QPreSettlePrice = pre;
            q.QPreClosingPrice = pre;
            q.QSettlePrice = d != null && d.volume > 0 ? c.round(d.amount / d.volume) : c.last;
            q.QOpeningPrice = d != null ? d.open : c.last;
            q.QHighPrice = d != null ? d.high : c.last;
            q.QLowPrice = d != null ? d.low : c.last;
            q.QLimitUpPrice = c.round(pre * 1.1);
            q.QLimitDownPrice = c.round(pre * 0.9);
            q.QAskPrice = c.round(c.last + c.tick);
            q.QBidPrice = c.round(c.last - c.tick);
            q.QAskQty = c.askQty;
            q.QBidQty = c.bidQty;
            q.QLastQty = c.lastQty;
            q.QTotalQty = d != null ? (int) Math.min(Integer.MAX_VALUE, d.volume) : 0;
            q.QPositionQty = (int) c.openInterest;
            q.QInsideQty = (int) Math.min(Integer.MAX_VALUE, c.insideQty);
            q.QOutsideQty = (int) Math.min(Integer.MAX_VALUE, c.outsideQty);
            out.add(q);
        }
        return out.toArray(new MiniTapAPIQuoteWhole[0]);
    }

    /** The trade connection's snapshot form. */
    public synchronized NewTapAPIQuoteWhole[] newQuotes() {
        MiniTapAPIQuoteWhole[] all = quotes(null);
        NewTapAPIQuoteWhole[] out = new NewTapAPIQuoteWhole[all.length];
        for (int i = 0; i < all.length; i++) {
            MiniTapAPIQuoteWhole q = all[i];
            NewTapAPIQuoteWhole n = new NewTapAPIQuoteWhole();
            n.ContractNoId = q.ContractNoId;
            n.QLastPrice = q.QLastPrice;
            n.QPreClosingPrice = q.QPreClosingPrice;
            n.QAskPrice = q.QAskPrice;
            n.QBidPrice = q.QBidPrice;
            n.QChangeValue = contracts.get(q.ContractNoId).round(q.QLastPrice - q.QPreClosingPrice);
            n.QAskQty = q.QAskQty;
            n.QBidQty = q.QBidQty;
            n.QTotalQty = q.QTotalQty;
            out[i] = n;
        }
        return out;
    }

    /**
     * STOCK_HISTORY bars. dtDay/dtMin1: the len (0 = 300) newest bars older than before (0 = up to
     * now), newest first. dtFs: the minute bars since the newest one's session start, oldest
     * first. dtTick: the len (0 = 100) newest ticks, oldest first; ticks recorded before start are
     * the synthetic minutes' closes. Unknown code or type: no bars.
     */
    public synchronized QHDayInfo[] history(String code, int type, int before, int len) {
        Contract c = contract(code);
        if (c == null) {
            return new QHDayInfo[0];
        }
        int count = len <= 0 ? DEFAULT_BARS : Math.min(len, MAX_BARS);
        if (type == QHStockType.dtDay.getI() || type == QHStockType.dtMin1.getI()) {
            List<Bar> src = type == QHStockType.dtDay.getI() ? c.days : c.minutes;
            List<QHDayInfo> out = new ArrayList<>();
            for (int i = src.size() - 1; i >= 0 && out.size() < count; i--) {
                Bar b = src.get(i);
                if (before > 0 && b.time >= before) {
                    continue;
                }
                out.add(b.toInfo());
            }
            return out.toArray(new QHDayInfo[0]);
        }
        if (type == QHStockType.dtFs.getI()) {
            int dayStart = c.minutes.isEmpty() ? 0 : tradingDayStart(c, c.minutes.get(c.minutes.size() - 1).time);
            List<QHDayInfo> out = new ArrayList<>();
            for (int i = c.minutes.size() - 1; i >= 0; i--) {
                Bar b = c.minutes.get(i);
                if (b.time < dayStart) {
                    break;
                }
                out.add(0, b.toInfo());
            }
            if (len > 0 && out.size() > len) {
                out = out.subList(out.size() - len, out.size());
            }
            return out.toArray(new QHDayInfo[0]);
        }
        if (type == QHStockType.dtTick.getI()) {
            int want = len <= 0 ? DEFAULT_TICKS : Math.min(len, MAX_BARS);
            ArrayDeque<QHDayInfo> out = new ArrayDeque<>();
            Iterator<Bar> it = c.ticks.descendingIterator();
            while (it.hasNext() && out.size() < want) {
                Bar t = it.next();
                if (t.volume == 0) {
                    continue; // the start marker, not a trade
                }
                out.addFirst(t.toInfo());
            }
            for (int i = c.firstLiveMinute - 1; i >= 0 && out.size() < want; i--) {
                Bar m = c.minutes.get(i);
                QHDayInfo d = new QHDayInfo();
                d.time = m.time + 59;
                d.open = d.high = d.low = d.close = (float) m.close;
                d.volume = (int) m.volume;
                d.amount = m.close * m.volume;
                out.addFirst(d);
            }
            return out.toArray(new QHDayInfo[0]);
        }
        return new QHDayInfo[0];
    }

    public int startTime() {
        return startTime;
    }

    /**
     * Wall-clock time in milliseconds, read through java.time: inside a Robolectric test the
     * stand-ins run in-process, and Robolectric rewrites System.currentTimeMillis() calls in the
     * classes it loads to its paused test clock; the stand-ins keep real time like outside servers.
     */
    public static long nowMillis() {
        return Instant.now().toEpochMilli();
    }
}
