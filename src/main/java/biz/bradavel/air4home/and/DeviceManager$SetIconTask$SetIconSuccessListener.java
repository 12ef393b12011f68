package biz.bradavel.air4home.and;

import biz.bradavel.air4home.and.db.DeviceStore;

import control.protocol.ControlRequest;

/**
 * Applies a confirmed icon change. It stores the returned counter and the new icon, persists the
 * device, and then reports success.
 */
class DeviceManager$SetIconTask$SetIconSuccessListener
        implements ControlRequest.ResponseListener<Integer> {
    final DeviceManager$SetIconTask task;

    DeviceManager$SetIconTask$SetIconSuccessListener(DeviceManager$SetIconTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(Integer response, byte serviceId) {
        task.deviceManager.disconnect();
        task.device.setCounter(response);
        task.device.getActions().get(task.actionIndex)
                .setIcon(task.iconId);
        DeviceStore.get().addOrUpdate(task.context, task.device);
        task.callback.onSuccess(true);
    }
}
