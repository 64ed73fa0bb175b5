/*
 * Holds process-wide constants shared by the bot: build version and environment flags, a logger,
 * millisecond durations built from SEC_1 and MIN_1, and the timer periods Main schedules. out
 * writes a timestamped line to standard output.
 */
package ag.bot;

import ag.bot.tools.T;

import java.util.Date;
import java.util.logging.Logger;

public class G {
	public static final int VERSION = 149;

	public static final boolean IS_PRODUCTION = true;
	public static final boolean IS_DEVELOPMENT = false;

	public static final boolean IS_DEVELOPMENT_SERVER = false;
	public static final String ARISJ_VERSION = "arisj." + VERSION;

	// logging
	public static Logger log = Logger.getLogger("ag.bot");

	// time
	public static final int SEC_1 = 1000;
	public static final int SEC_3 = 5000;
	public static final int SEC_5 = 5000;
	public static final int SEC_10 = 10 * SEC_1;
	public static final int SEC_20 = 20 * SEC_1;
	public static final int SEC_30 = 30 * SEC_1;
	/**
	 * MIN_1 is 60 × 1000 = 60,000 ms, so MIN_60 is 3,600,000 ms.
	 */
	public static final int MIN_1 = 60 * SEC_1;
	public static final int MIN_2 = 2 * MIN_1;
	public static final int MIN_60 = 60 * MIN_1;

	// timers
	public static final long TS_INTERVAL_PING = MIN_60;
	public static final long TS_INTERVAL_STATUS = MIN_1;
	public static final long TS_INTERVAL_KILL_FAST = SEC_1;

	public static void out(Object o) {
		System.out.println(T.formatDateTime(new Date()) + ": " + o);
	}

}
