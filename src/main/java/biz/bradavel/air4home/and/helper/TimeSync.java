/*
 * Fetches network time on a new background thread and hands it to a callback, falling back to the
 * device clock when the NTP query fails with an IOException.
 */
package biz.bradavel.air4home.and.helper;

import com.instacart.library.truetime.TrueTime;

import java.io.IOException;

import org.joda.time.DateTime;

public class TimeSync {
    public interface TimeCallback {
        void onTimeResult(DateTime date);
    }

    public static void syncTime(final TimeCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The NTP host comes from the bradavel.ntp.host system property, with
                    // time.google.com as the default; initialize blocks on the network, which is
                    // why this runs off the calling thread.
                    TrueTime
                        .build()
                        .withNtpHost(System.getProperty("bradavel.ntp.host", "time.google.com"))
                        .initialize(); //queries the ntp server

                    // The callback runs on this worker thread, not the caller's, so UI updates
                    // must be posted back to the main thread.
                    callback.onTimeResult(new DateTime((TrueTime.now())));
                } catch (IOException e) {
                    //something went wrong, return current date
                    e.printStackTrace();
                    callback.onTimeResult(new DateTime());
                }
            }
        }).start();
    }

}
