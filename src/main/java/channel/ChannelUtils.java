/*
 * Holds the package name and channel that AppAplication passes to init at start, plus the public
 * downloads directory. Both strings are "" until init runs.
 */
package channel;

import android.os.Environment;

/**
 * The app's package name and store channel, set once at start by AppAplication.
 */
public class ChannelUtils {

    public static String packageName = "";

    /**
     * Where the in-app browser puts its downloads.
     */
    public static String DOWNLOAD_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

    private static String channel = "";

    public static void init(String appPackageName, String appChannel) {
        packageName = appPackageName;
        channel = appChannel;
    }

    public static String getChannel() {
        return channel;
    }
}
