package biz.bradavel.air4home.and;

import android.content.Context;

import app.lormetro.request.RequestQueue;

import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.request.SetIconRequest;

import control.protocol.ControlRequest;

/**
 * Changes one action's icon. run() only connects and queues a SetIconRequest, and the success and
 * error listeners report the outcome.
 */
class DeviceManager$SetIconTask implements Runnable {
    final DeviceManager deviceManager;
    final Context context;
    final DeviceAir device;
    final DeviceManager.RequestCallback callback;
    final int actionIndex;
    final int iconId;

    @Override
    public void run() {
        boolean connected;

        try {
            connected = deviceManager.ensureConnected(context, device);
            if (connected) {
                ControlRequest<Integer> request = new SetIconRequest(actionIndex, iconId);

                // Both listeners are attached before enqueueing, so a response that arrives at
                // once still finds them.
                request.setErrorListener(new DeviceManager$SetIconTask$SetIconErrorListener(this));
                request.setResponseListener(new DeviceManager$SetIconTask$SetIconSuccessListener(this));
                RequestQueue.getInstance().enqueue(request);
                return;
            }
            // This is reached only when ensureConnected returns false, and nothing is queued.
            callback.onError();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError();
        }
    }

    DeviceManager$SetIconTask(DeviceManager deviceManager, Context context, DeviceAir device, DeviceManager.RequestCallback callback, int actionIndex, int iconId) {
        this.deviceManager = deviceManager;
        this.context = context;
        this.device = device;
        this.callback = callback;
        this.actionIndex = actionIndex;
        this.iconId = iconId;
    }
}
