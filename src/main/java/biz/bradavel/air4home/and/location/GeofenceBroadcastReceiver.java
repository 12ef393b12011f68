/*
 * Forwards each geofence broadcast, unchanged, to GeofenceService as queued background work
 * instead of handling it in onReceive.
 */
package biz.bradavel.air4home.and.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    public GeofenceBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofenceService.enqueueTransition(context, intent);
    }


}
