package biz.bradavel.air4home.and.request;

import biz.bradavel.air4home.and.model.AirAction;

public class GetActionRequest extends AirRequest<AirAction> {

    /**
     * channelName and channelIndex only go into the returned AirAction; actionIndex is sent and
     * becomes the returned action's number.
     */
    public GetActionRequest(String channelName, int channelIndex, int actionIndex) {
        this.deviceName = channelName;
        this.channel = channelIndex;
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

        // Layout: enabled, event, type, valid flag, 32-bit little endian delay, condition flag,
        // 16-bit condition id, name length, then name bytes; at least 12 bytes are needed.
        final boolean payloadEnabled = (payload[0] == 0x01);
        byte actionEvent = (byte) (payload[1] & 0xFF);
        byte actionType = (byte) (payload[2] & 0xFF);
        final boolean validData = ((payload[3] & 0xFF) == 0x01);
        int delay = ((payload[4] & 0xFF) | ((payload[5] & 0xFF) << 8) |
                ((payload[6] & 0xFF) << 16) | ((payload[7] & 0xFF) << 24));

        boolean conditionEnabled = ((payload[8] & 0xFF) == 0x01);
        int conditionId = ((payload[9] & 0xFF) | ((payload[10] & 0xFF) << 8));

        // nameLength is passed on as reported; the name itself takes every byte after index 11.
        int nameLength = payload[11] & 0xFF;
        byte[] nameBuffer = new byte[payload.length - 12];
        System.arraycopy(payload, 12, nameBuffer, 0, nameBuffer.length);
        String actionName = new String(nameBuffer);

        return new AirAction(actionId, deviceName, channel, actionName, nameLength, actionEvent, actionType, validData, delay, conditionEnabled, conditionId, payloadEnabled);
    }

    protected String deviceName;
    protected int channel;
    protected int actionId;

    public static byte group = (byte) 0x01;
}
