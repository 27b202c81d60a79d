// Stand-in for the real-name service that OfficialAuthentication calls. It knows a small list of
// identities (name and ID number, each verified or pending) and answers from it:
// POST /check {name, idNum}, /query {idNum} and /report {bt, idNum} -> {"code": 1|0|2, "message"}.
// Tests and the example start it on 127.0.0.1 and give its address in the config's rule.
package cn.norrovia.stubs;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealNameServer {

    public static final int VERIFIED = 1;
    public static final int PENDING = 2;

    private final HttpServer server;
    private final Map<String, String> names = new ConcurrentHashMap<>();
    private final Map<String, Integer> states = new ConcurrentHashMap<>();
    private final List<String> reports = new CopyOnWriteArrayList<>();

    public RealNameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/idcheck";
    }

    /** Adds an identity, or changes the state of one already known. */
    public void putIdentity(String name, String idNumber, int state) {
        names.put(idNumber, name);
        states.put(idNumber, state);
    }

    /** The behaviour reports received, as "bt:idNum". */
    public List<String> getReports() {
        return reports;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject request = Json.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).asObject();
        String idNumber = request.getString("idNum", "");
        Integer state = states.get(idNumber);
        int code;
        String message;
        if (path.endsWith("/report")) {
            reports.add(request.getInt("bt", -1) + ":" + idNumber);
            code = state == null ? 0 : 1;
            message = state == null ? "未知的身份" : "上报成功";
        } else if (state == null || (path.endsWith("/check") && !names.get(idNumber).equals(request.getString("name", "")))) {
            code = 0;
            message = "姓名与身份证号不匹配";
        } else if (path.endsWith("/check") || path.endsWith("/query")) {
            code = state;
            message = state == VERIFIED ? "实名认证成功" : "认证中";
        } else {
            code = 0;
            message = "未知的请求";
        }
        byte[] body = new JsonObject().add("code", code).add("message", message).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
