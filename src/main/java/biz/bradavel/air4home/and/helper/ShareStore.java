/*
 * Keeps three persisted lists of cloud shares (received, pending deletion and used) in one
 * app-wide instance backed by AndroidStore. Each getter and mutator first reloads all three lists
 * from storage, so the fields reflect what was last saved. Setters and removers then write back
 * under the matching key, and most of them broadcast a data-changed intent. init has to run before
 * getInstance, which returns null until then.
 */
package biz.bradavel.air4home.and.helper;

import android.content.Context;
import android.content.Intent;

import biz.bradavel.air4home.and.model.CloudShare;

import it.app3.android.ut.store.AndroidStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareStore {
    private static ShareStore instance;
    protected ArrayList<CloudShare> receivedShares;
    protected ArrayList<CloudShare> sharesToDelete;
    protected ArrayList<CloudShare> usedShares;
    protected AndroidStore store;

    private ShareStore(Context context) {
        this.store = new AndroidStore(context);
    }

    /**
     * Appends without checking for an entry with the same id and saves without a broadcast;
     * getUsedShare then returns the earliest entry for a given id.
     */
    public void addUsedShare(Context context,CloudShare cloudShare) {
        loadData();
        this.usedShares.add(cloudShare);
        this.store.save("shares_used_data_key", this.usedShares, AndroidStore.StoreType.Persistent);
    }

    public CloudShare getReceivedShare(int shareId) {
        loadData();
        Iterator<CloudShare> it = this.receivedShares.iterator();
        while (it.hasNext()) {
            CloudShare next = it.next();
            if (next.getId() == shareId) {
                return next;
            }
        }
        return null;
    }

    /**
     * Returns the field that was just loaded; changes made to it are not stored until a setter
     * saves them, and the next loadData replaces the field.
     */
    public ArrayList<CloudShare> getReceivedShares() {
        loadData();
        return this.receivedShares;
    }

    public List<CloudShare> getSharesToDelete() {
        loadData();
        return this.sharesToDelete;
    }

    /**
     * Builds a new list, so changes the caller makes to it leave the stored pending list alone.
     */
    public List<CloudShare> getSharesToDeleteByDevice(int deviceSerial) {
        loadData();
        ArrayList arrayList = new ArrayList();
        Iterator<CloudShare> it = this.sharesToDelete.iterator();
        while (it.hasNext()) {
            CloudShare next = it.next();
            if (next.getDeviceSerial() == deviceSerial) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }

    public CloudShare getUsedShare(int shareId) {
        loadData();
        Iterator<CloudShare> it = this.usedShares.iterator();
        while (it.hasNext()) {
            CloudShare next = it.next();
            if (next.getId() == shareId) {
                return next;
            }
        }
        return null;
    }

    /**
     * Each key is loaded under its own guard, so a load that throws leaves only that field at its
     * previous value while the other two still refresh. A null result becomes an empty list that
     * is not saved.
     */
    protected void loadData() {
        try {
            this.sharesToDelete = (ArrayList) this.store.load("shares_to_delete_data_key", AndroidStore.StoreType.Persistent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.receivedShares = (ArrayList) this.store.load("shares_received_data_key", AndroidStore.StoreType.Persistent);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            this.usedShares = (ArrayList) this.store.load("shares_used_data_key", AndroidStore.StoreType.Persistent);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        this.sharesToDelete = this.sharesToDelete == null ? new ArrayList<>() : this.sharesToDelete;
        this.receivedShares = this.receivedShares == null ? new ArrayList<>() : this.receivedShares;
        this.usedShares = this.usedShares == null ? new ArrayList<>() : this.usedShares;
    }

    protected void broadcastDataChanged(Context context) {
        Intent intent = new Intent();
        intent.setAction("biz.bradavel.air4home.share_store_data_changed");
        context.sendBroadcast(intent);
    }

    public void removeReceivedShare(Context context,CloudShare cloudShare) {
        loadData();
        // List.remove drops the first element that equals the argument; if none matches, the
        // unchanged list is still saved and broadcast.
        this.receivedShares.remove(cloudShare);
        this.store.save("shares_received_data_key", this.receivedShares, AndroidStore.StoreType.Persistent);
        broadcastDataChanged(context);
    }

    public void removeShareToDelete(Context context,CloudShare cloudShare) {
        loadData();
        this.sharesToDelete.remove(cloudShare);
        this.store.save("shares_to_delete_data_key", this.sharesToDelete, AndroidStore.StoreType.Persistent);
        broadcastDataChanged(context);
    }

    /**
     * Removes every share of this device from the received and used lists and saves both lists.
     * No broadcast is sent.
     */
    public void removeSharesByDevice(int deviceSerial) {
        loadData();
        Iterator<CloudShare> it = this.receivedShares.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            CloudShare next = it.next();
            if (next.getDeviceSerial() == deviceSerial) {
                // Removing through the iterator avoids the ConcurrentModificationException that
                // removing from the list inside the loop would raise.
                it.remove();
            }
        }
        Iterator<CloudShare> it2 = this.usedShares.iterator();
        while (true) {
            if (!it2.hasNext()) {
                break;
            }
            CloudShare next = it2.next();
            if (next.getDeviceSerial() == deviceSerial) {
                it2.remove();
            }
        }
        this.store.save("shares_received_data_key", this.receivedShares, AndroidStore.StoreType.Persistent);
        this.store.save("shares_used_data_key", this.usedShares, AndroidStore.StoreType.Persistent);
    }

    public void setReceivedShares(Context context , ArrayList<CloudShare> arrayList) {
        // The caller's list object becomes the field, so later changes the caller makes to it show
        // up here but stay unsaved.
        this.receivedShares = arrayList;
        this.store.save("shares_received_data_key", arrayList, AndroidStore.StoreType.Persistent);
        broadcastDataChanged(context);
    }

    public void setSharesToDelete(Context context , ArrayList<CloudShare> arrayList) {
        this.sharesToDelete = arrayList;
        this.store.save("shares_to_delete_data_key", arrayList, AndroidStore.StoreType.Persistent);
        broadcastDataChanged(context);
    }

    public static ShareStore getInstance() {
        // Null until init has run.
        return instance;
    }

    /**
     * Calling this again replaces the instance, and the new one has no lists until its first
     * loadData.
     */
    public static void init(Context ctx) {
        instance = new ShareStore(ctx);
    }
}
