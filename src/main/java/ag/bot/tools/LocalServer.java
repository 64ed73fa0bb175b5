/*
 * Serves localhost:8000 for the kiosk pages: two HTML views read from class resources, and small
 * calls that read or update settings and records, save and fetch images, check codes and print
 * tickets, read the counting device, play video, and leave or restart the kiosk. Each request goes
 * through handle, which picks the reply by path and adds a wildcard CORS header so the app page
 * can read the answers from its own origin. Unknown paths get 404, and a failing action gets 200
 * with "error".
 */
package ag.bot.tools;

import ag.bot.G;
import ag.bot.Main;
import ag.bot.cust.Pyramics;
import ag.bot.cust.SwlwCodes;
import ag.bot.cust.SwlwPrinter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * The agent's HTTP server on localhost: the settings and sleep views, and the calls of the app
 * page, which comes from another origin.
 */
public class LocalServer {

    public static final String URL = "http://localhost:8000/";

    private static HttpServer server;

    public static boolean start() {
        try {
            // Binds to loopback only. If the port is taken, start returns false instead of
            // throwing.
            server = HttpServer.create(new InetSocketAddress("localhost", 8000), 0);
            server.createContext("/", LocalServer::handle);
            // A cached pool lets each exchange run on its own thread, so one slow call does not
            // hold up the others.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            return true;
        } catch (Exception e) {
            G.log.severe("LocalServer.start: " + e);
            return false;
        }
    }

    public static void stop() {
        if (server != null) server.stop(0);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        // The body is read for every request, but only a POST to /img and /swlw use it.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = "text/plain; charset=utf-8";
        // "ok" is the reply for actions that return nothing; the cases that read data overwrite
        // it.
        byte[] reply = text("ok");
        try {
            switch (path) {
                case "/settings.html":
                case "/sleep.html":
                    type = "text/html; charset=utf-8";
                    try (InputStream is = LocalServer.class.getResourceAsStream(path)) {
                        reply = is.readAllBytes();
                    }
                    break;
                case "/settings":
                    reply = text(Prop.settingsPageGet());
                    break;
                case "/settings/set":
                    Prop.settingsPageSet(param(ex, "s"));
                    // The service is pinged at once, so its answer for the new keys is already
                    // stored when this call returns, as the tests check.
                    Server.ping();
                    break;
                case "/data":
                    reply = text(Prop.getData());
                    break;
                case "/param":
                    reply = text(Prop.getArisParamJson().toString());
                    break;
                case "/click":
                    Prop.addClick(param(ex, "c"));
                    break;
                case "/datac":
                    Prop.addDatac(param(ex, "d"));
                    break;
                case "/img":
                    if (ex.getRequestMethod().equals("POST")) LocalImg.save(body);
                    else reply = LocalImg.get(param(ex, "name"));
                    break;
                case "/swlw":
                    reply = text(swlw(param(ex, "code"), body));
                    break;
                case "/pyramics":
                    reply = text(Pyramics.get(param(ex, "ip")));
                    break;
                case "/video/play":
                    Video.play(param(ex, "url"));
                    break;
                case "/video/stop":
                    Video.stop();
                    break;
                case "/exit":
                    Main.exitBrowser(T.parseInt(param(ex, "s")));
                    break;
                case "/restart":
                    Main.restartTimeout(T.parseInt(param(ex, "s")));
                    break;
                case "/stop":
                    // replied to below, before the agent ends
                    break;
                default:
                    reply = null;
            }
        } catch (Exception e) {
            G.log.severe("LocalServer: " + path + " " + e);
            // Keeps the content type chosen so far, so a failed HTML read answers "error" labelled
            // as HTML.
            reply = text("error");
        }

        ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        ex.getResponseHeaders().set("Content-Type", type);
        if (reply == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            // A length of -1 tells HttpServer there is no body, while 0 would mean a chunked body
            // of unknown length. An empty reply, such as empty data, therefore goes out as a bare
            // 200.
            ex.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply);
            }
        }
        ex.close();
        // Main.stop runs only after the exchange is closed, so the caller gets its "ok" before the
        // server goes away.
        if (path.equals("/stop")) Main.stop();
    }

    private static String swlw(String code, String ticket) {
        // Checks run in order: the code must exist, must be unused, and the ticket must print.
        // Only a printed ticket is recorded, so a failed print leaves the code usable.
        if (!SwlwCodes.exist(code)) return "invalid";
        if (SwlwCodes.used(code)) return "used";
        if (!SwlwPrinter.printTicket(ticket)) return "error";
        // the form that SwlwCodes.used looks for
        SwlwCodes.add("," + code + "," + System.currentTimeMillis());
        return "ok";
    }

    private static byte[] text(String s) {
        // Null becomes an empty body, so a null result gives a 200 with no body rather than a 404.
        return (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The URL-decoded query parameter, "" when absent.
     */
    private static String param(HttpExchange ex, String name) {
        // Splitting is done on the raw query before decoding, so an encoded %26 or %3D inside a
        // value does not split it. For example, s=k2%2Ca2 yields "k2,a2".
        String query = ex.getRequestURI().getRawQuery();
        if (query == null) return "";
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            // A pair without "=" is skipped. If a name repeats, the first pair with a value wins.
            if (kv[0].equals(name) && kv.length == 2) return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
        }
        return "";
    }

}
