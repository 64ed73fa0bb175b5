/*
 * Fetches live interaction JSON over HTTP from port 8080 of the given host.
 */
package ag.bot.cust;

import ag.bot.tools.HttpClient;

public class Pyramics {
	public static String get(String ip) {
		return HttpClient.get("http://" + ip + ":8080/liveInteraction.json");
	}
}
