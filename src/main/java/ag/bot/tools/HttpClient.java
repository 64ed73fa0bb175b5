/*
 * Sends one HTTP request and returns the reply body as UTF-8 text. get and post differ only in
 * whether a form body is written, and writing one turns the request into a POST. Any failure is
 * logged and becomes null, so callers test for null instead of catching exceptions.
 */
package ag.bot.tools;

import ag.bot.G;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpClient {

    public static String get(String url) {
        return send(url, null);
    }

    public static String post(String url, String formBody) {
        return send(url, formBody);
    }

    /**
     * The reply body, or null when the host is down, times out or answers with an error status.
     */
    private static String send(String url, String formBody) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read have separate limits; when either runs out, the exception
            // path returns null.
            con.setConnectTimeout(G.SEC_10);
            con.setReadTimeout(G.SEC_30);
            if (formBody != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream os = con.getOutputStream()) {
                    os.write(formBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            // HttpURLConnection throws here for status 400 and above, which sends error replies
            // such as a 500 to the null path.
            try (InputStream is = con.getInputStream()) {
                return new String(is.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            G.log.severe("HttpClient: " + url + " " + e);
            return null;
        }
    }

}
