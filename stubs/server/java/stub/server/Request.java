// Stand-in for the exchange server (which can't be had here): one request, its query string,
// form body and multipart text fields merged into one parameter map, its files,
// and the session found by its token.
package stub.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Request {

    final String method;
    final String path;
    final String ip;
    final Map<String, String> headers;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, State.Upload> files = new LinkedHashMap<>();
    private final State state;

    Request(String method, String target, Map<String, String> headers, byte[] body, String ip, State state) {
        this.method = method;
        this.headers = headers;
        this.ip = ip;
        this.state = state;
        // A request sent through the HTTP proxy setting names the whole address: keep its path.
        target = target.replaceFirst("^http://[^/]*", "");
        int query = target.indexOf('?');
        path = query < 0 ? target : target.substring(0, query);
        if (query >= 0) form(target.substring(query + 1));
        String type = headers.getOrDefault("content-type", "").toLowerCase();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            multipart(body, headers.get("content-type").replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }
    }

    /** The parameter, or "" when it wasn't sent. */
    String get(String name) {
        return params.getOrDefault(name, "");
    }

    /** The parameter; a request without it is refused. */
    String need(String name) {
        String value = get(name).trim();
        if (value.isEmpty()) throw Reply.refuse(300, name + " is required");
        return value;
    }

    /** The user whose session token the request carries: api_key, accessKey, token or any header. */
    State.User user() {
        State.User user = null;
        for (String name : new String[]{"api_key", "accessKey", "token"}) {
            if (user == null) user = state.session(params.get(name));
        }
        for (String value : headers.values()) {
            if (user == null) user = state.session(value);
        }
        if (user == null) throw Reply.refuse(401, "please log in");
        return user;
    }

    /** http://host:port as the client reached this server, for the URLs that replies carry. */
    String origin() {
        return "http://" + headers.getOrDefault("host", "localhost");
    }

    private void form(String text) {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!name.isEmpty()) params.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private void multipart(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            String name = attribute(part, "name");
            if (split < 0 || name == null) continue;
            int end = part.endsWith("\r\n") ? part.length() - 2 : part.length();
            byte[] content = part.substring(split + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            if (attribute(part, "filename") == null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\s;]+)").matcher(part.substring(0, split));
                files.put(name, new State.Upload(type.find() ? type.group(1) : "application/octet-stream", content));
            }
        }
    }

    private static String attribute(String part, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(part.substring(0, Math.max(0, part.indexOf("\r\n\r\n"))));
        return m.find() ? m.group(1) : null;
    }

    /** URL-decodes, leaving the text as it came where it isn't valid percent-encoding. */
    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }
}
