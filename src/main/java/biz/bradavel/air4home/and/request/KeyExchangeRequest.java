/*
 * Sends sub-command 0x01 followed by a 64-byte key field on group 0x90, and returns the device's
 * reply payload when the code is 0 and at least 64 bytes arrived.
 */
package biz.bradavel.air4home.and.request;

import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;
import control.protocol.ControlRequest;

/**
 * Extends ControlRequest; its group byte 0x90 is what AirRequest compares to skip encryption.
 */
public class KeyExchangeRequest extends ControlRequest<byte[]> {

    public KeyExchangeRequest(byte[] privateKey) {
        // privateKey must be at most 64 bytes; a shorter key leaves trailing zeros.
        byte[] data = new byte[65];
        data[0] = (byte) 0x01;
        // A key longer than 64 bytes makes arraycopy throw IndexOutOfBoundsException, so the
        // request is never built.
        System.arraycopy(privateKey, 0, data, 1, privateKey.length);
        sendCommand(group, data);
    }

    @Override
    public byte[] parsePayload(byte replyCode, byte[] payload) throws ParseResponseException {
        if ((replyCode != (byte) 0x00) || (payload.length < 64)) {
            throw new ParseResponseException();
        }

        // A longer payload is returned whole, not cut to 64 bytes.
        return payload;
    }

    public static byte group = (byte) 0x90;
}
