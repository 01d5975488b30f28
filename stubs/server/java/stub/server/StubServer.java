// Stand-in for the exchange server that the app is a client of (the real one can't be had here):
// a small HTTP/1.1 server that answers the app's calls from the state in memory (State).
// The request line is read here rather than by com.sun.net.httpserver, which refuses the junk
// query "?%s" that the app sends on some paths with "400 Bad request URI".
package stub.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {

    /** What a route answers: an envelope (Reply) or, for a file, its State.Upload. */
    interface Handler {
        Object handle(Request request) throws Exception;
    }

    public final State state;
    /** Requests taken and requests answered so far (tests wait until both agree and stay still). */
    public final AtomicInteger taken = new AtomicInteger(), answered = new AtomicInteger();
    /** The target (path and query) of each request taken, as a server's access log keeps it. */
    public final List<String> targets = new CopyOnWriteArrayList<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final ServerSocket socket = new ServerSocket();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    /** Starts a server with a fresh state on the port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("Server stand-in on http://localhost:" + port);
    }

    private StubServer(int port) throws IOException {
        state = State.load();
        LegacyApi legacy = new LegacyApi(state);
        new AccountApi(state).register(this);
        new MarketApi(state).register(this);
        new TradeApi(state, legacy).register(this);
        new OtcApi(state).register(this);
        new StubApi(state).register(this);
        new WalletApi(state).register(this);
        new CnyApi(state).register(this);
        new SecurityApi(state).register(this);
        new ProfileApi(state).register(this);
        legacy.register(this);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port));
        new Thread(this::accept, "stub-server-" + port).start();
    }

    public void stop() throws IOException {
        socket.close();
        pool.shutdownNow();
    }

    /** Serves the path both as it is and as path.shtml, to GET and POST alike. */
    void on(String path, Handler handler) {
        routes.put(path, handler);
        routes.put(path + ".shtml", handler);
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                pool.execute(() -> serve(client));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket client) {
        taken.incrementAndGet();
        try (Socket c = client; DataInputStream in = new DataInputStream(new BufferedInputStream(c.getInputStream()))) {
            // The target runs to the version: some screens leave spaces unencoded in query values.
            String head = readLine(in);
            int from = head.indexOf(' '), to = head.lastIndexOf(" HTTP/");
            if (from < 0) return;
            String[] line = {head.substring(0, from), head.substring(from + 1, to > from ? to : head.length())};
            targets.add(line[1]);
            Map<String, String> headers = new LinkedHashMap<>();
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                int colon = header.indexOf(':');
                if (colon > 0) headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
            }
            OutputStream out = c.getOutputStream();
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            byte[] body = readBody(in, headers);
            answer(new Request(line[0], line[1], headers, body, c.getInetAddress().getHostAddress(), state), out);
        } catch (IOException e) {
            // the client went away
        } finally {
            answered.incrementAndGet();
        }
    }

    private void answer(Request request, OutputStream out) throws IOException {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        Object reply;
        Handler handler = routes.get(request.path);
        try {
            synchronized (state) {
                reply = handler != null ? handler.handle(request) : state.uploads.get(request.path);
            }
        } catch (Reply.Refusal refusal) {
            reply = Reply.error(refusal.code, refusal.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(300, String.valueOf(e));
        }
        if (reply == null) {
            status = 404;
            reply = Reply.error(404, "no such endpoint: " + request.path);
        }
        byte[] bytes;
        if (reply instanceof State.Upload) {
            type = ((State.Upload) reply).type;
            bytes = ((State.Upload) reply).bytes;
        } else {
            bytes = Reply.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        }
        // Replies change from call to call, so none is to be cached: an expired date keeps xUtils
        // from storing a GET's reply and holding the next such GET until the UI thread has judged it.
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + bytes.length + "\r\nCache-Control: no-cache\r\nExpires: Mon, 01 Jan 1990 00:00:00 GMT"
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private static byte[] readBody(DataInputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                byte[] chunk = new byte[n];
                in.readFully(chunk);
                body.write(chunk);
            }
            while (!readLine(in).isEmpty()) {
                // trailers
            }
            return body.toByteArray();
        }
        byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
        in.readFully(body);
        return body;
    }

    /** One line of the head, UTF-8, without its line end; "" at the end of the stream. */
    private static String readLine(DataInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            if (b != '\r') line.write(b);
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
