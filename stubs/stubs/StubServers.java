/*
 * STAND-IN: small working replacements for the app's three outside servers, not part of the app:
 * the configuration/web server (HTTP, app.xml and pages), the quote server and the trade server
 * (TCP, JniStruct frames). All listen on 127.0.0.1 only and share one price walk (Market).
 *
 * Run all three:  java -cp <main classes>:<test classes> stubs.StubServers [configPort quotePort tradePort]
 * (defaults 18080 18081 18082; 0 picks a free port). In a test: StubServers.start(0, 0, 0), point
 * the app at appXmlUrl(), and stop() at the end.
 */
package stubs;

import java.io.IOException;
import java.io.Reader;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class StubServers {

    public static final int DEFAULT_CONFIG_PORT = 18080;
    public static final int DEFAULT_QUOTE_PORT = 18081;
    public static final int DEFAULT_TRADE_PORT = 18082;

    private final Market market;
    private final QuoteServer quote;
    private final TradeServer trade;
    private final ConfigServer config;
    private final ScheduledExecutorService clock;

    private StubServers(Market market) {
        this.market = market;
        this.quote = new QuoteServer(market);
        this.trade = new TradeServer(market);
        this.config = new ConfigServer(trade);
        this.clock = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stub-clock");
            t.setDaemon(true);
            return t;
        });
    }

    /** Starts the three servers on 127.0.0.1 (0 = a free port) with the contracts of stubs/contracts.txt. */
    public static StubServers start(int configPort, int quotePort, int tradePort) throws IOException {
        try (Reader data = Market.openDataFile()) {
            return start(configPort, quotePort, tradePort, data);
        }
    }

    /** As start(int, int, int) with the contract data given. */
    public static StubServers start(int configPort, int quotePort, int tradePort, Reader contracts) throws IOException {
        StubServers s = new StubServers(new Market(contracts, Market.nowMillis()));
        try {
            s.quote.start(quotePort);
            s.trade.start(tradePort);
            s.config.start(configPort, s.quote.port(), s.trade.port());
        } catch (IOException e) {
            s.stop();
            throw e;
        }
        s.trade.setWeb(s.config.base());
        // prices move every second; the trade side matches and pushes half a second later, so the
        // app's two connections rarely receive at the same moment (QuoteRequester drops a frame
        // when the other connection holds AppState.dataLock)
        s.clock.scheduleAtFixedRate(() -> {
            try {
                s.market.step(Market.nowMillis());
                s.quote.push();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, 1000, 1000, TimeUnit.MILLISECONDS);
        s.clock.scheduleAtFixedRate(() -> {
            try {
                s.trade.tick();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, 1500, 1000, TimeUnit.MILLISECONDS);
        return s;
    }

    public int getConfigPort() {
        return config.port();
    }

    public int getQuotePort() {
        return quote.port();
    }

    public int getTradePort() {
        return trade.port();
    }

    /** http://127.0.0.1:configPort/app.xml, the address UpdateCheckThread must read. */
    public String appXmlUrl() {
        return config.base() + "/app.xml";
    }

    public Market market() {
        return market;
    }

    public TradeServer trade() {
        return trade;
    }

    public ConfigServer config() {
        return config;
    }

    /** The version app.xml announces (default 4.5; above 4.5 the app offers its update). */
    public void setVersion(String version) {
        config.setVersion(version);
    }

    public void stop() {
        clock.shutdownNow();
        config.stop();
        trade.stop();
        quote.stop();
    }

    public static void main(String[] args) throws Exception {
        int cp = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_CONFIG_PORT;
        int qp = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_QUOTE_PORT;
        int tp = args.length > 2 ? Integer.parseInt(args[2]) : DEFAULT_TRADE_PORT;
        StubServers s = start(cp, qp, tp);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stand-in config server: " + s.appXmlUrl());
        System.out.println("stand-in quote server:  127.0.0.1:" + s.getQuotePort());
        System.out.println("stand-in trade server:  127.0.0.1:" + s.getTradePort() + "  (demo account 1234 / 1234)");
        System.out.println("Ctrl-C stops them.");
        Thread.currentThread().join();
    }
}
