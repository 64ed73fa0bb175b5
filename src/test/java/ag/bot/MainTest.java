/*
 * Drives Main's private status pass and Browser through real processes. A shell script named
 * kbrowser stands in for the browser and appends its arguments to device.log, and each check waits
 * on that log. Every test starts with fresh properties files and no log, and ends by killing any
 * browser left running. timerStatus is reached by reflection so a test can run exactly one pass
 * when it chooses.
 */
package ag.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ag.bot.tools.Browser;
import ag.bot.tools.Prop;
import ag.bot.tools.T;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs in target/: a script stands for the browser and logs each start to device.log, beside the
 * Windows tools of stubs/bin.
 */
class MainTest {

    static final Path LOG = Path.of("device.log");

    @BeforeEach
    void setUp() throws Exception {
        Files.createDirectories(Path.of("data"));
        Files.deleteIfExists(LOG);
        Path browser = Path.of("kbrowser").toAbsolutePath();
        // The script logs its start and then loops forever, so it stays alive like a real browser
        // and exit and the child count can be checked.
        Files.writeString(browser, "#!/bin/sh\necho \"browser $*\" >> device.log\nwhile :; do sleep 1; done\n");
        browser.toFile().setExecutable(true);
        aris("");
        // "never" keeps sleep off, so a pass shows the app page unless a test says otherwise.
        settings("never");
    }

    @AfterEach
    void tearDown() {
        Browser.exit();
    }

    static void aris(String more) throws Exception {
        // An absolute browser-path lets Browser.run start the script from wherever the tests run.
        Files.writeString(Path.of("data/aris.properties"),
                "skey=s\nakey=a\nbrowser=kbrowser\nbrowser-path=" + Path.of("kbrowser").toAbsolutePath() + "\n" + more);
    }

    static void settings(String sleep) throws Exception {
        Files.writeString(Path.of("data/settings.properties"), "aname=A\nurl=http://app/1\nparam-sleep=" + sleep + "\n");
    }

    static String log(int lines) throws Exception {
        // Polls up to 50 times at 100 ms, about 5 s, until the log has at least the given number
        // of lines, then returns whatever is there. A slow process start therefore fails the
        // assertion instead of hanging.
        for (int i = 0; i < 50 && (!Files.exists(LOG) || Files.readAllLines(LOG).size() < lines); i++) Thread.sleep(100);
        return Files.exists(LOG) ? Files.readString(LOG) : "";
    }

    static void statusPass() throws Exception {
        Method m = Main.class.getDeclaredMethod("timerStatus");
        m.setAccessible(true);
        m.invoke(null);
    }

    @Test
    void statusPassRebootsThenSleepsThenShowsTheApp() throws Exception {
        Calendar now = Calendar.getInstance();
        // The reboot time is written as hour:minute. Near the end of a minute the test waits 3 s,
        // so the pass runs in the same minute as the time it wrote.
        if (now.get(Calendar.SECOND) > 57) Thread.sleep(3000);
        now = Calendar.getInstance();
        aris("reboot=" + now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE) + "\n");
        statusPass();
        assertEquals("shutdown /r /t 0\n", log(1));

        Files.delete(LOG);
        aris("");
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // The window runs from this hour to the next, taken mod 24, so hour 23 gives "23-0".
        settings(hour + "-" + (hour + 1) % 24);
        statusPass();
        assertEquals("browser --kiosk http://localhost:8000/sleep.html\n", log(1));

        settings("never");
        statusPass();
        // The log still holds the sleep page line, so the app start shows up as the second line.
        assertTrue(log(2).endsWith("browser --kiosk http://app/1\n"), log(2));
    }

    @Test
    void browserShowsAPageOnceUntilAppPageNone() throws Exception {
        Browser.runAppPage();
        Browser.runAppPage();
        assertEquals("browser --kiosk http://app/1\n", log(1));
        Thread.sleep(300);
        // Still one line after 300 ms, so the second runAppPage with the same URL started nothing.
        assertEquals(1, Files.readAllLines(LOG).size());

        Browser.appPageNone();
        Browser.runAppPage();
        assertEquals("browser --kiosk http://app/1\n".repeat(2), log(2));
    }

    static long browsers() {
        return ProcessHandle.current().children()
                .filter(p -> p.info().commandLine().orElse("").contains("kbrowser")).count();
    }

    @Test
    void leavingTheKioskShowsTheDesktopThenTheAppAgain() throws Exception {
        Browser.runAppPage();
        log(1);
        Main.exitBrowser(1);
        assertEquals(0, browsers());
        assertTrue(log(2).endsWith("explorer.exe \n"));
        // The app page comes back by itself after the desktop was shown, with no further call from
        // the test.
        assertTrue(log(3).endsWith("explorer.exe \nbrowser --kiosk http://app/1\n"), log(3));

        Main.restartTimeout(0);
        assertTrue(log(4).endsWith("browser --kiosk http://app/1\n".repeat(2)), log(4));
        // Two start lines but one live child, so each new start ended the previous browser rather
        // than running beside it.
        assertEquals(1, browsers());
    }

    @Test
    void sleepAndRebootTimesAreRead() throws Exception {
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertTrue(T.isTimeBetweenHours(h + "-" + (h + 1) % 24));
        assertFalse(T.isTimeBetweenHours((h + 1) % 24 + "-" + h));
        // Equal hours make an empty window, not a whole day.
        assertFalse(T.isTimeBetweenHours(h + "-" + h));
        settings("");
        // An empty param-sleep falls back to the 22-07 window.
        assertEquals(T.isTimeBetweenHours("22-07"), Prop.isSleepTime());

        assertEquals(730, T.parseTimeInt("7:30"));
        assertEquals(730, T.parseTimeInt("7.30"));
        assertEquals(0, T.parseTimeInt("0:00"));
        // An hour with no minutes parses to 0.
        assertEquals(0, T.parseTimeInt("7"));

        // The param string holds comma-separated key:value pairs with spaces ignored, and an
        // unknown entry such as "odd" is skipped. A reboot time in aris.properties then overrides
        // the one from the settings.
        Prop.setSettings("A", "http://app/1", "", "sleep: never , reboot:3.30,odd");
        assertFalse(Prop.isSleepTime());
        assertEquals("3.30", Prop.getReboot());
        aris("reboot=4:00\n");
        assertEquals("4:00", Prop.getReboot());
    }
}
