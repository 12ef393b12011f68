/*
 * Sends sub-command 2 on command code 0x10 with the new name's bytes; success means response code
 * 0.
 */
package biz.bradavel.air4home.and.request;

public class RenameDeviceRequest extends AirRequest<Boolean> {
    public static byte commandCode = 0x10;

    public RenameDeviceRequest(String str) {
        // Sub-command 2, then all the bytes of str.getBytes(), with no length prefix or
        // terminator.
        byte[] strBytes = str.getBytes();
        byte[] payload = new byte[1 + strBytes.length];
        payload[0] = 2;
        System.arraycopy(strBytes, 0, payload, 1, strBytes.length);
        sendCommand(commandCode, payload);
    }

    @Override
    public Boolean parsePayload(byte responseCode, byte[] payload) {
        return responseCode == 0;
    }
}
