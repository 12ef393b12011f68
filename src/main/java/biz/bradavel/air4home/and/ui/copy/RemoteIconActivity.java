/*
 * Lets the user pick an icon for the current action from a grid and write it to the device. The
 * grid is filled from a resource array and the first icon is preselected. Tapping an item clears
 * every selection before marking the tapped one. Set sends the icon code; a failed write is
 * retried automatically while retryCount is below 3, each after a 240 ms delay, before an error
 * dialog offers a manual retry or closing the screen. On success the icon is stored on the action
 * and the flow moves to the photo screen or the main screen.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.helper.UserSession;
import biz.bradavel.air4home.and.model.ActionIcon;
import biz.bradavel.air4home.and.ui.MainActivity;
import biz.bradavel.air4home.and.ui.dto.ActionIconDto;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.DtoAdapter;

import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

public class RemoteIconActivity extends BaseCopyActivity {

    @Override
    protected void onDeviceDisconnected() {
        // nop
    }

    protected DtoAdapter<ActionIcon, ActionIconDto> iconAdapter;
    protected Dialog progressDialog;
    protected TypedArray iconArray;
    /**
     * Set to the first icon in onCreate, so Set has a code to send even without a tap.
     */
    protected ActionIcon selectedIcon;
    protected Handler handler;
    /**
     * Set while the error dialog is open so further failures neither schedule retries nor open a
     * second dialog. It is cleared when an attempt starts and when the dialog is answered.
     */
    protected boolean errorDialogShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_icon);
        setTitle(getString(R.string.remoteicon_title) );
        findViewById(R.id.set_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards applyIcon, which reads selectedIcon's code.
                if (selectedIcon != null) {
                    applyIcon();
                }
            }
        });

        iconAdapter = new DtoAdapter<>(this);
        GridView gv = findViewById(R.id.icon_gridview);
        gv.setAdapter(iconAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The clear is requested before the selection runnable is queued, so the tapped
                // item ends up as the only selected one.
                clearIconSelection();
                UiRunner.runOnUiThread( RemoteIconActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        AbstractDto<ActionIcon> dto = iconAdapter.getItem(position);
                        dto.getData().setSelected(true);
                        iconAdapter.notifyDataSetChanged();
                        selectedIcon = dto.getData();
                    }
                });
            }
        });
        // Handler used by the error dialog to post a fresh attempt.
        handler = new Handler();
        loadIcons();
        // Preselects the first icon, which relies on the action_icons array holding at least one
        // entry.
        AbstractDto<ActionIcon> dto = iconAdapter.getItem(0);
        dto.getData().setSelected(true);
        selectedIcon = dto.getData();
    }

    private void loadIcons() {
        iconArray = getResources().obtainTypedArray(R.array.action_icons);
        for (int i=0; i<iconArray.length(); i++) {
            // Each icon gets a code one above its array index, so index 0 becomes code 1. An entry
            // without a resource falls back to icon_1.
            ActionIcon icon = new ActionIcon(iconArray.getResourceId(i,R.drawable.icon_1), i+1);
            ActionIconDto dto = new ActionIconDto(icon);
            iconAdapter.add(dto);
        }
        iconAdapter.refresh(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the TypedArray obtained in loadIcons.
        iconArray.recycle();
        super.onDestroy();
    }

    private void clearIconSelection() {
        UiRunner.runOnUiThread( this, new Runnable() {
            @Override
            public void run() {
                for (ActionIconDto dto:iconAdapter.getItems()) {
                    dto.getData().setSelected(false);
                }
                iconAdapter.refresh(RemoteIconActivity.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    protected void retryApplyIcon() {
        // The connection is dropped before every retry decision.
        DeviceManager.getInstance().disconnect();
        // If retryCount starts at 0, three failures each schedule applyIcon 240 ms later; the
        // failure after that, with retryCount at 3, shows the error dialog instead. Nothing
        // happens while the dialog is already open.
        if (retryCount < 3 &&  !errorDialogShown) {
            retryCount++;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyIcon();
                }
            }, 240);
        } else if (!errorDialogShown){
            showApplyErrorDialog();
        }
    }

    protected void applyIcon() {
        // Reset at the start of every attempt, which re-enables automatic retries after the user
        // chose retry in the dialog.
        errorDialogShown = false;
        UiRunner.runOnUiThread( this, new Runnable() {
            @Override
            public void run() {
                progressDialog = DialogHelper.showWaitDialog( RemoteIconActivity.this, getString(R.string.loading) );
            }
        });
        DeviceManager.getInstance().setActionIcon(this, getDevice(), actionGateNum, selectedIcon.getIconCode(), new DeviceManager.RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // Only the in-memory action is updated here, with the code that was sent.
                getDevice().getActions().get(actionGateNum).setIcon(selectedIcon.getIconCode());
                progressDialog.dismiss();
                // Pro devices with a logged-in user go on to add a photo, and all others return to
                // MainActivity. Either way the copy screens are closed and this one finishes.
                if (getDevice().getDeviceType() == DeviceType.Air4HomePro && UserSession.getInstance().isLoggedIn()) {
                    //add photo
                    launchActivity(RemotePhotoActivity.class);
                } else {
                    startActivity(new Intent(RemoteIconActivity.this,MainActivity.class));
                }
                sendCloseCopyBroadcast();
                finish();
            }

            @Override
            public void onError() {
                progressDialog.dismiss();
                retryApplyIcon();
            }

            @Override
            public void onNeedPairing() {
                progressDialog.dismiss();
                DeviceManager.getInstance().showPairingRequired(RemoteIconActivity.this,getDevice());
            }
        });
    }

    protected void showApplyErrorDialog() {
        // Set first so that any failure reported while the dialog is visible is ignored by
        // retryApplyIcon.
        errorDialogShown = true;
        DialogHelper.showConfirmDialog(this,
                getString(R.string.remoteicon_set_error),
                getString(R.string.remoteicon_retry),
                getString(R.string.remoteicon_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Answering clears the flag. The positive button posts a new attempt to
                        // handler, and any other button closes the screen.
                        errorDialogShown = false;
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    applyIcon();
                                }
                            });
                        } else {
                            finish();
                        }
                    }
                });

    }
}
