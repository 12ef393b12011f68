/*
 * Sends group 0x01 with sub-command 0x04 for a channel, optionally followed by a 16-bit duration,
 * and returns true only for reply code 0x00.
 */
package biz.bradavel.air4home.and.request;

public class SetTimerRequest extends AirRequest<Boolean> {

    public SetTimerRequest(int channel) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x04;
        data[1] = (byte) (channel & 0x000000FF);
        sendCommand(group, data);
    }

    public SetTimerRequest(int channel, long timerDurationSeconds) {
        byte[] data = new byte[4];
        data[0] = (byte) 0x04;
        data[1] = (byte) (channel & 0x000000FF);
        // Only the low 16 bits of the duration are sent, little endian: 90 seconds becomes 0x5A,
        // 0x00, and 65536 becomes 0x00, 0x00.
        data[2] = (byte) ((timerDurationSeconds) & 0x00000000000000FFL);
        data[3] = (byte) ((timerDurationSeconds >> 8) & 0x00000000000000FFL);
        sendCommand(group, data);
    }

    @Override
    public Boolean parsePayload(byte replyCode, byte[] payload) {
        return (replyCode == (byte) 0x00);
    }

    public static byte group = (byte) 0x01;
}
