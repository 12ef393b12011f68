/*
 * After the daylight saving request gets a reply, this closes the link and writes the task's
 * requested flag into the device's system info. The Boolean response itself is not read. It then
 * saves the device and reports onSuccess(true).
 */
package biz.bradavel.air4home.and;

import biz.bradavel.air4home.and.db.DeviceStore;

import control.protocol.ControlRequest;

class DaylightSavingResultCallback implements ControlRequest.ResponseListener<Boolean> {
    final DaylightSavingTask task;

    DaylightSavingResultCallback(DaylightSavingTask task) { this.task = task; }

    @Override
    public void onResponse(Boolean response, byte arg) {
        task.manager.disconnect();
        task.device.getSystemInfo().setDaylightSavingEnabled(task.enabled);
        DeviceStore.get().addOrUpdate(task.context, task.device);
        task.callback.onSuccess(true);
    }
}
