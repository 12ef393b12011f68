/*
 * Success listener for the clear request. It closes the link and stores the returned Integer as
 * the device counter. It then empties the action slot at the task's index, marks that slot not
 * cloned, saves the device through DeviceStore and reports onSuccess(true).
 */
package biz.bradavel.air4home.and;

import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.model.AirAction;

import control.protocol.ControlRequest;

class ActionResultCallback implements ControlRequest.ResponseListener<Integer> {
    final ClearActionTask task;

    ActionResultCallback(ClearActionTask task) { this.task = task; }

    @Override
    public void onResponse(Integer response, byte arg) {
        task.manager.disconnect();
        task.device.setCounter(response);

        AirAction act = task.device.getActions().get(task.index);
        act.clear();
        act.setCloned(false);
        DeviceStore.get().addOrUpdate(task.context, task.device);
        task.callback.onSuccess(true);
    }
}
