/*
 * Sends a token in group 0x90 with sub-command 0x05 through the base ControlRequest, not the
 * encrypting AirRequest path. Reply codes map to exceptions: 0x06 to token already used, 0x07 to
 * date not set, 0x08 and 0x09 to the nested max-users and max-admins exceptions, and any other
 * nonzero code to a plain ParseResponseException. Only 0x00 reaches the decode of the 16-bit
 * little-endian user id.
 */
package biz.bradavel.air4home.and.request;

import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;
import control.protocol.ControlRequest;

public class RequestUserRoleWithToken extends ControlRequest<Integer> {

    public RequestUserRoleWithToken(byte[] token) {
        byte[] data = new byte[1 + token.length];
        data[0] = (byte) 0x05;
        System.arraycopy(token, 0, data, 1, token.length);
        sendCommand(group, data);
    }

    @Override
    public Integer parsePayload(byte code, byte[] payload) throws ParseResponseException {

        if (code == (byte) 0x06) {
            throw new TokenAlreadyUsedException();
        } else if (code == (byte) 0x07) {
            throw new DateNotSetException();
        } else if (code == (byte) 0x08) {
            throw new MaxUsersReachedException();
        } else if (code == (byte) 0x09) {
            throw new MaxAdminsReachedException();
        } else if (code != (byte) (0x00)) {
            throw new ParseResponseException();
        }

        int userId = ((payload[1] & 0xFF) << 8) | (payload[0] & 0xFF);
        return Integer.valueOf(userId);
    }

    public static byte group = (byte) 0x90;

    /**
     * Both nested exceptions are inner, non-static classes, so they can be created only from an
     * instance of this request, as parsePayload does.
     */
    public class MaxUsersReachedException extends ParseResponseException {

        public MaxUsersReachedException() {
        }
    }
    public class MaxAdminsReachedException extends ParseResponseException {

        public MaxAdminsReachedException() {
        }
    }
}
