/*
 * Sends sub-command 6 with a channel byte on command code 1.
 */
package biz.bradavel.air4home.and.request;

public class SetOptionRequest extends AirRequest<Boolean> {
    public static byte commandCode = 1;

    public SetOptionRequest(int channel) {
        // Only the channel's low byte is kept, so channel 257 is sent as 1.
        byte[] payload = {6, (byte) (channel & 0xFF)};
        sendCommand(commandCode, payload);
    }


    @Override
    public Boolean parsePayload(byte responseCode, byte[] payload) {
        // Only response code 0 counts as success; the payload is not read.
        return responseCode == 0;
    }
}
