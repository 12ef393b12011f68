/*
 * Connects the app to BLE air devices and runs commands on them. A scanner reports devices in
 * range to soloListener. Each public operation starts a new thread that calls ensureConnected,
 * which blocks until the queue is connected to the requested device. The thread then enqueues one
 * or two ControlRequests, whose listeners turn the outcome into the caller's callback. Shared
 * state is the singleton instance, the current device (whose security data decrypts unsolicited
 * messages) and cloneData, which unsolicited clone events fill in and hand to cloneListener. init
 * must run before getInstance returns anything but null, and most failures disconnect so that the
 * next operation reconnects.
 */
package biz.bradavel.air4home.and;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.helper.SecurityHelper;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.model.LogAccess;
import biz.bradavel.air4home.and.model.RemoteCloneData;
import biz.bradavel.air4home.and.model.User;
import biz.bradavel.air4home.and.model.UsersData;
import biz.bradavel.air4home.and.request.DateNotSetException;
import biz.bradavel.air4home.and.request.NeedPairingException;
import biz.bradavel.air4home.and.request.PinWrongException;
import biz.bradavel.air4home.and.request.RequestUserRoleWithToken;
import biz.bradavel.air4home.and.request.TokenAlreadyUsedException;
import biz.bradavel.air4home.and.request.SetModeRequest;
import biz.bradavel.air4home.and.request.SetUserNameRequest;
import biz.bradavel.air4home.and.request.SetLockRequest;
import biz.bradavel.air4home.and.request.KeyExchangeRequest;
import biz.bradavel.air4home.and.request.SetEnabledRequest;
import biz.bradavel.air4home.and.request.SetTimestampRequest;
import biz.bradavel.air4home.and.request.SetIconRequest;
import biz.bradavel.air4home.and.request.SetActionNameRequest;
import biz.bradavel.air4home.and.request.VerifyPinRequest;
import biz.bradavel.air4home.and.request.SetCodeRequest;
import biz.bradavel.air4home.and.request.GetCounterRequest;
import biz.bradavel.air4home.and.request.GetDeviceCodeRequest;
import biz.bradavel.air4home.and.request.SetOptionRequest;
import biz.bradavel.air4home.and.request.SetTimerRequest;
import biz.bradavel.air4home.and.request.SetLightRequest;
import biz.bradavel.air4home.and.request.RegisterTokenRequest;
import biz.bradavel.air4home.and.request.GetDeviceInfoRequest;
import biz.bradavel.air4home.and.request.SetUserDataRequest;
import biz.bradavel.air4home.and.request.RemoveUserRequest;
import biz.bradavel.air4home.and.request.GetUserCountRequest;
import biz.bradavel.air4home.and.request.GetActionRequest;
import biz.bradavel.air4home.and.request.GetDateRequest;
import biz.bradavel.air4home.and.request.GetUsersRequest;
import biz.bradavel.air4home.and.request.GetLogAccessRequest;
import biz.bradavel.air4home.and.request.GetUserRequest;
import biz.bradavel.air4home.and.request.SetParamRequest;
import biz.bradavel.air4home.and.request.GetRandomChallengeRequest;
import biz.bradavel.air4home.and.request.SetDateTimeRequest;
import biz.bradavel.air4home.and.ui.MainActivity;

import ble.BleDevice;
import ble.BleManager;
import control.protocol.ControlPacket;
import control.protocol.ControlRequest;
import device.scan.DeviceScanner;
import app.lormetro.request.Request;
import app.lormetro.request.RequestQueue;
import it.cybenex.controldevicelibrary.lormetro.Tlv;
import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;
import it.cybenex.controldevicelibrary.lormetro.exception.RequestException;
import logging.Logger;
import ui.dialog.DialogHelper;
import util.HexUtil;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;

/**
 * The constructor is private, so init is the only way an instance is made; getInstance hands out
 * that one object to every caller.
 */
public class DeviceManager {
    /**
     * Created once per instance in the constructor and limited to two accepted type codes before
     * any scan starts. startDiscovery and stopDiscovery drive it, and connect also stops it
     * through stopDiscovery before each connection attempt.
     */
    protected DeviceScanner soloScanner;
    /**
     * Null until init runs. A second init replaces it with a new object, whose constructor
     * registers fresh unsolicited and disconnect listeners on the queue and builds a new scanner.
     */
    protected static  DeviceManager instance;
    /**
     * Replaced by setSoloListener and read once per scan callback; while it is null, scan events
     * are only logged.
     */
    protected SoloListener soloListener;
    /**
     * Read by the unsolicited handler on each clone event. While it is null, events still update
     * cloneData but no listener is told.
     */
    protected CloneEventListener cloneListener;
    /**
     * Set by setCurrentDevice, which every ensureConnected call runs first, so it holds the device
     * of the most recent operation. The unsolicited handler takes its security data to decrypt
     * incoming messages.
     */
    protected DeviceAir device;
    /**
     * Written by unsolicited clone events and passed to cloneListener with each one.
     * startCloneFromRemote swaps in a new object; every other path keeps writing into the same
     * instance, so a listener holding a reference sees later changes.
     */
    protected RemoteCloneData cloneData;

    protected static final String TAG = DeviceManager.class.getSimpleName();

