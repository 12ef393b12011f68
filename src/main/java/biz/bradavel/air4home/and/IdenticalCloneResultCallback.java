/*
 * Success side of the start identical clone request: it stores the returned counter on the task's
 * device, updates the chosen action slot and saves the device.
 */
package biz.bradavel.air4home.and;

import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.model.AirAction;

import control.protocol.ControlRequest;

class IdenticalCloneResultCallback implements ControlRequest.ResponseListener<Integer> {
    final IdenticalCloneTask task;

    IdenticalCloneResultCallback(IdenticalCloneTask task) { this.task = task; }

    @Override
    public void onResponse(Integer response, byte arg) {
        // The connection is not closed on this path. The counter is stored, the slot is marked not
        // cloned, and the device is persisted.
        task.device.setCounter(response);

        // An index outside the action list fails here, before the device is saved and before
        // onSuccess is called.
        AirAction act = task.device.getActions().get(task.index);
        act.setCloned(false);
        DeviceStore.get().addOrUpdate(task.context, task.device);
        task.callback.onSuccess(true);
    }
}
