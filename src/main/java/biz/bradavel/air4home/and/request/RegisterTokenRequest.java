/*
 * Sends a token in group 0x07 with sub-command 0x05 and reads back a 16-bit little-endian user id.
 * Reply codes 0x06 and 0x07 become TokenAlreadyUsedException and DateNotSetException, which
 * AirRequest.parse rethrows with the same type.
 */
package biz.bradavel.air4home.and.request;

import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;

public class RegisterTokenRequest extends AirRequest<Integer> {

    public RegisterTokenRequest(byte[] token) {
        byte[] data = new byte[1 + token.length];
        data[0] = (byte) 0x05;
        System.arraycopy(token, 0, data, 1, token.length);
        sendCommand(group, data);
    }

    @Override
    public Integer parsePayload(byte replyCode, byte[] payload) throws ParseResponseException {

        if (replyCode == (byte) 0x06) {
            throw new TokenAlreadyUsedException();
        } else if (replyCode == (byte) 0x07) {
            throw new DateNotSetException();
        }

        // Example: payload bytes 0x2A, 0x01 give 0x012A = 298.
        int userId = ((payload[1] & 0xFF) << 8) | (payload[0] & 0xFF);
        return Integer.valueOf(userId);
    }

    public static byte group = (byte) 0x07;
}
