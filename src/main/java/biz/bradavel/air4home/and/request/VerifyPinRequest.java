/*
 * Sends group 0x90 with sub-command 0x04 plus the caller's message through the base
 * ControlRequest, and reads a 16-bit little-endian user id. Reply code 0x02 raises
 * PinWrongException.
 */
package biz.bradavel.air4home.and.request;

import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;
import control.protocol.ControlRequest;

public class VerifyPinRequest extends ControlRequest<Integer> {

    public VerifyPinRequest(byte[] message) {
        byte[] data = new byte[message.length + 1];
        data[0] = (byte) 0x04;
        System.arraycopy(message, 0, data, 1, message.length);
        sendCommand(group, data);
    }

    @Override
    public Integer parsePayload(byte replyCode, byte[] payload) throws ParseResponseException {

        if (replyCode == (byte) 0x02) {
            throw new PinWrongException();
        }

        // Every code other than 0x02 reaches this decode, which needs at least two payload bytes.
        int userId = ((payload[1] & 0xFF) << 8) | (payload[0] & 0xFF);
        return Integer.valueOf(userId);
    }

    public static byte group = (byte) 0x90;
}
