package biz.bradavel.air4home.and;

import android.content.Context;

import app.lormetro.request.RequestQueue;

import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.request.SetActionNameRequest;

import control.protocol.ControlRequest;

/**
 * Renames one action. run() connects and queues a SetActionNameRequest, and the listeners set on
 * that request finish the work and report the result.
 */
class  DeviceManager$SetActionNameTask implements Runnable {
	final DeviceManager deviceManager;
	final Context context;
	final DeviceAir device;
	final DeviceManager.RequestCallback callback;
	final int actionIndex;
	final String name;

	@Override
	public void run() {
		boolean connected;

		try {
			connected = deviceManager.ensureConnected(context, device);
			if (connected) {
				ControlRequest<Integer> request = new SetActionNameRequest(actionIndex, name);

				request.setErrorListener(new DeviceManager$SetActionNameTask$ResetRequestCallback(this));
				request.setResponseListener(new DeviceManager$SetActionNameTask$SetActionNameSuccessListener(this));
				RequestQueue.getInstance().enqueue(request);
				// Once the request is queued, the result is left to the listeners, so this path
				// must not call the callback.
				return;
			}
			// This is reached only when ensureConnected returns false, and no request is queued.
			callback.onError();
		} catch (Exception e) {
			e.printStackTrace();
			callback.onError();
		}
	}

	DeviceManager$SetActionNameTask(DeviceManager deviceManager, Context context, DeviceAir device, DeviceManager.RequestCallback callback, int actionIndex, String name) {
		this.deviceManager = deviceManager;
		this.context = context;
		this.device = device;
		this.callback = callback;
		this.actionIndex = actionIndex;
		this.name = name;
	}
}
