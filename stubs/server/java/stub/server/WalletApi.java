// Stand-in for the exchange server (which can't be had here): the wallet calls
// (balances, asset records, deposit addresses, withdrawals with their limits and fees, the
// withdrawal address book, and the older screens' coin list, deposit records and withdrawals,
// which wait until they are cancelled) and the OTC wallet, all computed from the state.
package stub.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class WalletApi {

    /** Code types: coin withdrawal (PayDialog); adding an address (VerifyDialog, PayDialog). */
    static final int WITHDRAW = 105, ADDRESS = 8, ADDRESS_PAY = 108;
    /** Code type of the older withdrawal screen. */
    static final int OLDER_WITHDRAW = 5;
    static final int PAGE_SIZE = 10;

    /** A withdrawal address that a user saved for a coin. */
    static class Address {
        int id;
        int uid;
        int coinId;
        String address;
        String remark;
    }

    private final State state;
    private final List<Address> addresses = new ArrayList<>();
    /** The address that each withdrawal (by its record's id) was sent to. */
    private final Map<Integer, String> withdrawnTo = new HashMap<>();
    private int nextAddressId = 1;

    WalletApi(State state) {
        this.state = state;
    }

    void register(StubServer server) {
        server.on("/app/v1/getUserCapital", this::capital);
        server.on("/app/v1/financial/record", this::records);
        server.on("/app/v1/release/record", this::releases);
        server.on("/app/v1/GetVCAddress", this::depositAddress);
        server.on("/app/v1/getUserSetting", this::setting);
        server.on("/app/v2/withdrawUserVirtualWallet", this::withdraw);
        server.on("/app/v1/coinLimit", this::limit);
        server.on("/app/user/takeoutaddress", this::addressCounts);
        server.on("/app/v1/GetUserVWAddress", this::addressList);
        server.on("/app/v1/addUserVWAddress", this::addAddress);
        server.on("/app/v2/user/del_withdraw_address", this::deleteAddress);
        server.on("/app/v1/otc/financial", this::otcCapital);
        server.on("/app/v1/otc/getUserWallet", this::otcWallet);
        server.on("/app/v1/otc/transferbytype", this::transfer);
        server.on("/app/v1/getCoinList", this::coinList);
        server.on("/app/v1/GetVCAddressList", this::depositAddresses);
        server.on("/app/v1/withdrawUserVirtualWallet", this::olderWithdraw);
        server.on("/app/v1/getUserVWOperationRecord", this::operations);
        server.on("/app/v1/CancelWithdrawCoin", this::cancelWithdraw);
    }

    /**
     * Every coin's exchange wallet with its CNY value, and the totals in CNY, BTC and USD; the
     * older screens also read the CNY wallet (wallet).
     */
    private Object capital(Request r) {
        State.User user = r.user();
        BigDecimal cny = BigDecimal.ZERO;
        List<Map<String, Object>> wallets = new ArrayList<>();
        for (State.Coin coin : state.coins.values()) {
            State.Balance balance = state.wallet(user, coin.id);
            BigDecimal value = balance.total.add(balance.frozen).multiply(coin.cnyPrice);
            cny = cny.add(value);
            State.Pair pair = firstPair(coin);
            wallets.add(Reply.map(
                    "fid", coin.id,
                    "fcoinid", coin.id,
                    "fcoinName", coin.shortName,
                    "fshortname", coin.shortName,
                    "flogo", coin.logo,
                    "frealname", coin.name,
                    "ftotal", plain(balance.total),
                    "ffrozen", plain(balance.frozen),
                    "fborrow", "0",
                    "cnyAsset", plain(value),
                    "firstTradeId", pair == null ? 0 : pair.id,
                    "firstType", pair == null ? 0 : pair.type,
                    "isWithdraw", true,
                    "isRecharge", true,
                    "floginname", user.login,
                    "fnickname", user.nickname));
        }
        Map<String, Object> data = totals(cny);
        data.put("vwallet", wallets);
        State.Balance rmb = state.wallet(user, CnyApi.CNY);
        data.put("wallet", Reply.map("fid", CnyApi.CNY, "ftotal", plain(rmb.total), "ffrozen", plain(rmb.frozen), "fborrow", "0",
                "isWithdraw", true, "isRecharge", true));
        return Reply.ok(data);
    }

    /** symbol = coin id, type, currentPage: the user's records of that coin and type, newest first. */
    private Object records(Request r) {
        State.User user = r.user();
        State.Coin coin = coin(r, "symbol");
        int type = Integer.parseInt(r.need("type"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = state.records.size() - 1; i >= 0; i--) {
            State.Record record = state.records.get(i);
            if (record.uid != user.uid || record.coinId != coin.id || record.type != type) continue;
            String time = time(record.time);
            rows.add(Reply.map(
                    "fid", record.id,
                    "ffees", plain(record.fees),
                    "famount", plain(record.amount),
                    "fcoinname", coin.shortName,
                    "fcoinid", coin.id,
                    "createTime", time,
                    "fcreatetime", time,
                    "ftype_s", record.typeName,
                    "fstatus", record.status,
                    "fstatus_s", record.status));
        }
        return Reply.ok(Reply.map("list", Reply.map("data", page(rows, r.get("currentPage")))));
    }

    /**
     * symbol, type, logId = an award record (type 10 or 11): the instalments in which it is paid
     * out; the stand-in pays every award at once, in one instalment of a day's cycle (1).
     */
    private Object releases(Request r) {
        State.User user = r.user();
        State.Coin coin = coin(r, "symbol");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Record record : state.records) {
            if (record.uid != user.uid || record.coinId != coin.id || !r.need("type").equals(String.valueOf(record.type))
                    || !r.need("logId").equals(String.valueOf(record.id))) continue;
            rows.add(Reply.map("totalAmount", plain(record.amount), "releasedAmount", plain(record.amount),
                    "releaseCycle", 1, "createTime", record.time));
        }
        return Reply.ok(Reply.map("list", Reply.map("data", page(rows, r.get("currentPage")))));
    }

    /** The user's deposit address of the coin; the UID serves as the memo that some coins need. */
    private Object depositAddress(Request r) {
        State.User user = r.user();
        State.Coin coin = coin(r, "coinid");
        return Reply.ok(Reply.map("fadderess", state.address(user, coin), "fuid", String.valueOf(user.uid)));
    }

    private Object setting(Request r) {
        r.user();
        State.Coin coin = coin(r, "coinid");
        return Reply.ok(Reply.map("userSetting", Reply.map(
                "rechargeMin", plain(coin.rechargeMin),
                "withdrawFee", plain(coin.withdrawFee),
                "withdrawMin", plain(coin.minWithdraw))));
    }

    /** The client re-reads data from Map.toString(), so the values carry no punctuation but the point. */
    private Object limit(Request r) {
        r.user();
        State.Coin coin = coin(r, "symbol");
        return Reply.ok(Reply.map(
                "minWithdraw", plain(coin.minWithdraw),
                "maxWithdraw", plain(coin.maxWithdraw),
                "withdrawDayLimit", plain(coin.dayLimit)));
    }

    /**
     * Sends coin out of the exchange wallet to an address: within the coin's limits (least and
     * most per withdrawal, most per day) and the balance, with the trade password, the Google code
     * and, where a phone is bound, the SMS code; the fee comes out of the amount.
     */
    private Object withdraw(Request r) {
        State.User user = r.user();
        State.Coin coin = coin(r, "coinid");
        r.need("address");
        BigDecimal amount = amount(r, "withdrawAmount");
        if (amount.compareTo(coin.minWithdraw) < 0) throw Reply.refuse(300, "the least you can withdraw is " + plain(coin.minWithdraw));
        if (amount.compareTo(coin.maxWithdraw) > 0) throw Reply.refuse(300, "the most you can withdraw at once is " + plain(coin.maxWithdraw));
        if (withdrawnToday(user, coin).add(amount).compareTo(coin.dayLimit) > 0) {
            throw Reply.refuse(300, "this passes the daily limit of " + plain(coin.dayLimit));
        }
        State.Balance balance = state.wallet(user, coin.id);
        if (balance.total.compareTo(amount) < 0) throw Reply.refuse(300, "insufficient balance");
        checkTradePassword(user, r.get("tradePwd"));
        if (!state.googleOk(user, r.get("googleCode").trim())) throw Reply.refuse(300, "wrong Google code");
        if (user.phone != null && !state.take(user.phone, r.get("phoneCode").trim(), WITHDRAW)) {
            throw Reply.refuse(300, "wrong verification code");
        }
        balance.total = balance.total.subtract(amount);
        State.Record sent = state.record(user, coin.id, State.WITHDRAWAL, "Withdrawal", amount, coin.withdrawFee, "Completed");
        sent.memo = r.get("memo");
        withdrawnTo.put(sent.id, r.get("address"));
        return Reply.ok("withdrawal sent", null);
    }

    /** Every coin with the withdrawal addresses that the user saved for it. */
    private Object addressCounts(Request r) {
        State.User user = r.user();
        List<Map<String, Object>> coins = new ArrayList<>();
        for (State.Coin coin : state.coins.values()) {
            coins.add(Reply.map("id", coin.id, "name", coin.shortName, "address", addresses(user, coin)));
        }
        return Reply.ok(coins);
    }

    private Object addressList(Request r) {
        return Reply.ok(addresses(r.user(), coin(r, "coinid")));
    }

    /** Saves a withdrawal address, with the trade password, the Google code and, where a phone is bound, the SMS code. */
    private Object addAddress(Request r) {
        State.User user = r.user();
        State.Coin coin = coin(r, "coinid");
        Address address = new Address();
        address.address = r.need("coinaddress");
        address.remark = r.get("remark").trim();
        // the older screen (AddCoinAddressActivity) URL-encodes these two itself, before the form does;
        // the newer one's plain text comes through a second decoding unchanged unless it holds + or %
        address.address = Request.decode(address.address);
        address.remark = Request.decode(address.remark);
        checkTradePassword(user, r.get("tradePass"));
        if (!state.googleOk(user, r.get("gcode").trim())) throw Reply.refuse(300, "wrong Google code");
        if (user.phone != null && !state.take(user.phone, r.get("pcode").trim(), ADDRESS, WITHDRAW, ADDRESS_PAY)) {
            throw Reply.refuse(300, "wrong verification code");
        }
        address.id = nextAddressId++;
        address.uid = user.uid;
        address.coinId = coin.id;
        addresses.add(address);
        return Reply.ok("address added", null);
    }

    private Object deleteAddress(Request r) {
        State.User user = r.user();
        int id = Integer.parseInt(r.need("fid"));
        if (!addresses.removeIf(a -> a.id == id && a.uid == user.uid)) throw Reply.refuse(300, "no such address");
        return Reply.ok("address deleted", null);
    }

    /** The OTC wallet of every coin traded over the counter, with unit prices and the totals. */
    private Object otcCapital(Request r) {
        State.User user = r.user();
        State.Coin btc = state.coin("BTC"), usdt = state.coin("USDT");
        BigDecimal cny = BigDecimal.ZERO;
        List<Map<String, Object>> wallets = new ArrayList<>();
        for (State.Coin coin : state.coins.values()) {
            if (!coin.otc && !coin.c2c) continue;
            State.Balance balance = state.otcWallet(user, coin.id);
            cny = cny.add(balance.total.add(balance.frozen).multiply(coin.cnyPrice));
            State.Pair pair = firstPair(coin);
            wallets.add(Reply.map(
                    "id", coin.id,
                    "coinId", coin.id,
                    "fcoinName", coin.shortName,
                    "total", plain(balance.total),
                    "frozen", plain(balance.frozen),
                    "btcPrice", btc == null ? "0" : plain(coin.cnyPrice.divide(btc.cnyPrice, 8, RoundingMode.DOWN)),
                    "cnyPrice", plain(coin.cnyPrice),
                    "usdPrice", usdt == null ? "0" : plain(coin.cnyPrice.divide(usdt.cnyPrice, 4, RoundingMode.DOWN)),
                    "firstTradeId", pair == null ? 0 : pair.id,
                    "firstType", pair == null ? 0 : pair.type));
        }
        Map<String, Object> data = totals(cny);
        data.put("userOtcWallet", wallets);
        return Reply.ok(data);
    }

    /** coinid: what is available in the exchange wallet and in the OTC wallet. */
    private Object otcWallet(Request r) {
        State.User user = r.user();
        State.Coin coin = coin(r, "coinid");
        return Reply.ok(Reply.map(
                "coinWallet", Reply.map("total", plain(state.wallet(user, coin.id).total)),
                "otcWallet", Reply.map("total", plain(state.otcWallet(user, coin.id).total))));
    }

    /** type 0 moves amount from the OTC wallet to the exchange wallet, type 1 back; with the trade password. */
    private Object transfer(Request r) {
        State.User user = r.user();
        State.Coin coin = coin(r, "coinId");
        if (!coin.otc && !coin.c2c) throw Reply.refuse(300, coin.shortName + " has no OTC wallet");
        BigDecimal amount = amount(r, "amount");
        boolean toOtc = "1".equals(r.need("type"));
        State.Balance from = toOtc ? state.wallet(user, coin.id) : state.otcWallet(user, coin.id);
        State.Balance to = toOtc ? state.otcWallet(user, coin.id) : state.wallet(user, coin.id);
        if (from.total.compareTo(amount) < 0) throw Reply.refuse(300, "insufficient balance");
        checkTradePassword(user, r.get("tradePassword"));
        from.total = from.total.subtract(amount);
        to.total = to.total.add(amount);
        state.record(user, coin.id, State.TRANSFER, toOtc ? "To OTC account" : "From OTC account", amount, BigDecimal.ZERO, "Completed");
        return Reply.ok("transferred", null);
    }

    /** Every coin (the older screens ask without a session); coinType 1 would mark one that has no addresses. */
    private Object coinList(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (State.Coin coin : state.coins.values()) {
            rows.add(Reply.map("coinid", coin.id, "coinname", coin.name, "shortname", coin.shortName, "coinType", 0));
        }
        return Reply.ok(rows);
    }

    /** The deposit addresses that the user has been given so far. */
    private Object depositAddresses(Request r) {
        State.User user = r.user();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<Integer, String> address : user.addresses.entrySet()) {
            rows.add(Reply.map("fcoinid", address.getKey(), "fshortname", state.coins.get(address.getKey()).shortName, "fadderess", address.getValue()));
        }
        return Reply.ok(rows);
    }

    /**
     * The older withdrawal: to the saved address addressid, within the coin's limits and the
     * balance, with the trade password (sent raw), the Google code and, where a phone is bound, the
     * SMS code; for BTC the miner's fee chosen (btcfees) is added to the coin's fee. The amount is
     * frozen and the withdrawal waits, so that it can be cancelled.
     */
    private Object olderWithdraw(Request r) {
        State.User user = r.user();
        State.Coin coin = coin(r, "coinid");
        Address to = null;
        for (Address a : addresses) {
            if (String.valueOf(a.id).equals(r.get("addressid").trim()) && a.uid == user.uid && a.coinId == coin.id) to = a;
        }
        if (to == null) throw Reply.refuse(300, "please choose one of your withdrawal addresses");
        BigDecimal amount = amount(r, "withdrawAmount");
        if (amount.compareTo(coin.minWithdraw) < 0) throw Reply.refuse(300, "the least you can withdraw is " + plain(coin.minWithdraw));
        if (amount.compareTo(coin.maxWithdraw) > 0) throw Reply.refuse(300, "the most you can withdraw at once is " + plain(coin.maxWithdraw));
        if (withdrawnToday(user, coin).add(amount).compareTo(coin.dayLimit) > 0) {
            throw Reply.refuse(300, "this passes the daily limit of " + plain(coin.dayLimit));
        }
        State.Balance balance = state.wallet(user, coin.id);
        if (balance.total.compareTo(amount) < 0) throw Reply.refuse(300, "insufficient balance");
        if (user.tradePassword == null || !user.tradePassword.equals(State.encode(r.get("tradePwd")))) throw Reply.refuse(300, "wrong trade password");
        if (!state.googleOk(user, r.get("googleCode").trim())) throw Reply.refuse(300, "wrong Google code");
        if (!state.codeOk(user, r.get("phoneCode"), OLDER_WITHDRAW)) throw Reply.refuse(300, "wrong verification code");
        // btcfees is the place of the fee chosen in the screen's list of 0.0001, 0.0002 ... 0.001 BTC
        BigDecimal fees = r.get("btcfees").trim().isEmpty() ? coin.withdrawFee
                : coin.withdrawFee.add(new BigDecimal("0.0001").multiply(BigDecimal.valueOf(Integer.parseInt(r.get("btcfees").trim()) + 1)));
        balance.total = balance.total.subtract(amount);
        balance.frozen = balance.frozen.add(amount);
        withdrawnTo.put(state.record(user, coin.id, State.WITHDRAWAL, "Withdrawal", amount, fees, "Pending").id, to.address);
        return Reply.ok("withdrawal submitted", null);
    }

    /** type 2: the user's withdrawals of coinid, type 1: its deposits; newest first, in pages. */
    private Object operations(Request r) {
        State.User user = r.user();
        State.Coin coin = coin(r, "coinid");
        List<Map<String, Object>> rows = new ArrayList<>();
        if ("2".equals(r.need("type"))) {
            for (int i = state.records.size() - 1; i >= 0; i--) {
                State.Record record = state.records.get(i);
                if (record.uid != user.uid || record.coinId != coin.id || record.type != State.WITHDRAWAL) continue;
                rows.add(Reply.map(
                        "fid", record.id,
                        "famount", plain(record.amount),
                        "ffees", plain(record.fees),
                        "fbtcfees", "0",
                        "fcreatetime", time(record.time),
                        "fstatus_s", olderStatus(record.status),
                        "fwithdrawaddress", withdrawnTo.getOrDefault(record.id, "")));
            }
        } else {
            for (int i = state.deposits.size() - 1; i >= 0; i--) {
                State.Deposit deposit = state.deposits.get(i);
                if (deposit.uid != user.uid || deposit.coinId != coin.id) continue;
                rows.add(Reply.map(
                        "famount", plain(deposit.amount),
                        "fcreatetime", time(deposit.time),
                        "ffees", "0",
                        "fupdatetime", time(deposit.time),
                        "frechargeaddress", deposit.address,
                        "fstatus_s", olderStatus("Completed"),
                        "fconfirmations", null));
            }
        }
        return Reply.ok(Reply.map("data", page(rows, r.get("currentPage"))));
    }

    /** fid = one of the user's withdrawals that waits: cancelled, its amount given back. */
    private Object cancelWithdraw(Request r) {
        State.User user = r.user();
        for (State.Record record : state.records) {
            if (String.valueOf(record.id).equals(r.need("fid")) && record.uid == user.uid && record.type == State.WITHDRAWAL) {
                if (!record.status.equals("Pending")) throw Reply.refuse(300, "this withdrawal can no longer be cancelled");
                State.Balance balance = state.wallet(user, record.coinId);
                balance.frozen = balance.frozen.subtract(record.amount);
                balance.total = balance.total.add(record.amount);
                record.status = "Cancelled";
                return Reply.ok("withdrawal cancelled", null);
            }
        }
        throw Reply.refuse(300, "no such withdrawal");
    }

    /** A status in the words of the older screens, which offer a cancel unless it says done (成功) or cancelled (撤销). */
    static String olderStatus(String status) {
        return status.equals("Completed") ? "成功" : status.equals("Cancelled") ? "已撤销" : "处理中";
    }

    private List<Map<String, Object>> addresses(State.User user, State.Coin coin) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Address a : addresses) {
            if (a.uid == user.uid && a.coinId == coin.id) rows.add(Reply.map("fid", a.id, "fremark", a.remark, "fadderess", a.address));
        }
        return rows;
    }

    /** What the user withdrew of the coin since midnight. */
    private BigDecimal withdrawnToday(State.User user, State.Coin coin) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        BigDecimal sum = BigDecimal.ZERO;
        for (State.Record record : state.records) {
            if (record.uid == user.uid && record.coinId == coin.id && record.type == State.WITHDRAWAL
                    && record.time >= midnight.getTimeInMillis() && !record.status.equals("Cancelled")) sum = sum.add(record.amount);
        }
        return sum;
    }

    /** cnyAssets, btcAssets and usdAssets of a CNY value, at the seeded prices of BTC and USDT. */
    private Map<String, Object> totals(BigDecimal cny) {
        State.Coin btc = state.coin("BTC"), usdt = state.coin("USDT");
        return Reply.map(
                "cnyAssets", plain(cny),
                "btcAssets", btc == null ? "0" : plain(cny.divide(btc.cnyPrice, 8, RoundingMode.DOWN)),
                "usdAssets", usdt == null ? "0" : plain(cny.divide(usdt.cnyPrice, 2, RoundingMode.DOWN)));
    }

    /** The pair that the coin's "trade" button opens: the first where it is the base, else the quote. */
    private State.Pair firstPair(State.Coin coin) {
        State.Pair quoted = null;
        for (State.Pair pair : state.pairs.values()) {
            if (pair.base == coin.id) return pair;
            if (quoted == null && pair.quote == coin.id) quoted = pair;
        }
        return quoted;
    }

    /** The encoded trade password must match the user's; 901 when it doesn't. */
    private static void checkTradePassword(State.User user, String encoded) {
        if (user.tradePassword == null) throw Reply.refuse(300, "please set a trade password first");
        if (!user.tradePassword.equals(encoded.trim())) throw Reply.refuse(901, "wrong trade password");
    }

    private State.Coin coin(Request r, String name) {
        State.Coin coin = state.coin(r.need(name));
        if (coin == null) throw Reply.refuse(300, "no such coin");
        return coin;
    }

    private static BigDecimal amount(Request r, String name) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.need(name));
        } catch (NumberFormatException e) {
            throw Reply.refuse(300, "not an amount: " + r.get(name));
        }
        if (amount.signum() <= 0) throw Reply.refuse(300, "the amount must be positive");
        return amount;
    }

    /** Page currentPage (1-based, PAGE_SIZE rows) of the rows; an empty page ends "load more". */
    static <T> List<T> page(List<T> rows, String currentPage) {
        int page = currentPage.trim().isEmpty() ? 1 : Math.max(1, Integer.parseInt(currentPage.trim()));
        int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }

    static String plain(BigDecimal value) {
        return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString();
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
