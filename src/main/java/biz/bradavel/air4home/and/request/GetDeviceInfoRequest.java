/*
 * Sends group 0x07, sub-command 0x06 and a 16-bit little-endian user id, and returns the raw reply
 * payload, which is null when no bytes follow the reply code.
 */
package biz.bradavel.air4home.and.request;

public class GetDeviceInfoRequest extends AirRequest<byte[]> {

    public GetDeviceInfoRequest(int userId) {
        byte[] data = new byte[3];
        data[0] = (byte) 0x06;

        data[1] = (byte) (userId & 0x000000FF);
        data[2] = (byte) ((userId >> 8) & 0x000000FF);

        sendCommand(group, data);
    }

    @Override
    public byte[] parsePayload(byte replyCode, byte[] payload) {
        return payload;
    }

    public static byte group = (byte) 0x07;
}
