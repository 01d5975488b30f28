// Stand-in for the exchange server (which can't be had here): the state that its areas share,
// held in memory and seeded from one plain data file (stubs/server/seed.json).
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class State {

    /** The seed file, relative to the project root; the system property stub.seed overrides it. */
    public static final String SEED = "stubs/server/seed.json";

    public static class User {
        public int uid;
        /** The name the account was registered with: its phone number or e-mail address. */
        public String login;
        public String phone;
        public String areaCode;
        public String email;
        /** Passwords are kept encoded as the app sends them (lower-case hex MD5). */
        public String password;
        public String tradePassword;
        public String nickname;
        public String realName;
        public String idNo;
        /** -1 none, 0 submitted, 1 verified, 2 rejected. */
        public int realStatus = -1;
        public int realType;
        /** Base32 secret of the Google authenticator; bound once googleBound. */
        public String googleSecret;
        public boolean googleBound;
        public int level;
        public int introCount;
        public Integer introUid;
        public Map<Integer, Balance> wallet = new TreeMap<>();
        public Map<Integer, Balance> otcWallet = new TreeMap<>();
        public Map<Integer, String> addresses = new TreeMap<>();
        public List<Map<String, Object>> loginLog = new ArrayList<>();
        public List<Map<String, Object>> settingLog = new ArrayList<>();
        /** Watched trading pairs (ids). */
        public Set<Integer> favourites = new TreeSet<>();
        /** Points earned by the user's actions (State.points), and their log, the newest first. */
        public int score;
        public List<Map<String, Object>> scoreLog = new ArrayList<>();
    }

    public static class Balance {
        /** Available. */
        public BigDecimal total = BigDecimal.ZERO;
        public BigDecimal frozen = BigDecimal.ZERO;
    }

    public static class Coin {
        public int id;
        public String name;
        public String shortName;
        public String logo;
        public BigDecimal cnyPrice;
        public boolean otc;
        public boolean c2c;
        public BigDecimal withdrawFee;
        public BigDecimal rechargeMin;
        public BigDecimal minWithdraw;
        public BigDecimal maxWithdraw;
        public BigDecimal dayLimit;
    }

    public static class Pair {
        public int id;
        public int base;
        public int quote;
        /** The market that lists the pair, by its quote coin: 7 USDT, 8 BTC, other ETH. */
        public int type;
        /** The last price: the seed's, then that of each trade. */
        public BigDecimal price;
        public int priceDigit;
        public int amountDigit;
        /** The market maker's resting orders at the start: [price, amount]. */
        public BigDecimal[][] bids;
        public BigDecimal[][] asks;
        /** Trades before the start: [minutes ago, taker side, price, amount], oldest first. */
        public BigDecimal[][] history = {};
    }

    public static class Order {
        public int id;
        public int uid;
        public int pairId;
        /** 0 buy, 1 sell. */
        public int side;
        public BigDecimal price;
        public BigDecimal amount;
        public BigDecimal left;
        public long time;
        /** 0 limit, 1 market (price null; a buy's amount and left are in the quote coin), 4 stop-limit. */
        public int matchType;
        /** A stop-limit order waits outside the book (pending) until the last price reaches stopPrice. */
        public BigDecimal stopPrice = BigDecimal.ZERO;
        public boolean pending;
        /** 1 open, 2 partly filled, 3 filled, 4 cancelled. */
        public int status = 1;
        /** What the order still holds frozen: the quote coin for a buy, the base coin for a sell. */
        public BigDecimal frozen = BigDecimal.ZERO;
        /** Filled so far (base coin) and what that came to (quote coin). */
        public BigDecimal filled = BigDecimal.ZERO;
        public BigDecimal turnover = BigDecimal.ZERO;
        public long updated;
    }

    /** One fill between a buy and a sell order. */
    public static class Trade {
        public int id;
        public int pairId;
        /** The side of the order that took the liquidity: 0 buy, 1 sell. */
        public int side;
        public BigDecimal price;
        public BigDecimal amount;
        public int buyer;
        public int seller;
        public long time;
    }

    /** A code "sent" by SMS, voice call or e-mail. */
    public static class Code {
        public String to;
        public int type;
        public String code;
        public String channel;
        public long time;
        public boolean used;
    }

    public static class Deposit {
        public int uid;
        public int coinId;
        public BigDecimal amount;
        public String address;
        public long time;
    }

    public static class Upload {
        public String type;
        public byte[] bytes;

        public Upload(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    /**
     * One entry of a user's asset records (financial/record). type as the asset-record screen
     * filters by: DEPOSIT, WITHDRAWAL, 6..11 awards; TRANSFER for the OTC wallet; other numbers
     * are free for other areas (trades).
     */
    public static class Record {
        public int id;
        public int uid;
        public int coinId;
        public int type;
        public String typeName;
        public BigDecimal amount;
        public BigDecimal fees;
        public String status;
        public long time;
        /** The tag that a withdrawal carries beside its address, for coins whose addresses need one. */
        public String memo;
    }

    public final JsonObject seed;
    public final TreeMap<Integer, User> users = new TreeMap<>();
    public final Map<String, Integer> sessions = new LinkedHashMap<>();
    /** Coins and pairs in the seed's order, which the lists keep. */
    public final Map<Integer, Coin> coins = new LinkedHashMap<>();
    public final Map<Integer, Pair> pairs = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Code> outbox = new ArrayList<>();
    public final List<Deposit> deposits = new ArrayList<>();
    /** Uploaded files by the path they are served at. */
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    /** Spot trades as they were recorded: the seeded history (each pair's oldest first), then each fill. */
    public final List<Trade> trades = new ArrayList<>();
    public final int marketMaker;
    /** Asset records of every user, oldest first; added through record(...). */
    public final List<Record> records = new ArrayList<>();
    public static final int DEPOSIT = 1, WITHDRAWAL = 2, TRANSFER = 3;
    private final SecureRandom random = new SecureRandom();
    private int nextOrderId = 1;
    private int nextRecordId = 1;
    private int nextTradeId = 1;

    public static State load() throws IOException {
        String file = System.getProperty("stub.seed", SEED);
        return new State(new JsonParser().parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    private State(JsonObject seed) {
        this.seed = seed;
        Gson gson = new Gson();
        for (JsonElement e : seed.getAsJsonArray("coins")) {
            Coin coin = gson.fromJson(e, Coin.class);
            coins.put(coin.id, coin);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User user = gson.fromJson(e, User.class);
            user.password = encode(user.password);
            if (user.tradePassword != null) user.tradePassword = encode(user.tradePassword);
            users.put(user.uid, user);
        }
        marketMaker = seed.get("marketMaker").getAsInt();
        for (JsonElement e : seed.getAsJsonArray("pairs")) {
            Pair pair = gson.fromJson(e, Pair.class);
            pairs.put(pair.id, pair);
            long now = System.currentTimeMillis();
            for (BigDecimal[] t : pair.history) {
                trade(pair, t[1].intValue(), t[2], t[3], marketMaker, marketMaker, now - t[0].longValue() * 60000);
            }
            for (BigDecimal[] bid : pair.bids) place(marketMaker, pair, 0, bid[0], bid[1]);
            for (BigDecimal[] ask : pair.asks) place(marketMaker, pair, 1, ask[0], ask[1]);
        }
    }

    /** Rests an order in the book, freezing what it may spend. */
    public Order place(int uid, Pair pair, int side, BigDecimal price, BigDecimal amount) {
        Order order = new Order();
        order.id = nextOrderId++;
        order.uid = uid;
        order.pairId = pair.id;
        order.side = side;
        order.price = price;
        order.amount = amount;
        order.left = amount;
        order.time = System.currentTimeMillis();
        order.updated = order.time;
        Balance balance = wallet(users.get(uid), side == 0 ? pair.quote : pair.base);
        BigDecimal cost = side == 0 ? price.multiply(amount) : amount;
        balance.total = balance.total.subtract(cost);
        balance.frozen = balance.frozen.add(cost);
        order.frozen = cost;
        orders.add(order);
        return order;
    }

    /** Records a trade; its price becomes the pair's last price. */
    public Trade trade(Pair pair, int side, BigDecimal price, BigDecimal amount, int buyer, int seller, long time) {
        Trade trade = new Trade();
        trade.id = nextTradeId++;
        trade.pairId = pair.id;
        trade.side = side;
        trade.price = price;
        trade.amount = amount;
        trade.buyer = buyer;
        trade.seller = seller;
        trade.time = time;
        trades.add(trade);
        pair.price = price;
        return trade;
    }

    public Balance wallet(User user, int coinId) {
        return user.wallet.computeIfAbsent(coinId, k -> new Balance());
    }

    public Coin coin(String idOrShortName) {
        for (Coin coin : coins.values()) {
            if (coin.shortName.equalsIgnoreCase(idOrShortName) || String.valueOf(coin.id).equals(idOrShortName)) return coin;
        }
        return null;
    }

    /** The user that logs in with this name: the registered name, phone, e-mail or, with byUid, the UID. */
    public User find(String name, boolean byUid) {
        for (User user : users.values()) {
            if (name.equals(user.login) || name.equals(user.phone) || name.equalsIgnoreCase(String.valueOf(user.email))
                    || byUid && name.equals(String.valueOf(user.uid))) return user;
        }
        return null;
    }

    public User addUser() {
        User user = new User();
        user.uid = users.isEmpty() ? 100001 : users.lastKey() + 1;
        users.put(user.uid, user);
        return user;
    }

    /** A fresh session for the user: its token (what the app sends back) and its signing secret. */
    public String[] login(User user) {
        String token = hex(16);
        sessions.put(token, user.uid);
        return new String[]{token, hex(16)};
    }

    /** The user of a live session token, or null. */
    public User session(String token) {
        Integer uid = token == null ? null : sessions.get(token);
        return uid == null ? null : users.get(uid);
    }

    /** "Sends" a random 6-digit code: it goes into the outbox. */
    public Code send(String to, int type, String channel) {
        Code code = new Code();
        code.to = to;
        code.type = type;
        code.code = String.format("%06d", random.nextInt(1000000));
        code.channel = channel;
        code.time = System.currentTimeMillis();
        outbox.add(code);
        return code;
    }

    /** Consumes an unused code sent to that address with one of the types; false when there is none. */
    public boolean take(String to, String code, int... types) {
        for (Code sent : outbox) {
            if (sent.used || !sent.to.equals(to) || !sent.code.equals(code)) continue;
            for (int type : types) {
                if (sent.type == type) {
                    sent.used = true;
                    return true;
                }
            }
        }
        return false;
    }

    /** The codes sent to that phone number or e-mail address, the newest first. */
    public List<Code> codesFor(String to) {
        List<Code> codes = new ArrayList<>();
        for (Code code : outbox) {
            if (code.to.equals(to)) codes.add(0, code);
        }
        return codes;
    }

    /** The user's deposit address for a coin, made on first use. */
    public String address(User user, Coin coin) {
        return user.addresses.computeIfAbsent(coin.id, k -> coin.shortName.toLowerCase() + hex(17));
    }

    /** True when the user has no Google authenticator bound, or the code is its current TOTP code. */
    public boolean googleOk(User user, String code) {
        if (!user.googleBound) return true;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(base32(user.googleSecret), "HmacSHA1"));
            long step = System.currentTimeMillis() / 30000;
            for (long t = step - 1; t <= step + 1; t++) {
                byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(t).array());
                int value = (ByteBuffer.wrap(h, h[19] & 15, 4).getInt() & 0x7fffffff) % 1000000;
                if (String.format("%06d", value).equals(code)) return true;
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void log(List<Map<String, Object>> log, String ip, String action) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("fupdatetime", System.currentTimeMillis());
        entry.put("fip", ip);
        if (action != null) entry.put("ftype_s", action);
        log.add(0, entry);
    }

    /** The user's OTC wallet of a coin, made on first use. */
    public Balance otcWallet(User user, int coinId) {
        return user.otcWallet.computeIfAbsent(coinId, k -> new Balance());
    }

    /** Adds an asset record: what moved a user's coin balance (amount and fees as shown), now. */
    public Record record(User user, int coinId, int type, String typeName, BigDecimal amount, BigDecimal fees, String status) {
        Record record = new Record();
        record.id = nextRecordId++;
        record.uid = user.uid;
        record.coinId = coinId;
        record.type = type;
        record.typeName = typeName;
        record.amount = amount;
        record.fees = fees;
        record.status = status;
        record.time = System.currentTimeMillis();
        records.add(record);
        return record;
    }

    /** Where sendValidateCode sends the user's codes: the bound phone, else the account's e-mail. */
    public String codeTo(User user) {
        return user.phone != null ? user.phone : user.email;
    }

    /**
     * Consumes a code of one of the types that sendValidateCode sent to the user. Without a bound
     * phone the app hides the code field and sends "", which passes.
     */
    public boolean codeOk(User user, String code, int... types) {
        if (user.phone == null && code.trim().isEmpty()) return true;
        return codeTo(user) != null && take(codeTo(user), code.trim(), types);
    }

    /**
     * Credits the points that seed.json's "points" gives for one of the user's actions (kind),
     * only once a day or once ever where its rule says so, and raises the user's VIP level to the
     * highest one of seed.json's "vipLevels" whose score the user has reached.
     */
    public void points(User user, String kind) {
        JsonObject rule = seed.getAsJsonObject("points").getAsJsonObject(kind);
        String once = rule.has("once") ? rule.get("once").getAsString() : "";
        long now = System.currentTimeMillis();
        for (Map<String, Object> earned : user.scoreLog) {
            if (!kind.equals(earned.get("fdatatype_s"))) continue;
            if (once.equals("ever") || once.equals("day") && day(now).equals(day((Long) earned.get("fcreatetime")))) return;
        }
        int amount = rule.get("points").getAsInt();
        user.score += amount;
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("fdata", amount);
        entry.put("fcreatetime", now);
        entry.put("fdatatype_s", kind);
        user.scoreLog.add(0, entry);
        JsonArray levels = seed.getAsJsonArray("vipLevels");
        for (int level = 0; level < levels.size(); level++) {
            if (user.score >= levels.get(level).getAsJsonObject().get("score").getAsInt()) user.level = Math.max(user.level, level);
        }
    }

    /** The page (1-based, "" or junk = 1) of a list, ten items a page. */
    public static <T> List<T> page(List<T> list, String page) {
        int from = (page.matches("\\d+") ? Math.max(1, Integer.parseInt(page)) - 1 : 0) * 10;
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + 10, list.size())));
    }

    /** PasswordEncoder's encoding: lower-case hex MD5 of the UTF-8 bytes. */
    public static String encode(String raw) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(raw.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) hex.append(String.format("%02x", x));
        return hex.toString();
    }

    private static byte[] base32(String text) {
        String digits = text.toUpperCase().replace("=", "");
        ByteBuffer out = ByteBuffer.allocate(digits.length() * 5 / 8);
        int buffer = 0, bits = 0;
        for (char c : digits.toCharArray()) {
            buffer = buffer << 5 | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(c);
            bits += 5;
            if (bits >= 8) {
                out.put((byte) (buffer >> (bits - 8)));
                bits -= 8;
            }
        }
        return out.array();
    }

    private static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
