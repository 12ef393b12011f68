/*
 * Sends sub-command 0x06 on group 0x90 with a password and a 16-bit device code, and reads a
 * 16-bit user id from the reply.
 */
package biz.bradavel.air4home.and.request;

import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;
import control.protocol.ControlRequest;

/**
 * Extends ControlRequest, so AirRequest's reply handling does not apply.
 */
public class GetDeviceCodeRequest extends ControlRequest<Integer> {

    public GetDeviceCodeRequest(byte[] password, int deviceCode) {

        // The frame is one sub-command byte, then the password bytes, then two device-code bytes;
        // a 4-byte password gives a 7-byte frame.
        byte[] data = new byte[password.length+2+1];

        data[0] = (byte) 0x06;

        // add password
        System.arraycopy(password, 0, data, 1, password.length);
        // deviceCode follows the password, low byte first; only 16 bits are sent.
        data[1+password.length+0] = (byte) (deviceCode & 0xFF);
        // For example, 0x1234 is sent as 0x34 then 0x12, while 0x10000 is sent as 0x00, 0x00.
        data[1+password.length+1] = (byte) ((deviceCode >> 8) & 0xFF);

        sendCommand(group, data);
    }

    @Override
    public Integer parsePayload(byte replyCode, byte[] payload) throws ParseResponseException {

        // Reply code is not checked; two little endian payload bytes are read as the user id.
        int userId = ((payload[1] & 0xFF) << 8) | (payload[0] & 0xFF);
        // A payload shorter than 2 bytes throws ArrayIndexOutOfBoundsException in the line above.
        return Integer.valueOf(userId);
    }

    public static byte group = (byte) 0x90;
}
