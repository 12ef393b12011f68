package biz.bradavel.air4home.and;

import biz.bradavel.air4home.and.db.DeviceStore;

import control.protocol.ControlRequest;

/**
 * Applies a confirmed rename. It stores the counter the device returned and the new action name,
 * persists the device, and only then reports success.
 */
class DeviceManager$SetActionNameTask$SetActionNameSuccessListener
        implements ControlRequest.ResponseListener<Integer> {
    final DeviceManager$SetActionNameTask task;

    DeviceManager$SetActionNameTask$SetActionNameSuccessListener(DeviceManager$SetActionNameTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(Integer response, byte serviceId) {
        task.deviceManager.disconnect();
        task.device.setCounter(response);
        task.device.getActions().get(task.actionIndex)
                .setName(task.name);
        // The device is persisted before onSuccess, so a caller reacting to success reads the
        // updated stored device.
        DeviceStore.get().addOrUpdate(task.context, task.device);
        task.callback.onSuccess(true);
    }
}
