/*
 * Runs the pairing of the app with one device and then routes the user to the next screen.
 * onCreate reads the intent extras and picks a mode, then starts startPairing after a short delay.
 * In update mode, the stored session key is reused to look up the user id by token. Otherwise keys
 * are exchanged and a session started, then the device is paired by master PIN or by an encrypted
 * user token. Each success writes the result into the device's security data, stores it through
 * DeviceStore, sends shares and opens a screen chosen by user type. Error paths disconnect and
 * show one dialog per attempt, guarded by the aborted flag that startPairing clears.
 */
package biz.bradavel.air4home.and.ui.pairing;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.helper.SecurityHelper;
import biz.bradavel.air4home.and.helper.ShareOperations;
import biz.bradavel.air4home.and.helper.ShareStore;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.model.CloudShare;
import biz.bradavel.air4home.and.ui.DeviceActivity;
import biz.bradavel.air4home.and.ui.LoadDeviceGateActivity;

import logging.Logger;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;
import util.HexUtil;

/**
 * The device comes from DeviceActivity. A user token extra means joining an existing device, and
 * its absence means setting up a new device with a master PIN.
 */
public class DevicePairingActivity extends DeviceActivity {

    protected static final String TAG = "DevicePairingActivity";

    /**
     * These are intent extra keys read in onCreate. USER_TOKEN_EXTRA carries a hex string that
     * HexUtil decodes to token bytes, and InsertPinActivity fills MASTER_PIN_EXTRA.
     */
    public static String USER_TOKEN_EXTRA   = "arg_userToken";
    public static String UPDATE_TOKEN_EXTRA = "arg_update_token";
    public static String MASTER_PIN_EXTRA   = "arg_master_pin";
    public static String SHARE_DATA_EXTRA   = "arg_share_data";
    public static String USERNAME_DATA_EXTRA = "arg_username_data";

    /**
     * Holds the PIN from MASTER_PIN_EXTRA, or 0 when that extra is absent. It is used as the PIN
     * challenge or as the new master PIN, and is forwarded as "pin_ext" to the next screen.
     */
    protected int     masterPin;
    /**
     * Set only when no user token extra is present. It forces the PIN path in startPairing and
     * sends admins to SavePinActivity.
     */
    protected boolean newDevice;
    protected String  userToken;
    protected CloudShare cloudShare;
    protected String  username;
    /**
     * When true, startPairing skips the key exchange and reuses the stored session key. It is
     * cleared if the device answers that pairing is needed.
     */
    protected boolean updateToken;
    /**
     * Becomes true after setMasterPin succeeds, which sends admins to SavePinActivity even when
     * newDevice is false.
     */
    protected boolean masterPinSet;
    /**
     * Set by every show...Error method before its dialog and cleared at the start of startPairing.
     * Callbacks check it, so only the first error of an attempt shows a dialog.
     */
    protected boolean aborted;

    /**
     * Created in onCreate and used only to delay the first startPairing.
     */
    protected Handler handler;

    /**
     * Each on...Error method drops the connection first. It then shows its dialog only if this
     * attempt has not shown one yet.
     */
    protected void onDateNotSetError() {
        DeviceManager.getInstance().disconnect();
        if (!aborted) showDateNotSetError();
    }

    protected void onGenericError() {
        DeviceManager.getInstance().disconnect();
        if (!aborted) {
            showPairingError();
        }
    }

    protected void onNoAdminsLeftError() {
        DeviceManager.getInstance().disconnect();
        if (!aborted) {
            showNoAdminsLeftError();
        }
    }

    protected void onNoUsersLeftError() {
        DeviceManager.getInstance().disconnect();
        if (!aborted) {
            showNoUsersLeftError();
        }
    }

    protected void onWrongPinError() {
        DeviceManager.getInstance().disconnect();
        if (!aborted) {
            showWrongPinError();
        }
    }

