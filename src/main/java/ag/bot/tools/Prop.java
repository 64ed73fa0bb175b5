/*
 * Reads and writes three properties files in the device data folder: aris.properties for keys and
 * device options, settings.properties for the app settings received from the server, and
 * clicks.properties for recorded click and datac entries. Every call reads its file afresh and
 * every write replaces the whole file, so nothing is cached between calls. A missing or unreadable
 * file reads as empty properties, which the getters report as null or their default.
 */
package ag.bot.tools;

import ag.bot.G;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Properties;

public class Prop {

    public static boolean hasArisConfig() {
        Properties prop = readAris();
        // Both keys must be non-blank; Server.ping does nothing otherwise.
        boolean b = !T.empty(prop.getProperty("skey")) && !T.empty(prop.getProperty("akey"));
        if (!b) G.out("No Aris properties");
        return b;
    }

    public static String getSKey() {
        Properties prop = readAris();
        return prop.getProperty("skey");
    }

    public static String getAKey() {
        Properties prop = readAris();
        return prop.getProperty("akey");
    }

    public static String getBrowser() {
        Properties prop = readAris();
        return prop.getProperty("browser", "Chrome");
    }

    public static String getBrowserPath() {
        Properties prop = readAris();
        return prop.getProperty("browser-path");
    }

    public static String getDeviceId() {
        Properties prop = readAris();
        String deviceId = prop.getProperty("device-id");
        G.out("getDeviceId: " + deviceId);
        return deviceId;
    }

    public static String getReboot() {
        Properties prop = readAris();
        String r = prop.getProperty("reboot");
        // A reboot value in aris.properties wins over the server-provided param-reboot in
        // settings.properties.
        if (r != null) return r;

        prop = readSettings();
        r = prop.getProperty("param-reboot");
        return r;
    }

    public static boolean enabledDeleteFiles() {
        Properties prop = readAris();
        String p = prop.getProperty("delete-files");
        // Only the exact string "true" enables it; "TRUE" or "yes" do not.
        return T.eq(p, "true");
    }

    public static boolean enabledKillOtherApp() {
        Properties prop = readAris();
        String p = prop.getProperty("kill-other-apps");
        return T.eq(p, "true");
    }

    public static Json getArisParamJson() {

        Json json = new Json();

        Properties prop = readAris();
        Enumeration<String> eNames = (Enumeration<String>) prop.propertyNames();
        while (eNames.hasMoreElements()) {
            String key = eNames.nextElement();
            String val = prop.getProperty(key);

            // Only param- keys from aris.properties are returned, with the prefix kept, e.g.
            // param-sleep=23-06 becomes {"param-sleep":"23-06"}.
            if (key.startsWith("param-")) {
                json.put(key, val);
            }
        }

        return json;
    }

    public static String getAname() {
        Properties prop = readSettings();
        return prop.getProperty("aname");
    }

    public static String getUrl() {
        Properties prop = readSettings();
        return prop.getProperty("url");
    }

    public static String getData() {
        Properties prop = readSettings();
        return prop.getProperty("data");
    }

    public static void setSettings(String aname, String url, String data, String param) {
        // Starts from empty properties, so earlier keys in settings.properties, including old
        // param- entries, are dropped.
        Properties prop = new Properties();
        prop.setProperty("aname", aname);
        prop.setProperty("url", url);
        prop.setProperty("data", data);
        prop.setProperty("param", param);

        // Splits on both commas and colons and reads pairs, e.g. "sleep:22-07, sleep-su:true"
        // stores param-sleep=22-07 and param-sleep-su=true; a trailing unpaired part is ignored.
        String[] parts = param.split(",|:");
        for (int i = 0; i < parts.length - 1; i+=2) {
            String p = parts[i].trim();
            String v = parts[i+1].trim();
            prop.setProperty("param-"+p, v);
        }

        writeSettings(prop);

    }

    public static boolean hasAppSettings() {
        Properties prop = readSettings();
        String aname = prop.getProperty("aname");
        String url = prop.getProperty("url");

        G.out("hasAppSettings: " + aname + " " + url);

        boolean b = !T.empty(aname) && !T.empty(url);
        if (!b) G.out("No Settings properties");
        return b;
    }

    public static boolean isSleepTime() {
        Properties prop = readSettings();

        String sleep = prop.getProperty("param-sleep");
        G.out("Prop.isSleepTime: " + sleep);

        // With no param-sleep set, sleep time runs from 22:00 to 07:00.
        if (T.empty(sleep)) sleep = "22-07";

        if (T.eq(sleep, "never")) return false;

        String sleepSu = prop.getProperty("param-sleep-su");
        G.out("Prop.isSleepSu: " + sleepSu);

        // On Sundays with param-sleep-su=true the whole day counts as sleep time whatever the
        // hours, though "never" above still overrides it.
        if (T.eq(sleepSu, "true") && T.isSunday()) return true;

        return T.isTimeBetweenHours(sleep);
    }

