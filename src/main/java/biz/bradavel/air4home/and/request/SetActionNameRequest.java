package biz.bradavel.air4home.and.request;

public class SetActionNameRequest extends AirRequest<Integer> {
    public static byte commandCode = 1;

    public SetActionNameRequest(int channel, String name) {
        // Layout is sub-command 8, channel, then all the bytes of name.getBytes(), with no
        // length field or terminator.
        byte[] nameBytes = name.getBytes();
        byte[] payload = new byte[2 + nameBytes.length];
        payload[0] = 8;
        payload[1] = (byte) (channel & 0xFF);
        System.arraycopy(nameBytes, 0, payload, 2, nameBytes.length);
        sendCommand(commandCode, payload);
    }

    @Override
    public Integer parsePayload(byte responseCode, byte[] payload) throws ResponseCodeException {
        // A nonzero code throws; otherwise the first reply byte is returned unsigned.
        if (responseCode != 0) throw new ResponseCodeException(responseCode);
        return payload[0] & 0xFF;
    }
}
