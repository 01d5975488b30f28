// Stand-in for the exchange server (which can't be had here): the spot trading calls.
// Orders are checked against the trade password and the balance, frozen while open and matched
// against the book by price, then time; a stop-limit order waits outside the book until the last
// price reaches its stop price. Each fill moves both users' balances and is recorded as a trade,
// from which MarketApi computes the tickers and K-lines.
package stub.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class TradeApi {

    /** fmatchtype: limit, market, stop-limit. */
    static final int LIMIT = 0, MARKET = 1, STOP = 4;
    /** fstatus: open, partly filled, filled, cancelled. */
    static final int OPEN = 1, PARTLY = 2, FILLED = 3, CANCELLED = 4;
    private static final String[] STATUS = {"", "Open", "Partly filled", "Filled", "Cancelled"};
    private static final int PAGE = 10;

    private final State state;
    /** Holds the margin loans, which the capital reply counts. */
    private final LegacyApi loans;

    TradeApi(State state, LegacyApi loans) {
        this.state = state;
        this.loans = loans;
    }

    void register(StubServer server) {
        server.on("/app/v1/getUserTradeCapital", this::capital);
        server.on("/app/v1/buyCoinSubmit", r -> submit(r, 0));
        server.on("/app/v1/sellCoinSubmit", r -> submit(r, 1));
        server.on("/app/v1/stopLimit/cny_buy", r -> stopLimit(r, 0));
        server.on("/app/v1/stopLimit/cny_sell", r -> stopLimit(r, 1));
        server.on("/app/v1/getUserEntrust", this::entrusts);
        server.on("/app/v1/cancelEntrust", this::cancel);
    }

    /** An order that stands in the book: triggered (if a stop order) and neither filled nor cancelled. */
    static boolean resting(State.Order order) {
        return !order.pending && (order.status == OPEN || order.status == PARTLY);
    }

    /**
     * symbol = pair id: the quote coin's balance (wallet), the base coin's (vwallet), the watch
     * flag, and the margin figures (LegacyApi.capital) as BalanceInfo takes them.
     */
    private Object capital(Request r) {
        State.User user = r.user();
        State.Pair pair = MarketApi.pair(state, r.need("symbol"));
        Map<String, Object> reply = Reply.map(
                "wallet", balance(user, pair.quote),
                "vwallet", balance(user, pair.base),
                "selfSelect", user.favourites.contains(pair.id) ? 1 : 0);
        reply.putAll(loans.capital(user, state.coins.get(pair.base)));
        return Reply.ok(reply);
    }

    private Map<String, Object> balance(State.User user, int coinId) {
        State.Balance balance = state.wallet(user, coinId);
        return Reply.map("ftotal", balance.total, "ffrozen", balance.frozen);
    }

    /** A limit order (limited 0) or a market order (limited 1; a market buy's amount is in the quote coin). */
    private Object submit(Request r, int side) {
        State.User user = r.user();
        State.Pair pair = MarketApi.pair(state, r.need("tradeId"));
        boolean market = "1".equals(r.get("limited"));
        BigDecimal price = market ? null : positive(r, "tradeCnyPrice");
        BigDecimal amount = positive(r, "tradeAmount");
        checkPassword(user, r);
        State.Order order = open(user, pair, side, market ? MARKET : LIMIT, price, amount);
        match(order);
        trigger(pair);
        return Reply.ok("order placed", Reply.map("id", order.id));
    }

    private Object stopLimit(Request r, int side) {
        State.User user = r.user();
        State.Pair pair = MarketApi.pair(state, r.need("symbol"));
        BigDecimal price = positive(r, "tradePrice");
        BigDecimal amount = positive(r, "tradeAmount");
        BigDecimal stop = positive(r, "stopPrice");
        checkPassword(user, r);
        State.Order order = open(user, pair, side, STOP, price, amount);
        order.stopPrice = stop;
        order.pending = true;
        trigger(pair);
        return Reply.ok("order placed", Reply.map("id", order.id));
    }

    /** tradePwd comes encoded; a wrong one is refused with 901. */
    private void checkPassword(State.User user, Request r) {
        if (user.tradePassword == null) throw Reply.refuse(300, "please set a trade password first");
        if (!user.tradePassword.equals(r.get("tradePwd").trim())) throw Reply.refuse(901, "wrong trade password");
    }

    private static BigDecimal positive(Request r, String name) {
        try {
            BigDecimal value = new BigDecimal(r.need(name));
            if (value.signum() > 0) return value;
        } catch (NumberFormatException e) {
            // refused below
        }
        throw Reply.refuse(300, name + " must be a positive number");
    }

    /** Freezes what the order may spend, if the balance holds it, and files the order. */
    private State.Order open(State.User user, State.Pair pair, int side, int matchType, BigDecimal price, BigDecimal amount) {
        BigDecimal cost = side == 1 || matchType == MARKET ? amount : price.multiply(amount);
        if (state.wallet(user, side == 0 ? pair.quote : pair.base).total.compareTo(cost) < 0) {
            throw Reply.refuse(300, "insufficient balance");
        }
        // A market buy freezes its amount, which is in the quote coin, as if bought at 1.
        State.Order order = state.place(user.uid, pair, side, price == null && side == 0 ? BigDecimal.ONE : price, amount);
        order.price = price;
        order.matchType = matchType;
        return order;
    }

    /**
     * Matches the order against the other side of its pair's book, the best price first and, at
     * one price, the oldest first; each fill is at the resting order's price. What a market order
     * can't fill is cancelled.
     */
    private void match(State.Order taker) {
        State.Pair pair = state.pairs.get(taker.pairId);
        boolean marketBuy = taker.price == null && taker.side == 0;
        for (State.Order maker : book(pair, 1 - taker.side)) {
            if (taker.price != null && taker.price.compareTo(maker.price) * (taker.side == 0 ? 1 : -1) < 0) break;
            BigDecimal amount = maker.left.min(marketBuy ? taker.left.divide(maker.price, pair.amountDigit, RoundingMode.DOWN) : taker.left);
            if (amount.signum() <= 0) break;
            State.Order buy = taker.side == 0 ? taker : maker, sell = taker.side == 0 ? maker : taker;
            fill(pair, buy, sell, maker.price, amount);
            state.trade(pair, taker.side, maker.price, amount, buy.uid, sell.uid, System.currentTimeMillis());
            if (taker.left.signum() == 0) break;
        }
        if (taker.filled.signum() > 0) state.points(state.users.get(taker.uid), "trade");
        if (taker.matchType == MARKET && resting(taker)) {
            // The rest is either dust too small to buy one unit at the next price, or the book ran out.
            boolean dust = taker.filled.signum() > 0 && !book(pair, 1 - taker.side).isEmpty();
            close(taker, dust ? FILLED : CANCELLED);
        }
    }

    /** The resting orders of one side of a pair, in the order they match. */
    private List<State.Order> book(State.Pair pair, int side) {
        List<State.Order> book = new ArrayList<>();
        for (State.Order order : state.orders) {
            if (order.pairId == pair.id && order.side == side && resting(order)) book.add(order);
        }
        Comparator<State.Order> byPrice = Comparator.comparing(o -> o.price);
        book.sort((side == 0 ? byPrice.reversed() : byPrice).thenComparingLong(o -> o.time).thenComparingInt(o -> o.id));
        return book;
    }

    /** The buyer pays price × amount of the quote coin and gets the amount of the base coin; the seller the other way round. */
    private void fill(State.Pair pair, State.Order buy, State.Order sell, BigDecimal price, BigDecimal amount) {
        BigDecimal value = price.multiply(amount);
        // A limit buy froze its own price × amount; what the lower fill price leaves goes back.
        BigDecimal released = buy.price == null ? value : buy.price.multiply(amount);
        State.User buyer = state.users.get(buy.uid), seller = state.users.get(sell.uid);
        State.Balance paid = state.wallet(buyer, pair.quote);
        paid.frozen = paid.frozen.subtract(released);
        paid.total = paid.total.add(released.subtract(value));
        buy.frozen = buy.frozen.subtract(released);
        State.Balance bought = state.wallet(buyer, pair.base);
        bought.total = bought.total.add(amount);
        State.Balance sold = state.wallet(seller, pair.base);
        sold.frozen = sold.frozen.subtract(amount);
        sell.frozen = sell.frozen.subtract(amount);
        State.Balance got = state.wallet(seller, pair.quote);
        got.total = got.total.add(value);
        progress(buy, amount, value, buy.price == null ? value : amount);
        progress(sell, amount, value, amount);
    }

    private static void progress(State.Order order, BigDecimal amount, BigDecimal value, BigDecimal used) {
        order.left = order.left.subtract(used);
        order.filled = order.filled.add(amount);
        order.turnover = order.turnover.add(value);
        order.status = order.left.signum() == 0 ? FILLED : PARTLY;
        order.updated = System.currentTimeMillis();
    }

    /** Takes the order out of the book with that status and gives back what it still holds frozen. */
    private void close(State.Order order, int status) {
        State.Pair pair = state.pairs.get(order.pairId);
        State.Balance balance = state.wallet(state.users.get(order.uid), order.side == 0 ? pair.quote : pair.base);
        balance.frozen = balance.frozen.subtract(order.frozen);
        balance.total = balance.total.add(order.frozen);
        order.frozen = BigDecimal.ZERO;
        order.status = status;
        order.updated = System.currentTimeMillis();
    }

    /**
     * Stop orders of the pair whose stop price the last price has reached (a buy at or above it, a
     * sell at or below it) enter the book, the oldest first; their fills may trigger more.
     */
    private void trigger(State.Pair pair) {
        for (State.Order order = triggered(pair); order != null; order = triggered(pair)) {
            order.pending = false;
            match(order);
        }
    }

    private State.Order triggered(State.Pair pair) {
        for (State.Order order : state.orders) {
            if (order.pairId == pair.id && order.pending && order.status == OPEN
                    && pair.price.compareTo(order.stopPrice) * (order.side == 0 ? 1 : -1) >= 0) return order;
        }
        return null;
    }

    /** tradeId (blank: every pair), status 0 open orders / 1 history, pageNum: the user's orders, the newest first. */
    private Object entrusts(Request r) {
        State.User user = r.user();
        String tradeId = r.get("tradeId").trim();
        boolean history = "1".equals(r.get("status").trim());
        int page = r.get("pageNum").trim().matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(r.get("pageNum").trim())) : 1;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = state.orders.size() - 1; i >= 0; i--) {
            State.Order order = state.orders.get(i);
            boolean open = order.status == OPEN || order.status == PARTLY;
            if (order.uid == user.uid && open != history && (tradeId.isEmpty() || tradeId.equals(String.valueOf(order.pairId)))) {
                rows.add(row(order));
            }
        }
        List<Map<String, Object>> shown = rows.subList(Math.min(rows.size(), (page - 1) * PAGE), Math.min(rows.size(), page * PAGE));
        return Reply.ok(Reply.map("data", new ArrayList<>(shown), "pageNum", page, "total", rows.size()));
    }

    /** One order as the order lists name its fields; a market buy's count is what it bought. */
    private Map<String, Object> row(State.Order order) {
        State.Pair pair = state.pairs.get(order.pairId);
        boolean marketBuy = order.matchType == MARKET && order.side == 0;
        BigDecimal zero = BigDecimal.ZERO;
        return Reply.map(
                "fid", order.id,
                "fuid", order.uid,
                "ftradeid", pair.id,
                "fbuycoinid", pair.quote,
                "fsellcoinid", pair.base,
                "fstatus", order.status,
                "fstatus_s", order.pending && order.status == OPEN ? "Waiting for the stop price" : STATUS[order.status],
                "ftype", order.side,
                "fmatchtype", order.matchType,
                "flast", order.filled.signum() == 0 ? zero : order.turnover.divide(order.filled, pair.priceDigit, RoundingMode.HALF_UP),
                "fprize", order.price == null ? zero : order.price,
                "fcount", marketBuy ? order.filled : order.amount,
                "famount", marketBuy ? order.amount : order.price == null ? order.turnover : order.price.multiply(order.amount),
                "stopPrice", order.stopPrice,
                "fsuccessamount", order.turnover,
                "fleftcount", marketBuy ? zero : order.left,
                "ffees", zero,
                "fleftfees", zero,
                "flastupdattime", order.updated,
                "fcreatetime", order.time,
                "buySymbolName", state.coins.get(pair.quote).shortName,
                "sellSymbolName", state.coins.get(pair.base).shortName);
    }

    /** id = the order's fid: cancels an open order of the user's and frees what it froze. */
    private Object cancel(Request r) {
        State.User user = r.user();
        String id = r.need("id");
        for (State.Order order : state.orders) {
            if (String.valueOf(order.id).equals(id) && order.uid == user.uid) {
                if (order.status != OPEN && order.status != PARTLY) throw Reply.refuse(300, "the order is no longer open");
                close(order, CANCELLED);
                return Reply.ok("order cancelled", null);
            }
        }
        throw Reply.refuse(300, "no such order");
    }
}
