/*
 * Sends group 0x10 with sub-command 0x0A, a 32-bit timestamp and a 32-bit timezone offset, both
 * little endian, and returns true only for reply code 0x00.
 */
package biz.bradavel.air4home.and.request;

import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;

public class SetTimestampRequest extends AirRequest<Boolean> {

    public SetTimestampRequest(int timestamp, int timezoneOffset) {
        byte[] data = new byte[9];
        data[0] = (byte) 0x0A;
        // Example: timestamp 0x01020304 fills indexes 1 to 4 with 0x04, 0x03, 0x02, 0x01. A
        // negative offset such as -3600 is sent as its two's-complement bytes 0xF0, 0xF1, 0xFF,
        // 0xFF.
        data[1] = (byte) (timestamp & 0x000000FF);
        data[2] = (byte) ((timestamp >> 8) & 0x000000FF);
        data[3] = (byte) ((timestamp >> 16) & 0x000000FF);
        data[4] = (byte) ((timestamp >> 24) & 0x000000FF);
        data[5] = (byte) (timezoneOffset & 0x000000FF);
        data[6] = (byte) ((timezoneOffset >> 8) & 0x000000FF);
        data[7] = (byte) ((timezoneOffset >> 16) & 0x000000FF);
        data[8] = (byte) ((timezoneOffset >> 24) & 0x000000FF);

        sendCommand(group, data);
    }

    @Override
    public Boolean parsePayload(byte replyCode, byte[] payload) throws ParseResponseException {
        return (replyCode == (byte) 0x00);
    }

    public static byte group = (byte) 0x10;
}