    protected void onTokenAlreadyUsedError() {
        DeviceManager.getInstance().disconnect();
        if (!aborted) {
            showTokenAlreadyUsedError();
        }
    }

    /**
     * Pairs as admin after the session is started. The device answers with the admin user id,
     * which is stored with the session data before shares are sent or a master PIN is set.
     */
    protected void pairWithPin(final AirSecurityData securityData) {
        // A device that needs a PIN is challenged with 0 and gets masterPin written afterwards by
        // setMasterPin. Any other device is challenged directly with masterPin, e.g. 12345678.
        int pin = getDevice().isNeedPin() ? 0 : masterPin;
        DeviceManager.getInstance().requestPinChallenge(this,getDevice(), pin, new DeviceManager.PinCallback<Integer>() {

            @Override
            public void onSuccess(Integer result) {
                Logger.debug(TAG, "admin id: " + result);

                securityData.setUserID(result);
                securityData.setLastCC(0L);
                securityData.setUserType(AirSecurityData.UserType.Admin);
                // The pairing is stored before setMasterPin or share sending run, so it is already
                // saved if those later steps fail.
                getDevice().setSecurityData(securityData);
                DeviceStore.get().addOrUpdate(DevicePairingActivity.this, getDevice());
                DeviceManager.getInstance().setCurrentDevice(getDevice());
                // Only the PIN-needing branch goes through setMasterPin. That call sends the
                // shares itself after masterPinSet is true.
                if (getDevice().isNeedPin())
                    setMasterPin();
                else {
                    ShareOperations.sendSharesToDevice(DevicePairingActivity.this, getDevice(), new ShareOperations.CompletionListener() {
                        @Override
                        public void onComplete() {
                            openNextScreen();
                        }
                    });
                }
            }

            @Override
            public void onPinWrong() {
                if (!aborted) onWrongPinError();
            }

            @Override
            public void onError() {
                if (!aborted) onGenericError();
            }
        });
    }

    /**
     * Pairs with a user token. The hex token is decoded, encrypted with the session key from
     * startSession, and sent. The returned user id is stored together with the token.
     */
    protected void pairWithToken(final AirSecurityData securityData) {
        byte[] tokenData = HexUtil.hexToBytes(userToken);
        // A cloud share supplies its own token object. Otherwise the token object is parsed from
        // the same decoded bytes that are sent.
        final AirShareToken share = (cloudShare != null) ? cloudShare.getShareToken() : AirShareToken.fromByteArray(tokenData);

        byte[] encryptedToken = SecurityHelper.getInstance().encryptToken(tokenData, securityData.getSessionKey());
        DeviceManager.getInstance().requestUserRole(this, getDevice(), encryptedToken, new DeviceManager.UserRoleCallback<Integer>() {

            @Override
            public void onNeedPairing() {

            }

            @Override
            public void onMaxUsersReached() {
                Logger.error(TAG, "max users reached error");
                onNoUsersLeftError();
            }

            @Override
            public void onTokenAlreadyUsed() {
                Logger.error(TAG, "token already used error");
                if (!aborted) onTokenAlreadyUsedError();
            }

            @Override
            public void onMaxAdminsReached() {
                Logger.error(TAG, "max admins reached error");
                onNoAdminsLeftError();
            }

            @Override
            public void onDateNotSet() {
                Logger.error(TAG, "date not set on device error");
                if (!aborted) onDateNotSetError();
            }

            @Override
            public void onSuccess(Integer result) {
                Logger.debug(TAG, "user id: " + result);

                securityData.setUserID(result);
                securityData.setLastCC(0L);
                // The admin or user role is read from a flag in the raw token bytes, not from the
                // token object's share type.
                securityData.setUserType(SecurityHelper.getInstance().hasFlagSet(tokenData) ? AirSecurityData.UserType.Admin : AirSecurityData.UserType.User);
                securityData.setUserToken(share);
                getDevice().setSecurityData(securityData);
                DeviceStore.get().addOrUpdate(DevicePairingActivity.this, getDevice());
                DeviceManager.getInstance().setCurrentDevice(getDevice());
                // onPaired sets the user name if one is known, then sends the shares and finishes
                // the share setup.
                onPaired(result);
            }

            @Override
            public void onError() {
                Logger.error(TAG, "token error");
                if (!aborted) onGenericError();
            }

        });

    }

