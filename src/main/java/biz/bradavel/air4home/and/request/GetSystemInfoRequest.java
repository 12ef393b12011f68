/*
 * Queries group 0x14 with sub-command 0xFF and turns a successful reply into an AirSystemInfo
 * built from voltage, action count, cloned mask, production date, version, options and the
 * daylight-saving flag. A nonzero reply code returns null.
 */
package biz.bradavel.air4home.and.request;

import biz.bradavel.air4home.and.model.AirSystemInfo;

public class GetSystemInfoRequest extends AirRequest<AirSystemInfo> {

    public static byte group = (byte) 0x14;

    public GetSystemInfoRequest() {
        byte[] data = new byte[1];
        data[0] = (byte) 0xFF;

        sendCommand(group, data);
    }

    @Override
    public AirSystemInfo parsePayload(byte replyCode, byte[] payload) {


        if (replyCode != (byte) 0x00) {
            // check reply code for error
            return null;
        }

        // Needs at least 15 bytes: four uptime bytes, 16-bit voltage, action count, cloned mask,
        // 32-bit production date, version, daylight saving flag, options, then the name.
        byte systemUpTimeYears = payload[0];
        byte systemUpTimeMonths = payload[1];
        byte systemUpTimeDays = payload[2];
        byte systemUpTimeHours = payload[3];

        // 16-bit little endian: bytes 0xE4 and 0x0C at indexes 4 and 5 give 3300.
        double voltage = (payload[4] & 0xFF) | ((payload[5] & 0xFF) << 8);

        int maxActions = payload[6] & 0xFF;
        int actionsClonedMask = payload[7] & 0xFF;
        // 32-bit little endian, held in a signed int.
        int productionDateEpoch = (payload[8] & 0xFF) | ((payload[9] & 0xFF) << 8) |
                ((payload[10] & 0xFF) << 16) | ((payload[11] & 0xFF) << 24);

        int version = payload[12] & 0xFF;

        boolean daylightSavingEnabled = ((payload[13] & 0xFF) == 0x01);
        int systemOptions = payload[14] & 0xFF;

        // Example: a 20-byte payload leaves 5 name bytes. A payload under 15 bytes throws here or
        // earlier, and AirRequest.parse turns that into ParseResponseException.
        int nameLength = payload.length - 15;
        byte[] nameBuffer = new byte[nameLength];
        System.arraycopy(payload, 15, nameBuffer, 0, nameBuffer.length);
        String name = new String(nameBuffer);

        return new AirSystemInfo(voltage, maxActions, actionsClonedMask, productionDateEpoch, version, systemOptions, daylightSavingEnabled);
    }
}
