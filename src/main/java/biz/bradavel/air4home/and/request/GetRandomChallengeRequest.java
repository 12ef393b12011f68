/*
 * Asks for a challenge with sub-command 3 on command code 0x90 and returns the reply payload
 * unchanged once it passes the code and length checks.
 */
package biz.bradavel.air4home.and.request;

import control.protocol.ControlRequest;
import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;

/**
 * This uses ControlRequest.parsePayload rather than AirRequest, so failures surface as
 * ParseResponseException.
 */
public class GetRandomChallengeRequest extends ControlRequest<byte[]> {

    /**
     * Same byte value as the group used by KeyExchangeRequest and GetDeviceCodeRequest.
     */
    public static byte commandCode = (byte) 0x90;

    public GetRandomChallengeRequest() {
        byte[] payload = {3};
        sendCommand(commandCode, payload);
    }

    @Override
    public byte[] parsePayload(byte responseCode, byte[] payload) throws ParseResponseException {
        // Rejects a nonzero code and any payload under 8 bytes, so callers may index bytes 0 to 7.
        if (responseCode != 0 || payload.length < 8) {
            throw new ParseResponseException();
        }
        // The payload array itself is returned.
        return payload;
    }
}
