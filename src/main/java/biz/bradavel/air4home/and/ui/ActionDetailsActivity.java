/*
 * Screen for viewing and editing one action of a device. The action arrives as a serialized extra,
 * and onResume swaps it for the matching entry of the device reloaded from DeviceStore, then fills
 * icon, title, name box and remote details. Rename and delete go through DeviceManager behind a
 * wait dialog, whose callbacks dismiss it and then finish, report the error or ask for pairing.
 * Reclone, icon choice and photo open other activities for the same device and action number.
 * Rename failures are retried automatically through the shared handler and retryCount before the
 * user is asked.
 */
package biz.bradavel.air4home.and.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Iterator;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.helper.IconResolver;
import biz.bradavel.air4home.and.helper.ProductNameResolver;
import biz.bradavel.air4home.and.helper.UserSession;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.ui.copy.PositionRemoteActivity;
import biz.bradavel.air4home.and.ui.copy.RemotePhotoActivity;
import biz.bradavel.air4home.and.ui.registration.RegistrationActivity;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

public class ActionDetailsActivity extends GateActivity {

    /**
     * Name shown in the title and edit box; it holds the not-completed placeholder text when the
     * stored name is invalid.
     */
    protected String displayName;
    /**
     * Created at the end of onCreate, on the thread running onCreate, and used to schedule rename
     * retries; it is null before that point.
     */
    protected Handler handler;
    /**
     * Number of automatic rename retries used so far, capped at 2 by showRenameError.
     */
    protected int retryCount;

    /**
     * Starts as the intent's copy and is replaced in onResume by the object held in the device's
     * action list, so later edits touch that list entry.
     */
    protected AirAction action;

