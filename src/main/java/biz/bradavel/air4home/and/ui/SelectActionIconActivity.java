/*
 * Shows a grid of action icons, one marked selected, and sends the chosen icon code to the device
 * for the action passed in the intent. onCreate loads the icons from a resource array and
 * preselects the action's current icon; the confirm button passes the selection to setIcon, which
 * shows a wait dialog and calls DeviceManager. Success updates the local action and finishes;
 * failures retry twice after 500 ms, then open a dialog whose listener can start further attempts.
 */
package biz.bradavel.air4home.and.ui;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.ActionIcon;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.ui.dto.ActionIconDto;

import it.app3.android.ut.adapter.DtoAdapter;

import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

public class SelectActionIconActivity extends GateActivity {

    protected DtoAdapter<ActionIcon, ActionIconDto> iconAdapter;
    protected ActionIcon selectedIcon;
    protected TypedArray iconArray;
    protected Handler handler;
    /**
     * Counts automatic retries for this instance and is never reset, so once it reaches 2 each
     * failure goes to the dialog.
     */
    protected int iconRetryCount;
    protected Dialog progressDialog;
    protected AirAction action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_action_icon);
        showUpButton();
        // The action extra must be present; its name, or a placeholder when invalid, becomes the
        // title.
        action = (AirAction) getIntent().getSerializableExtra("extra_action");

        if (action.isNameInvalid()) {
            this.setTitle(getString(R.string.devicegatedetails_not_completed));
        } else {
            this.setTitle(action.getName());
        }

        iconAdapter = new DtoAdapter<>(this);

        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIcon != null) {
                    setIcon(selectedIcon);
                }
            }
        });

        GridView gridView = findViewById(R.id.icon_gridview);
        gridView.setAdapter(iconAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {

                // Clears all selected flags before the runnable below marks the tapped icon, so a
                // single icon ends up marked and stored in selectedIcon.
                clearSelection();

                UiRunner.runOnUiThread(SelectActionIconActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        ActionIconDto iconDto = iconAdapter.getItem(position);
                        iconDto.getItem().setSelected(true);
                        iconAdapter.notifyDataSetChanged();
                        selectedIcon = iconDto.getItem();
                    }
                });
            }
        });

        // Created on the main thread in onCreate, so posted retries run on the UI thread.
        handler = new Handler();

        loadIcons();

        ActionIconDto iconDto;
        try {
            // Icon codes start at 1, so code 3 selects adapter index 2; code 0 means none set and
            // preselects the first icon, as does any exception from the lookup.
            if (action.getIcon() != 0) {
                iconDto = iconAdapter.getItem(action.getIcon() - 1);
                iconDto.getItem().setSelected(true);
            } else {
                iconDto = iconAdapter.getItem(0);
                iconDto.getItem().setSelected(true);
            }
        } catch (Exception e) {
            iconDto = iconAdapter.getItem(0);
            iconDto.getItem().setSelected(true);
        }

        selectedIcon = iconDto.getItem();
    }

    @Override
    protected void onDestroy() {
        iconArray.recycle();
        super.onDestroy();
    }

    private void loadIcons() {
        iconArray = getResources().obtainTypedArray(R.array.action_icons);
        // The counter advances inside the constructor call: the id is read at i before ++i, so
        // index 0 gets code 1; an entry that is not a resource falls back to icon_1.
        for (int i = 0; i < iconArray.length(); ) {

            ActionIcon actionIcon = new ActionIcon(iconArray.getResourceId(i, R.drawable.icon_1), ++i);
            ActionIconDto actionIconDto = new ActionIconDto(actionIcon);
            iconAdapter.add(actionIconDto);
        }
        iconAdapter.notifyDataSetChanged();
    }

    private void clearSelection() {

        // Queued through UiRunner so the adapter is changed on the UI thread.
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {

                for (ActionIconDto dto : iconAdapter.getItems()) {
                    ActionIcon icon = dto.getItem();
                    icon.setSelected(false);
                }

                iconAdapter.notifyDataSetChanged();
            }
        });
    }

    protected void setIcon(final ActionIcon icon) {

        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                // Stored so each callback below can dismiss it.
                progressDialog = DialogHelper.showWaitDialog(SelectActionIconActivity.this, getString(R.string.loading));
            }
        });

        DeviceManager.getInstance().setActionIcon(SelectActionIconActivity.this,
                getSelectedDevice(),
                action.getNumber(),
                icon.getIconCode(),
                new DeviceManager.RequestCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean response) {
                        action.setIcon(icon.getIconCode());
                        // The selected device's action list is indexed by the action number,
                        // keeping it in step with the action shown here.
                        getSelectedDevice().getActions().get(action.getNumber()).setIcon(icon.getIconCode());
                        progressDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onError() {
                        progressDialog.dismiss();
                        retrySetIcon(icon);
                    }

                    @Override
                    public void onNeedPairing() {
                        progressDialog.dismiss();
                        // Pairing replaces retrying: the wait dialog closes and the pairing prompt
                        // shows with no further setIcon call.
                        DeviceManager.getInstance().showPairingRequired(SelectActionIconActivity.this, getSelectedDevice());
                    }
                });
    }


    protected void retrySetIcon(final ActionIcon icon) {
        // Two automatic retries: failures one and two raise the count to 1 and 2 and resend after
        // 500 ms; the third failure finds 2 and shows the confirm dialog instead.
        if (iconRetryCount < 2) {
            iconRetryCount++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setIcon(icon);
                }
            }, 500);

        } else {
            DialogHelper.showConfirmDialog(this,
                    getString(R.string.selectactionicon_set_error),
                    getString(R.string.selectactionicon_retry),
                    getString(R.string.selectactionicon_cancel),
                    new RetryDialogListener(this, icon));
        }

    }

}
