/*
 * Keeps at most one kiosk browser process and the URL it was started on, so asking again for the
 * page already shown does nothing. Every page runner goes through run, which ends the old process
 * and its children through exit before starting a new one. appPageNone forgets the URL without
 * killing anything, so the next runAppPage starts a fresh browser.
 */
package ag.bot.tools;

import ag.bot.G;

import java.util.concurrent.TimeUnit;

/**
 * The kiosk browser: one launched process and the page it shows.
 */
public class Browser {

    private static Process process;
    private static String page;

    public static void runSettingsPage() {
        run(LocalServer.URL + "settings.html");
    }

    public static void runSleepPage() {
        run(LocalServer.URL + "sleep.html");
    }

    public static void runAppPage() {
        String url = Prop.getUrl();
        if (!T.empty(url)) run(url);
    }

    public static synchronized void appPageNone() {
        page = null;
    }

    public static synchronized void exit() {
        if (process != null) {
            // The children are killed while the parent still links them; once the parent is gone
            // they may no longer be listed as its descendants.
            process.descendants().forEach(ProcessHandle::destroyForcibly);
            process.destroyForcibly();
            try {
                process.waitFor(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        process = null;
        page = null;
    }

    private static synchronized void run(String url) {
        if (T.eq(url, page)) return;
        exit();

        String path = Prop.getBrowserPath();
        String browser = T.empty(path) ? Prop.getBrowser() : path;
        G.out("Browser.run: " + browser + " " + url);
        try {
            process = new ProcessBuilder(browser, "--kiosk", url).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            // Set only after a successful start, so a failed start leaves page null and the next
            // call tries again.
            page = url;
        } catch (Exception e) {
            G.log.severe("Browser.run: " + e);
        }
    }

}
