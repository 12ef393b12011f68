/*
 * Sends group 0x07 with sub-command 0x0A, then the caller's data bytes, then a 16-bit code, and
 * returns true only for reply code 0x00.
 */
package biz.bradavel.air4home.and.request;

import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;

public class SetCodeRequest extends AirRequest<Boolean> {

    public SetCodeRequest(byte[] data, int code) {
        byte[] _data = new byte[data.length+2+1];

        _data[0] = (byte) 0x0A;

        // data followed by the code, little endian
        System.arraycopy(data, 0, _data, 1, data.length);
        // The code bytes follow the data, little endian: with 4 data bytes and code 0x1234, index
        // 5 gets 0x34 and index 6 gets 0x12.
        _data[1+data.length+0] = (byte) (code & 0xFF);
        _data[1+data.length+1] = (byte) ((code >> 8) & 0xFF);

        sendCommand(group, _data);
    }

    @Override
    public Boolean parsePayload(byte replyCode, byte[] payload) throws ParseResponseException {
        return (replyCode == (byte) 0x00);
    }

    public static byte group = (byte) 0x07;
}
