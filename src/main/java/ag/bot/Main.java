/*
 * Runs the kiosk loop. main initializes the device and registry, starts the local server, then
 * schedules repeating timers for ping, status and fast cleanup before opening either the settings
 * page or an immediate status pass. The static flag isExitBrowser is shared state: exitBrowser
 * sets it, and launchApp clears it after a delay. While it is set, timerStatus leaves the browser
 * alone and timerKillFast closes settings apps every second. stop cancels the timers, closes the
 * browser and server, and ends the process.
 */
package ag.bot;

import ag.bot.tools.Browser;
import ag.bot.tools.Device;
import ag.bot.tools.LocalServer;
import ag.bot.tools.Prop;
import ag.bot.tools.Server;
import ag.bot.tools.T;
import ag.bot.tools.Tim;

import java.util.Timer;
import java.util.TimerTask;

public class Main {

	private static Timer tPing, tStatus, tKillFast;
	private static boolean isExitBrowser = false;

	public static void main(String[] args) {

		// init
		Device.init();
		Device.initRegistry();

		// start local server
		boolean started = LocalServer.start();
		if (!started) {
			// stop ends the process with System.exit(1), so the timers below are never scheduled
			// when the server fails to start.
			stop();
		}

		// start timers
		tPing = Tim.interval(T.rand(G.TS_INTERVAL_PING), G.TS_INTERVAL_PING, new TimerTask() {
			@Override
			public void run() {
				timerPing();
			}
		});

		tStatus = Tim.interval(G.TS_INTERVAL_STATUS, new TimerTask() {
			@Override
			public void run() {
				timerStatus();
			}
		});

		tKillFast = Tim.interval(G.TS_INTERVAL_KILL_FAST, new TimerTask() {
			@Override
			public void run() {
				timerKillFast();
			}
		});

		// exec start
		if (!Prop.hasAppSettings()) {
			Browser.runSettingsPage();

		} else {
			timerStatus();
		}
	}

	public static void exitBrowser(int s) {
		G.out("Main.exitBrowser: " + s);

		isExitBrowser = true;
		Browser.exit();

		Tim.countStart("runExplorer");
		Device.runExplorer();
		G.out("Main.exitBrowser: runExplorer: " + Tim.count("runExplorer"));
		G.out("Main.exitBrowser: isExitBrowser - 1:" + isExitBrowser);

		// Seconds become milliseconds, e.g. s = 5 gives 5000; launchApp then clears isExitBrowser
		// and reopens the app page.
		Tim.timeout(s * G.SEC_1, new TimerTask() {
			@Override
			public void run() {
				launchApp();
			}
		});
	}

	public static void restartTimeout(int s) {
		G.out("Main.restartTimeout: " + s);

		Tim.timeout(s * G.SEC_1, new TimerTask() {
			@Override
			public void run() {
				Browser.appPageNone();
				Browser.runAppPage();
			}
		});
	}

	public static void stop() {
		G.log.info("Main.stop");

		G.log.info("cancel timers");
		Tim.stop(tPing);
		Tim.stop(tStatus);
		Tim.stop(tKillFast);

		G.log.info("exit browser");
		Browser.exit();

		G.log.info("stop server");
		LocalServer.stop();

		Device.runExplorer();

		G.log.info("exit");
		System.exit(1);
	}

	public static void launchApp() {
		G.log.info("Main.launchApp");

		isExitBrowser = false;
		G.out("Main.exitBrowser: isExitBrowser - 2:" + isExitBrowser);
		G.out("Main.exitBrowser: runExplorer - 2: " + Tim.count("runExplorer"));

		Device.killAllOtherApps();
		Browser.runAppPage();
	}

	// ---------------------------------------------------------------------------------------------------------------------------

	private static void timerPing() {
		boolean isSleep = Prop.isSleepTime();
		G.out("sleep:" + isSleep);
		if (isSleep)
			return;

		Server.ping();

		Browser.runAppPage();
	}

	private static void timerStatus() {
		boolean hasSettings = Prop.hasAppSettings();
		G.out("settings:" + hasSettings);
		if (!hasSettings)
			return;

		// A reboot time that parses to 0 disables this check; a reboot returns before any page is
		// shown.
		int tReboot = T.parseTimeInt(Prop.getReboot());
		if (tReboot != 0 && tReboot == T.getTimeInt()) {
			Device.reboot();
			return;
		}

		boolean isSleep = Prop.isSleepTime();
		G.out("sleep:" + isSleep);
		if (isSleep) {
			Browser.runSleepPage();
			return;
		}

		if (Prop.enabledDeleteFiles())
			Device.deleteAllFiles();

		boolean isRunning = Device.taskBrowserIsRunning();
		G.out("Main.timerStatus: isRunning:" + isRunning + " isExitBrowser:" + isExitBrowser);
		// A browser that stopped on its own, not through exitBrowser, gets its app page reset
		// before it is reopened below.
		if (!isRunning && !isExitBrowser) {
			Browser.appPageNone();
		}
		
		if (!isExitBrowser) {
			Device.killAllOtherApps();
			Browser.runAppPage();
		}
	}

	private static void timerKillFast() {
		if (isExitBrowser) {
			G.out("Main.timerKillFast:");
			Device.killSettingsApps();

			if (Prop.enabledDeleteFiles())
				Device.deleteAllFiles();
		}
	}
}
