/*
 * Sends an 8-byte password in group 0x90 with sub-command 0x02 through the base ControlRequest
 * rather than AirRequest's encrypting path. The payload is returned only when the reply code is
 * 0x00 and it holds at least 8 bytes.
 */
package biz.bradavel.air4home.and.request;

import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;
import control.protocol.ControlRequest;

public class GetKeyRequest extends ControlRequest<byte[]> {

    public GetKeyRequest(byte[] password) {

        byte[] data = new byte[9];

        data[0] = (byte) 0x02;

        // add password
        System.arraycopy(password, 0, data, 1, 8);

        sendCommand(group, data);
    }

    @Override
    public byte[] parsePayload(byte replyCode, byte[] payload) throws ParseResponseException {

        if ((replyCode != (byte) 0x00) || (payload.length < 8)) {
            throw new ParseResponseException();
        }

        return payload;
    }

    public static byte group = (byte) 0x90;
}
