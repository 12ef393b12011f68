/*
 * Runnable that checks the device link, builds a StartIdenticalCloneRequest for one slot, attaches
 * the error and response callbacks and enqueues it on the shared RequestQueue. Both callbacks keep
 * this task and read its manager, context, device, callback and index, so these are fixed at
 * construction. run returns as soon as the request is queued, and the outcome reaches the listener
 * later through one of those callbacks.
 */
package biz.bradavel.air4home.and;

import android.content.Context;

import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.request.StartIdenticalCloneRequest;

import control.protocol.ControlRequest;

import app.lormetro.request.RequestQueue;

/**
 * Starts an identical copy into one action slot. The index must be in range of the device's action
 * list, which the response looks up.
 */
class IdenticalCloneTask implements Runnable {
    final DeviceManager manager;
    final Context context;
    final DeviceAir device;
    final DeviceManager.RequestCallback callback;
    final int index;

    IdenticalCloneTask(DeviceManager manager, Context context, DeviceAir device, DeviceManager.RequestCallback callback, int index) {
        this.manager = manager;
        this.context = context;
        this.device = device;
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void run() {
        try {
            // Without a connection nothing is queued and the listener gets onError.
            if (!manager.ensureConnected(context, device)) {
                callback.onError();
                return;
            }

            // The slot index is sent as the channel byte, so only its low 8 bits reach the device.
            ControlRequest<Integer> request = new StartIdenticalCloneRequest(index);
            // Both listeners are attached before enqueue, so they are set by the time the queue
            // handles the request.
            request.setErrorListener(new IdenticalCloneRequestCallback(this));
            request.setResponseListener(new IdenticalCloneResultCallback(this));

            RequestQueue.getInstance().enqueue(request);
        } catch (Exception e) {
            // Any exception while building or queuing the request reports onError, so the listener
            // always hears back.
            e.printStackTrace();
            callback.onError();
        }
    }
}
