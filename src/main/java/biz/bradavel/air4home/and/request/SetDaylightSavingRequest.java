/*
 * Sends the daylight-saving flag under sub-command 3 of command code 0x10, the command code the
 * rename and date-time requests also use; success means response code 0.
 */
package biz.bradavel.air4home.and.request;

public class SetDaylightSavingRequest extends AirRequest<Boolean> {
    public static byte commandCode = 0x10;

    public SetDaylightSavingRequest(boolean enabled) {
        // Sub-command 3 with a single byte: 1 for enabled, 0 for disabled.
        byte[] payload = {3, enabled ? (byte) 1 : (byte) 0};
        sendCommand(commandCode, payload);
    }

    @Override
    public Boolean parsePayload(byte responseCode, byte[] payload) {
        return responseCode == 0;
    }
}
