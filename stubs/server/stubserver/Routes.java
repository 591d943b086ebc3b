// Stand-in for the app's backend server: one handler per elecworker/... endpoint, moving orders along their steps.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Store.OP;
import static stubserver.Store.OS;
import static stubserver.Store.arr;
import static stubserver.Store.i;
import static stubserver.Store.money;
import static stubserver.Store.now;
import static stubserver.Store.num;
import static stubserver.Store.s;
import static stubserver.Store.urls;

final class Routes {
    interface H {
        JsonObject run(Req r);
    }

    interface Mut {
        void run(Req r, JsonObject order);
    }

    /** A refused call: answered as {code, msg}. */
    static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    static final class Req {
        final Map<String, String> params;
        final Map<String, Store.Upload> files;
        JsonObject user;

        Req(Map<String, String> params, Map<String, Store.Upload> files) {
            this.params = params;
            this.files = files;
        }

        /** The form value, "" when absent (the app sends a null value as the text "null"). */
        String p(String k) {
            String v = params.get(k);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        String need(String k) {
            if (p(k).isEmpty()) throw new Fail("缺少参数 " + k);
            return p(k);
        }

        JsonObject json(String k) {
            if (p(k).isEmpty()) return new JsonObject();
            try {
                return JsonParser.parseString(p(k)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Fail("参数格式错误 " + k);
            }
        }
    }

    private static final String[][] LISTS = {{"user", "1"}, {"baodian", "50"}, {"charge", "53"}, {"checks", "54"},
            {"Yearorder", "99"}, {"OrderMeter", "100"}, {"Yekuo", "52"}};
    private final Store st;
    private final Map<String, H> open = new HashMap<>(), authed = new HashMap<>();

    Routes(Store st) {
        this.st = st;
        auth();
        user();
        grab();
        elec();
        baodian();
        charge();
        checks();
        year();
        meter();
        yekuo();
    }

    /** Answers one call to elecworker/{path}; null when no such endpoint. */
    JsonObject call(String path, Req r) {
        H h = open.get(path);
        r.user = st.tokens.get(r.p("token"));
        if (h == null) {
            h = authed.get(path);
            if (h == null) return null;
            if (r.user == null) return env(-100, "登录已失效，请重新登录");
        }
        try {
            return h.run(r);
        } catch (Fail f) {
            return env(0, f.getMessage());
        }
    }

    static JsonObject env(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonObject ok(String msg, String key, JsonElement payload) {
        JsonObject o = env(1, msg);
        o.add(key, payload);
        return o;
    }

    // ---- orders seen by the caller ----

    private boolean visible(JsonObject user, JsonObject o) {
        if (!o.has("worker_id")) return false;
        if (i(o, "type_id") == 52) return Store.worker(user, "4") != null;
        return i(o, "worker_id") == i(user, "user_id");
    }

    private JsonObject own(Req r, int type) {
        JsonObject o = st.orders.get(r.p("order_id"));
        if (o == null || i(o, "type_id") != type || !visible(r.user, o)) throw new Fail("订单不存在");
        return o;
    }

    private static int yekuoRole(JsonObject user) {
        JsonObject w = Store.worker(user, "4");
        return w == null ? -1 : i(w, "type_id");
    }

    /** Registers an order step: the order must be the caller's, in progress, at one of {@code from} in {@code field}. */
    private void step(String path, int type, String field, int[] from, int to, int role, String note, Mut m) {
        authed.put(path, r -> {
            JsonObject o = own(r, type);
            int at = i(o, field);
            boolean allowed = false;
            for (int f : from) allowed |= f == at;
            if (!allowed || Store.bucket(o) != 1) throw new Fail("订单状态已变更，请刷新后重试");
            if (role > 0 && yekuoRole(r.user) != role) throw new Fail("您没有该步骤的操作权限");
            JsonObject next = o.deepCopy(); // a refused step leaves the order as it was
            if (m != null) m.run(r, next);
            if (to > 0) next.addProperty(field, to);
            Store.log(next, note, now());
            st.orders.put(s(o, "order_id"), next);
            return env(1, "操作成功");
        });
    }

    private static int[] at(int... s) {
        return s;
    }

    private void lists() {
        for (String[] l : LISTS) {
            int type = Integer.parseInt(l[1]);
            authed.put(l[0] + "/orders", r -> {
                int where = (int) num(r.p("order_status")), page = Math.max(1, (int) num(r.p("page")));
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject o : st.orders.values()) {
                    if (i(o, "type_id") == type && visible(r.user, o) && (where == 0 || Store.bucket(o) == where)) found.add(o);
                }
                found.sort(Comparator.comparingLong((JsonObject o) -> (long) num(s(o, "add_time"))).reversed());
                JsonArray out = new JsonArray();
                found.stream().skip((page - 1) * 10L).limit(10).forEach(out::add);
                return ok("", "orders", out);
            });
            authed.put(l[0] + (type == 1 ? "/orderdetail" : "/get_detail"), r -> ok("", "data", detail(own(r, type))));
        }
    }

    private JsonObject detail(JsonObject o) {
        if (i(o, "type_id") != 52) return o;
        JsonObject d = o.deepCopy();
        d.add("worker_design", staff(7));
        d.add("worker_fzrs", staff(9));
        return d;
    }

    /** 业扩 staff of one role, as {operator_id, truename}. */
    private JsonArray staff(int role) {
        JsonArray a = new JsonArray();
        for (JsonObject acc : st.accounts) {
            if (yekuoRole(acc) == role) {
                JsonObject w = new JsonObject();
                w.addProperty("operator_id", s(acc, "user_id"));
                w.addProperty("truename", s(acc, "consignee"));
                a.add(w);
            }
        }
        return a;
    }

    private JsonObject pickStaff(String id, int role) {
        for (JsonElement e : staff(role)) if (s(e.getAsJsonObject(), "operator_id").equals(id)) return e.getAsJsonObject();
        throw new Fail("人员不存在");
    }

    // ---- auth/ ----

    private void auth() {
        open.put("auth/send_sms", r -> {
            String mobile = r.p("mobile");
            if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
            // The code is only kept in st.sms for useCode to check, so no SMS is actually sent,
            // even though the reply says it was.
            st.sms.put(mobile, String.format("%06d", st.random.nextInt(1000000)));
            return env(1, "验证码已发送");
        });
        open.put("auth/login", r -> {
            for (JsonObject a : st.accounts) {
                if (s(a, "mobile").equals(r.p("username")) && s(a, "password").equals(r.p("password"))) return login(a);
            }
            throw new Fail("账号或密码错误");
        });
        open.put("auth/login_sms", r -> login(account(useCode(r))));
        open.put("auth/forget", r -> {
            JsonObject a = account(useCode(r));
            if (r.need("newpass").length() < 6 || !r.p("newpass").equals(r.p("newpass2"))) throw new Fail("两次输入的密码不一致或少于6位");
            a.addProperty("password", r.p("newpass"));
            return env(1, "密码设置成功");
        });
        open.put("auth/upgrade", r -> {
            JsonObject v = st.version, ver = new JsonObject(), res = new JsonObject(), out = new JsonObject();
            boolean newer = i(v, "version_code") > (int) num(r.p("version_code"));
            ver.addProperty("version_code", s(v, "version_code"));
            ver.addProperty("download_url", newer ? st.base + "files/" + s(v, "file") : "");
            ver.addProperty("is_up", newer ? i(v, "is_up") : 0);
            ver.addProperty("title", s(v, "title"));
            ver.addProperty("description", s(v, "description"));
            res.addProperty("loading_img", st.base + "files/splash.png");
            res.add("ver", ver);
            out.addProperty("code", "1");
            out.addProperty("success", true);
            out.addProperty("message", "");
            out.add("result", res);
            return out;
        });
    }

    /** Checks and spends the last SMS code sent to {@code mobile}; returns the mobile. */
    private String useCode(Req r) {
        String mobile = r.need("mobile");
        if (r.p("code").isEmpty() || !r.p("code").equals(st.sms.get(mobile))) throw new Fail("验证码错误");
        st.sms.remove(mobile);
        return mobile;
    }

    private JsonObject account(String mobile) {
        for (JsonObject a : st.accounts) if (s(a, "mobile").equals(mobile)) return a;
        throw new Fail("该手机号未注册");
    }

    private JsonObject login(JsonObject account) {
        String token = st.token();
        st.tokens.put(token, account);
        return ok("登录成功", "result", st.userInfo(account, token));
    }

    // ---- user/ (account, config, files) ----

    private void user() {
        lists();
        authed.put("user/get_my", r -> ok("", "result", st.userInfo(r.user, r.p("token"))));
        authed.put("user/set_push_id", r -> {
            r.user.addProperty("push_id", r.need("push_id"));
            return env(1, "");
        });
        authed.put("user/get_cfg", r -> {
            JsonObject o = env(1, "");
            st.cfg.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            return o;
        });
        // The next three are open: the apply form is reachable before login (as a registration).
        open.put("user/get_worker_types", r -> ok("", "types", st.seed.get("worker_types")));
        open.put("user/upload_pic", r -> {
            Store.Upload f = r.files.get("pic");
            if (f == null || f.data.length == 0) throw new Fail("请选择要上传的文件");
            return ok("上传成功", "result", new JsonPrimitive(st.putFile(f.name, f.data)));
        });
        open.put("user/apply", r -> {
            JsonObject a = new JsonObject();
            for (String k : new String[]{"types", "realname", "mobile", "sfz_sn", "worker_sn", "sfz_front", "sfz_back", "woker_pic"}) {
                a.addProperty(k, k.equals("types") || k.equals("realname") || k.equals("mobile") ? r.need(k) : r.p(k));
            }
            st.applications.add(a);
            return env(1, "申请已提交，请等待审核");
        });
        authed.put("user/index", r -> {
            double cash = 0, monthCash = 0;
            int total = 0, month = 0, handle = 0;
            Calendar c = Calendar.getInstance();
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            long monthStart = c.getTimeInMillis() / 1000;
            for (JsonObject o : mine(r.user)) {
                boolean done = Store.bucket(o) == 2, thisMonth = num(s(o, "add_time")) >= monthStart;
                total++;
                month += thisMonth ? 1 : 0;
                handle += Store.bucket(o) == 1 ? 1 : 0;
                cash += done ? num(s(o, "total_amount")) : 0;
                monthCash += done && thisMonth ? num(s(o, "total_amount")) : 0;
            }
            JsonObject d = new JsonObject();
            d.addProperty("total_cash", money(cash));
            d.addProperty("total_order", "" + total);
            d.addProperty("month_case", money(monthCash));
            d.addProperty("month_order", "" + month);
            d.addProperty("handle_num", "" + handle);
            return ok("", "data", d);
        });
        authed.put("user/mygoods", r -> {
            Map<String, JsonObject> used = new LinkedHashMap<>();
            for (JsonObject o : mine(r.user)) {
                for (JsonElement e : arr(o, "goods")) {
                    JsonObject g = e.getAsJsonObject(), u = used.get(s(g, "goods_id"));
                    if (u == null) {
                        u = new JsonObject();
                        u.addProperty("goods_id", s(g, "goods_id"));
                        u.addProperty("goods_name", s(g, "goods_name"));
                        u.addProperty("goods_price", s(g, "shop_price"));
                        used.put(s(g, "goods_id"), u);
                    }
                    u.addProperty("goods_num", i(u, "goods_num") + i(g, "goods_num"));
                }
            }
            JsonObject d = new JsonObject(), out = ok("", "data", d);
            JsonArray goods = new JsonArray();
            used.values().forEach(goods::add);
            d.add("goods", goods);
            return out;
        });
        authed.put("user/upload_lnglat", r -> {
            JsonObject o = st.orders.get(r.p("order_id"));
            if (o == null || !visible(r.user, o)) throw new Fail("订单不存在");
            o.addProperty("worker_lnglat", r.need("longitude") + "," + r.need("latitude"));
            return env(1, "");
        });
    }

    private List<JsonObject> mine(JsonObject user) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : st.orders.values()) if (o.has("worker_id") && i(o, "worker_id") == i(user, "user_id")) l.add(o);
        return l;
    }

