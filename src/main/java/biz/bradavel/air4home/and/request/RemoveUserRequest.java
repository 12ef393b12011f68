/*
 * Sends group 0x07, sub-command 0x06 and a 16-bit little-endian user id, the same bytes as
 * GetDeviceInfoRequest, and returns true only for reply code 0x00.
 */
package biz.bradavel.air4home.and.request;

public class RemoveUserRequest extends AirRequest<Boolean> {

    public RemoveUserRequest(int userId) {
        byte[] data = new byte[3];
        data[0] = (byte) 0x06;

        data[1] = (byte) (userId & 0x000000FF);
        data[2] = (byte) ((userId >> 8) & 0x000000FF);

        sendCommand(group, data);
    }

    @Override
    public Boolean parsePayload(byte replyCode, byte[] payload) {
        return (replyCode == (byte) 0x00);
    }

    public static byte group = (byte) 0x07;
}
