/*
 * Uses the same connect, build, attach and queue steps as the other device tasks, here with a
 * StartCloneRequest for index. CloneActionRequestCallback and CloneActionResultCallback finish the
 * work and read this task's fields. A failed connection, or any exception while queuing, reports
 * onError and sends nothing.
 */
package biz.bradavel.air4home.and;

import android.content.Context;

import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.request.StartCloneRequest;

import control.protocol.ControlRequest;

import app.lormetro.request.RequestQueue;

/**
 * Starts a copy from a remote into one action slot. The response updates that entry in the device's
 * action list, so the index must be in range.
 */
class CloneActionTask implements Runnable {
    final DeviceManager manager;
    final Context context;
    final DeviceAir device;
    final DeviceManager.RequestCallback callback;
    /**
     * Passed unchanged to StartCloneRequest and later used by the result callback to find the slot
     * to update.
     */
    final int index;

    CloneActionTask(DeviceManager manager, Context context, DeviceAir device, DeviceManager.RequestCallback callback, int index) {
        this.manager = manager;
        this.context = context;
        this.device = device;
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void run() {
        try {
            // On a failed connection the method returns before building the request.
            if (!manager.ensureConnected(context, device)) {
                callback.onError();
                return;
            }

            ControlRequest<Integer> request = new StartCloneRequest(index);
            // Listeners are attached before enqueue, so the request carries its handlers when the
            // queue receives it.
            request.setErrorListener(new CloneActionRequestCallback(this));
            request.setResponseListener(new CloneActionResultCallback(this));

            RequestQueue.getInstance().enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError();
        }
    }
}
