/*
 * Creates one-shot and repeating java.util.Timer tasks and keeps named stopwatches. Each call
 * makes its own daemon Timer thread, which does not keep the JVM alive; stop cancels it and drops
 * pending tasks.
 */
package ag.bot.tools;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Tim {

    public static Timer interval(long delay, long period, TimerTask task) {
        Timer t = new Timer(true);
        t.scheduleAtFixedRate(task, delay, period);
        return t;
    }

    public static Timer interval(long period, TimerTask task) {
        Timer t = new Timer(true);
        // The first run comes after one full period, not at once.
        t.scheduleAtFixedRate(task, period, period);
        return t;
    }

    public static Timer timeout(long delay, TimerTask task) {
        Timer t = new Timer(true);
        t.schedule(task, delay);
        return t;
    }

    public static void stop(Timer timer) {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    //---- Count -------------------------------------------------------------------------------------------------

    private static HashMap<String, Long> hmCount = new HashMap<>();

    public static void countStart(String s) {
        hmCount.put(s, System.currentTimeMillis());
    }

    public static long count(String s) {
        // A name that was never started counts from 0, so the result is the whole epoch time in
        // millis.
        Long start = hmCount.getOrDefault(s, 0L);
        return System.currentTimeMillis() - start;
    }

    public static long counts(String s) {
        // Whole seconds, truncated, e.g. 2999 ms gives 2.
        return count(s) / 1000;
    }

}
