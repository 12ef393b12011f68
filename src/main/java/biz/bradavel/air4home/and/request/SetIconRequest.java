/*
 * Sets a channel's icon with command 1 and sub-command 9, sending channel and icon number as
 * single bytes; a nonzero response code throws, otherwise the first payload byte is returned
 * unsigned.
 */
package biz.bradavel.air4home.and.request;

public class SetIconRequest extends AirRequest<Integer> {
    public static byte commandCode = 1;

    public SetIconRequest(int channel, int iconNum) {
        byte[] payload = {9, (byte) (channel & 0xFF), (byte) (iconNum & 0xFF)};
        sendCommand(commandCode, payload);
    }

    @Override
    public Integer parsePayload(byte responseCode, byte[] payload) throws ResponseCodeException {
        if (responseCode != 0) throw new ResponseCodeException(responseCode);
        return payload[0] & 0xFF;
    }
}
