// Stand-in for the sign-in service (not part of the app; the real service is not here), on HTTP:
//   POST .../login_details  registration (with "name"): records the mobile number, pass_key "true";
//                           login: pass_key "true" for a recorded number with a non-empty pass key,
//                           else "false"
//   GET anything else       200, as the internet would answer the app's connection check when the
//                           JVM's http.proxyHost/http.proxyPort point here
// It prints each request. Typing "register <mobile>" records a number as if registered earlier.
// Usage: java SignInServer.java <address> <port>
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;

public class SignInServer {
    static final Map<String, Integer> users = Collections.synchronizedMap(new LinkedHashMap<>());

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(args[0]), Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            String answer = "ok";
            if (exchange.getRequestMethod().equals("POST") && exchange.getRequestURI().getPath().endsWith("login_details")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                log("request " + body);
                String mobile = field(body, "mobile_number");
                if (field(body, "name") != null) {
                    users.putIfAbsent(mobile, users.size() + 1);
                    answer = granted(mobile);
                } else {
                    String passKey = field(body, "pass_key");
                    answer = users.containsKey(mobile) && passKey != null && !passKey.isEmpty() ? granted(mobile) : "{\"pass_key\":\"false\"}";
                }
            } else {
                log("check " + exchange.getRequestURI());
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        log("ready " + args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] c = line.trim().split("\\s+");
            if (c[0].equals("register") && c.length == 2) {
                users.putIfAbsent(c[1], users.size() + 1);
                log("registered " + c[1]);
            } else {
                log("unknown command " + line);
            }
        }
        System.exit(0);
    }

    static String granted(String mobile) {
        return "{\"pass_key\":\"true\",\"user_type\":\"passenger\",\"staff_or_student_id\":\"" + users.get(mobile) + "\"}";
    }

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static synchronized void log(String line) {
        System.out.println(line);
    }
}
