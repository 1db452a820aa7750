// Stand-in for the app's API server: the one form-POST handler under Paths.baseUrl and the two privacy pages.
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Keeps every table in memory as rows of string fields, the way the callers read them. Started by
 * {@link #start(int)} (tests, the phone driver) or {@link #main(String[])}; the system property
 * standin.api.data names a JSON file {"users":[{...}],"devices":[...],...} loaded at start.
 */
public class ApiServer {
    // The columns of each table; a missing field gets the default of dflt().
    private static final Map<String, List<String>> COLS = new LinkedHashMap<>();

    static {
        COLS.put("users", Arrays.asList("user_id", "id", "name", "nick_name", "gender", "birthday", "phone",
                "icon", "sms", "qq", "weixin", "twitter", "facebook", "device_name", "device_secret",
                "device_name_us", "device_secret_us", "email", "password", "region", "registration_id"));
        COLS.put("devices", Arrays.asList("device_id", "device_secret", "device_secret_us", "name",
                "auto_restart", "auto_power_off", "place", "iot_server", "type", "user_id", "device_time"));
        COLS.put("places", Arrays.asList("id", "user_id", "place", "order_index"));
        COLS.put("shares", Arrays.asList("id", "device_id", "user_id"));
        COLS.put("scenes", Arrays.asList("scene_id", "user_id", "name", "start_time", "image", "icon"));
        COLS.put("actions", Arrays.asList("id", "scene_id", "device_id", "state"));
        COLS.put("notices", Arrays.asList("user_id", "loc_key", "loc_args", "push_time"));
        COLS.put("feedback", Arrays.asList("user_id", "message", "contact", "type"));
    }

    private static final Gson GSON = new Gson();
    private static final Random RANDOM = new Random();
    private static final Map<String, List<Map<String, String>>> db = new HashMap<>();
    private static final Map<String, String> emailCodes = new HashMap<>();
    private static long seq;
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("ApiServer: listening on http://127.0.0.1:" + port + "/");
    }

    /** Starts (or restarts, with a fresh store) on 127.0.0.1; port 0 = a free one. Returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            server.stop(0);
        }
        // Every table lives only in this process's memory and is emptied on each start, so nothing
        // this server stores outlasts a restart.
        db.clear();
        emailCodes.clear();
        for (String table : COLS.keySet()) {
            db.put(table, new ArrayList<Map<String, String>>());
        }
        String file = System.getProperty("standin.api.data");
        if (file != null) {
            try (Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
                Map<String, List<Map<String, String>>> data = GSON.fromJson(in,
                        new TypeToken<Map<String, List<Map<String, String>>>>() { }.getType());
                for (Map.Entry<String, List<Map<String, String>>> e : data.entrySet()) {
                    for (Map<String, String> row : e.getValue()) {
                        insert(e.getKey(), row);
                    }
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** A notice for a user, as the device's timer-done push would leave it. */
    public static synchronized void addNotice(String userId, String locKey, String locArgs) {
        Map<String, String> row = new HashMap<>();
        row.put("user_id", userId);
        row.put("loc_key", locKey);
        row.put("loc_args", locArgs);
        insert("notices", row);
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String reply;
        String type = "text/html; charset=utf-8";
        // Both privacy pages are short fixed text here, not a real policy.
        if (path.equals("/PrivacyPolicy.html")) {
            reply = "<html><body><h1>隐私政策</h1><p>本页由测试服务器提供。</p></body></html>";
        } else if (path.equals("/PrivacyPolicyEn.html")) {
            reply = "<html><body><h1>Privacy Policy</h1><p>Served by the test server.</p></body></html>";
        } else if (path.equals("/QutigerLinkWeb.ashx") && ex.getRequestMethod().equals("POST")) {
            Map<String, String> p = form(ex.getRequestBody());
            reply = act(p.get("action"), p);
            type = "application/json; charset=utf-8";
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] body = reply.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // The DAOs URL-encode each value and the form encodes it again, so values are decoded twice.
    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        Map<String, String> p = new HashMap<>();
        for (String pair : buf.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"), "UTF-8"));
            }
        }
        return p;
    }

    private static String act(String action, Map<String, String> p) {
        Map<String, String> r;
        List<Map<String, String>> list = new ArrayList<>();
        switch (String.valueOf(action)) {
            case "ExistSMS":
                return one("users", "sms", p.get("sms")) != null ? ok(list) : fail("账号不存在");
            case "ExistEmail":
                return one("users", "email", p.get("email")) != null ? ok(list) : fail("账号不存在");
            case "LoginUser": // SMS-code or third-party login: the one key field sent; the account is made the first time
                String key = "sms";
                for (String k : new String[]{"weixin", "qq", "twitter", "facebook"}) {
                    if (p.containsKey(k)) {
                        key = k;
                    }
                }
                r = one("users", key, p.get(key));
                return user(r != null ? r : insert("users", p));
            case "LoginSMS":
                return login(one("users", "sms", p.get("sms")), p);
            case "LoginEmail":
                return login(one("users", "email", p.get("email")), p);
            case "LoginThirdParty": // phone registration: thirdParty_type names the key field
                if (one("users", p.get("thirdParty_type"), p.get("thirdParty_id")) != null) {
                    return fail("账号已存在");
                }
                r = insert("users", p);
                r.put(p.get("thirdParty_type"), p.get("thirdParty_id"));
                return user(r);
            case "GetEmailCode":
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                emailCodes.put(p.get("email"), code);
                // No e-mail is sent: the code is only kept in memory and printed to standard
                // output, so a run must read it from there.
                System.out.println("ApiServer: e-mail code for " + p.get("email") + " is " + code);
                return ok(list);
            case "RegistEmail":
                if (!codeOk(p)) {
                    return fail("验证码错误");
                }
                if (one("users", "email", p.get("email")) != null) {
                    return fail("账号已存在");
                }
                return user(insert("users", p));
            case "ResetSMSPassword":
                return reset(one("users", "sms", p.get("sms")), p);
            case "ResetEmailPassword":
                return codeOk(p) ? reset(one("users", "email", p.get("email")), p) : fail("验证码错误");
            case "UpdateUser":
                return update(one("users", "user_id", p.get("user_id")), p);
            case "CancelAccount": // the account and every row that belongs to it
                if (one("users", "user_id", p.get("user_id")) == null) {
                    return fail("账号不存在");
                }
                for (String table : db.keySet()) {
                    delete(table, "user_id", p.get("user_id"));
                }
                return ok(list);
            case "GetPlace":
                return ok(find("places", "user_id", p.get("user_id")));
            case "AddPlace":
                insert("places", p);
                return ok(list);
            case "UpdatePlace":
                return update(one("places", "id", p.get("id")), p);
            case "DeletePlace":
                if (!delete("places", "id", p.get("id"))) {
                    return fail("房间不存在");
                }
                for (Map<String, String> d : find("devices", "place", p.get("id"))) {
                    d.put("place", "0");
                }
                return ok(list);
            case "GetDevice":
                return ok(find("devices", "user_id", p.get("user_id")));
            case "RegistDevice":
                if (one("devices", "device_id", p.get("device_id")) != null) {
                    return fail("设备已经绑定");
                }
                list.add(insert("devices", p));
                return ok(list);
            case "UpdateDevice":
                return update(one("devices", "device_id", p.get("device_id")), p);
            case "DeleteDevice":
                if (!delete("devices", "device_id", p.get("device_id"))) {
                    return fail("设备不存在");
                }
                delete("shares", "device_id", p.get("device_id"));
                delete("actions", "device_id", p.get("device_id"));
                return ok(list);
            case "RegistDeviceShare":
                r = one("devices", "device_id", p.get("device_id"));
                if (r == null) {
                    return fail("设备不存在");
                }
                if (r.get("user_id").equals(p.get("user_id")) || find("shares", "device_id", p.get("device_id"))
                        .stream().anyMatch(s -> s.get("user_id").equals(p.get("user_id")))) {
                    return fail("设备已经绑定");
                }
                insert("shares", p);
                return ok(list);
            case "GetDeviceShare": // by device_id: who has the device; by user_id: the devices shared with the user
                if (p.containsKey("device_id")) {
                    for (Map<String, String> s : find("shares", "device_id", p.get("device_id"))) {
                        Map<String, String> u = one("users", "user_id", s.get("user_id"));
                        r = new LinkedHashMap<>();
                        r.put("id", s.get("id"));
                        r.put("icon", u.get("icon"));
                        r.put("nick_name", u.get("nick_name"));
                        list.add(r);
                    }
                    return ok(list);
                }
                for (Map<String, String> s : find("shares", "user_id", p.get("user_id"))) {
                    Map<String, String> d = one("devices", "device_id", s.get("device_id"));
                    if (d != null) { // gone with its owner's account
                        r = new LinkedHashMap<>(d);
                        r.put("id", s.get("id"));
                        r.put("user_id", s.get("user_id"));
                        r.put("main_user", d.get("user_id"));
                        r.put("place", "0");
                        list.add(r);
                    }
                }
                return ok(list);
            case "DeleteDeviceShare":
                return delete("shares", "id", p.get("id")) ? ok(list) : fail("分享不存在");
            case "GetPushMessage":
                return ok(find("notices", "user_id", p.get("user_id")));
            case "Feedback":
                insert("feedback", p);
                return ok(list);
            case "GetScene":
                return ok(find("scenes", "user_id", p.get("user_id")));
            case "AddScene":
                insert("scenes", p);
                return ok(list);
            case "UpdateScene":
                return update(one("scenes", "scene_id", p.get("scene_id")), p);
            case "DeleteScene":
                if (!delete("scenes", "scene_id", p.get("scene_id"))) {
                    return fail("场景不存在");
                }
                delete("actions", "scene_id", p.get("scene_id"));
                return ok(list);
            case "GetSceneAction": // each action with its device's name
                for (Map<String, String> a : find("actions", "scene_id", p.get("scene_id"))) {
                    r = new LinkedHashMap<>(a);
                    Map<String, String> d = one("devices", "device_id", a.get("device_id"));
                    r.put("name", d != null ? d.get("name") : "");
                    list.add(r);
                }
                return ok(list);
            case "AddSceneAction":
                insert("actions", p);
                return ok(list);
            case "DeleteSceneAction":
                return delete("actions", "id", p.get("id")) ? ok(list) : fail("动作不存在");
            default:
                return fail("未知的操作");
        }
    }

    private static String login(Map<String, String> u, Map<String, String> p) {
        return u != null && u.get("password").equals(p.get("password")) ? user(u) : fail("账号或密码错误");
    }

    private static boolean codeOk(Map<String, String> p) {
        return p.get("code") != null && p.get("code").equals(emailCodes.get(p.get("email")));
    }

    private static String reset(Map<String, String> u, Map<String, String> p) {
        if (u == null) {
            return fail("账号不存在");
        }
        u.put("password", p.get("password"));
        return ok(Collections.<Map<String, String>>emptyList());
    }

    // Sets the row's fields that the form names.
    private static String update(Map<String, String> row, Map<String, String> p) {
        if (row == null) {
            return fail("记录不存在");
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (row.containsKey(e.getKey())) {
                row.put(e.getKey(), e.getValue());
            }
        }
        return ok(Collections.<Map<String, String>>emptyList());
    }

    // The user record the login and registration callers save, without the password.
    private static String user(Map<String, String> u) {
        Map<String, String> r = new LinkedHashMap<>(u);
        r.remove("password");
        return ok(Collections.singletonList(r));
    }

    private static Map<String, String> insert(String table, Map<String, String> given) {
        Map<String, String> row = new LinkedHashMap<>();
        for (String col : COLS.get(table)) {
            row.put(col, given.containsKey(col) ? given.get(col) : dflt(col));
        }
        if (row.containsKey("id") && row.get("id").matches("\\d+")) {
            seq = Math.max(seq, Long.parseLong(row.get("id")));
        }
        db.get(table).add(row);
        return row;
    }

    private static String dflt(String col) {
        switch (col) {
            case "id":
                return String.valueOf(++seq);
            case "user_id":
            case "device_secret":
            case "device_secret_us":
                return UUID.randomUUID().toString().replace("-", "");
            case "device_name":
                return "app" + (++seq);
            case "device_name_us":
                return "appus" + (++seq);
            case "auto_restart":
            case "auto_power_off":
            case "place":
            case "order_index":
                return "0";
            case "device_time":
            case "push_time":
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            default:
                return "";
        }
    }

    // Rows whose field equals a non-empty value.
    private static List<Map<String, String>> find(String table, String key, String value) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : db.get(table)) {
            if (is(row, key, value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static boolean is(Map<String, String> row, String key, String value) {
        return value != null && !value.isEmpty() && value.equals(row.get(key));
    }

    private static Map<String, String> one(String table, String key, String value) {
        List<Map<String, String>> rows = find(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static boolean delete(String table, String key, String value) {
        return db.get(table).removeIf(row -> is(row, key, value));
    }

    private static String ok(List<Map<String, String>> result) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", "true");
        r.put("result", result);
        return GSON.toJson(r);
    }

    private static String fail(String message) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("success", "false");
        r.put("error_message", message);
        return GSON.toJson(r);
    }
}
