/*
 * Completes the session handshake started by SessionKeyTask. It combines the task's random bytes
 * with the device's reply into a session ID, then derives a session key from that ID and the
 * getLtk() value. Both go into the task's AirSecurityData, and the same object is returned through
 * onSuccess. Success does not disconnect.
 */
package biz.bradavel.air4home.and;

import biz.bradavel.air4home.and.helper.SecurityHelper;

import logging.Logger;

import control.protocol.ControlRequest;

import util.HexUtil;

class SessionKeyCallback implements ControlRequest.ResponseListener<byte[]> {
    final SessionKeyTask task;
    /**
     * The same bytes SessionKeyTask sent in GetKeyRequest; both sides of the handshake must use
     * them to build the session ID.
     */
    final byte[] randomA;

    SessionKeyCallback(SessionKeyTask task, byte[] randomA) {
        this.task = task;
        this.randomA = randomA;
    }

    @Override
    public void onResponse(byte[] response, byte arg) {
        byte[] randomB = response;

        Logger.log(DeviceManager.TAG, "randomB: " + HexUtil.toHex(randomB));

        // First 8 bytes of each random challenge, A then B
        byte[] data = new byte[16];
        // Both arrays need at least 8 bytes, or arraycopy throws. For 16-byte inputs, bytes 8 to
        // 15 of each are not used.
        System.arraycopy(randomA, 0, data, 0, 8);
        System.arraycopy(randomB, 0, data, 8, 8);

        Logger.log(DeviceManager.TAG, "data: " + HexUtil.toHex(data));

        // The helper is given the 16-byte buffer and asked for 8 bytes, which become the session
        // ID.
        byte[] sessionID = SecurityHelper.getInstance().sha256Truncated(data, 8);

        Logger.log(DeviceManager.TAG, "SessionID: " + HexUtil.toHex(sessionID));

        // The key depends on both the stored getLtk() value and this session's ID, so it changes
        // with every handshake.
        byte[] sessionKey = SecurityHelper.getInstance().deriveCombinedKey(task.securityData.getLtk(), sessionID);

        task.securityData.setSessionID(sessionID);
        task.securityData.setSessionKey(sessionKey);
        // LastCC restarts at 0 each time a new session ID and key are set.
        task.securityData.setLastCC(0);

        task.callback.onSuccess(task.securityData);
    }
}
