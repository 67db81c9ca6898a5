/*
 * Static helpers that read the data partition's sizes with StatFs and turn byte counts into
 * readable text.
 */
package b.x;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/**
 * Storage sizes of the internal data partition.
 */
public class StorageInfo {

    /** A readable size, e.g. 1610612736 gives "1.5 GB". */
    public static String formatSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int i = 0;
        // Divides by 1024 until the value is under 1024 or the unit is TB. 1536 gives 1.5 KB,
        // while 1023 stays in bytes and prints "1023 B" with no decimal.
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        if (i == 0) {
            return bytes + " B";
        }
        return String.format(Locale.US, "%.1f %s", size, units[i]);
    }

    /** Available internal storage in bytes. */
    public static long availableBytes() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    /** Total internal storage in bytes. */
    public static long totalBytes() {
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
    }
}
