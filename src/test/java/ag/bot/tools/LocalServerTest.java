/*
 * Exercises LocalServer end to end over HTTP, with two in-test servers standing in for the remote
 * service and the counting device. The service records each form it gets in forms and answers by
 * the keys at the start of the form: k1 with a1 gets a full app answer, "down" gets 500, and any
 * other keys get {}. It also serves a small clip and a download that breaks midway. All servers
 * start once for the class, and each test first clears the data files and the recorded forms.
 * Every request made through open checks the CORS header on the reply.
 */
package ag.bot.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ag.bot.cust.SwlwPrinter;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The app page's calls over HTTP, against an in-test service on loopback port 8101 (surefire sets
 * ag.bot.server to it) and an in-test counting device on port 8080.
 */
class LocalServerTest {

    static HttpServer service, pyramics;
    static final List<String> forms = new ArrayList<>();
    /**
     * Counts downloads of clip.mp4, so a test can show that a second play reuses the saved file.
     */
    static int clipGets;

    static void reply(com.sun.net.httpserver.HttpExchange ex, int code, String body) throws java.io.IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    @BeforeAll
    static void startServers() throws Exception {
        service = HttpServer.create(new InetSocketAddress("localhost", 8101), 0);
        service.createContext("/aris/service_con", ex -> {
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            forms.add(form);
            // A 500 makes HttpClient return null, which is the "service down" case.
            if (form.startsWith("skey=down&")) reply(ex, 500, "");
            else reply(ex, 200, form.startsWith("skey=k1&akey=a1&")
                    ? "{\"content\":\"Shop\",\"url\":\"http://app/\",\"data\":\"{\\\"n\\\":1}\",\"param\":\"sleep:never\"}"
                    : "{}");
        });
        service.createContext("/clip.mp4", ex -> {
            clipGets++;
            reply(ex, 200, "video");
        });
        service.createContext("/drop.mp4", ex -> {
            // A length of 0 announces a chunked body. After 1000 bytes the handler throws, so the
            // client sees the stream cut off instead of a clean end.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(new byte[1000]);
            ex.getResponseBody().flush();
            throw new java.io.IOException("the network drops midway");
        });
        service.start();
        // This is the address that the /pyramics call passes as ip.
        pyramics = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        pyramics.createContext("/liveInteraction.json", ex -> reply(ex, 200, "{\"count\":7}"));
        pyramics.start();
        // LocalServer starts last and only once for the class; if its port is taken, the whole
        // class fails here.
        assertTrue(LocalServer.start());
    }

    @AfterAll
    static void stopServers() {
        LocalServer.stop();
        service.stop(0);
        pyramics.stop(0);
    }

    @BeforeEach
    void clean() throws Exception {
        Files.createDirectories(Path.of("data"));
        // swlw_codes.txt is not deleted here, because the code test writes its own.
        for (String f : new String[] {"aris.properties", "settings.properties", "clicks.properties", "swlw_used.txt"})
            Files.deleteIfExists(Path.of("data/" + f));
        forms.clear();
    }

    static HttpURLConnection open(String pathAndQuery, String postBody) throws Exception {
        // substring(1) drops the leading slash, since LocalServer.URL already ends in "/".
        HttpURLConnection con = (HttpURLConnection) new URL(LocalServer.URL + pathAndQuery.substring(1)).openConnection();
        if (postBody != null) {
            con.setDoOutput(true);
            con.getOutputStream().write(postBody.getBytes(StandardCharsets.UTF_8));
        }
        // Reading a header sends the request, so the CORS header is checked on every reply, 404s
        // included.
        assertEquals("*", con.getHeaderField("Access-Control-Allow-Origin"));
        return con;
    }

    static String call(String pathAndQuery) throws Exception {
        return post(pathAndQuery, null);
    }

