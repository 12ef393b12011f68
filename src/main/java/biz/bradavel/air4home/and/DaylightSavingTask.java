/*
 * Runnable that sets the device's daylight saving flag. It connects through the manager, queues a
 * SetDaylightSavingRequest carrying enabled, and leaves the outcome to
 * DaylightSavingRequestCallback and DaylightSavingResultCallback, which read this task's fields.
 */
package biz.bradavel.air4home.and;

import android.content.Context;

import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.request.SetDaylightSavingRequest;

import control.protocol.ControlRequest;

import app.lormetro.request.RequestQueue;

class DaylightSavingTask implements Runnable {
    final DeviceManager manager;
    final Context context;
    final DeviceAir device;
    final DeviceManager.RequestCallback callback;
    /**
     * Sent to the device, and later copied into the device's system info by the result callback
     * once the reply arrives.
     */
    final boolean enabled;

    DaylightSavingTask(DeviceManager manager, Context context, DeviceAir device, DeviceManager.RequestCallback callback, boolean enabled) {
        this.manager = manager;
        this.context = context;
        this.device = device;
        this.callback = callback;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        try {
            // A failed connection ends the task with onError, and nothing is queued.
            if (!manager.ensureConnected(context, device)) {
                callback.onError();
                return;
            }

            ControlRequest<Boolean> request = new SetDaylightSavingRequest(enabled);
            // Listeners are attached before the request is queued, so they are already in place
            // when the queue receives it.
            request.setErrorListener(new DaylightSavingRequestCallback(this));
            request.setResponseListener(new DaylightSavingResultCallback(this));

            RequestQueue.getInstance().enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError();
        }
    }
}
