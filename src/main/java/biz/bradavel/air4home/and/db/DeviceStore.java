/*
 * Keeps the app's paired devices in a Room database behind a process-wide singleton. It also moves
 * devices from an older persistent key-value store into that database once, at start-up. Callers
 * must run init before get, which otherwise returns null. Each public read or write starts a new
 * thread for the database call and blocks the calling thread on a latch until it finishes, so
 * results come back synchronously. Each write, including each device moved during the import, then
 * sends a broadcast with INTENT_ACTION_DATA_CHANGED.
 */
package biz.bradavel.air4home.and.db;

import android.content.Context;
import android.content.Intent;

import androidx.room.Room;

import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.model.AirSystemInfo;
import biz.bradavel.air4home.and.model.ControlAction;
import biz.bradavel.air4home.and.model.ControlDevice;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.model.GateAction;
import biz.bradavel.air4home.and.model.SecurityData;
import biz.bradavel.air4home.and.model.ShareToken;
import biz.bradavel.air4home.and.model.SystemInfo;

import it.app3.android.ut.store.AndroidStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class DeviceStore {

    /**
     * Action of the broadcast sent after every add or remove; it carries no extras, so receivers
     * must query the store again.
     */
    public static final String INTENT_ACTION_DATA_CHANGED = "biz.bradavel.air4home.device_store_data_changed";
    /**
     * Key under which the older store kept its ArrayList of ControlDevice; init reads it and
     * removes it once every entry has been copied.
     */
    protected static final String OLD_STORE_KEY = "air4_devices_data_key";
    protected static final String TAG = "DeviceStore";

    /**
     * Set only by init; a second init replaces it with a new instance and a new database handle.
     */
    private static DeviceStore mInstance;

    protected AppDatabase mAppDatabase;

    private DeviceStore(Context Ctx) {
        // Built on the application context so the store does not hold on to the activity that
        // created it; the database is named devices.
        mAppDatabase = Room.databaseBuilder(Ctx.getApplicationContext(), AppDatabase.class, "devices").build();
    }

    /**
     * Init the store, cannot be gc before application exit
     *
     * @param Ctx the ctx to use to save the data
     */
    public static void init(Context Ctx) {
        // The instance is assigned before the import so that addOrUpdate can be called on it
        // inside the loop below.
        mInstance = new DeviceStore(Ctx);
        DeviceStore inst = get();

        // import old data, and delete them after
        try {
            AndroidStore store = new AndroidStore(Ctx);

            // The old store hands back whatever object was saved under the key; a null result
            // means there is nothing to import, and the old key is left alone.
            ArrayList<ControlDevice> devices = (ArrayList<ControlDevice>) store.load(OLD_STORE_KEY, AndroidStore.StoreType.Persistent);
            DeviceType type;

            if (devices != null) {
                for (ControlDevice device : devices) {
                    // Only Air4HomePro stays Pro; every other value, null included, becomes
                    // Air4HomeBasic.
                    type = (device.getDeviceType() == DeviceType.Air4HomePro ? DeviceType.Air4HomePro : DeviceType.Air4HomeBasic);
                    device.getDeviceType().ordinal();
                    DeviceAir dev = new DeviceAir(type,
                            device.getAddress(),
                            device.getSerial(),
                            device.isNeedPin(),
                            device.isNeedDate(),
                            device.getCounter(),
                            device.getName());

                    // Security data is copied field by field into the new model types; a device
                    // with no security data or no system info throws here, which ends the whole
                    // import through the catch below.
                    SecurityData sd = device.getSecurityData();
                    AirSecurityData asd = new AirSecurityData();
                    asd.setDeviceSerial(sd.getDeviceSerial());
                    asd.setKeyPair(sd.getKeyPair());
                    asd.setLastCC(sd.getLastCC());
                    asd.setLtk(sd.getLtk());
                    asd.setSessionID(sd.getSessionID());
                    asd.setSessionKey(sd.getSessionKey());
                    asd.setUserID(sd.getUserID());

                    // The share token is optional; when it is absent, the new security data gets
                    // no token.
                    if (sd.getUserToken() != null) {
                        ShareToken userToken = sd.getUserToken();
                        AirShareToken ast = new AirShareToken();
                        ast.setActionMask(userToken.getActionMask());
                        ast.setActionsNames(userToken.getActionsNames());
                        ast.setCloudId(userToken.getCloudId());
                        ast.setDayMask(userToken.getDayMask());
                        ast.setIdAdmin(userToken.getIdAdmin());

                        ast.setDurationHours(userToken.getDurationHours());

                        ast.setStartDate(userToken.getStartDate());
                        ast.setTimeMask(userToken.getTimeMask());
                        ast.setUsersMax(userToken.getUsersMax());
                        ast.setTokenId(userToken.getId());
                        ast.setTokenSerial(userToken.getSerial());
                        ast.setTokenName(userToken.getName());
                        // Admin maps to Admin and any other share type maps to User.
                        if (userToken.getShareType() == ShareToken.ShareType.Admin) {
                            ast.setShareType(AirShareToken.ShareType.Admin);
                        } else {
                            ast.setShareType(AirShareToken.ShareType.User);
                        }
                        asd.setUserToken(ast);
                    }
                    // Same mapping for the user type: anything but Admin becomes User.
                    if (sd.getUserType() == SecurityData.UserType.Admin) {
                        asd.setUserType(AirSecurityData.UserType.Admin);
                    } else {
                        asd.setUserType(AirSecurityData.UserType.User);
                    }
                    dev.setSecurityData(asd);

                    SystemInfo si = device.getSystemInfo();
                    AirSystemInfo asi = new AirSystemInfo();
                    asi.setActionsClonedMask(si.getActionsClonedMask());
                    asi.setBattery(si.getBattery());
                    asi.setDaylightSavingEnabled(si.isDaylightSavingEnabled());
                    asi.setMaxActions(si.getMaxActions());
                    asi.setProductionDate(si.getProductionDate());
                    asi.setProductionDateEpoch(si.getProductionDateEpoch());
                    asi.setVersion(si.getVersion());
                    asi.setSystemOptions(si.getSystemOptions());
                    dev.setSystemInfo(asi);

                    List<ControlAction> actions = device.getActions();
                    for (ControlAction action : actions) {
                        if (action instanceof GateAction) {
                            GateAction ga = (GateAction) action;
                            // Only GateAction entries are carried over; other ControlAction kinds
                            // are dropped, and the remote frequency is cast to int for the
                            // AirAction constructor.
                            dev.addAction(new AirAction(ga.getNumber(),
                                    ga.getAddress(),
                                    ga.getSerial(),
                                    ga.getName(),
                                    ga.getIcon(),
                                    ga.getRemoteType(),
                                    ga.getRemoteSubType(),
                                    ga.isRemoteAls(),
                                    (int) ga.getRemoteFreq(),
                                    ga.isRemoteIsFM(),
                                    ga.getOpeningTime(),
                                    ga.isCloned()));
                        }
                    }
                    // Each device is written through addOrUpdate, so one broadcast goes out per
                    // imported device, and a device with a null address is skipped without notice.
                    inst.addOrUpdate(Ctx, dev);
                }
                // Reached only if every device converted without an exception; otherwise the old
                // key stays and the next init tries the import again.
                store.remove(OLD_STORE_KEY, AndroidStore.StoreType.Persistent);
            }
        }
        catch (Exception ex) {
            // Any failure is printed and swallowed, so init does not throw from the import, and
            // devices written before the failure stay in the database.
            ex.printStackTrace();
        }
    }

    public void addOrUpdate(final Context context, final DeviceAir device) {
        // Devices without an address are ignored and trigger no broadcast.
        if (device == null || device.getAddress() == null) {
            return;
        }

        // Room rejects queries on the main thread unless told otherwise, so the insert runs on its
        // own thread while the caller waits. countDown sits in finally so the caller is released
        // even if the dao throws; that exception stays on the worker thread.
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(new Runnable() {
            public void run() {
                try {
                    mAppDatabase.dao().insert(device);
                } finally {
                    latch.countDown();
                }
            }
        }).start();
        // An interrupt ends the wait early, and the broadcast may then go out before the insert
        // has finished.
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }

        notifyDataChanged(context);
    }

    public DeviceAir getByAddress(String address) {

        // A null address returns null without touching the database.
        if (address == null) {
            return null;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        // Holds the worker's result; countDown before await makes the write to container.data
        // visible to this thread once await returns.
        final DataContainer<DeviceAir> container = new DataContainer<>();
        new Thread(new Runnable() {
            public void run() {
                try {
                    container.data = mAppDatabase.dao().getByAddress(address);
                } finally {
                    latch.countDown();
                }
            }
        }).start();
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }

        // Still null if the wait was interrupted before the query finished.
        return container.data;
    }

    public DeviceAir getBySerial(int serial) {
        final CountDownLatch latch = new CountDownLatch(1);
        final DataContainer<DeviceAir> container = new DataContainer<>();
        new Thread(new Runnable() {
            public void run() {
                try {
                    container.data = mAppDatabase.dao().getBySerial(serial);
                } finally {
                    latch.countDown();
                }
            }
        }).start();
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }

        return container.data;
    }

    /**
     * Returns the list exactly as the dao builds it; an interrupted wait yields null.
     */
    public List<DeviceAir> getDevices() {
        final CountDownLatch latch = new CountDownLatch(1);
        final DataContainer<List<DeviceAir>> container = new DataContainer<>();
        new Thread(new Runnable() {
            public void run() {
                try {
                    container.data = mAppDatabase.dao().getAll();
                } finally {
                    latch.countDown();
                }
            }
        }).start();
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }

        return container.data;
    }

    public boolean isEmpty() {
        final CountDownLatch latch = new CountDownLatch(1);
        final DataContainer<Boolean> container = new DataContainer<>();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // True only when the dao reports zero rows.
                    container.data = mAppDatabase.dao().count() == 0;
                } finally {
                    latch.countDown();
                }
            }
        }).start();
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }

        return container.data;
    }

    /**
     * With a null context the broadcast is skipped, although the database change has already
     * happened.
     */
    protected void notifyDataChanged(Context context) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(INTENT_ACTION_DATA_CHANGED);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Same null checks and blocking pattern as addOrUpdate, but the worker calls the dao delete.
     */
    public void remove(final Context context, final DeviceAir device) {
        if (device == null || device.getAddress() == null) {
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);

        new Thread(new Runnable() {
            public void run() {
                try {
                    mAppDatabase.dao().delete(device);
                } finally {
                    latch.countDown();
                }
            }
        }).start();
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }

        notifyDataChanged(context);
    }

    /**
     * Returns null until init has run.
     */
    public static DeviceStore get() {
        return mInstance;
    }

    /**
     * Inner rather than static, so each holder keeps a reference to the store; it only carries one
     * value from the worker thread back to the waiting caller.
     */
    protected class DataContainer<T> {
        T data;
    }
}
