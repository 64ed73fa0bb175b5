package ag.bot.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The app page's calls over HTTP, against an in-test service on loopback port 8101 (surefire sets
 * ag.bot.server to it).
 */
class LocalServerTest {

    static HttpServer service;
    static final List<String> forms = new ArrayList<>();

    @BeforeAll
    static void startServers() throws Exception {
        service = HttpServer.create(new InetSocketAddress("localhost", 8101), 0);
        service.createContext("/aris/service_con", ex -> {
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            forms.add(form);
            byte[] reply = (form.startsWith("skey=k1&akey=a1&")
                    ? "{\"content\":\"Shop\",\"url\":\"http://app/\",\"data\":\"{}\",\"param\":\"sleep:never\"}"
                    : "{}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        service.createContext("/fail", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        service.start();
        assertTrue(LocalServer.start());
    }

    @AfterAll
    static void stopServers() {
        LocalServer.stop();
        service.stop(0);
    }

    @BeforeEach
    void clean() throws Exception {
        Files.createDirectories(Path.of("data"));
        for (String f : new String[] {"aris", "settings", "clicks"}) Files.deleteIfExists(Path.of("data/" + f + ".properties"));
        forms.clear();
    }

    static String call(String pathAndQuery) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(LocalServer.URL + pathAndQuery.substring(1)).openConnection();
        assertEquals("*", con.getHeaderField("Access-Control-Allow-Origin"));
        return new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void settingsPageStoresKeysAndTheServicesAnswer() throws Exception {
        assertEquals("ok", call("/settings/set?s=k1"));
        assertNull(Prop.getSKey());

        assertEquals("ok", call("/settings/set?s=k2%2Ca2"));
        assertEquals("k2", Prop.getSKey());
        assertFalse(Prop.hasAppSettings());

        assertEquals("ok", call("/settings/set?s=k1,a1"));
        assertEquals("a1", Prop.getAKey());
        assertEquals("http://app/", Prop.getUrl());
        assertFalse(Prop.isSleepTime());
        assertTrue(call("/settings").contains("\"url\":\"http://app/\""));
        assertTrue(call("/settings.html").contains("/settings/set?s="));
    }

    @Test
    void httpClientGivesNullOnFailure() {
        assertNull(HttpClient.get("http://localhost:8101/fail"));
        assertNull(HttpClient.post("http://localhost:1/", "a=b"));
        assertEquals("{}", HttpClient.post("http://localhost:8101/aris/service_con", "a=b"));
    }
}
