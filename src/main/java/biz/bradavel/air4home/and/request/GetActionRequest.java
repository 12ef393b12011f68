package biz.bradavel.air4home.and.request;

import biz.bradavel.air4home.and.model.AirAction;

public class GetActionRequest extends AirRequest<AirAction> {

    /**
     * address and serial only go into the returned AirAction; actionIndex is sent and becomes
     * the returned action's number.
     */
    public GetActionRequest(String address, int serial, int actionIndex) {
        this.address = address;
        this.serial = serial;
        this.actionId = actionIndex;

        byte[] data = new byte[2];
        data[0] = (byte) 0x0B;
        data[1] = (byte) (actionIndex & 0x000000FF);
        sendCommand(group, data);
    }

    @Override
    public AirAction parsePayload(byte replyCode, byte[] payload) {
        if (replyCode != (byte) 0x00) {
            // check reply code for error
            return null;
        }

        // Layout: cloned flag, remote type, remote subtype, ALS flag, 32-bit little endian
        // frequency, FM flag, 16-bit opening time, icon, then the name; at least 12 bytes.
        final boolean cloned = (payload[0] == 0x01);
        byte remoteType = (byte) (payload[1] & 0xFF);
        byte remoteSubType = (byte) (payload[2] & 0xFF);
        final boolean remoteAls = ((payload[3] & 0xFF) == 0x01);
        int remoteFreq = ((payload[4] & 0xFF) | ((payload[5] & 0xFF) << 8) |
                ((payload[6] & 0xFF) << 16) | ((payload[7] & 0xFF) << 24));

        boolean remoteIsFM = ((payload[8] & 0xFF) == 0x01);
        int openingTime = ((payload[9] & 0xFF) | ((payload[10] & 0xFF) << 8));

        // The name takes every byte after the icon at index 11.
        int icon = payload[11] & 0xFF;
        byte[] nameBuffer = new byte[payload.length - 12];
        System.arraycopy(payload, 12, nameBuffer, 0, nameBuffer.length);
        String actionName = new String(nameBuffer);

        return new AirAction(actionId, address, serial, actionName, icon, remoteType, remoteSubType, remoteAls, remoteFreq, remoteIsFM, openingTime, cloned);
    }

    protected String address;
    protected int serial;
    protected int actionId;

    public static byte group = (byte) 0x01;
}
