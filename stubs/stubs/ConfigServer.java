/*
 * STAND-IN: a small working replacement for the app's outside configuration/web server, not part
 * of the app. Serves, on 127.0.0.1 only, GET /app.xml as StockMessageHandler mode 0 parses it
 * (stockitem/tradeitem pointing at the quote and trade stand-ins), and the pages and file the app
 * opens from it: the account-opening page (newreglink /register, and the tradeitem reg port's
 * "/pay=mob&lang=.." path), the online pay gateway (the trade stand-in's PayUrl, /pay), the
 * risk-warning page (riskwarningurl + "_" + language) and the update APK (androidurl).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ConfigServer {

    private final TradeServer trade;
    private HttpServer http;
    private ExecutorService pool;
    private int quotePort;
    private int tradePort;
    private String version = "4.5";
    private String reg;
    /** app.xml elements after the server items, in order; values may name {base}. */
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, PayOrder> payOrders = new HashMap<>();
    private int nextPayOrder = 1;

    private static final class PayOrder {
        final int member;
        final double cny;
        final String bank;
        boolean paid;

        PayOrder(int member, double cny, String bank) {
            this.member = member;
            this.cny = cny;
            this.bank = bank;
        }
    }

    ConfigServer(TradeServer trade) {
        this.trade = trade;
        values.put("language", "1");
        values.put("register", "1");
        values.put("show_mode", "1");
        values.put("login_mode", "0");
        values.put("version", null); // from version
        values.put("androidurl", null); // from version
        values.put("servertel", "4000000000");
        values.put("homeurl", "{base}/");
        values.put("riskwarningurl", "{base}/risk");
        values.put("newreglink", "{base}/register");
        values.put("newreglinkmode", "0");
        values.put("mainname", "模拟期货 (stand-in)");
        values.put("start_sleep", "0");
        values.put("androidinpay", "0");
        values.put("maker", "huawei,xiaomi,oppo,vivo,samsung,google");
    }

    void start(int port, int quotePort, int tradePort) throws IOException {
        this.quotePort = quotePort;
        this.tradePort = tradePort;
        http = HttpServer.create(new InetSocketAddress(FrameServer.LOOPBACK, port), 16);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-config-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        if (reg == null) {
            reg = String.valueOf(port());
        }
    }

    int port() {
        return http == null ? 0 : http.getAddress().getPort();
    }

    void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    public String base() {
        return "http://127.0.0.1:" + port();
    }

    // ---- what a test may change ----

    /** The version app.xml announces; above 4.5 the app offers the update (androidurl follows it). */
    public synchronized void setVersion(String v) {
        this.version = v;
    }

    /**
     * Sets one app.xml element (e.g. "login_mode" "1", "show_mode" "0", "newreglink" "" for no web
     * registration link); "reg" sets the tradeitem's reg attribute ("" makes the app open its own
     * RegisterActivity when newreglink is empty too). null removes the element (androidurl: back
     * to the default that follows the version).
     */
    public synchronized void set(String tag, String value) {
        if (tag.equals("reg")) {
            reg = value == null ? "" : value;
        } else if (tag.equals("version")) {
            version = value;
        } else if (value == null && tag.equals("androidurl")) {
            values.put(tag, null); // back to following the version
        } else if (value == null) {
            values.remove(tag);
        } else {
            values.put(tag, value);
        }
    }

    /** The app.xml text as served. */
    public synchronized String appXml() {
        String base = base();
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<config>\n<Server>\n");
        sb.append("  <stockitem name=\"行情服务器 (stand-in)\" server=\"127.0.0.1\" port=\"").append(quotePort).append("\"/>\n");
        sb.append("  <tradeitem name=\"交易服务器 (stand-in)\" server=\"127.0.0.1\" port=\"").append(tradePort)
                .append("\" reg=\"").append(xml(reg == null ? "" : reg)).append("\"/>\n");
        for (Map.Entry<String, String> e : values.entrySet()) {
            String v = e.getValue();
            if (e.getKey().equals("version")) {
                v = version;
            } else if (e.getKey().equals("androidurl") && v == null) {
                v = "{base}/download/app-" + version + ".apk";
            }
            v = v.replace("{base}", base);
            sb.append("  <").append(e.getKey()).append('>').append(xml(v)).append("</").append(e.getKey()).append(">\n");
        }
        sb.append("</Server>\n</config>\n");
        return sb.toString();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String decoded = URLDecoder.decode(path, StandardCharsets.UTF_8);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                q.putAll(query(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            if (decoded.equals("/app.xml")) {
                send(ex, 200, "text/xml; charset=utf-8", appXml().getBytes(StandardCharsets.UTF_8));
            } else if (decoded.equals("/") || decoded.equals("/index.html")) {
                page(ex, 200, home(), null);
            } else if (decoded.equals("/register") || decoded.startsWith("/pay=")) {
                String lang = q.getOrDefault("lang", langOf(decoded));
                if (q.containsKey("userid")) {
                    String err = trade.webRegister(q.get("userid"), q.getOrDefault("nick", ""),
                            q.getOrDefault("pass", ""), q.getOrDefault("fundpass", ""), q.getOrDefault("ref", "0"));
                    String msg = err.isEmpty() ? t(lang, "注册成功, 账号: ", "Registered, account: ") + q.get("userid") : err;
                    page(ex, 200, "<h2>" + html(msg) + "</h2>" + registerForm(lang), msg);
                } else {
                    page(ex, 200, registerForm(lang), null);
                }
            } else if (decoded.equals("/pay")) {
                payPage(ex, q);
            } else if (decoded.equals("/pay/confirm")) {
                payConfirm(ex, q);
            } else if (decoded.startsWith("/risk")) {
                page(ex, 200, risk(langOf(decoded)), null);
            } else if (decoded.startsWith("/download/") && decoded.endsWith(".apk")) {
                String name = decoded.substring("/download/".length());
                String v = name.startsWith("app-") ? name.substring(4, name.length() - 4) : version;
                send(ex, 200, "application/vnd.android.package-archive", Media.apk(v, name));
            } else {
                page(ex, 404, "<h2>404</h2><p>" + html(decoded) + "</p>", null);
            }
        } catch (RuntimeException e) {
            page(ex, 500, "<h2>500</h2><p>" + html(String.valueOf(e)) + "</p>", null);
        } finally {
            ex.close();
        }
    }

    /** "zh_cn" from ".../pay=mob&lang=zh_cn" or ".../risk_zh_cn"; "" when none. */
    private static String langOf(String path) {
        int i = path.indexOf("lang=");
        if (i >= 0) {
            String s = path.substring(i + 5);
            int amp = s.indexOf('&');
            return amp >= 0 ? s.substring(0, amp) : s;
        }
        int u = path.indexOf('_');
        return u >= 0 ? path.substring(u + 1) : "";
    }

    private static boolean zh(String lang) {
        return lang == null || lang.isEmpty() || lang.toLowerCase(Locale.ROOT).startsWith("zh");
    }

    private static String t(String lang, String zh, String en) {
        return zh(lang) ? zh : en;
    }

    private String home() {
        return "<h2>" + html(values.getOrDefault("mainname", "")) + "</h2>"
                + "<p>Stand-in servers on 127.0.0.1: quote " + quotePort + ", trade " + tradePort + ", web " + port() + ".</p>"
                + "<ul><li><a href=\"/app.xml\">app.xml</a></li><li><a href=\"/register\">注册 / Register</a></li>"
                + "<li><a href=\"/risk_zh_cn\">风险提示</a> / <a href=\"/risk_en_us\">Risk warning</a></li></ul>";
    }

    private String registerForm(String lang) {
        return "<h3>" + t(lang, "开户注册", "Open an account") + "</h3>"
                + "<form method=\"post\" action=\"/register\">"
                + "<input type=\"hidden\" name=\"lang\" value=\"" + html(lang) + "\">"
                + field(t(lang, "用户账号", "Account"), "userid", "text")
                + field(t(lang, "姓名", "Name"), "nick", "text")
                + field(t(lang, "登录密码", "Password"), "pass", "password")
                + field(t(lang, "资金密码", "Fund password"), "fundpass", "password")
                + field(t(lang, "推荐人ID", "Referrer id"), "ref", "text")
                + "<p><button type=\"submit\">" + t(lang, "提交", "Submit") + "</button></p></form>";
    }

    private static String field(String label, String name, String type) {
        return "<p><label>" + html(label) + "<br><input name=\"" + name + "\" type=\"" + type + "\"></label></p>";
    }

    private String risk(String lang) {
        if (zh(lang)) {
            return "<h2>风险提示</h2><p>期货交易采用保证金制度, 可能产生超过投入资金的损失。"
                    + "本服务器为测试用的模拟服务器 (stand-in), 报价为随机游走生成, 不构成任何投资建议。</p>";
        }
        return "<h2>Risk warning</h2><p>Futures are traded on margin and losses can exceed the money paid in. "
                + "This is a stand-in test server: its prices are a generated random walk and nothing here is advice.</p>";
    }

    /** The online gateway: ?pay=4&funds=CNY&bank=..&member_id=.. -> a page whose link confirms the payment. */
    private void payPage(HttpExchange ex, Map<String, String> q) throws IOException {
        int member = TradeServer.parseInt(q.getOrDefault("member_id", ""), -1);
        double cny = TradeServer.parseDouble(q.getOrDefault("funds", ""));
        if (member < 0 || cny <= 0) {
            page(ex, 400, "<h2>支付参数错误</h2><p>funds / member_id</p>", "支付参数错误");
            return;
        }
        String id;
        synchronized (this) {
            id = "G" + (nextPayOrder++);
            payOrders.put(id, new PayOrder(member, cny, q.getOrDefault("bank", "")));
        }
        page(ex, 200, "<h2>在线支付 (stand-in)</h2><p>会员号 " + member + "</p><p>金额 "
                + String.format(Locale.ROOT, "%.2f", cny) + " CNY</p><p>订单 " + id + "</p>"
                + "<p><a id=\"confirm\" href=\"/pay/confirm?order=" + URLEncoder.encode(id, StandardCharsets.UTF_8)
                + "\">确认支付</a></p>", null);
    }

    private void payConfirm(HttpExchange ex, Map<String, String> q) throws IOException {
        PayOrder o;
        String id = q.getOrDefault("order", "");
        synchronized (this) {
            o = payOrders.get(id);
        }
        if (o == null) {
            page(ex, 404, "<h2>订单不存在</h2>", "订单不存在");
            return;
        }
        // No money is taken here. Opening the confirm link by itself hands the order's amount to
        // trade.deposit, where a real payment gateway would first settle the payment with the
        // bank.
        boolean ok = trade.deposit(o.member, o.cny, "web-" + id);
        synchronized (this) {
            o.paid = o.paid || ok;
        }
        String msg = ok ? "支付成功" : "支付失败: 会员不存在";
        page(ex, ok ? 200 : 404, "<h2>" + msg + "</h2><p>" + String.format(Locale.ROOT, "%.2f", o.cny) + " CNY</p>", msg);
    }

    // ---- helpers ----

    private static void page(HttpExchange ex, int code, String body, String alert) throws IOException {
        String script = alert == null ? "" : "<script>alert(\"" + alert.replace("\\", "\\\\").replace("\"", "\\\"") + "\");</script>";
        String doc = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>stand-in</title></head><body>"
                + "<!-- stand-in page: a small working replacement for the app's outside web server -->"
                + body + script + "</body></html>";
        send(ex, code, "text/html; charset=utf-8", doc.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0 && out.size() < 1_000_000) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String xml(String s) {
        return html(s).replace("'", "&apos;");
    }
}
