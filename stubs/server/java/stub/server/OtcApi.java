// Stand-in for the exchange server (which can't be had here): the OTC/C2C calls
// (trade settings, the merchants' ads, quick trade, orders and their life, appeals, payment
// methods) and the image uploads of the real-name and appeal screens. The seeded merchants are the other side of
// every order; what they do is played by the stand-in-only requests /stub/otc/pay,
// /stub/otc/release and /stub/otc/cancel.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;

class OtcApi {

    /** Order statuses: waiting for payment, paid, completed, cancelled, under appeal. */
    static final int WAITING = 0, PAID = 1, DONE = 2, CANCELLED = 3, APPEAL = 4;
    /** An order not paid within 20 minutes is cancelled (the client counts the same window down). */
    static final long PAY_WINDOW = 20 * 60 * 1000L;
    static final String[] PAY_NAMES = {"Bank card", "WeChat", "Alipay"};

    /** A merchant's ad, as seeded; type 0 the merchant sells (the user buys), 1 the merchant buys. */
    static class Ad {
        int id;
        int uid;
        int coinId;
        int currency;
        int type;
        BigDecimal price;
        BigDecimal amount;
        /** Order limits in fiat. */
        BigDecimal min;
        BigDecimal max;
        int[] payTypes;
        String remark;
        boolean c2c;
        boolean live = true;
        /** Coin not yet locked by an order nor sold. */
        BigDecimal left;
        BigDecimal locked = BigDecimal.ZERO;
        BigDecimal sold = BigDecimal.ZERO;
        int soldCount;
        long time;
    }

    static class Merchant {
        int uid;
        int completionRate;
        int trades;
        List<Payment> payments;
        List<Ad> ads;
    }

    /** A payment method: payId 0 bank card, 1 WeChat, 2 Alipay; qrcode is the "hk..." tail of its upload's URL. */
    static class Payment {
        int id;
        int uid;
        int payId;
        int status;
        String name;
        String account;
        String bankName = "";
        String branch = "";
        String qrcode = "";
        long time;
        long updated;
    }

    static class Order {
        int id;
        String number;
        int reference;
        Ad ad;
        /** The user who took the ad. */
        int taker;
        BigDecimal price;
        BigDecimal count;
        BigDecimal amount;
        int status;
        long created;
        long paid;
        long closed;
        Appeal appeal;

        int buyer() {
            return ad.type == 0 ? taker : ad.uid;
        }

        int seller() {
            return ad.type == 0 ? ad.uid : taker;
        }

        int other(int uid) {
            return uid == taker ? ad.uid : taker;
        }
    }

    static class Appeal {
        int id;
        int complainant;
        int type;
        String text;
        List<String> images = new ArrayList<>();
        long created;
        long updated;
        /** 0 open, 1 the coin was released, 2 the order was cancelled. */
        int result;
    }

    private final State state;
    private final Map<Integer, Merchant> merchants = new TreeMap<>();
    private final Map<Integer, Ad> ads = new TreeMap<>();
    private final List<Payment> payments = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<Integer, String> currencies = new TreeMap<>();
    private int nextPaymentId = 1;
    private int appeals;

