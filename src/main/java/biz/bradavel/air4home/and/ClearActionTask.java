/*
 * Runnable that asks the device to clear one action slot. It connects through the manager, builds
 * a ClearActionRequest for the index, attaches ActionRequestCallback and ActionResultCallback, and
 * hands the request to the shared RequestQueue. Those listeners, not run(), finish the work and
 * disconnect.
 */
package biz.bradavel.air4home.and;

import android.content.Context;

import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.request.ClearActionRequest;

import control.protocol.ControlRequest;

import app.lormetro.request.RequestQueue;

class ClearActionTask implements Runnable {
    final DeviceManager manager;
    final Context context;
    final DeviceAir device;
    final DeviceManager.RequestCallback callback;
    /**
     * Slot position in the device's action list. ActionResultCallback reads the slot with
     * getActions().get(index).
     */
    final int index;

    ClearActionTask(DeviceManager manager, Context context, DeviceAir device, DeviceManager.RequestCallback callback, int index) {
        this.manager = manager;
        this.context = context;
        this.device = device;
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void run() {
        try {
            // If no connection is made, nothing is queued and the caller gets onError at once.
            if (!manager.ensureConnected(context, device)) {
                callback.onError();
                return;
            }

            ControlRequest<Integer> request = new ClearActionRequest(index);
            // Both listeners are attached before enqueue, so the request already carries its
            // handlers when the queue receives it.
            request.setErrorListener(new ActionRequestCallback(this));
            request.setResponseListener(new ActionResultCallback(this));

            RequestQueue.getInstance().enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError();
        }
    }
}
