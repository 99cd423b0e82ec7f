// Stand-in for the app's backend, for tests and tries: all its data lives in memory here.
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Users, cars, coupons, orders, recharge orders and payment records, plus the logic of every app
 * call ({@link #call}). The public methods below {@code call} stand for another program (the
 * washer's side and wallet top-up); they are not reachable over HTTP.
 */
public class Store {
    /** The reply envelope {"code","msg","data"}: 1 success, 2 not logged in, 0 failure. */
    public record Reply(int code, String msg, Object data) {}

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[][] BRANDS = {
        {"奥迪", "A4L", "A6L", "Q5L"}, {"宝马", "3系", "5系", "X3"}, {"奔驰", "C级", "E级", "GLC"},
        {"比亚迪", "汉", "唐", "秦PLUS"}, {"大众", "朗逸", "帕萨特", "途观L"}, {"丰田", "卡罗拉", "凯美瑞"},
        {"本田", "思域", "雅阁", "CR-V"}, {"吉利", "星瑞", "博越"}, {"长城", "哈弗H6", "坦克300"},
        {"4S精选", "精选轿车", "精选SUV"}};
    private static final List<Item> ITEMS = List.of(new Item("1", "标准洗车", money("25")),
        new Item("2", "精致洗车", money("45")), new Item("3", "内饰清洁", money("60")), new Item("4", "打蜡", money("80")));
    private static final List<Pack> PACKS = List.of(new Pack("1", money("100"), money("10"), "充100送10"),
        new Pack("2", money("200"), money("30"), "充200送30"), new Pack("3", money("500"), money("0"), ""));

    private record Item(String id, String title, BigDecimal price) {}
    private record Pack(String id, BigDecimal price, BigDecimal give, String remark) {}
    private record Payment(String uid, BigDecimal amount, String payName, String time, String osn) {}
    private static final class User { String uid, pwd, mobile, name = ""; BigDecimal wallet = BigDecimal.ZERO; }
    private static final class Car { String id, uid, plate, brand, model, color, brandId, modelId; }
    private static final class Coupon { String id, uid, title, business, endDate; BigDecimal price; boolean used; }
    private static final class Charge { String id, uid, osn, mobile, payName; BigDecimal amount; }
    private static final class Order {
        String id, uid, osn, itemName, carId, time, address, contacts, mobile, lat, lng, cdate, state = "0";
        String picBegin = "", picAfter = "", comment, stars;
        List<String> couponIds;
        BigDecimal amount, due;
        final List<Map<String, Object>> timeline = new ArrayList<>();
    }

    private final Random rnd = new SecureRandom();
    private int seq = 1000;
    private final Map<String, String> pendingCodes = new HashMap<>(), lastCodes = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>(); // by Uid
    private final Map<String, Car> cars = new LinkedHashMap<>();
    private final Map<String, Coupon> coupons = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Charge> charges = new LinkedHashMap<>();
    private final List<Payment> payments = new ArrayList<>();

    /** Calls answered without a login check; the value may be a Reply or a raw JSON object. */
    private final Map<String, Function<Map<String, String>, Object>> open = Map.of(
        "Account/SendMsg", f -> sendMsg(p(f, "aliceusername")),
        "Account/Login", this::login,
        "OrdersAlipay/Pay", f -> alipay(p(f, "oid"), false),
        "Alipay/Pay", f -> alipay(p(f, "oid"), true),
        "OrderWeiXinPay/Pay", f -> weixin(p(f, "oid"), false),
        "WeiXinPay/Pay", f -> weixin(p(f, "oid"), true));

    /** Calls that need uid + encryptpassword of a user. */
    private final Map<String, BiFunction<User, Map<String, String>, Reply>> authed = Map.ofEntries(
        Map.entry("Users/GetUserInfo", (u, f) -> ok(null, userInfo(u))),
        Map.entry("Users/EditUserInfo", this::rename),
        Map.entry("Orders/GetCarList", (u, f) -> ok(null, cars.values().stream()
            .filter(c -> c.uid.equals(u.uid)).map(Store::carJson).toList())),
        Map.entry("Orders/CarAdd", (u, f) -> saveCar(u, f, new Car())),
        Map.entry("Orders/CarEdit", (u, f) -> {
            Car c = cars.get(p(f, "aliceid"));
            return c == null || !c.uid.equals(u.uid) ? fail("车辆不存在") : saveCar(u, f, c);
        }),
        Map.entry("Orders/CarDelete", (u, f) -> {
            Car c = cars.get(p(f, "aliceid"));
            if (c == null || !c.uid.equals(u.uid)) return fail("车辆不存在");
            cars.remove(c.id);
            return ok("删除成功", null);
        }),
        Map.entry("Orders/GetCarModelList", (u, f) -> ok(null, brands())),
        Map.entry("Orders/OrderItems", (u, f) -> ok(null, ITEMS.stream()
            .map(i -> obj("ID", i.id, "Title", i.title, "Price", fmt(i.price))).toList())),
        Map.entry("Users/CouponsList", (u, f) -> ok(null, obj("CouponsList", unusedCoupons(u).stream()
            .map(c -> obj("ID", c.id, "Title", c.title, "Business", c.business, "EndDate", c.endDate,
                "Price", fmt(c.price))).toList()))),
        Map.entry("Orders/SubmitOrder", this::submit),
        Map.entry("Orders/PayOrder", this::pay),
        Map.entry("Orders/OrderList", this::orderList),
        Map.entry("Orders/Cancel", this::cancel),
        Map.entry("Orders/OrderDel", (u, f) -> {
            Order o = own(u, p(f, "aliceoid"));
            if (o == null || !o.state.equals("90")) return fail("该订单不能删除");
            orders.remove(o.id);
            return ok("删除成功", null);
        }),
        Map.entry("Orders/OrderDetail", (u, f) -> {
            Order o = own(u, p(f, "aliceoid"));
            if (o == null) return fail("订单不存在");
            List<Map<String, Object>> line = new ArrayList<>(o.timeline);
            Collections.reverse(line);
            return ok(null, obj("Osn", o.osn, "UserActionsList", line, "PicBegin", o.picBegin, "PicAfter", o.picAfter));
        }),
        Map.entry("Orders/Reviews", this::review),
        Map.entry("Orders/ChargeTypeList", (u, f) -> ok(null, PACKS.stream().map(k -> obj("ID", k.id,
            "Price", fmt(k.price), "GivePrice", fmt(k.give), "Remark", k.remark)).toList())),
        Map.entry("Orders/AddChargeOrder", this::addCharge),
        Map.entry("Users/AdminOrdersList", (u, f) -> {
            List<Object> list = new ArrayList<>();
            for (int i = payments.size() - 1; i >= 0; i--) {
                Payment r = payments.get(i);
                if (r.uid.equals(u.uid)) list.add(obj("OrderAmount", fmt(r.amount), "PayName", r.payName,
                    "PayTime", r.time, "Osn", r.osn));
            }
            return ok(null, list);
        }));

    /**
     * Answers the app call named by the path under /app/ (e.g. "Orders/GetCarList") with a
     * {@link Reply} or, for the WeChat calls, a raw JSON object; null when there is no such call.
     */
    public synchronized Object call(String name, Map<String, String> form) {
        Function<Map<String, String>, Object> o = open.get(name);
        if (o != null) return o.apply(form);
        BiFunction<User, Map<String, String>, Reply> a = authed.get(name);
        if (a == null) return null;
        User u = users.get(p(form, "uid"));
        return u == null || !u.pwd.equals(p(form, "encryptpassword")) ? new Reply(2, "请先登录", null) : a.apply(u, form);
    }

    // ---- account ----

    private Reply sendMsg(String phone) {
        if (!phone.matches("^1[3-9]\\d{9}$")) return fail("手机号码格式不正确");
        int digits = 4 + rnd.nextInt(3), low = (int) Math.pow(10, digits - 1);
        String code = String.valueOf(low + rnd.nextInt(9 * low));
        pendingCodes.put(phone, code);
        lastCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok("验证码已发送", null);
    }

    private Reply login(Map<String, String> f) {
        String phone = p(f, "aliceusername"), code = p(f, "alicecode");
        if (code.isEmpty() || !code.equals(pendingCodes.get(phone))) return fail("验证码错误");
        pendingCodes.remove(phone);
        User u = users.values().stream().filter(x -> x.mobile.equals(phone)).findFirst().orElse(null);
        if (u == null) {
            u = new User();
            do u.uid = String.valueOf(100000 + rnd.nextInt(900000)); while (users.containsKey(u.uid));
            u.pwd = hex("MD5", phone + rnd.nextLong());
            u.mobile = phone;
            users.put(u.uid, u);
            String end = LocalDateTime.now().plusDays(30).withNano(0).format(ISO);
            addCoupon(u, "洗车立减10元", "城西洗车站", "10", end);
            addCoupon(u, "洗车立减5元", "城西洗车站", "5", end);
            addCoupon(u, "美容代金券20元", "城东汽车美容", "20", end);
        }
        return ok("登录成功", userInfo(u));
    }

    private void addCoupon(User u, String title, String business, String price, String end) {
        Coupon c = new Coupon();
        c.id = nextId(); c.uid = u.uid; c.title = title; c.business = business; c.price = money(price); c.endDate = end;
        coupons.put(c.id, c);
    }

    private Reply rename(User u, Map<String, String> f) {
        if (p(f, "aliceusername").isEmpty()) return fail("昵称不能为空");
        u.name = p(f, "aliceusername");
        return ok("修改成功", null);
    }

    private Map<String, Object> userInfo(User u) {
        return obj("Uid", u.uid, "EncryptPassword", u.pwd, "UserName", u.name, "Mobile", u.mobile,
            "WalletMoney", fmt(u.wallet), "CouponCount", String.valueOf(unusedCoupons(u).size()));
    }

    private List<Coupon> unusedCoupons(User u) {
        return coupons.values().stream().filter(c -> c.uid.equals(u.uid) && !c.used).toList();
    }

    // ---- cars ----

    private Reply saveCar(User u, Map<String, String> f, Car c) {
        if (p(f, "aliceplate").isEmpty()) return fail("请输入车牌号");
        boolean added = c.id == null;
        if (added) { c.id = nextId(); c.uid = u.uid; }
        c.plate = p(f, "aliceplate"); c.brand = p(f, "alicebrand"); c.model = p(f, "alicemodel");
        c.color = p(f, "alicecolor"); c.brandId = p(f, "alicebrandid"); c.modelId = p(f, "alicemodelid");
        cars.put(c.id, c);
        return ok(added ? "添加成功" : "修改成功", c.id);
    }

    private static Map<String, Object> carJson(Car c) {
        return obj("ID", c.id, "Plate", c.plate, "BrandShow", (c.brand + " " + c.model).trim(), "Color", c.color,
            "BrandID", c.brandId, "ModelID", c.modelId);
    }

    private static List<Object> brands() {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < BRANDS.length; i++) {
            List<Object> models = new ArrayList<>();
            for (int j = 1; j < BRANDS[i].length; j++) models.add(obj("Id", String.valueOf((i + 1) * 100 + j), "Name", BRANDS[i][j]));
            list.add(obj("Id", String.valueOf(i + 1), "Name", BRANDS[i][0], "Models", models));
        }
        return list;
    }

    // ---- wash orders ----

    private Reply submit(User u, Map<String, String> f) {
        List<Item> items = new ArrayList<>();
        for (String id : split(p(f, "aliceserveid"))) {
            Item it = ITEMS.stream().filter(i -> i.id.equals(id)).findFirst().orElse(null);
            if (it == null) return fail("服务项目不存在");
            items.add(it);
        }
        if (items.isEmpty()) return fail("请选择服务项目");
        Car car = cars.get(p(f, "alicecarid"));
        if (car == null || !car.uid.equals(u.uid)) return fail("请选择您的车辆");
        List<String> couponIds = split(p(f, "alicecouponid"));
        Set<String> businesses = new HashSet<>();
        BigDecimal off = BigDecimal.ZERO;
        for (String id : couponIds) {
            Coupon c = coupons.get(id);
            if (c == null || !c.uid.equals(u.uid) || c.used) return fail("优惠券不可用");
            if (!businesses.add(c.business)) return fail("同一商家的优惠券只能使用一张");
            off = off.add(c.price);
        }
        Order o = new Order();
        o.id = nextId(); o.uid = u.uid; o.osn = osn("XC", o.id); o.cdate = now(); o.carId = car.id;
        o.itemName = items.stream().map(Item::title).collect(Collectors.joining("+"));
        o.amount = items.stream().map(Item::price).reduce(BigDecimal.ZERO, BigDecimal::add);
        o.due = o.amount.subtract(off).max(BigDecimal.ZERO);
        o.couponIds = couponIds; o.time = p(f, "alicetime"); o.address = p(f, "aliceaddress");
        o.contacts = p(f, "alicecontacts"); o.mobile = p(f, "alicemobile");
        o.lat = p(f, "alicelatitude"); o.lng = p(f, "alicelongitude");
        orders.put(o.id, o);
        event(o, "订单已提交");
        return ok("提交成功", o.id);
    }

    private Reply pay(User u, Map<String, String> f) {
        Order o = own(u, p(f, "aliceoid"));
        if (o == null) return fail("订单不存在");
        if (!p(f, "PayType").equals("10")) return fail("暂不支持该支付方式");
        if (!o.state.equals("0")) return fail("该订单不能支付");
        if (o.couponIds.stream().anyMatch(id -> coupons.get(id).used)) return fail("优惠券已被使用，请重新下单");
        if (u.wallet.compareTo(o.due) < 0) return fail("钱包余额不足");
        u.wallet = u.wallet.subtract(o.due);
        o.couponIds.forEach(id -> coupons.get(id).used = true);
        o.state = "10";
        payments.add(new Payment(u.uid, o.due, "钱包", now(), o.osn));
        event(o, "订单已支付");
        return ok("支付成功", null);
    }

    private Reply orderList(User u, Map<String, String> f) {
        String state = p(f, "orderstate");
        int page;
        try { page = Math.max(1, Integer.parseInt(p(f, "page"))); } catch (NumberFormatException e) { page = 1; }
        List<Order> mine = orders.values().stream()
            .filter(o -> o.uid.equals(u.uid) && (state.isEmpty() || o.state.equals(state)))
            .collect(Collectors.toCollection(ArrayList::new));
        Collections.reverse(mine);
        return ok(null, mine.stream().skip((page - 1) * 10L).limit(10).map(o -> obj("ID", o.id, "CDate", o.cdate,
            "ItemName", o.itemName, "Osn", o.osn, "OrderState", o.state)).toList());
    }

    private Reply cancel(User u, Map<String, String> f) {
        Order o = own(u, p(f, "aliceoid"));
        if (o == null || !(o.state.equals("0") || o.state.equals("10"))) return fail("该订单不能取消");
        if (o.state.equals("10")) { // paid from the wallet: money and coupons go back
            u.wallet = u.wallet.add(o.due);
            o.couponIds.forEach(id -> coupons.get(id).used = false);
            payments.add(new Payment(u.uid, o.due, "退款到钱包", now(), o.osn));
        }
        o.state = "90";
        event(o, "订单已取消");
        return ok("取消成功", null);
    }

    private Reply review(User u, Map<String, String> f) {
        Order o = own(u, p(f, "aliceoid"));
        if (o == null || !o.state.equals("70")) return fail("订单未完成，不能评价");
        if (o.comment != null) return fail("该订单已评价");
        o.comment = p(f, "alicecomment");
        o.stars = p(f, "attitudestar") + "," + p(f, "sevicestar") + "," + p(f, "speedstar");
        event(o, "已评价");
        return ok("评价成功", null);
    }

    private Order own(User u, String oid) {
        Order o = orders.get(oid);
        return o != null && o.uid.equals(u.uid) ? o : null;
    }

    // ---- recharge and the pay SDK order strings ----

    private Reply addCharge(User u, Map<String, String> f) {
        String type = p(f, "alicetypeid");
        BigDecimal amount;
        if (type.equals("999")) {
            try { amount = money(p(f, "aliceprice")); } catch (NumberFormatException e) { return fail("请输入正确的金额"); }
        } else {
            amount = PACKS.stream().filter(k -> k.id.equals(type)).map(Pack::price).findFirst().orElse(null);
            if (amount == null) return fail("充值套餐不存在");
        }
        if (amount.signum() <= 0) return fail("请输入正确的金额");
        Charge c = new Charge();
        c.id = nextId(); c.uid = u.uid; c.osn = osn("CZ", c.id); c.amount = amount;
        c.payName = p(f, "alicepayname"); c.mobile = p(f, "alicemobile");
        charges.put(c.id, c);
        return ok("提交成功", c.id);
    }

    /** {Osn, amount, subject} of a wash order or a recharge order, or null. */
    private String[] trade(String oid, boolean recharge) {
        if (recharge) {
            Charge c = charges.get(oid);
            return c == null ? null : new String[] {c.osn, fmt(c.amount), "钱包充值"};
        }
        Order o = orders.get(oid);
        return o == null ? null : new String[] {o.osn, fmt(o.due), "洗车服务-" + o.itemName};
    }

    private Reply alipay(String oid, boolean recharge) {
        String[] t = trade(oid, recharge);
        if (t == null) return fail("订单不存在");
        Map<String, String> p = new TreeMap<>(Map.of("app_id", "2021000000000000", "charset", "utf-8",
            "method", "alipay.trade.app.pay", "sign_type", "RSA2", "version", "1.0",
            "timestamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
            "biz_content", "{\"out_trade_no\":\"" + t[0] + "\",\"total_amount\":\"" + t[1] + "\",\"subject\":\"" + t[2] + "\"}"));
        String unsigned = p.entrySet().stream().map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
            .collect(Collectors.joining("&"));
        // Alipay's app payment service expects sign to be an RSA2 signature: a SHA256withRSA
        // signature made with the merchant's private key and Base64-encoded. Here sign is only the
        // hex SHA-256 digest of the unsigned string, with no key involved, even though sign_type
        // still says RSA2.
        return ok(null, unsigned + "&sign=" + hex("SHA-256", unsigned));
    }

    private Map<String, Object> weixin(String oid, boolean recharge) {
        String[] t = trade(oid, recharge);
        if (t == null) return obj("code", 0, "msg", "订单不存在");
        // WeChat Pay issues the prepayid from its own order call. Here no call is made: the
        // prepayid is "wx" plus the first 30 hex characters of a SHA-256 digest of the order
        // number and amount, so the same order and amount always give the same prepayid.
        Map<String, Object> m = obj("appid", "wx0000000000000000", "partnerid", "1900000000",
            "prepayid", "wx" + hex("SHA-256", t[0] + t[1]).substring(0, 30), "package", "Sign=WXPay",
            "noncestr", hex("MD5", t[0] + rnd.nextLong()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        String unsigned = new TreeMap<>(m).entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
            .collect(Collectors.joining("&"));
        // WeChat Pay signs this sorted string with the merchant's own API key. Here the key is a
        // fixed value written into the code.
        m.put("sign", hex("MD5", unsigned + "&key=stand-in").toUpperCase());
        return m;
    }

    // ---- the other program's side: washer and wallet top-up (not over HTTP) ----

    /** The last SMS code sent to this phone, or null. */
    public synchronized String lastCode(String phone) { return lastCodes.get(phone); }

    /** A washer takes the paid order (state 10 -> 30). */
    public synchronized void dispatch(String orderId) { move(orderId, "10", "30", "洗车工已接单"); }

    /** The washer starts (30 -> 50). */
    public synchronized void startWash(String orderId) { move(orderId, "30", "50", "开始洗车"); }

    /** The washer finishes (50 -> 70) and uploads before/after photos. */
    public synchronized void finish(String orderId) {
        Order o = move(orderId, "50", "70", "洗车完成");
        o.picBegin = "/upload/before1.jpg,/upload/before2.jpg";
        o.picAfter = "/upload/after1.jpg";
    }

    /** Adds money to the wallet of the user with this mobile, with a payment record. */
    public synchronized void topUp(String mobile, double amount) {
        User u = users.values().stream().filter(x -> x.mobile.equals(mobile)).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("no user with mobile " + mobile));
        if (!(amount > 0)) throw new IllegalArgumentException("amount must be positive");
        BigDecimal a = BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP);
        u.wallet = u.wallet.add(a);
        payments.add(new Payment(u.uid, a, "钱包充值", now(), osn("CZ", nextId())));
    }

    public synchronized String orderState(String orderId) { return order(orderId).state; }
    public synchronized String comment(String orderId) { return order(orderId).comment; }
    /** "attitude,service,speed" stars of the review, or null. */
    public synchronized String stars(String orderId) { return order(orderId).stars; }
    public synchronized String walletMoney(String mobile) {
        return users.values().stream().filter(x -> x.mobile.equals(mobile)).map(x -> fmt(x.wallet)).findFirst().orElse(null);
    }

    private Order order(String id) {
        Order o = orders.get(id);
        if (o == null) throw new IllegalArgumentException("no order " + id);
        return o;
    }

    private Order move(String id, String from, String to, String what) {
        Order o = order(id);
        if (!o.state.equals(from)) throw new IllegalStateException("order " + id + " is in state " + o.state + ", not " + from);
        o.state = to;
        event(o, what);
        return o;
    }

    // ---- helpers ----

    private void event(Order o, String what) { o.timeline.add(obj("ActionDes", what, "ActionTime", now())); }
    private String nextId() { return String.valueOf(++seq); }
    private static String osn(String prefix, String id) {
        return prefix + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + id;
    }
    private static String now() { return LocalDateTime.now().withNano(0).format(ISO); }
    private static BigDecimal money(String s) { return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP); }
    private static String fmt(BigDecimal b) { return b.setScale(2, RoundingMode.HALF_UP).toPlainString(); }
    private static String p(Map<String, String> f, String k) { return f.getOrDefault(k, "").trim(); }
    private static Reply ok(String msg, Object data) { return new Reply(1, msg == null ? "" : msg, data); }
    private static Reply fail(String msg) { return new Reply(0, msg, null); }

    private static List<String> split(String s) {
        return Arrays.stream(s.split(",")).map(String::trim).filter(x -> !x.isEmpty()).toList();
    }

    /** An ordered JSON object from key, value, key, value... */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String hex(String algorithm, String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
