/*
 * Requests the users summary and turns the reply into UsersData by reading four 16-bit words and
 * passing them on in a different order.
 */
package biz.bradavel.air4home.and.request;

import biz.bradavel.air4home.and.model.UsersData;

/**
 * Asks the device for the users summary: command 7 with sub-command 2.
 */
public class GetUsersRequest extends AirRequest<UsersData> {
    public static byte commandCode = 7;

    public GetUsersRequest() {
        byte[] payload = {2};
        sendCommand(commandCode, payload);
    }

    /**
     * The response code is not checked, so every reply is parsed the same way whatever its code.
     */
    @Override
    public UsersData parsePayload(byte responseCode, byte[] payload) {
        // four little-endian 16-bit values
        int word0 = (payload[0] & 0xFF) | ((payload[1] & 0xFF) << 8);
        int word1 = (payload[2] & 0xFF) | ((payload[3] & 0xFF) << 8);
        int word2 = (payload[4] & 0xFF) | ((payload[5] & 0xFF) << 8);
        int word3 = (payload[6] & 0xFF) | ((payload[7] & 0xFF) << 8);
        // UsersData takes the words in the order word1, word3, word0, word2. A payload shorter
        // than 8 bytes throws ArrayIndexOutOfBoundsException.
        return new UsersData(word1, word3, word0, word2);
    }
}