    OtcApi(State state) {
        this.state = state;
        Gson gson = new Gson();
        long now = System.currentTimeMillis();
        for (JsonElement e : state.seed.getAsJsonArray("currencies")) {
            currencies.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().get("name").getAsString());
        }
        for (JsonElement e : state.seed.getAsJsonArray("merchants")) {
            Merchant merchant = gson.fromJson(e, Merchant.class);
            merchants.put(merchant.uid, merchant);
            for (Payment payment : merchant.payments) {
                payment.uid = merchant.uid;
                payment.time = payment.updated = now;
                payments.add(payment);
                nextPaymentId = Math.max(nextPaymentId, payment.id + 1);
            }
            for (Ad ad : merchant.ads) {
                ad.uid = merchant.uid;
                ad.left = ad.amount;
                ad.time = now;
                ads.put(ad.id, ad);
                // What a merchant sells stays frozen in its OTC wallet while the ad is up.
                if (ad.type == 0) move(otc(merchant.uid, ad.coinId), ad.amount, true);
            }
        }
    }

    void register(StubServer server) {
        on(server, "/app/v1/getTradeSetting", this::tradeSetting);
        on(server, "/app/v1/listAdvertise", this::listAdvertise);
        on(server, "/app/v1/C2ClistAdvertise", this::c2cAdvertise);
        on(server, "/app/v1/otc/flashTrade", this::flashTrade);
        on(server, "/app/v1/otc/flashTradeV2", this::flashTrade);
        on(server, "/app/v1/otc/creatFlashOrder", this::flashOrder);
        on(server, "/app/v1/createOrder", this::createOrder);
        on(server, "/app/v1/queryOrderInfo", this::orderInfo);
        on(server, "/app/v1/commitOrder", this::commitOrder);
        on(server, "/app/v1/cancelOrder", this::cancelOrder);
        on(server, "/app/v1/allOrderCurrent", this::orderList);
        on(server, "/app/v1/allOrderHistory", this::orderList);
        on(server, "/app/v1/createAppeal", this::createAppeal);
        on(server, "/app/v1/otc/checkOrderAppeal", this::appealInfo);
        on(server, "/app/v1/otc/upload", this::otcUpload);
        on(server, "/app/v1/user/upload", this::userUpload);
        on(server, "/app/v1/otc/queryPayment", this::queryPayment);
        on(server, "/app/v1/otc/create_payment", this::createPayment);
        on(server, "/app/v1/otc/updatePayment", this::updatePayment);
        on(server, "/app/v1/otc/checkoutUserStatus", this::userStatus);
        on(server, "/app/v1/otc/autoDeleteAdvertise", this::takeAdsDown);
        on(server, "/stub/otc/pay", this::merchantPays);
        on(server, "/stub/otc/release", this::merchantReleases);
        on(server, "/stub/otc/cancel", this::merchantCancels);
    }

    /** Every call first cancels the orders whose payment window has run out. */
    private void on(StubServer server, String path, StubServer.Handler handler) {
        server.on(path, r -> {
            long now = System.currentTimeMillis();
            for (Order order : orders) {
                if (order.status == WAITING && now - order.created > PAY_WINDOW) cancel(order);
            }
            return handler.handle(r);
        });
    }

    /** data{"0": OTC coins, "1": C2C coins}. */
    private Object tradeSetting(Request r) {
        List<Object> otc = new ArrayList<>(), c2c = new ArrayList<>();
        for (State.Coin coin : state.coins.values()) {
            if (coin.otc) otc.add(setting(coin, 0));
            if (coin.c2c) c2c.add(setting(coin, 1));
        }
        return Reply.ok(Reply.map("0", otc, "1", c2c));
    }

    private Map<String, Object> setting(State.Coin coin, int type) {
        int pair = 0;
        for (State.Pair p : state.pairs.values()) {
            if (pair == 0 && p.base == coin.id) pair = p.id;
        }
        return Reply.map("fid", coin.id, "ftradeid", pair, "fcoinid", coin.id, "coinName", coin.shortName, "ftype", type, "fstatus", 1);
    }

    /**
     * The live OTC ads of one coin and side, the best price first: type 0 the ads the user buys
     * from, 1 those it sells to; payTypeId keeps the ads that take that way of paying, limitPrice
     * (a fiat amount) those whose limits and what is left admit it.
     */
    private Object listAdvertise(Request r) {
        int type = Integer.parseInt(r.need("type"));
        String coin = r.need("coinid"), currency = r.get("currenyid"), pay = r.get("payTypeId"), limit = r.get("limitPrice").trim();
        List<Ad> found = new ArrayList<>();
        for (Ad ad : ads.values()) {
            if (!ad.live || ad.c2c || ad.type != type || !coin.equals(String.valueOf(ad.coinId)) || ad.left.signum() <= 0) continue;
            if (!currency.isEmpty() && !currency.equals(String.valueOf(ad.currency))) continue;
            if (!pay.isEmpty() && !accepts(ad, Integer.parseInt(pay))) continue;
            if (!limit.isEmpty() && !admits(ad, new BigDecimal(limit).divide(ad.price, 8, RoundingMode.DOWN), new BigDecimal(limit))) continue;
            found.add(ad);
        }
        Comparator<Ad> byPrice = Comparator.comparing(ad -> ad.price);
        found.sort(type == 0 ? byPrice : byPrice.reversed());
        List<Object> rows = new ArrayList<>();
        for (Ad ad : page(found, r)) {
            rows.add(Reply.map("id", ad.id, "limitPrice", plain(ad.min), "payType", ad.payTypes, "supData", ad(ad)));
        }
        return Reply.ok(Reply.map("jsonArray", rows));
    }

    /** The live C2C ads, the one the user buys from (type 0) first. */
    private Object c2cAdvertise(Request r) {
        List<Object> list = new ArrayList<>();
        for (int type = 0; type <= 1; type++) {
            for (Ad ad : ads.values()) {
                if (ad.live && ad.c2c && ad.type == type) list.add(ad(ad));
            }
        }
        return Reply.ok(list);
    }

    /**
     * The cheapest live OTC ad that sells the coin and admits the order: type 0 by coin count
     * (fcount), 1 by fiat amount (famount); payTypeId (flashTradeV2) keeps the ads that take it.
     */
    private Object flashTrade(Request r) {
        int coinId = Integer.parseInt(r.need("coinId"));
        boolean byCount = "0".equals(r.get("type"));
        BigDecimal value = new BigDecimal(r.need(byCount ? "fcount" : "famount"));
        String pay = r.get("payTypeId");
        Ad best = null;
        for (Ad ad : ads.values()) {
            if (!ad.live || ad.c2c || ad.type != 0 || ad.coinId != coinId) continue;
            if (!pay.isEmpty() && !accepts(ad, Integer.parseInt(pay))) continue;
            BigDecimal count = byCount ? value : value.divide(ad.price, 8, RoundingMode.DOWN);
            if (admits(ad, count, byCount ? value.multiply(ad.price) : value) && (best == null || ad.price.compareTo(best.price) < 0)) best = ad;
        }
        if (best == null) throw Reply.refuse(300, "no ad matches");
        Map<String, Object> json = ad(best);
        json.put("payTypeId", pay.isEmpty() ? best.payTypes[0] : Integer.parseInt(pay));
        return Reply.ok(json);
    }

    private Object flashOrder(Request r) {
        State.User user = r.user();
        boolean byCount = "0".equals(r.get("type"));
        BigDecimal value = new BigDecimal(r.need(byCount ? "fcount" : "famount"));
        Order order = open(user, ad(r.need("advertiseId")), byCount ? value : null, byCount ? null : value);
        return Reply.ok("ordered", Reply.map("fid", order.id));
    }

    /** The coin count is famount / the ad's price; the reply is re-parsed from Map.toString. */
    private Object createOrder(Request r) {
        Order order = open(r.user(), ad(r.need("advertiseId")), null, new BigDecimal(r.need("famount")));
        return Reply.ok("ordered", Reply.map("data", Reply.map("fid", order.id)));
    }

    /** An order against an ad within its limits; the coin is locked in the ad, and a user's sell freezes its OTC coin. */
    private Order open(State.User user, Ad ad, BigDecimal count, BigDecimal amount) {
        if (!ad.live) throw Reply.refuse(300, "this ad has been taken down");
        if (ad.uid == user.uid) throw Reply.refuse(300, "you can't trade with your own ad");
        if (count == null) {
            count = amount.divide(ad.price, 8, RoundingMode.DOWN).stripTrailingZeros();
        } else {
            amount = count.multiply(ad.price).stripTrailingZeros();
        }
        if (count.signum() <= 0) throw Reply.refuse(300, "the amount must be positive");
        if (amount.compareTo(ad.min) < 0 || amount.compareTo(ad.max) > 0) {
            throw Reply.refuse(300, "the amount must be between " + plain(ad.min) + " and " + plain(ad.max) + " " + currencies.get(ad.currency));
        }
        if (count.compareTo(ad.left) > 0) throw Reply.refuse(300, "this ad has only " + plain(ad.left) + " " + coinName(ad.coinId) + " left");
        if (ad.type == 1) {
            State.Balance balance = otc(user.uid, ad.coinId);
            if (balance.total.compareTo(count) < 0) throw Reply.refuse(300, "not enough " + coinName(ad.coinId) + " in the OTC wallet");
            move(balance, count, true);
        }
        ad.left = ad.left.subtract(count);
        ad.locked = ad.locked.add(count);
        Order order = new Order();
        order.id = orders.size() + 1;
        order.created = System.currentTimeMillis();
        order.number = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(order.created)) + String.format("%04d", order.id);
        order.reference = ThreadLocalRandom.current().nextInt(100000, 1000000);
        order.ad = ad;
        order.taker = user.uid;
        order.price = ad.price;
        order.count = count;
        order.amount = amount;
        orders.add(order);
        return order;
    }

    private Object orderInfo(Request r) {
        State.User user = r.user();
        Order order = find(r.need("fid"), user);
        Map<String, Object> json = order(order, user);
        List<Object> list = new ArrayList<>();
        for (Payment payment : payments) {
            if (payment.uid == order.seller() && accepts(order.ad, payment.payId)) list.add(payment(payment, r));
        }
        json.put("fOtcPayments", list);
        return Reply.ok(Reply.map("otcOrder", json));
    }

    /** fstatus 1: the buyer has paid; 2: the seller releases the coin (tradepassword encoded, 901 when wrong). */
    private Object commitOrder(Request r) {
        State.User user = r.user();
        Order order = find(r.need("fid"), user);
        String status = r.need("fstatus");
        if ("1".equals(status)) {
            if (order.buyer() != user.uid) throw Reply.refuse(300, "only the buyer marks the order paid");
            pay(order);
            return Reply.ok("marked as paid", null);
        }
        if (!"2".equals(status)) throw Reply.refuse(300, "unknown order status " + status);
        if (order.seller() != user.uid) throw Reply.refuse(300, "only the seller releases the coin");
        tradePassword(user, r.get("tradepassword"), 901);
        release(order);
        return Reply.ok("released", null);
    }

    private Object cancelOrder(Request r) {
        State.User user = r.user();
        Order order = find(r.need("fid"), user);
        if (order.buyer() != user.uid) throw Reply.refuse(300, "only the buyer cancels the order");
        cancel(order);
        return Reply.ok("cancelled", null);
    }

    private void pay(Order order) {
        if (order.status != WAITING) throw Reply.refuse(300, "the order is not waiting for payment");
        order.status = PAID;
        order.paid = System.currentTimeMillis();
    }

    /** The coin moves from the seller's frozen OTC balance to the buyer's OTC wallet. */
    private void release(Order order) {
        if (order.status != PAID && order.status != APPEAL) throw Reply.refuse(300, "the order has not been paid");
        State.Balance seller = otc(order.seller(), order.ad.coinId);
        seller.frozen = seller.frozen.subtract(order.count);
        State.Balance buyer = otc(order.buyer(), order.ad.coinId);
        buyer.total = buyer.total.add(order.count);
        Ad ad = order.ad;
        ad.locked = ad.locked.subtract(order.count);
        ad.sold = ad.sold.add(order.count);
        ad.soldCount++;
        merchants.get(ad.uid).trades++;
        close(order, DONE, 1);
    }

    /** The lock is freed: back into the ad while it is up, else (a sell ad) into the merchant's wallet. */
    private void cancel(Order order) {
        if (order.status != WAITING && order.status != APPEAL) throw Reply.refuse(300, "the order can no longer be cancelled");
        Ad ad = order.ad;
        ad.locked = ad.locked.subtract(order.count);
        if (ad.type == 1) move(otc(order.taker, ad.coinId), order.count, false);
        if (ad.live) {
            ad.left = ad.left.add(order.count);
        } else if (ad.type == 0) {
            move(otc(ad.uid, ad.coinId), order.count, false);
        }
        close(order, CANCELLED, 2);
    }

    private void close(Order order, int status, int result) {
        order.status = status;
        order.closed = System.currentTimeMillis();
        if (order.appeal != null) {
            order.appeal.result = result;
            order.appeal.updated = order.closed;
        }
    }

    /**
     * queryType 2 waiting for payment, 3 paid, 4 completed, 5 cancelled, 6 under appeal; type 0/1
     * the side (else both), coin a coin id ("" or "-1" all), begindate/enddate yyyy-MM-dd taken
     * whole; fswitch 1 lists the C2C orders, else the OTC ones. The newest first.
     */
    private Object orderList(Request r) {
        State.User user = r.user();
        int status = Integer.parseInt(r.need("queryType")) - 2;
        if (status < WAITING || status > APPEAL) throw Reply.refuse(300, "unknown queryType");
        String type = r.get("type"), coin = r.get("coin");
        boolean c2c = "1".equals(r.get("fswitch"));
        long from = day(r.get("begindate"), 0, Long.MIN_VALUE), to = day(r.get("enddate"), 1, Long.MAX_VALUE);
        List<Order> found = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (order.status != status || order.ad.c2c != c2c || order.taker != user.uid && order.ad.uid != user.uid) continue;
            if (("0".equals(type) || "1".equals(type)) && !type.equals(String.valueOf(order.ad.type))) continue;
            if (!coin.isEmpty() && !"-1".equals(coin) && !coin.equals(String.valueOf(order.ad.coinId))) continue;
            if (order.created >= from && order.created < to) found.add(order);
        }
        List<Object> rows = new ArrayList<>();
        for (Order order : page(found, r)) rows.add(order(order, user));
        return Reply.ok(Reply.map("data", rows));
    }

    /** A party appeals a paid order; the complainant's later calls add proof to its appeal. */
    private Object createAppeal(Request r) {
        State.User user = r.user();
        Order order = find(r.need("forderid"), user);
        String text = r.need("fappealdes");
        List<String> images = new ArrayList<>();
        for (String image : r.get("imageAdd").split(",")) {
            if (!image.trim().isEmpty()) images.add(image.trim());
        }
        Appeal appeal = order.appeal;
        if (order.status == PAID) {
            appeal = new Appeal();
            appeal.id = ++appeals;
            appeal.complainant = user.uid;
            appeal.type = Integer.parseInt(r.get("ftype").isEmpty() ? "0" : r.get("ftype"));
            appeal.text = text;
            appeal.created = System.currentTimeMillis();
            order.appeal = appeal;
            order.status = APPEAL;
        } else if (order.status == APPEAL && appeal.complainant == user.uid) {
            appeal.text = appeal.text + "\n" + text;
        } else {
            throw Reply.refuse(300, "only a paid order can be appealed");
        }
        appeal.images.addAll(images);
        appeal.updated = System.currentTimeMillis();
        return Reply.ok("appeal submitted", null);
    }

    /**
     * fid = the order's id. fstatus as the viewer may act while the appeal is open: 0 the
     * complainant adds proof, 2 a respondent seller releases, 3 a respondent buyer cancels; 1 once
     * the order is closed.
     */
    private Object appealInfo(Request r) {
        State.User user = r.user();
        Order order = find(r.need("fid"), user);
        Appeal appeal = order.appeal;
        if (appeal == null) throw Reply.refuse(300, "this order has no appeal");
        State.User complainant = state.users.get(appeal.complainant), respondent = state.users.get(order.other(appeal.complainant));
        int status = order.status != APPEAL ? 1 : appeal.complainant == user.uid ? 0 : respondent.uid == order.seller() ? 2 : 3;
        return Reply.ok(Reply.map(
                "fid", appeal.id,
                "forderid", order.id,
                "forderidVO", order.number,
                "ftype", appeal.type,
                "fappealdes", appeal.text,
                "imageAdd", String.join(",", appeal.images),
                "fcomplainantid", complainant.uid,
                "fcomplainantName", complainant.nickname,
                "fphone", complainant.phone == null ? "" : complainant.phone,
                "frespondentid", respondent.uid,
                "frespondentName", respondent.nickname,
                "fappealdesresp", "",
                "ftyperesp", 0,
                "fremark", "",
                "fstatus", status,
                "fresult", appeal.result,
                "handleResult", appeal.result,
                "freviewlevel", 0,
                "fcreatetime", time(appeal.created),
                "fupdatetime", time(appeal.updated)));
    }

    /** An appeal's image: {"state":"SUCCESS","url":...}. */
    private Object otcUpload(Request r) {
        String url = store(r);
        return Reply.map("code", 200, "msg", "uploaded", "state", "SUCCESS", "url", url);
    }

    /** Any user image (QR codes, identity photos): code 801 and data.url. */
    private Object userUpload(Request r) {
        String url = store(r);
        return Reply.map("code", 801, "msg", "uploaded", "data", Reply.map("url", url));
    }

    /** Keeps the part "file" in State.uploads at /upload/hk<random>, where it is served; its URL. */
    private String store(Request r) {
        r.user();
        State.Upload file = r.files.get("file");
        if (file == null) throw Reply.refuse(300, "no file was sent");
        String path = "/upload/hk" + state.hex(8) + (file.type.contains("png") ? ".png" : ".jpg");
        state.uploads.put(path, file);
        return r.origin() + path;
    }

    /** The session user's payment methods (fuid, the same user, isn't needed). */
    private Object queryPayment(Request r) {
        State.User user = r.user();
        List<Object> list = new ArrayList<>();
        for (Payment payment : payments) {
            if (payment.uid == user.uid) list.add(payment(payment, r));
        }
        return Reply.ok(list);
    }

    /** One payment method of each kind; tradepass encoded. */
    private Object createPayment(Request r) {
        State.User user = r.user();
        tradePassword(user, r.get("tradepass"), 300);
        int payId = Integer.parseInt(r.need("fpayid"));
        for (Payment payment : payments) {
            if (payment.uid == user.uid && payment.payId == payId) throw Reply.refuse(300, "the " + PAY_NAMES[payId] + " account is already bound; edit it instead");
        }
        Payment payment = new Payment();
        payment.id = nextPaymentId++;
        payment.uid = user.uid;
        payment.time = System.currentTimeMillis();
        fill(payment, r, payId);
        payments.add(payment);
        return Reply.ok("bound", null);
    }

    private Object updatePayment(Request r) {
        State.User user = r.user();
        tradePassword(user, r.get("tradepass"), 300);
        String fid = r.need("fid");
        for (Payment payment : payments) {
            if (payment.uid == user.uid && fid.equals(String.valueOf(payment.id))) {
                fill(payment, r, Integer.parseInt(r.need("fpayid")));
                payment.status = Integer.parseInt(r.get("fstatus").isEmpty() ? "0" : r.get("fstatus"));
                return Reply.ok("updated", null);
            }
        }
        throw Reply.refuse(300, "no such payment method");
    }

    private void fill(Payment payment, Request r, int payId) {
        if (payId < 0 || payId >= PAY_NAMES.length) throw Reply.refuse(300, "unknown payment type");
        payment.payId = payId;
        payment.name = r.need("fname");
        payment.account = r.need("account");
        payment.bankName = r.get("fbankname");
        payment.branch = r.get("fbranchinfo");
        String qrcode = r.get("fqrcodeaddress");
        payment.qrcode = qrcode.length() > 2 ? qrcode : "";
        payment.updated = System.currentTimeMillis();
    }

    /** accountStatus 1 while the user has ads up. */
    private Object userStatus(Request r) {
        State.User user = r.user();
        int status = 0;
        for (Ad ad : ads.values()) {
            if (ad.live && ad.uid == user.uid) status = 1;
        }
        return Reply.ok(Reply.map("accountStatus", status));
    }

    /** Takes the user's ads down; what a sell ad had left goes back to the merchant's OTC wallet. */
    private Object takeAdsDown(Request r) {
        State.User user = r.user();
        for (Ad ad : ads.values()) {
            if (!ad.live || ad.uid != user.uid) continue;
            ad.live = false;
            if (ad.type == 0) move(otc(ad.uid, ad.coinId), ad.left, false);
            ad.left = BigDecimal.ZERO;
        }
        return Reply.ok("ads taken down", null);
    }

    /** order = fid: the merchant, as the buyer of a user's sell, has paid. */
    private Object merchantPays(Request r) {
        Order order = merchantOrder(r, 1);
        pay(order);
        return Reply.ok("paid", order(order, state.users.get(order.ad.uid)));
    }

    /** order = fid: the merchant, as the seller, releases the coin to the user. */
    private Object merchantReleases(Request r) {
        Order order = merchantOrder(r, 0);
        release(order);
        return Reply.ok("released", order(order, state.users.get(order.ad.uid)));
    }

    /** order = fid: the merchant, as the buyer of a user's sell, cancels it. */
    private Object merchantCancels(Request r) {
        Order order = merchantOrder(r, 1);
        cancel(order);
        return Reply.ok("cancelled", order(order, state.users.get(order.ad.uid)));
    }

    private Order merchantOrder(Request r, int adType) {
        Order order = find(r.need("order"), null);
        if (order.ad.type != adType) throw Reply.refuse(300, "the merchant is the " + (adType == 0 ? "buyer" : "seller") + " of this order");
        return order;
    }

    /** The order with that id, seen by one of its parties (or by the stand-in when user is null). */
    private Order find(String fid, State.User user) {
        for (Order order : orders) {
            if (fid.equals(String.valueOf(order.id)) && (user == null || order.taker == user.uid || order.ad.uid == user.uid)) return order;
        }
        throw Reply.refuse(300, "no such order");
    }

    /** fuid is the viewer's own UID and username the other party's name, as the order screens compare them. */
    private Map<String, Object> order(Order order, State.User viewer) {
        Ad ad = order.ad;
        return Reply.map(
                "fid", order.id,
                "forderid", order.number,
                "fadvertise", ad.id,
                "fbussinessid", ad.uid,
                "fuserid", order.taker,
                "freference", order.reference,
                "fcoinid", ad.coinId,
                "coinName", coinName(ad.coinId),
                "fcurrency", ad.currency,
                "currencyName", currencies.get(ad.currency),
                "ftype", ad.type,
                "fstatus", order.status,
                "fstatusbackup", order.appeal != null ? PAID : order.status,
                "fprice", plain(order.price),
                "fcount", plain(order.count),
                "famount", plain(order.amount),
                "ffees", "0",
                "fcreatetime", time(order.created),
                "fpaytime", time(order.paid),
                "fcompletetime", time(order.closed),
                "fuid", viewer.uid,
                "username", state.users.get(order.other(viewer.uid)).nickname,
                "showpaid", order.status == WAITING && order.buyer() == viewer.uid,
                "showallow", (order.status == PAID || order.status == APPEAL) && order.seller() == viewer.uid,
                "createTimeStamp", String.valueOf(order.created),
                "createTimeLong", order.created);
    }

    private Map<String, Object> ad(Ad ad) {
        State.User merchant = state.users.get(ad.uid);
        Merchant record = merchants.get(ad.uid);
        return Reply.map(
                "fid", ad.id,
                "fuid", ad.uid,
                "fstatus", ad.live ? 1 : 0,
                "fcoinid", ad.coinId,
                "fcoinName", coinName(ad.coinId),
                "fcurrency", ad.currency,
                "currencyName", currencies.get(ad.currency),
                "ftype", ad.type,
                "famount", plain(ad.amount),
                "fprice", plain(ad.price),
                "fmaxnum", plain(ad.max),
                "fminnum", plain(ad.min),
                "fsuccessamount", plain(ad.sold),
                "flockedamount", plain(ad.locked),
                "fsuccesscouont", ad.soldCount,
                "fleftcount", plain(ad.left),
                "fremark", ad.remark,
                "fcreatetime", time(ad.time),
                "flastupdatetime", time(ad.time),
                "tradePass", "",
                "ip", "",
                "fauthType", merchant.realStatus == 1 ? 1 : 0,
                "accountName", merchant.realName == null ? merchant.nickname : merchant.realName,
                "nickName", merchant.nickname,
                "fOtcAccount", Reply.map("completioinrate", record.completionRate, "ftrades", record.trades));
    }

    private Map<String, Object> payment(Payment payment, Request r) {
        return Reply.map(
                "fid", payment.id,
                "fuid", payment.uid,
                "fpayid", payment.payId,
                "fpayName", PAY_NAMES[payment.payId],
                "fstatus", payment.status,
                "fname", payment.name,
                "faccount", payment.account,
                "fbankname", payment.bankName,
                "fbranchinfo", payment.branch,
                "fremittanceinfo", "",
                "fqrcodeaddress", payment.qrcode.isEmpty() ? "" : r.origin() + "/upload/" + payment.qrcode,
                "fcreatetime", time(payment.time),
                "flasttime", time(payment.updated));
    }

    private Ad ad(String id) {
        Ad ad = ads.get(Integer.valueOf(id));
        if (ad == null) throw Reply.refuse(300, "no such ad");
        return ad;
    }

    private static boolean accepts(Ad ad, int payType) {
        return Arrays.stream(ad.payTypes).anyMatch(t -> t == payType);
    }

    /** Whether an order of that coin count and fiat amount fits the ad's limits and what it has left. */
    private static boolean admits(Ad ad, BigDecimal count, BigDecimal amount) {
        return count.signum() > 0 && count.compareTo(ad.left) <= 0 && amount.compareTo(ad.min) >= 0 && amount.compareTo(ad.max) <= 0;
    }

    /** A wrong or unset trade password (sent encoded) is refused with the code given. */
    private static void tradePassword(State.User user, String encoded, int code) {
        if (user.tradePassword == null) throw Reply.refuse(300, "please set a trade password first");
        if (!user.tradePassword.equals(encoded)) throw Reply.refuse(code, "wrong trade password");
    }

    private State.Balance otc(int uid, int coinId) {
        return state.users.get(uid).otcWallet.computeIfAbsent(coinId, k -> new State.Balance());
    }

    /** Freezes (or, with freeze false, unfreezes) an amount of a balance. */
    private static void move(State.Balance balance, BigDecimal amount, boolean freeze) {
        BigDecimal signed = freeze ? amount : amount.negate();
        balance.total = balance.total.subtract(signed);
        balance.frozen = balance.frozen.add(signed);
    }

    private String coinName(int coinId) {
        return state.coins.get(coinId).shortName;
    }

    /** pageNumber (from 1) and pageSize (10). */
    private static <T> List<T> page(List<T> all, Request r) {
        int size = r.get("pageSize").isEmpty() ? 10 : Integer.parseInt(r.get("pageSize"));
        int number = r.get("pageNumber").isEmpty() ? 1 : Integer.parseInt(r.get("pageNumber"));
        int from = Math.min(all.size(), Math.max(0, (number - 1) * size));
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** The start of the day yyyy-MM-dd (plus some days), in milliseconds; the fallback when there is none. */
    private static long day(String date, int plusDays, long none) {
        if (date.trim().length() < 10) return none;
        return LocalDate.parse(date.trim().substring(0, 10)).plusDays(plusDays).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String time(long millis) {
        return millis == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private static String plain(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }
}