    public static void addClick(String click) {
        Properties prop = readClicks();
        String clicks = prop.getProperty("data", "");
        // Each entry is appended as "<click>,<millis>;", so the value grows until resetClicksDatac
        // clears it.
        clicks = clicks + click + "," + System.currentTimeMillis() + ";";
        prop.setProperty("data", clicks);
        writeClicks(prop);
    }

    public static String getClicks() {
        Properties prop = readClicks();
        return prop.getProperty("data", "");
    }

    public static void resetClicksDatac() {
        Properties prop = readClicks();
        prop.setProperty("data", "");
        // Clears both lists while keeping any other keys in clicks.properties.
        prop.setProperty("datac", "");
        writeClicks(prop);
    }

    public static void addDatac(String dc) {
        Properties prop = readClicks();
        String datac = prop.getProperty("datac", "");
        datac = datac + dc + "," + System.currentTimeMillis() + ";";
        prop.setProperty("datac", datac);
        writeClicks(prop);
    }

    public static String getDatac() {
        Properties prop = readClicks();
        return prop.getProperty("datac", "");
    }

    public static String settingsPageGet() {
        Properties pAris = readAris();
        Properties pSettings = readSettings();

        // Merges the keys from aris.properties, the settings from settings.properties and the
        // device details into one JSON text.
        Json js = new Json();
        js.put("skey", pAris.getProperty("skey"));
        js.put("akey", pAris.getProperty("akey"));
        js.put("aname", pSettings.getProperty("aname"));
        js.put("url", pSettings.getProperty("url"));
        js.put("data", pSettings.getProperty("data"));
        js.put("param", pSettings.getProperty("param"));
        js.put("version", G.ARISJ_VERSION);
        js.put("model", Device.MODEL);
        js.put("os", Device.OS);
        js.put("did", Device.UUID);
        return js.toString();
    }

    public static void settingsPageSet(String s) {
        String[] a = s.split(",");
        // Expects exactly "skey,akey"; an empty side keeps the stored value, e.g. ",xyz" updates
        // only akey, while "abc," splits to one part and changes nothing.
        if (a.length != 2) return;
        String skey = a[0];
        String akey = a[1];

        Properties pAris = readAris();
        if (!T.empty(skey)) pAris.setProperty("skey", skey);
        if (!T.empty(akey)) pAris.setProperty("akey", akey);
        writeAris(pAris);
    }

    private static Properties readAris() {
        String file = Device.ARIS_DATA_FOLDER + "aris.properties";
        Properties prop = new Properties();
        // Unlike the other readers, a failure here also prints the stack trace.
        try (FileInputStream in = new FileInputStream(file)) {
            prop.load(in);
        } catch (Exception e) {
            G.log.severe("Cannot read Aris properties: " + file);
            e.printStackTrace();
        }
        return prop;
    }

    private static void writeAris(Properties prop) {
        String file = Device.ARIS_DATA_FOLDER + "aris.properties";
        try (FileWriter fw = new FileWriter(file)) {
            prop.store(fw, "Aris");
        } catch (Exception e) {
            G.log.severe("Cannot write Aris properties: " + file);
        }
    }

    private static Properties readSettings() {
        String file = Device.ARIS_DATA_FOLDER + "settings.properties";
        Properties prop = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            prop.load(in);
        } catch (Exception e) {
            G.log.severe("Cannot read Settings properties: " + file);
        }
        return prop;
    }

    private static void writeSettings(Properties prop) {
        String file = Device.ARIS_DATA_FOLDER + "settings.properties";
        try (FileWriter fw = new FileWriter(file)) {
            prop.store(fw, "Settings");
        } catch (Exception e) {
            G.log.severe("Cannot write Settings properties: " + file);
        }
    }

    private static Properties readClicks() {
        String file = Device.ARIS_DATA_FOLDER + "clicks.properties";
        Properties prop = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            prop.load(in);
        } catch (Exception e) {
            G.log.severe("Cannot read Clicks properties: " + file);
        }
        return prop;
    }

    private static void writeClicks(Properties prop) {
        String file = Device.ARIS_DATA_FOLDER + "clicks.properties";
        try (FileWriter fw = new FileWriter(file)) {
            prop.store(fw, "Clicks");
        } catch (Exception e) {
            G.log.severe("Cannot write Clicks properties: " + file);
        }
    }

}
