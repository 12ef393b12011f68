/*
 * Sends sub-command 0x04 on group 0x07 with a 16-bit user id followed by the name bytes; success
 * means reply code 0x00.
 */
package biz.bradavel.air4home.and.request;

public class SetUserNameRequest extends AirRequest<Boolean> {
    public static byte group = (byte) 0x07;

    public SetUserNameRequest(int userId, String name) {
        // All the bytes of name.getBytes() follow, however many a character takes.
        byte[] nameBytes = name.getBytes();
        byte[] data = new byte[3 + nameBytes.length];
        data[0] = (byte) 0x04;
        // The user id goes out little-endian in two bytes: 0x0102 becomes 0x02, 0x01, and bits
        // above 16 are dropped.
        data[1] = (byte) (userId & 0x00FF);
        data[2] = (byte) ((userId >> 8)& 0x00FF);
        System.arraycopy(nameBytes, 0, data, 3, nameBytes.length);

        sendCommand(group, data);
    }

    @Override
    public Boolean parsePayload(byte replyCode, byte[] payload) {
        return (replyCode == (byte) 0x00);
    }
}
