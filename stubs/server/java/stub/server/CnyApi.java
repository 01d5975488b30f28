// Stand-in for the exchange server (which can't be had here): the CNY gateway of the older
// screens. A CNY deposit is a transfer that the user makes outside the app
// and records here (no payment service is rebuilt); a withdrawal goes to one of the user's bank
// cards. Both wait (their amount frozen, for a withdrawal) until they are cancelled or, by the
// stand-in-only request /stub/cny/complete, completed. The CNY wallet is the user's wallet of
// currency 0 (seed.json's "currencies"); the limits, the exchange's receiving accounts and the
// bank catalogue come from seed.json's "cny". Also the web deposit pages of ServerConfig.webUrl.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class CnyApi {

    static final int CNY = 0;
    /** Code types: a CNY withdrawal, binding a bank card. */
    static final int WITHDRAW = 4, CARD = 10;
    /** inouttype of the operation records. */
    static final int DEPOSIT = 1, WITHDRAWAL = 2;

    /** A CNY deposit or withdrawal: for a deposit, bank, account, payee and phone are the payer's. */
    static class Operation {
        int id;
        int uid;
        int type;
        BigDecimal amount;
        BigDecimal fees = BigDecimal.ZERO;
        String bank = "";
        String account = "";
        String payee = "";
        String phone = "";
        String status = "Pending";
        long time = System.currentTimeMillis();
    }

    /** A bank card that a user withdraws to. */
    static class Card {
        int id;
        int uid;
        String bank;
        String number;
        String owner;
        String address;
    }

    private final State state;
    private final JsonObject cny;
    private final List<Operation> operations = new ArrayList<>();
    private final List<Card> cards = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextOperationId = 1;
    private int nextCardId = 1;

    CnyApi(State state) {
        this.state = state;
        cny = state.seed.getAsJsonObject("cny");
    }

    void register(StubServer server) {
        server.on("/app/v1/cnyLimit", this::limits);
        server.on("/app/v1/getRechargeIndexArgs", this::depositArgs);
        server.on("/app/v1/userRecharge", this::deposit);
        server.on("/app/v1/finishRecharge", this::recordTransfer);
        server.on("/app/v1/withdrawUserWallet", this::withdraw);
        server.on("/app/v1/getUserWalletOperationRecord", this::records);
        server.on("/app/v1/CancelRechargeCny", r -> cancel(r, DEPOSIT));
        server.on("/app/v1/CancelWithdrawCny", r -> cancel(r, WITHDRAWAL));
        server.on("/app/v1/getWithdrawBankInfoList", this::banks);
        server.on("/app/v1/addUserWithdrawBankInfo", this::addCard);
        server.on("/app/v1/getUserWithdrawBankInfo", this::cardList);
        server.on("/app/v1/DelUserWithdrawBankInfo", this::deleteCard);
        server.on("/deposit/cny.html", this::depositPage);
        server.on("/deposit/cny/record.html", this::recordPage);
        server.on("/stub/cny/complete", this::complete);
    }

    /** The limits are whole yuan, sent as integer strings (the client parses them with Integer.parseInt). */
    private Object limits(Request r) {
        r.user();
        return Reply.ok(Reply.map(
                "maxWithdraw", cny.get("maxWithdraw").getAsString(),
                "minWithdraw", cny.get("minWithdraw").getAsString(),
                "minRecharge", cny.get("minRecharge").getAsString(),
                "cnyWithdrawFees", cny.get("withdrawFee").getAsString()));
    }

    /**
     * The exchange's receiving bank accounts, Alipay and WeChat accounts (their QR images are not
     * served), and the cents (10 to 99) that the client adds to the amount so that the transfer
     * can be told apart.
     */
    private Object depositArgs(Request r) {
        r.user();
        List<Map<String, Object>> banks = new ArrayList<>();
        for (JsonElement e : cny.getAsJsonArray("receiving")) {
            banks.add(Reply.map("fbankname", e.getAsJsonObject().get("bank").getAsString(), "fid", e.getAsJsonObject().get("id").getAsInt()));
        }
        return Reply.ok(Reply.map(
                "bankinfos", banks,
                "randomMoney", 10 + random.nextInt(90),
                "alipayaccount", cny.get("alipay").getAsString(),
                "alipaycode", "",
                "wechataccount", cny.get("wechat").getAsString(),
                "wechatcode", ""));
    }

    /**
     * type bank (sbank = receiving account): a deposit waiting for the transfer, answered with the
     * account to transfer to and the deposit's id to quote; type alipay or wechat (account = the
     * payer's): a deposit from that account.
     */
    private Object deposit(Request r) {
        State.User user = r.user();
        String type = r.need("type");
        BigDecimal amount = depositAmount(r);
        if (!type.equals("bank")) {
            if (!type.equals("alipay") && !type.equals("wechat")) throw Reply.refuse(300, "no such deposit type: " + type);
            String account = r.need("account");
            Operation deposit = operation(user, DEPOSIT, amount);
            deposit.bank = type.equals("alipay") ? "Alipay" : "WeChat";
            deposit.account = account;
            return Reply.ok("deposit recorded, it arrives once the transfer is confirmed", null);
        }
        JsonObject to = receiving(r.need("sbank"));
        Operation deposit = operation(user, DEPOSIT, amount);
        return Reply.ok("", Reply.map(
                "fbankaddress", to.get("branch").getAsString(),
                "fbankname", to.get("bank").getAsString(),
                "fbanknumber", to.get("number").getAsString(),
                "fownername", to.get("owner").getAsString(),
                "money", WalletApi.plain(deposit.amount),
                "tradeid", deposit.id,
                "userid", user.uid));
    }

    /** operationid = a waiting bank deposit: the bank, account, name and phone it is paid from. */
    private Object recordTransfer(Request r) {
        Operation deposit = pending(r.user(), DEPOSIT, r.need("operationid"));
        deposit.bank = r.need("bank");
        deposit.account = r.need("account");
        deposit.payee = r.need("payee");
        deposit.phone = r.need("phone");
        return Reply.ok("transfer recorded, it arrives once it is confirmed", null);
    }

    /**
     * Withdraws withdrawBalance to the card cardid: within the limits and the balance, with the
     * trade password (sent raw), the Google code and, where a phone is bound, the SMS code. The
     * amount is frozen until the withdrawal completes or is cancelled; the fee comes out of it.
     */
    private Object withdraw(Request r) {
        State.User user = r.user();
        BigDecimal amount = amount(r, "withdrawBalance");
        Card card = card(user, r.need("cardid"));
        if (amount.compareTo(cny.get("minWithdraw").getAsBigDecimal()) < 0) {
            throw Reply.refuse(300, "the least you can withdraw is " + cny.get("minWithdraw").getAsString() + " CNY");
        }
        if (amount.compareTo(cny.get("maxWithdraw").getAsBigDecimal()) > 0) {
            throw Reply.refuse(300, "the most you can withdraw at once is " + cny.get("maxWithdraw").getAsString() + " CNY");
        }
        State.Balance balance = state.wallet(user, CNY);
        if (balance.total.compareTo(amount) < 0) throw Reply.refuse(300, "insufficient balance");
        if (user.tradePassword == null) throw Reply.refuse(300, "please set a trade password first");
        if (!user.tradePassword.equals(State.encode(r.get("tradePwd")))) throw Reply.refuse(300, "wrong trade password");
        if (!state.googleOk(user, r.get("googleCode").trim())) throw Reply.refuse(300, "wrong Google code");
        if (!state.codeOk(user, r.get("phoneCode"), WITHDRAW)) throw Reply.refuse(300, "wrong verification code");
        Operation withdrawal = operation(user, WITHDRAWAL, amount);
        withdrawal.fees = withdrawal.amount.multiply(cny.get("withdrawFee").getAsBigDecimal()).setScale(2, RoundingMode.UP);
        withdrawal.bank = card.bank;
        withdrawal.account = card.number;
        withdrawal.payee = card.owner;
        balance.total = balance.total.subtract(withdrawal.amount);
        balance.frozen = balance.frozen.add(withdrawal.amount);
        return Reply.ok("withdrawal submitted", null);
    }

    /** inouttype 1 deposits, 2 withdrawals; currentPage: the user's, newest first, in the words the older screens look for. */
    private Object records(Request r) {
        State.User user = r.user();
        int type = Integer.parseInt(r.need("inouttype"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = operations.size() - 1; i >= 0; i--) {
            Operation o = operations.get(i);
            if (o.uid != user.uid || o.type != type) continue;
            rows.add(Reply.map(
                    "fid", o.id,
                    "faccount", o.account,
                    "famount", WalletApi.plain(o.amount),
                    "fbank", o.bank,
                    "fcreatetime", WalletApi.time(o.time),
                    "ffees", WalletApi.plain(o.fees),
                    "fstatus_s", WalletApi.olderStatus(o.status)));
        }
        return Reply.ok(Reply.map("data", WalletApi.page(rows, r.get("currentPage"))));
    }

    /** fid = a waiting deposit or withdrawal of the user; a withdrawal's amount is given back. */
    private Object cancel(Request r, int type) {
        State.User user = r.user();
        Operation o = pending(user, type, r.need("fid"));
        o.status = "Cancelled";
        if (type == WITHDRAWAL) {
            State.Balance balance = state.wallet(user, CNY);
            balance.frozen = balance.frozen.subtract(o.amount);
            balance.total = balance.total.add(o.amount);
        }
        return Reply.ok(type == DEPOSIT ? "deposit cancelled" : "withdrawal cancelled", null);
    }

    /** The banks that withdrawal cards may belong to. */
    private Object banks(Request r) {
        r.user();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonElement e : cny.getAsJsonArray("banks")) {
            rows.add(Reply.map("fcnname", e.getAsJsonObject().get("name").getAsString(), "fid", e.getAsJsonObject().get("id").getAsInt()));
        }
        return Reply.ok(rows);
    }

    /** Adds a card of bank bankid, with its owner and its branch's address, the Google code and, where a phone is bound, the SMS code. */
    private Object addCard(Request r) {
        State.User user = r.user();
        Card card = new Card();
        card.number = r.need("account");
        card.owner = r.need("username");
        card.address = String.join(" ", r.need("prov"), r.get("city").trim(), r.get("dist").trim(), r.need("address")).replaceAll(" +", " ");
        for (JsonElement e : cny.getAsJsonArray("banks")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(r.get("bankid").trim())) card.bank = e.getAsJsonObject().get("name").getAsString();
        }
        if (card.bank == null) throw Reply.refuse(300, "please choose the bank");
        if (!state.googleOk(user, r.get("googleCode").trim())) throw Reply.refuse(300, "wrong Google code");
        if (!state.codeOk(user, r.get("phoneCode"), CARD)) throw Reply.refuse(300, "wrong verification code");
        card.id = nextCardId++;
        card.uid = user.uid;
        cards.add(card);
        return Reply.ok("bank card added", null);
    }

    private Object cardList(Request r) {
        State.User user = r.user();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Card c : cards) {
            if (c.uid == user.uid) rows.add(Reply.map("fid", c.id, "fname", c.bank, "fbanknumber", c.number, "frealname", c.owner, "faddress", c.address));
        }
        return Reply.ok(rows);
    }

    private Object deleteCard(Request r) {
        cards.remove(card(r.user(), r.need("fid")));
        return Reply.ok("bank card deleted", null);
    }

    /**
     * The web deposit page of the token's user: the CNY balance, the accounts to transfer to and
     * a form that records a deposit (money, sbank) as userRecharge does, then shows where to send it.
     */
    private Object depositPage(Request r) {
        State.User user = r.user();
        StringBuilder body = new StringBuilder("<p>Balance: " + WalletApi.plain(state.wallet(user, CNY).total) + " CNY</p>");
        if (!r.get("money").isEmpty()) {
            try {
                JsonObject to = receiving(r.need("sbank"));
                Operation deposit = operation(user, DEPOSIT, depositAmount(r));
                body.append("<p>Deposit ").append(deposit.id).append(": transfer ").append(WalletApi.plain(deposit.amount))
                        .append(" CNY to ").append(account(to)).append(", quoting ").append(deposit.id).append(".</p>");
            } catch (Reply.Refusal refusal) {
                body.append("<p>").append(html(refusal.getMessage())).append("</p>");
            }
        }
        body.append("<form method=\"get\"><input type=\"hidden\" name=\"token\" value=\"").append(html(r.get("token")))
                .append("\"><input name=\"money\" placeholder=\"Amount\"><select name=\"sbank\">");
        for (JsonElement e : cny.getAsJsonArray("receiving")) {
            body.append("<option value=\"").append(e.getAsJsonObject().get("id").getAsInt()).append("\">").append(account(e.getAsJsonObject())).append("</option>");
        }
        body.append("</select><button>Deposit</button></form><p><a href=\"/deposit/cny/record.html?token=")
                .append(html(r.get("token"))).append("\">Deposit records</a></p>");
        return page("CNY deposit", body.toString());
    }

    /** The token's user's CNY deposits, newest first. */
    private Object recordPage(Request r) {
        State.User user = r.user();
        StringBuilder body = new StringBuilder("<table><tr><th>No.</th><th>Time</th><th>Amount</th><th>Paid from</th><th>Status</th></tr>");
        for (int i = operations.size() - 1; i >= 0; i--) {
            Operation o = operations.get(i);
            if (o.uid != user.uid || o.type != DEPOSIT) continue;
            body.append("<tr><td>").append(o.id).append("</td><td>").append(WalletApi.time(o.time)).append("</td><td>")
                    .append(WalletApi.plain(o.amount)).append("</td><td>").append(html(o.bank + " " + o.account))
                    .append("</td><td>").append(o.status).append("</td></tr>");
        }
        return page("CNY deposit records", body.append("</table>").toString());
    }

    /** Stand-in only: id = a waiting deposit (its transfer arrived: credited) or withdrawal (paid out to the card). */
    private Object complete(Request r) {
        Operation o = null;
        for (Operation each : operations) {
            if (String.valueOf(each.id).equals(r.need("id")) && each.status.equals("Pending")) o = each;
        }
        if (o == null) throw Reply.refuse(300, "no such waiting deposit or withdrawal");
        State.Balance balance = state.wallet(state.users.get(o.uid), CNY);
        if (o.type == DEPOSIT) {
            balance.total = balance.total.add(o.amount);
        } else {
            balance.frozen = balance.frozen.subtract(o.amount);
        }
        o.status = "Completed";
        return Reply.ok("completed", Reply.map("total", WalletApi.plain(balance.total), "frozen", WalletApi.plain(balance.frozen)));
    }

    /** A new waiting deposit or withdrawal of the user. */
    private Operation operation(State.User user, int type, BigDecimal amount) {
        Operation o = new Operation();
        o.id = nextOperationId++;
        o.uid = user.uid;
        o.type = type;
        o.amount = amount;
        operations.add(o);
        return o;
    }

    /** The user's deposit or withdrawal of that id that still waits; refused otherwise. */
    private Operation pending(State.User user, int type, String id) {
        for (Operation o : operations) {
            if (String.valueOf(o.id).equals(id) && o.uid == user.uid && o.type == type) {
                if (!o.status.equals("Pending")) throw Reply.refuse(300, "this is no longer waiting");
                return o;
            }
        }
        throw Reply.refuse(300, "no such " + (type == DEPOSIT ? "deposit" : "withdrawal"));
    }

    private Card card(State.User user, String id) {
        for (Card c : cards) {
            if (String.valueOf(c.id).equals(id) && c.uid == user.uid) return c;
        }
        throw Reply.refuse(300, "no such bank card");
    }

    private JsonObject receiving(String id) {
        for (JsonElement e : cny.getAsJsonArray("receiving")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw Reply.refuse(300, "no such receiving account");
    }

    private static String account(JsonObject to) {
        return html(to.get("bank").getAsString() + " " + to.get("number").getAsString() + " (" + to.get("owner").getAsString() + ", " + to.get("branch").getAsString() + ")");
    }

    /** money, no less than the least deposit. */
    private BigDecimal depositAmount(Request r) {
        BigDecimal amount = amount(r, "money");
        if (amount.compareTo(cny.get("minRecharge").getAsBigDecimal()) < 0) {
            throw Reply.refuse(300, "the least you can deposit is " + cny.get("minRecharge").getAsString() + " CNY");
        }
        return amount;
    }

    private static BigDecimal amount(Request r, String name) {
        try {
            BigDecimal amount = new BigDecimal(r.need(name));
            if (amount.signum() > 0) return amount;
        } catch (NumberFormatException e) {
            // refused below
        }
        throw Reply.refuse(300, "not an amount: " + r.get(name));
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static State.Upload page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        return new State.Upload("text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
