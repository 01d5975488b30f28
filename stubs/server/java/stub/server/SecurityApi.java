// Stand-in for the exchange server (which can't be had here): the security calls:
// logged-in codes, real-name submission (and the older screens' verification), phone, e-mail and
// Google binding, passwords, and the login and settings logs. Each change is kept in the user's state
// and logged in the settings log. Its stand-in-only requests: /stub/confirm-email follows the link
// of a binding mail, /stub/review decides a real-name submission.
package stub.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

class SecurityApi {

    /** Code types: new phone, old phone, login password, trade password, reset trade password. */
    static final int REAL_NAME = 1, NEW_PHONE = 2, OLD_PHONE = 3, LOGIN_PASSWORD = 6, TRADE_PASSWORD = 7, RESET_TRADE_PASSWORD = 107;
    /** The stand-in's own type for the code in the link of a binding mail (the app never sends it). */
    static final int BIND_EMAIL = 11;

    private final State state;
    private final SecureRandom random = new SecureRandom();
    /** E-mail addresses waiting for their binding link to be followed, and their user's UID. */
    private final Map<String, Integer> pendingEmails = new HashMap<>();
    /** The last real-name submission of each user (UID): what PassportVerifyActivity sent. */
    private final Map<Integer, Map<String, Object>> submissions = new HashMap<>();

    SecurityApi(State state) {
        this.state = state;
    }

    void register(StubServer server) {
        server.on("/app/v1/sendValidateCode", this::sendCode);
        server.on("/app/v1/bindTelePhone", this::bindPhone);
        server.on("/app/v1/SendBindEmail", this::sendBindEmail);
        server.on("/app/v1/queryUserBindEmail", this::emailStatus);
        server.on("/app/v1/preperGoogle", this::prepareGoogle);
        server.on("/app/v1/bindGoogle", this::bindGoogle);
        server.on("/app/v1/ModifyLoginPassword", this::modifyLoginPassword);
        server.on("/app/v1/ModifyTradePassword", this::modifyTradePassword);
        server.on("/app/v1/user/identityByPassport", this::submitIdentity);
        server.on("/app/v1/identityBySms", r -> verifyIdentity(r, true));
        server.on("/app/v1/identityNoSms", r -> verifyIdentity(r, false));
        server.on("/app/v1/realNameAuth", this::realNameAuth);
        server.on("/app/v1/userLoginLog", r -> Reply.ok(Reply.map("data", State.page(r.user().loginLog, r.get("currentPage")))));
        server.on("/app/v1/userSettingLog", r -> Reply.ok(Reply.map("data", State.page(r.user().settingLog, r.get("currentPage")))));
        server.on("/stub/confirm-email", this::confirmEmail);
        server.on("/stub/review", this::review);
    }

    /** A code of any type to the user's bound phone (SMS or voice call), or to the account's e-mail. */
    private Object sendCode(Request r) {
        State.User user = r.user();
        int type = Integer.parseInt(r.need("type"));
        if (type == OLD_PHONE && user.phone == null) throw Reply.refuse(300, "no phone number is bound");
        String to = state.codeTo(user);
        if (to == null) throw Reply.refuse(300, "no phone number or e-mail address is bound");
        state.send(to, type, user.phone == null ? "email" : "2".equals(r.get("msgtype")) ? "voice" : "sms");
        return Reply.ok("code sent", null);
    }

    /** Binds a first phone number, or changes it with a code sent to the old one. */
    private Object bindPhone(Request r) {
        State.User user = r.user();
        String phone = r.need("phone");
        State.User holder = state.find(phone, false);
        if (holder != null && holder != user) throw Reply.refuse(300, "this phone number is already registered");
        if (!state.googleOk(user, r.get("googleCode").trim())) throw Reply.refuse(300, "wrong Google code");
        if (user.phone != null && !state.take(user.phone, r.get("oldcode").trim(), OLD_PHONE)) {
            throw Reply.refuse(300, "wrong verification code for the old phone number");
        }
        if (!state.take(phone, r.get("newcode").trim(), NEW_PHONE)) throw Reply.refuse(300, "wrong verification code for the new phone number");
        boolean change = user.phone != null;
        if (change && user.phone.equals(user.login)) user.login = phone;
        user.phone = phone;
        user.areaCode = r.get("areaCode").trim();
        state.log(user.settingLog, r.ip, change ? "change phone number" : "bind phone number");
        if (!change) state.points(user, "phone binding");
        return Reply.ok(change ? "the phone number is changed" : "the phone number is bound", null);
    }