    /**
     * The context is kept by the disconnect listener for as long as that listener stays registered
     * on the queue, and is also used once to initialise BleManager before the scanner is built.
     */
    private DeviceManager(final Context context){
        BleManager.getInstance().initialize(context);
        // Scan results go through this listener: timeouts become onSoloOutOfRange and
        // advertisements become onDeviceInRange, each only when a SoloListener is set.
        soloScanner = new DeviceScanner(new DeviceScanner.DeviceListener() {
            @Override
            public void onDeviceTimeout(String address) {
                Logger.i(TAG, "Solo out of range");
                // The field is read once into a local, so the null check and the call use the same
                // listener even if setSoloListener changes the field in between.
                SoloListener listener = soloListener;
                if(listener != null){
                    listener.onSoloOutOfRange(address);
                }
            }

            @Override
            public void onDataReceived(int type, String address, String name, int rssi, int serial, boolean needPin, boolean needDate, int counter) {
                Logger.i(TAG, "Device " + type + " " + name + " in range, rssi: " + rssi + "dBm");
                // Same single read of the field as in onDeviceTimeout, for the same reason.
                SoloListener listener = soloListener;
                if(listener != null){
                    // rssi and name swap places here, compared with onDataReceived, to match
                    // SoloListener's parameter order.
                    listener.onDeviceInRange(type, address, rssi, name, serial, needPin, needDate, counter);
                }
            }
        });
        // The list is passed to setAcceptedTypes before any scan starts, so the filter holds from
        // the first startDiscovery on.
        List<Integer> allowedTypes = new ArrayList<>();
        allowedTypes.add(49);
        allowedTypes.add(50);
        soloScanner.setAcceptedTypes(allowedTypes);
        // An empty record exists from the start, so the unsolicited handler can write into it even
        // if no clone was started through startCloneFromRemote.
        cloneData = new RemoteCloneData();

        // Each unsolicited TLV from the queue is decrypted with the current device's security data
        // and parsed, and only clone events go further. The payload bytes fill cloneData, then the
        // event byte picks which RemoteCloneEvent reaches cloneListener.
        RequestQueue.getInstance().setUnsolicitedListener(new RequestQueue.UnsolicitedTlvListener() {
            @Override
            public void onUnsolicitedTlv(Tlv tlv) {
                try{
                    // getDevice returns whatever the last ensureConnected or setCurrentDevice
                    // stored. If that is null, this line throws and the outer catch drops the
                    // message.
                    AirSecurityData info =  getDevice().getSecurityData();
                    // The decrypted bytes are parsed into a ControlPacket, whose message id and
                    // value array decide the rest of this handler.
                    ControlPacket packet = ControlPacket.parse(SecurityHelper.getInstance().decryptMessage(tlv.getValue(), info));
                    // only message id 80 carries remote clone events
                    if(packet.getMessageId() != 80){
                        return;
                    }
                    // The first payload byte is the event code. An empty value array throws here,
                    // and the outer catch drops the message before cloneData changes.
                    byte eventType = (byte)(packet.getValue()[0] & 0xFF);
                    // A one-byte payload carries only the event, so cloneData keeps the values
                    // left by an earlier event or session, and isAls and isManualMem are not
                    // recalculated.
                    if(packet.getValue().length > 1){
                        try{
                            // Bytes 1 to 4 are kept as Java bytes, so values above 127 are stored
                            // as negatives. The comparison type == 27 further down works on these
                            // stored values.
                            cloneData.type = (byte)(packet.getValue()[1] & 0xFF);
                            cloneData.subType = (byte)(packet.getValue()[2] & 0xFF);
                            cloneData.band = (byte)(packet.getValue()[3] & 0xFF);
                            cloneData.bandCh = (byte)(packet.getValue()[4] & 0xFF);
                            // Bytes 5 to 8 form a little-endian integer. For bytes 0x20 0x4E 0x00
                            // 0x00, hexv is 0x4E20 = 20000, and the division below stores 200.0 as
                            // the frequency.
                            int hexv = (packet.getValue()[5] & 0xFF) |
                                    ((packet.getValue()[6] & 0xFF) << 8) |
                                    ((packet.getValue()[7] & 0xFF) << 16) |
                                    ((packet.getValue()[8] & 0xFF) << 24);
                            double frequency = (double)hexv;
                            frequency = frequency / 100.0;
                            cloneData.frequency = frequency;
                            // isFM is true only when byte 9 equals 1; any other value gives false.
                            cloneData.isFM = (int)(packet.getValue()[9]&0xFF) == 1;
                            // Both flags come from the event byte of this same message. An event 2
                            // that carries data gives isAls true and isManualMem false, and an
                            // event 3 gives the reverse.
                            cloneData.isAls = eventType == 2;
                            cloneData.isManualMem = eventType == 3;
                            Logger.i(TAG, "Remote data: " + cloneData.toString());
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    // Event codes with no case here, such as 0 or 8, still change cloneData above
                    // but reach no listener.
                    switch(eventType){
                        case 1:
                            Logger.i(TAG, "Clone ended");
                            if(cloneListener != null){ cloneListener.onRemoteCloneEvent(RemoteCloneEvent.CloneEnded, cloneData); }
                            break;
                        // The type and subType tested here are the ones just parsed, or the stored
                        // ones when this message had only the event byte.
                        case 3:
                            // type 27 / subtype 0 (type G) ends the clone without manual memorization
                            if(cloneData.type == 27 && cloneData.subType == 0) {
                                Logger.i(TAG, "Clone ended Acme type G");
                                if (cloneListener != null) {
                                    cloneListener.onRemoteCloneEvent(RemoteCloneEvent.CloneEnded, cloneData);
                                }
                            }else {
                                Logger.i(TAG, "Need manual memorization");
                                if (cloneListener != null) {
                                    cloneListener.onRemoteCloneEvent(RemoteCloneEvent.NeedManualMem, cloneData);
                                }
                            }
                            break;
                        case 5:
                            Logger.i(TAG, "Need source HCS");
                            // The flag is set on the shared record before the listener runs. It
                            // stays set for later events until startCloneFromRemote replaces
                            // cloneData.
                            cloneData.isHcsSource = true;
                            if(cloneListener != null){ cloneListener.onRemoteCloneEvent(RemoteCloneEvent.NeedSourceHCS, cloneData); }
                            break;
                        case 6:
                            Logger.i(TAG, "Need source Faac");
                            if(cloneListener != null){ cloneListener.onRemoteCloneEvent(RemoteCloneEvent.NeedSourceFAAC, cloneData); }
                            break;
                        case 9:
                            Logger.i(TAG, "Clone timeout");
                            if(cloneListener != null){ cloneListener.onRemoteCloneEvent(RemoteCloneEvent.Timeout, cloneData); }
                            break;
                        case 10:
                            Logger.i(TAG, "Clone error");
                            if(cloneListener != null){ cloneListener.onRemoteCloneEvent(RemoteCloneEvent.Error, cloneData); }
                            break;

                        // Events 2 and 4 bracket the step reported by the isAls flag set above: 2
                        // asks for it and 4 reports it finished.
                        case 2:
                            Logger.i(TAG, "Need ALS");
                            if(cloneListener != null){ cloneListener.onRemoteCloneEvent(RemoteCloneEvent.NeedALS, cloneData); }
                            break;
                        case 4:
                            Logger.i(TAG, "ALS ended");
                            if(cloneListener != null){ cloneListener.onRemoteCloneEvent(RemoteCloneEvent.ALSEnded, cloneData); }
                            break;

                        case 7:
                            Logger.i(TAG, "Need press again");
                            if(cloneListener != null){ cloneListener.onRemoteCloneEvent(RemoteCloneEvent.NeedPressAgain, cloneData); }
                            break;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Each disconnect the queue reports becomes a broadcast with a fixed action, sent through
        // the constructor's context. Receivers registered for that action learn of it without
        // holding a reference to this manager.
        RequestQueue.getInstance().setDisconnectListener(new RequestQueue.DisconnectListener() {
            @Override
            public void onDisconnected() {
                Intent intent = new Intent();
                intent.setAction("biz.bradavel.air4home.device_disconnected");
                context.sendBroadcast(intent);
            }
        });
    }

    /**
     * Calls RequestQueue.getInstance first so the queue exists before the constructor registers
     * its listeners on it, then builds and stores the singleton. Calling init again makes a new
     * scanner and overwrites the queue listeners.
     */
    public static void init(final Context context){
        RequestQueue.getInstance();
        instance = new DeviceManager(context);
    }

    /**
     * Runs on a new thread because ensureConnected blocks until the connection attempt ends.
     * Unlike the other operations, its error listener does not disconnect, so the link stays up
     * after a failure. A NeedPairingException parse failure becomes onNeedPairing, and every other
     * failure becomes onError.
     */
    public void sendUserData(final Context context, final DeviceAir device, final byte[] bytes, final RequestCallback<Boolean> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // False covers a failed connection and any exception inside ensureConnected,
                    // including a null device, so the callback gets onError in all of these cases.
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }

                    ControlRequest<Boolean> request = new SetUserDataRequest(bytes);
                    // Request failures and timeouts report onError without calling disconnect,
                    // leaving the connection for the next operation to reuse.
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            if(exception instanceof  NeedPairingException){
                                callback.onNeedPairing();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean ok, byte flag) {
                            callback.onSuccess(ok);
                        }
                    });
                    // This thread ends after enqueue, and the outcome reaches the callback only
                    // through the listeners set above.
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Drops the queue's connection whichever device it belongs to. The error paths call it so that
     * the next operation goes through a full connect in ensureConnected.
     */
    public void disconnect(){
        RequestQueue.getInstance().disconnect();
    }

    /**
     * Sends SetModeRequest for the action. Each failure disconnects before it is reported, and a
     * response passes the device's ok flag to onSuccess unchanged.
     */
    public void verifyScannerSecondStep(final Context context, final DeviceAir device, final int actionIndex, final RequestCallback<Boolean> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    ControlRequest<Boolean> request = new SetModeRequest(actionIndex);
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            // The link is closed before the callback runs, so an operation started
                            // from the callback reconnects first.
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            if(exception instanceof NeedPairingException){
                                callback.onNeedPairing();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean ok, byte result) {
                            callback.onSuccess(ok);
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Same flow as verifyScannerSecondStep, with a SetLockRequest built from the action index.
     * Failures disconnect, and the ok flag goes to onSuccess.
     */
    public void startAls(final Context context, final DeviceAir device, final int actionIndex, final RequestCallback<Boolean> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }

                    ControlRequest<Boolean> request = new SetLockRequest(actionIndex);
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            if(exception instanceof NeedPairingException){
                                callback.onNeedPairing();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean ok, byte result) {
                            callback.onSuccess(ok);
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Sends SetTimerRequest for the action. It uses TimedResultCallback, so a reply with status 7
     * is reported as onDateNotSet instead of a result. Any other status passes ok to onSuccess,
     * whether true or false.
     */
    public void registerSource(final Context context, final DeviceAir device, final int actionIndex, final TimedResultCallback<Boolean> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    ControlRequest<Boolean> request = new SetTimerRequest(actionIndex);
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            if(exception instanceof NeedPairingException){
                                callback.onNeedPairing();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean ok, byte result) {
                            // status 7: the device has no date set
                            if(result == 7){
                                Logger.i(TAG, "date not set on device");
                                callback.onDateNotSet();
                            }else {
                                callback.onSuccess(ok);
                            }
                        }
                    });
                    // The request goes onto the shared queue, so it runs after anything already
                    // queued for the same connection.
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Sends SetUserNameRequest with the user id and name. Errors follow the common pattern:
     * disconnect, then onNeedPairing for a NeedPairingException parse failure and onError for
     * everything else.
     */
    public void setUserName(final Context context, final DeviceAir device, final int userId, final String name, final RequestCallback<Boolean> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    ControlRequest<Boolean> request = new SetUserNameRequest(userId, name);
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            if(exception instanceof NeedPairingException){
                                callback.onNeedPairing();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean ok, byte result) {
                            callback.onSuccess(true);
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }


    /**
     * Takes effect at the next scan callback, since each callback reads the field again; null
     * stops scan events from leaving this class.
     */
    public void setSoloListener(SoloListener listener){
        this.soloListener = listener;
    }

    /**
     * The unsolicited handler reads this field on each clone event; null leaves events logged and
     * stored in cloneData only.
     */
    public void setCloneListener(CloneEventListener listener){
        this.cloneListener = listener;
    }

    /**
     * Reads the device's user list with one GetUsersRequest. Unlike deleteUser, a successful reply
     * leaves the connection open.
     */
    public void requestUsers(final Context context, final DeviceAir device, final RequestCallback<UsersData> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    ControlRequest<UsersData> request = new GetUsersRequest();
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            if(exception instanceof  NeedPairingException){
                                callback.onNeedPairing();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<UsersData>() {
                        @Override
                        public void onResponse(UsersData usersData, byte flag) {
                            callback.onSuccess(usersData);
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * start is passed unchanged to GetLogAccessRequest, and the parsed LogAccess goes to onSuccess
     * without further processing.
     */
    public void requestLogAccess(final Context context, final DeviceAir device, final int start, final RequestCallback<LogAccess> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }

                    ControlRequest<LogAccess> request = new GetLogAccessRequest(start);
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            if(exception instanceof  NeedPairingException){
                                callback.onNeedPairing();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<LogAccess>() {
                        @Override
                        public void onResponse(LogAccess log, byte flag) {
                            callback.onSuccess(log);
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Runs SystemInfoTask on a new thread with this manager, the context, the device and the
     * callback.
     */
    public void requestDeviceInfo(final Context context, final DeviceAir device, final RequestCallback<DeviceAir> callback){
        new Thread(new SystemInfoTask(this, context, device, callback)).start();
    }

    /**
     * Runs IdenticalCloneTask on a new thread with this manager and the action index. The shared
     * cloneData is left as it is.
     */
    public void startIdenticalClone(Context context, DeviceAir device, int actionIndex, RequestCallback<Boolean> callback){
        new Thread(new IdenticalCloneTask(this, context, device, callback, actionIndex)).start();
    }

    /**
     * cloneData is replaced before the clone starts, so flags from an earlier session, such as
     * isHcsSource, do not leak into this one. startIdenticalClone keeps the old object.
     */
    public void startCloneFromRemote(Context context, DeviceAir device, int actionIndex, RequestCallback<Boolean> callback){
        cloneData = new RemoteCloneData();
        // Clone progress reported later by the device arrives as unsolicited messages and goes to
        // cloneListener with the fresh cloneData, not to callback.
        new Thread(new CloneActionTask(this, context, device, callback, actionIndex)).start();
    }

    /**
     * Runs ClearActionTask on a new thread with this manager and the action index.
     */
    public void clearAction(Context context, DeviceAir device, int actionIndex, RequestCallback<Boolean> callback){
        new Thread(new ClearActionTask(this, context, device, callback, actionIndex)).start();
    }

    /**
     * Reads the device clock with GetDateRequest. The parsed DateTime goes to onSuccess as is, and
     * errors disconnect before being reported.
     */
    public void requestDeviceTime(final Context context, final DeviceAir device, final RequestCallback<DateTime> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    ControlRequest<DateTime> dateRequest = new GetDateRequest();
                    dateRequest.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            if(exception instanceof  NeedPairingException){
                                callback.onNeedPairing();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });

                    dateRequest.setResponseListener(new ControlRequest.ResponseListener<DateTime>() {
                        @Override
                        public void onResponse(DateTime date, byte result) {
                            callback.onSuccess(date);
                        }
                    });
                    RequestQueue.getInstance().enqueue(dateRequest);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Starts the scanner, whose results reach soloListener through the callbacks built in the
     * constructor. connect stops it again before each connection.
     */
    public void startDiscovery(){
        Logger.i(TAG, "starting discovery now");
        soloScanner.start();
    }

    /**
     * connect calls this before each connection attempt, including when the queue is already
     * connected.
     */
    public void stopDiscovery(){
        Logger.i(TAG, "stopping discovery");
        soloScanner.stop();
    }

    /**
     * Makes two requests on one connection. GetRandomChallengeRequest returns random bytes; the
     * key derived from them and pin is then sent with userId in GetDeviceCodeRequest, and the
     * Integer reply goes to onSuccess. Any failure in either step disconnects and calls onError.
     */
    public void promoteToAdmin(final Context context, final DeviceAir device, final int pin, final int userId, final ValueCallback<Integer> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    // The first request must finish before the second can be built, because the
                    // second carries data derived from its reply; that is why the second request
                    // is created and enqueued inside this response listener.
                    ControlRequest<byte[]> request = new GetRandomChallengeRequest();
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<byte[]>() {
                        @Override
                        public void onResponse(byte[] random, byte status) {
                            Logger.i(TAG, "random: " + HexUtil.toHex(random));
                            // The key is derived from this fresh random and from pin, so this
                            // step can only happen after the challenge response arrives.
                            byte[] data = SecurityHelper.getInstance().derivePinKey(random, pin);
                            Logger.i(TAG, "data: " + HexUtil.toHex(data));
                            // userId is passed to the device with the derived data. Every parse
                            // failure in either step maps to onError, because ValueCallback has no
                            // pairing case.
                            ControlRequest<Integer> request2 = new GetDeviceCodeRequest(data, userId);
                            request2.setErrorListener(new ControlRequest.ErrorListener() {
                                @Override
                                public void onRequestFailed(Request request, RequestException exception) {
                                    disconnect();
                                    callback.onError();
                                }

                                @Override
                                public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                                    disconnect();
                                    callback.onError();
                                }

                                @Override
                                public void onTimeout(Request request) {
                                    disconnect();
                                    callback.onError();
                                }
                            });
                            request2.setResponseListener(new ControlRequest.ResponseListener<Integer>() {
                                @Override
                                public void onResponse(Integer mode, byte result) {
                                    callback.onSuccess(mode);
                                }
                            });
                            // Enqueued from the first request's listener, so it can only run once
                            // the challenge has been answered.
                            RequestQueue.getInstance().enqueue(request2);
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }


    /**
     * Same challenge-then-proof flow as promoteToAdmin, but the derived data goes to
     * VerifyPinRequest with no user id. Only the second step tells a wrong pin apart from other
     * errors, and every pairing problem becomes onError because PinCallback has no pairing case.
     */
    public void requestPinChallenge(final Context context, final DeviceAir device, final int pin, final PinCallback<Integer> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    ControlRequest<byte[]> request = new GetRandomChallengeRequest();
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<byte[]>() {
                        @Override
                        public void onResponse(byte[] random, byte result) {
                            Logger.i(TAG, "random: " + HexUtil.toHex(random));
                            byte[] data = SecurityHelper.getInstance().derivePinKey(random, pin);
                            Logger.i(TAG, "data: " + HexUtil.toHex(data));
                            ControlRequest<Integer> request2 = new VerifyPinRequest(data);
                            request2.setErrorListener(new ControlRequest.ErrorListener() {
                                @Override
                                public void onRequestFailed(Request request, RequestException exception) {
                                    disconnect();
                                    callback.onError();
                                }

                                @Override
                                public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                                    disconnect();
                                    // A PinWrongException gets its own callback; every other parse
                                    // failure in this step is reported as onError.
                                    if(exception instanceof PinWrongException){
                                        callback.onPinWrong();
                                    }else{
                                        callback.onError();
                                    }
                                }

                                @Override
                                public void onTimeout(Request request) {
                                    disconnect();
                                    callback.onError();
                                }
                            });
                            request2.setResponseListener(new ControlRequest.ResponseListener<Integer>() {
                                @Override
                                public void onResponse(Integer mode, byte result) {
                                    callback.onSuccess(mode);
                                }
                            });
                            RequestQueue.getInstance().enqueue(request2);
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Removes the user with RemoveUserRequest. Unlike the read operations, it also disconnects on
     * success, so the next operation opens a new connection.
     */
    public void deleteUser(final Context context, final DeviceAir device, final int userId, final RequestCallback<Boolean> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    ControlRequest<Boolean> request = new RemoveUserRequest(userId);
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            if(exception instanceof  NeedPairingException){
                                callback.onNeedPairing();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean mode, byte flag) {
                            // The link is closed before the callback runs, so a callback that
                            // starts another operation goes through a fresh connect in
                            // ensureConnected.
                            disconnect();
                            callback.onSuccess(mode);
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Sends the token with RequestUserRoleWithToken. On success the returned user id goes to
     * onSuccess; on a parse failure the exception type is mapped to one of the specific
     * UserRoleCallback cases.
     */
    public void requestUserRole(final Context context, final DeviceAir device, final byte[] tokenData, final UserRoleCallback<Integer> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    ControlRequest<Integer> request = new RequestUserRoleWithToken(tokenData);
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            // Checks run in order and the first matching exception type wins.
                            // Anything unmatched, including a NeedPairingException, ends in
                            // onError.
                            if(exception instanceof TokenAlreadyUsedException){
                                callback.onTokenAlreadyUsed();
                            } else if(exception instanceof DateNotSetException){
                                callback.onDateNotSet();
                            } else if(exception instanceof RequestUserRoleWithToken.MaxAdminsReachedException){
                                callback.onMaxAdminsReached();
                            } else if(exception instanceof RequestUserRoleWithToken.MaxUsersReachedException){
                                callback.onMaxUsersReached();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<Integer>() {
                        @Override
                        public void onResponse(Integer userId, byte flag) {
                            Logger.i(TAG, "userId: " + userId);
                            callback.onSuccess(userId);
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Same shape as requestUserRole, but sends RegisterTokenRequest. A NeedPairingException maps
     * to onNeedPairing here, while the max-admins and max-users callbacks are not used by this
     * method.
     */
    public void requestUserIdByToken(final Context context, final DeviceAir device, final byte[] tokenData, final UserRoleCallback<Integer> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    ControlRequest<Integer> request = new RegisterTokenRequest(tokenData);
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            if(exception instanceof NeedPairingException){
                                callback.onNeedPairing();
                            }else if(exception instanceof TokenAlreadyUsedException){
                                callback.onTokenAlreadyUsed();
                            }else if(exception instanceof DateNotSetException){
                                callback.onDateNotSet();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<Integer>() {
                        @Override
                        public void onResponse(Integer userId, byte flag) {
                            Logger.i(TAG, "userId: " + userId);
                            callback.onSuccess(userId);
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Fetches one user by id with GetUserRequest. The parsed User goes to onSuccess as is, and
     * errors disconnect first.
     */
    public void requestUser(final Context context, final DeviceAir device, final int userId, final RequestCallback<User> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    ControlRequest<User> request = new GetUserRequest(userId);
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            if(exception instanceof NeedPairingException){
                                callback.onNeedPairing();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<User>() {
                        @Override
                        public void onResponse(User user, byte flag) {
                            callback.onSuccess(user);
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }


    /**
     * Reads the user count with GetUserCountRequest and passes the Integer to onSuccess. Failures
     * follow the common disconnect-then-report pattern.
     */
    public void requestUsersCount(final Context context, final DeviceAir device, final RequestCallback<Integer> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    ControlRequest<Integer> request = new GetUserCountRequest();
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            if(exception instanceof  NeedPairingException){
                                callback.onNeedPairing();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<Integer>() {
                        @Override
                        public void onResponse(Integer count, byte flag) {
                            callback.onSuccess(count);
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Blocks the calling thread until GetActionRequest finishes, and returns true only if a
     * response arrived. It does not call ensureConnected, so the connection must already be open.
     * On success the values read are copied into action field by field, so the caller's object is
     * updated in place.
     */
    protected boolean syncAction(final AirAction action){
        // Starts false, so an error, a timeout or an interrupted await all make the method return
        // false.
        final AtomicBoolean wait = new AtomicBoolean();
        try{
            final CountDownLatch latch = new CountDownLatch(1);
            ControlRequest<AirAction> request = new GetActionRequest(
                    action.getAddress(),action.getSerial(), action.getNumber()
            );
            request.setErrorListener(new ControlRequest.ErrorListener() {
                @Override
                public void onRequestFailed(Request request, RequestException exception) {
                    wait.set(false);
                    latch.countDown();
                }

                @Override
                public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                    wait.set(false);
                    latch.countDown();
                }

                @Override
                public void onTimeout(Request request) {
                    wait.set(false);
                    latch.countDown();
                }
            });
            request.setResponseListener(new ControlRequest.ResponseListener<AirAction>() {
                @Override
                public void onResponse(AirAction r, byte flag) {
                    // Only the fields listed here are overwritten. Address, serial and number,
                    // which built the request, keep their values.
                    action.setCloned(r.isCloned());
                    action.setName(r.getName());
                    action.setRemoteType(r.getRemoteType());
                    action.setRemoteFreq(r.getRemoteFreq());
                    action.setRemoteAls(r.isRemoteAls());
                    action.setRemoteSubType(r.getRemoteSubType());
                    action.setRemoteIsFM(r.isRemoteIsFM());
                    action.setIcon(r.getIcon());
                    action.setOpeningTime(r.getOpeningTime());
                    wait.set(true);
                    latch.countDown();
                }
            });
            RequestQueue.getInstance().enqueue(request);
            // The wait has no timeout: it ends only when one of the four listener methods counts
            // down or the thread is interrupted.
            latch.await();
        }catch (Exception e){
            e.printStackTrace();
        }
        return wait.get();
    }

    /**
     * Sends GetCounterRequest for the action and reports the result through OpenGateCallback.
     * Failures disconnect before onNeedPairing or onError, and a successful reply passes the
     * counter and battery read by the request.
     */
    public void openGate(final Context context, final DeviceAir device, final int actionIndex, final OpenGateCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    // Declared with its concrete type so that the response listener can call
                    // getInfo for the counter and battery, which the generic ControlRequest type
                    // does not offer.
                    final GetCounterRequest request = new GetCounterRequest(actionIndex);
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            if(exception instanceof NeedPairingException){
                                callback.onNeedPairing();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean ok, byte result) {
                            // Status 7 is checked before ok, so a date-not-set reply never reaches
                            // onSuccess. When ok is false with any other status, onError is
                            // called.
                            if(result == 7){
                                Logger.i(TAG, "date not set on device");
                                callback.onDateNotSet();
                            }else if(ok) {
                                // counter goes to onSuccess's first argument and battery to its
                                // second.
                                callback.onSuccess(request.getInfo().counter, request.getInfo().battery);
                            }else {
                                callback.onError();
                            }
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Reports through the same OpenGateCallback cases as openGate. Status 7 gives onDateNotSet, ok
     * gives onSuccess with the counter and battery, and anything else gives onError.
     */
    public void openGateWithTimeout(final Context context, final DeviceAir device, final int actionIndex, final long timeout, final OpenGateCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    // Same as openGate, except that timeout is sent as well.
                    final GetCounterRequest request = new GetCounterRequest(actionIndex, timeout);
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            if(exception instanceof NeedPairingException){
                                callback.onNeedPairing();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean ok, byte result) {
                            // Status 7 is checked before ok, so a reply with ok true and status 7
                            // still ends in onDateNotSet.
                            if(result == 7){
                                Logger.i(TAG, "date not set on device");
                                callback.onDateNotSet();
                            }else if(ok) {
                                callback.onSuccess(request.getInfo().counter, request.getInfo().battery);
                            }else {
                                callback.onError();
                            }
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Overload that passes time to SetTimerRequest. Its error mapping and status-7 handling are
     * the same as in the registerSource without a time.
     */
    public void registerSource(final Context context, final DeviceAir device, final int actionIndex, final long time, final TimedResultCallback<Boolean> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    ControlRequest<Boolean> request = new SetTimerRequest(actionIndex, time);
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            if(exception instanceof NeedPairingException){
                                callback.onNeedPairing();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean ok, byte result) {
                            // Status 7 is handled as in the registerSource without a time.
                            if(result == 7){
                                Logger.i(TAG, "date not set on device");
                                callback.onDateNotSet();
                            }else {
                                callback.onSuccess(ok);
                            }
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Runs DaylightSavingTask on a new thread with this manager and the enabled flag.
     */
    public void setDaylightSaving(Context context, DeviceAir device, boolean enabled, RequestCallback<Boolean> callback){
        new Thread(new DaylightSavingTask(this, context, device, callback, enabled)).start();
    }

    /**
     * Sends SetDateTimeRequest with the given DateTime. Errors disconnect, then map a
     * NeedPairingException to onNeedPairing and everything else to onError.
     */
    public void setDeviceDateTime(final Context context, final DeviceAir device, final DateTime dateTime, final RequestCallback<Boolean> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    ControlRequest<Boolean> request = new SetDateTimeRequest(dateTime);
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            if(exception instanceof  NeedPairingException){
                                callback.onNeedPairing();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean ok, byte flag) {
                            callback.onSuccess(true);
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Two-step flow like promoteToAdmin, but the random bytes come from
     * GetDeviceInfoRequest(userId) and the derived data goes to SetCodeRequest. A
     * NeedPairingException is recognised only in the first step; any failure in the second step is
     * onError.
     */
    public void deleteAdmin(final Context context, final DeviceAir device, final int userId, final int pin, final RequestCallback<Boolean> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    // GetDeviceInfoRequest(userId) supplies the random bytes here. userId is sent
                    // again in SetCodeRequest, while pin only feeds the key derivation.
                    ControlRequest<byte[]> request = new GetDeviceInfoRequest(userId);
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            if(exception instanceof  NeedPairingException){
                                callback.onNeedPairing();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<byte[]>() {
                        @Override
                        public void onResponse(byte[] random, byte result) {
                            Logger.i(TAG, "random: " + HexUtil.toHex(random));
                            byte[] data = SecurityHelper.getInstance().derivePinKey(random, pin);
                            Logger.i(TAG, "data: " + HexUtil.toHex(data));
                            ControlRequest<Boolean> request2 = new SetCodeRequest(data, userId);
                            request2.setErrorListener(new ControlRequest.ErrorListener() {
                                @Override
                                public void onRequestFailed(Request request, RequestException exception) {
                                    disconnect();
                                    callback.onError();
                                }

                                @Override
                                public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                                    disconnect();
                                    callback.onError();
                                }

                                @Override
                                public void onTimeout(Request request) {
                                    disconnect();
                                    callback.onError();
                                }
                            });
                            request2.setResponseListener(new ControlRequest.ResponseListener<Boolean>() {
                                @Override
                                public void onResponse(Boolean ok, byte result) {
                                    callback.onSuccess(ok);
                                }
                            });
                            // Enqueued inside the first listener, so SetCodeRequest is only sent
                            // after the random bytes have arrived.
                            RequestQueue.getInstance().enqueue(request2);
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Runs RenameDeviceTask on a new thread with this manager and the new name.
     */
    public void setDeviceName(Context context, DeviceAir device, String name, RequestCallback<Boolean> callback){
        new Thread(new RenameDeviceTask(this, context, device, callback, name)).start();
    }

    /**
     * Runs SetIconTask, which also updates and saves the local device record once the device
     * replies.
     */
    public void setActionIcon(Context context, DeviceAir device, int actionIndex, int iconId, RequestCallback<Boolean> callback){
        new Thread(new SetIconTask(this, context, device, callback, actionIndex, iconId)).start();
    }

    /**
     * Sends SetTimestampRequest with cmd and value as given. Every parse failure, including a
     * NeedPairingException, ends in onError, so this method does not use onNeedPairing.
     */
    public void setMasterPin(final Context context, final DeviceAir device, final int cmd, final int value, final RequestCallback<Boolean> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    ControlRequest<Boolean> request = new SetTimestampRequest(cmd, value);
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean ok, byte result) {
                            callback.onSuccess(ok);
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Runs SetActionNameTask, which updates and saves the local action name once the device
     * replies.
     */
    public void setActionName(final Context context, final DeviceAir device, final int actionIndex, final String name, final RequestCallback<Boolean> callback){
        new Thread(new SetActionNameTask(this, context, device, callback, actionIndex, name)).start();
    }

    /**
     * Sends SetLightRequest for the action. This manager keeps no state between this call and
     * verifyScannerSecondStep, so the caller decides the order of the two steps.
     */
    public void verifyScannerFirstStep(final Context context, final DeviceAir device, final int actionIndex, final RequestCallback<Boolean> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    ControlRequest<Boolean> request = new SetLightRequest(actionIndex);
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            if(exception instanceof NeedPairingException){
                                callback.onNeedPairing();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean ok, byte result) {
                            callback.onSuccess(ok);
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Sends SetEnabledRequest for the action. The device's ok flag goes to onSuccess, and errors
     * follow the common disconnect-then-report pattern.
     */
    public void startScanner(final Context context, final DeviceAir device, final int actionIndex, final RequestCallback<Boolean> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    ControlRequest<Boolean> request = new SetEnabledRequest(actionIndex);
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            if(exception instanceof NeedPairingException){
                                callback.onNeedPairing();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean ok, byte result) {
                            callback.onSuccess(ok);
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Sends SetOptionRequest for the action. The callback reports only whether the device accepted
     * it; later clone events, if any, arrive through cloneListener.
     */
    public void continueClone(final Context context, final DeviceAir device, final int actionIndex, final RequestCallback<Boolean> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    ControlRequest<Boolean> request = new SetOptionRequest(actionIndex);
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            if(exception instanceof NeedPairingException){
                                callback.onNeedPairing();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean ok, byte result) {
                            callback.onSuccess(ok);
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Sends SetParamRequest for the action, with the same error mapping as the other
     * single-request operations.
     */
    public void undoScannerStep(final Context context, final DeviceAir device, final int actionIndex, final RequestCallback<Boolean> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    ControlRequest<Boolean> request = new SetParamRequest(actionIndex);
                    request.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            if(exception instanceof NeedPairingException){
                                callback.onNeedPairing();
                            }else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });
                    request.setResponseListener(new ControlRequest.ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean ok, byte result) {
                            callback.onSuccess(ok);
                        }
                    });
                    RequestQueue.getInstance().enqueue(request);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Stops discovery, then reports onConnected at once if the queue is already connected, without
     * checking which device it is connected to; ensureConnected covers that by disconnecting from
     * a different address first. Otherwise the queue connects to a new BleDevice for the address,
     * and a failure is reported as onDisconnected.
     */
    public void connect(final Context context, String address, final ConnectionCallback callback){
        Logger.i(TAG, "connect");
        stopDiscovery();
        if(RequestQueue.getInstance().isConnected()){
            Logger.i(TAG, "already connected");
            callback.onConnected();
            return;
        }

        // A new BleDevice is built from the address on each attempt, so no state is kept from
        // earlier connections.
        BleDevice device = new BleDevice(address);
        RequestQueue.getInstance().connect(context, device, new RequestQueue.ConnectResultListener() {
            @Override
            public void onFailure() {
                callback.onDisconnected();
            }

            @Override
            public void onConnected() {
                callback.onConnected();
            }
        });
    }

    /**
     * Stores the device whose security data the unsolicited handler uses for decryption. Null is
     * accepted, and later unsolicited messages then fail and are dropped.
     */
    public void setCurrentDevice(DeviceAir device){
        if(device != null && (device.getSecurityData() != null) &&
                (device.getSecurityData().getLastCC() > device.getSecurityData().getLastCC())){

            Logger.w(TAG, "set current device with wrong cc");
        }
        this.device = device;
    }

    /**
     * Records device as current, drops any connection to a different address, and connects if
     * needed, blocking until the attempt ends. It returns true at once when already connected to
     * the same address. Any exception, including one from a null device, is printed and gives
     * false.
     */
    protected boolean ensureConnected(final Context context, final DeviceAir device){
        final AtomicBoolean wait = new AtomicBoolean();
        try{
            setCurrentDevice(device);
            final CountDownLatch latch = new CountDownLatch(1);
            // a connection to another device is dropped first
            if(RequestQueue.getInstance().isConnected()){
                String address  = RequestQueue.getInstance().getAddress();
                // The comparison ignores case, so the upper- and lower-case forms of one address
                // count as the same device.
                if(!device.getAddress().equalsIgnoreCase(address)){
                    RequestQueue.getInstance().disconnect();
                }
            }
            if(!RequestQueue.getInstance().isConnected()) {
                connect(context, device.getAddress(), new ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        wait.set(true);
                        latch.countDown();
                    }

                    @Override
                    public void onDisconnected() {
                        // The queue is reset after a failed attempt, so the next call starts with
                        // a new connect.
                        disconnect();
                        wait.set(false);
                        latch.countDown();
                    }
                });
            }else{
                wait.set(true);
                latch.countDown();
            }
            // When already connected, the latch is already at zero and this returns at once.
            // Otherwise it waits, with no timeout, for connect to report either outcome.
            latch.await();
        }catch(Exception e){
            e.printStackTrace();
        }
        return wait.get();
    }

    /**
     * Generates a key pair, sends its encoded public key with KeyExchangeRequest, and combines the
     * device's public key with the private key through ECDH; deriveKey16 turns the shared secret
     * into the ltk. The resulting AirSecurityData is only handed to onSuccess and is not stored
     * here. The connection stays open on success.
     */
    public void exchangeKeys(final Context context, final DeviceAir device,  final ValueCallback<AirSecurityData> callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(!ensureConnected(context, device)){
                        callback.onError();
                        return;
                    }
                    // A new pair is made on each call, so every exchange uses a different private
                    // key even for the same device.
                    final KeyPair kp = SecurityHelper.getInstance().generateKeyPair();
                    final PrivateKey privateKey = kp.getPrivate();
                    final PublicKey publicKey = kp.getPublic();
                    final byte[] pub65 = SecurityHelper.getInstance().encodePublicKey((ECPublicKey)publicKey);
                    Logger.i(TAG, "App DH publickey no zeros: " + HexUtil.toHex(pub65));

                    ControlRequest<byte[]> keyRequest = new KeyExchangeRequest(pub65);
                    keyRequest.setErrorListener(new ControlRequest.ErrorListener() {
                        @Override
                        public void onRequestFailed(Request request, RequestException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onParseFailed(Request request, byte[] payload, ParseResponseException exception) {
                            disconnect();
                            callback.onError();
                        }

                        @Override
                        public void onTimeout(Request request) {
                            disconnect();
                            callback.onError();
                        }
                    });

                    keyRequest.setResponseListener(new ControlRequest.ResponseListener<byte[]>() {
                        @Override
                        public void onResponse(byte[] devicePubKey, byte result) {
                            Logger.i(TAG, "devicePubKey: " + HexUtil.toHex(devicePubKey));
                            // These steps run in the response listener after the request itself
                            // succeeded, so their errors are caught here to disconnect and report
                            // onError.
                            try{
                                final PublicKey peerPublicKey = SecurityHelper.getInstance().parsePublicKey(devicePubKey);
                                final byte[] sharedSecret = SecurityHelper.getInstance().ecdhSecret(peerPublicKey, privateKey);
                                final byte[] ltk = SecurityHelper.getInstance().deriveKey16(sharedSecret);

                                final AirSecurityData info = new AirSecurityData();
                                info.setLtk(ltk);
                                // The serial comes from the device that was passed in, which ties
                                // the new key data to that device.
                                info.setDeviceSerial(device.getSerial());
                                info.setKeyPair(kp);
                                callback.onSuccess(info);
                            }catch(Exception e){
                                e.printStackTrace();
                                disconnect();
                                callback.onError();
                            }
                        }
                    });
                    RequestQueue.getInstance().enqueue(keyRequest);
                }catch(Exception e){
                    e.printStackTrace();
                    callback.onError();
                }
            }
        }).start();
    }

    /**
     * Runs SessionKeyTask on a new thread with this manager and the given security data.
     */
    public void startSession(final Context context, final DeviceAir device, final AirSecurityData securityData, final ValueCallback<AirSecurityData> callback){
        new Thread(new SessionKeyTask(this, context, device, callback, securityData)).start();
    }

    /**
     * Returns null until init has run, and the latest instance after repeated init calls.
     */
    public static DeviceManager getInstance(){
        return instance;
    }

    /**
     * The device set by the last setCurrentDevice or ensureConnected, or null.
     */
    public DeviceAir getDevice(){
        return device;
    }

    /**
     * Checks only whether Bluetooth is enabled, not whether any device is connected.
     */
    public boolean isServiceReady(){
        return BleManager.getInstance().isBluetoothEnabled();
    }

    /**
     * The user's choice comes back to the activity's onActivityResult under request code 233.
     */
    public void requestBluetoothEnable(Activity activity){
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, 233);
    }

    /**
     * On confirmation the device is removed from DeviceStore, MainActivity is started and the
     * given activity finishes.
     */
    public void showPairingRequired(final Activity activity, final DeviceAir device){
        DialogHelper.showInfoDialog(
                activity,
                activity.getString(R.string.need_pairing_message),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceStore.get().remove(activity, device);
                        activity.startActivity(new Intent(activity, MainActivity.class));
                        activity.finish();
                    }
                }
        );
    }

    /**
     * Mapped from event bytes in the unsolicited handler: 1 CloneEnded, 2 NeedALS, 3 NeedManualMem
     * or CloneEnded depending on type and subType, 4 ALSEnded, 5 and 6 the two source events, 7
     * NeedPressAgain, 9 Timeout and 10 Error.
     */
    public enum RemoteCloneEvent{
        CloneEnded,
        NeedALS,
        NeedManualMem,
        NeedSourceHCS,
        NeedSourceFAAC,
        NeedPressAgain,
        ALSEnded,
        Timeout,
        Error

    }

    /**
     * Called from the scanner callbacks built in the constructor, only while a listener is set
     * with setSoloListener.
     */
    public interface SoloListener{
        void onSoloOutOfRange(String address);
        void onDeviceInRange(int type, String address, int rssi, String name, int serial, boolean needPin, boolean needDate, int counter);
    }

    /**
     * Receives each mapped clone event together with the shared cloneData object, which later
     * events and startCloneFromRemote may change or replace.
     */
    public interface CloneEventListener{
        void onRemoteCloneEvent(RemoteCloneEvent event, RemoteCloneData data);
    }

    /**
     * Used by the two counter requests. onSuccess receives the parsed counter and battery, and
     * onDateNotSet is used for status 7.
     */
    public interface OpenGateCallback {
        void onNeedPairing();
        void onDateNotSet();
        void onSuccess(int counter, double battery);
        void onError();
    }

    /**
     * requestUserRole uses the max-users and max-admins cases and requestUserIdByToken uses the
     * pairing case; both use the token-used and date-not-set cases.
     */
    public interface UserRoleCallback<T> {
        void onNeedPairing();
        void onMaxUsersReached();
        void onTokenAlreadyUsed();
        void onMaxAdminsReached();
        void onDateNotSet();
        void onError();
        void onSuccess(T result);
    }

    /**
     * Used by requestPinChallenge, where a PinWrongException in the verify step maps to
     * onPinWrong.
     */
    public interface PinCallback<T> {
        void onPinWrong();
        void onError();
        void onSuccess(T result);
    }

    /**
     * Used where there is no pairing case, such as promoteToAdmin and exchangeKeys, so every
     * failure there is onError.
     */
    public interface ValueCallback<T> {
        void onError();
        void onSuccess(T result);
    }

    /**
     * The callback for most single-request operations and for the task classes; onNeedPairing is
     * used where the error listener checks for NeedPairingException.
     */
    public interface RequestCallback<T> {
        void onNeedPairing();
        void onError();
        void onSuccess(T result);
    }

    /**
     * Adds nothing to RequestCallback, so it has the same three methods.
     */
    public interface SendResultListener<T> extends RequestCallback<T> {
    }

    /**
     * Used by both registerSource overloads, which report status 7 through onDateNotSet.
     */
    public interface TimedResultCallback<T>{
        void onNeedPairing();
        void onDateNotSet();
        void onError();
        void onSuccess(T result);
    }

    /**
     * Used by connect; ensureConnected wraps it with a latch to get a blocking true or false.
     */
    public interface ConnectionCallback{
        void onConnected();
        void onDisconnected();
    }

    /**
     * A named Runnable with the same flow as the anonymous operations above; its listeners are
     * static nested classes that reach the task's fields through a task reference. On success it
     * disconnects, stores the returned counter, sets the action icon locally and saves the device.
     */
    static class SetIconTask implements Runnable {
        final DeviceManager deviceManager;
        final Context context;
        final DeviceAir device;
        /**
         * Raw type, so onSuccess(true) compiles whatever type argument the caller used.
         */
        final DeviceManager.RequestCallback callback;
        final int actionIndex;
        final int iconId;

        @Override
        public void run() {
            boolean connected;

            try {
                // Same blocking connect as the anonymous operations; false falls through to
                // onError below.
                connected = deviceManager.ensureConnected(context, device);
                if (connected) {
                    ControlRequest<Integer> request = new SetIconRequest(actionIndex, iconId);

                    request.setErrorListener(new SetIconErrorListener(this));
                    request.setResponseListener(new SetIconSuccessListener(this));
                    RequestQueue.getInstance().enqueue(request);
                    return;
                }
                callback.onError();
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError();
            }
        }

        SetIconTask(DeviceManager deviceManager, Context context, DeviceAir device, DeviceManager.RequestCallback callback, int actionIndex, int iconId) {
            this.deviceManager = deviceManager;
            this.context = context;
            this.device = device;
            this.callback = callback;
            this.actionIndex = actionIndex;
            this.iconId = iconId;
        }

        static class SetIconErrorListener implements ControlRequest.ErrorListener {
            final SetIconTask task;

            SetIconErrorListener(SetIconTask task) {
                this.task = task;
            }

            @Override
            public void onRequestFailed(Request request, RequestException exception) {
                task.deviceManager.disconnect();
                task.callback.onError();
            }

            @Override
            public void onParseFailed(Request request, byte[] data, ParseResponseException exception) {
                // Disconnects before the callback, then maps a NeedPairingException to
                // onNeedPairing and every other parse failure to onError.
                task.deviceManager.disconnect();

                if (exception instanceof NeedPairingException) {
                    task.callback.onNeedPairing();
                } else {
                    task.callback.onError();
                }
            }

            @Override
            public void onTimeout(Request request) {
                task.deviceManager.disconnect();
                task.callback.onError();
            }
        }

        static class SetIconSuccessListener
                implements ControlRequest.ResponseListener<Integer> {
            final SetIconTask task;

            SetIconSuccessListener(SetIconTask task) {
                this.task = task;
            }

            @Override
            public void onResponse(Integer response, byte responseId) {
                // The link is closed and the counter set before the action lookup. An actionIndex
                // outside the actions list throws after those two steps, so neither the store nor
                // the callback is reached.
                task.deviceManager.disconnect();
                // The Integer reply is taken as the device's new counter and stored on the local
                // record.
                task.device.setCounter(response);
                task.device.getActions().get(task.actionIndex)
                        .setIcon(task.iconId);
                // Saves the changed device, so the new icon and counter are kept in DeviceStore
                // and not only in this object.
                DeviceStore.get().addOrUpdate(task.context, task.device);
                task.callback.onSuccess(true);
            }
        }
    }

    /**
     * Mirrors SetIconTask for the action name: it sends SetActionNameRequest, and on success
     * updates the counter and the name locally before saving the device and reporting true.
     */
    static class SetActionNameTask implements Runnable {
        final DeviceManager deviceManager;
        final Context context;
        final DeviceAir device;
        final DeviceManager.RequestCallback callback;
        final int actionIndex;
        final String name;

        @Override
        public void run() {
            boolean connected;

            try {
                connected = deviceManager.ensureConnected(context, device);
                if (connected) {
                    ControlRequest<Integer> request = new SetActionNameRequest(actionIndex, name);

                    request.setErrorListener(new SetActionNameErrorListener(this));
                    request.setResponseListener(new SetActionNameSuccessListener(this));
                    RequestQueue.getInstance().enqueue(request);
                    return;
                }
                callback.onError();
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError();
            }
        }

        SetActionNameTask(DeviceManager deviceManager, Context context, DeviceAir device, DeviceManager.RequestCallback callback, int actionIndex, String name) {
            this.deviceManager = deviceManager;
            this.context = context;
            this.device = device;
            this.callback = callback;
            this.actionIndex = actionIndex;
            this.name = name;
        }

        static class SetActionNameSuccessListener
                implements ControlRequest.ResponseListener<Integer> {
            final SetActionNameTask task;

            SetActionNameSuccessListener(SetActionNameTask task) {
                this.task = task;
            }

            @Override
            public void onResponse(Integer response, byte responseId) {
                // Same order as in SetIconSuccessListener: an out-of-range actionIndex throws
                // after the disconnect and counter update, before the store and callback.
                task.deviceManager.disconnect();
                task.device.setCounter(response);
                task.device.getActions().get(task.actionIndex)
                        .setName(task.name);
                // Persists the renamed action together with the new counter.
                DeviceStore.get().addOrUpdate(task.context, task.device);
                task.callback.onSuccess(true);
            }
        }

        /**
         * Same mapping as SetIconErrorListener: each failure disconnects, and only a
         * NeedPairingException parse failure reaches onNeedPairing.
         */
        static class SetActionNameErrorListener implements ControlRequest.ErrorListener {
            final SetActionNameTask task;

            SetActionNameErrorListener(SetActionNameTask task) { this.task = task; }

            @Override
            public void onRequestFailed(Request request, RequestException e) {
                task.deviceManager.disconnect();
                task.callback.onError();
            }

            @Override
            public void onParseFailed(Request request, byte[] bytes, ParseResponseException e) {
                task.deviceManager.disconnect();
                if (e instanceof NeedPairingException) {
                    task.callback.onNeedPairing();
                } else {
                    task.callback.onError();
                }
            }

            @Override
            public void onTimeout(Request request) {
                task.deviceManager.disconnect();
                task.callback.onError();
            }
        }
    }
}
