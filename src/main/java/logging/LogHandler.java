/*
 * Forwards priority, tag and message unchanged to Log.println; the filtering happens in Logger.
 */
package logging;

import android.util.Log;

/**
 * Writes each Logger line to android.util.Log.
 */
public class LogHandler {
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
