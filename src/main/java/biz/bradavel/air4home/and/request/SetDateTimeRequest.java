/*
 * Sends the given instant as a 32-bit count of Unix seconds under sub-command 1 of command code
 * 0x10; success means response code 0.
 */
package biz.bradavel.air4home.and.request;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class SetDateTimeRequest extends AirRequest<Boolean> {
    public static byte commandCode = 0x10;

    public SetDateTimeRequest(DateTime time) {
        // withZone keeps the same instant and getMillis is the same in any zone, so the caller's
        // time zone never changes the bytes sent.
        DateTime utcTime = time.withZone(DateTimeZone.UTC);
        // Whole seconds since the Unix epoch; sub-second millis are truncated.
        long epoch = utcTime.getMillis() / 1000;
        // Low 32 bits, little-endian, after sub-command 1. For example, 0x12345678 is sent as
        // 0x78, 0x56, 0x34, 0x12.
        byte[] payload = {1, (byte) (epoch & 0xFF), (byte) (epoch >> 8 & 0xFF),
                (byte) (epoch >> 16 & 0xFF), (byte) (epoch >> 24 & 0xFF)};
        sendCommand(commandCode, payload);
    }

    @Override
    public Boolean parsePayload(byte responseCode, byte[] payload) {
        return responseCode == 0;
    }
}
