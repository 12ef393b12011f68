/*
 * Lists the device's cloned actions in a ListView titled with the device name, each wrapped in a
 * GateActionDto built with false and held by a DtoAdapter. Pressing OK opens MainActivity and
 * finishes this screen.
 */
package biz.bradavel.air4home.and.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.ui.dto.GateActionDto;
import it.app3.android.ut.adapter.DtoAdapter;

public class AddRemotesActivity extends DeviceActivity {

    protected DtoAdapter<AirAction, GateActionDto> adapter;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_remotes);
        setTitle(getDevice().getName());
        adapter = new DtoAdapter<AirAction, GateActionDto>(this);
        ((ListView) findViewById(R.id.actions_listview)).setAdapter(adapter);
        // Actions that are not cloned are left out; refresh runs once after all items are added.
        for(AirAction action : getDevice().getActions()){
            if(action.isCloned()){
                adapter.addItem(new GateActionDto(action, false));
            }
        }
        adapter.refresh(this);
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AddRemotesActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
