/*
 * Lists the device's cloned actions as selectable rows and forwards the ticked ones, together with
 * the goodbye checkbox state, to AddShareActivity. onCreate fills the adapter once, and
 * submitSelection reads the choices back from the adapter's DTOs, which hold the selection state
 * between the two.
 */
package biz.bradavel.air4home.and.ui.share;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.ui.dto.GateActionSelectableDto;
import it.app3.android.ut.adapter.DtoAdapter;
import ui.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectActionsActivity extends ShareActivity {
    /**
     * Holds one selectable DTO for each cloned action, in the order returned by
     * device.getActions().
     */
    protected DtoAdapter<AirAction, GateActionSelectableDto> actionsAdapter;

    protected void submitSelection() {
        // actions
        ArrayList<AirAction> actions = new ArrayList<>();
        for (int i=0;i<actionsAdapter.getCount();i++) {
            GateActionSelectableDto dto = actionsAdapter.getItem(i);
            // The forwarded list follows row order, not the order in which rows were ticked.
            if (dto.isSelected()) {
                AirAction a = dto.getItem();
                actions.add(a);
            }
        }
        // An empty selection would leave AddShareActivity with an action mask of zero, so it is
        // refused here.
        if (actions.isEmpty()) {
            DialogHelper.showInfoDialog(this, getString(R.string.selectactions_error), null);
            return;
        }
        // next
        startActionsScreen(AddShareActivity.class, device, actions, ((CheckBox)findViewById(R.id.goodbye_checkbox)).isChecked());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_actions);
        setTitle(getString(R.string.selectactions_title));
        showUpButton();

        // actions
        actionsAdapter = new DtoAdapter<>(this);
        ListView lv = (ListView) findViewById(R.id.actions_listview);
        lv.setAdapter(actionsAdapter);
        for (AirAction a : device.getActions()) {
            // Actions that are not cloned are left out of the list entirely, so they can never be
            // shared.
            if (a.isCloned()) {
                actionsAdapter.add(new GateActionSelectableDto(a));
            }
        }
        // The activity itself is registered as the change listener, so it must implement the
        // adapter's listener type.
        actionsAdapter.setChangeListener(this);

        // The checkbox is only hidden for other device types; submitSelection still reads it.
        if (device.getDeviceType() != DeviceType.Air4HomePro) {
            findViewById(R.id.goodbye_checkbox).setVisibility(View.GONE);
        }

        // controls
        findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelection();
            }
        });
    }
}
