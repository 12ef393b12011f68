package biz.bradavel.air4home.and.request;

public class GetStateRequest extends AirRequest<Integer> {

    public GetStateRequest(int channel) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x02;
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

        // Needs at least one payload byte; state is read unsigned, 0 to 255.
        int state = payload[0] & 0xFF;

        return Integer.valueOf(state);
    }

    public static byte group = (byte) 0x01;
}