    // ---- order/ (grabbing) ----

    private void grab() {
        authed.put("order/grabsV2", r -> {
            List<String> keys = new ArrayList<>(r.user.getAsJsonObject("workers").keySet());
            if (!r.p("worker_types").isEmpty()) keys.retainAll(List.of(r.p("worker_types").split(",")));
            double lat = num(r.p("lat")), lng = num(r.p("lng"));
            boolean byDistance = r.p("orderby").equals("distance") && !r.p("lat").isEmpty();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject o : st.orders.values()) {
                if (Store.grabbable(o) && keys.contains(Store.workerKey(i(o, "type_id")))) found.add(o);
            }
            found.sort(byDistance ? Comparator.comparingDouble(o -> distance(o, lat, lng))
                    : Comparator.comparingLong((JsonObject o) -> (long) num(s(o, "add_time"))).reversed());
            int page = Math.max(1, (int) num(r.p("page")));
            JsonArray out = new JsonArray();
            found.stream().skip((page - 1) * 20L).limit(20).forEach(out::add);
            return ok("", "data", out);
        });
        authed.put("order/grabdetail", r -> {
            JsonObject o = st.orders.get(r.p("order_id"));
            if (o == null || !Store.grabbable(o) && !visible(r.user, o)) throw new Fail("订单不存在");
            return ok("", "data", detail(o));
        });
        authed.put("order/grab", r -> {
            // The order is named by its order_sn and type_id.
            String sn = r.need("order_sn"), typeId = r.need("type_id");
            JsonObject o = null;
            for (JsonObject x : st.orders.values()) if (s(x, "order_sn").equals(sn) && String.valueOf(i(x, "type_id")).equals(typeId)) o = x;
            if (o == null) throw new Fail("订单不存在");
            int type = i(o, "type_id");
            if (Store.worker(r.user, Store.workerKey(type)) == null) throw new Fail("您还没有该类型订单的接单资格");
            JsonObject res = env(0, "");
            res.addProperty("status", 0);
            if (!Store.grabbable(o)) return res; // taken already: code 0 with an empty msg (the app's "grab failed" dialog)
            o.addProperty("worker_id", i(r.user, "user_id"));
            if (type == 99) o.addProperty(OS, 1);
            else if (type == 52) o.addProperty(OS, 2);
            o.addProperty(OP, type == 54 ? 3 : 2);
            Store.log(o, "电工已接单", now());
            res.addProperty("code", 1);
            res.addProperty("msg", "抢单成功");
            res.addProperty("status", 1);
            return res;
        });
    }

    private static double distance(JsonObject o, double lat, double lng) {
        String[] ll = s(o, "lnglat").split(",");
        if (ll.length < 2) return Double.MAX_VALUE;
        double dx = (num(ll[0]) - lng) * Math.cos(Math.toRadians(lat)), dy = num(ll[1]) - lat;
        return dx * dx + dy * dy;
    }

    // ---- user/ steps of an ordinary repair order (type 1) ----

    private void elec() {
        step("user/servicetime", 1, OP, at(2, 3, 4, 5, 7), 0, 0, "预约上门时间", (r, o) -> {
            o.addProperty("book_date", r.need("book_date"));
            if (i(o, OP) == 2) o.addProperty(OP, 3);
        });
        Mut place = (r, o) -> o.addProperty("worker_lnglat", r.need("longitude") + "," + r.need("latitude"));
        step("user/order_start", 1, OP, at(3), 4, 0, "电工已出发", place);
        step("user/gotoed", 1, OP, at(4), 5, 0, "电工已到达", place);
        step("user/begin", 1, OP, at(5), 7, 0, "开始作业", (r, o) -> {
            if (arr(o, "goods").size() == 0 && arr(o, "fees").size() == 0) throw new Fail("请先选择服务项目");
        });
        step("user/to_success", 1, OP, at(7), 10, 0, "作业完成，待支付", (r, o) -> o.addProperty("total_amount", Store.total(o)));
        step("user/servicegoods", 1, OP, at(5, 7), 0, 0, "更新服务费用", (r, o) -> {
            o.addProperty("elec_khh", r.need("elec_khh"));
            JsonArray goods = arr(o, "goods"), fees = arr(o, "fees");
            st.setNums(goods, r.json("nums"));
            for (Map.Entry<String, JsonElement> e : r.json("oldnums").entrySet()) {
                int n = (int) num(e.getValue().getAsString());
                for (int k = 0; k < goods.size(); k++) {
                    JsonObject g = goods.get(k).getAsJsonObject();
                    if (!s(g, "rec_id").equals(e.getKey())) continue;
                    if (n <= 0) goods.remove(k);
                    else g.addProperty("goods_num", n);
                    break;
                }
            }
            for (JsonElement f : jsonList(r, "fees")) {
                JsonObject fee = fee(f.getAsJsonObject());
                fee.addProperty("id", st.nextId());
                fees.add(fee);
            }
            for (JsonElement f : jsonList(r, "oldfees")) {
                for (JsonElement have : fees) {
                    if (i(have.getAsJsonObject(), "id") == i(f.getAsJsonObject(), "id")) {
                        fee(f.getAsJsonObject()).entrySet().forEach(e -> have.getAsJsonObject().add(e.getKey(), e.getValue()));
                    }
                }
            }
            o.addProperty("total_amount", Store.total(o));
        });
        authed.put("user/get_products", r -> ok("", "data", st.seed.get("products")));
        authed.put("user/get_payment", r -> {
            JsonObject o = toPay(r);
            return ok("", "code_url", new JsonPrimitive(st.base + "pay/qr/" + s(o, "order_sn") + ".png"));
        });
        authed.put("user/payment_order", r -> {
            JsonObject o = toPay(r), pay = new JsonObject();
            String nonce = st.token();
            long time = now();
            pay.addProperty("appid", s(st.seed, "wx_appid"));
            pay.addProperty("partnerid", s(st.seed, "wx_partnerid"));
            // prepayid, noncestr and sign are made up here: in WeChat Pay the prepay id comes from
            // its own order API, and sign is computed over these fields with the merchant key.
            pay.addProperty("prepayid", "wx" + time + s(o, "order_id"));
            pay.addProperty("package", "Sign=WXPay");
            pay.addProperty("noncestr", nonce.substring(0, 16));
            pay.addProperty("timestamp", "" + time);
            pay.addProperty("sign", nonce.substring(16).toUpperCase());
            return ok("", "result", pay);
        });
    }

    private static JsonArray jsonList(Req r, String k) {
        if (r.p(k).isEmpty()) return new JsonArray();
        try {
            return JsonParser.parseString(r.p(k)).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail("参数格式错误 " + k);
        }
    }

    private static JsonObject fee(JsonObject f) {
        JsonObject fee = new JsonObject();
        fee.addProperty("type_id", i(f, "type_id"));
        fee.addProperty("title", s(f, "title"));
        fee.addProperty("money", money(num(s(f, "money"))));
        return fee;
    }

    /** A type-1 order of the caller's that waits for the customer's payment. */
    private JsonObject toPay(Req r) {
        for (JsonObject o : st.orders.values()) {
            if (s(o, "order_sn").equals(r.need("order_sn")) && i(o, "type_id") == 1 && visible(r.user, o)) {
                if (i(o, OS) == 2) throw new Fail("订单已支付");
                if (i(o, OP) != 10 || i(o, OS) != 1) throw new Fail("订单尚未完工");
                return o;
            }
        }
        throw new Fail("订单不存在");
    }

    /** Only a test calls this: the customer paid. Each type a test pays moves on from its waiting-for-payment step. */
    void markPaid(String orderId) {
        JsonObject o = st.orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        int type = i(o, "type_id"), os = i(o, OS), op = i(o, OP);
        if (type == 1 && os == 1 && op == 10 || type == 50 && os == 1 && op == 15) o.addProperty(OS, 2);
        else if (type == 53 && op == 7) o.addProperty(OP, 9);
        else if (type == 54 && op == 5) o.addProperty(OP, 7);
        else if (type == 100 && os == 3) o.addProperty(OS, 4);
        else if (type == 52 && os == 11) o.addProperty(OS, 12);
        else throw new IllegalStateException("order " + orderId + " is not waiting for payment");
        if (type == 53 || type == 54) o.addProperty("transfer_state", 2);
        o.addProperty("paid", 1);
        Store.log(o, "客户已付款", now());
    }

    // ---- baodian/ (保电, type 50) ----

    private void baodian() {
        authed.put("baodian/get_goods", r -> ok("", "data", st.seed.get("baodian_goods")));
        authed.put("baodian/get_config", r -> ok("", "data", st.cfg.get("baodian")));
        step("baodian/confirm_kanca", 50, OP, at(2), 0, 0, "提交勘察结果", (r, o) -> {
            o.addProperty("baodian_kancan_note", r.p("baodian_kancan_note"));
            o.add("baodian_kancan_pics", urls(r.p("baodian_kancan_pics")));
            if (!r.p("state").equals("1")) {
                o.addProperty(OP, 3);
                o.addProperty(OS, 3);
                return;
            }
            JsonObject type = null;
            for (JsonElement t : st.cfg.getAsJsonObject("baodian").getAsJsonArray("baodian_types")) {
                if (s(t.getAsJsonObject(), "id").equals(r.need("baodian_type"))) type = t.getAsJsonObject();
            }
            if (type == null) throw new Fail("保电类型不存在");
            o.addProperty("baodian_type", r.p("baodian_type"));
            o.addProperty("baodian_type_txt", s(type, "name"));
            o.add("goods", st.setNums(new JsonArray(), r.json("goods_nums")));
            o.addProperty("total_amount", amount(r, o));
            String payName = "";
            for (JsonElement p : st.cfg.getAsJsonObject("baodian").getAsJsonArray("payments")) {
                boolean down = s(p.getAsJsonObject(), "value").equals("downPay");
                if (payName.isEmpty() && down == r.p("pay_code").equals("1")) payName = s(p.getAsJsonObject(), "txt");
            }
            o.addProperty("pay_code", r.p("pay_code"));
            o.addProperty("pay_name", payName);
            o.addProperty(OP, 8);
        });
        step("baodian/to_start", 50, OP, at(8), 10, 0, "开始保电", (r, o) -> o.addProperty("baodian_start", now()));
        step("baodian/to_end", 50, OP, at(10), 15, 0, "保电结束，待支付", (r, o) -> {
            long end = now();
            o.addProperty("baodian_end", end);
            o.addProperty("baodian_hour", Math.max(1, (int) Math.ceil((end - num(s(o, "baodian_start"))) / 3600.0)));
            st.setNums(arr(o, "goods"), r.json("nums"));
            o.addProperty("total_amount", amount(r, o));
            if (!r.p("pics").isEmpty()) o.add("pics2", urls(r.p("pics")));
        });
    }

    /** The 保电 order_amount, a plain number ("1,234.50" is refused, as a backend reading numbers would misread it); none = the goods' total. */
    private static String amount(Req r, JsonObject o) {
        if (r.p("order_amount").isEmpty()) return Store.total(o);
        if (!r.p("order_amount").matches("\\d+(\\.\\d+)?")) throw new Fail("金额格式错误");
        return money(num(r.p("order_amount")));
    }

    // ---- charge/ (充电桩安装, type 53) ----

    private void charge() {
        authed.put("charge/get_goods", r -> {
            own(r, 53);
            return ok("", "data", st.seed.get("charge_goods"));
        });
        step("charge/confirm_kanca", 53, OP, at(2), 0, 0, "提交勘察结果", (r, o) -> {
            o.addProperty("admin_note", r.p("admin_note"));
            o.addProperty("kancan_time", Store.date(now(), "yyyy-MM-dd HH:mm"));
            if (!r.p("state").equals("1")) {
                o.addProperty("check_state", 2);
                o.addProperty(OP, 3);
                o.addProperty(OS, 3);
                return;
            }
            o.addProperty("check_state", 1);
            for (String k : new String[]{"azfs", "dlfs", "dlly", "xhly", "xhqd", "ydzgl", "dgldq", "sddlqgg", "sdjxgg", "kccd", "dlgg"}) {
                if (r.params.containsKey(k)) o.addProperty(k, r.p(k));
            }
            if (r.params.containsKey("sftd")) o.addProperty("sftd", (int) num(r.p("sftd")));
            if (!r.p("charge_type").isEmpty()) o.addProperty("elec_bxlx", r.p("charge_type"));
            for (String k : new String[]{"pic_car", "pic_dyd", "pic_azwz", "pic_zx", "pic_sgfa"}) o.add(k, urls(r.p(k)));
            o.addProperty(OP, 6);
        });
        step("charge/confirm_htqd", 53, OP, at(6), 7, 0, "合同已签订，待付款", (r, o) -> {
            o.add("goods", st.setNums(new JsonArray(), r.json("nums")));
            o.add("pic_hetong", urls(r.p("pics")));
            o.addProperty("total_amount", Store.total(o));
        });
        step("charge/upload_payment", 53, OP, at(7), 0, 0, "上传付款凭证", this::transfer);
        step("charge/begin_work", 53, OP, at(9), 10, 0, "开始施工", (r, o) -> o.add("pic_sg", urls(r.p("pics"))));
        step("charge/success_work", 53, OP, at(10), 11, 0, "施工完成", (r, o) -> o.add("pic_sgwc", urls(r.p("pics"))));
        step("charge/check_work", 53, OP, at(11), 12, 0, "竣工验收完成", (r, o) -> {
            o.add("pic_jg", urls(r.p("pics")));
            o.addProperty(OS, 4);
        });
    }

    /** A payment proof: stays unpaid until the payment is confirmed (markPaid). */
    private void transfer(Req r, JsonObject o) {
        JsonArray pics = urls(r.p("pics").isEmpty() ? r.p("pic") : r.p("pics"));
        if (pics.size() == 0) throw new Fail("请上传付款凭证");
        if (i(o, "type_id") == 99) o.addProperty("transfer_pic", pics.get(0).getAsString());
        else o.add("transfer_pic", pics);
        o.addProperty("transfer_state", 1);
        o.addProperty("transfer_note", "");
    }

    // ---- checks/ (电力检修, type 54) ----

    private void checks() {
        authed.put("checks/get_goods", r -> {
            own(r, 54);
            return ok("", "data", st.seed.get("checks_goods"));
        });
        step("checks/confirm_kanca", 54, OP, at(3), 4, 0, "提交勘察结果", (r, o) -> {
            o.addProperty("power", r.need("power"));
            o.addProperty("elec_bxlx", r.p("power"));
            o.add("baodian_kancan_pics", urls(r.p("pics")));
        });
        step("checks/confirm_add", 54, OP, at(4), 5, 0, "确认检修项目，待付款", (r, o) -> {
            o.add("goods", st.setNums(new JsonArray(), r.json("nums")));
            String amount = r.p("order_amount").isEmpty() ? Store.total(o) : money(num(r.p("order_amount")));
            o.addProperty("order_amount", amount);
            o.addProperty("total_amount", amount);
        });
        step("checks/upload_payment", 54, OP, at(5), 0, 0, "上传付款凭证", this::transfer);
        step("checks/begin_work", 54, OP, at(7), 8, 0, "开始施工", (r, o) -> o.add("pics1", urls(r.p("pics"))));
        step("checks/success_work", 54, OP, at(8), 9, 0, "施工完成", (r, o) -> {
            o.add("pics2", urls(r.p("pics")));
            o.add("baogao", urls(r.p("pics2")));
            o.addProperty(OS, 4);
        });
        step("checks/to_cancel", 54, OP, at(1, 2, 3, 4, 5), 20, 0, "电工撤单", (r, o) -> {
            o.addProperty("admin_note", r.p("admin_note"));
            o.addProperty(OS, 3);
        });
    }

    // ---- Yearorder/ (代运维, type 99) ----

    private void year() {
        step("Yearorder/confirm_kanca", 99, OS, at(1), 2, 0, "提交勘察结果，待付款", (r, o) -> {
            JsonObject cfg = st.cfg.getAsJsonObject("yearorder");
            String years = r.need("years"), label = s(cfg.getAsJsonObject("years"), years);
            if (label.isEmpty()) throw new Fail("请选择服务年限");
            String price = s(cfg.getAsJsonObject("year_prices"), years);
            double power = num(r.need("power"));
            o.addProperty("power", r.p("power"));
            o.addProperty("years", years);
            o.addProperty("price", price);
            o.addProperty("pay_type", r.need("pay_type"));
            if (!r.p("khh").isEmpty()) o.addProperty("khh", r.p("khh"));
            String amount = r.p("order_amount").isEmpty() ? money(power * num(price)) : money(num(r.p("order_amount")));
            o.addProperty("order_amount", amount);
            o.addProperty("total_amount", amount);
            Calendar c = Calendar.getInstance();
            o.addProperty("date_start", Store.date(c.getTimeInMillis() / 1000, "yyyy-MM-dd"));
            String n = label.replaceAll("\\D", "");
            c.add(Calendar.YEAR, n.isEmpty() ? Integer.parseInt(years) + 1 : Integer.parseInt(n));
            o.addProperty("date_end", Store.date(c.getTimeInMillis() / 1000, "yyyy-MM-dd"));
        });
        step("Yearorder/confirm_payment", 99, OS, at(2), 3, 0, "上传付款凭证", this::transfer);
        step("Yearorder/confirm_report", 99, OS, at(4), 5, 0, "上传运维报告", (r, o) -> {
            JsonObject pdf = new JsonObject();
            pdf.addProperty("pdfs", r.need("pdf"));
            pdf.addProperty("create_time", now());
            arr(o, "pdfs").add(pdf);
        });
    }

    // ---- OrderMeter/ (电表租赁, type 100) ----

    private void meter() {
        authed.put("OrderMeter/get_meters", r -> {
            JsonArray free = new JsonArray();
            for (JsonObject m : st.meters.values()) {
                if (!m.has("order_id")) {
                    JsonObject f = new JsonObject();
                    f.addProperty("id", s(m, "id"));
                    f.addProperty("sn", s(m, "sn"));
                    free.add(f);
                }
            }
            return ok("", "data", free);
        });
        step("OrderMeter/confirm_kanca", 100, OS, at(1), 0, 0, "提交勘察结果", (r, o) -> {
            int status = (int) num(r.need("kacan_status"));
            if (status != 1 && r.p("kanca_note").isEmpty()) throw new Fail("请填写勘察说明");
            o.addProperty("kacan_status", status);
            o.addProperty("kanca_note", r.p("kanca_note"));
            o.addProperty("kanca_time", now());
            o.addProperty(OS, status == 1 ? 3 : 2);
        });
        step("OrderMeter/begin_rent", 100, OS, at(4), 5, 0, "电表已安装，开始租赁", (r, o) -> {
            JsonObject m = st.meters.get(r.need("meter_id"));
            if (m == null || m.has("order_id")) throw new Fail("电表不可用");
            o.addProperty("number_start", r.need("number_start"));
            m.addProperty("order_id", s(o, "order_id"));
            JsonObject info = new JsonObject();
            info.addProperty("id", s(m, "id"));
            info.addProperty("sn", s(m, "sn"));
            o.add("meter_info", info);
            o.addProperty("pic_start", r.p("pic_start"));
            o.addProperty("install_time", "" + now());
            Calendar c = Calendar.getInstance();
            o.addProperty("date_start", Store.date(c.getTimeInMillis() / 1000, "yyyy-MM-dd"));
            c.add(Calendar.MONTH, Math.max(1, i(o, "months")));
            o.addProperty("date_end", Store.date(c.getTimeInMillis() / 1000, "yyyy-MM-dd"));
        });
        step("OrderMeter/rent_end", 100, OS, at(8, 9), 10, 0, "电表已拆除，租赁结束", (r, o) -> {
            JsonObject info = o.getAsJsonObject("meter_info");
            if (info == null || !s(info, "id").equals(r.need("meter_id"))) throw new Fail("电表与订单不符");
            o.addProperty("number_end", r.need("number_end"));
            o.addProperty("pic_cai", r.p("pic_cai"));
            o.addProperty("uninstall_time", "" + now());
            JsonObject m = st.meters.get(s(info, "id"));
            if (m != null) m.remove("order_id");
        });
    }

    // ---- Yekuo/ (电力业扩, type 52); the last int before the note is the 业扩 role allowed to act ----

    private void yekuo() {
        step("Yekuo/post_kanca", 52, OS, at(2), 3, 2, "提交查勘", (r, o) -> {
            o.addProperty("report_worker", r.need("report_worker"));
            o.add("report_kcd", urls(r.p("report_kcd")));
            o.addProperty("report_gdfa", r.p("report_gdfa"));
            o.add("report_sjct", urls(r.p("report_sjct")));
            o.addProperty("report_time", Store.date(now(), "yyyy-MM-dd HH:mm"));
            o.addProperty("check_state", 0);
            o.addProperty("check_reason", "");
        });
        step("Yekuo/confirm_kanca", 52, OS, at(3), 0, 3, "查勘审核", (r, o) -> {
            int state = (int) num(r.need("check_state"));
            o.addProperty("check_state", state);
            o.addProperty("check_reason", r.p("check_reason"));
            o.addProperty(OS, state == 1 ? 4 : 2);
        });
        // The plan comes under the survey photo's key, report_gdfa; the detail shows it as report_gdfa_zs.
        step("Yekuo/upload_gdfa", 52, OS, at(4), 5, 2, "上传供电方案", (r, o) -> o.addProperty("report_gdfa_zs", r.need("report_gdfa")));
        step("Yekuo/set_sjry", 52, OS, at(5), 6, 8, "分配设计人员", (r, o) -> {
            JsonObject w = pickStaff(r.need("worker_id"), 7);
            o.addProperty("worker_sjry", s(w, "truename"));
            o.addProperty("worker_sjry_id", s(w, "operator_id"));
        });
        step("Yekuo/post_sjt", 52, OS, at(6), 7, 7, "上传设计方案", (r, o) -> {
            o.addProperty("sheji_pic", r.need("sheji_pic"));
            o.addProperty("sheji_time", Store.date(now(), "yyyy-MM-dd HH:mm"));
            o.addProperty("confirm_pic_state", 0);
        });
        step("Yekuo/confirm_sjfa", 52, OS, at(7), 0, 4, "设计方案审核", (r, o) -> {
            int state = (int) num(r.need("check_state"));
            o.addProperty("confirm_pic_state", state);
            o.addProperty("reason_sjfa", r.p("check_reason"));
            o.addProperty(OS, state == 1 ? 10 : 6);
        });
        step("Yekuo/confirm_htqd", 52, OS, at(10), 11, 10, "合同已签订，待付款", (r, o) -> {
            o.addProperty("pay_money", money(num(r.need("pay_money"))));
            o.add("hetong_pic", urls(r.p("pics")));
        });
        step("Yekuo/upload_payment", 52, OS, at(11), 0, 10, "上传收款凭证", (r, o) -> {
            JsonObject pay = new JsonObject();
            pay.addProperty("create_time", Store.date(now(), "yyyy-MM-dd HH:mm"));
            pay.addProperty("money", money(num(r.need("money"))));
            pay.addProperty("pics", r.p("pic"));
            arr(o, "money_list").add(pay);
        });
        step("Yekuo/set_fzr", 52, OS, at(12), 13, 8, "分配项目负责人", (r, o) -> {
            JsonObject w = pickStaff(r.need("worker_id"), 9);
            o.addProperty("worker_fzr", s(w, "truename"));
            o.addProperty("worker_fzr_id", s(w, "operator_id"));
        });
        step("Yekuo/confirm_zzss", 52, OS, at(13), 14, 9, "组织实施", (r, o) -> {
            o.add("sg_clmx", urls(r.p("pics")));
            o.addProperty("sg_time", Store.date(now(), "yyyy-MM-dd HH:mm"));
        });
        step("Yekuo/post_clzb", 52, OS, at(14), 15, 9, "物资准备", (r, o) -> {
            JsonObject p = new JsonObject();
            p.add("pic_dlj", urls(r.p("pics")));
            p.add("pic_tjjc", urls(r.p("pics2")));
            o.add("pic_clzb", p);
        });
        step("Yekuo/order_begin", 52, OS, at(15), 16, 9, "项目开工", (r, o) -> {
            JsonObject p = new JsonObject();
            p.add("pic_dlj", new JsonArray());
            p.add("pic_tjjc", urls(r.p("pics")));
            o.add("pic_byqjw", p);
        });
        step("Yekuo/confirm_zjys", 52, OS, at(16), 17, 9, "中间验收", (r, o) -> o.add("jgys_pic", urls(r.p("pics"))));
        step("Yekuo/confirm_jgys", 52, OS, at(17), 18, 9, "竣工验收", (r, o) -> o.add("dahuo_pic", urls(r.p("pics"))));
        step("Yekuo/post_sdfa", 52, OS, at(18, 19), 19, 9, "确认送电计划", (r, o) -> o.addProperty("songdian_time", r.need("songdian_time")));
        step("Yekuo/order_success", 52, OS, at(19), 20, 9, "项目已送电", (r, o) -> o.add("sg_gzp", urls(r.p("pics"))));
    }
}