    /**
     * Like the other info-dialog errors, this offers no retry. Confirming closes the activity.
     */
    protected void showDateNotSetError() {
        aborted = true;
        DialogHelper.showInfoDialog(this, getString(R.string.devicepairing_date_not_set_error), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getDevice().getName());

        setContentView(R.layout.activity_device_pairing);
        // In token mode, a cloud share also supplies the user name. A USERNAME_DATA_EXTRA is read
        // afterwards, so it overrides that name.
        if(getIntent().hasExtra(USER_TOKEN_EXTRA)) {
            userToken  = getIntent().getStringExtra(USER_TOKEN_EXTRA);
            updateToken = getIntent().getBooleanExtra(UPDATE_TOKEN_EXTRA, false);
            if(getIntent().hasExtra(SHARE_DATA_EXTRA)) {
                cloudShare = (CloudShare)getIntent().getSerializableExtra(SHARE_DATA_EXTRA);
                username   = cloudShare.getName();
            }
            if(getIntent().hasExtra(USERNAME_DATA_EXTRA)) {
                username = getIntent().getStringExtra(USERNAME_DATA_EXTRA);
            }
        }else {
            // With no token, this is treated as a new device. A missing PIN extra leaves masterPin
            // at 0.
            newDevice = true;
            masterPin = getIntent().getIntExtra(MASTER_PIN_EXTRA,0);
        }

        final View view = findViewById(R.id.loader_imageview);
        // The loader image spins about its own centre, one full turn per 500 ms, until the
        // activity is gone.
        Animation anim = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.RESTART);
        anim.setDuration(500);
        view.startAnimation(anim);

