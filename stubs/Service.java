// Stand-in for the remote service that the agent pings (Server.ping), for runs on this machine.
// Run from the project's root: java -cp target/bot.jar stubs/Service.java PORT
// Prints each form it gets, and answers with the entry of stubs/service.json under "skey,akey", {} for other keys.

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Service {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/aris/service_con", ex -> {
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("Service: " + form);
            Map<String, String> fields = new HashMap<>();
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(kv[0], kv.length == 2 ? kv[1] : "");
            }
            JSONObject accounts = new JSONObject(Files.readString(Paths.get("stubs/service.json")));
            JSONObject answer = accounts.optJSONObject(fields.get("skey") + "," + fields.get("akey"));
            byte[] reply = (answer == null ? "{}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        System.out.println("Service: listening on " + args[0]);
    }
}
