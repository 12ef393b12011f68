/*
 * Filters log lines by Android priority and fans each one out to the registered handlers. Every
 * public method ends in write, which compares against the static level and then calls each handler
 * in turn; handlers are added through the list getHandlers returns.
 */
package logging;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static log front. A line at or above the level set with setLevel (android.util.Log priorities)
 * goes to every handler in getHandlers(); with no handler nothing is written.
 */
public class Logger {
    /**
     * Copy-on-write, so write iterates a snapshot and handlers can be added or removed from other
     * threads mid-log without ConcurrentModificationException.
     */
    protected static final List<LogHandler> handlers = new CopyOnWriteArrayList<>();
    /**
     * VERBOSE is the lowest priority, so by default every line passes.
     */
    protected static int level = Log.VERBOSE;

    public static List<LogHandler> getHandlers() {
        return handlers;
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    public static void log(String tag, String message) {
        // Logs at the same priority as debug.
        write(Log.DEBUG, tag, message);
    }

    public static void debug(String tag, String message) {
        write(Log.DEBUG, tag, message);
    }

    public static void info(String tag, String message) {
        write(Log.INFO, tag, message);
    }

    public static void warn(String tag, String message) {
        write(Log.WARN, tag, message);
    }

    public static void error(String tag, String message) {
        write(Log.ERROR, tag, message);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void i(String tag, String message) {
        info(tag, message);
    }

    public static void w(String tag, String message) {
        warn(tag, message);
    }

    protected static void write(int priority, String tag, String message) {
        // Priorities rise from VERBOSE 2 to ERROR 6: after setLevel(Log.WARN), info (4) is dropped
        // and error (6) is passed on.
        if (priority < level) return;
        for (LogHandler handler : handlers) {
            handler.log(priority, tag, message);
        }
    }
}
