/*
 * Runnable that renames the device. It connects through the manager, queues a RenameDeviceRequest
 * carrying newName, and lets RenameRequestCallback and RenameResultCallback finish. The local name
 * is changed only in the result callback, after the device replies.
 */
package biz.bradavel.air4home.and;

import android.content.Context;

import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.request.RenameDeviceRequest;

import control.protocol.ControlRequest;

import app.lormetro.request.RequestQueue;

class RenameDeviceTask implements Runnable {
    final DeviceManager manager;
    final Context context;
    final DeviceAir device;
    final DeviceManager.RequestCallback callback;
    /**
     * Sent to the device as is. The result callback saves it to the model only when the reply id
     * is 0.
     */
    final String newName;

    RenameDeviceTask(DeviceManager manager, Context context, DeviceAir device, DeviceManager.RequestCallback callback, String newName) {
        this.manager = manager;
        this.context = context;
        this.device = device;
        this.callback = callback;
        this.newName = newName;
    }

    @Override
    public void run() {
        try {
            // With no connection, onError is reported and no request is built.
            if (!manager.ensureConnected(context, device)) {
                callback.onError();
                return;
            }

            ControlRequest<Boolean> request = new RenameDeviceRequest(newName);
            // Both listeners are attached before enqueue, so they are in place when the queue
            // receives the request.
            request.setErrorListener(new RenameRequestCallback(this));
            request.setResponseListener(new RenameResultCallback(this));

            RequestQueue.getInstance().enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError();
        }
    }
}
