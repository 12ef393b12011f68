/*
 * Handles incoming Firebase Cloud Messaging data messages about shares, choosing a branch by the
 * "type" key in the data map. A "created" message becomes a CloudShare, which is broadcast locally
 * and shown as a notification. A "deleted" message shows a notification only when the share is
 * already stored as received or used; either way it then removes the share and appends it to the
 * store's list of shares to delete. "areYouAlive" shows an expiration notification. Any exception
 * is printed and swallowed, so a malformed message never propagates out of the callback.
 */
package biz.bradavel.air4home.and.push;

import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.helper.NotificationHelper;
import biz.bradavel.air4home.and.helper.ShareOperations;
import biz.bradavel.air4home.and.helper.ShareStore;
import biz.bradavel.air4home.and.model.CloudShare;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

public class BradavelMessagingService extends FirebaseMessagingService {
    protected static final String TAG = BradavelMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        try {
            // Check if message contains a data payload.
            if (remoteMessage.getData().size() > 0 && remoteMessage.getData().containsKey("type")) {

                String type = remoteMessage.getData().get("type");

                // Both stores are initialised before any branch runs, since the deleted branch
                // reads through ShareStore.getInstance().
                DeviceStore.init(getApplicationContext());
                ShareStore.init(getApplicationContext());
                if ("created".equals(type)) {
                    // A null share skips both the broadcast and the notification.
                    CloudShare share = CloudShare.fromCreateNotification(remoteMessage.getData());
                    if (share != null) {
                        // broadcast this information to whom can be interested
                        ShareOperations.broadcastShareReceived(this.getApplicationContext());

                        NotificationHelper.showShareAddedNotification(this.getApplicationContext(), share);
                    }
                } else if ("deleted".equals(type)) {
                    CloudShare share = CloudShare.fromDeleteNotification(remoteMessage.getData());
                    if (share != null) {
                        // The notification uses the stored copy rather than the one parsed from
                        // the message, looked up by id first among received shares and then among
                        // used ones.
                        CloudShare shareStored = ShareStore.getInstance().getReceivedShare(share.getId());
                        if (null == shareStored) {
                            // check in used share
                            shareStored = ShareStore.getInstance().getUsedShare(share.getId());
                        }
                        // notify only for a share that is known
                        if ((null != shareStored)) {
                            NotificationHelper.showShareDeletedNotification(this.getApplicationContext(), shareStored);
                        }

                        // immediately remove the share
                        ShareOperations.removeShareById(this.getApplicationContext(), share.getId());

                        // add the share in a store that will be checked to delete the notification
                        List<CloudShare> ls = ShareStore.getInstance().getSharesToDelete();
                        ls.add(share);
                        // The cast assumes getSharesToDelete returns an ArrayList; any other list
                        // type throws ClassCastException, which the catch below prints.
                        ShareStore.getInstance().setSharesToDelete(getApplicationContext(), (ArrayList<CloudShare>)ls);
                    }
                } else if ("areYouAlive".equals(type)) {
                    NotificationHelper.showExpirationNotification(this.getApplicationContext());
                }
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }
}
