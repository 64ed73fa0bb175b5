/*
 * Static helpers for null-tolerant string checks, lenient number parsing, local-time checks, file
 * creation and sleeping. The parsing helpers return 0 instead of throwing, and the time helpers
 * use the default time zone.
 */
package ag.bot.tools;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class T {

    public static boolean empty(String s) {
        // Whitespace-only strings count as empty.
        return s == null || s.trim().length() == 0;
    }

    public static boolean empty(String s1, String s2) {
        return empty(s1) || empty(s2);
    }

    public static boolean eq(String s1, String s2) {
        // Null never equals anything, not even another null.
        return s1 != null && s2 != null && s1.equals(s2);
    }

    public static boolean eqt(String s1, String s2) {
        return s1 != null && s2 != null && s1.trim().equals(s2.trim());
    }

    public static boolean contains(String s, String c) {
        return s != null && s.contains(c);
    }

    public static int parseInt(String s) {
        try {
            // Any failure, including null or "12.0", gives 0.
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    public static long rand(long max) {
        // The result lies in [0, max) for a positive max.
        return (long) (Math.random() * max);
    }

    public static String formatDateTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
        return sdf.format(date);
    }

    public static boolean isTimeBetweenHours(String sleep) {
        if (sleep == null) return false;
        // Hours that fail to parse become 0; equal hours such as "08-08" never match, since the
        // end hour is excluded.
        String[] parts = sleep.split("-");
        if (parts.length != 2) return false;
        int from = parseInt(parts[0]);
        int to = parseInt(parts[1]);
        Calendar cal = GregorianCalendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        // a range within one day, e.g. 08-19
        if (from <= to) return hour >= from && hour < to;
        // a range over midnight, e.g. 22-07
        return hour >= from || hour < to;
    }

    public static boolean isSunday() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
    }

    public static int parseTimeInt(String s) {
        if (empty(s)) return 0;
        // Accepts "7:30" or "7.30", both giving 730; "0:00" and malformed input both return 0.
        String[] parts = s.split("\\.|:");
        if (parts.length != 2) return 0;
        int h = parseInt(parts[0]);
        int m = parseInt(parts[1]);
        if (h == 0 && m == 0) return 0;
        return h*100 + m;
    }

    public static int getTimeInt() {
        Date now = new Date();
        // Uses the same hhmm encoding as parseTimeInt, e.g. 14:05 gives 1405, so the two compare
        // directly.
        return now.getHours()*100 + now.getMinutes();
    }

    public static void mkdir(String dir) {
        try {
            File f = new File(dir);
            if (!f.exists()) f.mkdir();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void createFile(String fname, String text) {
        try {
            File file = new File(fname);
            // An existing file is left untouched, so text serves only as initial content.
            if (!file.exists()) {
                try (PrintWriter out = new PrintWriter(fname)) {
                    out.println(text);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sleep(long ms) {
        try {
            // Negative delays become 0 because Thread.sleep rejects negative values.
            Thread.sleep(Math.max(ms, 0));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
