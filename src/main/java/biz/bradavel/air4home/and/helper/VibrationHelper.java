package biz.bradavel.air4home.and.helper;

import android.content.Context;
import android.os.Vibrator;

/**
 * VibrationHelper is used to activate the vibrator.
 * the activation pattern can be chosen between two options:
 * - 1. call vibrate() for a single short pulse
 * - 2. call vibratePattern() for a sequence of pulses.
 *
 */
public class VibrationHelper {
    public static void vibrate(Context context) {
        // Any failure, such as a device with no vibrator, is ignored silently.
        try {
            Vibrator vb = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // One 50 ms pulse.
            vb.vibrate(50);
        } catch (Exception e) {

        }
    }

    public static void vibratePattern(Context context) {
        try {
            Vibrator vb = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            int pulse = 60;
            int pause = 80;
            // Entries alternate wait and on times: no delay, then three 60 ms pulses each followed
            // by 80 ms of pause, 420 ms in total.
            long[] pattern = {0,pulse,pause,pulse,pause,pulse,pause};

            // -1 plays the pattern once with no repeat.
            vb.vibrate(pattern, -1);
        } catch (Exception e) {

        }
    }

}
