/*
 * Rebuilds the device's action list from a system info reply. For each slot up to getMaxActions()
 * it creates an AirAction, sets the cloned flag from the mask and syncs the action through the
 * manager before adding it. On success the device is returned without disconnecting and without
 * being saved.
 */
package biz.bradavel.air4home.and;

import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.AirSystemInfo;

import control.protocol.ControlRequest;

class SystemInfoResultCallback implements ControlRequest.ResponseListener<AirSystemInfo> {
    final SystemInfoTask task;

    SystemInfoResultCallback(SystemInfoTask task) { this.task = task; }

    @Override
    public void onResponse(AirSystemInfo response, byte arg) {
        task.device.setSystemInfo(response);
        // The list is emptied first, so each fetch replaces the slots instead of adding to them.
        task.device.getActions().clear();

        for (int i = 0; i < response.getMaxActions(); i++) {
            AirAction act = new AirAction(i, task.device.getAddress(), task.device.getSerial());
            // Bit i of the cloned mask flags action slot i as cloned
            act.setCloned((response.getActionsClonedMask() & (1 << i)) == Math.pow(2,i));
            // A failed sync disconnects, reports onError and stops. The list then holds only the
            // slots added before that point.
            if (!task.manager.syncAction(act)) {
                task.manager.disconnect();
                task.callback.onError();
                return;
            }
            task.device.addAction(act);
        }

        task.callback.onSuccess(task.device);
    }
}