    /** Mails a binding link to the address; the address is bound when the link is followed. */
    private Object sendBindEmail(Request r) {
        State.User user = r.user();
        String email = r.need("email");
        if (!email.contains("@")) throw Reply.refuse(300, "not an e-mail address");
        if (user.email != null) throw Reply.refuse(300, "an e-mail address is already bound");
        if (state.find(email, false) != null) throw Reply.refuse(300, "this e-mail address is already registered");
        pendingEmails.put(email.toLowerCase(), user.uid);
        state.send(email, BIND_EMAIL, "email");
        return Reply.ok("the binding mail is sent", null);
    }

    private Object emailStatus(Request r) {
        State.User user = r.user();
        return Reply.ok(Reply.map("ismailbind", user.email != null, "email", user.email == null ? "" : user.email));
    }

    /** to = e-mail address, code = the code in its binding mail (/stub/outbox): binds the address. */
    private Object confirmEmail(Request r) {
        String email = r.need("to");
        Integer uid = pendingEmails.get(email.toLowerCase());
        if (state.find(email, false) != null) throw Reply.refuse(300, "this e-mail address is already registered");
        if (uid == null || !state.take(email, r.need("code"), BIND_EMAIL)) throw Reply.refuse(300, "no such binding mail");
        State.User user = state.users.get(uid);
        pendingEmails.remove(email.toLowerCase());
        user.email = email;
        state.log(user.settingLog, r.ip, "bind e-mail address");
        state.points(user, "e-mail binding");
        return Reply.ok("the e-mail address is bound", Reply.map("uid", uid, "email", email));
    }

