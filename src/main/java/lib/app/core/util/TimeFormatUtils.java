/*
 * Formats whole seconds as hours, minutes and seconds; for example, 3725 gives 01:02:05.
 */
package lib.app.core.util;

public class TimeFormatUtils {
    /**
     * Seconds as hh:mm:ss.
     */
    public static String format(long seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
