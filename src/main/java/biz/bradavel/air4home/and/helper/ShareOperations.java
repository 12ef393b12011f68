/*
 * Keeps cloud shares in step between the network service, the local share and device stores, and
 * the device hardware. Both load methods fetch shares from the network, filter them, and then run
 * a deletion pass that asks the network, one device at a time, which shares are revoked, and saves
 * that list into ShareStore. sendSharesToDevice later pushes those pending deletions to a device
 * one per call, and removes and confirms each one that succeeds. Other parts of the app are told
 * about changes through payload-free broadcast intents.
 */
package biz.bradavel.air4home.and.helper;

import android.content.Context;
import android.content.Intent;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.model.CloudShare;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.network.NetworkController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import util.HexUtil;

public class ShareOperations {
    /**
     * The first list holds the shares that were accepted and the second the pending deletions
     * collected for all stored devices; onSharesLoaded may run on a background thread started by
     * this class.
     */
    public interface SharesLoadListener {
        void onSharesLoaded(List<CloudShare> shares, List<CloudShare> sharesToDelete);

        void onError();
    }

    public interface CompletionListener {
        void onComplete();
    }

    protected interface DeletedSharesListener {
        void onSharesCollected(List<CloudShare> list);
    }

    public static void broadcastShareDeleted(Context context) {
        Intent intent = new Intent();
        intent.setAction("biz.bradavel.air4home.share_deleted");
        context.sendBroadcast(intent);
    }

    protected static void broadcastShareDeviceDeleted(Context context) {
        Intent intent = new Intent();
        intent.setAction("biz.bradavel.air4home.share_device_deleted");
        context.sendBroadcast(intent);
    }

    public static void broadcastShareReceived(Context context) {
        Intent intent = new Intent();
        intent.setAction("biz.bradavel.air4home.share_received");
        context.sendBroadcast(intent);
    }

