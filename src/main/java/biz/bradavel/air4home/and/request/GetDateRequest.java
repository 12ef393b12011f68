/*
 * Reads the device clock with group 0x11 and sub-command 0x01, and decodes the reply as seconds
 * since the epoch.
 */
package biz.bradavel.air4home.and.request;

import android.util.Log;

import org.joda.time.DateTime;

public class GetDateRequest extends AirRequest<DateTime> {

    public static byte group = (byte) 0x11;

    public GetDateRequest() {
        byte[] data = new byte[1];
        data[0] = (byte) 0x01;

        sendCommand(group, data);

    }

    @Override
    public DateTime parsePayload(byte replyCode, byte[] payload) {

        // The 32-bit little-endian seconds are scaled to milliseconds for DateTime: bytes 0x00,
        // 0x00, 0x00, 0x60 give 0x60000000 = 1610612736 s.
        int sinceEpoch = (payload[0] & 0xFF) |
                ((payload[1] & 0xFF) << 8) |
                ((payload[2] & 0xFF) << 16) |
                ((payload[3] & 0xFF) << 24);

        Log.d("GetDate", "date epoch: " + sinceEpoch);

        return new DateTime((long)sinceEpoch*1000);
    }
}