    /** Hands out a fresh authenticator secret (Base32, 80 bits), bound once bindGoogle checks a code. */
    private Object prepareGoogle(Request r) {
        State.User user = r.user();
        if (user.googleBound) throw Reply.refuse(300, "the Google authenticator is already bound");
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) key.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".charAt(random.nextInt(32)));
        user.googleSecret = key.toString();
        return Reply.ok(Reply.map("totpKey", user.googleSecret, "username", user.login));
    }

    private Object bindGoogle(Request r) {
        State.User user = r.user();
        if (user.googleBound) throw Reply.refuse(300, "the Google authenticator is already bound");
        if (user.googleSecret == null || !user.googleSecret.equals(r.get("totpKey").trim())) {
            throw Reply.refuse(300, "the key is out of date, open the page again");
        }
        // Taken as bound for the check, so that googleOk compares the code with the secret.
        user.googleBound = true;
        user.googleBound = state.googleOk(user, r.get("code").trim());
        if (!user.googleBound) throw Reply.refuse(300, "wrong Google code");
        state.log(user.settingLog, r.ip, "bind Google authenticator");
        state.points(user, "Google binding");
        return Reply.ok("the Google authenticator is bound", null);
    }

    /**
     * With oldpassword (UserMPwdActivity) every password comes encoded; without it
     * (SetLoginPassActivity, an account with no password yet) the new one comes raw.
     */
    private Object modifyLoginPassword(Request r) {
        State.User user = r.user();
        boolean change = r.params.containsKey("oldpassword");
        String password = r.need("newpassword");
        if (!password.equals(r.get("repassword"))) throw Reply.refuse(300, "the two passwords differ");
        if (change && !r.get("oldpassword").equals(user.password)) throw Reply.refuse(300, "wrong old password");
        if (!change && user.password != null) throw Reply.refuse(300, "the login password is already set");
        checkFactors(user, r, LOGIN_PASSWORD);
        user.password = change ? password : State.encode(password);
        state.log(user.settingLog, r.ip, change ? "change login password" : "set login password");
        return Reply.ok(change ? "the login password is changed" : "the login password is set", null);
    }

    /**
     * SetTradePwdActivity (first set) and ResetTradePassWordActivity send the new password encoded
     * with a code; the old screen's ModifyTradePassword.shtml sends oldpassword, and all three raw.
     */
    private Object modifyTradePassword(Request r) {
        State.User user = r.user();
        boolean withOld = r.params.containsKey("oldpassword");
        String password = r.need("newpassword");
        if (!password.equals(r.get("repassword"))) throw Reply.refuse(300, "the two passwords differ");
        if (withOld) {
            password = State.encode(password);
            if (!State.encode(r.get("oldpassword")).equals(user.tradePassword)) throw Reply.refuse(300, "wrong old trade password");
        }
        checkFactors(user, r, TRADE_PASSWORD, RESET_TRADE_PASSWORD);
        boolean reset = user.tradePassword != null;
        user.tradePassword = password;
        state.log(user.settingLog, r.ip, reset ? "reset trade password" : "set trade password");
        return Reply.ok(reset ? "the trade password is reset" : "the trade password is set", null);
    }

    /** The Google code where one is sent, then phoneCode. */
    private void checkFactors(State.User user, Request r, int... codeTypes) {
        if (r.params.containsKey("googleCode") && !state.googleOk(user, r.get("googleCode").trim())) {
            throw Reply.refuse(300, "wrong Google code");
        }
        if (!state.codeOk(user, r.get("phoneCode"), codeTypes)) throw Reply.refuse(300, "wrong verification code");
    }

    /** A real-name submission with its photos (URLs from /app/v1/user/upload); it waits for review. */
    private Object submitIdentity(Request r) {
        State.User user = r.user();
        if (user.realStatus == 0) throw Reply.refuse(300, "the real-name verification is under review");
        if (user.realStatus == 1) throw Reply.refuse(300, "the real name is already verified");
        int type = Integer.parseInt(r.need("ftype"));
        String[] photos = r.need("imageAdd").split(",", -1);
        boolean missing = photos.length != (type == 0 ? 3 : 2);
        for (String photo : photos) missing |= photo.trim().isEmpty();
        if (missing) throw Reply.refuse(300, "a photo is missing");
        user.realName = r.need("name");
        user.idNo = r.need("code");
        user.realType = type;
        user.realStatus = 0;
        submissions.put(user.uid, Reply.map("uid", user.uid, "name", user.realName, "dateOfBirth", r.get("dateOfBirth"),
                "country", r.get("fcountry"), "type", type, "number", user.idNo, "photos", photos));
        state.log(user.settingLog, r.ip, "submit real-name verification");
        return Reply.ok("submitted, under review", null);
    }

    /**
     * The older real-name screen: name, ID number and the trade password (set here when the account
     * has none, else it must match; sent raw), with an SMS code of type 1 (identityBySms). The
     * real name is verified at once.
     */
    private Object verifyIdentity(Request r, boolean bySms) {
        State.User user = r.user();
        if (user.realStatus == 0) throw Reply.refuse(300, "the real-name verification is under review");
        if (user.realStatus == 1) throw Reply.refuse(300, "the real name is already verified");
        String name = r.need("name");
        String idNo = r.need("idenNo");
        String tradePassword = State.encode(r.need("tradepwd"));
        if (user.tradePassword != null && !user.tradePassword.equals(tradePassword)) throw Reply.refuse(300, "wrong trade password");
        if (bySms && !state.codeOk(user, r.get("pcode"), REAL_NAME)) throw Reply.refuse(300, "wrong verification code");
        user.realName = name;
        user.idNo = idNo;
        user.realType = Integer.parseInt(r.get("idenType").trim().isEmpty() ? "0" : r.get("idenType").trim());
        user.realStatus = 1;
        user.tradePassword = tradePassword;
        state.log(user.settingLog, r.ip, "real-name verification passed");
        state.points(user, "real-name verification");
        return Reply.ok("the real name is verified", null);
    }

    /**
     * The old real-name form (ToRealActivity): name, ID type and number; it sends the name
     * URL-encoded once more. The real name is verified at once, as the form takes it.
     */
    private Object realNameAuth(Request r) throws UnsupportedEncodingException {
        State.User user = r.user();
        if (user.realStatus == 0) throw Reply.refuse(300, "the real-name verification is under review");
        if (user.realStatus == 1) throw Reply.refuse(300, "the real name is already verified");
        user.realName = URLDecoder.decode(r.need("name"), "UTF-8");
        user.idNo = r.need("idenNo");
        user.realType = Integer.parseInt(r.need("type"));
        user.realStatus = 1;
        state.log(user.settingLog, r.ip, "real-name verification passed");
        state.points(user, "real-name verification");
        return Reply.ok("the real name is verified", null);
    }

    /** user = login name or UID, pass = 1 to verify or 0 to reject the submission under review. */
    private Object review(Request r) {
        State.User user = state.find(r.need("user"), true);
        if (user == null || user.realStatus != 0) throw Reply.refuse(300, "no submission under review");
        boolean pass = "1".equals(r.need("pass"));
        user.realStatus = pass ? 1 : 2;
        state.log(user.settingLog, r.ip, pass ? "real-name verification passed" : "real-name verification rejected");
        if (pass) state.points(user, "real-name verification");
        return Reply.ok(pass ? "verified" : "rejected", submissions.get(user.uid));
    }
}
