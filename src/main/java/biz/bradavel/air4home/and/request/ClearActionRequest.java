/*
 * Builds a two-byte command on group 0x01, sub-command 0x0A followed by a channel byte, and parses
 * a successful reply into one unsigned byte value.
 */
package biz.bradavel.air4home.and.request;

public class ClearActionRequest extends AirRequest<Integer> {

    public ClearActionRequest(int channel) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x0A;
        // Only the low byte is sent, so 256 becomes 0.
        data[1] = (byte) (channel & 0x000000FF);
        sendCommand(group, data);
    }

    @Override
    public Integer parsePayload(byte replyCode, byte[] payload) throws ResponseCodeException {
        // check response status
        if (replyCode != (byte) 0x00) {
            // AirRequest.parse rethrows this as a plain ParseResponseException.
            throw new ResponseCodeException(replyCode);
        }

        // Reads the first payload byte unsigned, 0 to 255; an empty payload throws
        // ArrayIndexOutOfBoundsException here.
        int value = payload[0] & 0xFF;

        return Integer.valueOf(value);
    }

    public static byte group = (byte) 0x01;
}