    static String post(String pathAndQuery, String body) throws Exception {
        return new String(open(pathAndQuery, body).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void settingsPageStoresKeysAndTheServicesAnswer() throws Exception {
        // With no comma, neither key is stored.
        assertEquals("ok", call("/settings/set?s=k1"));
        assertNull(Prop.getSKey());

        // %2C decodes to a comma, so k2 and a2 are stored, but the service answers {} and no app
        // settings arrive.
        assertEquals("ok", call("/settings/set?s=k2%2Ca2"));
        assertEquals("k2", Prop.getSKey());
        assertFalse(Prop.hasAppSettings());

        // k1 with a1 gets the full answer, and its param "sleep:never" turns sleep off.
        assertEquals("ok", call("/settings/set?s=k1,a1"));
        assertEquals("a1", Prop.getAKey());
        assertEquals("http://app/", Prop.getUrl());
        assertFalse(Prop.isSleepTime());
        assertTrue(call("/settings").contains("\"url\":\"http://app/\""));
        assertTrue(call("/settings.html").contains("/settings/set?s="));

        // the service down: the settings stay
        call("/settings/set?s=down,x");
        // The 500 sets connectionOK to false, while the settings from the earlier answer stay.
        assertFalse(Server.connectionOK);
        assertEquals("http://app/", Prop.getUrl());
    }

    @Test
    void recordsGoWithTheNextPingAndAreCleared() throws Exception {
        Files.writeString(Path.of("data/aris.properties"), "param-logo=a.png\nbrowser=x\n");
        for (int i = 0; i < 2; i++) {
            assertEquals("ok", call("/click?c=a"));
            assertEquals("ok", call("/datac?d=b%20c"));
        }
        call("/settings/set?s=k1,a1");
        // The form ends with each record as "value,millis;" in the order added, and datac arrives
        // decoded: b%20c becomes "b c".
        assertTrue(forms.get(0).matches(".*&data=a,\\d+;a,\\d+;&datac=b c,\\d+;b c,\\d+;$"), forms.get(0));
        // After a ping that went through, both record stores are empty.
        assertEquals("", Prop.getClicks() + Prop.getDatac());

        assertEquals("{\"n\":1}", call("/data"));
        // Only param- keys of aris.properties are returned, so browser=x is left out.
        assertEquals("{\"param-logo\":\"a.png\"}", call("/param"));
    }

    @Test
    void imageRoundTripStaysInTheDataFolder() throws Exception {
        // 0x89 and 0xff are not valid UTF-8, so these bytes come back intact only through the
        // base64 upload and the binary reply.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
        assertEquals("ok", post("/img", "pic.png--1," + Base64.getEncoder().encodeToString(png)));
        assertArrayEquals(png, open("/img?name=pic.png", null).getInputStream().readAllBytes());
        // A name containing ../ gets 404.
        assertEquals(404, open("/img?name=../x", null).getResponseCode());
        assertEquals(404, open("/nothing", null).getResponseCode());
    }

    @Test
    void codesAreCheckedBeforeATicketPrints() throws Exception {
        // Surrounding spaces are ignored: " C2 " counts as an existing code, which is why C2
        // reports "used" rather than "invalid".
        Files.writeString(Path.of("data/swlw_codes.txt"), "C1\n C2 \n");
        Files.writeString(Path.of("data/swlw_used.txt"), ",C2,1797000000000\n");
        String ticket = "{\"title\":\"Coffee\",\"tnum\":\"42\"}";
        assertEquals("invalid", post("/swlw?code=C3", ticket));
        assertEquals("used", post("/swlw?code=C2", ticket));
        // no printer here: not recorded
        assertEquals("error", post("/swlw?code=C1", ticket));
        // The used list is unchanged after each of the three refusals.
        assertEquals(",C2,1797000000000\n", Files.readString(Path.of("data/swlw_used.txt")));
    }

    @Test
    void ticketIsDrawnOnOnePage() throws Exception {
        BufferedImage img = new BufferedImage(200, 400, BufferedImage.TYPE_INT_RGB);
        PageFormat page = new PageFormat();
        SwlwPrinter ticket = new SwlwPrinter(new JSONObject(
                "{\"title\":\"Coffee for two at the bar of the museum, any day of the week\",\"tnum\":\"42\"}"));
        assertEquals(Printable.PAGE_EXISTS, ticket.print(img.createGraphics(), page, 0));
        // Asking for page 1 gives NO_SUCH_PAGE, so even a long title prints on one page.
        assertEquals(Printable.NO_SUCH_PAGE, ticket.print(img.createGraphics(), page, 1));
        int drawn = 0;
        // The image starts opaque black, so any pixel of another colour was drawn by the ticket.
        for (int x = 0; x < 200; x++) for (int y = 0; y < 400; y++) if (img.getRGB(x, y) != 0xff000000) drawn++;
        assertTrue(drawn > 100, "pixels drawn: " + drawn);
    }

    @Test
    void countingDeviceIsReadThrough() throws Exception {
        // The device's JSON is passed through unchanged.
        assertEquals("{\"count\":7}", call("/pyramics?ip=127.0.0.1"));
    }

    @Test
    void videoIsDownloadedOnceAndPlayed() throws Exception {
        Files.createDirectories(Path.of("res"));
        // The saved file is named host:port_file under res/, which is where these checks look.
        Files.deleteIfExists(Path.of("res/localhost:8101_clip.mp4"));
        Files.deleteIfExists(Path.of("res/localhost:8101_drop.mp4"));
        Files.deleteIfExists(Path.of("device.log"));
        clipGets = 0;
        String url = "/video/play?url=http%3A%2F%2Flocalhost%3A8101%2Fclip.mp4";
        try {
            assertEquals("ok", call(url));
            assertEquals("ok", call(url));
            // The second play reuses the saved file, so the clip was fetched only once.
            assertEquals(1, clipGets);
            assertEquals("video", Files.readString(Path.of("res/localhost:8101_clip.mp4")));
            // The player starts on its own, so the test waits up to 5 s for its log line.
            for (int i = 0; i < 50 && !Files.exists(Path.of("device.log")); i++) Thread.sleep(100);
            assertTrue(Files.readString(Path.of("device.log"))
                    .startsWith("omxplayer --aspect-mode fill --no-osd --loop res/localhost:8101_clip.mp4\n"));
            // a broken download leaves no file, so the next play downloads it again
            assertEquals("ok", call("/video/play?url=http%3A%2F%2Flocalhost%3A8101%2Fdrop.mp4"));
            assertFalse(Files.exists(Path.of("res/localhost:8101_drop.mp4")));
        } finally {
            // the players this test started, by process
            ProcessHandle.current().descendants().forEach(ProcessHandle::destroyForcibly);
        }
    }

    @Test
    void httpClientGivesNullOnFailure() {
        // Nothing listens on port 1, so the connection fails and get returns null.
        assertNull(HttpClient.get("http://localhost:1/"));
        assertEquals("video", HttpClient.get("http://localhost:8101/clip.mp4"));
    }
}
