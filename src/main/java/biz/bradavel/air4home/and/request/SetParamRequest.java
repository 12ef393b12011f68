/*
 * Builds a two-byte frame, sub-command then channel byte, and reports only whether the device
 * accepted it.
 */
package biz.bradavel.air4home.and.request;

/**
 * Sub-command 0x0F on group 0x01; result is true only for reply code 0x00.
 */
public class SetParamRequest extends AirRequest<Boolean> {

    public SetParamRequest(int channel) {
        byte[] data = new byte[2];
        data[0] = (byte) 0x0F;
        // The channel is cut to its low byte, so 300 is sent as 44.
        data[1] = (byte) (channel & 0x000000FF);
        sendCommand(group, data);
    }

    @Override
    public Boolean parsePayload(byte replyCode, byte[] payload) {
        return (replyCode == (byte) 0x00);
    }

    public static byte group = (byte) 0x01;
}