    /**
     * Fire-and-forget: both outcomes are ignored, so a failed confirmation is neither retried nor
     * reported.
     */
    public static void confirmShare(final int deviceId, final int shareId) {
        NetworkController.get().confirmShare(deviceId, shareId, new NetworkController.OnNetworkListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });
    }

    protected static void confirmShareDeleted(final int deviceId, final int shareId) {
        NetworkController.get().confirmShareDeleted(deviceId, shareId, new NetworkController.OnNetworkListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Queries each stored device in turn for revoked shares, gathers them all into one list, saves
     * that list as the pending deletions and passes it to the listener. With no devices, the
     * listener receives an empty list at once on the calling thread and the stored pending list
     * stays as it was. Otherwise the work runs on a new thread and the listener is called from
     * that thread.
     */
    protected static void processSharesToDelete(final Context context,final DeletedSharesListener listener) {
        final ArrayList arrayList = new ArrayList();
        final List<DeviceAir> deviceAirs = DeviceStore.get().getDevices();
        if (deviceAirs.isEmpty()) {
            listener.onSharesCollected(arrayList);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (DeviceAir deviceAir : deviceAirs) {
                    // A new latch for each device makes the loop wait for each reply before it
                    // queries the next device, so requests never overlap and the list is complete
                    // once the loop ends.
                    CountDownLatch countDownLatch = new CountDownLatch(1);
                    NetworkController.get().getSharesToDelete(deviceAir.getSerial(), new NetworkController.OnResultNetworkListener<List<CloudShare>>() {
                        @Override
                        public void onSuccess(List<CloudShare> list) {
                            for (CloudShare next : list) {
                                // If this device's own access came from one of the revoked shares,
                                // the device is dropped from the store when its user type is User,
                                // and any other type keeps it. Only the first matching share is
                                // examined.
                                if (deviceAir.getSecurityData().getUserToken() != null && deviceAir.getSecurityData().getUserToken().getCloudId() == next.getId()) {
                                    if (deviceAir.getSecurityData().getUserType() == AirSecurityData.UserType.User) {
                                        DeviceStore.get().remove(context, deviceAir);
                                    }
                                    break;
                                }
                            }
                            arrayList.addAll(list);
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onError() {
                            // A failed query adds nothing. Because the saved list replaces the old
                            // one, that device's earlier pending deletions are lost until a later
                            // pass succeeds.
                            countDownLatch.countDown();
                        }
                    });
                    try {
                        // An interrupt is swallowed and the loop goes on to the next device
                        // without waiting for the reply.
                        countDownLatch.await();
                    } catch (Exception e) {
                    }
                }
                ShareStore.getInstance().setSharesToDelete(context,arrayList);
                listener.onSharesCollected(arrayList);
            }
        }).start();
    }

    /**
     * Example: with received shares 5 and 7 and id 7, share 7 is removed, the list is saved and
     * share_deleted is broadcast. Next, the first device whose user token has cloud id 7 is
     * deleted if its type is User, and the scan stops at that device either way.
     */
    public static void removeShareById(Context context,int id) {
        List<CloudShare> receivedShares = ShareStore.getInstance().getReceivedShares();
        CloudShare found = null;
        Iterator<CloudShare> it = receivedShares.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            CloudShare next = it.next();
            if (next.getId() == id) {
                found = next;
                break;
            }
        }
        if (found != null) {
            receivedShares.remove(found);
            // Removing from the returned list does not persist anything, so the setter has to save
            // it. The setter also broadcasts a store change, so listeners receive two broadcasts.
            ShareStore.getInstance().setReceivedShares(context,(ArrayList) receivedShares);
            broadcastShareDeleted(context);
        }
        for (DeviceAir device : DeviceStore.get().getDevices()) {
            if (device.getSecurityData().getUserToken() != null && device.getSecurityData().getUserToken().getCloudId() == id) {
                if (device.getSecurityData().getUserType() == AirSecurityData.UserType.User) {
                    DeviceStore.get().remove(context,device);
                    broadcastShareDeviceDeleted(context);
                    return;
                }
                return;
            }
        }
    }

    /**
     * With nothing pending for this serial, the listener is called at once on the calling thread.
     * Otherwise a worker thread does the send and calls the listener whether or not the send
     * succeeded.
     */
    public static void sendSharesToDevice(final Context context,final DeviceAir deviceAir,final CompletionListener listener) {
        final List<CloudShare> sharesToDeleteByDevice = ShareStore.getInstance().getSharesToDeleteByDevice(deviceAir.getSerial());
        if (sharesToDeleteByDevice.isEmpty()) {
            listener.onComplete();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int sentCount = 0;
                for (CloudShare next : sharesToDeleteByDevice) {
                    final CountDownLatch countDownLatch = new CountDownLatch(1);
                    // Data that does not decode is passed over without a send or a removal, so it
                    // stays pending. Example: with pending [A, B, C] and A undecodable, A is
                    // skipped, B is sent, the loop stops, and C waits for a later call.
                    byte[] data = HexUtil.decode(next.getData());
                    if (data == null) {
                        countDownLatch.countDown();
                    } else {
                        sentCount++;
                        DeviceManager.getInstance().sendUserData(context, deviceAir, data, new DeviceManager.RequestCallback<Boolean>() {
                            @Override
                            public void onError() {
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onNeedPairing() {
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onSuccess(Boolean bool) {
                                // Only a successful send clears the share and confirms the
                                // deletion; an error or a pairing request leaves it pending, so
                                // the next call picks it again.
                                ShareStore.getInstance().removeShareToDelete(context,next);
                                ShareOperations.confirmShareDeleted(deviceAir.getSerial(), next.getId());
                                countDownLatch.countDown();
                            }
                        });
                    }
                    try {
                        countDownLatch.await();
                    } catch (Exception e) {
                    }
                    // Only one share is sent to the device per call.
                    if (sentCount >= 1) {
                        break;
                    }
                }
                listener.onComplete();
            }
        }).start();
    }

    /**
     * Keeps each share from which a token can be built, attaches that token, and replaces the
     * stored received shares before the deletion pass runs. On a network error the stored shares
     * stay untouched.
     */
    public static void loadReceivedShares(final Context ctx,final SharesLoadListener listener) {
        NetworkController.get().getShares(new NetworkController.OnResultNetworkListener<List<CloudShare>>() {
            @Override
            public void onSuccess(List<CloudShare> list) {
                ArrayList arrayList = new ArrayList();
                for (CloudShare next : list) {
                    AirShareToken fromCloudShare = AirShareToken.fromCloudShare(next);
                    if (fromCloudShare != null) {
                        next.setShareToken(fromCloudShare);
                        arrayList.add(next);
                    }
                }
                ShareStore.getInstance().setReceivedShares(ctx,arrayList);
                ShareOperations.processSharesToDelete(ctx,new DeletedSharesListener() {
                    @Override
                    public void onSharesCollected(List<CloudShare> list) {
                        listener.onSharesLoaded(arrayList, list);
                    }
                });
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Unlike loadReceivedShares, the accepted shares are handed back without being saved to
     * ShareStore. A share is kept only when its token parses, the serial's device is stored
     * locally, the token type is User and the action mask is nonzero.
     */
    public static void loadSharesBySerial(final Context ctx,final int serial,final SharesLoadListener listener) {
        NetworkController.get().getSharesBySerial(serial,new NetworkController.OnResultNetworkListener<List<CloudShare>>() {
            @Override
            public void onSuccess(List<CloudShare> list) {
                ArrayList arrayList = new ArrayList();
                for (CloudShare next : list) {
                    AirShareToken fromCloudShare = AirShareToken.fromCloudShare(next);
                    DeviceAir bySerial = DeviceStore.get().getBySerial(serial);
                    if (!(fromCloudShare == null || bySerial == null)) {
                        try {
                            if (!(fromCloudShare.getActionMask() == 0 || fromCloudShare.getShareType() != AirShareToken.ShareType.User)) {
                                String str = "";
                                for (AirAction action : bySerial.getActions()) {
                                    // Bit n of the mask grants action number n. Example: mask 5
                                    // (binary 101) with actions numbered 0, 1 and 2 selects
                                    // actions 0 and 2, giving "first, third, ".
                                    if ((fromCloudShare.getActionMask() & (1 << action.getNumber())) == (1 << action.getNumber())) {
                                        str = str + (action.isNameInvalid() ? ctx.getString(R.string.devicegatedetails_not_completed) : action.getName()) + ", ";
                                    }
                                }
                                // Dropping the last two characters removes the trailing ", ". If
                                // no action bit matched, the text is empty, substring throws, the
                                // catch swallows the exception and the share is left out.
                                fromCloudShare.setActionsNames(String.format(ctx.getString(R.string.sharedetails_access), new Object[]{str.substring(0, str.length() - 2)}));
                                fromCloudShare.setCloudId(next.getId());
                                next.setShareToken(fromCloudShare);
                                arrayList.add(next);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                ShareOperations.processSharesToDelete(ctx,new DeletedSharesListener() {
                    @Override
                    public void onSharesCollected(List<CloudShare> list) {
                        listener.onSharesLoaded(arrayList, list);
                    }
                });
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }
}
