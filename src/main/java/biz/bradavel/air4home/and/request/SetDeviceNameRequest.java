package biz.bradavel.air4home.and.request;

public class SetDeviceNameRequest extends AirRequest<Boolean> {
    public static byte group = (byte) 0x07;

    public SetDeviceNameRequest(int channel, String name) {
        // name must encode to one byte per character in the default charset, since length() sizes
        // the buffer.
        byte[] data = new byte[3 + name.length()];
        data[0] = (byte) 0x04;
        data[1] = (byte) (channel & 0x00FF);
        data[2] = (byte) ((channel >> 8)& 0x00FF);
        System.arraycopy(name.getBytes(), 0, data, 3, name.length());

        sendCommand(group, data);
    }

    @Override
    public Boolean parsePayload(byte replyCode, byte[] payload) {
        return (replyCode == (byte) 0x00);
    }
}
