// Stand-in for the exchange server (which can't be had here): the market calls (markets,
// K-lines, depth and trades). Tickers (last price, 24-hour change, high, low and volume) and K-lines are computed
// from the trades, the depth from the resting orders; favourites are kept per user; banners and
// notices come from the seed, each banner's image a plain generated PNG served from memory. The
// third-party ticker of the old home page is answered here too, as a proxy (see Request).
package stub.server;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

class MarketApi {

    private static final long DAY = 24 * 3600 * 1000L;
    /** Candles in one K-line reply, the newest last. */
    private static final int CANDLES = 100;
    private static final String[] CATEGORIES = {"", "Hot topics", "Announcements", "Media"};

    static class Banner {
        int id;
        String title;
        /** The path the stand-in serves the image at. */
        String image;
        /** The image's colour, #rrggbb. */
        String color;
        String link;
    }

    static class Notice {
        int id;
        int category;
        String title;
        @SerializedName("short")
        String shortTitle;
        @SerializedName("abstract")
        String summary;
        String content;
        String keyword;
        boolean top;
        long time;
    }

    private final State state;
    private final List<Banner> banners;
    private final List<Notice> notices;

    MarketApi(State state) {
        this.state = state;
        banners = Reply.GSON.fromJson(state.seed.get("banners"), new TypeToken<List<Banner>>() { }.getType());
        notices = Reply.GSON.fromJson(state.seed.get("notices"), new TypeToken<List<Notice>>() { }.getType());
        notices.sort(Comparator.comparing((Notice n) -> !n.top).thenComparing(n -> -n.time));
    }

    void register(StubServer server) {
        server.on("/app/v2/index/BannerApp", this::banners);
        server.on("/app/v2/notice/noticeList", this::noticeList);
        server.on("/app/v2/notice/noticeDetail", this::noticeDetail);
        server.on("/app/v1/getIndexMarket", r -> Reply.ok(new ArrayList<>(tickers(r).values())));
        server.on("/app/v2/getIndexMarket", r -> Reply.ok(tickers(r)));
        server.on("/app/indexmarketFilter", r -> Reply.ok(sorted(r, Comparator.comparing(t -> ((BigDecimal) t.get("rose")).negate()))));
        server.on("/app/v2/downMarket", r -> Reply.ok(sorted(r, Comparator.comparing(t -> (BigDecimal) t.get("rose")))));
        server.on("/app/v2/newCoinMarket", r -> Reply.ok(sorted(r, Comparator.comparing(t -> -(Integer) t.get("tradeId")))));
        server.on("/app/v1/getKLine", this::kLine);
        server.on("/app/v1/kline/fulldepthByObject", this::depth);
        server.on("/app/v1/getMarket", this::market);
        server.on("/app/v1/getCoinMarket", r -> Reply.ok(ticker(pair(state, r.need("coinid")), null)));
        server.on("/app/v2/coin/addself", this::addSelf);
        server.on("/app/v2/coin/selectself", this::selectSelf);
        for (State.Pair pair : state.pairs.values()) {
            if (state.coins.get(pair.quote).shortName.equals("USDT")) {
                server.on("/staticmarket/ticker_" + state.coins.get(pair.base).shortName.toLowerCase() + "_json.html", r -> thirdPartyTicker(pair));
            }
        }
        for (Banner banner : banners) {
            State.Upload image = image(banner.color);
            server.on(banner.image, r -> image);
        }
    }

    /** The pair with this id; a request for another is refused. */
    static State.Pair pair(State state, String id) {
        State.Pair pair = id.matches("\\d+") ? state.pairs.get(Integer.parseInt(id)) : null;
        if (pair == null) throw Reply.refuse(300, "no such market: " + id);
        return pair;
    }

    /** The user of the request's session, or null when it has none (public calls). */
    private static State.User userOrNull(Request r) {
        try {
            return r.user();
        } catch (Reply.Refusal e) {
            return null;
        }
    }

    private String name(State.Pair pair, String separator) {
        return state.coins.get(pair.base).shortName + separator + state.coins.get(pair.quote).shortName;
    }

    /** Every pair's ticker by its name, BTC_USDT, in the seed's order of the pairs. */
    private Map<String, Map<String, Object>> tickers(Request r) {
        State.User user = userOrNull(r);
        Map<String, Map<String, Object>> tickers = new LinkedHashMap<>();
        for (State.Pair pair : state.pairs.values()) tickers.put(name(pair, "_"), ticker(pair, user));
        return tickers;
    }

    private List<Map<String, Object>> sorted(Request r, Comparator<Map<String, Object>> order) {
        List<Map<String, Object>> list = new ArrayList<>(tickers(r).values());
        list.sort(order);
        return list;
    }

