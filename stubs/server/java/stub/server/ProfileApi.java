// Stand-in for the exchange server (which can't be had here): the profile calls
// (points, level and tasks, the points log, the VIP limits) and the user's questions to support
// (kept per user, with their follow-ups and replies). Its stand-in-only request
// /stub/reply adds support's reply to a question.
package stub.server;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ProfileApi {

    /** A question to support, or a follow-up in the thread of one (thread = the first question's id). */
    private static final class Question {
        int id;
        int uid;
        int thread;
        int type;
        String content;
        long time;
        String answer;
        long answered;
    }

    private final State state;
    private final List<Question> questions = new ArrayList<>();

    ProfileApi(State state) {
        this.state = state;
    }

    void register(StubServer server) {
        server.on("/app/v1/scoreLevel", this::scoreLevel);
        server.on("/app/v1/userScoreLog", r -> Reply.ok(Reply.map("data", State.page(r.user().scoreLog, r.get("currentPage")))));
        server.on("/app/v2/getVipLevel", this::vipLimits);
        server.on("/app/v1/getQuestionType", this::questionTypes);
        server.on("/app/v1/question", this::ask);
        server.on("/app/v1/getQuestionList", this::questionList);
        server.on("/app/v1/getQuestionDetail", this::questionDetail);
        server.on("/stub/reply", this::reply);
    }

    /** The score, the VIP level and the tasks of seed.json's "points", each labelled with its progress. */
    private Object scoreLevel(Request r) {
        State.User user = r.user();
        boolean deposited = false;
        for (State.Deposit deposit : state.deposits) deposited |= deposit.uid == user.uid;
        int trades = 0;
        for (Map<String, Object> entry : user.scoreLog) trades += "trade".equals(entry.get("fdatatype_s")) ? 1 : 0;
        return Reply.ok(Reply.map(
                "fscore", user.score,
                "flevel", user.level,
                "firstcharge", deposited ? 1 : 0,
                "reg", "Done",
                "realname", user.realStatus == 0 ? "Under review" : task("real-name verification", user.realStatus == 1),
                "phone", task("phone binding", user.phone != null),
                "email", task("e-mail binding", user.email != null),
                "fcharge", task("first deposit", deposited),
                "fexxchange", trades > 0 ? trades + " trades" : task("trade", false) + " a trade",
                "fbuyub", task("Google binding", user.googleBound),
                // No VIP level is sold: VIPActivity's buy button has no request behind it.
                "buyVipPrice", ""));
    }

    /** "Done", or the points that the task gives. */
    private String task(String kind, boolean done) {
        return done ? "Done" : "+" + state.seed.getAsJsonObject("points").getAsJsonObject(kind).get("points").getAsInt() + " points";
    }

    /** Per coin, its daily withdrawal limit at each VIP level: the coin's limit times the level's factor. */
    private Object vipLimits(Request r) {
        Map<String, Object> table = new LinkedHashMap<>();
        for (State.Coin coin : state.coins.values()) {
            List<String> row = new ArrayList<>();
            for (JsonElement level : state.seed.getAsJsonArray("vipLevels")) {
                BigDecimal factor = level.getAsJsonObject().get("dayLimitFactor").getAsBigDecimal();
                BigDecimal limit = coin.dayLimit == null ? BigDecimal.ZERO : coin.dayLimit.multiply(factor);
                // At least one decimal: the app hides a coin whose last value reads "0.0".
                row.add((limit.scale() < 1 ? limit.setScale(1) : limit).toPlainString());
            }
            table.put(coin.shortName, row);
        }
        return Reply.ok(table);
    }

    private Object questionTypes(Request r) {
        List<Object> types = new ArrayList<>();
        for (JsonElement type : state.seed.getAsJsonArray("questionTypes")) types.add(Reply.map("id", type.getAsInt()));
        return Reply.ok(types);
    }

    /**
     * A new question (OnlineQAActivity: pid "0", type, content), or a follow-up (QADetailAtivity:
     * content, question = the id of the thread's first entry; its pid is that entry's type).
     */
    private Object ask(Request r) {
        State.User user = r.user();
        Question question = new Question();
        question.id = questions.size() + 1;
        question.uid = user.uid;
        question.content = r.need("content");
        question.time = System.currentTimeMillis();
        if (r.get("question").trim().isEmpty()) {
            question.type = Integer.parseInt(r.need("type"));
            boolean known = false;
            for (JsonElement type : state.seed.getAsJsonArray("questionTypes")) known |= type.getAsInt() == question.type;
            if (!known) throw Reply.refuse(300, "no such question type");
            question.thread = question.id;
        } else {
            Question first = find(r.get("question").trim(), user.uid);
            question.thread = first.thread;
            question.type = first.type;
        }
        questions.add(question);
        return Reply.ok("the question is sent", Reply.map("fid", question.id));
    }

    /** The user's threads, the newest first; a thread waits (1) while any entry has no reply. */
    private Object questionList(Request r) {
        State.User user = r.user();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Question question : questions) {
            if (question.uid != user.uid || question.thread != question.id) continue;
            boolean waiting = false;
            for (Question entry : questions) waiting |= entry.thread == question.id && entry.answer == null;
            rows.add(0, Reply.map("fid", question.id, "ftype", question.type, "fdesc", question.content,
                    "fcreatetime", question.time, "fstatus", waiting ? 1 : 2, "fstatus_s", waiting ? "waiting" : "answered"));
        }
        return Reply.ok(Reply.map("data", State.page(rows, r.get("pageNum"))));
    }

    /** The thread of the question, oldest first, each entry with support's reply if it has one. */
    private Object questionDetail(Request r) {
        State.User user = r.user();
        int thread = find(r.need("id"), user.uid).thread;
        List<Map<String, Object>> rows = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Question entry : questions) {
            if (entry.thread != thread) continue;
            rows.add(Reply.map("fid", entry.id, "ftype", entry.type, "fdesc", entry.content, "fcreatetime", entry.time,
                    "fstatus", entry.answer == null ? 1 : 2, "fstatus_s", entry.answer == null ? "waiting" : "answered",
                    "ftelephone", user.phone == null ? "" : user.phone,
                    "fupdatetime", entry.answer == null ? "" : format.format(new Date(entry.answered)),
                    "fanswer", entry.answer == null ? "" : entry.answer, "fisanswer", entry.answer == null ? 0 : 1));
        }
        return Reply.ok(rows);
    }

    /** question = the id of a question or follow-up without a reply, content = support's reply. */
    private Object reply(Request r) {
        Question question = find(r.need("question"), 0);
        if (question.answer != null) throw Reply.refuse(300, "the question already has a reply");
        question.answer = r.need("content");
        question.answered = System.currentTimeMillis();
        return Reply.ok("replied", Reply.map("fid", question.id, "thread", question.thread));
    }

    /** The question with that id, of that user (0: of anyone). */
    private Question find(String id, int uid) {
        for (Question question : questions) {
            if (String.valueOf(question.id).equals(id) && (uid == 0 || question.uid == uid)) return question;
        }
        throw Reply.refuse(300, "no such question");
    }
}
