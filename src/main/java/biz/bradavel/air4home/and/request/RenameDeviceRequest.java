package biz.bradavel.air4home.and.request;

public class RenameDeviceRequest extends AirRequest<Boolean> {
    public static byte commandCode = 0x10;

    public RenameDeviceRequest(String str) {
        // Sub-command 2, then str.length() bytes of the string, with no length prefix or
        // terminator.
        byte[] payload = new byte[1 + str.length()];
        payload[0] = 2;
        System.arraycopy(str.getBytes(), 0, payload, 1, str.length());
        sendCommand(commandCode, payload);
    }

    @Override
    public Boolean parsePayload(byte responseCode, byte[] payload) {
        return responseCode == 0;
    }
}
