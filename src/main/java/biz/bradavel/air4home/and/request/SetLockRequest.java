/*
 * Sends group 0x01 with sub-command 0x05 and the low 8 bits of channel, returning true only for
 * reply code 0x00.
 */
package biz.bradavel.air4home.and.request;

public class SetLockRequest extends AirRequest<Boolean> {

    public SetLockRequest(int channel) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x05;
        data[1] = (byte) (channel & 0x000000FF);
        sendCommand(group, data);
    }

    @Override
    public Boolean parsePayload(byte replyCode, byte[] payload) {
        return (replyCode == (byte) 0x00);
    }

    public static byte group = (byte) 0x01;
}
