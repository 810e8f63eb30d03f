package logging.core;

import timber.log.Timber;

/**
 * The app's logger: every call goes to Timber, with the tag when one is given.
 */
public class Logger {

    public static void debug(String msg) {
        Timber.d(msg);
    }

    public static void debug(String tag, String msg) {
        Timber.tag(tag).d(msg);
    }

    public static void info(String msg) {
        Timber.i(msg);
    }

    public static void info(String tag, String msg) {
        Timber.tag(tag).i(msg);
    }

    public static void error(String msg) {
        Timber.e(msg);
    }

    public static void error(String tag, String msg) {
        Timber.tag(tag).e(msg);
    }

    public static void error(Throwable t, String msg) {
        Timber.e(t, msg);
    }

    public static void warn(Throwable t, String msg) {
        Timber.w(t, msg);
    }

    public static void exception(Throwable t) {
        Timber.e(t);
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void logMessage(String msg) {
        debug(msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        debug(tag, msg);
    }
}
