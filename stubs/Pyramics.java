// Stand-in for the counting device that Pyramics.get reads, for runs on this machine.
// Run from the project's root: java stubs/Pyramics.java
// Serves /liveInteraction.json on port 8080, with a count that grows at each call.

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class Pyramics {

    public static void main(String[] args) throws Exception {
        AtomicInteger count = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/liveInteraction.json", ex -> {
            byte[] reply = ("{\"count\":" + count.incrementAndGet() + ",\"time\":" + System.currentTimeMillis() + "}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        System.out.println("Pyramics: listening on 8080");
    }
}