    /**
     * The market row: the last price; the change since the last trade before the
     * 24 hours (or, without one, the first within them); high, low and volume of the 24 hours.
     */
    private Map<String, Object> ticker(State.Pair pair, State.User user) {
        long since = System.currentTimeMillis() - DAY;
        BigDecimal before = null, first = null, high = null, low = null, volume = BigDecimal.ZERO;
        for (State.Trade trade : state.trades) {
            if (trade.pairId != pair.id) continue;
            if (trade.time < since) {
                before = trade.price;
                continue;
            }
            if (first == null) first = trade.price;
            high = high == null ? trade.price : high.max(trade.price);
            low = low == null ? trade.price : low.min(trade.price);
            volume = volume.add(trade.amount);
        }
        BigDecimal open = before != null ? before : first != null ? first : pair.price;
        String block = state.coins.get(pair.quote).shortName;
        return Reply.map(
                "tradeName", name(pair, "/"),
                "mining", false,
                "rose", pair.price.subtract(open).multiply(BigDecimal.valueOf(100)).divide(open, 2, RoundingMode.HALF_UP),
                "total", volume.setScale(pair.amountDigit, RoundingMode.DOWN),
                "price", pair.price.setScale(pair.priceDigit, RoundingMode.DOWN),
                "priceCNY", state.coins.get(pair.quote).cnyPrice,
                "cnyDigit", pair.priceDigit,
                "coinDigit", pair.amountDigit,
                "type", pair.type,
                "typename", block,
                "typeName", block,
                "tradeId", pair.id,
                "coinid", pair.id,
                "high", (high == null ? pair.price : high).setScale(pair.priceDigit, RoundingMode.DOWN),
                "low", (low == null ? pair.price : low).setScale(pair.priceDigit, RoundingMode.DOWN),
                "isSelf", user != null && user.favourites.contains(pair.id) ? 1 : 0,
                "open", open.setScale(pair.priceDigit, RoundingMode.DOWN),
                // the older screens' coin list: each pair as a coin
                "coinname", name(pair, "/"),
                "shortname", state.coins.get(pair.base).shortName,
                "symbol", name(pair, "_"),
                "fdigit", pair.priceDigit + "#" + pair.amountDigit,
                "priceoffset", BigDecimal.ONE.movePointLeft(pair.priceDigit).toPlainString(),
                "amountoffset", BigDecimal.ONE.movePointLeft(pair.amountDigit).toPlainString(),
                "url", "");
    }

    /**
     * The third-party ticker of a coin in US dollars that the old home page reads at its fixed
     * address, reached through the HTTP proxy setting: the coin's USDT pair.
     */
    private Object thirdPartyTicker(State.Pair pair) {
        Map<String, Object> row = ticker(pair, null);
        return Reply.map("ticker", Reply.map("open", row.get("open"), "last", row.get("price"), "high", row.get("high"),
                "low", row.get("low"), "vol", row.get("total")));
    }

    /**
     * step = candle length in seconds, symbol = pair id: the last candles, [start ms, open, high,
     * low, close, volume], periods aligned to the epoch; a period without trades repeats the close
     * before it. data is the JSON text of the rows.
     */
    private Object kLine(Request r) {
        State.Pair pair = pair(state, r.need("symbol"));
        long step = r.need("step").matches("\\d{1,9}") ? Long.parseLong(r.need("step")) * 1000 : 0;
        if (step <= 0) throw Reply.refuse(300, "step must be a positive number of seconds");
        long now = System.currentTimeMillis();
        long start = now - now % step - (CANDLES - 1) * step;
        BigDecimal close = null;
        Map<Long, BigDecimal[]> candles = new TreeMap<>();
        for (State.Trade trade : state.trades) {
            if (trade.pairId != pair.id) continue;
            if (trade.time < start) {
                close = trade.price;
                continue;
            }
            BigDecimal[] c = candles.get(trade.time - trade.time % step);
            if (c == null) {
                candles.put(trade.time - trade.time % step, new BigDecimal[]{trade.price, trade.price, trade.price, trade.price, trade.amount});
            } else {
                c[1] = c[1].max(trade.price);
                c[2] = c[2].min(trade.price);
                c[3] = trade.price;
                c[4] = c[4].add(trade.amount);
            }
        }
        List<Object[]> rows = new ArrayList<>();
        for (long at = start; at <= now; at += step) {
            BigDecimal[] c = candles.get(at);
            if (c == null && close != null) c = new BigDecimal[]{close, close, close, close, BigDecimal.ZERO};
            if (c == null) continue;
            close = c[3];
            rows.add(new Object[]{at, c[0], c[1], c[2], c[3], c[4]});
        }
        return Reply.ok(Reply.GSON.toJson(rows));
    }