        // Discovery is stopped now and again just before pairing starts 450 ms later.
        DeviceManager.getInstance().stopDiscovery();
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceManager.getInstance().stopDiscovery();
                startPairing();
            }
        }, 450);
    }

    /**
     * This is the only error with a retry choice. Retry calls startPairing, which clears aborted,
     * and any other button finishes the activity.
     */
    protected void showPairingError() {
        aborted = true;
        DialogHelper.showConfirmDialog(this, getString(R.string.devicepairing_error), getString(R.string.devicepairing_retry), getString(R.string.devicepairing_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE)
                    startPairing();
                else
                    finish();
            }
        });
    }

    protected void showNoAdminsLeftError() {
        aborted = true;
        DialogHelper.showInfoDialog(this, getString(R.string.devicepairing_no_admins_left_error), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    protected void showNoUsersLeftError() {
        aborted = true;
        DialogHelper.showInfoDialog(this, getString(R.string.devicepairing_no_users_left_error), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * Routes by stored user type. An admin with a new device or a freshly set master PIN goes to
     * SavePinActivity with the PIN. Other admins go to LoadDeviceGateActivity. A user on a device
     * that needs a date goes to SetDeviceDateActivity, and other users go to
     * LoadDeviceGateActivity with "pin_ext". The activity always finishes afterwards.
     */
    protected void openNextScreen() {
        if(getDevice().getSecurityData().getUserType() == AirSecurityData.UserType.Admin)
        {
            if(newDevice || masterPinSet) {
                Intent intent = new Intent(this, SavePinActivity.class);
                intent.putExtra(EXTRA_CONTROL_DEVICE, getDevice());
                intent.putExtra("pin_ext", masterPin);
                startActivity(intent);
            }else {
                Intent intent = new Intent(this, LoadDeviceGateActivity.class);
                intent.putExtra(EXTRA_CONTROL_DEVICE, getDevice());
                startActivity(intent);
            }
        }
        else
        {
            if(getDevice().isNeedDate()) {
                Intent intent = new Intent(this, SetDeviceDateActivity.class);
                intent.putExtra(EXTRA_CONTROL_DEVICE, getDevice());
                startActivity(intent);
            }else {
                Intent intent = new Intent(this, LoadDeviceGateActivity.class);
                intent.putExtra(EXTRA_CONTROL_DEVICE, getDevice());
                intent.putExtra("pin_ext", masterPin);
                startActivity(intent);
            }
        }
        finish();
    }

    protected void showWrongPinError() {
        aborted = true;
        DialogHelper.showInfoDialog(this, getString(R.string.devicepairing_wrong_pin), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    protected void showTokenAlreadyUsedError() {
        aborted = true;
        DialogHelper.showInfoDialog(this, getString(R.string.devicepairing_token_already_used_error), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    /**
     * Starts one pairing attempt, and is also reached again from the retry dialog and from
     * onNeedPairing.
     */
    protected void startPairing() {
        aborted = false;
        if(updateToken) {

            byte[] tokenData = HexUtil.hexToBytes(userToken);
            final AirShareToken token = (cloudShare != null) ? cloudShare.getShareToken() : AirShareToken.fromByteArray(tokenData);

            Logger.debug(TAG, "token: " + token.toString());

            // The device is reloaded from the store by serial so that its saved security data and
            // session key are used for the encryption.
            setDevice(DeviceStore.get().getBySerial(getDevice().getSerial()));

            byte[] encryptedToken = SecurityHelper.getInstance().encryptToken(tokenData, getDevice().getSecurityData().getSessionKey());

            DeviceManager.getInstance().requestUserIdByToken(this, getDevice(), encryptedToken, new DeviceManager.UserRoleCallback<Integer>() {

                @Override
                public void onNeedPairing() {
                    // If the device no longer knows this app, the stored entry is removed and the
                    // attempt restarts with updateToken false. That second run takes the
                    // key-exchange branch, so this recursion happens only once.
                    DeviceStore.get().remove(DevicePairingActivity.this, getDevice());
                    updateToken = false;
                    startPairing();
                }

                @Override
                public void onMaxUsersReached() {
                    Logger.error(TAG, "max users reached error");
                    onNoUsersLeftError();
                }

                @Override
                public void onTokenAlreadyUsed() {
                    Logger.error(TAG, "token already used error");
                    if (!aborted) onTokenAlreadyUsedError();
                }

                @Override
                public void onMaxAdminsReached() {
                    Logger.error(TAG, "max admins reached error");
                    onNoAdminsLeftError();
                }

                @Override
                public void onDateNotSet() {
                    Logger.error(TAG, "date not set on device error");
                    if (!aborted) onDateNotSetError();
                }

                @Override
                public void onSuccess(Integer result) {
                    Logger.debug(TAG, "user id: " + result);
                    getDevice().getSecurityData().setUserID(result);
                    // Here the role comes from the token's share type: User maps to User, and any
                    // other type maps to Admin.
                    getDevice().getSecurityData().setUserType(token.getShareType() == AirShareToken.ShareType.User ? AirSecurityData.UserType.User : AirSecurityData.UserType.Admin);
                    getDevice().getSecurityData().setUserToken(token);
                    DeviceStore.get().addOrUpdate(DevicePairingActivity.this, getDevice());
                    DeviceManager.getInstance().setCurrentDevice(getDevice());
                    onPaired(result);
                }

                @Override
                public void onError() {
                    Logger.error(TAG, "token error");
                    if (!aborted) onGenericError();
                }

            });

        }else {
            // The full path chains three steps: exchangeKeys, then startSession with the returned
            // data, then PIN or token pairing.
            DeviceManager.getInstance().exchangeKeys(DevicePairingActivity.this, getDevice(), new DeviceManager.ValueCallback<AirSecurityData>() {

                @Override
                public void onError() {
                    if (!aborted) onGenericError();
                }

                @Override
                public void onSuccess(AirSecurityData securityData) {
                    DeviceManager.getInstance().startSession(DevicePairingActivity.this, getDevice(), securityData, new DeviceManager.ValueCallback<AirSecurityData>() {

                        @Override
                        public void onSuccess(AirSecurityData securityData) {
                            // A new device always pairs by PIN, even when the device does not
                            // report needing one.
                            if(getDevice().isNeedPin() || newDevice) {
                                pairWithPin(securityData);
                            }else {
                                pairWithToken(securityData);
                            }
                        }

                        @Override
                        public void onError() {
                            if (!aborted) onGenericError();
                        }
                    });
                }

            });
        }
    }

    /**
     * With a known user name, the name is set first. A false result or an error gives the
     * retryable generic error. Shares are sent only after the name is accepted, then
     * finishShareSetup runs.
     */
    protected void onPaired(int userId)
    {
        if(username != null)
        {
            DeviceManager.getInstance().setUserName(this, getDevice(), userId, username, new DeviceManager.RequestCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean result) {
                    if(result) {
                        ShareOperations.sendSharesToDevice(DevicePairingActivity.this, getDevice(), new ShareOperations.CompletionListener() {
                            @Override
                            public void onComplete() {
                                finishShareSetup();
                            }
                        });
                    }else if (!aborted) {
                        onGenericError();
                    }
                }

                @Override
                public void onNeedPairing() {

                }

                @Override
                public void onError() {
                    Logger.error(TAG, "token error");
                    if (!aborted) onGenericError();
                }

            });

        } else
            ShareOperations.sendSharesToDevice(DevicePairingActivity.this, getDevice(), new ShareOperations.CompletionListener()
            {
                @Override
                public void onComplete() {
                    finishShareSetup();
                }
            });

    }

    /**
     * Runs on the UI thread. A consumed cloud share is confirmed, recorded as used and removed
     * from the received shares before the next screen opens.
     */
    protected void finishShareSetup() {
        UiRunner.runOnUiThread(DevicePairingActivity.this, new Runnable() {

            @Override
            public void run() {
                if(cloudShare != null) {
                    ShareOperations.confirmShare(cloudShare.getDeviceSerial(), cloudShare.getId());
                    ShareStore.getInstance().addUsedShare(DevicePairingActivity.this, cloudShare);
                    ShareStore.getInstance().removeReceivedShare(DevicePairingActivity.this, cloudShare);
                }

                openNextScreen();
            }

        });
    }

    /**
     * Changes the master PIN from 0 to masterPin. On success it sets masterPinSet and sends
     * shares, so the next screen becomes SavePinActivity.
     */
    protected void setMasterPin(){
        DeviceManager.getInstance().setMasterPin(this, getDevice(), 0, masterPin, new DeviceManager.RequestCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                if(result) {
                    Logger.debug(TAG, "master pin set");
                    masterPinSet = true;
                    ShareOperations.sendSharesToDevice(DevicePairingActivity.this, getDevice(), new ShareOperations.CompletionListener() {
                        @Override
                        public void onComplete() {
                            openNextScreen();
                        }
                    });
                }else if (!aborted) {
                    onGenericError();
                }
            }

            @Override
            public void onNeedPairing() {
                // Answers a pairing-needed reply with the manager's pairing-required notice
                // instead of an error dialog.
                DeviceManager.getInstance().showPairingRequired(DevicePairingActivity.this, getDevice());
            }

            @Override
            public void onError() {
                if (!aborted) onGenericError();
            }
        });
    }

    /**
     * Back is ignored, so the activity is left only through openNextScreen or an error dialog.
     */
    @Override
    public void onBackPressed() {
        // NOP for this activity
    }

}
