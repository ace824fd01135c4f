/*
 * Stand-in for the shop's merchant server (the real one can't be had here): the HTTP API that the
 * app calls at Path.HOST_PATH, as ../shared/API.md describes it. State lives in memory, seeded from
 * stubs/server/seed.json; every answer is computed from it. Uploaded Base64 images are saved and
 * served back under /upload/, beside the seeded images of stubs/server/upload.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MerchantServer {
    static final int PAGE_SIZE = 6;
    private final HttpServer http;
    private final Path uploads;
    private final Random random = new Random();
    private JSONObject state;
    private int nextId;
    /** Names of uploaded images; never reset, so a new upload never takes an earlier one's name. */
    private int images;
    /** The code last sent to each phone; the answer does not carry it, as an SMS would not. */
    private final Map<String, String> codes = new HashMap<>();

    public MerchantServer(int port) throws Exception {
        uploads = Files.createTempDirectory("merchant-uploads");
        try (java.nio.file.DirectoryStream<Path> seeded = Files.newDirectoryStream(Paths.get("stubs/server/upload"))) {
            for (Path image : seeded) Files.copy(image, uploads.resolve(image.getFileName().toString()));
        }
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** What the SMS to this phone would say. */
    public synchronized String codeSentTo(String tel) {
        return codes.get(tel);
    }

    public void stop() {
        http.stop(0);
    }

    /** Back to the seeded state. */
    public synchronized void reset() throws Exception {
        state = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        nextId = 1000;
        codes.clear();
        for (String list : new String[]{"orders", "funds"}) {
            JSONArray rows = state.getJSONArray(list);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                row.put("time", time(seedDate(row.getString("when"))));
            }
        }
    }

    private static Date seedDate(String when) {
        Calendar c = Calendar.getInstance();
        if (when.equals("month")) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 1);
        } else if (when.equals("past")) {
            c.add(Calendar.DAY_OF_YEAR, -45);
        }
        return c.getTime();
    }

    private static String time(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/upload/")) {
                Path file = uploads.resolve(path.substring("/upload/".length())).normalize();
                if (file.startsWith(uploads) && Files.isRegularFile(file)) {
                    send(ex, 200, Files.readAllBytes(file));
                } else {
                    send(ex, 404, new byte[0]);
                }
                return;
            }
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            Object answer;
            synchronized (this) {
                answer = answer(path, p);
            }
            if (answer == null) {
                send(ex, 404, new byte[0]);
            } else {
                send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String path, Map<String, String> p) throws Exception {
        String store = p.getOrDefault("store_id", p.getOrDefault("user_id", ""));
        switch (path) {
            case "/merchantapi/login.php":
                return login(p);
            case "/merchantapi/index.php":
                return "check_order_code".equals(p.get("act")) ? checkCode(store, p.get("code")) : dashboard(store);
            case "/merchantapi/goods_manage.php":
                return goodsManage(store, p);
            case "/clientapi/product.php":
                return product(goodsOf(store, p.get("goods_id")));
            case "/merchantapi/relpro.php":
                return relpro(store, p);
            case "/merchantapi/order.php":
                return orders(store, p);
            case "/merchantapi/statis.php":
                return statistics(store, "complete".equals(p.get("method")));
            case "/merchantapi/category.php":
                return state.getJSONArray("categories");
            case "/merchantapi/status.php": {
                JSONObject s = state.getJSONObject("stores").optJSONObject(store);
                return s == null ? "0" : s.optString("status", "0");
            }
            case "/userapi/user_dp.php":
                return "edit".equals(p.get("act")) ? storeDetails(store, p) : createStore(p);
            case "/merchantapi/user_dp.php":
                return updateStore(store, p);
            case "/userapi/user.php":
            case "/userapi/findpsw.php":
                return "sendsms".equals(p.get("method")) ? sendCode(p.get("tel")) : changePassword(p);
            case "/merchantapi/withdraw_cash.php":
                return withdrawals(store, p);
            default:
                return null;
        }
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        JSONObject m = merchantBy("tel", p.get("tel"));
        if (m == null || !m.getString("password").equals(p.get("password"))) {
            return new JSONObject().put("result", "0").put("msg", "手机号或密码错误");
        }
        return new JSONObject().put("result", "1").put("uid", m.getString("uid")).put("did", m.getString("did"));
    }

    private JSONObject merchantBy(String key, String value) throws Exception {
        JSONArray merchants = state.getJSONArray("merchants");
        for (int i = 0; i < merchants.length(); i++) {
            if (merchants.getJSONObject(i).getString(key).equals(value)) return merchants.getJSONObject(i);
        }
        return null;
    }

    private JSONObject dashboard(String store) throws Exception {
        JSONObject s = state.getJSONObject("stores").optJSONObject(store);
        JSONObject info = new JSONObject();
        for (String key : new String[]{"store_name", "address", "telephone", "logo", "score_num", "score_star"}) {
            info.put(key, s == null ? "" : s.opt(key));
        }
        if (s == null) info.put("score_num", 0).put("score_star", 0);
        String today = time(new Date()).substring(0, 10), month = today.substring(0, 7);
        return new JSONObject().put("store_info", info)
                .put("today_orders", takings(store, today, "today_order"))
                .put("this_month_orders", takings(store, month, "this_month_order"))
                .put("total_order_info", takings(store, "", "total_order"));
    }

    /** Done orders of the store whose time starts with the given day or month. */
    private JSONObject takings(String store, String prefix, String name) throws Exception {
        int number = 0;
        double amount = 0;
        for (JSONObject o : rows("orders", store)) {
            if (o.getInt("order_status") == 12 && o.getString("time").startsWith(prefix)) {
                number++;
                amount += o.getDouble("order_amount");
            }
        }
        return new JSONObject().put(name + "_number", number).put(name + "_amount", number == 0 ? "null" : amount);
    }

    private JSONObject checkCode(String store, String code) throws Exception {
        for (JSONObject o : rows("orders", store)) {
            if (o.getString("code").equals(code)) {
                if (o.getInt("order_status") == 12) {
                    return new JSONObject().put("result", "3").put("msg", "该订单已验证").put("order_sn", o.getString("order_sn"));
                }
                o.put("order_status", 12).put("time", time(new Date()));
                state.getJSONArray("funds").put(new JSONObject().put("store_id", store).put("time", o.getString("time"))
                        .put("order_sn", o.getString("order_sn")).put("money", o.get("order_amount"))
                        .put("tel", o.getString("tel")).put("type", "0"));
                return new JSONObject().put("result", "1").put("order_sn", o.getString("order_sn"));
            }
        }
        return new JSONObject().put("result", "2").put("msg", "验证码不存在");
    }

    private java.util.List<JSONObject> rows(String list, String store) throws Exception {
        java.util.List<JSONObject> rows = new java.util.ArrayList<>();
        JSONArray all = state.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("store_id").equals(store)) rows.add(all.getJSONObject(i));
        }
        return rows;
    }

    private JSONObject goodsOf(String store, String id) throws Exception {
        for (JSONObject g : rows("goods", store)) {
            if (String.valueOf(g.getInt("goods_id")).equals(id)) return g;
        }
        return null;
    }

    private JSONObject goodsManage(String store, Map<String, String> p) throws Exception {
        String act = p.getOrDefault("act", "");
        JSONObject g = goodsOf(store, p.get("goods_id"));
        if (act.equals("change_status") || act.equals("remove_goods")) {
            if (g == null) return new JSONObject().put("result", "0");
            if (act.equals("change_status")) {
                g.put("status", "1".equals(p.get("status")) ? 0 : 1);
            } else {
                JSONArray all = state.getJSONArray("goods");
                for (int i = 0; i < all.length(); i++) if (all.get(i) == g) all.remove(i);
            }
            return new JSONObject().put("result", "1");
        }
        java.util.List<JSONObject> goods = rows("goods", store);
        goods.sort((a, b) -> b.optInt("goods_id") - a.optInt("goods_id"));
        int page = Integer.parseInt(p.getOrDefault("page_no", "1"));
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(goods.size(), page * PAGE_SIZE); i++) {
            JSONObject row = new JSONObject();
            for (String key : new String[]{"goods_id", "goods_name", "market_price", "price", "status", "description"}) {
                row.put(key, goods.get(i).get(key));
            }
            data.put(row.put("goods_img", goods.get(i).getString("default_image")));
        }
        return new JSONObject().put("data", data).put("total_page", (goods.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private JSONObject product(JSONObject g) throws Exception {
        if (g == null) return new JSONObject();
        JSONObject answer = new JSONObject();
        for (String key : new String[]{"goods_name", "is_order", "units", "default_image", "market_price", "price",
                "description", "addition_image", "goods_number", "cate_id", "brand"}) {
            answer.put(key, g.get(key));
        }
        return answer;
    }

    private JSONObject relpro(String store, Map<String, String> p) throws Exception {
        String method = p.getOrDefault("method", "");
        if (method.equals("enter")) {
            return new JSONObject().put("goods", product(goodsOf(store, p.get("goods_id")))).put("brand", state.getJSONArray("brands"));
        }
        if (!method.equals("modify")) {
            return new JSONObject().put("brand", state.getJSONArray("brands")).put("cate", state.getJSONArray("categories"));
        }
        JSONObject g = goodsOf(store, p.get("goods_id")), fields;
        if (g == null && (!"0".equals(p.get("goods_id")) || !state.getJSONObject("stores").has(store))) {
            return new JSONObject().put("status", "2");
        }
        try {
            fields = new JSONObject().put("goods_name", p.get("goods_name")).put("units", p.get("units")).put("description", p.get("description"))
                    .put("brand", p.getOrDefault("brand", "")).put("cate_id", Integer.parseInt(p.get("cate_id")))
                    .put("goods_number", Long.parseLong(p.get("goods_number")))
                    .put("market_price", Double.parseDouble(p.get("market_price")))
                    .put("price", Double.parseDouble(p.get("price")))
                    .put("is_order", "可预约".equals(p.get("is_order")) ? 1 : 0);
        } catch (RuntimeException e) {
            return new JSONObject().put("status", "2");
        }
        if (g == null) {
            g = new JSONObject().put("goods_id", nextId++).put("store_id", store).put("status", 1).put("default_image", "");
            state.getJSONArray("goods").put(g);
        }
        for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            g.put(key, fields.get(key));
        }
        try {
            if (!p.getOrDefault("default_image", "").isEmpty()) g.put("default_image", save(p.get("default_image")));
            JSONArray images = new JSONArray();
            for (String image : p.getOrDefault("addition_image", "").split("\\|\\|\\|\\|")) {
                if (!image.isEmpty() && !image.equals("null")) images.put(keptOrSaved(image));
            }
            g.put("addition_image", images);
        } catch (IllegalArgumentException e) {
            return new JSONObject().put("status", "3");
        }
        return new JSONObject().put("status", "1");
    }

    /** Saves a Base64 image and answers its path; throws IllegalArgumentException when it is no Base64. */
    private String save(String base64) throws Exception {
        String name = "img" + (++images) + ".jpg";
        Files.write(uploads.resolve(name), Base64.getDecoder().decode(base64.replace(' ', '+')));
        return "../upload/" + name;
    }

    /** A path that names an /upload/ file stays; anything else (Base64 of a JPEG starts with "/") is saved. */
    private String keptOrSaved(String image) throws Exception {
        return image.matches("(\\.\\.)?/upload/[\\w.]+") ? image : save(image);
    }

    private JSONArray orders(String store, Map<String, String> p) throws Exception {
        JSONArray answer = new JSONArray();
        String method = p.getOrDefault("method", "");
        for (JSONObject o : rows("orders", store)) {
            boolean done = o.getInt("order_status") == 12;
            if (method.equals("search") ? o.getString("order_sn").contains(p.getOrDefault("order_sn", "-"))
                    : done == method.equals("complete")) {
                answer.put(order(o));
            }
        }
        return answer;
    }

    private JSONObject order(JSONObject o) throws Exception {
        JSONObject row = new JSONObject();
        for (String key : new String[]{"order_id", "order_sn", "count", "goods_name", "mobile", "tel", "order_status",
                "order_amount", "user_name", "name"}) {
            row.put(key, o.get(key));
        }
        return row.put("xtime", o.getBoolean("booked") ? o.getString("time") : "null").put("codename", o.getString("code"))
                .put("codeimg", "").put("head_portrait", "").put("default_image", "");
    }

    private JSONObject statistics(String store, boolean complete) throws Exception {
        JSONArray data = new JSONArray();
        double money = 0;
        for (JSONObject o : rows("orders", store)) {
            if (complete ? o.getInt("order_status") == 12 : o.getBoolean("booked")) {
                data.put(order(o));
                money += o.getDouble("order_amount");
            }
        }
        JSONObject answer = new JSONObject().put("count", data.length()).put("data", data);
        return complete ? answer.put("money", data.length() == 0 ? "null" : money) : answer;
    }

    private JSONObject storeDetails(String store, Map<String, String> p) throws Exception {
        JSONObject s = state.getJSONObject("stores").optJSONObject(store);
        if (s == null) return new JSONObject();
        if (p.containsKey("map_x")) s.put("map_x", Double.parseDouble(p.get("map_x"))).put("map_y", Double.parseDouble(p.get("map_y")));
        JSONObject info = new JSONObject();
        for (String key : new String[]{"store_name", "address", "synopsis", "telephone", "logo", "map_x", "map_y", "licence", "cid"}) {
            info.put(key, s.get(key));
        }
        return new JSONObject().put("store", info).put("pictures", s.getJSONArray("pictures"));
    }

    private JSONObject createStore(Map<String, String> p) throws Exception {
        JSONObject m = merchantBy("uid", p.getOrDefault("uid", ""));
        if (m == null) return new JSONObject().put("result", "0");
        JSONObject s = new JSONObject().put("status", "0").put("score_num", 0).put("score_star", 0).put("licence", "")
                .put("pictures", new JSONArray()).put("logo", "");
        if (!fillStore(s, p, "name", "$$$$", "picture")) return new JSONObject().put("result", "0");
        state.getJSONObject("stores").put(m.getString("uid"), s);
        m.put("did", String.valueOf(nextId++));
        return new JSONObject().put("result", "1").put("did", m.getString("did"));
    }

    private JSONObject updateStore(String store, Map<String, String> p) throws Exception {
        JSONObject s = state.getJSONObject("stores").optJSONObject(store);
        if (s == null) return new JSONObject().put("result", "0");
        if (!fillStore(s, p, "name", "||||", "pictures")) return new JSONObject().put("result", "3");
        return new JSONObject().put("result", "1");
    }

    /** Copies the posted store fields; images come as Base64 ("" or "null" keeps, a path stays). */
    private boolean fillStore(JSONObject s, Map<String, String> p, String nameKey, String separator, String picturesKey)
            throws Exception {
        s.put("store_name", p.getOrDefault(nameKey, "")).put("telephone", p.getOrDefault("telephone", ""))
                .put("address", p.getOrDefault("address", "")).put("synopsis", p.getOrDefault("synopsis", ""));
        try {
            s.put("cid", Integer.parseInt(p.getOrDefault("cid", "0")));
            s.put("map_x", Double.parseDouble(p.get("map_x"))).put("map_y", Double.parseDouble(p.get("map_y")));
        } catch (RuntimeException e) {
            s.put("map_x", s.optDouble("map_x", 0)).put("map_y", s.optDouble("map_y", 0));
        }
        try {
            for (String key : new String[]{"logo", "licence"}) {
                String image = p.getOrDefault(key, "");
                if (!image.isEmpty() && !image.equals("null")) s.put(key, save(image));
            }
            if (p.containsKey(picturesKey)) {
                JSONArray pictures = new JSONArray();
                for (String image : p.get(picturesKey).split(java.util.regex.Pattern.quote(separator))) {
                    if (image.isEmpty() || image.equals("null")) continue;
                    pictures.put(new JSONObject().put("id", nextId++).put("path", keptOrSaved(image)));
                }
                s.put("pictures", pictures);
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }

    private JSONObject sendCode(String tel) throws Exception {
        if (merchantBy("tel", tel) == null) return new JSONObject().put("result", "0").put("msg", "手机号未注册");
        codes.put(tel, String.format("%06d", random.nextInt(1000000)));
        return new JSONObject().put("result", "1");
    }

    private String changePassword(Map<String, String> p) throws Exception {
        JSONObject m = merchantBy("tel", p.get("tel"));
        if (m == null) return "{\"result\":\"0\"}";
        if (!p.getOrDefault("code", "").equals(codes.get(p.get("tel")))) return "{\"result\":\"3\"}";
        if (!p.getOrDefault("password", "").equals(p.get("repassword"))) return "{\"result\":\"1\"}";
        codes.remove(p.get("tel"));
        m.put("password", p.get("password"));
        return "{\"result\":\"2\"}";
    }

    private Object withdrawals(String store, Map<String, String> p) throws Exception {
        String method = p.getOrDefault("method", "");
        JSONObject accounts = state.getJSONObject("accounts");
        if (method.equals("edit")) {
            JSONObject a = accounts.optJSONObject(store);
            return a == null ? new JSONObject() : a;
        }
        if (method.equals("money_detail")) {
            return funds(store);
        }
        JSONObject a = accounts.optJSONObject(store);
        if (a == null || !a.getString("id").equals(p.get("id"))) a = new JSONObject().put("id", String.valueOf(nextId++));
        for (String key : new String[]{"type", "account", "accounts_bank", "name", "tel", "set_time"}) {
            if (p.containsKey(key)) a.put(key, p.get(key));
        }
        accounts.put(store, a);
        return new JSONObject().put("result", "1");
    }

    private JSONArray funds(String store) throws Exception {
        JSONArray answer = new JSONArray();
        double sum = 0;
        for (JSONObject f : rows("funds", store)) {
            sum += "0".equals(f.getString("type")) ? f.getDouble("money") : -f.getDouble("money");
            answer.put(new JSONObject().put("time", f.getString("time")).put("order_sn", f.getString("order_sn"))
                    .put("money", f.get("money")).put("tel", f.getString("tel")).put("type", f.getString("type")).put("sum", sum));
        }
        return answer;
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        MerchantServer server = new MerchantServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("merchant server on http://127.0.0.1:" + server.port());
    }
}
