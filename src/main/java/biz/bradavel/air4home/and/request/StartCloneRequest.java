/*
 * Starts a clone into one channel with sub-command 0x02 on group 0x01 and returns the counter byte
 * from a successful reply. StartIdenticalCloneRequest differs only in its sub-command.
 */
package biz.bradavel.air4home.and.request;

public class StartCloneRequest extends AirRequest<Integer> {

    public StartCloneRequest(int channel) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x02;
        // The channel is cut to its low byte, so channel 256 targets 0.
        data[1] = (byte) (channel & 0x000000FF);
        sendCommand(group, data);
    }

    @Override
    public Integer parsePayload(byte replyCode, byte[] payload) throws ResponseCodeException {
        // check response status
        if (replyCode != (byte) 0x00) {
            // Nonzero codes throw; AirRequest.parse rethrows them as a plain
            // ParseResponseException.
            throw new ResponseCodeException(replyCode);
        }

        // Needs at least one payload byte; the counter is read unsigned, 0 to 255.
        int counter = payload[0] & 0xFF;

        return Integer.valueOf(counter);
    }

    public static byte group = (byte) 0x01;
}