    /** The resting orders of one side summed by price, the best price first, at most count levels. */
    private List<Map<String, Object>> levels(State.Pair pair, int side, int count) {
        Map<BigDecimal, BigDecimal> levels = new TreeMap<>(side == 0 ? Comparator.<BigDecimal>reverseOrder() : Comparator.<BigDecimal>naturalOrder());
        for (State.Order order : state.orders) {
            if (order.pairId == pair.id && order.side == side && TradeApi.resting(order)) levels.merge(order.price, order.left, BigDecimal::add);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<BigDecimal, BigDecimal> level : levels.entrySet()) {
            if (list.size() < count) list.add(Reply.map("price", level.getKey(), "amount", level.getValue()));
        }
        return list;
    }

    /** symbol = pair id: the whole book. */
    private Object depth(Request r) {
        State.Pair pair = pair(state, r.need("symbol"));
        return Reply.ok(Reply.map(
                "coinDigit", pair.amountDigit,
                "priceDigit", pair.priceDigit,
                "buy", levels(pair, 0, Integer.MAX_VALUE),
                "sell", levels(pair, 1, Integer.MAX_VALUE)));
    }

    /** symbol, buysellcount (levels a side), successcount (latest trades). */
    private Object market(Request r) {
        State.Pair pair = pair(state, r.need("symbol"));
        int levels = count(r, "buysellcount"), count = count(r, "successcount");
        BigDecimal cny = pair.price.multiply(state.coins.get(pair.quote).cnyPrice).setScale(2, RoundingMode.DOWN);
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss");
        List<Map<String, Object>> trades = new ArrayList<>();
        for (int i = state.trades.size() - 1; i >= 0 && trades.size() < count; i--) {
            State.Trade trade = state.trades.get(i);
            if (trade.pairId != pair.id) continue;
            trades.add(Reply.map(
                    "id", trade.id,
                    "time", clock.format(new Date(trade.time)),
                    "type", trade.side == 0 ? "买入" : "卖出",
                    "en_type", trade.side == 0 ? "buy" : "sell",
                    "price", trade.price,
                    "amount", trade.amount));
        }
        return Reply.ok(Reply.map(
                "coinDigit", pair.amountDigit,
                "priceDigit", pair.priceDigit,
                "lastPrice", pair.price.setScale(pair.priceDigit, RoundingMode.DOWN).toPlainString(),
                "cnyAsset", "≈" + cny.toPlainString() + " CNY",
                "buys", levels(pair, 0, levels),
                "sells", levels(pair, 1, levels),
                "trades", trades));
    }

    private static int count(Request r, String name) {
        return r.get(name).trim().matches("\\d{1,4}") ? Integer.parseInt(r.get(name).trim()) : 20;
    }

    /** tradeid, type = whether the pair is watched now: 1 removes it, 0 adds it. */
    private Object addSelf(Request r) {
        State.User user = r.user();
        State.Pair pair = pair(state, r.need("tradeid"));
        if ("1".equals(r.get("type").trim())) {
            user.favourites.remove(pair.id);
            return Reply.ok("removed from favourites", null);
        }
        user.favourites.add(pair.id);
        return Reply.ok("added to favourites", null);
    }

    private Object selectSelf(Request r) {
        List<Map<String, Object>> ids = new ArrayList<>();
        for (int id : r.user().favourites) ids.add(Reply.map("id", id));
        return Reply.ok(ids);
    }

    private Object banners(Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Banner banner : banners) {
            list.add(Reply.map(
                    "fid", banner.id,
                    "fkey", "banner" + banner.id,
                    "ftype", 0,
                    "furl", banner.link,
                    "fvalue", r.origin() + banner.image,
                    "fvalue_s", banner.title,
                    "fdescription", banner.title));
        }
        return Reply.ok(list);
    }

    /** id = category: its notices, the pinned first, then the newest. */
    private Object noticeList(Request r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Notice notice : notices) {
            if (String.valueOf(notice.category).equals(r.get("id").trim())) {
                list.add(Reply.map(
                        "fid", notice.id,
                        "ftitle", notice.title,
                        "ftitle_sort", notice.shortTitle,
                        "ftitle_short", notice.shortTitle,
                        "fabstract", notice.summary,
                        "fdescription", notice.summary,
                        "keyword", notice.keyword,
                        "farticletype", notice.category,
                        "farticletype_s", CATEGORIES[notice.category],
                        "fistop", notice.top,
                        "fcreatedate", notice.time,
                        "fupdatetime", notice.time));
            }
        }
        return Reply.ok(Reply.map("data", list));
    }

    private Object noticeDetail(Request r) {
        String id = r.need("id");
        for (Notice notice : notices) {
            if (String.valueOf(notice.id).equals(id)) {
                return Reply.ok(Reply.map("farticle", Reply.map(
                        "fid", notice.id,
                        "ftitle", notice.title,
                        "fupdatetime", notice.time,
                        "fcontent", notice.content)));
            }
        }
        throw Reply.refuse(300, "no such notice");
    }

    /** A plain 750×300 PNG of one colour. */
    static State.Upload image(String color) {
        BufferedImage image = new BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(color.substring(1), 16);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new State.Upload("image/png", png.toByteArray());
    }
}
