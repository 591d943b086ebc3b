// Stand-in for the app's backend server: the data it keeps (accounts, tokens, orders, goods, meters, files).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

/**
 * Keeps the server's whole state in memory, built once from a JSON seed whose "{base}"
 * placeholders are first replaced by the base URL. Goods from every category go into one catalog
 * keyed by goods_id, meters are keyed by id, and orders by order_id in seed order, each order
 * deep-copied and given empty goods and an opening log when the seed has none. A lease order (type
 * 100) with status 5 to 9 writes its order_id onto its meter, so that meter id must be in the seed
 * or the constructor throws. The remaining methods are helpers the routes share: field readers
 * that turn missing or unparseable values into "" or 0, order buckets and logs, goods counts and
 * totals, tokens, and files kept by name with generated PNG, PDF and APK content.
 */
final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String OS = "order_status", OP = "opera_status";

    final String base;
    final JsonObject seed, cfg;
    final List<JsonObject> accounts = new ArrayList<>();
    final Map<String, JsonObject> tokens = new HashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final Map<String, JsonObject> catalog = new HashMap<>();
    final Map<String, JsonObject> meters = new LinkedHashMap<>();
    final Map<String, String> sms = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<String> uploads = new ArrayList<>();
    final List<JsonObject> applications = new ArrayList<>();
    final List<String> calls = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    JsonObject version;
    private int nextId = 10000;

    static final class Upload {
        final String name;
        final byte[] data;

        Upload(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }
    }

    Store(String base, String seedText) {
        this.base = base;
        seed = JsonParser.parseString(seedText.replace("{base}", base)).getAsJsonObject();
        cfg = seed.getAsJsonObject("config");
        seed.getAsJsonArray("accounts").forEach(a -> accounts.add(a.getAsJsonObject()));
        for (String cat : new String[]{"goods_service", "goods_biaoji", "goods_product"}) {
            index(seed.getAsJsonObject("products").getAsJsonObject(cat).getAsJsonArray("goods"));
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("baodian_goods").entrySet()) {
            index(e.getValue().getAsJsonObject().getAsJsonArray("goods"));
        }
        index(seed.getAsJsonArray("charge_goods"));
        index(seed.getAsJsonArray("checks_goods"));
        seed.getAsJsonArray("meters").forEach(m -> meters.put(s(m.getAsJsonObject(), "id"), m.getAsJsonObject()));
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (!o.has("goods")) o.add("goods", new JsonArray());
            if (!o.has("logs")) {
                o.add("logs", new JsonArray());
                log(o, "用户下单", i(o, "add_time"));
            }
            JsonObject meter = o.getAsJsonObject("meter_info");
            int st = i(o, OS);
            if (meter != null && i(o, "type_id") == 100 && st >= 5 && st <= 9) {
                meters.get(s(meter, "id")).addProperty("order_id", s(o, "order_id"));
            }
            orders.put(s(o, "order_id"), o);
        }
        files.put("sample.png", png(240, 180, (x, y) -> ((x / 20 + y / 20) % 2 == 0) ? 0x3caaab : 0xe8f6f6));
        files.put("splash.png", png(360, 640, (x, y) -> y < 420 ? 0x3caaab : 0xffffff));
        files.put("sample.pdf", pdf("Sample report"));
        version = seed.getAsJsonObject("app_version").deepCopy();
        setVersion(i(version, "version_code"), i(version, "is_up"), null);
    }

    private void index(JsonArray goods) {
        goods.forEach(g -> catalog.put(s(g.getAsJsonObject(), "goods_id"), g.getAsJsonObject()));
    }

    // ---- values ----

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static int i(JsonObject o, String k) {
        return (int) num(s(o, k));
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String date(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(seconds * 1000));
    }

    static JsonArray urls(String commaList) {
        JsonArray a = new JsonArray();
        for (String u : commaList.split(",")) if (!u.trim().isEmpty()) a.add(u.trim());
        return a;
    }

    static JsonArray arr(JsonObject o, String k) {
        if (!(o.get(k) instanceof JsonArray)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    int nextId() {
        return nextId++;
    }

    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- orders ----

    /** 1 = in progress, 2 = finished, 3 = cancelled or refused; the list tabs filter on it. */
    static int bucket(JsonObject o) {
        int st = i(o, OS);
        switch (i(o, "type_id")) {
            case 99: return st == 5 ? 2 : 1;
            case 100: return st == 10 ? 2 : st == 2 ? 3 : 1;
            case 52: return st >= 20 ? 2 : 1;
            default: return st == 2 || st == 4 ? 2 : st == 3 ? 3 : 1;
        }
    }

    static boolean grabbable(JsonObject o) {
        if (o.has("worker_id")) return false;
        return i(o, "type_id") == 99 ? i(o, OS) == 0 : i(o, OS) == 1 && i(o, OP) == 1;
    }

    /** Lease orders keep {create_time, descr} logs, every other type {action_note, log_time}. */
    static void log(JsonObject o, String note, long time) {
        JsonObject l = new JsonObject();
        if (i(o, "type_id") == 100) {
            l.addProperty("create_time", date(time, "yyyy-MM-dd HH:mm:ss"));
            l.addProperty("descr", note);
        } else {
            l.addProperty("action_note", note);
            l.addProperty("log_time", time);
        }
        arr(o, "logs").add(l);
    }

    /** nums is {"goods_id": count}: counts replace those of goods already listed (0 removes), new goods are added. */
    JsonArray setNums(JsonArray goods, JsonObject nums) {
        for (Map.Entry<String, JsonElement> e : nums.entrySet()) {
            int n = (int) num(e.getValue().getAsString());
            JsonObject have = null;
            for (JsonElement g : goods) if (s(g.getAsJsonObject(), "goods_id").equals(e.getKey())) have = g.getAsJsonObject();
            if (have != null && n <= 0) goods.remove(have);
            else if (have != null) have.addProperty("goods_num", n);
            else if (n > 0) {
                JsonObject c = catalog.get(e.getKey());
                if (c == null) throw new Routes.Fail("商品不存在：" + e.getKey());
                JsonObject g = c.deepCopy();
                g.addProperty("rec_id", "" + nextId());
                g.addProperty("goods_num", n);
                if (!g.has("goods_price")) g.addProperty("goods_price", s(c, "shop_price"));
                goods.add(g);
            }
        }
        return goods;
    }

    /** Sum of goods (price x count) and extra fees. */
    static String total(JsonObject o) {
        double t = 0;
        for (JsonElement g : arr(o, "goods")) t += num(s(g.getAsJsonObject(), "shop_price")) * i(g.getAsJsonObject(), "goods_num");
        if (o.get("fees") instanceof JsonArray) for (JsonElement f : o.getAsJsonArray("fees")) t += num(s(f.getAsJsonObject(), "money"));
        return money(t);
    }

    // ---- accounts ----

    static JsonObject worker(JsonObject account, String key) {
        JsonObject w = account.getAsJsonObject("workers");
        return w == null ? null : w.getAsJsonObject(key);
    }

    /** The app's worker key for an order type (UserInfo.setWorkerTypeInfo maps the other way). */
    static String workerKey(int type) {
        switch (type) {
            case 50: return "2";
            case 99: return "3";
            case 52: return "4";
            case 53: return "5";
            case 100: return "6";
            case 54: return "7";
            default: return "" + type;
        }
    }

    JsonObject userInfo(JsonObject account, String token) {
        JsonObject u = account.deepCopy();
        u.remove("password");
        u.remove("push_id");
        u.addProperty("app_token", token);
        return u;
    }

    // ---- files ----

    String putFile(String originalName, byte[] data) {
        String ext = originalName.contains(".") ? originalName.substring(originalName.lastIndexOf('.') + 1).toLowerCase(Locale.US) : "";
        String name = "u" + nextId() + (ext.matches("[a-z0-9]{1,5}") ? "." + ext : "");
        files.put(name, data);
        uploads.add(base + "files/" + name);
        return base + "files/" + name;
    }

    void setVersion(int code, int isUp, byte[] apk) {
        version.addProperty("version_code", code);
        version.addProperty("is_up", isUp);
        String name = "app-v" + code + ".apk";
        if (apk == null) {
            apk = new byte[256 * 1024];
            new Random(code).nextBytes(apk);
            System.arraycopy(new byte[]{'P', 'K', 3, 4}, 0, apk, 0, 4);
        }
        files.put(name, apk);
        version.addProperty("file", name);
    }

    interface Pixel {
        int rgb(int x, int y);
    }

    static byte[] png(int w, int h, Pixel p) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, p.rgb(x, y));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A 25x25-module picture of the pay link's hash; WeChat itself is not reached, so the code pays nothing. */
    static byte[] payCode(String text) {
        byte[] bits;
        try {
            bits = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        final byte[] b = bits;
        return png(200, 200, (x, y) -> {
            int mx = x / 8, my = y / 8, n = my * 25 + mx;
            boolean corner = (mx < 7 || mx > 17) && my < 7 || mx < 7 && my > 17;
            boolean dark = corner ? (Math.max(Math.abs(mx % 18 - 3), Math.abs(my % 18 - 3)) != 2) : ((b[(n / 8) % 32] >> (n % 8)) & 1) == 1;
            return dark ? 0x000000 : 0xffffff;
        });
    }

    /** A one-page PDF with a title line, padded past 1 KB (the app counts smaller files as not downloaded). */
    static byte[] pdf(String title) {
        StringBuilder text = new StringBuilder("BT /F1 18 Tf 60 780 Td (" + title + ") Tj ET\n");
        for (int k = 0; k < 30; k++) text.append("BT /F1 10 Tf 60 ").append(740 - k * 14).append(" Td (Line ").append(k + 1).append(") Tj ET\n");
        String[] obj = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "endstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] at = new int[obj.length];
        for (int k = 0; k < obj.length; k++) {
            at[k] = pdf.length();
            pdf.append(k + 1).append(" 0 obj\n").append(obj[k]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(obj.length + 1).append("\n0000000000 65535 f \n");
        for (int a : at) pdf.append(String.format("%010d 00000 n \n", a));
        pdf.append("trailer\n<< /Size ").append(obj.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
