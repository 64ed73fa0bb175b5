package ag.bot.tools;

import ag.bot.G;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

/**
 * The kiosk PC, a Windows machine: its info, and the Windows tools that reboot it, start the
 * desktop and end other apps.
 */
public class Device {

    public static final String ARIS_DATA_FOLDER = "data/";

    public static String MODEL, OS, UUID, SCREEN, LANG;

    public static void init() {
        T.mkdir(ARIS_DATA_FOLDER);
        OS = System.getProperty("os.name") + " " + System.getProperty("os.version");
        try {
            MODEL = InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            MODEL = "";
        }
        try {
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            SCREEN = d.width + "x" + d.height;
        } catch (Throwable e) {
            // headless, or no display to ask
            SCREEN = "";
        }
        LANG = Locale.getDefault().toString();
        UUID = Prop.getDeviceId();
    }

    /**
     * Starts this program again after a reboot.
     */
    public static void initRegistry() {
        // Windows tells no arguments of a process, so the line is built from the JVM's own.
        String cmd = "\"" + Paths.get(System.getProperty("java.home"), "bin", "java") + "\" "
                + String.join(" ", ManagementFactory.getRuntimeMXBean().getInputArguments())
                + " -jar \"" + new File(System.getProperty("java.class.path")).getAbsolutePath() + "\"";
        exec(true, "reg", "add", "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run",
                "/v", "ag.bot", "/t", "REG_SZ", "/d", cmd, "/f");
    }

    public static void runExplorer() {
        exec(false, "explorer.exe");
    }

    public static void reboot() {
        exec(true, "shutdown", "/r", "/t", "0");
    }

    public static boolean taskBrowserIsRunning() {
        String tasks = exec(true, "tasklist").toLowerCase();
        return tasks.contains(Prop.getBrowser().toLowerCase());
    }

    public static void killAllOtherApps() {
        if (!Prop.enabledKillOtherApp()) return;
        // Every app with a window, the desktop included, but the browser and this program.
        exec(true, "taskkill", "/F", "/FI", "WINDOWTITLE ne N/A",
                "/FI", "IMAGENAME ne " + Prop.getBrowser() + ".exe", "/FI", "IMAGENAME ne java.exe");
    }

    public static void killSettingsApps() {
        exec(true, "taskkill", "/F", "/IM", "SystemSettings.exe", "/IM", "control.exe", "/IM", "Taskmgr.exe");
    }

    public static void deleteAllFiles() {
        File[] files = new File(System.getProperty("user.home"), "Downloads").listFiles();
        if (files == null) return;
        for (File f : files) f.delete();
    }

    /**
     * CPU temperature in whole degrees, "" where the machine tells none.
     */
    public static String getTemp() {
        try {
            String s = new String(Files.readAllBytes(Paths.get("/sys/class/thermal/thermal_zone0/temp")));
            return String.valueOf(T.parseInt(s.trim()) / 1000);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs a tool. With wait, returns its output once it ends; else returns "" at once.
     */
    private static String exec(boolean wait, String... cmd) {
        try {
            ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
            if (!wait) pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            Process p = pb.start();
            return wait ? new String(p.getInputStream().readAllBytes()) : "";
        } catch (Exception e) {
            G.log.severe("Device.exec: " + String.join(" ", cmd) + " " + e);
            return "";
        }
    }

}
