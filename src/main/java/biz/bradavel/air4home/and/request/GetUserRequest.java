/*
 * Requests a user record by index: command 7 with sub-command byte 3 and a little-endian 16-bit
 * index, with the reply decoded through User.parseBytes.
 */
package biz.bradavel.air4home.and.request;

import biz.bradavel.air4home.and.model.User;

public class GetUserRequest extends AirRequest<User> {
    public static byte commandCode = 7;

    public GetUserRequest(int index) {
        byte[] payload = {3, (byte) (index & 0xFF), (byte) (index >> 8 & 0xFF)};
        sendCommand(commandCode, payload);
    }

    @Override
    public User parsePayload(byte responseCode, byte[] payload) {
        return User.parseBytes(payload);
    }
}
