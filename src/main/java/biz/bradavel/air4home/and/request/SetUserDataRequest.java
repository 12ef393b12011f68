/*
 * Sends group 0x07 with sub-command 0x07 followed by the caller's bytes unchanged, and returns
 * true only for reply code 0x00.
 */
package biz.bradavel.air4home.and.request;

public class SetUserDataRequest extends AirRequest<Boolean> {

    public SetUserDataRequest(byte[] payload) {
        byte[] data = new byte[1 + payload.length];
        data[0] = (byte) 0x07;

        System.arraycopy(payload, 0, data, 1, payload.length);

        sendCommand(group, data);
    }

    @Override
    public Boolean parsePayload(byte replyCode, byte[] payload) {
        return (replyCode == (byte) 0x00);
    }

    public static byte group = (byte) 0x07;
}
