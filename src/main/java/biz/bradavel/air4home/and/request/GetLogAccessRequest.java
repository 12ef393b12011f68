/*
 * Requests a log-access record by index: command 7 with sub-command byte 9, the index as two
 * little-endian bytes, and the reply decoded by LogAccess.parseBytes.
 */
package biz.bradavel.air4home.and.request;

import biz.bradavel.air4home.and.model.LogAccess;

public class GetLogAccessRequest extends AirRequest<LogAccess> {
    public static byte commandCode = 7;

    public GetLogAccessRequest(int index) {
        byte[] payload = {9, (byte) (index & 0xFF), (byte) (index >> 8 & 0xFF)};
        sendCommand(commandCode, payload);
    }

    @Override
    public LogAccess parsePayload(byte responseCode, byte[] payload) {
        return LogAccess.parseBytes(payload);
    }
}
