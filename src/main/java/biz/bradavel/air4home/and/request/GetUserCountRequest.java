package biz.bradavel.air4home.and.request;

public class GetUserCountRequest extends AirRequest<Integer> {

    public GetUserCountRequest() {
        byte[] data = new byte[1];

        data[0] = (byte) 0x08;

        sendCommand(group, data);
    }

    @Override
    public Integer parsePayload(byte replyCode, byte[] payload) throws ResponseCodeException {
        // A nonzero reply code throws; count is 16 bits little endian and needs two payload bytes.
        if (replyCode != 0) throw new ResponseCodeException(replyCode);
        int userCount = ((payload[1] & 0xFF) << 8) | (payload[0] & 0xFF);
        return Integer.valueOf(userCount);
    }

    public static byte group = (byte) 0x07;
}
