// Stand-in for the exchange server (which can't be had here): the calls of the older screens
// (reward codes, the ICO crowdfunding with its records and info pages, margin loans, price
// alerts, the news feed with its likes, third-party log-in), computed from
// seed.json's "rewardCodes", "ico", "lever" and "news" and from what the users did since.
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class LegacyApi {

    /** A code that credits its amount of a coin to the first user who redeems it. */
    static class RewardCode {
        String code;
        String type;
        String coin;
        BigDecimal amount;
        int usedBy;
        long usedAt;
    }

    /** One support of the ICO: BTC paid, tokens (gain) and points (score) earned. */
    private static class Support {
        int uid;
        String login;
        BigDecimal amount;
        int gain;
        int score;
        long time;
    }

    /** What icopay offered a user, to be confirmed by crowdfunding with the same figures. */
    private static class Quote {
        int uid;
        BigDecimal amount;
        BigDecimal price;
        int gain;
        String sign;
    }

    /** A margin loan of a coin: borrowed amount, fee at the rate, and what was repaid. */
    private static class Lever {
        int id;
        int uid;
        int coinId;
        BigDecimal amount;
        BigDecimal fee;
        BigDecimal rate;
        BigDecimal repaid = BigDecimal.ZERO;
        long created;
        boolean closed;

        BigDecimal rest() {
            return amount.add(fee).subtract(repaid);
        }
    }

    /** A user's price alert on a market. */
    private static class Alarm {
        BigDecimal min;
        BigDecimal max;
        boolean open;
    }

    static class News {
        int id;
        String title;
        String image;
        String color;
        String date;
        Integer likes;
        String keyword;
        String content;
    }

    private final State state;
    private final AccountApi accounts;
    private final List<RewardCode> codes;
    private final JsonObject ico;
    private final long icoStart = System.currentTimeMillis();
    private final List<Support> supports = new ArrayList<>();
    private final Map<String, Quote> quotes = new HashMap<>();
    private final String quoteSecret;
    private final List<Lever> levers = new ArrayList<>();
    private final Map<Integer, Map<Integer, Alarm>> alarms = new HashMap<>();
    private final List<News> news;
    /** Third-party accounts ("wx:openid", "qq:openid") and the UID each is linked to. */
    private final Map<String, Integer> links = new HashMap<>();

    LegacyApi(State state) {
        this.state = state;
        accounts = new AccountApi(state);
        codes = Reply.GSON.fromJson(state.seed.get("rewardCodes"), new TypeToken<List<RewardCode>>() { }.getType());
        ico = state.seed.getAsJsonObject("ico");
        quoteSecret = state.hex(16);
        news = Reply.GSON.fromJson(state.seed.get("news"), new TypeToken<List<News>>() { }.getType());
    }

    void register(StubServer server) {
        server.on("/app/v1/validateRewardCode", this::redeem);
        server.on("/app/v1/getUserRewardCodeRecord", this::redemptions);
        server.on("/app/v1/icodetail", this::icoDetail);
        server.on("/app/v1/icopay", this::icoQuote);
        server.on("/app/v1/crowdfunding", this::icoSupport);
        server.on("/app/v1/findAllRecord", r -> Reply.ok(supportRows(r, 0)));
        server.on("/app/v1/findUserRecord", r -> Reply.ok(supportRows(r, r.user().uid)));
        server.on("/app/v1/findUserICOWallet", this::icoWallet);
        server.on("/app/v1/findUserICOReward", this::icoRewards);
        server.on("/ico/comment.html", r -> page(ico.get("token").getAsString(), ico.get("comment").getAsString()
                + "</p><p>" + raised().toPlainString() + " of " + ico.get("total").getAsString() + " " + ico.get("coin").getAsString()
                + " raised by " + supports.size() + " supports."));
        server.on("/ico/team.html", r -> page("Team", ico.get("team").getAsString()));
        server.on("/ico/rules.html", r -> page("Rules", "1 " + ico.get("coin").getAsString() + " buys " + ico.get("rate").getAsString()
                + " " + ico.get("token").getAsString() + " and earns " + ico.get("score").getAsString() + " points. The crowdfunding ends when "
                + ico.get("total").getAsString() + " " + ico.get("coin").getAsString() + " are raised, or " + ico.get("hours").getAsString()
                + " hours after it opened. Each support is paid from the " + ico.get("coin").getAsString()
                + " wallet and needs the trade password."));
        server.on("/app/v1/getAllCoinInfo", this::coins);
        server.on("/app/v1/preapplylever", this::leverLimits);
        server.on("/app/v1/applylever", this::borrow);
        server.on("/app/v1/leverwarning", r -> Reply.ok(Reply.map("warningValue",
                cny(debt(r.user()).multiply(state.seed.getAsJsonObject("lever").get("warning").getAsBigDecimal())))));
        server.on("/app/v1/leverdetail", r -> Reply.ok(leverRows(r.user(), false)));
        server.on("/app/v1/leverhistory", r -> Reply.ok(leverRows(r.user(), true)));
        server.on("/app/v1/repaylever", this::repay);
        server.on("/app/v1/getUserPriceClockList", this::alarmList);
        server.on("/app/v1/openPriceClock", this::openAlarm);
        server.on("/app/v1/closePriceClock", this::closeAlarm);
        server.on("/app/v1/home_news", this::newsList);
        server.on("/app/v1/news_like", r -> {
            News item = news(r.need("id"));
            item.likes = (item.likes == null ? 0 : item.likes) + 1;
            return Reply.ok("liked", Reply.map("like", item.likes));
        });
        server.on("/app/v1/get_news", r -> {
            News item = news(r.need("id"));
            return Reply.ok(Reply.GSON.toJson(Reply.map("title", item.title, "content", item.content,
                    "contentimg", r.origin() + item.image, "date", item.date)), null);
        });
        for (News item : news) {
            State.Upload image = MarketApi.image(item.color);
            server.on(item.image, r -> image);
        }
        server.on("/app/v1/thirdlogin", this::thirdLogin);
    }

    /** code: credits the code's coin to the user once; an unknown or used code is refused. */
    private Object redeem(Request r) {
        State.User user = r.user();
        String text = r.need("code");
        for (RewardCode code : codes) {
            if (!code.code.equalsIgnoreCase(text)) continue;
            if (code.usedBy != 0) throw Reply.refuse(300, "this code has been used");
            State.Coin coin = state.coin(code.coin);
            State.Balance balance = state.wallet(user, coin.id);
            balance.total = balance.total.add(code.amount);
            code.usedBy = user.uid;
            code.usedAt = System.currentTimeMillis();
            return Reply.ok(code.amount.toPlainString() + " " + coin.shortName + " credited", null);
        }
        throw Reply.refuse(300, "no such code");
    }

    /** The codes the user redeemed, the newest first. */
    private Object redemptions(Request r) {
        State.User user = r.user();
        List<RewardCode> used = new ArrayList<>();
        for (RewardCode code : codes) {
            if (code.usedBy == user.uid) used.add(code);
        }
        used.sort((a, b) -> Long.compare(b.usedAt, a.usedAt));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (RewardCode code : used) {
            rows.add(Reply.map("ftype_s", code.type, "famount", code.amount.toPlainString() + " " + code.coin,
                    "fstate", true, "fupdatetime", time(code.usedAt)));
        }
        return Reply.ok(Reply.map("data", State.page(rows, r.get("pageNum"))));
    }

    private BigDecimal raised() {
        BigDecimal sum = BigDecimal.ZERO;
        for (Support support : supports) sum = sum.add(support.amount);
        return sum;
    }

    private long icoEnd() {
        return icoStart + ico.get("hours").getAsLong() * 3600000;
    }

    /** Open (2) until the total is raised or its hours are over, then ended (3). */
    private boolean icoOpen() {
        return raised().compareTo(ico.get("total").getAsBigDecimal()) < 0 && System.currentTimeMillis() < icoEnd();
    }

    private Object icoDetail(Request r) {
        BigDecimal total = ico.get("total").getAsBigDecimal();
        long left = Math.max(0, icoEnd() - System.currentTimeMillis());
        return Reply.ok(Reply.map(
                "fid", ico.get("id").getAsInt(),
                "famount", total.intValue(),
                "ficonum", num(raised()),
                "fsupport", supports.size(),
                "flefthour", String.valueOf(left / 3600000),
                "fprocess", num(raised().multiply(BigDecimal.valueOf(100)).divide(total, 2, RoundingMode.DOWN)),
                "fstate", icoOpen() ? 2 : 3,
                "fstate_s", icoOpen() ? "Open" : "Ended",
                "flefttime", left,
                "fstartime", time(icoStart)));
    }

    /** amount (BTC), ficoid: what the support would take and give, signed for crowdfunding. */
    private Object icoQuote(Request r) {
        State.User user = r.user();
        icoOf(r.need("ficoid"));
        BigDecimal amount = positive(r, "amount");
        BigDecimal left = ico.get("total").getAsBigDecimal().subtract(raised());
        if (amount.compareTo(left) > 0) throw Reply.refuse(300, "only " + num(left) + " " + ico.get("coin").getAsString() + " can still be raised");
        State.Coin coin = state.coin(ico.get("coin").getAsString());
        if (state.wallet(user, coin.id).total.compareTo(amount) < 0) throw Reply.refuse(300, "not enough " + coin.shortName);
        Quote quote = new Quote();
        quote.uid = user.uid;
        quote.amount = amount;
        quote.price = coin.cnyPrice;
        quote.gain = amount.multiply(ico.get("rate").getAsBigDecimal()).intValue();
        String nonce = state.hex(8);
        quote.sign = State.encode(quoteSecret + nonce + user.uid + num(amount) + quote.gain);
        quotes.put(nonce, quote);
        return Reply.ok(Reply.map("price", num(quote.price), "coin", num(amount), "cny", 0, "gain", quote.gain,
                "icosign", quote.sign, "nonceStr", nonce, "haveCny", false));
    }

    /** The quote echoed back with the trade password (raw): pays the BTC and records the support. */
    private Object icoSupport(Request r) {
        State.User user = r.user();
        icoOf(r.need("ficoid"));
        Quote quote = quotes.get(r.get("nonceStr"));
        if (quote == null || quote.uid != user.uid || !quote.sign.equals(r.get("icosign"))
                || quote.amount.compareTo(positive(r, "amount")) != 0 || quote.gain != new BigDecimal(r.need("gain")).intValue()) {
            throw Reply.refuse(300, "the quote is not valid; please try again");
        }
        if (user.tradePassword == null) throw Reply.refuse(300, "please set a trade password first");
        if (!user.tradePassword.equals(State.encode(r.get("tradepwd")))) throw Reply.refuse(300, "wrong trade password");
        if (!icoOpen()) throw Reply.refuse(300, "the crowdfunding has ended");
        State.Balance balance = state.wallet(user, state.coin(ico.get("coin").getAsString()).id);
        if (balance.total.compareTo(quote.amount) < 0) throw Reply.refuse(300, "not enough " + ico.get("coin").getAsString());
        quotes.remove(r.get("nonceStr"));
        balance.total = balance.total.subtract(quote.amount);
        Support support = new Support();
        support.uid = user.uid;
        support.login = user.login;
        support.amount = quote.amount;
        support.gain = quote.gain;
        support.score = quote.amount.multiply(ico.get("score").getAsBigDecimal()).intValue();
        support.time = System.currentTimeMillis();
        supports.add(support);
        return Reply.ok("thank you for your support", null);
    }

    /** The supports of everyone (uid 0, icoid given) or of one user, the newest first. */
    private List<Map<String, Object>> supportRows(Request r, int uid) {
        if (uid == 0) icoOf(r.need("icoid"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Support support : supports) {
            if (uid != 0 && support.uid != uid) continue;
            rows.add(0, Reply.map("famount", num(support.amount), "fsupport", num(support.amount), "floginname", support.login,
                    "fleftgain", support.gain, "fleftscore", support.score, "fcreatetime", time(support.time)));
        }
        return State.page(rows, r.get("pageNum"));
    }

    /** What the user holds of the ICO: BTC paid, tokens and points, as of the last support. */
    private Object icoWallet(Request r) {
        State.User user = r.user();
        BigDecimal amount = BigDecimal.ZERO;
        int shares = 0, reward = 0;
        long updated = 0;
        for (Support support : supports) {
            if (support.uid != user.uid) continue;
            amount = amount.add(support.amount);
            shares += support.gain;
            reward += support.score;
            updated = support.time;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        if (updated != 0) {
            rows.add(Reply.map("famount", num(amount), "floginname", user.login, "fshares", shares,
                    "ficoid", ico.get("id").getAsInt(), "fupdatetime", time(updated), "freward", reward));
        }
        return Reply.ok(Reply.map("data", State.page(rows, r.get("pageNum"))));
    }

    /** ficoid: the points that each of the user's supports earned, the newest first. */
    private Object icoRewards(Request r) {
        State.User user = r.user();
        icoOf(r.need("ficoid"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Support support : supports) {
            if (support.uid == user.uid) {
                rows.add(0, Reply.map("fremark", "Support of " + num(support.amount) + " " + ico.get("coin").getAsString(),
                        "freward", support.score, "fcreatetime", time(support.time)));
            }
        }
        return Reply.ok(Reply.map("data", State.page(rows, r.get("pageNum"))));
    }

    private void icoOf(String id) {
        if (!id.equals(ico.get("id").getAsString())) throw Reply.refuse(300, "no such ICO: " + id);
    }

    private static State.Upload page(String title, String text) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
        return new State.Upload("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private Object coins(Request r) {
        r.user();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Coin coin : state.coins.values()) rows.add(Reply.map("id", coin.id, "name", coin.name, "shortname", coin.shortName));
        return Reply.ok(rows);
    }

    /** CNY per unit of a coin; coin 0 is CNY itself. */
    private BigDecimal price(int coinId) {
        if (coinId == 0) return BigDecimal.ONE;
        State.Coin coin = state.coins.get(coinId);
        if (coin == null) throw Reply.refuse(300, "no such coin: " + coinId);
        return coin.cnyPrice;
    }

    /** What the user's open loans still owe, in CNY. */
    private BigDecimal debt(State.User user) {
        BigDecimal debt = BigDecimal.ZERO;
        for (Lever lever : levers) {
            if (lever.uid == user.uid && !lever.closed) debt = debt.add(lever.rest().multiply(price(lever.coinId)));
        }
        return debt;
    }

    /** What the user's wallets hold, in CNY. */
    private BigDecimal assets(State.User user) {
        BigDecimal total = BigDecimal.ZERO;
        for (Map.Entry<Integer, State.Balance> wallet : user.wallet.entrySet()) {
            total = total.add(wallet.getValue().total.add(wallet.getValue().frozen).multiply(price(wallet.getKey())));
        }
        return total;
    }

    /**
     * The margin figures of the trade capital reply, in the slots that TradePresenter hands them
     * to BalanceInfo: totalAsset is what the open loans owe, in the coin (borrowed; the overview's
     * net assets are the coin's balance less it); rmblever the net assets in CNY (netAsset);
     * coinlever the same in the coin (margin); asset the wallets' worth over the debt (riskRate,
     * 0 without debt), which leverwarning's factor watches.
     */
    Map<String, Object> capital(State.User user, State.Coin coin) {
        BigDecimal assets = assets(user), debt = debt(user);
        return Reply.map(
                "totalAsset", num(debt.divide(coin.cnyPrice, 8, RoundingMode.UP)),
                "rmblever", cny(assets.subtract(debt)),
                "coinlever", num(assets.subtract(debt).divide(coin.cnyPrice, 8, RoundingMode.DOWN)),
                "asset", debt.signum() == 0 ? 0 : assets.divide(debt, 4, RoundingMode.DOWN));
    }

    /** The user's wallets in CNY (total), less the debt (asset); borrowed and borrowable in the coin. */
    private Object leverLimits(Request r) {
        State.User user = r.user();
        int coinId = Integer.parseInt(r.need("coinid"));
        BigDecimal price = price(coinId);
        BigDecimal total = assets(user);
        BigDecimal borrowed = BigDecimal.ZERO;
        for (Lever lever : levers) {
            if (lever.uid == user.uid && !lever.closed && lever.coinId == coinId) borrowed = borrowed.add(lever.rest());
        }
        return Reply.ok(Reply.map("lever", Reply.map(
                "totalasset", cny(total).toPlainString(),
                "asset", cny(total.subtract(debt(user))).toPlainString(),
                "totalborrow", num(borrowed).toPlainString(),
                "canborrow", num(borrowable(user, price)).toPlainString())));
    }

    /** The user may owe up to "multiple" times the net assets; what is left of that, in the coin. */
    private BigDecimal borrowable(State.User user, BigDecimal price) {
        BigDecimal debt = debt(user);
        BigDecimal room = assets(user).subtract(debt).multiply(state.seed.getAsJsonObject("lever").get("multiple").getAsBigDecimal()).subtract(debt);
        return room.signum() <= 0 ? BigDecimal.ZERO : room.divide(price, 8, RoundingMode.DOWN);
    }

    /** coinid, flever: lends the amount (credited to the coin's wallet) with its fee at the rate. */
    private Object borrow(Request r) {
        State.User user = r.user();
        int coinId = Integer.parseInt(r.need("coinid"));
        if (coinId == 0) throw Reply.refuse(300, "loans are made in coins; please choose a coin");
        BigDecimal amount = positive(r, "flever");
        BigDecimal limit = borrowable(user, price(coinId));
        if (amount.compareTo(limit) > 0) throw Reply.refuse(300, "at most " + num(limit) + " " + state.coins.get(coinId).shortName + " can be borrowed");
        Lever lever = new Lever();
        lever.id = levers.size() + 1;
        lever.uid = user.uid;
        lever.coinId = coinId;
        lever.amount = amount;
        lever.rate = state.seed.getAsJsonObject("lever").get("rate").getAsBigDecimal();
        lever.fee = amount.multiply(lever.rate).setScale(8, RoundingMode.UP);
        lever.created = System.currentTimeMillis();
        levers.add(lever);
        State.Balance balance = state.wallet(user, coinId);
        balance.total = balance.total.add(amount);
        return Reply.ok("the loan is granted", Reply.map("fid", lever.id));
    }

    /** The user's open loans (or repaid ones, history), the newest first. */
    private List<Map<String, Object>> leverRows(State.User user, boolean history) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Lever lever : levers) {
            if (lever.uid != user.uid || lever.closed != history) continue;
            BigDecimal price = price(lever.coinId);
            Map<String, Object> row = Reply.map("fid", lever.id, "fleverType", state.coins.get(lever.coinId).shortName,
                    "fpoundage", cny(lever.fee.multiply(price)), "fpoundagenum", num(lever.fee),
                    "fcreateTime", time(lever.created), "frate", num(lever.rate));
            if (history) {
                row.put("frepay", cny(lever.repaid.multiply(price)));
                row.put("frepaynum", num(lever.repaid));
                row.put("foperator", user.login);
            } else {
                row.put("frestrepay", cny(lever.rest().multiply(price)));
                row.put("frestrepaynum", num(lever.rest()));
                row.put("frepay", cny(lever.amount.multiply(price)).toPlainString());
                row.put("frepaynum", num(lever.amount));
            }
            rows.add(0, row);
        }
        return rows;
    }

    /** frest, leverid: pays that much of the loan from the coin's wallet; paid in full, it closes. */
    private Object repay(Request r) {
        State.User user = r.user();
        Lever lever = null;
        for (Lever each : levers) {
            if (String.valueOf(each.id).equals(r.need("leverid")) && each.uid == user.uid && !each.closed) lever = each;
        }
        if (lever == null) throw Reply.refuse(300, "no such open loan");
        BigDecimal amount = positive(r, "frest");
        if (amount.compareTo(lever.rest()) > 0) throw Reply.refuse(300, "only " + num(lever.rest()) + " is owed");
        State.Balance balance = state.wallet(user, lever.coinId);
        if (balance.total.compareTo(amount) < 0) throw Reply.refuse(300, "not enough " + state.coins.get(lever.coinId).shortName);
        balance.total = balance.total.subtract(amount);
        lever.repaid = lever.repaid.add(amount);
        lever.closed = lever.rest().signum() == 0;
        return Reply.ok(lever.closed ? "the loan is repaid" : "repaid; " + num(lever.rest()) + " is still owed", null);
    }

    /** Every market, with the user's alert on it: its range and whether it is on. */
    private Object alarmList(Request r) {
        Map<Integer, Alarm> mine = alarms.getOrDefault(r.user().uid, new TreeMap<>());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Pair pair : state.pairs.values()) {
            State.Coin base = state.coins.get(pair.base);
            Alarm alarm = mine.get(pair.id);
            rows.add(Reply.map("coinid", pair.id, "isopen", alarm != null && alarm.open ? 1 : 0, "coinlogo", base.logo,
                    "coinname", base.shortName + "/" + state.coins.get(pair.quote).shortName, "coinshortname", base.shortName,
                    "fminprice", alarm == null ? 0 : num(alarm.min), "fmaxprice", alarm == null ? 0 : num(alarm.max)));
        }
        return Reply.ok(rows);
    }

    /** fcoinid (a market), fminprice, fmaxprice: switches the user's alert on with that range. */
    private Object openAlarm(Request r) {
        State.User user = r.user();
        State.Pair pair = MarketApi.pair(state, r.need("fcoinid"));
        BigDecimal min = number(r, "fminprice"), max = number(r, "fmaxprice");
        if (min.signum() < 0 || max.signum() <= 0) throw Reply.refuse(300, "the prices must be positive");
        if (max.compareTo(min) < 0) throw Reply.refuse(300, "the highest price is below the lowest");
        Alarm alarm = new Alarm();
        alarm.min = min;
        alarm.max = max;
        alarm.open = true;
        alarms.computeIfAbsent(user.uid, k -> new TreeMap<>()).put(pair.id, alarm);
        return Reply.ok("the alert is on", null);
    }

    private Object closeAlarm(Request r) {
        State.User user = r.user();
        State.Pair pair = MarketApi.pair(state, r.need("fcoinid"));
        Alarm alarm = alarms.getOrDefault(user.uid, new TreeMap<>()).get(pair.id);
        if (alarm == null || !alarm.open) throw Reply.refuse(300, "no alert is on for this market");
        alarm.open = false;
        return Reply.ok("the alert is off", null);
    }

    /** The feed, the newest first, as JSON text in msg. */
    private Object newsList(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (News item : news) {
            rows.add(0, Reply.map("id", item.id, "title", item.title, "titleimg", r.origin() + item.image, "date", item.date,
                    "like", item.likes, "keyword", item.keyword));
        }
        return Reply.ok(Reply.GSON.toJson(rows), null);
    }

    private News news(String id) {
        for (News item : news) {
            if (String.valueOf(item.id).equals(id)) return item;
        }
        throw Reply.refuse(300, "no such news");
    }

    /**
     * openid, thirdtype (wx or qq), nickname; isbind 1 links the third-party account to the account
     * of loginname and password (raw) and logs it in; isbind 0 logs in the account it is linked to,
     * or one made for it.
     */
    private Object thirdLogin(Request r) {
        String key = r.need("thirdtype") + ":" + r.need("openid");
        State.User user;
        if ("1".equals(r.get("isbind"))) {
            user = state.find(r.need("loginname"), false);
            if (user == null || user.password == null || !user.password.equals(State.encode(r.get("password")))) throw Reply.refuse(300, "wrong account or password");
            links.put(key, user.uid);
        } else if (links.containsKey(key)) {
            user = state.users.get(links.get(key));
        } else {
            user = state.addUser();
            user.nickname = r.need("nickname");
            links.put(key, user.uid);
        }
        return Reply.ok("logged in", accounts.session(user, r));
    }

    private static BigDecimal number(Request r, String name) {
        try {
            return new BigDecimal(r.need(name));
        } catch (NumberFormatException e) {
            throw Reply.refuse(300, name + " is not a number");
        }
    }

    private static BigDecimal positive(Request r, String name) {
        BigDecimal value = number(r, name);
        if (value.signum() <= 0) throw Reply.refuse(300, name + " must be positive");
        return value;
    }

    /** A number without trailing zeros, written plainly. */
    private static BigDecimal num(BigDecimal value) {
        return new BigDecimal(value.stripTrailingZeros().toPlainString());
    }

    private static BigDecimal cny(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
