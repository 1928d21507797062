// Stand-in for the app's wallet server, which can't be had here: a small working server on the
// JDK's HTTP server that keeps its state in memory and answers the app's calls with
// {code, msg, data}. Start it with: java stubs/WalletServer.java [port] [--watched N] [--frozen]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WalletServer {
    /** A withdrawal tier; amounts are in cents. */
    static class Tier {
        final long cents; int remain; final int videos; final int needZa; final boolean all;

        Tier(long cents, int remain, int videos, int needZa, boolean all) {
            this.cents = cents; this.remain = remain; this.videos = videos; this.needZa = needZa; this.all = all;
        }
    }

    /** One wallet: 1 withdraw, 2 invite. */
    static class Wallet {
        final int type; final int channel; long balance; final List<Tier> tiers;

        Wallet(int type, int channel, long balance, List<Tier> tiers) {
            this.type = type; this.channel = channel; this.balance = balance; this.tiers = tiers;
        }
    }

    private final HttpServer server;
    private final String base;
    final Wallet wallet = new Wallet(1, 1, 1000, new ArrayList<>(List.of(new Tier(30, 3, 0, 0, false),
            new Tier(100, 1, 5, 0, false), new Tier(200, 1, 0, 1, false), new Tier(50, 0, 0, 0, false),
            new Tier(5000, 1, 0, 0, false), new Tier(0, 1, 0, 0, true))));
    final Wallet invite = new Wallet(2, 2, 35, new ArrayList<>(List.of(new Tier(30, 2, 0, 0, false),
            new Tier(100, 1, 0, 0, false), new Tier(50, 0, 0, 0, false))));
    int watched;
    boolean frozen;
    /** Channels ("1" WeChat, "2" Alipay) whose account the bind code has been sent for. */
    final Map<String, Boolean> codeBound = new HashMap<>();
    boolean oauth;
    boolean verified;
    final List<Map<String, Object>> records = new ArrayList<>();

    public WalletServer(int port, int watched, boolean frozen) throws IOException {
        this.watched = watched;
        this.frozen = frozen;
        base = "http://127.0.0.1:" + port + "/";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = 18080, watched = 2;
        boolean frozen = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--watched")) watched = Integer.parseInt(args[++i]);
            else if (args[i].equals("--frozen")) frozen = true;
            else port = Integer.parseInt(args[i]);
        }
        new WalletServer(port, watched, frozen);
        System.out.println("Wallet stub server on http://127.0.0.1:" + port + "/");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Object reply;
        switch (ex.getRequestURI().getPath()) {
            case "/withdraw/info": reply = ok(info(wallet)); break;
            case "/invite/info": reply = ok(info(invite)); break;
            case "/withdraw/submit": reply = withdraw(wallet, Integer.parseInt(p.get("step")) - 1, p.get("channel")); break;
            case "/invite/withdraw": reply = withdraw(invite, Integer.parseInt(p.get("index")), p.get("channel")); break;
            case "/bind/status": reply = ok(map("isOauth", oauth ? 1 : 0, "scheme", base + "oauth")); break;
            case "/oauth":
                oauth = true;
                send(ex, "text/html", "<html><body>授权成功，请手动返回APP</body></html>");
                return;
            case "/bind/code":
                if (!"1".equals(p.get("channel")) && !"2".equals(p.get("channel"))) {
                    reply = fail(1, "不支持的提现渠道");
                    break;
                }
                codeBound.put(p.get("channel"), true);
                reply = ok(null);
                break;
            case "/realname/status": reply = map("code", 0, "msg", verified ? "已实名" : "请先完成实名认证", "data", verified); break;
            case "/realname/submit":
                if (p.getOrDefault("name", "").isBlank() || p.getOrDefault("idCard", "").length() != 18) {
                    reply = fail(1, "姓名或身份证号有误");
                    break;
                }
                verified = true;
                reply = ok(null);
                break;
            case "/withdraw/records":
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> r : records) if (r.get("type").equals(Integer.parseInt(p.get("type")))) list.add(r);
                reply = ok(list);
                break;
            default:
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
        }
        send(ex, "application/json; charset=utf-8", json(reply));
    }

    private int bindState(String channel) {
        if (!codeBound.getOrDefault(channel, false)) return 0;
        return "1".equals(channel) && !oauth ? -1 : 1;
    }

    private Map<String, Object> info(Wallet w) {
        List<Object> tiers = new ArrayList<>();
        for (Tier t : w.tiers) {
            tiers.add(map("money", money(t.all ? w.balance : t.cents), "remainTimes", t.remain,
                    "needVideoNum", w.type == 1 ? t.videos : null, "needZa", t.needZa, "isAll", t.all ? 1 : 0));
        }
        return map("money", money(w.balance), "list", tiers, "userDayVideoTimes", w.type == 1 ? watched : null,
                "withdrawChannel", w.channel, "bindState", map("1", bindState("1"), "2", bindState("2")));
    }

    private Map<String, Object> withdraw(Wallet w, int index, String channel) {
        if (frozen) return fail(10099, "账户已冻结");
        if (index < 0 || index >= w.tiers.size()) return fail(1, "提现档位不存在");
        Tier t = w.tiers.get(index);
        long cents = t.all ? w.balance : t.cents;
        if (t.remain < 1) return fail(2, "提现次数不足");
        if (cents <= 0 || cents > w.balance) return fail(3, "余额不足");
        if (bindState(channel) != 1) return fail(4, "请先绑定提现账户");
        if (w.type == 1 && watched < t.videos) return fail(5, "今日打卡未完成");
        if (!verified) return fail(40035, "请先完成实名认证");
        w.balance -= cents;
        t.remain--;
        records.add(map("type", w.type, "money", money(cents), "channel", Integer.parseInt(channel),
                "time", System.currentTimeMillis() + records.size(), "status", "审核中"));
        return ok(null);
    }

    private static String money(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    private static Map<String, Object> ok(Object data) {
        return map("code", 0, "msg", "成功", "data", data);
    }

    private static Map<String, Object> fail(int code, String msg) {
        return map("code", code, "msg", msg, "data", null);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> params(String query) {
        Map<String, String> m = new HashMap<>();
        if (query == null || query.isEmpty()) return m;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    private static String json(Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(e.getKey().toString())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof List) {
            sb.append('[');
            for (Object item : (List<?>) o) sb.append(sb.length() > 1 ? "," : "").append(json(item));
            return sb.append(']').toString();
        }
        sb.append('"');
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
