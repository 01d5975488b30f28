// Stand-in for the exchange server (which can't be had here): the account calls
// (codes, registration, login, real-name status, account query, password recovery), the
// version check and the update files it names.
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class AccountApi {

    /** Code types: registration by SMS and by voice, forgotten password, new phone. */
    static final int REGISTER = 112, REGISTER_VOICE = 12, FORGOT = 9, NEW_PHONE = 2;

    private final State state;

    AccountApi(State state) {
        this.state = state;
    }

    void register(StubServer server) {
        server.on("/app/v1/SendValidateCodeNoLogin", this::sendCode);
        server.on("/app/v1/sendValidateEmail", this::sendEmailCode);
        server.on("/app/v1/register", this::signUp);
        server.on("/app/v1/login", this::login);
        server.on("/app/v1/getRealAuthStatus", this::realAuthStatus);
        server.on("/app/v1/queryUser", this::queryUser);
        server.on("/app/v1/findbackPassword", this::findBackPassword);
        server.on("/stub/resetPassword", this::resetByMail);
        server.on("/app/v1/version_android", this::version);
        server.on("/download/tftc.apk", this::download);
        server.on("/download/tftc.apatch", this::download);
    }

    private Object sendCode(Request r) {
        String mobile = r.need("mobile");
        int type = Integer.parseInt(r.need("type"));
        boolean taken = state.find(mobile, false) != null;
        if (taken && (type == REGISTER || type == REGISTER_VOICE || type == NEW_PHONE)) {
            throw Reply.refuse(300, "this phone number is already registered");
        }
        if (!taken && type == FORGOT) throw Reply.refuse(300, "no account has this phone number");
        state.send(mobile, type, "2".equals(r.get("msgtype")) ? "voice" : "sms");
        return Reply.ok("code sent", null);
    }

    private Object sendEmailCode(Request r) {
        String email = r.need("email");
        if (!email.contains("@")) throw Reply.refuse(300, "not an e-mail address");
        if (state.find(email, false) != null) throw Reply.refuse(300, "this e-mail address is already registered");
        state.send(email, REGISTER, "email");
        return Reply.ok("code sent", null);
    }

    private Object signUp(Request r) {
        String name = r.need("loginname");
        String password = r.need("loginpassword");
        boolean phone = !"1".equals(r.get("type"));
        if (state.find(name, false) != null) throw Reply.refuse(300, "this account is already registered");
        State.User referrer = null;
        if (!r.get("intro_user").trim().isEmpty()) {
            referrer = state.find(r.get("intro_user").trim(), true);
            if (referrer == null) throw Reply.refuse(300, "the referrer does not exist");
        }
        if (!state.take(name, r.get("code").trim(), REGISTER, REGISTER_VOICE)) throw Reply.refuse(300, "wrong verification code");
        State.User user = state.addUser();
        user.login = name;
        user.nickname = name;
        user.password = password;
        if (phone) {
            user.phone = name;
            user.areaCode = r.get("areaCode");
        } else {
            user.email = name;
        }
        if (referrer != null) {
            referrer.introCount++;
            user.introUid = referrer.uid;
        }
        return Reply.ok("registered", session(user, r));
    }

    private Object login(Request r) {
        State.User user = state.find(r.need("loginname"), false);
        if (user == null || !user.password.equals(r.get("password"))) throw Reply.refuse(300, "wrong account or password");
        return Reply.ok("logged in", session(user, r));
    }

    /** Opens a session: the token, the signing secret and the user's record (fid for thirdlogin). */
    Map<String, Object> session(State.User user, Request r) {
        String[] session = state.login(user);
        state.log(user.loginLog, r.ip, null);
        state.points(user, "daily log-in");
        Map<String, Object> info = Reply.map(
                "fshowid", user.uid,
                "fid", user.uid,
                "fnickname", urlEncode(user.nickname),
                "ftelephone", user.phone == null ? "" : user.phone,
                "femail", user.email,
                "level", user.level,
                "fidentityno", user.idNo,
                "fhasrealvalidate", user.realStatus == 1,
                "fgooglebind", user.googleBound,
                "fistelephonebind", user.phone != null,
                "ftradepassword", user.tradePassword == null ? null : "******",
                "frealname", user.realName == null ? null : urlEncode(user.realName),
                "floginpassword", user.password == null ? null : "******",
                "floginname", user.login,
                "finvalidateintrocount", user.introCount,
                "realValidateType", user.realType);
        return Reply.map("token", session[0], "secretKey", session[1], "realValidateType", user.realType, "userinfo", info);
    }

    private Object realAuthStatus(Request r) {
        State.User user = r.user();
        return Reply.ok(Reply.map(
                "status", user.realStatus,
                "name", user.realName == null ? "" : user.realName,
                "cardNo", user.idNo == null ? "" : user.idNo,
                "type", String.valueOf(user.realType)));
    }

    private Object queryUser(Request r) {
        String name = r.need("loginname");
        State.User user = state.find(name, false);
        if (user == null) throw Reply.refuse(300, "the account does not exist");
        if (name.contains("@")) state.send(name, FORGOT, "email");
        return Reply.ok(Reply.map(
                "isgoolebind", user.googleBound,
                "isphonebind", user.phone != null,
                "areacode", user.areaCode == null ? "" : user.areaCode));
    }

    private Object findBackPassword(Request r) {
        String name = r.need("mobile");
        State.User user = state.find(name, false);
        if (user == null) throw Reply.refuse(300, "the account does not exist");
        String password = r.need("newpassword");
        if (!password.equals(r.get("repassword"))) throw Reply.refuse(300, "the two passwords differ");
        if (!state.googleOk(user, r.get("gcode").trim())) throw Reply.refuse(300, "wrong Google code");
        if (!state.take(name, r.get("pcode").trim(), FORGOT)) throw Reply.refuse(300, "wrong verification code");
        user.password = password;
        state.log(user.settingLog, r.ip, "reset login password");
        return Reply.ok("the password is reset", null);
    }

    /**
     * Stand-in only: the page that the reset mail of queryUser links to, where the owner of an
     * e-mail account sets a new password (to, the code that the mail carried, password as typed).
     */
    private Object resetByMail(Request r) {
        String name = r.need("to");
        String password = r.need("password");
        State.User user = state.find(name, false);
        if (user == null || !state.take(name, r.get("code").trim(), FORGOT)) throw Reply.refuse(300, "the link is not valid");
        user.password = State.encode(password);
        state.log(user.settingLog, r.ip, "reset login password");
        return Reply.ok("the password is reset", null);
    }

    /** Both formats of the version check: data{...} for the current app, resultCode/resultMsg for the old. */
    private Object version(Request r) {
        Map<?, ?> seed = Reply.GSON.fromJson(state.seed.get("version"), Map.class);
        String current = (String) seed.get("name");
        String sent = r.get("version");
        boolean latest = sent.isEmpty() || compare(sent, current) >= 0;
        boolean force = Boolean.TRUE.equals(seed.get("force"));
        String download = r.origin() + seed.get("download");
        Map<String, Object> reply = Reply.ok(Reply.map(
                "androidDownloadUrl", download,
                "androidVersion", String.valueOf(latest),
                "androidIsUpdate", String.valueOf(force && !latest)));
        reply.put("resultCode", 10000);
        // the old screens send no version: they compare the one answered with their own
        reply.put("resultMsg", Reply.map("isupdate", latest && !sent.isEmpty() ? "" : force ? "1" : "0", "version", current,
                "downloadurl", download, "updateUrl", r.origin() + "/download/tftc.apatch"));
        return reply;
    }

    /** The files the version check names (the app, the old shell's hot-fix): a zip that holds the version it brings. */
    private Object download(Request r) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(state.seed.getAsJsonObject("version").get("name").getAsString().getBytes(StandardCharsets.UTF_8));
        }
        return new State.Upload("application/vnd.android.package-archive", bytes.toByteArray());
    }

    /** Compares dotted version numbers part by part. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
