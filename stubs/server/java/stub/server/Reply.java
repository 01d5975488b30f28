// Stand-in for the exchange server (which can't be had here): the reply envelope,
// {"code": int, "msg": string, "data": ...}, always sent with HTTP 200.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

final class Reply {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A request refused with its code (300 business failure, 401 no session, ...) and message. */
    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private Reply() {
    }

    static Map<String, Object> ok(String msg, Object data) {
        return map("code", 200, "msg", msg, "data", data);
    }

    static Map<String, Object> ok(Object data) {
        return ok("ok", data);
    }

    static Refusal refuse(int code, String msg) {
        return new Refusal(code, msg);
    }

    static Map<String, Object> error(int code, String msg) {
        return map("code", code, "msg", msg);
    }

    /** A JSON object in the order given: key, value, key, value, ... */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
