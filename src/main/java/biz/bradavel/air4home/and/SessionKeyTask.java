/*
 * Runnable that starts a session key handshake. After connecting, it creates random bytes, sends
 * them in a GetKeyRequest and gives the same bytes to SessionKeyCallback, which derives the
 * session ID and key when the device replies. SessionRequestCallback handles failures. Unlike the
 * other tasks, it reports through a ValueCallback so that the updated AirSecurityData can be
 * returned.
 */
package biz.bradavel.air4home.and;

import android.content.Context;

import biz.bradavel.air4home.and.helper.SecurityHelper;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.request.GetKeyRequest;

import logging.Logger;

import control.protocol.ControlRequest;

import app.lormetro.request.RequestQueue;

import util.HexUtil;

class SessionKeyTask implements Runnable {
    final DeviceManager manager;
    final Context context;
    final DeviceAir device;
    final DeviceManager.ValueCallback callback;
    /**
     * Supplies the getLtk() value and receives the new session ID, key and LastCC. The callback
     * returns this same object.
     */
    final AirSecurityData securityData;

    SessionKeyTask(DeviceManager manager, Context context, DeviceAir device, DeviceManager.ValueCallback callback, AirSecurityData securityData) {
        this.manager = manager;
        this.context = context;
        this.device = device;
        this.callback = callback;
        this.securityData = securityData;
    }

    @Override
    public void run() {
        try {
            // Without a connection no random bytes are created and onError is reported.
            if (!manager.ensureConnected(context, device)) {
                callback.onError();
                return;
            }

            // randomA is created once and passed to both the request and the callback, because the
            // callback must combine these exact bytes with the reply.
            byte[] randomA = SecurityHelper.getInstance().generateRandomBytes();

            Logger.log(DeviceManager.TAG, "randomA: " + HexUtil.toHex(randomA));

            ControlRequest<byte[]> request = new GetKeyRequest(randomA);
            // Listeners are attached before enqueue, so the request carries them when the queue
            // receives it.
            request.setErrorListener(new SessionRequestCallback(this));
            request.setResponseListener(new SessionKeyCallback(this, randomA));

            RequestQueue.getInstance().enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError();
        }
    }
}
