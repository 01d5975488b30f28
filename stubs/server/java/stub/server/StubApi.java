// Stand-in for the exchange server (which can't be had here): its stand-in-only requests, which
// the app never sends. /stub/outbox shows the codes "sent" by SMS, voice call or e-mail;
// /stub/deposit makes a deposit arrive at a user's coin address (and shows in its asset records);
// /stub/award pays a user an award of asset-record type 10 or 11 (released in instalments).
package stub.server;

import java.math.BigDecimal;

class StubApi {

    private final State state;

    StubApi(State state) {
        this.state = state;
    }

    void register(StubServer server) {
        server.on("/stub/outbox", this::outbox);
        server.on("/stub/deposit", this::deposit);
        server.on("/stub/award", this::award);
    }

    /** to = phone number or e-mail address: the codes sent to it, the newest first. */
    private Object outbox(Request r) {
        return Reply.ok(state.codesFor(r.need("to")));
    }

    /** to = login name or UID, coin = short name or id, amount: credits the user's wallet. */
    private Object deposit(Request r) {
        State.User user = user(r);
        State.Coin coin = coin(r);
        BigDecimal amount = amount(r);
        State.Deposit deposit = new State.Deposit();
        deposit.uid = user.uid;
        deposit.coinId = coin.id;
        deposit.amount = amount;
        deposit.address = state.address(user, coin);
        deposit.time = System.currentTimeMillis();
        state.deposits.add(deposit);
        State.Balance balance = state.wallet(user, coin.id);
        balance.total = balance.total.add(amount);
        state.record(user, coin.id, State.DEPOSIT, "Deposit", amount, BigDecimal.ZERO, "Completed");
        state.points(user, "first deposit");
        return Reply.ok("deposited", Reply.map("uid", user.uid, "coin", coin.shortName, "amount", amount,
                "address", deposit.address, "total", balance.total, "frozen", balance.frozen));
    }

    /**
     * to = login name or UID, coin = short name or id, amount, type = 10 (node dividend) or 11
     * (locked dividend): credits the user's wallet and records it, paid out in full (status 2).
     */
    private Object award(Request r) {
        State.User user = user(r);
        State.Coin coin = coin(r);
        BigDecimal amount = amount(r);
        int type = Integer.parseInt(r.need("type"));
        if (type != 10 && type != 11) throw Reply.refuse(300, "an award is of type 10 or 11");
        State.Balance balance = state.wallet(user, coin.id);
        balance.total = balance.total.add(amount);
        State.Record record = state.record(user, coin.id, type, "Award", amount, BigDecimal.ZERO, "2");
        return Reply.ok("awarded", Reply.map("fid", record.id, "total", balance.total));
    }

    /** to = login name or UID. */
    private State.User user(Request r) {
        State.User user = state.find(r.need("to"), true);
        if (user == null) throw Reply.refuse(300, "no such user");
        return user;
    }

    /** coin = short name or id. */
    private State.Coin coin(Request r) {
        State.Coin coin = state.coin(r.need("coin"));
        if (coin == null) throw Reply.refuse(300, "no such coin");
        return coin;
    }

    private static BigDecimal amount(Request r) {
        BigDecimal amount = new BigDecimal(r.need("amount"));
        if (amount.signum() <= 0) throw Reply.refuse(300, "the amount must be positive");
        return amount;
    }
}
