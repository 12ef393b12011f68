/*
 * Requests a channel's counter and battery reading with group 0x01 and sub-command 0x01,
 * optionally adding a 16-bit initial counter limit. parsePayload stores the decoded values in a
 * CounterBatteryInfo, read through getInfo, and returns whether the reply code was 0x00. After an
 * error reply, info stays unset.
 */
package biz.bradavel.air4home.and.request;

import android.util.Log;

public class GetCounterRequest extends AirRequest<Boolean> {
    protected static final String TAG = "GetCounterRequest";

    public GetCounterRequest(int channel) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x01;
        data[1] = (byte) (channel & 0x000000FF);
        sendCommand(group, data);
    }

    public GetCounterRequest(int channel, long initialCounterLimit) {
        byte[] data = new byte[4];
        data[0] = (byte) 0x01;
        data[1] = (byte) (channel & 0x000000FF);
        // Only the low 16 bits of the limit are sent, little endian: 1000 (0x03E8) becomes 0xE8,
        // 0x03.
        data[2] = (byte) ((initialCounterLimit) & 0x00000000000000FFL);
        data[3] = (byte) ((initialCounterLimit >> 8) & 0x00000000000000FFL);
        sendCommand(group, data);
    }

    @Override
    public Boolean parsePayload(byte replyCode, byte[] payload) {
        if (replyCode != (byte) 0x00) {
            // check reply code for error
            return false;
        }

        int counter = payload[0] & 0xff;
        int voltageL = payload[1] & 0xff;
        // The voltage is 16-bit little endian in millivolts: bytes 0xE4 and 0x0C at indexes 1 and
        // 2 give 0x0CE4 = 3300.
        double voltage = (((payload[2] & 0xff) << 8) | voltageL);

        Log.d(TAG, "counter: " + counter);
        Log.d(TAG, "battery: " + voltage + "mV");

        info = new CounterBatteryInfo();
        info.counter = counter;
        info.battery = voltage;

        return true;
    }

    public CounterBatteryInfo getInfo() {
        return info;
    }

    public class CounterBatteryInfo {
        public int counter;
        public double battery;
    }

    public static byte group = (byte) 0x01;
    protected CounterBatteryInfo info;
}