    /**
     * Clears the slot by action number; success closes the screen, error offers a retry dialog,
     * and a pairing requirement is handed to DeviceManager.
     */
    protected void deleteAction() {
        final Dialog waitDialog = DialogHelper.showWaitDialog(this, getString(R.string.loading));
        DeviceManager.getInstance().clearAction(this, getDevice(), action.getNumber(), new DeviceManager.RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                waitDialog.dismiss();
                finish();
            }

            @Override
            public void onError() {
                waitDialog.dismiss();
                showDeleteError();
            }

            @Override
            public void onNeedPairing() {
                waitDialog.dismiss();
                DeviceManager.getInstance().showPairingRequired(ActionDetailsActivity.this, ActionDetailsActivity.this.getDevice());
            }
        });
    }

    /**
     * A positive answer calls deleteAction again, so the user can retry any number of times.
     */
    protected void showDeleteError() {
        DialogHelper.showConfirmDialog(this, getString(R.string.actiondetails_delete_error),
                getString(R.string.actiondetails_delete_retry), getString(R.string.actiondetails_delete_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) deleteAction();
                    }
                });
    }

    /**
     * The first two failures rerun the rename after 500 ms without asking: retryCount goes 0 to 1,
     * then 1 to 2, and the third failure shows the dialog. retryCount is only ever incremented
     * here, so once both retries are spent, each later failure goes straight to the dialog.
     */
    protected void showRenameError(final String name) {
        if (retryCount < 2) {
            retryCount++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    renameAction(name);
                }
            }, 500);
        } else {
            DialogHelper.showConfirmDialog(this, getString(R.string.actiondetails_set_name_error),
                    getString(R.string.actiondetails_set_name_retry), getString(R.string.actiondetails_set_name_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Posting to the handler starts the rename after the click callback
                            // returns, not inside it.
                            if (which == DialogInterface.BUTTON_POSITIVE)
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        renameAction(name);
                                    }
                                });
                        }
                    });
        }
    }

    /**
     * Passes the device and this action's number under "arg_action_gate_num" so the next screen
     * works on the same slot.
     */
    protected void recloneAction() {
        Intent intent = new Intent(this, PositionRemoteActivity.class);
        intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, getDevice());
        intent.putExtra("arg_action_gate_num", action.getNumber());
        startActivity(intent);
    }

    /**
     * On success the new name is written both to action and to the device's list entry, save is
     * disabled because the box now matches, and the title is updated on the UI thread.
     */
    protected void renameAction(final String newName) {
        final Dialog waitDialog = DialogHelper.showWaitDialog(this, getString(R.string.loading));
        DeviceManager.getInstance().setActionName(this, getDevice(), action.getNumber(), newName, new DeviceManager.RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                action.setName(newName);
                // The list is indexed by action number, so this relies on each action sitting at
                // the list position equal to its number.
                AirAction gateAction = getDevice().getActions().get(action.getNumber());
                gateAction.setName(newName);
                waitDialog.dismiss();
                setSaveEnabled(false);
                UiRunner.runOnUiThread(ActionDetailsActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        setTitle(action.getName());
                    }
                });
            }

            @Override
            public void onError() {
                waitDialog.dismiss();
                showRenameError(newName);
            }

            @Override
            public void onNeedPairing() {
                waitDialog.dismiss();
                DeviceManager.getInstance().showPairingRequired(ActionDetailsActivity.this, ActionDetailsActivity.this.getDevice());
            }
        });
    }

    /**
     * Maps the icon number to a drawable through IconResolver and clears the button's selected
     * state.
     */
    protected void setActionIcon(int number) {
        ImageView imageButton = (ImageView) findViewById(R.id.change_icon_imagebutton);
        imageButton.setImageResource(IconResolver.getIconResource(number));
        imageButton.setSelected(false);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_action_details);
        showUpButton();
        // Every handler and onResume dereference action, so the "extra_action" extra must be
        // present.
        action = (AirAction) getIntent().getSerializableExtra("extra_action");
        final EditText nameEdit = (EditText) findViewById(R.id.action_name_edittext);
        // Both names are normalized before comparing: an invalid name on either side becomes the
        // placeholder string. Save is enabled only when they differ and the typed text is
        // non-empty, e.g. stored "Gate" and typed "Gate" disables it, typed "Garage" enables it.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String newName = editable.toString();
                if (action.isNameInvalid(newName)) {
                    newName = getString(R.string.devicegatedetails_not_completed);
                }
                String currentName = action.getName();
                if (action.isNameInvalid()) {
                    currentName = getString(R.string.devicegatedetails_not_completed);
                }
                setSaveEnabled(!currentName.equals(newName) && (newName.length() > 0));
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        findViewById(R.id.change_icon_imagebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActionDetailsActivity.this, SelectActionIconActivity.class);
                intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, getDevice());
                intent.putExtra("extra_action", action);
                startActivity(intent);
            }
        });


        // Taking a photo needs a logged-in session; otherwise the user is sent to registration
        // instead.
        findViewById(R.id.take_photo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(UserSession.getInstance().isLoggedIn()){
                    Intent intent = new Intent(ActionDetailsActivity.this, RemotePhotoActivity.class);
                    intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, getDevice());
                    intent.putExtra("arg_action_gate_num", action.getNumber());
                    intent.putExtra("ext_from_sett",true);
                    startActivity(intent);
                }else {
                    startActivity(new Intent(ActionDetailsActivity.this, RegistrationActivity.class));
                }
            }
        });
        // The photo row is kept only for Air4HomePro devices, judged from getSelectedDevice rather
        // than getDevice.
        if (getSelectedDevice().getDeviceType() != DeviceType.Air4HomePro) {
            findViewById(R.id.take_photo_layout).setVisibility(View.GONE);
        }
        // Unlike the watcher, this normalizes invalid names to the action_not_completed string. An
        // unchanged name does nothing, and any exception inside is printed and swallowed.
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String newName = nameEdit.getText().toString();
                    if (action.isNameInvalid(newName))
                        newName = getString(R.string.action_not_completed);
                    String currentName = action.getName();
                    if (action.isNameInvalid(currentName))
                        currentName = getString(R.string.action_not_completed);
                    if (!currentName.equals(newName)) {
                        // Accepted names are 3 to 20 characters inclusive: "Ga" gets the
                        // wrong-name dialog and "Garage" is renamed after the keyboard is hidden.
                        if ((!currentName.equals(newName) && newName.length() >= 3) && newName.length() <= 20) {
                            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                            renameAction(newName);
                        } else {
                            DialogHelper.showInfoDialog(ActionDetailsActivity.this, getString(R.string.actiondetails_wrong_name), null);
                            return;
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
        // Reclone only starts after the user confirms the warning dialog.
        findViewById(R.id.reclone_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showConfirmDialog(ActionDetailsActivity.this, getString(R.string.actiondetails_reclone_warning),
                        getString(R.string.actiondetails_reclone_confirm), getString(R.string.actiondetails_reclone_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) recloneAction();
                            }
                        });
            }
        });
        // Delete also needs confirmation; a positive answer runs deleteAction with its own wait
        // dialog.
        findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showConfirmDialog(ActionDetailsActivity.this, getString(R.string.actiondetails_delete_action_confirm),
                        getString(R.string.actiondetails_delete_confirm), getString(R.string.actiondetails_delete_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) deleteAction();
                            }
                        });
            }
        });
        handler = new Handler();
    }

    /**
     * Reloading the device by the action's address picks up changes made on other screens, such as
     * a newly chosen icon. The entry with the same number replaces action and drives the icon and
     * views; if none matches, the screen keeps what it showed before.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setDevice(DeviceStore.get().getByAddress(action.getAddress()));
        Iterator<AirAction> iterator = getDevice().getActions().iterator();
        while (iterator.hasNext()) {
            AirAction gateAction = iterator.next();
            if (gateAction instanceof AirAction && gateAction.getNumber() == action.getNumber()) {
                setActionIcon(gateAction.getIcon());
                action = gateAction;
                refreshViews();
                break;
            }
        }
    }

    /**
     * Posted through UiRunner so request callbacks can call it as well as UI code.
     */
    protected void setSaveEnabled(final boolean enabled) {
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.save_button).setEnabled(enabled);
            }
        });
    }

    /**
     * All view updates run inside a UiRunner runnable, so it can be called from any caller that
     * UiRunner accepts.
     */
    protected void refreshViews() {
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                EditText nameEdit = (EditText) findViewById(R.id.action_name_edittext);
                if (action.isNameInvalid()) {
                    displayName = getString(R.string.devicegatedetails_not_completed);
                } else {
                    displayName = action.getName();
                }
                setTitle(displayName);
                nameEdit.setText(displayName);
                // Setting the text fires the watcher; saving is then disabled explicitly because
                // the box now equals the stored name.
                setSaveEnabled(false);
                // Type and subtype are shown unsigned, e.g. type 3, subtype 1 and frequency 433
                // with FM set give "[3,1] 433 FM"; a byte of -1 would show as 255.
                String remoteDetails = "[" + (action.getRemoteType() & 0xFF) + "," + (action.getRemoteSubType() & 0xFF) + "] " + action.getRemoteFreq();
                remoteDetails += action.isRemoteIsFM() ? " FM" : " AM";
                ((TextView) findViewById(R.id.remote_details_textview)).setText(remoteDetails);
                ProductNameResolver productNameResolver = new ProductNameResolver();
                ((TextView) findViewById(R.id.remote_model_textview)).setText(productNameResolver.getProductName(action.getRemoteType(), action.getRemoteSubType()));
            }
        });
    }
}
