/*
 * Plays a video from a URL in a looping omxplayer process, caching each URL as a file under res/,
 * and stops playback by killing omxplayer.bin processes. play and stop each start an external
 * process and do not wait for it.
 */
package ag.bot.tools;

import ag.bot.G;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Video {

    public static void play(String url) {
        G.log.info("play: " + url);
        File file = new File(getFileName(url));
        // Each URL is downloaded only once. If the download fails, the partial file is deleted and
        // the player is still started.
        if (!file.exists()) saveFile(url, file);
        try {
            // This string is only logged; the array below is what runs.
            String cmd = "omxplayer --aspect-mode fill --no-osd --loop " + file.getPath();
            G.log.info("play: " + cmd);
            // the file path is passed as a single argument
            Runtime.getRuntime().exec(new String[] {
                    "omxplayer", "--aspect-mode", "fill", "--no-osd", "--loop", file.getPath() });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stop() {
        G.log.info("stop");
        try {
            String cmd = "killall omxplayer.bin";
            // Stops every omxplayer.bin process, not only the one started by play.
            Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getFileName(String url) {
        String name = url.replace("http://", "");
        name = name.replace("https://", "");
        name = name.replace("www.service-host.example/", "");
        name = name.replace("storage.googleapis.com/media-bucket-public/", "");
        name = name.replace("/", "_");
        name = "res/" + name;
        return name;
    }

    private static void saveFile(String url, File file) {
        try (InputStream in = new URL(url).openStream()) {
            // The res folder must already exist; otherwise the copy fails and the file is deleted.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
    }

}
