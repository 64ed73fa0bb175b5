/*
 * Sends device details and recorded clicks to the server and stores the settings it returns. ping
 * runs only when both keys exist, sets connectionOK from whether a reply came back, and on a reply
 * with content and url rewrites settings.properties and clears the click lists just sent.
 */
package ag.bot.tools;

import ag.bot.G;

public class Server {

    /**
     * The system property ag.bot.server overrides the default host.
     */
    private static final String ARIS_SERVER = System.getProperty("ag.bot.server", "https://www.service-host.example");
    private static final String ARIS_SERVICE_CON = ARIS_SERVER + "/aris/service_con";

    public static boolean connectionOK = true;

    public static void ping() {
        if (!Prop.hasArisConfig()) {
            G.log.severe("No Aris Config");
            return;
        }

        String result = HttpClient.post(ARIS_SERVICE_CON, makeParam());
        // A null reply parses as an empty Json, so the fields below read as "" and nothing is
        // stored.
        connectionOK = result != null;

        Json js = new Json(result);
        String aname = js.get("content");
        String url = js.get("url");
        String data = js.get("data");
        String param = js.get("param");

        if (!T.empty(aname, url)) {
            Prop.setSettings(aname, url, data, param);
            // makeParam already read the clicks, so clearing them here keeps them from being sent
            // twice.
            Prop.resetClicksDatac();
        }
    }

    private static String makeParam() {
        // Values are joined as they are; info_screen carries the screen value and the temperature
        // separated by a space.
        return "skey=" + Prop.getSKey()
                + "&akey=" + Prop.getAKey()
                + "&dkey=" + Device.UUID
                + "&info_os=" + Device.OS
                + "&info_device=" + Device.MODEL
                + "&info_screen=" + Device.SCREEN + " " + Device.getTemp()
                + "&info_time=" + System.currentTimeMillis()
                + "&info_app=" + G.ARISJ_VERSION
                + "&info_lang=" + Device.LANG
                + "&content=" + Prop.getAname()
                + "&data=" + Prop.getClicks()
                + "&datac=" + Prop.getDatac();
    }

}
