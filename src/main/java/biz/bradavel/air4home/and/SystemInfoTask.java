/*
 * Runnable that fetches the device's system info. It connects through the manager, records the
 * device on the manager, and queues a GetSystemInfoRequest. SystemInfoResultCallback rebuilds the
 * action list from the reply and SystemInfoRequestCallback handles failures.
 */
package biz.bradavel.air4home.and;

import android.content.Context;

import biz.bradavel.air4home.and.model.AirSystemInfo;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.request.GetSystemInfoRequest;

import control.protocol.ControlRequest;

import app.lormetro.request.RequestQueue;

class SystemInfoTask implements Runnable {
    final DeviceManager manager;
    final Context context;
    final DeviceAir device;
    final DeviceManager.RequestCallback callback;

    SystemInfoTask(DeviceManager manager, Context context, DeviceAir device, DeviceManager.RequestCallback callback) {
        this.manager = manager;
        this.context = context;
        this.device = device;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // On a failed connection the manager's device field is left as it was and onError is
            // reported.
            if (!manager.ensureConnected(context, device)) {
                callback.onError();
                return;
            }
            // Assigned only after a successful connection and before the request is queued, so the
            // manager already refers to this device when the result callback calls syncAction.
            manager.device = device;

            ControlRequest<AirSystemInfo> request = new GetSystemInfoRequest();
            // Listeners are attached before enqueue, so the request carries them when the queue
            // receives it.
            request.setErrorListener(new SystemInfoRequestCallback(this));
            request.setResponseListener(new SystemInfoResultCallback(this));

            RequestQueue.getInstance().enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError();
        }
    }
}
