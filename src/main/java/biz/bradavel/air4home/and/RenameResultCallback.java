/*
 * Handles the reply to a rename request. It always disconnects, and the reply id decides whether
 * the new name is kept.
 */
package biz.bradavel.air4home.and;

import biz.bradavel.air4home.and.db.DeviceStore;

import control.protocol.ControlRequest;

class RenameResultCallback implements ControlRequest.ResponseListener<Boolean> {
    final RenameDeviceTask task;

    RenameResultCallback(RenameDeviceTask task) { this.task = task; }

    @Override
    public void onResponse(Boolean response, byte responseId) {
        task.manager.disconnect();

        // An id of 0 stores newName and saves the device before reporting onSuccess(true). Any
        // other id reports onSuccess(false) and leaves the stored name unchanged.
        if (responseId == 0) {
            task.device.setName(task.newName);
            DeviceStore.get().addOrUpdate(task.context, task.device);
            task.callback.onSuccess(true);
        } else {
            task.callback.onSuccess(false);
        }
    }
}
