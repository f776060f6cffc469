package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The times of the video cloud's records ("yyyy-MM-dd HH:mm:ss", the camera's local time) as
 * milliseconds, and a play position as the clock time shown beside the video.
 */
public class TimeUtil {
    /** Returns -1 for a text that is not such a time. */
    public static long parseTime(String time) {
        try {
            // A new SimpleDateFormat per call, since instances are not safe to share between
            // threads. The default time zone applies, and a null text throws instead of returning
            // -1.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return -1L;
        }
    }

    public static String formatTime(long millis) {
        // Uses the default time zone, as parseTime does, so a parsed record time shows its own
        // clock time.
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
